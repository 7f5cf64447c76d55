/*
 * Accumulates per-band pixel counts for an image and derives statistics, class thresholds and
 * contrast-stretch lookup tables from them. setColorModel must run first: it fixes the band count
 * (one for an IndexColorModel, three otherwise) and the number of bins, and allocates the count
 * array that addPixel fills and every later query reads. buildStatistics then sets the default
 * interval and builds one HistogramColorStatistic per band. getPixelTranslatorForStrech trims each
 * band's default interval by a pixel fraction and turns it into a linear lookup table in a
 * PixelTranslator. Processing steps are appended as text to a HistogramProcessingInfo log,
 * readable through getProcessingInfo.
 */
package zenvaLor;

import UNUSED.AutoThresholding;

import zenvaLor.thresholdMethods.Triangle;

import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * stores and handles the image histogram
 */
public class Histogram 
{

	private static final Logger _log = Logger.getLogger(Histogram.class.getName());
	
	/** histogram specific */
	private int				numPixels;						/* sum of all pixels*/
	/**
	 * Pixel counts indexed as [band][bin value]; allocated by setColorModel or loadFromFile and
	 * null before either, so every count accessor needs one of them to have run first.
	 */
	private int[][]			color;
	/** number of histogram entries per channel */
	private int 			colorMapSize;
	private int 			colorRepresentation;			/* image color space (band count) */
	private ColorModel		model;

	/**
	 * Fraction of a band's pixels trimmed from each end of the range when
	 * getAllClassInChannel__NOT_USED stretches it before thresholding; 0.01 cuts one percent per
	 * side.
	 */
	public static final double DEFAULT_STRETCHING_LEVEL_FOR_CLASS_FINDING = 0.01;
	/**
	 * Lowest normalized interclass variance (raw score divided by the band variance) for which
	 * getAllClassInChannel__NOT_USED keeps a threshold; a score equal to it is rejected because
	 * the test is strictly greater.
	 */
	public static final double INTERCLASS_VARIANCE_MINIMUM = 0.7;
	
	/** if true drop any pixel with alpha=0 */
	public boolean 			dropPixelIfAlphaZero = false;

	/** statistic */
	private HistogramColorStatistic[] 	histogramColorStstatistics;
	/** default interval */
	private Interval 				interval;
	/** 0 or higher if known */
	private int						DEFAULT_intervalStartIndex = 0;
	
	/** default interval start position for statics and linear interval start index for xpos calculation */
	private int 			intervalStartIndex = DEFAULT_intervalStartIndex;
	/** default interval stop position for statics and linear interval stop index for xpos calculation */
	private int 			intervalStopIndex = -1;
	/**
	 * Read only by getClassesLimits, which returns null while this is null.
	 */
	private int[][]					classes;

	/**
	 * Text log of processing steps; the constructor links it back to this histogram.
	 */
	private HistogramProcessingInfo histogramProcessingInfo;
	

	/** 
	 * histogram 
	 */
	public Histogram()
	{
		// numPixels counts every addPixel call; the count array itself stays null until
		// setColorModel.
		numPixels = 0;
		histogramProcessingInfo = new HistogramProcessingInfo();
		histogramProcessingInfo.setSrcHistogram(this);
	}

	public void pixelsComplete()
	{
		// nothing to do
	}


	/**
	 * Changes only the bounds returned by getDefaultInterval; statistics built earlier are not
	 * recomputed.
	 */
	public void setIntervalStartIndex(int index)
	{
		intervalStartIndex = index;
	}
	
	public void setIntervalStopIndex(int index)
	{
		intervalStopIndex = index;
	}
	
	public int getNumPixelsAtColor(int bandId, int colorIndex)
	{
		return color[bandId][colorIndex];
	}
	
	public int[] getChannelColors(int channel)
	{
		return color[channel];
	}
	
	public void setChannelColors(int channel, int[] colors)
	{
		color[channel] = colors;
	}
	

