/*
 * Desktop Swing tool that loads an image file, builds a per-channel histogram of it and shows the
 * raw and stretched views next to histogram viewer frames. Menu actions derive a second, changed
 * image from the raw one (brighten, alpha threshold, normalise, filling removal), show it in its
 * own frame, can promote it to be the new raw image, and save the working view as PNG. main calls
 * createAppFrame, which builds the window and menus and then calls loadImageFromPath. Slow steps
 * run on a new thread: a caller sets runnerAction and starts a thread on this panel, and run()
 * switches on that field. The methods share the raw and changed images, both histograms, the two
 * pixel translators, currentImage and the adjusting flag, so the original histogram must exist
 * before its frame, translators or stretched view are used.
 */
package gui;

import com.sun.media.jai.codec.ByteArraySeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.SeekableStream;
import com.sun.media.jai.codec.TIFFDecodeParam;

import gl.control.drop.DropJTextField;
import gl.file.FileUtils;
import gl.graphic.image.ImageUtilities;
import gl.graphic.image.ImageWithFilling;
import gl.utilities.Util;

import zenvaLor.Histogram;
import zenvaLor.HistogramCreator;
import zenvaLor.Interval;
import zenvaLor.PixelTranslator;
import zenvaLor.StretchApp;
import zenvaLor.StretchImageFilterWithAlpha;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageProducer;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Hashtable;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.PlanarImage;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/*
 * Image Histogram Stretcher
 */
public class ImageStretchApp extends JPanel implements Runnable, ActionListener {

	/**
	 * Log4j logger for info and debug traces; most messages also go to System.out and to the
	 * on-screen log through log().
	 */
	private static final Logger _log = Logger.getLogger(ImageStretchApp.class.getName());

	// version of the application
	private String VERSION = " V:0.968" + " Doe.J" + " 07/2016";

	/**
	 * Scroll pane and text area form the on-screen log at the bottom of the panel; log() appends
	 * to the area and a double click empties it.
	 */
	private JScrollPane scrollPane;
	private JTextArea logTextArea;

	/**
	 * Holds the worker thread started most recently; each new action starts a fresh thread without
	 * joining the previous one.
	 */
	private Thread runnerThread;
	/**
	 * Action codes read by run(); the thread reads runnerAction when it begins, so callers assign
	 * the field before calling start().
	 */
	private static final int runnerAction_loadImage = 1;
	private static final int runnerAction_showRawImage = 2;
	private static final int runnerAction_showStretchedImage = 3;
	private static final int runnerAction_showStretchedHistogram = 4;
	/**
	 * Zero matches none of the action codes, so a thread started with this value does nothing in
	 * run().
	 */
	private int runnerAction = 0;

	/**
	 * Viewer for the histogram of the raw image; the Bis viewer shows the histogram of the
	 * stretched working image. loadImageFromPath and jMenuChangedToRaw set them back to null so
	 * they are rebuilt for the new image.
	 */
	private HistogramViewerFrame histoViewerFrame;
	private HistogramViewerFrame histoViewerFrameBis;
	/**
	 * Built from rawImage by doCreateOriginalHistogram; the Bis histogram is built from the
	 * canvas's stretched image by doCreateStretchedHistogram.
	 */
	private Histogram histogram;
	private Histogram histogramBis;
	/**
	 * Default stretch level handed to getPixelTranslatorForStrech; clear() and
	 * doShowStretchedImage restore stretLevel to it, while jMenuChangedToRaw sets stretLevel to 0.
	 */
	private final double defautStretLevel = 0.005;
	private double stretLevel;
	/**
	 * defaultPxt is the translator for the current stretLevel and drives the stretched view;
	 * rawPxt is made for level 0 and is given to the viewer when the raw image is shown.
	 */
	private PixelTranslator defaultPxt;
	private PixelTranslator rawPxt;

	/**
	 * File extension of the loaded path, kept for the log line written after loading.
	 */
	private String imageType = null;

	// current image
	public static final int CURRENT_IMAGE_NONE = -1;
	/**
	 * Values passed to DisplayCanvas.changeImage; setPixelTranslator switches from RAW to
	 * STRETCHED, and jMenuItemNew sets NONE after clear() has set RAW.
	 */
	public static final int CURRENT_IMAGE_RAW = 0;
	public static final int CURRENT_IMAGE_STRETCHED = 1;
	int currentImage = CURRENT_IMAGE_NONE;

	/**
	 * rawImage is the source for the original histogram and for every menu transformation;
	 * changedImage holds the last transformation result and is reset to null when a file is
	 * loaded.
	 */
	private Image rawImage;
	private Image changedImage;

	// drawing attribs
	private Color background = new Color(153, 216, 250);
	/**
	 * Replaced by Color.white in init() before it is applied to the panel.
	 */
	private Color foreground = new Color(255, 255, 255);

	// graphic component
	private JFrame workingImageFrame;
	/**
	 * Created on the first call to displayOriginalImageFrame and reused for later images.
	 */
	private JFrame referenceImageFrame;
	/**
	 * Created once by createAppFrame; transformation methods make it visible through
	 * displayChangedImageFrame.
	 */
	private JFrame changedImageFrame;

	public DisplayCanvas workingImagePanel;
	public DisplayCanvas referenceImagePanel;
	public DisplayCanvas changedImagePanel;

	/**
	 * Index 0 selects the raw view and index 1 the stretched view; both sit in one ButtonGroup and
	 * stay disabled until doCreateOriginalHistoFrame enables them.
	 */
	private JRadioButton checkboxes[];

	/**
	 * Enabled when the stretched view becomes active and disabled again when the raw view hides
	 * the stretched histogram.
	 */
	private JButton jButtonShowStretchedHistogram;

	/**
	 * Read-only field that accepts dropped files; this panel is its ActionListener, so drops
	 * arrive in actionPerformed.
	 */
	private DropJTextField dropJTextField;

	/**
	 * Set to the full path of the last chosen file, not its folder;
	 * JFileChooser.setCurrentDirectory uses the parent of a path that is not a directory.
	 */
	private String lastOpenedFolder = null;
	
	// path of the loaded image file
	private String loadedFilePath;

	// debug
	private boolean DEBUG = true;
	/**
	 * True while setPixelTranslator switches the display to the stretched view; doShowRawImage,
	 * doShowStretchedImage and the raw and histogram button handlers return at once while it is
	 * set.
	 */
	public boolean adjusting = false;

	/**
	 * construct
	 */
	public ImageStretchApp() {
		// init() builds the widgets, but the panel has no window until createAppFrame adds it to
		// workingImageFrame, so setWaitCursor and loading need that call first.
		System.out.println("ImageStretchApp " + VERSION);
		init();
	}

	/**
	 * Get called if a file has been dropped
	 */
	public void actionPerformed(ActionEvent e) 
	{
		// Drop events from DropJTextField arrive with a Hashtable as the event source, holding at
		// least the keys "source" and "path"; every other source is only reported on stderr.
		String command = e.getActionCommand();
		Object source = e.getSource();
		System.out.println("actionPerformed: source="+source+" command="+command);

		if (e.getSource() instanceof Hashtable) 
		{
			Hashtable hash = (Hashtable) e.getSource();
			Iterator it = hash.keySet().iterator();
			while (it.hasNext()) {
				String key = (String) it.next();
				System.out.println("hash:" + key + "=" + hash.get(key));
			}
			Object origin = hash.get("source");
			System.out.println("Drop origin:" + origin + "; source:" + e.getSource());
			// Identity comparison: only drops whose "source" entry is this panel's own field load
			// a file.
			if (origin == dropJTextField) {
				String targetPath = (String) hash.get("path");
				System.out.println("Dropped file:" + targetPath);
				try {
					dropJTextField.setText(targetPath);
					// Load failures here go to the on-screen log, not to a dialog as with the Load
					// menu.
					loadImageFromPath(targetPath);
				} catch (Exception ee) {
					System.out.println("load error:" + ee.toString() + "\n" + Util.getStackTrace(ee));
					log("load error:" + ee.toString() + "\n" + Util.getStackTrace(ee));
				}
			} else {
				System.err.println("actionPerformed; unexoected origin:" + origin);
			}
		} else {
			System.err.println("actionPerformed; unexoected source:" + e.getSource());
		}
	}

	/**
	 * get the histogram viewer frame
	 * 
	 * @return
	 */
	public HistogramViewerFrame getHistogramViewerFrame() {
		return histoViewerFrame;
	}

	/**
	 * clear the working image display
	 */
	public void clear() 
	{
		// Resets display state before a load; it does not touch changedImage or the canvases, and
		// needs the checkboxes and log area built by init().
		currentImage = CURRENT_IMAGE_RAW;
		rawImage = null;
		stretLevel = defautStretLevel;

		// reset check boxes
		checkboxes[0].setEnabled(false);
		checkboxes[1].setEnabled(false);

		// reset histogram viewer frame
		if (histoViewerFrame != null) {
			// Frames are only hidden here; loadImageFromPath then drops the references so new
			// frames are built for the new histograms.
			histoViewerFrame.setVisible(false);
		}

		// reset histogram viewer frame
		if (histoViewerFrameBis != null) {
			histoViewerFrameBis.setVisible(false);
		}

		// empty log
		logTextArea.setText("");
	}

