/*
 * Checks Statistic's mean and variance for float and double counts, the copy made by
 * HistogramColorStatistic.clone, and Threshold.getThresholds on a histogram with a long tail and
 * on its mirror image.
 */
package zenvaLor;

import static org.junit.Assert.*;

import org.junit.Test;

public class StatisticTest {

    @Test
    public void fractionalCountsAddUpInTheTotal() {
        Statistic s = new Statistic();
        // The samples are counts per value: 0.5 at 0 and 0.5 at 1 total 1, giving mean 0.5 and
        // variance (0.5·0.25 + 0.5·0.25) / 1 = 0.25.
        s.setValues(new float[] {0.5f, 0.5f});
        assertEquals(0.5, s.getMean(), 1e-9);
        assertEquals(0.25, s.getVariance(), 1e-9);
    }

    @Test
    public void varianceOfASixteenBitHistogram() {
        double[] v = new double[65536];
        // One count at 50000 and one at 50002 give mean 50001 and variance 1; the squared values
        // reach about 2.5e9, beyond the int range.
        v[50000] = 1;
        v[50002] = 1;
        Statistic s = new Statistic();
        s.setValues(v);
        assertEquals(50001, s.getMean(), 1e-9);
        assertEquals(1, s.getStdev(), 1e-6);
    }

    @Test
    public void cloneKeepsTheSamplesTheirStatisticsAndTheInterval() {
        // Counts 1, 2, 1 at values 0, 1, 2 give mean 4 / 4 = 1 and variance (1 + 0 + 1) / 4 = 0.5.
        HistogramColorStatistic s = new HistogramColorStatistic(new int[] {1, 2, 1}, new Interval(0, 3));
        HistogramColorStatistic c = s.clone();
        assertArrayEquals(new double[] {1, 2, 1}, c.getSamples(), 0);
        assertEquals(1.0, c.getMean(), 0);
        assertEquals(0.5, c.getVariance(), 1e-9);
        assertTrue(c.getInfo().endsWith("using interval:Interval start=0; stop=3"));
    }

    /** a peak at 60 falling to 10 at 100, then a flat tail up to 200; mirrored it runs from 55 to 195 */
    private static int[] rightTail(boolean mirrored) {
        int[] h = new int[256];
        for (int i = 60; i <= 200; i++) {
            // Integer division gives 1000 at 60 and 1000 − 990 = 10 at 100; mirroring puts value i
            // at 255 − i, so 60…200 becomes 195…55.
            h[mirrored ? 255 - i : i] = i <= 100 ? 1000 - 990 * (i - 60) / 40 : 10;
        }
        return h;
    }

    @Test
    public void rightSideStopsAtTheEndOfTheTail() throws Exception {
        assertArrayEquals(new int[] {60, 64, 68, 72, 76, 80, 84, 88, 92, 96, 100, 200},
                new Threshold().getThresholds(rightTail(false), null, -1));
    }

    @Test
    public void rightSideFindsTheThresholdsOfTheMirroredSlope() throws Exception {
        // The slope thresholds 155…195 are 255 minus the 100…60 of the unmirrored case, while the
        // tail end is 54, one below the mirrored 55.
        assertArrayEquals(new int[] {54, 155, 159, 163, 167, 171, 175, 179, 183, 187, 191, 195},
                new Threshold().getThresholds(rightTail(true), null, -1));
    }
}