	/**
	 * Throws only when no statistics array exists or it is empty; after setColorModel the array
	 * exists with null slots, so a call before buildStatistics fails on the null entry with a
	 * NullPointerException instead.
	 */
	public double getMean(int channel) throws Exception
	{
		if ((histogramColorStstatistics == null) || (histogramColorStstatistics.length ==0))
			throw new Exception("no statistic available");

		return histogramColorStstatistics[channel].getMean();
	}
	
	
	public void getInfo__NOT_USED()
	{
		_log.debug("@@@@@ histogram getInfo: color model size:" + colorRepresentation);
		for (int i = 0; i < colorRepresentation; i++)
		{
			_log.debug("  band[" + i + "]: num pixels:" + getNumberOfPixels(i, interval)); 
		}
		for (int i = 0; i < colorRepresentation; i++)
		{
			_log.debug(" band[" + i + "]: statistics2:" + histogramColorStstatistics[i].toString()); 
		}
	}

	
	public void addLogInfo(String info)
	{
		histogramProcessingInfo.addLog(info);
	}
	
	public void clearLogInfo()
	{
		histogramProcessingInfo.clearLog();
	}
	
	public void buildStatistics()
	{
		buildStatistics(0, colorMapSize-1);
	}
	
	
	
	public void buildStatistics(int indexStart, int indexStop)
	{
		
		_log.info("@@@@@ histogram buildStatistics: color model size:" + colorRepresentation);
		
		// The bounds become the new default interval, so later getDefaultInterval calls and
		// stretch computations use the same range.
		intervalStartIndex = indexStart;
		intervalStopIndex= indexStop;
		interval = new Interval(intervalStartIndex, intervalStopIndex);
		addLogInfo("\nbuild statistics on interval start:" + intervalStartIndex + "; intervalStopIndex=" + intervalStopIndex + ":");
		for (int i = 0; i < colorRepresentation; i++)
		{
			_log.debug("  band[" + i + "]: num pixels:" + getNumberOfPixels(i, interval)); 
		}


		// A fresh array replaces any statistics set through setStatistic, one entry per band.
		histogramColorStstatistics = new HistogramColorStatistic[colorRepresentation];
		
		for (int i = 0; i < colorRepresentation; i++)
		{	
			
			
			// The buffer holds range()+1 entries for the inclusive bins start..stop; setColorModel
			// must have run so that the count array exists.
			int[] v = new int[interval.range()+1];
			int n = 0;
			// Statistics take indices start to stop, as getNumberOfPixels above does.
			for (int j=interval.start ; j <= interval.stop; j++)
			{
				v[n++] = color[i][j];
			}

			histogramColorStstatistics[i] = new HistogramColorStatistic(v);
			_log.debug(" band[" + i + "]: statistics2:" + histogramColorStstatistics[i].toString()); 
			addLogInfo("\n band[" + i + "]: statistics2:" + histogramColorStstatistics[i].toString()); 
		}
	}
	
	
	
	public int[] getClassesLimits(int channel)
	{
		if (classes != null)
			return classes[channel];
		else
			return null;
	}
	
	
	public final int getColorMapSize() {
		return colorMapSize;
	}

	public final int getColorRepresentation() {
		return colorRepresentation;
	}

	public final ColorModel getColorModel() {
		return model;
	}

	public final void setColorModel(ColorModel colorModel) {
		_log.info("@@@@@ histogram setColorModel");
		// An indexed model gives one band sized to its palette; any other model is treated as RGB
		// with three bands of 256 bins, whatever its actual bit depth.
		if (colorModel instanceof IndexColorModel)
		{
			colorMapSize = ((IndexColorModel)colorModel).getMapSize();
			colorRepresentation = 1;
		}
		else
		{
			colorMapSize = 256;
			colorRepresentation = 3;
		}

		// Reallocating discards all earlier counts, so the model must be set before pixels are
		// added.
		color = new int[colorRepresentation][colorMapSize];
		model = colorModel;

		// Slots start null; buildStatistics or setStatistic fill them.
		histogramColorStstatistics = new HistogramColorStatistic[colorRepresentation];

	}


	public final void addPixel (ColorModel model, byte pixel)
	{
		numPixels++;
		// Java bytes are signed, so values above 127 arrive negative and are shifted by 256 to
		// their unsigned bin: byte -1 lands in bin 255 and -128 in bin 128. Only band 0 is
		// touched, matching the single band of an indexed model.
		if (pixel >= 0)
		{
			_log.debug("addPixel 0:" +pixel);
			color[0][pixel]++;
		}
		else // pixel < 0
		{
			_log.debug("addPixel 0 (<0):" + pixel);
			color[0][256+pixel]++;
		}
	}