	/**
	 * show the frame with the reference image, the original
	 * 
	 */
	private void displayOriginalImageFrame() 
	{
		// first call, create the frame, panel and image
		if(referenceImagePanel==null)
		{
			// First call builds the canvas and frame; DO_NOTHING_ON_CLOSE keeps the close button
			// from closing the frame, so later calls can reuse it.
			referenceImagePanel = new DisplayCanvas(ImageStretchApp.this);

			referenceImageFrame = new JFrame();
			referenceImageFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			referenceImageFrame.setTitle("Original image");
			referenceImageFrame.setLocation(10, 10);
			referenceImageFrame.add(referenceImagePanel);
			referenceImageFrame.setVisible(true);
		}

		// set image
		int w = rawImage.getWidth(ImageStretchApp.this);
		// Image.getWidth/getHeight return -1 while a toolkit image's size is unknown; rawImage
		// from the loaders is a BufferedImage, whose size is known at once.
		int h = rawImage.getHeight(ImageStretchApp.this);
		// Height follows from a fixed width of 500 and the aspect ratio: a 1000x500 image gives
		// r=2 and a preferred size of 500x250.
		float r = (float) w / (float) h;
		referenceImagePanel.setPreferredSize(new Dimension(500, (int) (500f / r)));
		referenceImagePanel.setRawImage(rawImage);
		referenceImagePanel.revalidate();
		// pack() resizes the frame to the new preferred size, so a differently shaped image
		// reshapes the window.
		referenceImageFrame.pack();
		referenceImageFrame.toFront();
	}

	/**
	 * Create the image frame that will contain the changed image
	 * 
	 */
	private void createChangedImageFrame()
	{
		// Called once from createAppFrame, normally while changedImage is still null, so the
		// canvas starts at the 500x500 default and the frame stays hidden.
		changedImagePanel = new DisplayCanvas(ImageStretchApp.this);

		changedImageFrame = new JFrame();
		changedImageFrame.setTitle("Changed image");
		changedImageFrame.setLocation(10, 520);
		changedImageFrame.add(changedImagePanel);
		changedImageFrame.setVisible(false);

		// Defaults give r=1 and so a square 500x500 preferred size when there is no changed image
		// yet.
		int w=500;
		int h=500;
		float r=1f;
		if(changedImage!=null)
		{
			w =  changedImage.getWidth(ImageStretchApp.this);
			h = changedImage.getHeight(ImageStretchApp.this);
			r = (float) w / (float) h;
			changedImagePanel.setRawImage(changedImage);
		}

		changedImagePanel.setPreferredSize(new Dimension(500, (int) (500f / r)));
		changedImagePanel.revalidate();
		changedImageFrame.pack();
		changedImageFrame.toFront();
	}

	/**
	 * Display the frame that will contain the changed image
	 * 
	 */
	private void displayChangedImageFrame()
	{

		// set image
		int w = changedImage.getWidth(ImageStretchApp.this);
		// Needs a non-null changedImage and the frame from createChangedImageFrame; each
		// transformation menu action calls it right after storing its result.
		int h = changedImage.getHeight(ImageStretchApp.this);
		float r = (float) w / (float) h;
		System.out.println("@@@@@@@@@@@@@@ displayChangedImageFrame: changedImage="+changedImage);
		// Same width-500 sizing rule as the reference frame, e.g. a 400x800 image gives r=0.5 and
		// a 500x1000 canvas.
		changedImagePanel.setPreferredSize(new Dimension(500, (int) (500f / r)));
		changedImagePanel.setRawImage(changedImage);
		changedImageFrame.pack();
		changedImageFrame.toFront();
		// Shown after packing, so the frame appears at its final size.
		changedImageFrame.setVisible(true);
	}

