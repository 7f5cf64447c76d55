package zenvaLor;

import UNUSED.AutoThresholding;

import java.awt.Color;

public class Test {

    /**
     * The constants below shape a test histogram: a flat level of 100 with a peak centered at bin
     * 134.
     */
    public static final int LEVEL = 100;
    public static final int THEASHOLD = 134;
    public static final int THEASHOLD_HIGHT = 10;


    public void test(){
        try {
            AutoThresholding  auto = new AutoThresholding();


            
            int[] n = new int[256];
            for(int i=0; i<n.length; i++){
                n[i] = LEVEL;
            }
            
           
            //add peak
            for(int hight = THEASHOLD_HIGHT; hight > 0; hight--){                
                // Each pass writes 2*hight bins around THEASHOLD, and narrower later passes
                // overwrite the middle higher, so n[134-h] and n[133+h] end at 110-h: n[133] and
                // n[134] reach 109, n[124] stays 100.
                for(int j = THEASHOLD-hight; j < THEASHOLD; j++){
                    n[j] = LEVEL + (THEASHOLD_HIGHT-hight);
                }

                for(int j = THEASHOLD; j < THEASHOLD+hight; j++){
                    n[j] = LEVEL + (THEASHOLD_HIGHT-hight);
                }
            }

            
            // debug: list values
            for(int i=0; i<n.length; i++){
                System.out.println("v["+i+"]:"+n[i]);
            }
            int threashold = auto.getThreshold("Triangle", n);
            System.out.println("threashold is:"+threashold);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
    }

    public static void main(String[] args) {
        try {
            // Alpha 0xff makes the top bit set, so the returned int is negative, -16777216.
            Color c = Test.hex2ArgbColor("0xff000000");
            System.out.println("color:"+c);
            int i = Test.argbColorToHex(c);
            System.out.println("i:"+i);
            
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Get a Color instance from a 0xaarrggbb hexadecimal string.
     *
     * @param colorStr "0xaarrggbb" hexadecimal code given as a String.
     * @return the converted Color instance
     * @throws Exception if the string doesn't follow the right format
     */
    public static Color hex2ArgbColor(String colorStr) throws Exception {
        // The prefix is checked before the length, so a string under two characters throws
        // StringIndexOutOfBoundsException here.
        if(!colorStr.substring(0,2).equals("0x") ) // check if is well formatted
            throw new Exception("incorrect color string: should be like 0xaarrggbb; is like:'"+colorStr.substring(0,2)+"...'");
        if(colorStr.length() != 10) // check if is well formatted
            throw new Exception("incorrect color string length: should be 10 chara (like 0xaarrggbb); is:"+colorStr.length());

        // Each pair of hex digits gives 0..255; a non-hex pair throws NumberFormatException.
        int alpha = Integer.valueOf(colorStr.substring(2,4), 16).intValue();
        int red = Integer.valueOf(colorStr.substring(4,6), 16).intValue();
        int green = Integer.valueOf(colorStr.substring(6,8), 16).intValue();
        int blue = Integer.valueOf(colorStr.substring(8,10), 16).intValue();
        System.out.println(
                  "hex2ArgbColor;"
                + " colorStr=" + colorStr
                + "; alpha="+alpha
                + "; red="+red
                + "; reeng="+green
                + "; blue="+blue);
        // Color takes red, green, blue, then alpha, so the leading pair goes last.
        return new Color(
            Integer.valueOf(colorStr.substring(4,6), 16).intValue(),     // R
            Integer.valueOf(colorStr.substring(6,8), 16).intValue(),     // G
            Integer.valueOf(colorStr.substring(8,10), 16).intValue(),     // B
            Integer.valueOf(colorStr.substring(2,4), 16).intValue()      // Alpha
            );
    }

    /**
     * Return the ARGB value of a Color, printing its components.
     *
     * @param c the color
     * @return the ARGB int value of the color
     */
    public static int argbColorToHex(Color c) throws Exception {
        int argb = c.getRGB();
        // The sign extension of >> makes an alpha of 0xff print as -1; the other components stay
        // 0..255.
        int alpha = (argb & 0xff000000) >> 24;
        int red = (argb & 0x00ff0000) >> 16;
        int green = (argb & 0x0000ff00) >> 8;
        int blue = (argb & 0x000000ff);
        System.out.println(
                  "argbColorToHex;"
                + " argb=" + argb
                + "; alpha="+alpha
                + "; red="+red
                + "; reeng="+green
                + "; blue="+blue);
        return argb;

    }

    
}
