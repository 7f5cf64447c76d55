/*
 * Puts colours and look-and-feel settings into Swing's UIManager. The constructor copies selected
 * Properties entries into UIManager as Colors, and getColor reads a colour back with a fallback
 * default. The static useLookAndFeel methods map a short display name to a look-and-feel class
 * through two parallel arrays and can refresh an existing component tree.
 */
package gl.look;

import java.awt.Color;
import java.awt.Component;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class LookAndFeelColorChanger {
    public LookAndFeelColorChanger(String match, Properties properties)throws Exception{
        Enumeration e=properties.propertyNames();
        while (e.hasMoreElements()){
            String name=(String)e.nextElement();
            // Takes only names that start with match and are longer than it. The character right
            // after the prefix is treated as a separator and dropped, so match "laf" and name
            // "laf.Panel.background" give the key "Panel.background".
            if (name.length()>match.length()
                    && name.substring(0, match.length()).compareTo(match)==0){
                String value=properties.getProperty(name);
                String UIName=name.substring(match.length()+1);
                try{
                    // The value must be a decimal integer; "255" yields new Color(255), pure blue.
                    // A value that fails to parse, such as "0xff", is stored in UIManager as the
                    // raw string instead.
                    int val=new Integer(value).intValue();
                    UIManager.put(UIName, new Color(val));
                    System.out.println("LookAndFeelColorChanger: set '"+UIName+"' to:"+val);
                }
                catch(Exception e1){
                    System.out.println("LookAndFeelColorChanger ERROR: setting property '"+name+"'="+value+":"+e1.toString());
                    UIManager.put(UIName, value);
                }
            }
        }
    }

    /**
     * Same lookup as getEoliColor in EoliColorTheme. An entry that the constructor stored as a raw
     * string makes the cast fail, which prints an error and returns null.
     */
    public static Color getColor(String colorName, int defaultColorCode){
        Color tmpColor=null;
        try{
            if (UIManager.get(colorName)!=null)
                tmpColor=(Color)UIManager.get(colorName);
            else
                tmpColor=new Color(defaultColorCode);
        }
        catch(Exception e){
            System.out.println("LookAndFeelColorChanger.getColor() ERROR:"+e.toString());
        }
        return tmpColor;
    }

    ///////////////////////////////////////////////////////////////////////////
    // static look and feels installation

    public static final String[] DEFAULT_LAF={"com.sun.java.swing.plaf.windows.WindowsLookAndFeel",
                                              "javax.swing.plaf.metal.MetalLookAndFeel",
                                              "com.sun.java.swing.plaf.motif.MotifLookAndFeel",
                                               "swing.addon.plaf.threeD.ThreeDLookAndFeel",
                                               "org.gtk.java.swing.plaf.gtk.GtkLookAndFeel",
                                               "com.incors.plaf.kunststoff.KunststoffLookAndFeel",
                                               "nextlf.plaf.NextLookAndFeel",
                                               "com.oyoaha.swing.plaf.oyoaha.OyoahaLookAndFeel"
                                             };
    /**
     * Index i here names the class at index i of DEFAULT_LAF, so both arrays must keep the same
     * length and order.
     */
    public static final String[] DEFAULT_LAF_NAME={"Windows","Metal","Motif",
                                                   "3D","Gtk","Kunststoff","Next","Oyoaha"};
    public static void useLookAndFeel(String name, Component c) throws Exception{
        useLookAndFeel(name);
        SwingUtilities.updateComponentTreeUI(c);
    }

    public static void useLookAndFeel(String name) throws Exception{
        String fullName=null;
        for (int i=0; i<DEFAULT_LAF_NAME.length; i++){
            if (DEFAULT_LAF_NAME[i].compareTo(name)==0){
                fullName=DEFAULT_LAF[i];
            }
        }
        UIManager.setLookAndFeel(fullName);
    }

}
