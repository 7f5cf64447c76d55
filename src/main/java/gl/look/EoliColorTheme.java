/*
 * Defines UIManager key names, each paired with a default RGB colour for a custom part of the
 * interface, and resolves a key to a Color. A value already installed in UIManager under that key,
 * for example one put there by LookAndFeelColorChanger, wins over the default passed in.
 */
package gl.look;

import java.awt.Color;

import javax.swing.UIManager;

public class EoliColorTheme {
    public final static String DEFAULT_MAP_CONTROL_BAR_BACKGROUND_NAME="CUSTOM_MAP_CONTROL.BACKGROUND";
    /**
     * Each int is a 24-bit RGB value given to new Color(int); 0xc0c0c0 yields red, green and blue
     * of 192 each.
     */
    public final static int DEFAULT_MAP_CONTROL_BAR_BACKGROUND_COLOR=0xc0c0c0;
    public final static String DEFAULT_LABEL_BACKGROUND_NAME="CUSTOM_LABEL.BACKGROUND";
    public final static int DEFAULT_LABEL_BACKGROUND_COLOR=0x06066a;
    public final static String DEFAULT_LABEL_FOREGROUND_NAME="CUSTOM_LABEL.FOREGROUND";
    public final static int DEFAULT_LABEL_FOREGROUND_COLOR=0xffffff;
    public final static String DEFAULT_DECORATED_PANEL_BACKGROUND_NAME="DECORATED_PANEL.BACKGROUND";
    public final static int DEFAULT_DECORATED_PANEL_BACKGROUND_COLOR=0x06066a;
    public final static String DEFAULT_DECORATED_PANEL_FOREGROUND_NAME="DECORATED_PANEL.FOREGROUND";
    public final static int DEFAULT_DECORATED_PANEL_FOREGROUND_COLOR=0xffffff;
    public final static String DEFAULT_TABBEDPANE_SELECTED_BACKGROUND_NAME="TABBEDPANE_SELECTED.BACKGROUND";
    public final static int DEFAULT_TABBEDPANE_SELECTED_BACKGROUND_COLOR=0x06066a;
    public final static String DEFAULT_TABBEDPANE_SELECTED_FOREGROUND_NAME="TABBEDPANE_SELECTED.FOREGROUND";
    public final static int DEFAULT_TABBEDPANE_SELECTED_FOREGROUND_COLOR=0xff0000;
    public final static String DEFAULT_TABBEDPANE_UNSELECTED_BACKGROUND_NAME="TABBEDPANE_UNSELECTED.BACKGROUND";
    public final static int DEFAULT_TABBEDPANE_UNSELECTED_BACKGROUND_COLOR=0xc0c0c0;
    public final static String DEFAULT_TABBEDPANE_UNSELECTED_FOREGROUND_NAME="TABBEDPANE_UNSELECTED.FOREGROUND";
    public final static int DEFAULT_TABBEDPANE_UNSELECTED_FOREGROUND_COLOR=0xffff00;
    public final static String DEFAULT_USER_PANEL_BACKGROUND_NAME="USER_PANEL.BACKGROUND";
    public final static int DEFAULT_USER_PANEL_BACKGROUND_COLOR=0x325e8f;
    public final static String DEFAULT_TOOLBAR_BACKGROUND_NAME="CUSTOM_TOOLBAR.BACKGROUND";
    public final static int DEFAULT_TOOLBAR_BACKGROUND_COLOR=0xff0000;
    /**
     * Returns the UIManager entry for colorName when one exists, otherwise a Color built from
     * defaultColorCode. If the entry is not a Color, the cast throws, the error is only printed
     * and tmpColor stays null, so callers can receive null.
     */
    public static Color getEoliColor(String colorName, int defaultColorCode){
        Color tmpColor=null;
        try{
            if (UIManager.get(colorName)!=null)
                tmpColor=(Color)UIManager.get(colorName);
            else
                tmpColor=new Color(defaultColorCode);
        }
        catch(Exception e){
            System.out.println("############ EoliColorTheme ERROR:"+e.toString());
        }
        return tmpColor;
    }
}
