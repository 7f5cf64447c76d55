/*
 * Runs StretchApp's command line through doRun, which returns an exit code: each test writes its
 * input images into a temporary folder, runs one command with System.out captured in out, and
 * reads the result back with ImageIO to check pixels, alphas or channel sums. One test also feeds
 * MemoryImageSource producers straight to HistogramCreator, with int and with indexed byte pixels,
 * to check that only the delivered pixels are counted.
 */
package zenvaLor;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StretchAppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Text printed by the latest run call; it is set in the finally block, so it holds the output
     * even when doRun throws.
     */
    private String out;

    /** runs the command as main does and keeps what it printed */
    private int run(String... args) {
        PrintStream saved = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            return new StretchApp().doRun(args);
        } finally {
            System.setOut(saved);
            out = buffer.toString();
        }
    }

    /** a red-green-blue ramp, whose first columns are grey 20, 95 and 200 in the classes' images */
    private String image(String name, String format, int type) throws Exception {
        return image(name, format, type, 3);
    }

    /**
     * Columns below greys are grey 20, 95 and 200, so greys must be at most 3; the rest is a ramp,
     * e.g. x = 10, y = 5 gives red 55, green 95, blue 35, with red 40+greys…134, green 90…121 and
     * blue 30…61 over the image.
     */
    private String image(String name, String format, int type, int greys) throws Exception {
        BufferedImage im = new BufferedImage(64, 32, type);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                Color c = x < greys ? new Color(new int[] {20, 95, 200}[x], new int[] {20, 95, 200}[x], new int[] {20, 95, 200}[x])
                        : new Color(40 + x + y, 90 + y, 30 + x / 2);
                im.setRGB(x, y, c.getRGB());
            }
        }
        File f = new File(tmp.getRoot(), name);
        // ImageIO.write returns false when it has no writer for the format, so this check fails
        // the test early rather than at the later read.
        assertTrue(ImageIO.write(im, format, f));
        return f.getPath();
    }

    private BufferedImage read(String path) throws Exception {
        BufferedImage im = ImageIO.read(new File(path));
        assertNotNull(path, im);
        return im;
    }

    private String dest(String name) {
        return new File(tmp.getRoot(), name).getPath();
    }

    private static int[] rgb(BufferedImage im, int x, int y) {
        // Passing true keeps the alpha byte, so an opaque pixel reports alpha 255.
        Color c = new Color(im.getRGB(x, y), true);
        return new int[] {c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha()};
    }

    /**
     * Returns per-channel sums over all pixels, not averages; callers divide by the pixel count
     * when they need the mean.
     */
    private static double[] means(BufferedImage im) {
        double[] m = new double[3];
        for (int x = 0; x < im.getWidth(); x++) {
            for (int y = 0; y < im.getHeight(); y++) {
                int[] c = rgb(im, x, y);
                for (int i = 0; i < 3; i++) {
                    m[i] += c[i];
                }
            }
        }
        return m;
    }

    private static double spread(double[] m) {
        // The gap between the largest and smallest channel sum: the closer the channels, the
        // smaller it is.
        return Math.max(m[0], Math.max(m[1], m[2])) - Math.min(m[0], Math.min(m[1], m[2]));
    }

    @Test
    public void noArgumentsPrintsTheSyntax() {
        // No arguments returns -99 after printing the syntax; an unknown option returns -9.
        assertEquals(-99, run());
        assertTrue(out, out.contains("syntax StrechApp args"));
        assertEquals(-9, run("-unknown", "x"));
    }

    @Test
    public void getClassesPrintsTheClassLimits() throws Exception {
        assertEquals(0, run("-getClasses", image("a.png", "png", BufferedImage.TYPE_INT_RGB), "0"));
        // The result line starts at 0 and ends at 255, with any integer limits between them; \r?
        // accepts either line ending.
        assertTrue(out, out.matches("(?s).*\nresult:0,(\\d+,)*255\r?\n.*"));
    }

    @Test
    public void stretchWithoutClassesNormalisesTheChannels() throws Exception {
        // With no grey columns the whole image is the ramp, whose red sums far exceed its blue, so
        // the channel spread starts large.
        String src = image("a.png", "png", BufferedImage.TYPE_INT_RGB, 0);
        assertEquals(0, run("-stretch", src, dest("n.png"), "0.01"));
        assertTrue(spread(means(read(dest("n.png")))) < spread(means(read(src))) / 2);
    }

    @Test
    public void stretchOverTheGivenClasses() throws Exception {
        String src = image("a.png", "png", BufferedImage.TYPE_INT_RGB);
        // red only: the channels without classes get no values
        assertEquals(0, run("-stretch", src, dest("1.png"), "0", "40,80,150"));
        BufferedImage im = read(dest("1.png"));
        // Grey 20 lies below the first limit and goes to 0; grey 200 lies above the last and goes
        // to 255.
        assertArrayEquals(new int[] {0, 0, 0, 255}, rgb(im, 0, 0));
        assertArrayEquals(new int[] {127, 0, 0, 255}, rgb(im, 1, 0));
        assertArrayEquals(new int[] {255, 0, 0, 255}, rgb(im, 2, 0));

        // green is scaled by 0.75
        assertEquals(0, run("-stretch", src, dest("2.png"), "0", "40,150", "40,150"));
        // With classes 40 and 150, grey 95 gives (95 − 40) · 255 / 110 = 127.5, stored as 127;
        // green is 127 · 0.75 = 95.25, stored as 95.
        assertArrayEquals(new int[] {127, 95, 0, 255}, rgb(read(dest("2.png")), 1, 0));

        assertEquals(0, run("-stretch", src, dest("3.png"), "0", "40,150", "40,150", "90,100"));
        im = read(dest("3.png"));
        // At row 5, blue over 90…100 maps grey 95 to (95 − 90) · 255 / 10 = 127.5, stored as 127;
        // grey 200 gives 255 in red and blue and 255 · 0.75 = 191 in green.
        assertArrayEquals(new int[] {127, 95, 127, 255}, rgb(im, 1, 5));
        assertArrayEquals(new int[] {255, 191, 255, 255}, rgb(im, 2, 5));
    }

    @Test
    public void transparentRemovesTheBorderFilling() throws Exception {
        BufferedImage im = read(image("a.png", "png", BufferedImage.TYPE_INT_RGB));
        for (int x = 0; x < 64; x++) {
            // The top six rows become opaque black, so (30, 2) lies in that border and (30, 20)
            // lies outside it.
            for (int y = 0; y < 6; y++) {
                im.setRGB(x, y, 0xff000000);
            }
        }
        ImageIO.write(im, "png", new File(dest("border.png")));
        assertEquals(0, run("-transparent", dest("border.png"), dest("t.png"), "0xff000000"));
        BufferedImage t = read(dest("t.png"));
        assertEquals(0, rgb(t, 30, 2)[3]);
        // A pixel outside the border must come out with the same ARGB value it went in with.
        assertEquals(im.getRGB(30, 20), t.getRGB(30, 20));
    }

    @Test
    public void thresholdAlphaSetsAlphaToZeroOrMax() throws Exception {
        BufferedImage im = new BufferedImage(4, 1, BufferedImage.TYPE_INT_ARGB);
        // Pixel x gets alpha alphas[x]; red, green and blue stay 100.
        int[] alphas = {0, 50, 150, 255};
        for (int x = 0; x < 4; x++) {
            im.setRGB(x, 0, new Color(100, 100, 100, alphas[x]).getRGB());
        }
        ImageIO.write(im, "png", new File(dest("alpha.png")));

        // With threshold 100, alpha 50 falls to 0 and alpha 150 rises to 255.
        assertEquals(0, run("-thresholdAlpha", dest("alpha.png"), dest("ta.png"), "100"));
        BufferedImage ta = read(dest("ta.png"));
        assertEquals(0, rgb(ta, 1, 0)[3]);
        assertEquals(255, rgb(ta, 2, 0)[3]);

        // A second value replaces that maximum: the pixel of alpha 255 comes out with alpha 200.
        assertEquals(0, run("-thresholdAlpha", dest("alpha.png"), dest("ta2.png"), "100", "200"));
        ta = read(dest("ta2.png"));
        assertEquals(0, rgb(ta, 1, 0)[3]);
        assertEquals(200, rgb(ta, 3, 0)[3]);
    }

    @Test
    public void autoBrightenMovesTheMeanToTheTarget() throws Exception {
        // with and without an alpha channel
        for (int type : new int[] {BufferedImage.TYPE_INT_ARGB, BufferedImage.TYPE_INT_RGB}) {
            String src = image("a" + type + ".png", "png", type);
            assertEquals(0, run("-autoBrighten", src, dest("b" + type + ".png"), "140"));
            double[] m = means(read(dest("b" + type + ".png")));
            // The three channel sums are averaged, then divided by the 64 · 32 = 2048 pixels; the
            // tolerance is 6 on the 0…255 scale.
            double mean = (m[0] + m[1] + m[2]) / 3 / (64 * 32);
            assertEquals(140, mean, 6);
        }
    }

    @Test
    public void failingCommandsGiveAnErrorExitCode() throws Exception {
        String src = image("a.png", "png", BufferedImage.TYPE_INT_RGB);
        // A malformed hex colour, a non-numeric level and a missing destination folder each give
        // exit code -1.
        assertEquals(-1, run("-transparent", src, dest("t.png"), "0xzz"));
        assertEquals(-1, run("-thresholdAlpha", src, dest("ta.png"), "abc"));
        assertEquals(-1, run("-autoBrighten", src, dest("b.png"), "x"));
        // the destination folder does not exist
        assertEquals(-1, run("-autoBrighten", src, new File(dest("none"), "b.png").getPath(), "140"));
    }

    @Test
    public void histogramCountsOnlyThePixelsTheProducerGives() throws Exception {
        // a 2x2 image kept in a 4x3 buffer from offset 5; the rest of the buffer holds 9
        int[] ints = new int[12];
        byte[] bytes = new byte[12];
        Arrays.fill(ints, 0xff090909);
        Arrays.fill(bytes, (byte) 9);
        for (int i : new int[] {5, 6, 9, 10}) {
            ints[i] = 0xff030303;
            bytes[i] = 3;
        }
        // Every palette entry is zero, so the counts expected at 3 and 9 come from the pixel
        // indices, not from palette colours.
        ColorModel palette = new IndexColorModel(4, 16, new byte[16], new byte[16], new byte[16]);
        // Offset 5 and scan width 4 make the 2x2 image's rows start at indices 5 and 9, so only 5,
        // 6, 9 and 10 are delivered; the int pixels 0xff030303 give 3 in channel 0.
        for (MemoryImageSource source : new MemoryImageSource[] {new MemoryImageSource(2, 2, ints, 5, 4),
                new MemoryImageSource(2, 2, palette, bytes, 5, 4)}) {
            Histogram h = new Histogram();
            HistogramCreator creator = new HistogramCreator(h);
            source.startProduction(creator);
            // Blocks until the producer has finished, so the counts are complete before they are
            // read.
            creator.waitFor();
            assertEquals(4, h.getNumberAtColorValue(0, 3));
            assertEquals(0, h.getNumberAtColorValue(0, 9));
        }
    }

    @Test
    public void channelMeanCountsThePixelsAtTheTopLevel() throws Exception {
        BufferedImage im = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
        im.setRGB(0, 0, 0x646464);
        im.setRGB(1, 0, 0xffffff);
        ImageIO.write(im, "png", new File(dest("half.png")));
        assertEquals(0, run("-autoBrighten", dest("half.png"), dest("b.png"), "100"));
        // 0x646464 is grey 100 and 0xffffff is white 255, so the mean of channel 0 is (100 + 255)
        // / 2 = 177.5.
        assertTrue(out, out.contains("mean[0]:177.5"));
    }

    @Test
    public void tifAndTiffSourcesLoad() throws Exception {
        // Both extensions are written by ImageIO's "tiff" writer; each must load and print a
        // result line starting at 0.
        assertEquals(0, run("-getClasses", image("a.tif", "tiff", BufferedImage.TYPE_INT_RGB), "1"));
        assertTrue(out, out.contains("result:0,"));
        assertEquals(0, run("-getClasses", image("a.tiff", "tiff", BufferedImage.TYPE_INT_RGB), "2"));
        assertTrue(out, out.contains("result:0,"));
    }
}
