/*
 * Treats an array as a histogram, where each index is a bin and each value is that bin's count,
 * and computes the index-weighted mean, variance and standard deviation together with the smallest
 * and largest count. The int and float overloads copy into a double array and delegate to the
 * double version, which stores the array and fills every field read by the getters.
 */
package zenvaLor;

public class BaseStatistic {

	private static final org.apache.log4j.Logger _log =
		org.apache.log4j.Logger.getLogger(BaseStatistic.class.getName());

	public double[] samples;

	protected double mean;

	protected double variance;

	protected double stdev;

	/**
	 * Start at opposite extremes so the first value replaces both. They are not reset in
	 * setValues, so after several calls they hold the extremes of all arrays passed.
	 */
	protected double maxValue = -Double.MAX_VALUE;

	protected double minValue = Double.MAX_VALUE;

	public void Statistic() {
	}

	/**
	 *
	 * Set values
	 */
	public void setValues(final int[] values) {
		double[] doubles = new double[values.length];

		for (int j = 0; j < values.length; j++) {
			doubles[j] = values[j];
		}
		setValues(doubles);
	}

	/**
	 *
	 * Set values
	 */
	public void setValues(final float[] values) {
		double[] doubles = new double[values.length];

		for (int j = 0; j < values.length; j++) {
			doubles[j] = values[j];
		}
		setValues(doubles);
	}

	/**
	 *
	 * Set values, treating each value as the count at its index.
	 */
	public void setValues(final double[] values) {
		variance = 0.0;
		// sum of index * value
		double d = 0.0;
		// The caller's array itself is kept, not a copy.
		samples = values;
		double total = 0;

		for (int j = 0; j < values.length; j++) {
			if (values[j] < minValue) {
				minValue = values[j];
			}

			if (values[j] > maxValue) {
				maxValue = values[j];
			}

			total = total + values[j];
			double ddelta = j * values[j];
			d += ddelta;
			double vdelta = (double) j * j * values[j];
			_log.info(" statistic v[" + j + "]=" + values[j] + "; total=" + total + "; d="
					+ d + "; vdelta=" + vdelta + "; variance=" + variance);

			// vdelta is negative only for a negative count; its absolute value is added, so the
			// sum of j²·v never decreases.
			if (vdelta < 0) {
				vdelta = -vdelta;
			}
			variance += vdelta;
			if ((ddelta < 0) || (vdelta < 0)) {
				System.err.println(" statistic has vdelta or ddelta <0: j=" + j
						+ "; ddelta=" + ddelta + "; vdelta=" + vdelta + "; for value[" + j
						+ "]=" + values[j]);
			}
		}

		_log.info("variance positive?=" + variance + "; total=" + total);
		// Mean is Σj·v / Σv. A zero total gives NaN or an infinite mean and variance.
		mean = d / total;
		double average = total / values.length;
		double temp = 0.0;
		_log.info("mean=" + mean + "; average=" + average);
		// variance2 is only logged; the stored variance comes from the moment formula below.
		for (double value : values) {
			temp += (mean - value) * (mean - value);
		}
		double variance2 = (temp / values.length);
		_log.info("mean=" + mean + "; (double) total)=" + total + "; average="
				+ average + "; variance2=" + variance2);
		_log.info("/=" + variance / total);
		_log.info("^2=" + mean * mean);

		// Variance is E[j²] − mean². Example: {1,2,1} gives total 4, Σj·v 4, mean 1, Σj²·v 6,
		// variance 6/4 − 1 = 0.5, stdev ≈ 0.707.
		variance = (variance / total) - (mean * mean);
		stdev = Math.sqrt(variance);
		_log.info("NEW mean=" + mean + "; variance=" + variance + "; stdev=" + stdev
				+ "; max=" + maxValue + "; min=" + minValue);
	}

	public double getMean() {
		return mean;
	}

	public double getVariance() {
		return variance;
	}

	public double getStdev() {
		return stdev;
	}

	public int getNumSamples() {
		return samples.length;
	}

	public double[] getSamples() {
		return samples;
	}

	public void setSamples(final double[] d) {
		samples = d;
	}

	public void setNumSamples(final int n) {
		// Leaves samples unchanged and only prints a message.
		System.err.println("should not be used!!!");
	}

	////////////////////////////////////////////////////////////////////
	// NOT USED                                  //////////////////////
	//////////////////////////////////////////////////////////////////

	private double getMean_impl__NOT_USED(final int[][] color, final int channel,
			final Interval inter) {
		double sum = 0;
		int numPixels = 0;

		// Both interval ends are inclusive, and the result is the count-weighted mean bin index of
		// one channel.
		for (int j = inter.start; j <= inter.stop; j++) {
			int np = color[channel][j];
			numPixels += np;
			sum += np * j;
		}

		return sum / numPixels;
	}

	double getVariance_impl__NOT_USED(final int[][] color, final int channel,
			final Interval inter) {
		double mean = getMean();

		double temp = 0;

		for (int j = inter.start; j <= inter.stop; j++) {
			int np = color[channel][j];
			double v = np * j;
			v = mean * np;
			temp += (mean - v) * (mean - v);
		}

		return temp / inter.range();
	}
}