	public final void addPixel(ColorModel model, int pixel)
	{
		numPixels++;
		int a;

		// With dropPixelIfAlphaZero set, fully transparent pixels are left out of the bins, while
		// numPixels, incremented above, still includes them.
		a = model.getAlpha(pixel);
		if ((a == 0)&&(dropPixelIfAlphaZero))
			return;

		int red; 
		int green; 
		int blue;
		red = model.getRed(pixel);
		green = model.getGreen(pixel);
		blue = model.getBlue(pixel);

		// A negative component is only logged; the matching increment below then throws
		// ArrayIndexOutOfBoundsException.
		if (red < 0)
		{
			_log.error("addPixel 1: red=" + red);
		}
		if (green < 0)
		{
			_log.error("addPixel 1: green=" + green);
		}
		if (blue < 0)
		{
			_log.error("addPixel 1: blue=" + blue);
		}

		// Red, green and blue go to bands 0, 1 and 2, so this overload needs the three-band layout
		// that a non-indexed model gives.
		color[0][red]++;
		color[1][green]++;
		color[2][blue]++;
	}

	/**
	 * @param band
	 * @param i color value
	 * @return number of pixels at the color value, -1 if out of range
	 */
	public final int getNumberAtColorValue(int band, int i)
	{
		// Only the value is range-checked; an invalid band index still throws.
		if ((i >= 0)&&(i< colorMapSize))
			return color[band][i];
		else
			return -1;
	}

	/**
	 * @param band
	 * @param interval color range, stop included
	 * @return number of pixels inside the interval
	 */
	public final int getNumberOfPixels(int band, Interval interval)
	{
		// Both ends are inclusive and not bounds-checked: start 10 and stop 12 sum bins 10, 11 and
		// 12. With start 0 and a stop of -1 (the default before buildStatistics) nothing is
		// summed.
		int numPixels = 0;
		for (int k = interval.start; k <= interval.stop;k++)
			numPixels += color[band][k];
			
		_log.info("### getNumberOfPixels["+ band + "]: interval=" + interval + "; number of pixels="+ numPixels); 
		return numPixels;
	}
	
	
	public final int[] getAllClassInChannel2(int band) throws Exception
	{
		_log.info("\n\n### getAllClassInChannel2["+ band + "]");
		addLogInfo("\n\nbuild classes in channel[" + band + "]:");
		
		// The arrays are one shorter than the map and the loop starts at 1, so element 0 stays
		// zero and the top bin is not copied; with 256 bins, only bins 1 to 254 carry counts.
		double [] v = new double[colorMapSize-1];
		int[] vi = new int[colorMapSize-1];
		for (int k = 1; k < colorMapSize-1;k++)
		{
			v[k] = color[band][k];
			vi[k] = color[band][k];
			_log.debug(" getAllClassInChannel2["+ band + "]  v["+ k + "]=" + v[k]);
		}
		
		Statistic stats = new Statistic();
		stats.setValues(v);
		double mean = stats.getMean();
		_log.debug("\n\n### getAllClassInChannel2["+ band + "]; mean=" + mean);
		
		int ti = Triangle.triangle(vi);
		_log.debug("TRIANGLE on [" + band + "]; threshold="+ti);
		addLogInfo("\n\nTRIANGLE on [" + band + "]; threshold="+ti);
		
		Threshold threshold1 = new Threshold(); 
		int[] vi2 = threshold1.getThresholds(vi, null, -1);
		
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int k = 0; k < vi2.length;k++)
			list.add(new Integer(vi2[k]));
		
		// make sure the class limits include 0 and 255
		Integer zero = new Integer(0);
		Integer top = new Integer(255);
		// Limits are compared by value. A missing 0 is put in front and a missing 255 is appended,
		// so thresholds 80 and 170 become 0, 80, 170, 255, while an existing 0 or 255 stays where
		// getThresholds put it.
		if (!list.contains(zero))
			list.add(0,zero);
		if (!list.contains(top))
			list.add(top);
		
