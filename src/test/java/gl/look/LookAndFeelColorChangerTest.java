/*
 * Checks LookAndFeelColorChanger and EoliColorTheme. Properties whose keys start with the given
 * prefix go into UIManager with the prefix removed, and decimal colour values become Colors. The
 * tests also switch the look and feel by name. UIManager is global, so tearDown removes the test
 * keys and restores Metal for later tests.
 */
package gl.look;

import static org.junit.Assert.*;

import java.awt.Color;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

public class LookAndFeelColorChangerTest {

    @After
    public void tearDown() throws Exception {
        // Putting null removes the key from the UIManager defaults.
        UIManager.put("Test.background", null);
        UIManager.put("Test.foreground", null);
        LookAndFeelColorChanger.useLookAndFeel("Metal");
    }

    @Test
    public void matchingPropertiesGoIntoUIManagerAndEoliColorThemeReadsThem() throws Exception {
        Properties properties = new Properties();
        properties.put("laf.Test.background", "16711680");
        // The decimal value is stored as Color.red, while the "0x" text is stored as the string
        // itself.
        properties.put("laf.Test.foreground", "0xff0000");
        // A key with a different prefix is ignored.
        properties.put("other.Test.border", "255");
        new LookAndFeelColorChanger("laf", properties);

        assertEquals(Color.red, UIManager.get("Test.background"));
        assertEquals("0xff0000", UIManager.get("Test.foreground"));
        assertNull(UIManager.get("Test.border"));

        assertEquals(Color.red, EoliColorTheme.getEoliColor("Test.background", 0x00ff00));
        // An unset key falls back to the given default colour.
        assertEquals(new Color(0x00ff00), EoliColorTheme.getEoliColor("Test.unset", 0x00ff00));
        // A key holding a non-Color value gives null rather than the default.
        assertNull(EoliColorTheme.getEoliColor("Test.foreground", 0x00ff00));
    }

    @Test
    public void switchesTheLookAndFeelByName() throws Exception {
        JButton button = new JButton();
        // The component passed in is given the new look, as its UI class name shows.
        LookAndFeelColorChanger.useLookAndFeel("Motif", button);
        assertEquals("CDE/Motif", UIManager.getLookAndFeel().getName());
        assertTrue(button.getUI().getClass().getName().contains("motif"));

        LookAndFeelColorChanger.useLookAndFeel("Metal");
        assertEquals("Metal", UIManager.getLookAndFeel().getName());
    }
}
