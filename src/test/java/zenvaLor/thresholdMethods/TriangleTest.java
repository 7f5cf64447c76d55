/*
 * Checks Triangle.triangle on a histogram with a long flat tail, on its mirror image and on an
 * empty one, and checks that AutoThresholding picks its method by name.
 */
package zenvaLor.thresholdMethods;

import static org.junit.Assert.*;

import org.junit.Test;

import UNUSED.AutoThresholding;

public class TriangleTest {

    /** a peak at 60 falling to 10 at 100, then a flat tail up to 200 */
    private static int[] rightTail() {
        int[] h = new int[256];
        for (int i = 60; i <= 200; i++) {
            h[i] = i <= 100 ? 1000 - 990 * (i - 60) / 40 : 10;
        }
        return h;
    }

    @Test
    public void thresholdIsTheKneeOfTheLongerTail() {
        // The slope falls from 1000 at 60 to 10 at 100, where the flat tail begins; mirrored, that
        // knee lies at 255 − 100 = 155.
        assertEquals(100, Triangle.triangle(rightTail()));

        int[] mirrored = new int[256];
        int[] h = rightTail();
        for (int i = 0; i < 256; i++) {
            mirrored[255 - i] = h[i];
        }
        assertEquals(155, Triangle.triangle(mirrored));

        // An all-zero histogram gives 0.
        assertEquals(0, Triangle.triangle(new int[256]));
    }

    @Test
    public void autoThresholdingRunsTheNamedMethod() {
        assertEquals(100, new AutoThresholding().getThreshold("Triangle", rightTail()));
        try {
            // A name AutoThresholding does not run must throw IllegalArgumentException; returning
            // normally reaches fail.
            new AutoThresholding().getThreshold("Otsu", rightTail());
            fail("unknown method");
        } catch (IllegalArgumentException expected) {
        }
    }
}
