/*
 * Runs the image stretching app end to end. start writes a generated PNG, launches main with it,
 * picks out the new main frame by title, and waits until the histogram window shows and loading is
 * over. Tests click buttons and menu items on the event thread, then poll with waitFor until
 * windows or images reflect the action. The frames open before main are snapshotted, so opened can
 * tell the app's windows apart, and dispose closes every one of them after each test.
 */
package gui;

import static gl.SwingTestSupport.*;
import static org.junit.Assert.*;

import gl.control.drop.DropJTextField;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** ImageStretchApp started by its main with an image, then driven through its windows. */
public class ImageStretchAppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private List<Frame> before;
    private JFrame mainFrame;
    private ImageStretchApp app;
    private File image;

    /** a ramp with a black border on top, its left part half transparent */
    private File image(String name, int shift) throws Exception {
        // Rows 0 to 3 are opaque black. Each other pixel is red 50+x+shift, green 80+y, blue
        // 40+x/2, with alpha 60 for x below 10 and 255 elsewhere. For example (30,20) with shift 0
        // is (80,100,55,255), and green never exceeds 119, so doubling it stays under 255.
        BufferedImage im = new BufferedImage(60, 40, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                im.setRGB(x, y, y < 4 ? 0xff000000 : new Color(50 + x + shift, 80 + y, 40 + x / 2, x < 10 ? 60 : 255).getRGB());
            }
        }
        File f = tmp.newFile(name);
        ImageIO.write(im, "png", f);
        return f;
    }

    @Before
    public void start() throws Exception {
        image = image("start.png", 0);
        // Taken before main, so opened returns only the windows the app creates.
        before = Arrays.asList(Frame.getFrames());
        ImageStretchApp.main(new String[] {image.getPath()});
        for (Frame f : opened()) {
            if (f.getTitle().startsWith("Image histogram stretcher")) {
                mainFrame = (JFrame) f;
            }
        }
        // The app itself is a component inside the main frame's content pane; the tests reach its
        // fields through it.
        app = find(mainFrame.getContentPane(), ImageStretchApp.class);
        waitLoaded();
    }

    @After
    public void dispose() throws Exception {
        gl.SwingTestSupport.dispose(opened());
    }

    private List<Frame> opened() {
        List<Frame> opened = new ArrayList<Frame>();
        for (Frame f : Frame.getFrames()) {
            if (!before.contains(f)) {
                opened.add(f);
            }
        }
        return opened;
    }

    private void waitLoaded() throws Exception {
        // Loaded means the histogram window shows, the Stretched Image radio is enabled and the
        // glass pane is hidden. All three are polled together for up to 10 seconds.
        assertTrue(waitFor(() -> app.getHistogramViewerFrame() != null && app.getHistogramViewerFrame().isShowing()
                && button(mainFrame, JRadioButton.class, "Stretched Image").isEnabled()
                && !app.getRootPane().getGlassPane().isVisible(), 10000));
        // An empty task passed through onEdt, letting events already queued on the event thread go
        // first.
        onEdt(() -> {});
    }

    private static <T extends AbstractButton> T button(Window w, Class<T> type, String text) {
        // Searches the whole root pane, menu bar included, and returns the first button of the
        // type whose text matches exactly.
        for (T b : findAll(((JFrame) w).getRootPane(), type)) {
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Returns null instead of failing, so waitFor can poll it until the window appears.
     */
    private Frame frame(String title) {
        for (Frame f : opened()) {
            if (f.isShowing() && title.equals(f.getTitle())) {
                return f;
            }
        }
        return null;
    }

    /**
     * Only showing frames count, so a closed stretched-histogram window drops out of the list.
     */
    private List<HistogramViewerFrame> histogramFrames() {
        List<HistogramViewerFrame> frames = new ArrayList<HistogramViewerFrame>();
        for (Frame f : opened()) {
            if (f instanceof HistogramViewerFrame && f.isShowing()) {
                frames.add((HistogramViewerFrame) f);
            }
        }
        return frames;
    }

    private DisplayCanvas working() {
        return app.workingImagePanel;
    }

    /** clicks a menu item later on the event thread, since it may open a modal dialog */
    private void menu(String text) {
        JMenuBar bar = mainFrame.getJMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++) {
            for (int i = 0; i < bar.getMenu(m).getItemCount(); i++) {
                final JMenuItem item = bar.getMenu(m).getItem(i);
                // Only items directly inside each top menu are searched; separators come back as
                // null and are skipped.
                if (item != null && text.equals(item.getText())) {
                    // invokeLater returns at once, so the test thread is free to answer a modal
                    // dialog that the click opens and blocks on.
                    SwingUtilities.invokeLater(() -> item.doClick());
                    return;
                }
            }
        }
        fail("no menu item " + text);
    }

    /**
     * Polls all windows for up to 5 seconds for a showing dialog that holds a component of the
     * given type. The array carries the match out of the lambda.
     */
    private JDialog dialogWith(final Class<?> type) throws Exception {
        final JDialog[] found = new JDialog[1];
        assertTrue(type.getName(), waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !findAll(((JDialog) w).getContentPane(), type).isEmpty()) {
                    found[0] = (JDialog) w;
                    return true;
                }
            }
            return false;
        }, 5000));
        return found[0];
    }

    /** types value into the input dialog shown and presses OK */
    private void answer(final String value) throws Exception {
        final JOptionPane pane = find(dialogWith(JOptionPane.class).getContentPane(), JOptionPane.class);
        onEdt(() -> {
            // Setting the value to OK closes the option pane's dialog. A menu that asks several
            // questions needs one answer call per question, in order.
            pane.setInputValue(value);
            pane.setValue(JOptionPane.OK_OPTION);
        });
    }

    private JFileChooser chooser() throws Exception {
        return find(dialogWith(JFileChooser.class).getContentPane(), JFileChooser.class);
    }

    /**
     * Compares over a's size only, so b must be at least as large or getRGB throws.
     */
    private static boolean same(BufferedImage a, BufferedImage b) {
        for (int x = 0; x < a.getWidth(); x++) {
            for (int y = 0; y < a.getHeight(); y++) {
                if (a.getRGB(x, y) != b.getRGB(x, y)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** the image the "Changed image" window shows once the menu action is done */
    private BufferedImage changed(BufferedImage previous) throws Exception {
        final DisplayCanvas[] canvas = new DisplayCanvas[1];
        assertTrue(waitFor(() -> {
            Frame f = frame("Changed image");
            if (f == null) {
                return false;
            }
            canvas[0] = find(((JFrame) f).getContentPane(), DisplayCanvas.class);
            BufferedImage im = canvas[0].getImage(0);
            // The same Changed image window is reused for each menu action, so a new result is
            // told apart from the previous image by identity; null accepts the first image shown.
            return im != null && im != previous;
        }, 10000));
        return canvas[0].getImage(0);
    }

    @Test
    public void startsWithTheImageItsOriginalAndItsHistogramClasses() throws Exception {
        assertTrue(mainFrame.getTitle().endsWith("Image: start.png"));
        assertNotNull(frame("Original image"));
        assertTrue(same(ImageIO.read(image), working().getImage(0)));
        HistogramViewerFrame histo = histogramFrames().get(0);
        List<ChannelClasses> classes = findAll(histo.getContentPane(), ChannelClasses.class);
        // Three class panels are expected, and the first one has more than two check boxes for the
        // tests below to untick.
        assertEquals(3, classes.size());
        assertTrue(findAll(classes.get(0), JCheckBox.class).size() > 2);
    }

    @Test
    public void rawAndStretchedSwitchTheImageAndShowTheStretchedHistogram() throws Exception {
        onEdt(() -> button(mainFrame, JRadioButton.class, "Stretched Image").doClick());
        // Index 2 is the stretched image and index 0 the raw one.
        assertTrue(waitFor(() -> working().getCurrentImageIndex() == 2, 5000));
        assertFalse(same(working().getImage(0), working().getStrechedImage()));

        JButton show = button(mainFrame, JButton.class, "Show stretched Histogram");
        assertTrue(waitFor(() -> show.isEnabled(), 5000));
        onEdt(() -> show.doClick());
        // Showing the stretched histogram opens a second histogram window, and switching back to
        // Raw image closes it again.
        assertTrue(waitFor(() -> histogramFrames().size() == 2, 10000));

        onEdt(() -> button(mainFrame, JRadioButton.class, "Raw image").doClick());
        assertTrue(waitFor(() -> working().getCurrentImageIndex() == 0 && histogramFrames().size() == 1, 5000));
    }

    @Test
    public void histogramWindowControlsStretchTheImage() throws Exception {
        final HistogramViewerFrame histo = histogramFrames().get(0);
        final DisplayScale contrast = find(histo.getContentPane(), DisplayScale.class);

        // the contrast slider then Apply stretch the working image
        onEdt(() -> contrast.setLevel(0.1));
        onEdt(() -> button(histo, JButton.class, "Apply").doClick());
        assertTrue(waitFor(() -> working().getCurrentImageIndex() == 2, 5000));
        BufferedImage applied = working().getStrechedImage();
        assertFalse(same(working().getImage(0), applied));

        // Default goes back to level 0 and enables the class boxes
        onEdt(() -> button(histo, JButton.class, "Default").doClick());
        // Default puts the contrast slider back to 0.
        assertEquals(0, contrast.getValue());
        BufferedImage byDefault = working().getStrechedImage();

        // Auto Apply sends each change at once; unchecking the last class boxes narrows the red stretch
        onEdt(() -> button(histo, JRadioButton.class, "Auto Apply").doClick());
        final ChannelClasses red = findAll(histo.getContentPane(), ChannelClasses.class).get(0);
        final List<JCheckBox> boxes = findAll(red, JCheckBox.class);
        // With Auto Apply each unticked box is applied at once, with no Apply click.
        onEdt(() -> boxes.get(boxes.size() - 1).doClick());
        onEdt(() -> boxes.get(boxes.size() - 2).doClick());
        assertTrue(waitFor(() -> !same(byDefault, working().getStrechedImage()), 5000));

        onEdt(() -> button(histo, JButton.class, "List histogram info").doClick());
        // The info is written to the text area in the main frame.
        assertTrue(find(mainFrame.getContentPane(), JTextArea.class).getText().contains("Process info"));
    }

    @Test
    public void defaultBringsBackTheDefaultTranslator() throws Exception {
        final HistogramViewerFrame histo = histogramFrames().get(0);
        onEdt(() -> button(histo, JButton.class, "Default").doClick());
        // Waits until the filter has delivered the whole image, so the comparisons below see
        // finished results.
        BufferedImage byDefault = stretched();
        final List<JCheckBox> boxes = findAll(findAll(histo.getContentPane(), ChannelClasses.class).get(0), JCheckBox.class);
        onEdt(() -> boxes.get(boxes.size() - 1).doClick());
        onEdt(() -> boxes.get(boxes.size() - 2).doClick());
        onEdt(() -> button(histo, JButton.class, "Apply").doClick());
        // Unticking the last two red boxes and applying changes the result from the default one.
        assertFalse(same(byDefault, stretched()));
        onEdt(() -> button(histo, JButton.class, "Default").doClick());
        assertTrue(same(byDefault, stretched()));
    }

    /** the stretched image once its filter has delivered the last, opaque row */
    private BufferedImage stretched() throws Exception {
        final BufferedImage[] im = new BufferedImage[1];
        // Polls until the bottom-right pixel, the last one delivered, has a non-zero alpha; >>> 24
        // takes the alpha byte.
        assertTrue(waitFor(() -> ((im[0] = working().getStrechedImage()).getRGB(59, 39) >>> 24) != 0, 5000));
        return im[0];
    }

    @Test
    public void changeImageMenusShowTheirImages() throws Exception {
        BufferedImage raw = working().getImage(0);

        menu("Brighten image");
        // Brighten asks two questions: a factor 2.0, then 0.
        answer("2.0");
        answer("0");
        BufferedImage brightened = changed(null);
        // At (30,20) the raw green 100 doubles to 200; the cap of 255 comes from min.
        assertEquals(Math.min(255, 2 * new Color(raw.getRGB(30, 20)).getGreen()), new Color(brightened.getRGB(30, 20)).getGreen());

        menu("Auto brighten image");
        answer("200");
        BufferedImage auto = changed(brightened);
        assertTrue(new Color(auto.getRGB(30, 20)).getGreen() > new Color(raw.getRGB(30, 20)).getGreen());

        menu("Threshold source image alpha");
        // Pixels with alpha 60 at x below 10 drop to 0, and opaque ones keep 255, at a threshold
        // of 100.
        answer("100");
        BufferedImage threshold = changed(auto);
        assertEquals(0, threshold.getRGB(5, 20) >>> 24);
        assertEquals(255, threshold.getRGB(30, 20) >>> 24);

        menu("Threshold stretched image alpha");
        answer("100");
        BufferedImage stretchedThreshold = changed(threshold);
        assertEquals(0, stretchedThreshold.getRGB(5, 20) >>> 24);

        menu("Normalyse source image");
        // This menu asks no question, so no answer is given.
        BufferedImage normalysed = changed(stretchedThreshold);
        assertFalse(same(raw, normalysed));

        menu("Remove source image filling areas");
        // The opaque black of the top border is removed: (30,1) becomes transparent, while (30,20)
        // keeps its raw value, so the source image is used, not the last result.
        answer("0xff000000");
        BufferedImage removed = changed(normalysed);
        assertEquals(0, removed.getRGB(30, 1) >>> 24);
        assertEquals(raw.getRGB(30, 20), removed.getRGB(30, 20));

        menu("Set changed image into original");
        // Setting the changed image as original reloads the app, so the loaded state is awaited
        // before the check.
        waitLoaded();
        assertTrue(same(removed, working().getImage(0)));
    }

    @Test
    public void saveAsWritesThePng() throws Exception {
        menu("Save image as");
        final JFileChooser chooser = chooser();
        final File saved = new File(tmp.getRoot(), "saved.png");
        onEdt(() -> {
            chooser.setSelectedFile(saved);
            chooser.approveSelection();
        });
        assertTrue(waitFor(() -> saved.length() > 0, 10000));
        // A non-empty file may still be being written, so the test waits a little before reading
        // it back.
        Thread.sleep(200);
        assertTrue(same(ImageIO.read(image), ImageIO.read(saved)));
    }

    @Test
    public void loadWithPreviewAndNew() throws Exception {
        // A shift of 40 makes this image's red differ from the started one's.
        final File other = image("other.png", 40);
        menu("Load image");
        final JFileChooser chooser = chooser();
        final ImagePreviewPanel preview = (ImagePreviewPanel) chooser.getAccessory();
        final BufferedImage shot = new BufferedImage(155, 155, BufferedImage.TYPE_INT_RGB);
        onEdt(() -> {
            chooser.setSelectedFile(other);
            preview.setSize(155, 155);
            // Paints the chooser's preview into an off-screen image while the chosen file is set,
            // before approving it.
            preview.paint(shot.getGraphics());
            chooser.approveSelection();
        });
        // the thumbnail of the selected image, 150 pixels wide
        assertEquals(new Color(ImageIO.read(other).getRGB(30, 20)).getRed(), new Color(shot.getRGB(80, 50)).getRed(), 8);
        assertTrue(waitFor(() -> mainFrame.getTitle().endsWith("Image: other.png"), 5000));
        waitLoaded();
        assertTrue(same(ImageIO.read(other), working().getImage(0)));

        menu("New image");
        // New image clears the loaded image, which disables the Raw image radio.
        assertTrue(waitFor(() -> !button(mainFrame, JRadioButton.class, "Raw image").isEnabled(), 5000));
    }

    @Test
    public void droppedFileLoads() throws Exception {
        final File dropped = image("dropped.png", 60);
        final DropJTextField field = find(mainFrame.getContentPane(), DropJTextField.class);
        // Offers only the file-list flavor, holding just the dropped file, as a drag from a file
        // manager would.
        final Transferable files = new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return Collections.singletonList(dropped);
            }
        };
        // Calls the field's TransferHandler directly, as a drop would, and importData must accept
        // the list.
        onEdt(() -> assertTrue(field.getTransferHandler().importData(new TransferHandler.TransferSupport(field, files))));
        assertTrue(waitFor(() -> mainFrame.getTitle().endsWith("Image: dropped.png"), 5000));
        assertEquals(dropped.getPath(), field.getText());
        waitLoaded();
        assertTrue(same(ImageIO.read(dropped), working().getImage(0)));

        // Save as proposes the dropped file's name, not the one loaded first
        menu("Save image as");
        final JFileChooser chooser = chooser();
        // The chooser proposes the dropped file's name without its extension.
        assertEquals("dropped", chooser.getSelectedFile().getName());
        // Cancels so the chooser dialog closes before dispose runs.
        onEdt(() -> chooser.cancelSelection());
    }
}
