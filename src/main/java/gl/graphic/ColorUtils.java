/*
 * Converts a "0xaarrggbb" hex string to a java.awt.Color, and packs a Color's four components into
 * one ARGB int; the two methods are independent of each other.
 */
package gl.graphic;

import java.awt.Color;

public class ColorUtils {

   public static Color hex2ArgbColor(String colorStr) throws Exception {
        // The prefix is checked before the length, so input shorter than two characters fails
        // inside substring before either check can report it.
        if (!colorStr.substring(0, 2).equals("0x")) {
            throw new Exception("incorrect color string: should be like 0xaarrggbb; is like:'" + colorStr.substring(0, 2) + "...'");
        }
        if (colorStr.length() != 10) {
            throw new Exception("incorrect color string length: should be 10 chara (like 0xaarrggbb); is:" + colorStr.length());
        }
        
        // Each two-character pair is parsed as base 16, so "0x80ff0000" gives alpha 128, red 255,
        // green 0 and blue 0; a non-hex pair throws NumberFormatException.
        int alpha = Integer.valueOf(colorStr.substring(2, 2+2), 16);
        int red =  Integer.valueOf(colorStr.substring(4, 4+2), 16);
        int gr  =  Integer.valueOf(colorStr.substring(6, 6+2), 16);
        int bl = Integer.valueOf(colorStr.substring(8, 8+2), 16);
        
        System.out.println("hex2ArgbColor; colorStr=" + colorStr + "; alpha=" + alpha + "; red=" + red + "; reeng=" + gr + "; blue=" + bl );
        // Color takes its arguments as (r, g, b, a), so the alpha pair is passed last.
        return new Color(
                Integer.valueOf(colorStr.substring(4, 4+2), 16),
                Integer.valueOf(colorStr.substring(6, 6+2), 16),
                Integer.valueOf(colorStr.substring(8, 8+2), 16),
                Integer.valueOf(colorStr.substring(2, 2+2), 16));
    }

    public static int getColorInt(Color c) {
        // Alpha lands in the top byte: alpha 128 and red 255 give 0x80FF0000, which is negative as
        // a Java int.
        return c.getAlpha() << 24
                | c.getRed() << 16
                | c.getGreen() << 8
                | c.getBlue() << 0;
    }
}
