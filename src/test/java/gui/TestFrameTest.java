/*
 * Drives the TestFrame window end to end: it starts its main through runMain, checks the values
 * the graph panel plots, clicks Test and compares panel snapshots, then saves a histogram built
 * from a small image and checks that Load Histo plots exactly those counts. The frames field
 * carries the opened windows from the test to the @After method, so they are disposed even when an
 * assertion fails. Clicks and painting go through onEdt so that they run on the Swing event
 * thread.
 */
package gui;

import static gl.SwingTestSupport.*;
import static org.junit.Assert.*;

import gl.panel.GraphPanel;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextPane;

import org.junit.After;
import org.junit.Test;

import zenvaLor.Histogram;
import zenvaLor.HistogramCreator;
import zenvaLor.Interval;

public class TestFrameTest {

    private List<Frame> frames;

    @After
    public void dispose() throws Exception {
        gl.SwingTestSupport.dispose(frames);
    }

    /**
     * Returns the first button whose text equals the label exactly; the AssertionError names the
     * missing label instead of letting a null fail later.
     */
    private static JButton button(Frame f, String text) {
        for (JButton b : findAll(f, JButton.class)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static BufferedImage snapshot(GraphPanel panel) {
        // Paints the panel at its current size into an off-screen RGB image, so two states can be
        // compared pixel by pixel.
        BufferedImage im = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        panel.paint(im.getGraphics());
        return im;
    }

    @Test
    public void plotsItsHistogramDrawsTheThresholdsAndLoadsTheSavedHistogram() throws Exception {
        frames = runMain(() -> TestFrame.main(new String[0]));
        final Frame frame = frames.get(0);
        final GraphPanel graph = find(frame, GraphPanel.class);
        int[] plotted = graph.getIValues();
        assertEquals(100, plotted[0]);
        assertEquals(185, plotted[40]);
        assertEquals(130, plotted[134]);

        // A one-element array lets the lambda store the snapshot, since a lambda can only capture
        // effectively final locals.
        final BufferedImage[] before = new BufferedImage[1];
        onEdt(() -> before[0] = snapshot(graph));
        onEdt(() -> button(frame, "Test").doClick());
        String log = find(frame, JTextPane.class).getText();
        // String.matches must match the whole text, so the log holds exactly the two threshold
        // lines; the second line may list several numbers separated by commas.
        assertTrue(log, log.matches("(?s)threshold 1=\\d+\nthreshold 2=\\d+(, \\d+)*"));
        onEdt(() -> {
            BufferedImage after = snapshot(graph);
            boolean changed = false;
            // A single pixel that differs counts as the threshold lines having been drawn.
            for (int x = 0; x < after.getWidth(); x++) {
                for (int y = 0; y < after.getHeight(); y++) {
                    changed |= after.getRGB(x, y) != before[0].getRGB(x, y);
                }
            }
            assertTrue("threshold lines drawn", changed);
        });

        // the file ImageStretchApp saves after building the histogram of its image
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        // Pixel i goes to column i % 16 and row i / 16 with red i / 4, so each red level from 0 to
        // 63 appears four times; for example i = 255 is at (15, 15) with red 63.
        for (int i = 0; i < 256; i++) {
            image.setRGB(i % 16, i / 16, (i / 4) << 16);
        }
        Histogram saved = new Histogram();
        HistogramCreator creator = new HistogramCreator(saved);
        image.getSource().startProduction(creator);
        creator.waitFor();
        // The saved file is what the Load Histo click reads back, so the save must come before the
        // click.
        saved.saveToFile();

        onEdt(() -> button(frame, "Load Histo").doClick());
        assertArrayEquals(saved.getHistogramValues(0, new Interval(0, 255)), graph.getIValues());
    }
}
