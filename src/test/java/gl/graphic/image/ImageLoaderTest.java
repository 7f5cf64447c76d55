/*
 * Checks ImageLoader's several ways of loading an image: from a file path, a URL string and a byte
 * array. Every loaded image is compared with the 100x80 sample from ImageWriterTest. Another test
 * checks that a file load releases the file, and a last one checks how bad input is handled.
 */
package gl.graphic.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageLoaderTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Two pixels are checked: one in the red half, and the white square at the middle.
	 */
	private static void assertSample(Image im) {
		BufferedImage b = ImageUtilities.toBufferedImage(im);
		assertEquals(100, b.getWidth());
		assertEquals(80, b.getHeight());
		assertEquals(ImageWriterTest.RED, b.getRGB(10, 10));
		assertEquals(ImageWriterTest.WHITE, b.getRGB(50, 40));
	}

	@Test
	public void loadsFromFileUrlAndBytes() throws Exception {
		File f = folder.newFile("a.png");
		ImageIO.write(ImageWriterTest.sample(), "png", f);
		String url = f.toURI().toString();
		ImageLoader loader = new ImageLoader();
		assertSample(loader.loadImageFromFile2(f.getPath()));
		assertSample(ImageLoader.loadImageFromFile(f.getPath()));
		assertSample(loader.loadImageFromUrl(url));
		assertSample(ImageLoader.loadImageFromURL(url));
		assertSample(loader.dataToImage(Files.readAllBytes(f.toPath())));
	}

	/** loadImageFromFile2 leaves no descriptor open on the file (seen through Linux's /proc) */
	@Test
	public void loadImageFromFile2ClosesTheFile() throws Exception {
		// The test is skipped on systems without /proc/self/fd.
		Assume.assumeTrue(new File("/proc/self/fd").isDirectory());
		File f = folder.newFile("b.png");
		ImageIO.write(ImageWriterTest.sample(), "png", f);
		new ImageLoader().loadImageFromFile2(f.getPath());
		// Each open descriptor resolves to the file it holds, and none may be the loaded png.
		for (File fd : new File("/proc/self/fd").listFiles())
			assertNotEquals(f.getCanonicalPath(), fd.getCanonicalPath());
	}

	@Test
	public void badInputsAreNotThrown() {
		// A string with no scheme gives null rather than an exception.
		assertNull(ImageLoader.loadImageFromURL("no scheme"));
		// undecodable data is logged, and the image is still returned
		Image im = new ImageLoader().dataToImage(new byte[] {1, 2, 3});
		assertNotNull(im);
		// AWT reports width −1 for an image whose width is not known, which is the case for data
		// that could not be decoded.
		assertEquals(-1, im.getWidth(null));
	}
}
