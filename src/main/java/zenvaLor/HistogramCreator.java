/*
 * Acts as an AWT ImageConsumer that passes each delivered pixel, from int or byte arrays, to a
 * shared Histogram and counts it. The producer's color model is stored once and forwarded to the
 * histogram. imageComplete then builds statistics over the value range and wakes any thread
 * blocked in waitFor.
 */
package zenvaLor;

import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * Image consumer that feeds every received pixel into a histogram.
 */
public class HistogramCreator implements ImageConsumer {
	private final static Logger _log = Logger.getLogger(HistogramCreator.class
			.getName());
	private int numPixels;
	private ColorModel model;
	private boolean complete;
	private Histogram histogram;
	public boolean madeFromBytes = false;
	public boolean madeFromInts = false;

	public HistogramCreator(Histogram histogram) {
		model = null;
		complete = false;
		this.histogram = histogram;
	}

	public final void setPixels(int x, int y, int w, int h,
			ColorModel colormodel, int pixels[], int off, int scansize) {
		madeFromInts = true;
		// Walks the w by h block row by row; for w=4 and k1=6 the index is off + 1*scansize + 2,
		// so scansize allows rows in the array to be longer than w.
		for (int k1 = 0; k1 < w * h; k1++) {
			numPixels++;
			histogram.addPixel(colormodel, pixels[off + (k1 / w) * scansize + k1 % w]);
		}

	}

	public final void setPixels(int x, int y, int w, int h,
			ColorModel colormodel, byte pixels[], int off, int scansize) {
		madeFromBytes = true;
		for (int k1 = 0; k1 < w * h; k1++) {
			numPixels++;
			histogram.addPixel(colormodel, pixels[off + (k1 / w) * scansize + k1 % w]);
		}

	}

	public final synchronized void imageComplete(int status) {
		_log.info("### HistogramCreator.imageComplete; numPixels="
				+ numPixels);
		complete = true;
		int size = 256;
		// An indexed model limits the range to its map size, so 16 entries give 0..15; any other
		// model uses 0..255.
		if (model instanceof IndexColorModel) {
			IndexColorModel icm = (IndexColorModel) model;
			size = icm.getMapSize();
			histogram.buildStatistics(0, size - 1);
		}else{
			histogram.buildStatistics(0, size - 1);
		}
		notifyAll();
	}

	/**
	 * If the image is already complete, it tells the histogram its pixels are done and returns;
	 * otherwise it blocks until imageComplete calls notifyAll.
	 */
	public final synchronized void waitFor() throws InterruptedException {
		if (complete) {
			histogram.pixelsComplete();
			return;
		}
		wait();
	}

	/**
	 * A second call throws, so each instance accepts just one color model.
	 */
	public final void setColorModel(ColorModel newModel) {
		if (model != null)
			throw new IllegalArgumentException("not same model, current model!=null");
		model = newModel;
		histogram.setColorModel(newModel);
	}

	public final void setDimensions(int width, int height) {
        //empty
	}

	public final void setHints(int flags) {
        //empty
	}

	public final void setProperties(Hashtable props) {
        //empty
	}
}