		String tmp = "";

		// Copies the list into the returned array and builds a comma-separated text of the same
		// limits for the log at the same time.
		int[] ai = new int[list.size()];
		for (int k = 0; k < ai.length;k++)
		{
			if (k >0)
				tmp += ", ";
			Integer vv = list.get(k);
			tmp += vv.intValue();
			ai[k] = vv;
		}
		
		
		
		addLogInfo("\n\nNEW Threshold TRIANGLES on [" + band + "]; threshold="+tmp);
		
		return ai;
	}
	
	
	
	
	
	/**
	 * This method returns an array of all gaps between peaks in a histgoram
	 * with a InterClassVariance >0.7
	 * @return 	integer array with the found gaps between peaks in ascending order 
	 * 			and 255 as last value
	 */
	public final int[] getAllClassInChannel__NOT_USED(int band)
	{
		// Works on the band's default interval after trimming one percent of its pixels from each
		// end; thresholds are then sought only inside the trimmed range.
		Interval interval = getStretchedIntervalInChannel(band, DEFAULT_STRETCHING_LEVEL_FOR_CLASS_FINDING, getDefaultInterval());
		_log.debug("\n\n### getAllClassInChannel["+ band + "]: interval=" + interval);
		Vector vector = new Vector();

		// This first call sits outside the try, so an IllegalArgumentException for a range without
		// a threshold propagates to the caller.
		Threshold threshold = getThresholdInChannel_NOT_USED(band, interval);
		_log.debug("### getAllClassInChannel["+ band + "]: threshold 0=" + threshold);
		if (threshold.interclassVariance > INTERCLASS_VARIANCE_MINIMUM)
			vector.addElement(new Integer(threshold.thresholdPixel));
		else
		{
			_log.debug("### getAllClassInChannel["+ band + "]: " + "threshold 0 variance to low:" + threshold.interclassVariance);
		}
		
		// new interval 1
		Interval interval1 = new Interval(interval.start, threshold.thresholdPixel);
		try 
		{
			// Accepted lower thresholds go to the front and upper ones to the end, keeping the
			// result ascending: with 120 accepted, 60 rejected and 200 accepted, the result is
			// 120, 200, 255.
			Threshold threshold1 = getThresholdInChannel_NOT_USED(band, interval1);
			_log.debug("### getAllClassInChannel["+ band + "]: threshold 1=" + threshold1);
			if (threshold1.interclassVariance > INTERCLASS_VARIANCE_MINIMUM)
				vector.insertElementAt(new Integer(threshold1.thresholdPixel), 0);
			else
			{
				_log.debug("### getAllClassInChannel["+ band + "]: " + "threshold 1 variance to low:" + threshold1.interclassVariance);
			}
		
		
			Interval interval2 = new Interval(threshold.thresholdPixel+1, interval.stop);
			Threshold threshold2 = getThresholdInChannel_NOT_USED(band, interval2);
			_log.debug("\n\n### getAllClassInChannel["+ band + "]: threshold 2=" + threshold2);
			if (threshold2.interclassVariance > INTERCLASS_VARIANCE_MINIMUM)
				vector.addElement(new Integer(threshold2.thresholdPixel));
			else
			{
				_log.debug("### getAllClassInChannel["+ band + "]: " + "threshold 2 variance to low:" + threshold2.interclassVariance);
			}
			
		}
		catch (Exception e)
		{
			// A failure in either sub-range ends the search there; limits already collected are
			// kept.
			System.err.println("no thresold[1] found!");
		}
		
		// One extra slot holds the closing 255 written after the loop.
		int[] ai = new int[vector.size() + 1];
		int j=0;
		Enumeration enumeration = vector.elements();
		while (enumeration.hasMoreElements())
		{
			Number number = (Number)enumeration.nextElement();
			ai[j] = number.intValue();
			j++;
		}
		// insert len+1 last value
		ai[j] = 255;
		
		_log.debug("### getAllClassInChannel["+ band + "] resutls:");
		for (int k = 0; k < ai.length;k++)
			_log.debug("###   aui[" + k + "]=" + ai[k]);
		
		_log.debug("\n\n");
		
		return ai;
	}


	public int[] getHistogramValues(int band, Interval interval)
	{
		int[] values = new int[interval.range()+1]; 
		int i;
		for (i = interval.start; i < interval.stop; i++)
		{
			values[i - interval.start] = getNumberAtColorValue(band, i);	
		}
		
		return values;
	}
	
	
	/*
	 * only used in getAllClassInChannel__NOT_USED
	 */
	/**
	 * calculates a deprecated thtreshold (not used)
	 * @param band
	 * @param interval
	 * @return
	 */
	public final Threshold getThresholdInChannel_NOT_USED(int band, Interval interval)
	{
		AutoThresholding autoThresholding = new AutoThresholding();
		int triangleThreshold = autoThresholding.getThreshold("Triangle", getHistogramValues(band, interval));
		_log.debug("@@@@@ getThresholdInChannel[" + band + "], interval:" + interval + ": threshold=" + triangleThreshold);
		
		
		// The statistic gets a full copy of the band plus the interval, whose constructor excludes
		// interval.stop, so its mean and variance cover bins start to stop-1.
		int[] v = new int[colorMapSize] ;
		for (int i = 0; i<colorMapSize;i++)
			v[i] = color[band][i];
		HistogramColorStatistic statistic = new HistogramColorStatistic(v , interval);
		_log.debug("getThresholdInChannel[" + band + "], interval:" + interval + ": statistic=" + statistic.toString()); 
		
		// threshold
		Threshold threshold = new Threshold();
		double d1;
		int k;
		int sum = 0;
		double sumValuesInsidePixels = 0.0d;
		// For each candidate k, d1 is the running count divided by the sample count, and d2 is the
		// running sum of k times count divided by the sample count, minus the mean times d1. d3 =
		// d2*d2 / (d1*(1-d1)) scores a split after bin k, and the largest d3 becomes
		// thresholdPixel.
		for (k = interval.start; k < interval.stop; k++)
		{
			sum += color[band][k];

			// continue if sum = {0, maxPossible}
			if ((sum == 0)||(sum == statistic.getNumSamples()))
			{
				continue;
			}

			sumValuesInsidePixels += k*color[band][k];


			d1 = (double) sum / statistic.getNumSamples();

			double d2 = (sumValuesInsidePixels / statistic.getNumSamples())  - (statistic.getMean() * d1);

			// interclass variance
			double d3 = (d2*d2) / (d1 * (1.0d-d1));


			if (d3 > threshold.interclassVariance)
			{
				threshold.interclassVariance = d3;
				threshold.thresholdPixel = k;
				_log.debug("getThresholdInChannel[" + band + "] k=" + k + "; change: d3=" + d3 + "; interclassVariance=" + threshold.interclassVariance + "; thresholdPixel=" + threshold.thresholdPixel);
			}
			else
			{
				_log.debug("getThresholdInChannel[" + band + "] k=" + k + "; no change: d3=" + d3);
			}
		}

		// If no bin raised the score above Double.MIN_VALUE, no split was found and the caller
		// gets an IllegalArgumentException.
		if (threshold.interclassVariance == Double.MIN_VALUE)
			throw new IllegalArgumentException("No threshold found in range " + interval.start +"  " + interval.stop + "\nNumPixel=" + numPixels);

		// Dividing by the band variance gives the normalized score that
		// getAllClassInChannel__NOT_USED compares with INTERCLASS_VARIANCE_MINIMUM.
		threshold.interclassVariance /= statistic.getVariance();
		
		_log.debug("getThresholdInChannel[" + band + "] returns threshold.interclassVariance=" + threshold.toString());
		
		return threshold;
	}
			
	/**
	 * 
	 * @param band
	 * @param d
	 * @return
	 */
	public final Interval getStretchedIntervalInChannel(int band, double d, Interval interval)
	{
		// limit is the pixel count to trim at each end, truncated: d = 0.01 over 10000 pixels
		// gives 100. If bins 0 to 4 hold 30 pixels each, the running sum reaches 120 at bin 3,
		// which becomes the new start; the stop is found the same way by scanning down. A limit of
		// 0 leaves both ends as they were, and the copy keeps the original bounds when a scan
		// never reaches the limit.
		int limit = (int)(d * getNumberOfPixels(band, interval));
		_log.debug("getStretchedIntervalInChannel[" + band + "]; d=" + d + "; interval=" + interval + "; limit=" + limit);
		
		addLogInfo("\n\nbuild Stretched interval in channel[" + band + "]: interval=" + interval + "; limit=" + limit);
		
		Interval interval1 = new Interval(interval);
		int k=0;
		int j = interval.start;
		while (j <= interval.stop)
		{
			k += color[band][j];
			if (k >= limit)
			{
				interval1.start = j;
				_log.debug("  getStretchedIntervalInChannel[" + band + "] result: interval1.start at:" + j);
				addLogInfo("\n  result: interval1 start at:" + j);
				break;
			}
			j++;
		}
		
		k=0;
		j = interval.stop;
		while (j >= interval.start)
		{
			k += color[band][j];
			if (k >= limit)
			{
				interval1.stop = j;
				_log.debug(" getStretchedIntervalInChannel[" + band + "] result: interval1.stop at:" + j);
				addLogInfo("\n  result: interval1 stop at:" + j);
				break;
			}
			j--;
		}
		
		return interval1;
	}
	
	/**
	 * 
	 * @param band
	 * @param pixeltranslator
	 * @param interval
	 * @return
	 */
	public final PixelTranslator computeChannelTranslator(int band, PixelTranslator pixeltranslator, Interval interval)
	{
		_log.debug("computeChannelTranslator: channel:" + band + "; pixeltranslator=" + pixeltranslator + "; interval=" + interval);
		_log.debug("computeChannelTranslator: pixeltranslator src" + pixeltranslator.getShortInfo());
		
		addLogInfo("\n\ncompute channel translator in channel[" + band + "]: interval=" + interval + "; pixeltranslator=" + pixeltranslator);
		addLogInfo("computeChannelTranslator: pixeltranslator src" + pixeltranslator.getShortInfo());
		
		
		// j is the divisor for the linear ramp; a zero-width interval is raised to 1 so that the
		// division below cannot be by zero.
		int j = interval.range();
		if (j==0)
		{
			System.err.println("warning: set minumum j from 0 to 1");
			j = 1;
		}
		
		pixeltranslator.setUsedInterval(band, interval); 
		
		int k=0;
		try
		{
			// Bins at or below start map to 0 and bins at or above stop map to the top value.
			// Between them the multiplication and division are int arithmetic, truncated before
			// conversion to double: with start 50, j 150 and 256 bins, bin 125 maps to 255*75/150
			// = 127.
			for (k=0; k < colorMapSize; k++)
			{
				if (k <= interval.start)
				{
					pixeltranslator.setValue(band, k, 0);
					addLogInfo("\n   lut[" + band + "][" + k + "]=0");
				}
				else if (k >= interval.stop)
				{
					pixeltranslator.setValue(band, k, colorMapSize-1);
					addLogInfo("\n   lut[" + band + "][" + k + "]=" + (colorMapSize-1));
				}
				else
				{
					double v = ((colorMapSize-1) * (k - interval.start))/j;
					pixeltranslator.setValue(band, k, (int)(v));
					addLogInfo("\n   lut[" + band + "][" + k + "]=" + v);
				}		
			}	 
		}
		catch (Exception e)
		{
			// An exception from setValue stops the filling; the partly filled translator is still
			// returned.
			System.err.println("Error: j="+j);
			e.printStackTrace();
		}

		return pixeltranslator;
	}
	
	/**
	 * 
	 * @param d stretch level
	 * @return
	 */
	public final PixelTranslator getPixelTranslatorForStrech(double d)
	{
		_log.debug("getPixelTranslatorForStrech: d:" + d); 
		// One translator covers all bands, each given its own stretched interval and table; the
		// model and counts come from setColorModel and addPixel.
		PixelTranslator pixeltranslator = new PixelTranslator(model);
		
		pixeltranslator.setUsedStrechLevel(d);
		
		for (int j = 0; j<colorRepresentation; j++)
		{
			Interval interval = getStretchedIntervalInChannel(j, d, getDefaultInterval());
			_log.debug("  getPixelTranslatorForStrech: result for channel[" + j + "]; interval=" + interval); 
			computeChannelTranslator(j, pixeltranslator, interval);
		}

		return pixeltranslator;
	}

	/**
	 * Built fresh on each call from the stored bounds. The stop stays -1 until
	 * setIntervalStopIndex or buildStatistics sets it, which leaves the interval empty for the
	 * inclusive loops.
	 */
	public final Interval getDefaultInterval()
	{
		return new Interval(intervalStartIndex, intervalStopIndex);
	}


	public HistogramColorStatistic getStatistic(int band)
	{
		return histogramColorStstatistics[band];
	}

	public void setStatistic(int band, HistogramColorStatistic statistic)
	{
		histogramColorStstatistics[band] = statistic;
	}
	
	public void setStatistics_NOT_USED(HistogramColorStatistic[] statistics)
	{
		histogramColorStstatistics = statistics;
	}

	
	/**
	 * Every statistics slot must be filled, as buildStatistics does; after setColorModel alone the
	 * slots are null and the loop throws NullPointerException.
	 */
	public String getInfo()
	{
		StringBuilder writer = new StringBuilder("Histogram info:");
		
		writer.append("\n colorRepresentation: " + colorRepresentation); 
		writer.append("\n colorMapSize: "+ colorMapSize);
		writer.append("\n numPixels:" + numPixels);
		writer.append("\n default interval: start" + intervalStartIndex + "; stop:" + intervalStopIndex);
		
		for (int i = 0; i < histogramColorStstatistics.length; i++)
		{
			writer.append("\n  statistic[" + i + "]: mean: " + histogramColorStstatistics[i].getMean() + "; stdev: " + histogramColorStstatistics[i].getStdev() + "; variance: " + histogramColorStstatistics[i].getVariance());
		}
		
		return writer.toString();
	}
		
	
	/**
	 * Writes colorRepresentation, colorMapSize and numPixels as ints, then all counts band by
	 * band; loadFromFile reads them back in this same order. Errors are printed, not thrown.
	 */
	public void saveToFile()
	{
		String path = "c:/users/someuser/tmp/histogram_1.dat";
		File file = new File(path);
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file);
				ObjectOutputStream oout = new ObjectOutputStream(out))
		{
			
			oout.writeInt(colorRepresentation);
			oout.writeInt(colorMapSize);
			oout.writeInt(numPixels);
			
			for (int i = 0; i < colorRepresentation; i++)
			{
				for (int j = 0; j < colorMapSize; j++)
				{
					oout.writeInt(color[i][j]);
				}
			}
			
			oout.flush();
			
			System.out.println("histogram saved in: " + file.getAbsolutePath());
		}
		catch (Exception e)
		{
			System.err.println("Error saving histogram to file: " + path);
			e.printStackTrace();
		}
		
	}

	
	public void loadFromFile(String path)
	{
		File file = new File(path);
		try (FileInputStream in = new FileInputStream(file);
				ObjectInputStream oin = new ObjectInputStream(in))
		{
			
			// Fields are overwritten as they are read, so a failure midway leaves them partly
			// replaced. The color model and statistics are not part of the file, and calling
			// setColorModel afterwards would reallocate and clear the loaded counts.
			colorRepresentation = oin.readInt();
			System.out.println("histogram load colorRepresentation: " + colorRepresentation);
			colorMapSize = oin.readInt();
			System.out.println("histogram load colorMapSize: " + colorMapSize);
			numPixels = oin.readInt();
			System.out.println("histogram load numPixels: " + numPixels);
			
			color = new int[colorRepresentation][colorMapSize];
					
			for (int i = 0; i < colorRepresentation; i++)
			{
				for (int j = 0; j < colorMapSize; j++)
				{
					color[i][j] = oin.readInt();
				}
			}
			
			System.out.println("histogram loaded from: " + file.getAbsolutePath());
		}
		catch (Exception e)
		{
			System.err.println("Error reading histogram from file: " + path);
			e.printStackTrace();
		}
	}
	
	public String getProcessingInfo()
	{
		return histogramProcessingInfo.getInfo();
	}
}
