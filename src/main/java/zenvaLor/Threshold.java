/*
 * Finds several threshold positions in a gray-value histogram by applying the triangle method from
 * Triangle again and again to shrinking intervals on both sides of a first threshold.
 * getThresholds clears the shared map tMap, runs test to fill it with position-to-count entries,
 * and returns the positions in sorted order. test moves outward using goDownTheSlope, which
 * follows stretches where the histogram does not rise, and getIntervalThreshold, which copies an
 * interval (reversed on the right side) before running the triangle method on it. getNumberOfItems
 * supplies the counts behind the stop ratio. smooth is a separate 3-tap smoother, and getInfo
 * formats thresholdValues, which callers must set.
 */
package zenvaLor;

import zenvaLor.thresholdMethods.Triangle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class Threshold {

    private static final Logger _log = Logger.getLogger(Threshold.class.getName());

    /**
     * Starts at Double.MIN_VALUE, which is the smallest positive double, not the most negative
     * one.
     */
    public double interclassVariance = Double.MIN_VALUE;
    public int[] thresholdValues;

    /**
     * Maps each threshold position to the histogram count there; the keys make repeated positions
     * collapse into one entry.
     */
    private HashMap<Integer, Integer> tMap = new HashMap<Integer, Integer>();
    
    /**
     * Direction codes for goDownTheSlope; any other value makes it return -1 without walking.
     */
    private static final int LEFT = -1;
    private static final int RIGHT = 1;

    public int thresholdPixel;


    /**
     *
     * @param data Histogram of gray values.
     * @return Sorted threshold positions found in the histogram.
     */
    public int[] getThresholds(int[] data, Statistic stats, int maxSideThresholdNumber)
            throws Exception {

        
        _log.debug("getThresholds: maxSideThresholdNumber:" + maxSideThresholdNumber);

        // Without this, positions from an earlier call would still be in the map and would show up
        // in the result.
        tMap.clear();

        // A ratio of 0.01 stops each side once fewer than 1% of all counted items lie beyond the
        // current position.
        this.test(data,  maxSideThresholdNumber, 0.01f);

        int[] t = new int[tMap.keySet().size()];
        
        // HashMap keys have no order, so they are sorted here to return ascending positions.
        List<Integer> keys = new ArrayList<Integer>(tMap.keySet());
        Collections.sort(keys);
        
        Iterator myIteratorKeys = keys.iterator();
        int i = 0;
        while (myIteratorKeys.hasNext()) {
            Integer key = (Integer) myIteratorKeys.next();
            Integer value = tMap.get(key);
            _log.debug("HOHOHO: t[" + i + "]=" + key + "  value:" + value);
            t[i] = key.intValue();
            i = i + 1;
        }

        return t;
    }

    /**
     * Weighted 3-point smoothing; the default weights sum to 1, so a flat histogram keeps its
     * level.
     */
    public int[] smooth(int[] data, int dMask[]) {
        
        double mask[] = {0.25d, 0.5d, 0.25d};
        
        // Custom weights come from an int array, so 1,2,1 gives sums four times the default scale;
        // any length other than 3 silently keeps the default.
        if (dMask != null && dMask.length == 3) {
            _log.debug("use custom masks");
            mask[0] = dMask[0];
            mask[1] = dMask[1];
            mask[2] = dMask[2];
        }
        // Only indices 1 to length-2 are written, so the first and last bins of the result stay 0.
        int newData[] = new int[data.length];
        for (int j = 1; j < data.length - 1; j++) {
            double smooth = 0.0f;
            for (int i = 0; i < mask.length; i++) {
                // For data 4,8,4 at j=1 with default weights: 1.0 + 4.0 + 1.0 = 6.0.
                double delta = data[j - 1 + i] * mask[i];
                _log.debug(" data[" + j + "][" + i + "]: delta=" + delta);
                smooth = smooth + delta;
            }
            _log.debug(" data[" + j + "]:" + data[j] + "; smoothed:" + smooth);
            // The cast truncates, so 6.75 becomes 6.
            newData[j] = (int) smooth;
        }
        return newData;
    }

    /**
     * Stores a first triangle threshold for the whole histogram, then adds thresholds to its left
     * and then to its right until the items left drop below ratioLimit of the total, the walk hits
     * an edge, or the count limit is passed.
     */
    private void test(int[] data, int limitWanted, float ratioLimit) throws Exception {

        _log.debug("test; with limitWanted:" + limitWanted + "; ratioLimit=" + ratioLimit);
        boolean finished = false;

        int numFound = 0;

        // Stop is length-1, and the ascending copy excludes stop, so the triangle sees bins 0 to
        // length-2.
        int t = this.getIntervalThreshold(data, 0, data.length - 1);

        _log.debug("HIHIHI: FIRST t[" + numFound + "]=" + t);
        Integer key = new Integer(t);
        Integer value = new Integer(data[t]);
        tMap.put(key, value);
        numFound = numFound + 1;

        // A first threshold at either edge leaves no room for a side walk, so only that one
        // threshold is kept.
        if (t <= 1) {
            System.err.println("HIHIHI: FIRST t ON BORDER");
            return;
        }
        if (t >= (data.length - 2)) {
            System.err.println("HIHIHI: FIRST t ON BORDER");
            return;
        }

        // Stepping one bin left means the left walk starts just below the first threshold;
        // startSlope remembers that spot for the right side.
        t = t - 1;
        
        int startSlope = t;

        int numLeft = 0;
        int numRight = 0;
        int nx;
        int numItems;
        float ratio;


        int sumItems = this.getNumberOfItems(data, 0, data.length - 1);
        _log.debug("\nHIHIHI: sumItems:" + sumItems);


        // left side
        _log.debug("\nHIHIHI: test LEFT SIDE");
        while (!finished) {

            numItems = getNumberOfItems(data, 0, t);
            ratio = (float) numItems / sumItems;
            _log.debug("HIHIHI: test numItems 0=" + numItems + "; sumItems=" + sumItems + "; remaining ratio=" + ratio);

            if (ratio < ratioLimit) {
                _log.debug("HIHIHI: LEFT ratioLimit reached 0");
                break;
            }

            // The left side's own item count is passed, so inside the walk the ratio is measured
            // against that count, not against sumItems.
            nx = this.goDownTheSlope(data, t, LEFT, numItems, ratioLimit);

            _log.debug("HIHIHI: goDownTheSlope[" + numFound + "] LEFT to:" + nx);


            numItems = getNumberOfItems(data, 0, nx);
            ratio = (float) numItems / sumItems;
            _log.debug("HIHIHI: test numItems 1=" + numItems + "; sumItems=" + sumItems + "; remaining ratio=" + ratio);

            // goDownTheSlope reports running off the edge as -1, which ends the side here.
            if (nx <= 0) {
                finished = true;
                _log.debug("HIHIHI: LEFT side reached");
            } else if (ratio < ratioLimit) {
                finished = true;

                Integer value2 = new Integer(data[nx]);
                tMap.put(nx, value2);

                _log.debug("HIHIHI: LEFT ratioLimit reached 1");
            } else if (limitWanted > 0 && numFound > limitWanted) {
                finished = true;
                _log.debug("HIHIHI: LEFT num threshold limit reached");
            } else {
                

                // Ascending call with start 0, so the index returned by the triangle method is
                // already a position in data.
                t = this.getIntervalThreshold(data, 0, nx);
                _log.debug("HIHIHI: t[" + numFound + "] t:" + t);
                Integer key2 = new Integer(t);
                if (!tMap.containsKey(key2)) {
                    Integer value2 = new Integer(data[t]);
                    tMap.put(key2, value2);
                } else {
                    _log.debug("HIHIHI: t[" + numFound + "] t:" + t + " ALREADY STORED");
                }
                // Moving one bin left keeps the next walk from starting on the threshold just
                // stored.
                t = t - 1;
                if (t <= 0) {
                    finished = true;
                }
                numLeft = numLeft + 1;
            }
            numFound = numFound + 1;
        }


        
        // right side
        finished = false;
        // The right walk starts at the first threshold's own position.
        t = startSlope + 1;
        
        _log.debug("\nHIHIHI: test RIGHT SIDE");
        while (!finished) {

            numItems = getNumberOfItems(data, t, data.length - 1);
            ratio = (float) numItems / sumItems;
            _log.debug("HIHIHI: test numItems 0=" + numItems + "; sumItems=" + sumItems + "; remaining ratio=" + ratio);

            if (ratio < ratioLimit) {
                _log.debug("HIHIHI: LEFT ratioLimit reached 0");
                break;
            }

            nx = this.goDownTheSlope(data, t, RIGHT, numItems, ratioLimit);

            _log.debug("HIHIHI: goDownTheSlope[" + numFound + "] RIGHT to:" + nx);
            if (nx <= 0) {
                finished = true;
                _log.debug("HIHIHI: RIGHT side reached");
            } else if ((float) getNumberOfItems(data, nx, data.length - 1) / sumItems < ratioLimit) {
                finished = true;
                
                Integer value2 = new Integer(data[nx]);
                tMap.put(nx, value2);
                
                _log.debug("HIHIHI: LEFT ratioLimit reached 1");

            } else if (limitWanted > 0 && numFound > limitWanted) {
                finished = true;
                _log.debug("HIHIHI: RIGHT num threshold limit reached");

            } else {


                // With start above stop this is the descending case: it copies bins from the last
                // one down to nx+1 and maps the result back from the top.
                t = this.getIntervalThreshold(data, data.length - 1, nx);
                _log.debug("HIHIHI: t[" + numFound + "] t:" + t);
                Integer key2 = new Integer(t);
                if (!tMap.containsKey(key2)) {
                    Integer value2 = new Integer(data[t]);
                    tMap.put(key2, value2);
                } else {
                    _log.debug("HIHIHI: t[" + numFound + "] t:" + t + " ALREADY STORED");
                }
                // Moving one bin right keeps the next walk from starting on the stored threshold.
                t = t + 1;
                if (t >= (data.length - 1)) {
                    finished = true;
                }

                numRight = numRight + 1;
            }
            numFound = numFound + 1;
        }
    }

    public final int getNumberOfItems(int[] data, int start, int stop) {
        // Both bounds are inclusive, and start greater than stop gives 0.
        int sumItems = 0;
        for (int k = start; k <= stop; k++) {
            sumItems = sumItems + data[k];
        }
        _log.info("### getNumberOfItemss: start=" + start + "; stop=" + stop + "; number of pixels=" + sumItems);
        return sumItems;
    }

    /**
     * Walks from xStart in the given direction while the histogram does not rise
     * and the remaining share of items stays above ratioLimit.
     * @return position where the walk stopped, or -1 if it ran off the edge.
     */
    public int goDownTheSlope(int[] data, int xStart, int direction, int sumItems, float ratioLimit) {
        _log.debug("goDownTheSlope: xStart:" + xStart + "; dir=" + direction);
        int bump = -1;
        int numItems;
        float ratio;
        // cur starts at data[xStart], so on the first pass the rise check cannot fire and only the
        // ratio check can.
        int cur = data[xStart];
        if (direction == LEFT) {
            // The loop ends at k=1, so reaching the left edge without stopping returns -1.
            // Example: data 5,3,2,4,6 from xStart 4 moves past 6, 4 and 2, then stops at k=1
            // because 3 > 2, if the ratio stays above the limit.
            for (int k = xStart; k > 0; k--) {
                if (data[k] > cur) {
                    bump = k;
                    break;
                }
                
                numItems = this.getNumberOfItems(data, 0, k);
                ratio = (float) numItems / sumItems;
                // The walk also stops, at k, once the share of items from 0 to k falls below
                // ratioLimit.
                if (ratio < ratioLimit) {
                    bump = k;
                    break;
                }
                cur = data[k];
            }
        } else if (direction == RIGHT) {
            // Walking right can go up to the last index; passing it without a stop returns -1.
            for (int k = xStart; k < data.length; k++) {
                if (data[k] > cur) {
                    bump = k;
                    break;
                }
                
                numItems = this.getNumberOfItems(data, k, data.length  - 1);
                ratio = (float) numItems / sumItems;
                if (ratio < ratioLimit) {
                    bump = k;
                    break;
                }
                
                cur = data[k];
            }
        }
        return bump;
    }

    private boolean doInterval(int[] data, Interval interval, int endOf)
            throws Exception {
        int dmax = Integer.MIN_VALUE;
        int xMax = 0;
        // The comparison is strict, so when counts tie the earliest index of the largest count
        // wins.
        for (int i = 0; i < data.length; i++) {
            if (data[i] > dmax) {
                xMax = i;
                dmax = data[i];
            }
        }
        _log.debug("HOHOHO: doInterval xMax=" + xMax + "; dmax=" + dmax);

        this.getIntervalThreshold(data, 0, xMax);
        int t2 = this.getIntervalThreshold(data, data.length, xMax) + xMax;

        // The boolean depends only on endOf: true when it is greater than 2.
        if (endOf > 2) {
            return true;
        }
        return false;
    }

    /**
     *
     * @param data Histogram of gray values.
     * @param start Initial point of the data array.
     * @param stop Final point of the data array.
     * @return Triangle threshold of the interval, as a position in data.
     */
    private int getIntervalThreshold(int[] data, int start, int stop) throws Exception {
        // Negative bounds throw before any copy is made.
        if (start < 0 || stop < 0) {
            throw new Exception("getIntervalThreshold : start and stop can not be negative:" + start + "; " + stop);
        }

        _log.info("HOHOHO: getIntervalThreshold start=" + start + "; stop=" + stop);
        int threshold = -1;

        if (stop > start) {
            _log.info("HOHOHO: getIntervalThreshold : ascending");
            // The copy covers start up to stop-1, and the triangle index is returned without
            // adding start.
            int data2[] = new int[stop - start];
            for (int i = 0; i < data2.length; i++) {
                data2[i] = data[start + i];
            }
            threshold = Triangle.triangle(data2);
            _log.info("HOHOHO: getIntervalThreshold not reversed:" + threshold);
        } else {
            _log.info("HOHOHO: getIntervalThreshold : descending");
            // interval copied in reverse order, result mapped back from start
            int data2[] = new int[start - stop];
            for (int i = 0; i < data2.length; i++) {
                data2[i] = data[start - i];
            }

            _log.info("HOHOHO: getIntervalThreshold reversed 0:" + Triangle.triangle(data2));
            // Example: start 9, stop 5 copies data[9], data[8], data[7], data[6]; a triangle
            // result of 1 maps to 9 - 1 = 8. When start equals stop, the copy is empty.
            threshold = start - Triangle.triangle(data2);

            _log.info("HOHOHO: getIntervalThreshold reversed 1:" + threshold);
        }

        return threshold;
    }

    public int[] getThresholds__not_used(int[] data, int numWanted) {
        return null;
    }

    public String getInfo() {
        StringBuilder sb = new StringBuilder();
        // thresholdValues must already be set by the caller, because its length is read directly.
        sb.append("Threshold info: \n numbers of thresholds:" + this.thresholdValues.length);

        String tmp = "\n        ";
        // Commas go only between values, so 3,7,12 becomes "3, 7, 12" on an indented new line.
        for (int k = 0; k < thresholdValues.length; k++) {
            if (k > 0) {
                tmp = tmp + ", ";
            }
            tmp = tmp + this.thresholdValues[k];
        }
        sb.append(tmp);

        return sb.toString();
    }
}
