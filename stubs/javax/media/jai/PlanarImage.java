/*
 * Stand-in for JAI's javax.media.jai.PlanarImage (Java Advanced Imaging, which no registry here
 * serves): wraps a rendered image and gives it as a BufferedImage.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;

public class PlanarImage {
    private final RenderedImage image;

    private PlanarImage(RenderedImage image) {
        this.image = image;
    }

    public static PlanarImage wrapRenderedImage(RenderedImage image) {
        return new PlanarImage(image);
    }

    public BufferedImage getAsBufferedImage() {
        if (image instanceof BufferedImage) {
            return (BufferedImage) image;
        }
        ColorModel cm = image.getColorModel();
        WritableRaster raster = cm.createCompatibleWritableRaster(image.getWidth(), image.getHeight());
        image.copyData(raster);
        return new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null);
    }
}
