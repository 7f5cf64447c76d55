package zenvaLor;

import java.awt.image.ColorModel;
import java.awt.image.DirectColorModel;
import java.awt.image.RGBImageFilter;

/**
 * Filter class to stretch an image
 * Note: the method filterRGB(int x, int y, int rgb) used is
 * from the RGBImageFilter class.
 *
 */
public class StretchImageFilter extends RGBImageFilter {
    
    private PixelTranslator translator; // storage to translate pixel color
    private ColorModel model;
    private boolean isTrueColorModel;
    
    public StretchImageFilter(PixelTranslator pixeltranslator){
        translator = pixeltranslator;
        // This lets RGBImageFilter run filterRGB on the palette entries of an IndexColorModel
        // instead of on each pixel.
        canFilterIndexColorModel = true;
    }

    
    @Override
    public final void setColorModel(ColorModel colormodel){
        
        model = colormodel;
        // Only a DirectColorModel counts as true color, with one lookup table per component.
        isTrueColorModel = colormodel instanceof DirectColorModel; 
        
    }

    public final int filterRGB(int x, int y, int rgb) {
        //!!! rgb comes already converted to the default ARGB model by RGBImageFilter

       
        // Alpha passes through untouched; table values above 255 would spill into the neighboring
        // component.
        int a = rgb & 0xff000000;             //keep alpha of rgb
        int r = (rgb & 0xff0000) >> 16;       //keep red of rgb
        int g = (rgb & 0xff00) >> 8;          //keep green of rgb
        int b = (rgb & 0xff);                 //keep blue of rgb

        // True color uses one table per component; otherwise table 0 serves all three.
        if(isTrueColorModel){
            r = translator.getValue(0, r) << 16;
            g = translator.getValue(1, g) << 8;
            b = translator.getValue(2, b);
        }else{
            r = translator.getValue(0, r) << 16;
            g = translator.getValue(0, g) << 8;
            b = translator.getValue(0, b);
        }
        return a | r | g | b;
    }
}
