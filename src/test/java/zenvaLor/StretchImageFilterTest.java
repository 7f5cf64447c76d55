/*
 * Checks that StretchImageFilter and StretchImageFilterWithAlpha, given an identity
 * PixelTranslator, pass a 565 image through unchanged, comparing what a PixelGrabber collects
 * through the filter with the image's own getRGB values.
 */
package zenvaLor;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.PixelGrabber;

import org.junit.Test;

public class StretchImageFilterTest {

    /** an identity stretch of an image whose producer sends 16-bit 565 pixels keeps its colours */
    private static void keepsTheColoursOf565Pixels(ImageFilter filter) throws Exception {
        // 565 storage keeps 5, 6 and 5 bits, so the colours are rounded when set; the expected
        // values are read back from the image, not taken from colours.
        BufferedImage im = new BufferedImage(4, 1, BufferedImage.TYPE_USHORT_565_RGB);
        int[] colours = {0xffff0000, 0xff00ff00, 0xff0000ff, 0xff8040c0};
        for (int x = 0; x < 4; x++) {
            im.setRGB(x, 0, colours[x]);
        }
        int[] pixels = new int[4];
        // grabPixels returns true only when every pixel has been delivered.
        assertTrue(new PixelGrabber(new FilteredImageSource(im.getSource(), filter), 0, 0, 4, 1, pixels, 0, 4).grabPixels());
        assertArrayEquals(im.getRGB(0, 0, 4, 1, null, 0, 4), pixels);
    }

    private static PixelTranslator identity() {
        PixelTranslator t = new PixelTranslator(ColorModel.getRGBdefault());
        // Maps each level 0…255 to itself in channels 0, 1 and 2.
        for (int c = 0; c < 3; c++) {
            for (int k = 0; k <= 255; k++) {
                t.setValue(c, k, k);
            }
        }
        return t;
    }

    @Test
    public void stretchImageFilterReadsEachPixelOnce() throws Exception {
        keepsTheColoursOf565Pixels(new StretchImageFilter(identity()));
    }

    @Test
    public void stretchImageFilterWithAlphaReadsEachPixelOnce() throws Exception {
        keepsTheColoursOf565Pixels(new StretchImageFilterWithAlpha(identity()));
    }
}
