package gl.graphic.image;

import com.keypoint.PngEncoderB;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * provides ability to write (safe if further) a java.awt.BufferedImage
 * as a binary stream OutputStream. The image can
 * be encoded in JPEG, GIF, PNG or RAW format. 
 *
 */
public class ImageWriter{
	private static final Logger _log =
		Logger.getLogger(ImageWriter.class.getName());

	public static final int FORMAT_JPEG = 0;
	public static final int FORMAT_GIF = 1;
	public static final int FORMAT_PNG = 2;
	public static final int FORMAT_RAW = 3;
	
	/**
	 * encode and write a JPEG image to the specified OutputStream
	 * @param output an OutputStream where the binary data representing
	 * 				a jpeg.
	 * @param image a BufferedImage to write.
	 * @param quality an int between 0 (very bad) and 100 (very high). 0 is the
	 * 				more compact, 100 the less compact.
	 * @return the size of the written image.
	 * @throws Exception
	 */
	public static int writeJpeg(OutputStream output, BufferedImage image, int quality) throws Exception{
		// encodes into memory first, so the size can be returned and output receives one write
		// only after encoding succeeds.
		ByteArrayOutputStream out2 = new ByteArrayOutputStream();
		
		JpegEncoder jj = new JpegEncoder(image, quality, out2);
		jj.Compress();
		
		output.write(out2.toByteArray());
		int size = out2.size();
		return size;
	}

	/**
	 * encode and write a PNG image to the specified OutputStream
	 * @param output an OutputStream where the binary data representing
	 * 				a png.
	 * @param image a BufferedImage to write.
	 * @throws Exception
	 * @return the size of the written image.
	 */
	public static int writePng(OutputStream output, BufferedImage image) throws Exception
	{
		ByteArrayOutputStream out2 = new ByteArrayOutputStream();
		
		PngEncoderB encoder = new PngEncoderB(image, true, PngEncoderB.FILTER_NONE, 
		9);
		out2.write(encoder.pngEncode(true));
		
		output.write(out2.toByteArray());
		int size = out2.size();
		return size;
	}


	/**
	 * write the raw pixels of an image to the specified OutputStream
	 * @param output an OutputStream where the binary data representing
	 * 				a int[] ARGB8888.
	 * @param image a BufferedImage to write.
	 * @throws Exception
	 * @return the size of the written image.
	 */
	public static int writeRaw(OutputStream output, BufferedImage image, int width, int height) throws Exception
	{
		// width and height must fit inside the image, or getRGB throws.
		int [] pixels = new int[width * height];
		
		pixels = image.getRGB( 0, 0, width, height, pixels, 0, width);
		
		// each pixel is written as four bytes, alpha, red, green then blue.
		for (int i=0; i<pixels.length; i++){
			output.write(pixels[i] >>> 24);
			output.write(pixels[i] >> 16);
			output.write(pixels[i] >> 8);
			output.write(pixels[i]);
		}
		
		// a byte count: four bytes a pixel.
		return pixels.length * 4;
	}

	public static int writeGif(OutputStream output, BufferedImage image, 
			boolean quantize, boolean transparent, Color transparentColor) throws Exception
	{
		ByteArrayOutputStream out2 = new ByteArrayOutputStream();
		
		if (transparent){
			// quantizing reduces the image to 256 colours, sampling with ratio 30, and hands the
			// quantizer's colour map to the GIF writer.
			if (quantize){
				NeuralQuantizer quantizer = new NeuralQuantizer();
				Image im = quantizer.quantize256(image, 30);
				GIFOutputStream.writeGIF(out2, im, 0, transparentColor, quantizer.getColorMap());
			} else {
				GIFOutputStream.writeGIF(out2, image, 5, transparentColor);
			}
		} else {
			if (quantize){
				NeuralQuantizer quantizer = new NeuralQuantizer();
				Image im = quantizer.quantize256(image, 30);
				GIFOutputStream.writeGIF(out2, im, 0, null, quantizer.getColorMap());
			} else {
				
				GIFOutputStream.writeGIF(out2, image, 5);
			}
		}
		
		output.write(out2.toByteArray());
		int size = out2.size();
		
		return size;
	}
	
}
