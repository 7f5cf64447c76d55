/*
 * Holds sample statistics over a run of histogram bins, together with the bin interval they came
 * from. The constructors pass counts to the inherited Statistic through setValues, which supplies
 * mean, variance and stdev. The int[] and double[] forms record the interval 0..length, while the
 * interval form copies only bins start to stop-1. clone copies the samples and interval into a new
 * instance.
 */
package zenvaLor;

import org.apache.log4j.Logger;

public class HistogramColorStatistic extends Statistic {

	private static final Logger _log = Logger.getLogger(HistogramColorStatistic.class.getName());
	
	/** used interval in color map of source histogram */
	public Interval 			interval;
	
	
	public HistogramColorStatistic()
	{
		super();
	}
	
	public HistogramColorStatistic(int[] v)
	{
		super();
		// The recorded stop equals the array length, one past the last index, matching the
		// excluded-stop convention of the interval constructor.
		interval = new Interval(0,v.length);
		setValues(v);
	}
	
	public HistogramColorStatistic(double[] v)
	{
		super();
		interval = new Interval(0,v.length);
		setValues(v);
	}

	/**
	 * Creates a statistic with interval for a choosen color plane
	 * interval.stop is excluded
	 * 
	 * @param color     int-values (n columns in color plane)
	 * @param statInterval  columns range (color interval in color plane)
	 */
	public HistogramColorStatistic(int color[], Interval statInterval)
	{
		
		super();
		
		_log.info(" histogramColorStatistic on interval: start=" + statInterval.start + "; stop=" + statInterval.stop);
		interval = statInterval;
		int[] v = new int[statInterval.range()];
		int n = 0;
		for (int i=statInterval.start; i < statInterval.stop; i++)
		{
			v[n++] = color[i];
		}
		
		setValues(v);
	}
	
	
	/**
	 * Computes weighted moments over bins start to stop inclusive, treating each bin index as a
	 * value and its count as its weight. Counts of 2 at bin 1 and 2 at bin 3 give mean 8/4 = 2 and
	 * variance 20/4 - 4 = 1, so stdev 1. Results go straight into the inherited mean, variance and
	 * stdev fields.
	 */
	public void HistogramStatistic_NOT_USED_CONSTRUCTOR(int color[][], int channel, Interval statInterval)
	{
		_log.info(" statistic on interval: start=" + statInterval.start + "; stop=" + statInterval.stop);
		interval = statInterval;
		int pixelNumber = 0;
		variance = 0.0;
		// if a value is negative the variance can become negative -> use absolute values
		double d = 0.0;
		for (int j=interval.start ; j <= interval.stop; j++)
		{
			// pixelNumber at color[j]
			int  num = color[channel][j];
			// should be positive value
			pixelNumber += num;

			double ddelta = (double) j * num;
			d += ddelta;

			double vdelta = (double) j*j*num;
			_log.info(  " histogramStatistic numPixelsAtColor[" + j + "]=" + num  + "; total=" + pixelNumber + "; d=" + d + "; vdelta=" + vdelta + "; variance=" + variance);
			// should > 0.0 !!!
			if (vdelta<0.0) vdelta = -vdelta;
			variance += vdelta;
			if ((ddelta < 0.0)||(vdelta<0.0))
				System.err.println(" statistic has vdelta or ddelta <0: j=" + j + "; ddelta=" + ddelta + "; vdelta=" + vdelta + "; pixelsAtColor=" + num + "; color[channel][j]=" + color[channel][j]); 
		}

		_log.info("variance positive?=" + variance + "; pixelNumber=" + pixelNumber);

		// A zero total over the interval gives NaN here, which carries into variance and stdev.
		mean = d / pixelNumber;


		double average = (double)pixelNumber / (double)(interval.stop-interval.start);
		double temp = 0;
		_log.info("mean=" + mean + "; average=" + average);


		for (int j=interval.start ; j <= interval.stop; j++)
		{
			// pixelNumber at color[j]
			int num = color[channel][j];

			temp += (mean - num) * (mean - num);
		}

		double variance2 = temp /(interval.stop-interval.start);
		_log.info("mean=" + mean + "; (double) total)=" + (double) pixelNumber + "; average=" + average + "; variance2=" + variance2);

		_log.info("/=" + variance / pixelNumber);
		_log.info("^2=" + (mean*mean));


		variance = variance / pixelNumber - mean*mean;
		stdev = Math.sqrt(variance);

		_log.info("NEW1 mean=" + mean + "; variance=" + variance + "; stdev=" + stdev);

	}


	/**
	 * clone
	 */
	@Override
	public HistogramColorStatistic clone()
	{
		
		_log.error("HistogramColorStatistic clone ");
		HistogramColorStatistic hist = new HistogramColorStatistic();
		// Copies getNumSamples() values from the inherited samples array into a new array, and
		// gives the clone its own Interval copy, or null when none was set.
		double[] nSamples = new double[getNumSamples()];
		for (int i = 0; i < nSamples.length; i++)
		{
			nSamples[i] = samples[i];
		}
		hist.setValues(nSamples);
		hist.interval = interval == null ? null : new Interval(interval);
		return hist;
	}
	
	public String getInfo()
	{
		// Needs interval to be set; the no-argument constructor leaves it null, and this call then
		// throws NullPointerException.
		return "Statistic: pixelNumber=" + getNumSamples() + "; mean=" + mean	+ "; using interval:" + interval.toString();
	}	
}