	/**
	 * initialize
	 */
	public void init() {
		// select colors
		foreground = Color.white;

		// image drawing panel
		workingImagePanel = new DisplayCanvas(this);
		// The working canvas is the CENTER of this panel and shows the raw or stretched image
		// depending on currentImage and the pixel translator.
		workingImagePanel.setBackground(background);
		workingImagePanel.setForeground(Color.black);
		workingImagePanel.setPreferredSize(new Dimension(400, 400));

		// Build UI components
		checkboxes = new JRadioButton[2];

		setBackground(background);
		setForeground(foreground);

		setLayout(new BorderLayout());
		JPanel controlPanel = new JPanel();
		controlPanel.setLayout(new FlowLayout());

		// check boxes
		// RadioButton group
		ButtonGroup group = new ButtonGroup();
		// Radio buttons start unselected and disabled; loading selects the raw one and the
		// histogram frame step enables both.
		checkboxes[0] = new JRadioButton("Raw image");
		checkboxes[0].setSelected(false);
		checkboxes[0].setEnabled(false);
		// Each radio handler only sets runnerAction and starts a thread, so the event thread
		// returns while the view changes.
		checkboxes[0].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jCheckBoxShowOriginalActionPerformed(evt);
			}
		});

		checkboxes[1] = new JRadioButton("Stretched Image");
		checkboxes[1].setSelected(false);
		checkboxes[1].setEnabled(false);
		checkboxes[1].addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jCheckBoxShowStretchedActionPerformed(evt);
			}
		});
		// The group makes the raw and stretched choices exclusive.
		group.add(checkboxes[0]);
		group.add(checkboxes[1]);

		controlPanel.add(checkboxes[0]);
		controlPanel.add(checkboxes[1]);

		// jButtonShowStretchedHistogram
		jButtonShowStretchedHistogram = new JButton("Show stretched Histogram");
		jButtonShowStretchedHistogram.setEnabled(false);
		jButtonShowStretchedHistogram.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				jButtonShowStretchedHistogramActionPerformed(evt);
			}
		});
		controlPanel.add(jButtonShowStretchedHistogram);

		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.add(controlPanel, BorderLayout.CENTER);
		// Log area in the SOUTH of the bottom panel, with the controls above it.
		scrollPane = new JScrollPane();
		logTextArea = new JTextArea();
		scrollPane.setPreferredSize(new Dimension(300, 180));
		scrollPane.setViewportView(logTextArea);
		bottomPanel.add(scrollPane, BorderLayout.SOUTH);

		// add to main panel
		setLayout(new BorderLayout());
		add(workingImagePanel, BorderLayout.CENTER);
		add(bottomPanel, BorderLayout.SOUTH);

		// set stretch level
		stretLevel = defautStretLevel;

		// txt mouse listener
		MouseAdapter textMouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double click empties the log; single clicks are ignored.
				if (e.getClickCount() == 2) { // double click
					logTextArea.setText("");
				}
			}
		};
		logTextArea.addMouseListener(textMouseListener);

		log("ready");
	}

	/**
	 * display a message in the log scroll pane
	 * 
	 * @param message
	 */
	public void log(String message) {
		// Appends a line, moves the caret to the end so the scroll pane follows the newest text,
		// and echoes the message to stdout.
		logTextArea.append(message + "\n");
		try {
			logTextArea.setCaretPosition(logTextArea.getText().length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(message);
	}

	// show stretched histogram
	private void jButtonShowStretchedHistogramActionPerformed(ActionEvent evt) 
	{
		// Sets the wait cursor before starting the worker; doShowStretchedHistogramFrame resets it
		// when it finishes without error.
		if(adjusting) return;

		setWaitCursor(true, "jButtonShowStretchedHistogramActionPerformed");

		// show histogram in a thread
		runnerAction = runnerAction_showStretchedHistogram;
		// runnerAction is assigned first because run() reads it when the new thread begins.
		runnerThread = new Thread(this);
		runnerThread.start();

	}

	// Show Original check box
	private void jCheckBoxShowOriginalActionPerformed(ActionEvent evt) 
	{
		// No wait cursor is set for the raw view, unlike the stretched handlers.
		if (adjusting) return;

		// show raw image in a thread
		runnerAction = runnerAction_showRawImage;
		runnerThread = new Thread(this);
		runnerThread.start();
	}

	// Show Stretch check box
	private void jCheckBoxShowStretchedActionPerformed(ActionEvent evt) 
	{
		// No adjusting check here; doShowStretchedImage checks the flag itself on the worker
		// thread.
		setWaitCursor(true, "jCheckBoxShowStretchedActionPerformed");

		// show stretched image in a thread
		runnerAction = runnerAction_showStretchedImage;
		runnerThread = new Thread(this);
		runnerThread.start();
	}

	/**
	 * add actions on the image when it was changed(stretching, show raw image ...)
	 * 
	 * @param pixelTranslator
	 * @param adjust
	 */
	public final void setPixelTranslator(PixelTranslator pixelTranslator, boolean adjust) 
	{
		// Called with adjust=true by doShowStretchedImage and usable by other classes. When adjust
		// is set and the raw view is showing, it switches state to STRETCHED, selects the
		// stretched radio button and enables the histogram button with adjusting raised; otherwise
		// it only hands the translator to the working canvas.
		_log.info("ImageStrechPannel.setPixelTranslator: flag=" + adjust + "; currentImage=" + currentImage);

		// set wait cursor
		setWaitCursor(true, "setPixelTranslator");

		// The state switch happens once, from RAW; later calls while stretched only replace the
		// canvas translator.
		if (adjust && currentImage == CURRENT_IMAGE_RAW) {
			adjusting = true;

			// switch image
			currentImage = CURRENT_IMAGE_STRETCHED;

			// check the select image
			checkboxes[1].setSelected(true);

			// enable show stretched histo
			jButtonShowStretchedHistogram.setEnabled(true);

			// The canvas applies the translator in both branches; only the bookkeeping around it
			// differs.
			workingImagePanel.setPixelTranslator(pixelTranslator, true);

			adjusting = false;
		} else {
			workingImagePanel.setPixelTranslator(pixelTranslator, true);
		}
	}

	// Save image as
	private void jMenuItemSaveAsActionPerformed(ActionEvent evt) {
		// open a folder select dialog
		JFileChooser fileDialog = new JFileChooser();
		// Save dialog proposes the loaded file's name with a .png extension inside the last used
		// folder.
		fileDialog.setDialogTitle("Save as:");
		fileDialog.setMultiSelectionEnabled(false);
		fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (lastOpenedFolder != null) {
			fileDialog.setCurrentDirectory(new File(lastOpenedFolder));
		}

		// generate default file path
		String ext = FileUtils.getExtension(loadedFilePath);
		String currentFilePath = loadedFilePath;
		if(ext!=null)
		{
			currentFilePath = currentFilePath.substring(0, currentFilePath.length() - (ext.length()+1));
		}
		currentFilePath = currentFilePath+".png";
		fileDialog.setSelectedFile(new File(FileUtils.getName(currentFilePath)));

		fileDialog.setVisible(true);
		int returnVal = fileDialog.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Keeps the chosen file path so the next dialog opens in the same folder.
			lastOpenedFolder = fileDialog.getSelectedFile().toString();
			try {
				String savedFilePath = fileDialog.getSelectedFile().toString();
				
				// Compares the chosen path as typed, before the .png extension is forced, against
				// the loaded file's path.
				if(savedFilePath.equals(loadedFilePath))
				{
					throw new Exception("I refuse to overwrite the original file!");
				}

				// check if has extension
				ext = FileUtils.getExtension(savedFilePath);
				if(ext!=null)
				{
					savedFilePath = savedFilePath.substring(0, savedFilePath.length() - (ext.length()+1));
				}
				savedFilePath = savedFilePath+".png";

				File aFile = new File(savedFilePath);

				// check if exists
				int ret = JOptionPane.YES_OPTION;
				if (aFile.exists()) {
					ret = JOptionPane.showConfirmDialog(this, "File '" + savedFilePath + "' already exist, do you want to overwrite it?",
							"File exists!", JOptionPane.OK_CANCEL_OPTION);
				}
				if (ret == JOptionPane.YES_OPTION) {
					log("\n\nwill save as PNG image:" + savedFilePath);
					log("  please wait...");
					setWaitCursor(true, "save image");
					// Saves what the working canvas shows, i.e. the stretched view; the write runs
					// later on the event thread, and RunnerSaveFile resets the wait cursor.
					BufferedImage bim = workingImagePanel.getStrechedImage();
					RunnerSaveFile runner = new RunnerSaveFile(bim, savedFilePath);
					SwingUtilities.invokeLater(runner);
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.toString(), "Save as error", JOptionPane.ERROR_MESSAGE);
				System.err.println("Save as error:" + e.toString() + "\n" + Util.getStackTrace(e));
				log("Save as error:" + e.toString() + "\n" + Util.getStackTrace(e));
				// Resets the cursor in case the failure came after the wait cursor was set.
				setWaitCursor(false, "save image error");
			}
		} 
	}

	/**
	 * remove filling area
	 * 
	 * @param evt
	 */
	private void jMenuItemRemoveFillingActionPerformed(ActionEvent evt) 
	{
		// Transformations read rawImage, so they need a loaded image first.
		if (rawImage == null) {
			JOptionPane.showMessageDialog(this, "load an image first...", "No image", JOptionPane.WARNING_MESSAGE);
			return;
		}

		try {
			// Any exception from the filling removal is shown in a dialog and logged.
			doRemoveFilling();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), "remove filling error", JOptionPane.ERROR_MESSAGE);
			System.err.println("remove filling error:" + e.toString() + "\n" + Util.getStackTrace(e));
			log("remove filling error:" + e.toString() + "\n" + Util.getStackTrace(e));
			setWaitCursor(false, "remove filling error");
		}
	}

	/**
	 * normalyse image
	 * 
	 * @param evt
	 */
	private void jMenuItemNormalyseActionPerformed(ActionEvent evt) {
		// Same no-image check as the other transformation menus.
		if (rawImage == null) {
			JOptionPane.showMessageDialog(this, "load an image first...", "No image", JOptionPane.WARNING_MESSAGE);
			return;
		}

		try {
			// Dialog and log report failures that escape doNormalyse.
			doNormalyse();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), "normalyse error", JOptionPane.ERROR_MESSAGE);
			System.err.println("normalyse error:" + e.toString() + "\n" + Util.getStackTrace(e));
			log("normalyse error:" + e.toString() + "\n" + Util.getStackTrace(e));
			setWaitCursor(false, "normalyse");
		}
	}

	/**
	 * Auto brighten image
	 * 
	 * @param evt
	 */
	private void jMenuItemAutoBrightenActionPerformed(ActionEvent evt) 
	{
		// Needs both rawImage and the original histogram, whose channel means set the brighten
		// ratio.
		if (rawImage == null) {
			JOptionPane.showMessageDialog(this, "load an image first...", "No image", JOptionPane.WARNING_MESSAGE);
			return;
		}

		try {
			
			// input the target mean value
			String v = JOptionPane.showInputDialog("Please input target mean value (0<x<255):", "85");
			// showInputDialog returns null when the user cancels.
			if (v == null)
				return;
			
			// calculate average mean
			double mean = 0;
			// Averages the per-channel means of the original histogram: means 60, 90 and 120 give
			// 90, and a target of 85 gives a ratio of 85/90, about 0.944.
			for(int i=0; i<histogram.getColorRepresentation(); i++) {
				mean += histogram.getMean(i);
				System.out.println("############### mean["+i+"]:"+histogram.getMean(i));
			}
			mean /= (double)histogram.getColorRepresentation();
			System.out.println("############### average mean ="+mean);
			
			// rescale
			float brightenRatio = (Integer.parseInt(v)/(float)mean); 
			
			// brighten
			float[] scales = new float[4];
			// The same ratio scales the first three entries with zero offsets; the fourth entry is
			// set on its own.
			scales[0] = brightenRatio;
			scales[1] = brightenRatio;
			scales[2] = brightenRatio;
			scales[3] = 100;
			float offsets[] = new float[4];
			offsets[0] = 0f;
			offsets[1] = 0f;
			offsets[2] = 0f;
			offsets[3] = 0f;
			// Brightening starts from rawImage, not from the stretched working view.
			BufferedImage filteredImage = ImageUtilities.toBufferedImage(rawImage);
			// The brightened copy becomes changedImage and is shown in the changed-image frame.
			changedImage = ImageUtilities.brightenImage(filteredImage, scales, offsets);

			// show changed image
			displayChangedImageFrame();

		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), "auto brighten image error", JOptionPane.ERROR_MESSAGE);
			System.err.println("auto bbrighten image error:" + e.toString() + "\n" + Util.getStackTrace(e));
			log("auto bbrighten image error:" + e.toString() + "\n" + Util.getStackTrace(e));
			setWaitCursor(false, "auto bbrighten image error");
		}
	}

	/**
	 * Brighten image
	 * 
	 * @param evt
	 */
	private void jMenuItemBrightenActionPerformed(ActionEvent evt) {
		if (rawImage == null) {
			JOptionPane.showMessageDialog(this, "load an image first...", "No image", JOptionPane.WARNING_MESSAGE);
			return;
		}

		try {

			// Debug print of the channel count of the original histogram.
			System.out.println("############### getColorRepresentation:" + histogram.getColorRepresentation());

			// input scale
			String v = JOptionPane.showInputDialog("Please input brighten scale value (1.0 is no change):", "1.0");
			// Cancelling either prompt leaves changedImage unchanged.
			if (v == null)
				return;
			float[] scales = new float[4];
			// One scale for the three colour entries; Float.parseFloat throws on text that is not
			// a number, and the catch shows that in a dialog.
			scales[0] = Float.parseFloat(v);
			scales[1] = Float.parseFloat(v);
			scales[2] = Float.parseFloat(v);
			scales[3] = 100f;

			// input offset
			String offsetText = JOptionPane.showInputDialog("Please input brighten offset:", "0.0");
			if (offsetText == null)
				return;
			float offsets[] = new float[4];
			// The same offset is added to the three colour entries; the fourth offset stays 0.
			offsets[0] = Float.parseFloat(offsetText);
			offsets[1] = Float.parseFloat(offsetText);
			offsets[2] = Float.parseFloat(offsetText);
			offsets[3] = 0f;

			// Converts rawImage to a BufferedImage before brightenImage gets it.
			BufferedImage filteredImage = ImageUtilities.toBufferedImage(rawImage);
			changedImage = ImageUtilities.brightenImage(filteredImage, scales, offsets);

			// show changed image
			displayChangedImageFrame();

		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, e.toString(), "brighten image error", JOptionPane.ERROR_MESSAGE);
			System.err.println("brighten image error:" + e.toString() + "\n" + Util.getStackTrace(e));
			log("brighten image error:" + e.toString() + "\n" + Util.getStackTrace(e));
			setWaitCursor(false, "brighten image error");
		}
	}

	// Changed image into raw
	private void jMenuChangedToRawActionPerformed(ActionEvent evt) {
		// Promotes the changed image to raw and rebuilds the original histogram, its frame and the
		// raw view on the event thread, not through run(). stretLevel 0 makes defaultPxt a level-0
		// translator; the method needs changedImageFrame and histoViewerFrame to exist, so an
		// image must have been loaded.
		try {
			if (changedImage == null) {
				throw new Exception("changed image is null");
			}

			// set changed image as original raw image for further processing
			rawImage = changedImage;
			// Zero level makes the next defaultPxt computation use no stretch for the promoted
			// image.
			stretLevel = 0;

			// close histo frame if already opened
			if (histoViewerFrameBis != null) {
				histoViewerFrameBis.setVisible(false);
				histoViewerFrameBis = null;
			}

			// display original image frame
			displayOriginalImageFrame();
			changedImageFrame.setVisible(false);
			// The old original histogram frame is dropped here; doCreateOriginalHistoFrame below
			// builds a new one from the new histogram.
			histoViewerFrame.setVisible(false);
			histoViewerFrame = null;

			// set working image + process it
			doCreateOriginalHistogram();

			// create original histogram frame
			doCreateOriginalHistoFrame();

			// display working image
			workingImagePanel.setRawImage(rawImage);

			// show original raw image, without stretching, no changes
			doShowRawImage();

		} catch (Exception e) {
			// Errors are shown, logged, and the wait cursor is cleared.
			JOptionPane.showMessageDialog(this, e.toString(), "changed image into original error", JOptionPane.ERROR_MESSAGE);
			System.err.println("changed image into original error:" + e.toString() + "\n" + Util.getStackTrace(e));
			log("changed image into original error:" + e.toString() + "\n" + Util.getStackTrace(e));
			setWaitCursor(false, "changed image into original error");
		}
	}

	/**
	 * change alpha
	 * 
	 * @param evt
	 */
	private void jMenuItemThresholdStretchedAlphActionPerformed(ActionEvent evt) {
		// Same no-image check; the alpha threshold then works on the stretched view.
		if (rawImage == null) {
			JOptionPane.showMessageDialog(this, "load an image first...", "No image", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// The threshold step prompts the user for its limit.
		doThresholdStretchedAlpha();
	}

	/**
	 * change alpha
	 * 
	 * @param evt
	 */
	private void jMenuItemThresholdAlphaActionPerformed(ActionEvent evt) {
		// Same no-image check; this threshold works on rawImage.
		if (rawImage == null) {
			JOptionPane.showMessageDialog(this, "load an image first...", "No image", JOptionPane.WARNING_MESSAGE);
			return;
		}

		doThresholdOriginalAlpha();
	}

	// Create new image action
	private void jMenuItemNewActionPerformed(ActionEvent evt) {
		// Resets to an empty state: clear() sets RAW, then NONE is set and both canvases are told
		// to show nothing. If no image was ever loaded, referenceImagePanel is still null, and the
		// exception is only printed.
		try {
			clear();

			// reset current image
			currentImage = CURRENT_IMAGE_NONE;

			// hide other image if opened
			changedImageFrame.setVisible(false);

			// reset drop text field
			dropJTextField.setText("");

			// display working image
			workingImagePanel.changeImage(currentImage);
			// The reference canvas is switched as well so the original frame stops showing the old
			// image.
			referenceImagePanel.changeImage(currentImage);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Open image action
	private void jMenuItemLoadActionPerformed(ActionEvent evt) 
	{
		// open a folder select dialog
		JFileChooser fileDialog = new JFileChooser();

		// add preview
		ImagePreviewPanel preview = new ImagePreviewPanel();
		// The preview accessory listens to the chooser's property changes and updates as the
		// selection moves.
		fileDialog.setAccessory(preview);
		fileDialog.addPropertyChangeListener(preview);

		fileDialog.setDialogTitle("Load:");
		fileDialog.setMultiSelectionEnabled(false);
		fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (lastOpenedFolder != null)
			fileDialog.setCurrentDirectory(new File(lastOpenedFolder));
		fileDialog.setVisible(true);
		int returnVal = fileDialog.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			lastOpenedFolder = fileDialog.getSelectedFile().toString();
			// The log is emptied only after the user confirms a file.
			logTextArea.setText("");
			try {
				// get file
				loadedFilePath = fileDialog.getSelectedFile().toString();
				log("file selected:" + loadedFilePath);
				File f = new File(loadedFilePath);
				// Checks repeated in loadImageFromPath; here a failure becomes a dialog and the
				// working canvas is cleared below.
				if (!f.exists())
					throw new Exception("File does not exists");
				if (f.isDirectory())
					throw new Exception("File is not image but directory");
				if (!f.canRead())
					throw new Exception("File can not be read");

				// load image
				dropJTextField.setText(loadedFilePath);
				// Shows the path in the drop field before loading, as drops and command-line loads
				// do.
				loadImageFromPath(loadedFilePath);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this, e.toString(), "Load error", JOptionPane.ERROR_MESSAGE);
				System.err.println("load error:" + e.toString() + "\n" + Util.getStackTrace(e));
				log("load error:" + e.toString() + "\n" + Util.getStackTrace(e));
				// After any failure the working canvas gets a null raw image, so it shows nothing.
				rawImage = null;
				workingImagePanel.setRawImage(rawImage);
			}
		}
	}
	
	//
	//Full ImageConsumer implementation to create the histogram
	//Called by runnerThread
	//
	/**
	 * create the stretched histogram
	 */
	public void doCreateStretchedHistogram() {
		// Runs on the worker thread. The canvas's stretched image streams its pixels into a
		// HistogramCreator consumer, and waitFor blocks until production ends. Pixels with alpha
		// zero are left out of the counts.
		log("create stretched histogram");
		try {

			// construct a calculator and an image that uses it as its ImageConsumer
			histogramBis = new Histogram();
			histogramBis.dropPixelIfAlphaZero = true;

			BufferedImage im = workingImagePanel.getStrechedImage();
			_log.info("@@@@@@@@@@@@@  stretched image:" + im);
			ImageProducer imageProducer = im.getSource();
			HistogramCreator histogramCreator = new HistogramCreator(histogramBis);

			// startProduction registers the creator as an ImageConsumer and sends it the pixels.
			imageProducer.startProduction(histogramCreator);

			// Also creates a component image from the same producer; the returned image is not
			// kept.
			workingImagePanel.createImage(imageProducer);

			// waits for the stat calculator to get back when done
			try {
				// Blocks this worker thread, not the event thread, until the creator reports that
				// it is done.
				histogramCreator.waitFor();

				log("stretched histogram created:" + histogramBis.getInfo() + "; made from ints?:" + histogramCreator.madeFromInts);
			} catch (InterruptedException interruptedException) {
				log("ERROR: in stretched histogram creation, interrupted...");
				return;
			}

		} catch (Exception e) {
			// Errors are logged only; the histogram frame step that follows in run() still
			// executes.
			log(" show stretched histogram error: " + e.getMessage());
			e.printStackTrace();
		}

	}

	/**
	 * create the stretched histogram frame and display it
	 */
	public void doShowStretchedHistogramFrame() {
		// Builds a new non-editable viewer for histogramBis at level 0 with defaultPxt and places
		// it at the right edge below the original viewer. With a 1920-pixel-wide screen and a
		// 400x300 frame, x = 1920-400-10 = 1510 and y = 10+300+10 = 320.
		log("show stretched histogram frame");
		setWaitCursor(true, "doShowStretchedHistogramFrame");
		try {
			// create histogram viewer and display
			histoViewerFrameBis = new HistogramViewerFrame(this, histogramBis, true);

			// histogram can not be edited
			histoViewerFrameBis.setCanEdit(false);

			// set location
			Dimension dimFrame = histoViewerFrameBis.getSize();
			histoViewerFrameBis
					.setLocation(java.awt.Toolkit.getDefaultToolkit().getScreenSize().width - dimFrame.width - 10, 10 + dimFrame.height + 10);

			// set stretch level
			histoViewerFrameBis.setStretchingLevel(0, false);
			// Gives the stretched histogram the same translator the working view uses.
			histoViewerFrameBis.setPixelTranslator(defaultPxt);

			// show
			histoViewerFrameBis.setVisible(true);

			log("  histogram fully created");
			log("    histogram classes limits:");
			// Logs each channel's class limits as one comma-separated line, e.g. limits {0, 128,
			// 255} give "0, 128, 255"; a null array logs "None".
			for (int n = 0; n < histogramBis.getColorRepresentation(); n++) {
				int[] classLimits = histogramBis.getClassesLimits(n);
				if (classLimits != null) {
					log("      color[" + n + "] classes limits (" + classLimits.length + "):\n        ");
					String tmp = "        ";
					for (int k = 0; k < classLimits.length; k++) {
						if (k > 0)
							tmp += ", ";
						tmp += classLimits[k];
					}
					log(tmp);
				} else {
					log("      color[" + n + "] classes limits: None");
				}
			}

			log(" done");
			// Wait cursor set by the histogram button is reset here after the frame is shown.
			setWaitCursor(false, "doShowStretchedHistogram");
		} catch (Exception e) {
			log(" show stretched histogram error: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * load image from path
	 * 
	 * @param path
	 */
	private void loadImageFromPath(String path) throws Exception 
	{
		// Steps in order: remember the path, reset the display, check the file, print TIFF
		// metadata, decode, reset changedImage, size the working canvas, update title and
		// reference frame, drop the old histogram frames, then start the worker that builds the
		// histogram and its frame. It needs workingImageFrame from createAppFrame.
		log("\n\nwill loadImage from path:" + path);
		log(" ...please wait...");

		// store path
		loadedFilePath = path;
		
		// restore/clear display
		clear();

		// check file exists
		File f = new File(path);
		if (!f.exists())
			throw new Exception("File does not exists");
		if (f.isDirectory())
			throw new Exception("File is not image but directory");
		if (!f.canRead())
			throw new Exception("File can not be read");

		// Metadata printing covers both .tif and .tiff; its failures are printed and do not stop
		// the load.
		if (path.toLowerCase().endsWith(".tiff") || path.toLowerCase().endsWith(".tif")) {
			try {
				System.out.println("\n\n\nReading TIFF document:");
				readTiffDocumentPage(f, 0);
			} catch (Exception e) {
				System.err.println("Error getting tiff metadata:" + e.toString());
				e.printStackTrace();
			}
		}

		// load
		BufferedImage bi = null;
		// Only the .tif suffix (any case) takes the JAI decoder path; .tiff and other files go to
		// ImageIO.read.
		if (path.toLowerCase().endsWith(".tif")) {
			System.out.println(" tif loadImage");
			// Reads the whole file into one heap buffer sized from the channel length, then hands
			// the bytes to the JAI decoder.
			FileInputStream in = new FileInputStream(path);
			FileChannel channel = in.getChannel();
			ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
			channel.read(buffer);
			in.close();
			bi = loadTiffData(buffer.array());
			log("image properties:" + bi);
			rawImage = bi;
			System.out.println("@@@@@@@@@@@@@  raw image:" + rawImage);
		} else {
			System.out.println(" normal loadImage");
			// ImageIO.read returns null when no installed reader accepts the file, which the null
			// check below turns into an exception.
			bi = ImageIO.read(f);
			rawImage = bi;
			System.out.println("@@@@@@@@@@@@@  raw image:" + rawImage);
		}

		// A null result makes the load fail before any window or histogram state changes below.
		if (bi == null) {
			throw new Exception("problem loading image, not supported??");
		}

		// reset changed image
		changedImage = null;

		// resize according to image ratio
		int w = rawImage.getWidth(this);
		// Working canvas width is fixed at 800 and height follows the ratio: 1600x1200 gives
		// r≈1.333 and an 800x600 canvas.
		int h = rawImage.getHeight(this);
		float r = (float) w / (float) h;
		log("  image ratio=" + r + "  w=" + w + " h=" + h);
		workingImagePanel.setPreferredSize(new Dimension(800, (int) (800f / r)));
		// Needs workingImageFrame, so this method fails with a NullPointerException if it runs
		// before createAppFrame.
		workingImageFrame.pack();

		// Extension taken from the path for the log line below.
		imageType = FileUtils.getExtension(path);
		workingImageFrame.setTitle("Image histogram stretcher (" + VERSION + ")      Image: " + FileUtils.getFileName(path));
		// Shows the unprocessed image in the reference frame, creating the frame on the first
		// load.
		displayOriginalImageFrame();

		log("  image type:" + imageType + "; properties:" + rawImage);

		// enable curent image
		checkboxes[0].setSelected(true);

		// hide histogram frame if opened
		if (histoViewerFrame != null) {
			// Frames are nulled so later code builds new ones and the null checks elsewhere see
			// that they are gone.
			histoViewerFrame.setVisible(false);
			histoViewerFrame = null;
		}

		// hide stretched histogram frame if opened
		if (histoViewerFrameBis != null) {
			histoViewerFrameBis.setVisible(false);
			histoViewerFrameBis = null;
		}

		// The canvas gets the new raw image before the worker computes the histogram.
		workingImagePanel.setRawImage(rawImage);

		// set working image + process it in a thread
		runnerAction = runnerAction_loadImage;
		// Histogram creation and its frame run on this thread through run() with
		// runnerAction_loadImage.
		runnerThread = new Thread(this);
		runnerThread.start();
	}

	/**
	 * Show original raw image when check box clicked
	 * 
	 */
	private void doShowRawImage() {
		// Runs on the worker thread and needs histoViewerFrame, which exists only after a load has
		// finished building it. It switches the canvas to raw mode, puts the level-0 translator on
		// the viewer, and hides the stretched histogram.
		log("show raw image");
		try {

			// Returns at once while setPixelTranslator is switching to the stretched view.
			if (adjusting) {
				return;
			}
			_log.info("ImageStrechPannel.doShowRawImage");

			if (rawImage == null)
				return;

			// change image
			currentImage = CURRENT_IMAGE_RAW;
			// The canvas decides from currentImage which image to draw.
			workingImagePanel.changeImage(currentImage);

			// hide stretched histogram if already opened
			histoViewerFrame.setPixelTranslator(rawPxt);
			// Viewer checkbox and stretch lines are reset to the unstretched state.
			histoViewerFrame.setCheckboxStateAndEnable(false, true);
			histoViewerFrame.setStretchingLevel(0, false);
			if (histoViewerFrameBis != null) {
				_log.info("ImageStrechPannel.doShowRawImage: hide stretched histogram frame");
				histoViewerFrameBis.setVisible(false);
				// A stretched histogram cannot be requested while the raw view is shown.
				jButtonShowStretchedHistogram.setEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * set cursor
	 * 
	 * @param wait
	 */
	public final void setWaitCursor(boolean wait, String fromWhere) {
		// Shows a wait cursor by making the top-level window's glass pane visible with that
		// cursor, which also takes the mouse events; it needs the panel to be inside a
		// RootPaneContainer such as the JFrame from createAppFrame. fromWhere is only printed.
		if (wait) {
			System.out.println("#### set WAIT cursor from:" + fromWhere);
			// getTopLevelAncestor is cast to RootPaneContainer to reach the glass pane.
			Component glassPane = ((RootPaneContainer) this.getTopLevelAncestor()).getGlassPane();
			glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			glassPane.setVisible(true);

			// set histogram frame cursor
			if (histoViewerFrame != null) {
				// The original histogram frame gets the same cursor when it exists.
				histoViewerFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		} else {
			System.out.println("#### set DEFAULT cursor from:" + fromWhere);
			Component glassPane = ((RootPaneContainer) this.getTopLevelAncestor()).getGlassPane();
			glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// Hiding the glass pane gives the mouse events back to the window.
			glassPane.setVisible(false);

			// set histogram frame cursor
			if (histoViewerFrame != null) {
				histoViewerFrame.setCursor(Cursor.getDefaultCursor());
			}
		}
	}

	//
	//Full ImageConsumer implementation to create the histogram
	//Called by runnerThread
	//
	/**
	 * create the original histogram
	 */
	private void doCreateOriginalHistogram() 
	{
		// Builds the original histogram from rawImage with the same producer-consumer pattern as
		// the stretched histogram, then saves it with saveToFile. An interruption resets the
		// cursor and returns before saving.
		log("create original histogram");
		log(" process original histogram; stretLevel=" + stretLevel);

		try {
			if (DEBUG)
				_log.info("process original histogram; stretLevel=" + stretLevel + "; rawImage=" + rawImage);

			// A new Histogram replaces the previous one, so doCreateOriginalHistoFrame must run
			// after this method.
			histogram = new Histogram();
			histogram.dropPixelIfAlphaZero = true;

			// construct a calculator and an image that uses it as its
			// ImageConsumer

			ImageProducer imageProducer = rawImage.getSource();
			_log.info("process original histogram; imageproducer=" + imageProducer);
			HistogramCreator histogramCreator = new HistogramCreator(histogram);

			// Pixels from rawImage go to the creator, which fills the histogram.
			imageProducer.startProduction(histogramCreator);

			// -- attach the image
			workingImagePanel.createImage(imageProducer);

			// waits for the stat calculator to get back when done
			try {
				// The wait runs on the calling thread: the worker on load, or the event thread
				// when called from jMenuChangedToRaw.
				histogramCreator.waitFor();

				log("original histogram created:" + histogram.getInfo() + "; made from ints?:" + histogramCreator.madeFromInts);
			} catch (InterruptedException interruptedException) {
				log("ERROR: in histogram creation, interrupted...");
				setWaitCursor(false, "doLoadImage");
				return;
			}

			// Persists the finished histogram through Histogram.saveToFile.
			histogram.saveToFile();

		} catch (Exception e) {
			System.err.println("Error creating histogram:");
			e.printStackTrace();
		}
	}

	/**
	 * create the original the histogram frame and display it
	 */
	private void doCreateOriginalHistoFrame() {
		// Uses the histogram from doCreateOriginalHistogram to build the viewer at the top-right
		// corner (x = screenWidth - frameWidth - 10, y = 10), computes both translators, shows the
		// raw one and enables the view radio buttons.
		log("create original histogram frame");
		setWaitCursor(true, "doCreateOriginalHistoFrame");

		try {
			setWaitCursor(true, "loadImage: create histogram panel");
			histoViewerFrame = new HistogramViewerFrame(this, histogram, false);

			// set location
			Dimension dimFrame = histoViewerFrame.getSize();
			histoViewerFrame.setLocation(java.awt.Toolkit.getDefaultToolkit().getScreenSize().width - dimFrame.width - 10, 10);

			// set stretch level
			histoViewerFrame.setStretchingLevel(0, false);
			// Level 0 gives the translator for the unstretched view.
			rawPxt = histogram.getPixelTranslatorForStrech(0);
			// stretLevel gives the translator for the stretched view: 0.005 after a normal load, 0
			// after jMenuChangedToRaw.
			defaultPxt = histogram.getPixelTranslatorForStrech(stretLevel);
			histoViewerFrame.setPixelTranslator(rawPxt);

			// show
			histoViewerFrame.setVisible(true);
			// The view switches become usable only now that the histogram and both translators
			// exist.
			checkboxes[0].setEnabled(true);
			checkboxes[1].setEnabled(true);

			log("  histogram fully created:\n");
			log(histogram.getInfo());
			log("    histogram classes limits:");
			for (int n = 0; n < histogram.getColorRepresentation(); n++) {
				int[] classLimits = histogram.getClassesLimits(n);
				if (classLimits != null) {
					log("      color[" + n + "] classes limits (" + classLimits.length + "):\n        ");
					String tmp = "        ";
					for (int k = 0; k < classLimits.length; k++) {
						if (k > 0)
							tmp += ", ";
						tmp += classLimits[k];
					}
					log(tmp);
				} else {
					log("      color[" + n + "] classes limits: None");
				}
			}
			// Logs the stretch level the translator actually used, which the translator reports
			// itself.
			log("    calculated strech level:" + defaultPxt.getUsedStrechLevel());

			setWaitCursor(false, "loadImage: end create histogram panel");

			log(" done");

		} catch (Exception e) {
			System.err.println("Error loading image:");
			e.printStackTrace();
		}
	}

	/**
	 * Show stretch image when check box clicked
	 * 
	 */
	private void doShowStretchedImage() {
		// Runs on the worker thread. It sets stretLevel back to the default, computes defaultPxt
		// from the original histogram, lets setPixelTranslator switch the canvas, and then enables
		// the stretched histogram controls.
		log("show stretched image");
		try {
			log("\n will show stretched image...");
			// Returns while adjusting is set so the view is not switched twice.
			if (adjusting) {
				return;
			}
			_log.info("ImageStrechPannel.doShowStretchedImage");

			if (rawImage == null) {
				_log.info("ImageStrechPannel.doShowStretchedImage: error raw image is null");
				return;
			}

			// change image
			currentImage = CURRENT_IMAGE_STRETCHED;

			// enable stretching limit lines
			stretLevel = defautStretLevel;
			// The viewer draws stretching limit lines for the new level before the translator is
			// applied.
			histoViewerFrame.setStretchingLevel(stretLevel, false);
			defaultPxt = histogram.getPixelTranslatorForStrech(stretLevel);
			// adjust=true lets setPixelTranslator change state from RAW to STRETCHED.
			setPixelTranslator(defaultPxt, true);
			histoViewerFrame.setPixelTranslator(defaultPxt);

			// enable capability to show stretched histogram
			histoViewerFrame.setCheckboxStateAndEnable(true, true);
			// The stretched histogram can be requested once the stretched view is active.
			jButtonShowStretchedHistogram.setEnabled(true);

			log("done");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * threshold alpha channel on stretched image
	 */
	private void doThresholdStretchedAlpha() 
	{
		// Thresholds alpha on the stretched working image: a StretchImageFilterWithAlpha with a
		// default LUT and threshold enabled filters the image, and the result is drawn into a new
		// ARGB BufferedImage. Storing a BufferedImage matters because doRemoveFilling and
		// doNormalyse cast rawImage to BufferedImage after a promotion.
		BufferedImage im = workingImagePanel.getStrechedImage();

		// process the alpha
		String v = JOptionPane.showInputDialog("Please input threshold min value (0 to 255):", "0");
		if (v == null)
			return;
		// vi is used for the log line; the filter gets the value parsed again from the same text.
		int vi = Integer.parseInt(v);

		PixelTranslator pixelTranslator = new PixelTranslator(histogram.getColorModel());
		StretchImageFilterWithAlpha filter = new StretchImageFilterWithAlpha(pixelTranslator);
		filter.setThresholdAlpha(true);
		filter.setThresholdAlphaMinValue(Integer.parseInt(v));
		filter.setDefaultLut();

		log("\nwill threshold image alpha with limit=" + vi);
		// createImage on this component turns the filtered producer into a displayable Image.
		Image filteredImage = createImage(new FilteredImageSource(im.getSource(), filter));

		// Target image has the stretched image's size and ARGB type so the thresholded alpha is
		// kept.
		changedImage = new BufferedImage(im.getWidth(this), im.getHeight(this), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = ((BufferedImage) changedImage).createGraphics();
		g2.drawImage(filteredImage, null, null);
		g2.dispose();
		
		// show changed image
		displayChangedImageFrame();

	}

	// normalyse image
	private void doNormalyse() {
		try {
			
		    // Sets the wait cursor on this panel directly rather than through the glass pane, and
		    // resets it below on both paths.
		    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		    
			
			StretchApp stretch = new StretchApp();
			BufferedImage buffIma = ImageUtilities.toBufferedImage(rawImage);
			// Interval covers the full colour map, e.g. a map size of 256 gives [0, 255]; 0.01 is
			// passed to normalyseChannels unchanged.
			Interval interv = new Interval(0, histogram.getColorMapSize()-1);
			stretch.normalyseChannels(buffIma, 0.01, interv);
			
			// The result of normalyseChannels on rawImage becomes changedImage and is cast to
			// BufferedImage below.
			changedImage = stretch.normalyseChannels(rawImage, 0.01, interv);
			Graphics2D g2 = ((BufferedImage) changedImage).createGraphics();
			g2.drawImage(changedImage, null, null);
			g2.dispose();
			
			// show changed image
			displayChangedImageFrame();
			
			// Cursor goes back to default after the changed frame is shown.
			setCursor(Cursor.getDefaultCursor());
			
		} catch (Exception e) {
			e.printStackTrace();
			setCursor(Cursor.getDefaultCursor());
			
		}
	}
	
	// remove filling area
	private void doRemoveFilling() 
	{
		// Prompts for a fill colour, has ImageWithFilling analyse rawImage for that colour, and
		// copies the changeNotEdgeColor result into a new ARGB image shown as the changed image.
		// rawImage is cast to BufferedImage, which the loaders and the transformation results
		// supply.
		try {

			// input filling color area
			String v = JOptionPane.showInputDialog("Please input filling color value (0xAARRGGBB):", "0xff000000");
			if (v == null)
				return;
			// "0xff000000" parses to alpha 255 and black, whose getRGB is 0xff000000 as a signed
			// int, i.e. -16777216.
			int color = hex2ArgbColor(v).getRGB();

			// Wraps rawImage with an ARGB target type before analyse() looks for the colour.
			ImageWithFilling im = new ImageWithFilling((BufferedImage) rawImage, BufferedImage.TYPE_INT_ARGB);
			im.analyse(color);

			BufferedImage image2 = im.changeNotEdgeColor(Color.BLACK, Color.BLACK, null, false);
			// Output has the analysed image's size and ARGB type.
			changedImage = new BufferedImage(im.getWidth(this), im.getHeight(this), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = ((BufferedImage) changedImage).createGraphics();
			g2.drawImage(image2, null, null);
			g2.dispose();
		
			// show changed image
			displayChangedImageFrame();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * conversion
	 * 
	 * @param colorStr
	 *            e.g "0xaarrggbb"
	 * @return
	 */
	public static Color hex2ArgbColor(String colorStr) throws Exception {

		// Parses "0xAARRGGBB": the prefix check comes first and is case-sensitive, so "0X..." is
		// rejected, and the string must be exactly 10 characters. For "0x80ff0000" the result has
		// alpha 128, red 255, green 0 and blue 0.
		if (!colorStr.substring(0, 2).equals("0x"))
			throw new Exception("incorrect color string: should be like 0xaarrggbb; is like:'" + colorStr.substring(0, 2) + "...'");
		// Strings shorter than 2 characters fail earlier, in substring(0, 2), with
		// StringIndexOutOfBoundsException.
		if (colorStr.length() != 10)
			throw new Exception("incorrect color string length: should be 10 chara (like 0xaarrggbb); is:" + colorStr.length());
		// Integer.valueOf with radix 16 throws NumberFormatException for non-hex digits.
		int alpha = Integer.valueOf(colorStr.substring(2, 4), 16);
		int red = Integer.valueOf(colorStr.substring(4, 6), 16);
		int green = Integer.valueOf(colorStr.substring(6, 8), 16);
		int blue = Integer.valueOf(colorStr.substring(8, 10), 16);
		System.out.println("hex2ArgbColor; colorStr=" + colorStr + "; alpha=" + alpha + "; red=" + red + "; reeng=" + green + "; blue=" + blue);

		// Color's (r, g, b, a) constructor takes the alpha pair last, although it comes first in
		// the string.
		return new Color(Integer.valueOf(colorStr.substring(4, 6), 16), Integer.valueOf(colorStr.substring(6, 8), 16), Integer.valueOf(colorStr
				.substring(8, 10), 16), Integer.valueOf(colorStr.substring(2, 4), 16));
	}

	/**
	 * conversion
	 * 
	 * @param c
	 * @return the ARGB value of the color
	 * @throws Exception
	 */
	public static int argbColorToHex(Color c) throws Exception {
		// get hex rep
		int argb = c.getRGB();

		// Returns getRGB() unchanged; the components are split out only for the printed line.
		int alpha = (argb & 0xff000000) >> 24;
		int red = (argb & 0x00ff0000) >> 16;
		int green = (argb & 0x0000ff00) >> 8;
		int blue = argb & 0x000000ff;
		System.out.println("argbColorToHex; argb=" + argb + "; alpha=" + alpha + "; red=" + red + "; reeng=" + green + "; blue=" + blue);

		return argb;
	}

	/**
	 * threshold alpha channel on original image
	 */
	private void doThresholdOriginalAlpha() {
		// Same threshold pipeline as doThresholdStretchedAlpha but starting from rawImage; errors,
		// including bad number input, are caught and printed.
		try {

			// process the alpha
			String v = JOptionPane.showInputDialog("Please input threshold min value (0 to 255):", "0");
			if (v == null)
				return;
			int vi = Integer.parseInt(v);

			PixelTranslator pixelTranslator = new PixelTranslator(histogram.getColorModel());
			StretchImageFilterWithAlpha filter = new StretchImageFilterWithAlpha(pixelTranslator);
			filter.setThresholdAlpha(true);
			filter.setThresholdAlphaMinValue(Integer.parseInt(v));
			filter.setDefaultLut();

			log("\nwill threshold image alpha with limit=" + vi);
			// Filters the raw image's pixels instead of the stretched view's.
			Image filteredImage = createImage(new FilteredImageSource(rawImage.getSource(), filter));

			// Target has rawImage's size and ARGB type so the thresholded alpha survives.
			changedImage = new BufferedImage(rawImage.getWidth(this), rawImage.getHeight(this), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = ((BufferedImage) changedImage).createGraphics();
			g2.drawImage(filteredImage, null, null);
			g2.dispose();
			
			// show changed image
			displayChangedImageFrame();


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes TIFF bytes with the JAI codec. It takes the first decoder name found for the stream,
	 * decodes the first page as a RenderedImage (numPages is only logged) and converts it to a
	 * BufferedImage through PlanarImage.
	 */
	static BufferedImage loadTiffData(byte[] data) throws Exception {
		BufferedImage image = null;
		SeekableStream stream = new ByteArraySeekableStream(data);
		String[] names = ImageCodec.getDecoderNames(stream);
		for (int i = 0; i < names.length; i++) {
			_log.debug("  load names[" + i + "]=" + names[i]);
		}
		// A null decode parameter makes the decoder use its defaults.
		TIFFDecodeParam decodeParam = null;
		ImageDecoder dec = ImageCodec.createImageDecoder(names[0], stream, decodeParam);
		int numPages = dec.getNumPages();
		_log.debug("  numpages=" + numPages);
		RenderedImage im = dec.decodeAsRenderedImage();
		image = PlanarImage.wrapRenderedImage(im).getAsBufferedImage();
		return image;
	}

	/**
	 * Prints the ImageIO TIFF metadata of one page (page 0 from loadImageFromPath) for
	 * diagnostics; the loaded image does not use it. Failures are printed, and the reader is
	 * disposed in the finally block.
	 */
	private void readTiffDocumentPage(File imageFile, int pageNumber) throws IOException {
		ImageReader tiffReader = null;
		try {
			// Takes the first registered reader for the "tiff" format name.
			Iterator tiffReaders = ImageIO.getImageReadersByFormatName("tiff");
			if (!tiffReaders.hasNext())
				throw new IllegalStateException("No TIFF reader found");
			tiffReader = (ImageReader) tiffReaders.next();
			if (DEBUG)
				System.out.print("### got tiffReader`:" + tiffReader);
			ImageInputStream tiffStream = ImageIO.createImageInputStream(imageFile);
			tiffReader.setInput(tiffStream);
			if (DEBUG)
				System.out.print("### tiffStream attached");
			try {
				// Metadata read errors are reported as "no metadata" and do not end the method.
				IIOMetadata metadata = tiffReader.getImageMetadata(pageNumber);
				if (DEBUG)
					System.out.print("### got metadata:" + metadata);
				String[] names = metadata.getMetadataFormatNames();
				int length = names.length;
				for (int i = 0; i < length; i++) {
					if (DEBUG)
						_log.debug("Format name: " + names[i]);
					// Prints the tree of each metadata format the reader supports.
					displayMetadata(metadata.getAsTree(names[i]));
				}
			} catch (Exception ee) {
				System.err.print("seams like image has no metadata");
			}
			tiffStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			// Releases the reader on every path, including the early return after an exception.
			if (tiffReader != null)
				tiffReader.dispose();
		}
	}

	/**
	 * Prints four spaces per level, e.g. level 2 gives 8 spaces.
	 */
	void indent(int level) {
		for (int i = 0; i < level; i++) {
			System.out.print("    ");
		}
	}

	/**
	 * Starts the recursive print at depth 0.
	 */
	void displayMetadata(Node root) {
		displayMetadata(root, 0);
	}

	/**
	 * Prints a DOM subtree as indented XML-like text on stdout. Attributes go on the opening tag,
	 * a node with no children closes with "/>", and children are printed depth-first through their
	 * siblings. A node "a" with attribute x=1 and no children at level 1 prints as four spaces
	 * then <a x="1"/>.
	 */
	void displayMetadata(Node node, int level) {
		// print open tag of element
		indent(level);
		System.out.print("<" + node.getNodeName());
		NamedNodeMap map = node.getAttributes();
		if (map != null) {

			// print attribute values
			int length = map.getLength();
			for (int i = 0; i < length; i++) {
				Node attr = map.item(i);
				System.out.print(" " + attr.getNodeName() + "=\"" + attr.getNodeValue() + "\"");
			}
		}

		Node child = node.getFirstChild();
		if (child == null) {
			// no children, so close element and return
			System.out.println("/>");
			return;
		}
		// children, so close current tag
		System.out.println(">");
		while (child != null) {
			// print children recursively
			displayMetadata(child, level + 1);
			child = child.getNextSibling();
		}
		// print close tag of element
		indent(level);
		System.out.println("</" + node.getNodeName() + ">");
	}

	/**
	 * Only logs the new level; stretLevel and the translators are not changed here.
	 */
	public void stretchingLevelChanged(double level) {
		log(" stretch level changed to:" + level);
	}

	/**
	 * run according to user requests
	 */
	public final void run() {
		// Runs the action chosen before the thread started. The load action builds the histogram
		// before its frame because the frame reads the histogram and creates the translators, and
		// the stretched histogram is likewise built before it is shown.
		if (runnerAction == runnerAction_loadImage) {
			// create original histogram
			// process original histogram + create original histogram viewer
			doCreateOriginalHistogram();

			// create original histogram frame
			doCreateOriginalHistoFrame();

		} else if (runnerAction == runnerAction_showRawImage) {
			doShowRawImage();
		} else if (runnerAction == runnerAction_showStretchedImage) {
			doShowStretchedImage();
		} else if (runnerAction == runnerAction_showStretchedHistogram) {
			// create stretched histogram
			doCreateStretchedHistogram();

			// create and show stretched histogram viewer
			doShowStretchedHistogramFrame();
		}
	}

	//
	// AppFrame
	//
	private void createAppFrame(String path) {

		// Builds the main window around this panel with the File and Change Image menus and the
		// drop field, creates the hidden changed-image frame, then loads path if one is given.
		// Closing the main window ends the JVM.
		workingImageFrame = new JFrame();
		workingImageFrame.getContentPane().setLayout(new BorderLayout());
		workingImageFrame.setTitle("Image histogram stretcher (" + VERSION + ")");

		workingImageFrame.addWindowListener(new WindowAdapter() {
			// action attached to closing the main window
			@Override
            public void windowClosing(WindowEvent evt) {
				// exit app
				System.exit(0);
			}
		});

		// set frame location
		Dimension dimScreen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		// Horizontal position is a quarter of the screen width, e.g. x=480 on a 1920-pixel screen.
		workingImageFrame.setLocation(dimScreen.width / 4, 10);

		// add panel
		workingImageFrame.getContentPane().add(this, BorderLayout.CENTER);

		//
		// MENU
		//
		JMenuBar jMenuBar1 = new JMenuBar();

		// File menu: new, load and save-as, split by separators.
		JMenu jMenu1 = new JMenu();
		jMenu1.setText("File");

		JMenuItem jMenuItemNew = new JMenuItem();
		jMenuItemNew.setText("New image");
		jMenuItemNew.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuItemNewActionPerformed(evt);
			}
		});
		jMenu1.add(jMenuItemNew);

		jMenu1.add(new JSeparator());

		JMenuItem jMenuItemLoad = new JMenuItem();
		jMenuItemLoad.setText("Load image");
		jMenuItemLoad.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuItemLoadActionPerformed(evt);
			}
		});
		jMenu1.add(jMenuItemLoad);

		jMenu1.add(new JSeparator());

		JMenuItem jMenuItemSaveAs = new JMenuItem();
		jMenuItemSaveAs.setText("Save image as");
		jMenuItemSaveAs.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuItemSaveAsActionPerformed(evt);
			}
		});
		jMenu1.add(jMenuItemSaveAs);

		jMenuBar1.add(jMenu1);

		// The menu bar is set here; the Change Image menu is added to it afterwards.
		workingImageFrame.setJMenuBar(jMenuBar1);

		// Change Image menu: the transformations that fill changedImage and the promotion of that
		// image to raw.
		JMenu jMenu2 = new JMenu();
		jMenu2.setText("Change Image");

		JMenuItem jMenuItemBrighten = new JMenuItem();
		jMenuItemBrighten.setText("Brighten image");
		jMenuItemBrighten.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuItemBrightenActionPerformed(evt);
			}
		});
		jMenu2.add(jMenuItemBrighten);

		JMenuItem jMenuItemAutoBrighten = new JMenuItem();
		jMenuItemAutoBrighten.setText("Auto brighten image");
		jMenuItemAutoBrighten.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuItemAutoBrightenActionPerformed(evt);
			}
		});
		jMenu2.add(jMenuItemAutoBrighten);

		jMenu2.add(new JSeparator());
		JMenuItem jMenuItemThresholdAlpha = new JMenuItem();
		jMenuItemThresholdAlpha.setText("Threshold source image alpha");
		jMenuItemThresholdAlpha.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuItemThresholdAlphaActionPerformed(evt);
			}
		});
		jMenu2.add(jMenuItemThresholdAlpha);

		JMenuItem jMenuItemThresholdStretchedAlpha = new JMenuItem();
		jMenuItemThresholdStretchedAlpha.setText("Threshold stretched image alpha");
		jMenuItemThresholdStretchedAlpha.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuItemThresholdStretchedAlphActionPerformed(evt);
			}
		});
		jMenu2.add(jMenuItemThresholdStretchedAlpha);
		
		jMenu2.add(new JSeparator());
		JMenuItem jMenuItemNormalyse = new JMenuItem();
		jMenuItemNormalyse.setText("Normalyse source image");
		jMenuItemNormalyse.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuItemNormalyseActionPerformed(evt);
			}
		});
		jMenu2.add(jMenuItemNormalyse);

		jMenu2.add(new JSeparator());
		JMenuItem jMenuItemRemoveFilling = new JMenuItem();
		jMenuItemRemoveFilling.setText("Remove source image filling areas");
		jMenuItemRemoveFilling.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuItemRemoveFillingActionPerformed(evt);
			}
		});
		jMenu2.add(jMenuItemRemoveFilling);

		jMenu2.add(new JSeparator());
		JMenuItem jMenuChangedToRaw = new JMenuItem();
		jMenuChangedToRaw.setText("Set changed image into original");
		jMenuChangedToRaw.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				jMenuChangedToRawActionPerformed(evt);
			}
		});
		jMenu2.add(jMenuChangedToRaw);

		jMenuBar1.add(jMenu2);

		//
		// drop text field
		//

		dropJTextField = new DropJTextField("");
		// Not editable, so a path gets in only by a drop or set by the code; drops reach
		// actionPerformed.
		dropJTextField.setEditable(false);
		dropJTextField.addActionListener(this);

		workingImageFrame.getContentPane().add(dropJTextField, BorderLayout.NORTH);
		// The window is shown before any load, since loadImageFromPath packs it and uses its glass
		// pane.
		workingImageFrame.pack();
		workingImageFrame.setVisible(true);

		// create changed image frame
		createChangedImageFrame();

		// load if path is set
		if (path == null)
			return;

		// call load image
		try {
			// Start-up load errors are only logged and printed; the window stays open and empty.
			dropJTextField.setText(path);
			loadImageFromPath(path);
		} catch (Exception e) {
			log("load image error:" + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * @param args
	 */
	public static void main(String[] args) {

		// Configures Log4j with its basic console setup, then opens the window: one argument is a
		// path to load, "-test" loads a fixed path, and no argument opens an empty window.
		try {
			// configure log
			BasicConfigurator.configure();

			// is there a command line argument folder or file to load?
			System.out.println("args length:" + args.length);
			// More than one argument is treated like none.
			if (args.length == 1) {
				System.out.println("args[0]: '" + args[0] + "'");
				// check if test param
				if (args[0].equals("-test")) {
					// load test image
					new ImageStretchApp().createAppFrame("C:\\Users\\jdoe\\Pictures\\Australia\\Selection\\Kangaroo Island\\DSC01109.JPG");
				} else {
					// load image
					new ImageStretchApp().createAppFrame(args[0]);
				}
			} else {
				// no command line show panel only
				new ImageStretchApp().createAppFrame(null);
			}
		} catch (Exception e) {
			// Start-up exceptions are only printed.
			e.printStackTrace();
		}
	}

	// Runner to save image file
	class RunnerSaveFile implements Runnable {
		/**
		 * exitCode stays -1 until a write succeeds and becomes 0; _done is set on success and on
		 * failure.
		 */
		private BufferedImage _bim = null;
		private String _savedFilePath = null;
		public int exitCode = -1;
		public boolean _done = false;

		public RunnerSaveFile(BufferedImage bim, String savedFilePath) {
			_bim = bim;
			_savedFilePath = savedFilePath;
		}

		@Override
        public void run() {
			try {
				BufferedImage bim = workingImagePanel.getStrechedImage();
				// ImageIO.write returns false when no PNG writer takes the image, which is turned
				// into an exception.
				boolean ok = ImageIO.write(bim, "png", new File(_savedFilePath));
				if (!ok) {
					throw new Exception("Error saving image...");
				}
				exitCode = 0;
				_done = true;
				log(_savedFilePath + " saved");
			} catch (Exception e) {
				e.printStackTrace();
				_done = true;
				// Runs on the event thread, so the error dialog can be shown directly.
				JOptionPane.showMessageDialog(workingImageFrame, e.toString(), "Save as error", JOptionPane.ERROR_MESSAGE);
				_log.debug("Save as error:" + e.toString() + "\n" + Util.getStackTrace(e));
				log("Save as error:" + e.toString() + "\n" + Util.getStackTrace(e));
			}
			// Reached after both success and failure, so the wait cursor set by the save dialog is
			// cleared either way.
			setWaitCursor(false, "runner save file");
		}
	}
}
