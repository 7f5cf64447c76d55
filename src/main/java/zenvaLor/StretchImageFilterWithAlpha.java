/*
 * Filters each pixel as an ARGB value: red, green and blue go through the PixelTranslator tables.
 * The alpha byte is either kept or, when thresholding is on, forced to zero or to a set maximum. A
 * DirectColorModel source uses a separate table per channel; any other model sends all three
 * channels through table 0. The translator is held by reference, so tables filled before filtering
 * are used as they stand. Counters limit each kind of console message to its first 50 or 150
 * occurrences.
 */
package zenvaLor;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.RGBImageFilter;

/**
 * Stretch filter that can also threshold the alpha channel.
 * Note: the method filterRGB(int x, int y, int rgb) used is
 * from the RGBImageFilter class.
 */
public class StretchImageFilterWithAlpha extends RGBImageFilter {
    
    private PixelTranslator translator; // storage to translate pixel color
    private ColorModel model;
    private boolean isTrueColorModel;
    
    /**
     * Alpha thresholding is off by default. With the default bounds of -1 and 256, every alpha
     * 0..255 is above the minimum, so enabling it alone raises every alpha to alphaMaxValue.
     */
    private boolean  thresholdAlpha         = false;
    private int      thresholdAlphaMinValue = -1;
    private int      thresholdAlphaMaxValue = 256;
    private int      alphaMaxValue = 0xff;
    
    private int count1 = 0;
    private int count2 = 0;
    private int count3 = 0;
    private int count4 = 0;
    private int count5 = 0;
    
    public StretchImageFilterWithAlpha(PixelTranslator pixeltranslator){
        translator = pixeltranslator;
        canFilterIndexColorModel = true;
    }


    /**
     * Writes the identity mapping, entry k holding k, so each table maps a level to itself.
     */
    public void setDefaultLut(){
        for(int c=0; c< translator.getColorRepresentation(); c++){
            // The inclusive bound matches the rows that PixelTranslator.init sizes to
            // colorMapSize+1.
            for(int k=0; k <= translator.getColorMapSize(); k++){
                translator.setValue(c, k, k);
                System.out.println("##### setDefaultLut["+c+"]["+k+"]="+k);
            }
        }
        
    }
    
    @Override
    public final void setColorModel(ColorModel colormodel){
        
        model = colormodel;
        isTrueColorModel = (colormodel instanceof DirectColorModel);
    }

    public final void setThresholdAlphaMinValue(int t){
       thresholdAlphaMinValue = t;
    }
    
    public final void setThresholdAlphaMaxValue(int t){
       thresholdAlphaMaxValue = t;
    }
    
    public final void setThresholdAlpha(boolean b){
           thresholdAlpha = b;
    }

    public final boolean getThresholdAlpha(){
           return thresholdAlpha;
    }

    public void setAlphaMaxValue(int i){
        alphaMaxValue = i;
    }

    public int getAlphaMaxValue(){
        return alphaMaxValue;
    }
    
    public final int filterRGB(int x, int y, int rgb) {
        //!!! rgb comes already converted to the default ARGB model by RGBImageFilter

       
        int r1;
        int g1;
        int b1;
        
        int a  = (rgb & 0xff000000);             //keep alpha bits of rgb
        // Shifts the alpha byte down and masks off the sign bits, so opaque 0xff000000 gives 255
        // rather than -1.
        int a1 = ((a >> 24) & 0x000000ff);  //keep alpha of rgb
 
        if(a != 0 && count1 < 50){
            System.out.println("\nthresholdAlpha a=" + a + "; a1=" + a1);
            count1++;
        }

        boolean alphaMaxed = false;
        if(thresholdAlpha){
            // An alpha at or below the minimum becomes fully transparent; with a minimum of 100,
            // alpha 80 becomes 0 and alpha 180 becomes alphaMaxValue.
            if(a1 <= thresholdAlphaMinValue){
                //keep alpha under thresholdAlphaValue value: set alpha to 0
               a = 0;
               int a11 = (a & 0xff000000);             //keep alpha bits
               int a12 = ((a11 >> 24) & 0x000000ff);  //keep alpha of rgb
               if(count2 < 50){
                    System.out.println(
                              "thresholdAlpha to ZERO "
                            + " a<thresholdAlphaValue:"
                            + " a=" + a + "=="+a12
                            + "; thresholdAlphaValue=" + thresholdAlphaMinValue
                            + "; alphaMaxValue=" + alphaMaxValue);
                    count2++;
                }
            }else{
                //set alpha to alphaMaxValue
                alphaMaxed = true;
                // Only the low byte of alphaMaxValue is kept, so 0x1ff yields alpha 0xff; the
                // result sits in bits 24 to 31.
                a = ((alphaMaxValue & 0x000000ff) << 24);  //place alpha in the top byte
                int a11 = (a & 0xff000000);             //keep alpha bits
                int a12 = (a11 >> 24);  //signed shift of the alpha bits
                if(count3 < 50){
                    System.out.println(
                              "thresholdAlpha to MAX:"
                            + " a=" + a + "=="+a12
                            + "; thresholdAlphaValue=" + thresholdAlphaMinValue
                            + "; alphaMaxValue=" + alphaMaxValue);
                    count3++;
                }
            }
        }
        

        
        // The color bytes are read from the original rgb, not from the thresholded alpha value.
        int r = (rgb & 0x00ff0000) >> 16;  //keep red of rgb
        int g = (rgb & 0x0000ff00) >> 8;   //keep green of rgb
        int b = (rgb & 0x000000ff);        //keep blue of rgb


        boolean ok = true;
        if(r < 0 || r > 255){
            ok = false;
            System.out.println("thresholdAlpha r=" + r);
        }
        if(g < 0 || g > 255){
            ok = false;
            System.out.println("thresholdAlpha g=" + g);
        }
        if(b < 0 || b > 255){
            ok = false;
            System.out.println("thresholdAlpha b=" + b);
        }
        
        r1 = 0;
        g1 = 0;
        b1 = 0;
        
        if(ok){
            if(isTrueColorModel){
                if(count4 < 150 && alphaMaxed){
                    System.out.println("thresholdAlpha => a="+((a & 0x000000ff) >> 24) + "; r="+r+"; g="+g+"; b="+b);
                }
                if(count5 < 150){
                    System.out.println("r="+r+"; g="+g+"; b="+b);
                    count5++;
                }
                

                // Each table value is shifted into its channel position; an entry above 255 would
                // overlap the neighbouring channel's bits.
                r1 = translator.getValue(0, r) << 16;
                g1 = translator.getValue(1, g) << 8;
                b1 = translator.getValue(2, b);

            }else{
                r1 = translator.getValue(0, r) << 16;
                g1 = translator.getValue(0, g) << 8;
                b1 = translator.getValue(0, b);
            }

            if(count4 < 150){
                System.out.println(
                          "thresholdAlpha "
                        + "rgb1=" + rgb
                        + "; rgb1=" + rgb
                        + "; rgb2=" + (a | r | g | b)
                        + " ==>"
                        + " a=" + a
                        + "; r=" + r
                        + "; g=" + g
                        + "; b=" + b
                        );
                count4++;
            }
            // Combines the possibly thresholded alpha with the translated channels; when
            // thresholding is off, the original alpha bits pass through unchanged.
            return a | r1 | g1 | b1;
        }else{
            System.out.println("thresholdAlpha: not ok");
            return rgb;
        }
        
    }
}
