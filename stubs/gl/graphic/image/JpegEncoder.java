package gl.graphic.image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for the JpegEncoder class (Image, quality, OutputStream; Compress()) that ImageWriter
 * calls: the encoding is handed to the JDK's ImageIO JPEG writer.
 */
public class JpegEncoder {
	private Image image;
	private int quality;
	private OutputStream out;

	public JpegEncoder(Image image, int quality, OutputStream out) {
		this.image = image;
		this.quality = quality;
		this.out = out;
	}

	/**
	 * writes the image as a JPEG at quality/100. The JPEG writer refuses alpha, so the image is
	 * first drawn into an opaque RGB image.
	 */
	public void Compress() throws Exception {
		BufferedImage rgb = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = rgb.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();

		javax.imageio.ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(quality / 100f);
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(rgb, null, null), param);
		} finally {
			writer.dispose();
			ios.close();
		}
	}
}
