/*
 * Runs the mains of zenvaLor.Test and HistogramProcessingInfo with System.out captured, then
 * checks two printed lines.
 */
package zenvaLor;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainsTest {

    @Test
    public void testAndHistogramProcessingInfoMainsRun() throws Exception {
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            zenvaLor.Test.main(new String[0]);
            HistogramProcessingInfo.main(new String[0]);
            // Waiting on an empty task lets events already queued on the Swing thread print before
            // System.out is restored.
            SwingUtilities.invokeAndWait(() -> {});
        } finally {
            System.setOut(saved);
        }
        assertTrue(out.toString(), out.toString().contains("color:java.awt.Color[r=0,g=0,b=0]\n"));
        assertTrue(out.toString(), out.toString().contains("i:-16777216"));
    }
}
