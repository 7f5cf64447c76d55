package gl.graphic.image;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.awt.image.WritableRaster;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the GIFOutputStream encoder that ImageWriter calls: the three static writeGIF forms
 * hand the encoding to the JDK's ImageIO GIF writer.
 * Mode 0 takes the given colour map as the palette; any other mode (ImageWriter passes 5) lets the
 * writer build its own palette from the image. A transparent colour makes its pixels the GIF's
 * transparent index.
 */
public class GIFOutputStream {

	public static void writeGIF(OutputStream out, Image image, int mode) throws Exception {
		writeGIF(out, image, mode, null, null);
	}

	public static void writeGIF(OutputStream out, Image image, int mode, Color transparent) throws Exception {
		writeGIF(out, image, mode, transparent, null);
	}

	public static void writeGIF(OutputStream out, Image image, int mode, Color transparent, int[] colorMap) throws Exception {
		BufferedImage src = ImageUtilities.toBufferedImage(image);
		int width = src.getWidth();
		int height = src.getHeight();
		BufferedImage gif;
		if (mode == 0) {
			// the pixels take the nearest colour of the map; the transparent colour's nearest entry
			// becomes the transparent index.
			int size = colorMap.length;
			byte[] r = new byte[size], g = new byte[size], b = new byte[size];
			for (int i = 0; i < size; i++) {
				r[i] = (byte) (colorMap[i] >> 16);
				g[i] = (byte) (colorMap[i] >> 8);
				b[i] = (byte) colorMap[i];
			}
			int transIndex = transparent == null ? -1 : NeuQuant.nearest(colorMap, transparent.getRGB());
			IndexColorModel icm = new IndexColorModel(8, size, r, g, b, transIndex);
			gif = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED, icm);
			WritableRaster raster = gif.getRaster();
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					raster.setSample(x, y, 0, NeuQuant.nearest(colorMap, src.getRGB(x, y)));
				}
			}
		} else if (transparent != null) {
			// pixels of the transparent colour get alpha 0, so the writer's palette gives them the
			// transparent index.
			gif = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			int trans = transparent.getRGB() & 0xffffff;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					int c = src.getRGB(x, y);
					gif.setRGB(x, y, (c & 0xffffff) == trans ? 0 : c);
				}
			}
		} else {
			gif = src;
		}
		if (!ImageIO.write(gif, "gif", out)) {
			throw new Exception("no GIF writer for image type:" + gif.getType());
		}
	}
}
