package zenvaLor.thresholdMethods;

/** The triangle threshold method on a histogram. */
public class Triangle {

    /**
     * A line joins the histogram's peak to the far end of its longer tail; the threshold is the
     * bin of that tail lying farthest below the line.
     *
     * @param data Histogram of gray values.
     * @return the threshold, as a bin index in data.
     */
    public static int triangle(int[] data) {
        int first = -1;
        int last = -1;
        int peak = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] > 0) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
            if (data[i] > data[peak]) {
                peak = i;
            }
        }
        if (first < 0) {
            return 0;
        }
        // the tail end on the side where the histogram runs longer
        int end = (peak - first >= last - peak) ? first : last;
        int threshold = peak;
        double maxDistance = 0;
        int step = end < peak ? -1 : 1;
        for (int i = peak; i != end; i += step) {
            // the vertical distance from the line, which orders the bins as the perpendicular one
            double line = data[end] + (double) (data[peak] - data[end]) * (i - end) / (peak - end);
            double distance = line - data[i];
            if (distance > maxDistance) {
                maxDistance = distance;
                threshold = i;
            }
        }
        return threshold;
    }
}
