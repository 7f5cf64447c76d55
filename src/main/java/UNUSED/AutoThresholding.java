package UNUSED;

import zenvaLor.thresholdMethods.Triangle;

/** Runs a threshold method chosen by its name. */
public class AutoThresholding {

    /**
     * @param method the method's name: "Triangle"
     * @param histogram Histogram of gray values.
     * @return the threshold, as a bin index in the histogram.
     */
    public int getThreshold(String method, int[] histogram) {
        if ("Triangle".equals(method)) {
            return Triangle.triangle(histogram);
        }
        throw new IllegalArgumentException("unknown threshold method:" + method);
    }
}
