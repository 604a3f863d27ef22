/*
 * Holds reusable count arrays and static helpers for a ZXing one-dimensional reader that matches
 * bar and space counts against fixed patterns. Subclasses fill the buffers through the getters,
 * test the counts with isValidRatio, shift a count with the two variance helpers, and pick a
 * pattern index with findBestPattern.
 */
package app.decoder;

import com.google.zxing.NotFoundException;
import com.google.zxing.oned.OneDReader;

public abstract class AbstractPatternReader extends OneDReader {

    /**
     * Each reader creates these arrays once and the getters hand out the same objects, so values
     * left by one use are still there at the next.
     */
    private final int[] patternCounts = new int[4];
    private final int[] counterBuffer = new int[8];
    private final float[] patternVariances = new float[4];
    private final float[] patternScores = new float[4];
    /**
     * Each of these has half the length of counterBuffer: 8 counters give 4 odd and 4 even slots.
     */
    private final int[] oddCounts = new int[counterBuffer.length / 2];
    private final int[] evenCounts = new int[counterBuffer.length / 2];

    protected AbstractPatternReader() {
        super();
    }

    /**
     * pattern and patternVariance are parallel arrays. The strict comparison sends ties to the
     * lowest index, and an empty pattern makes the final decrement throw.
     */
    protected static void decrementLeastVariance(int[] pattern, float[] patternVariance) {

        int leastVarianceIndex = 0;
        float currentVariance = patternVariance[0];
        for (int i = 1; i < pattern.length; i++) {
            float thisVariance = patternVariance[i];
            if (thisVariance < currentVariance) {
                leastVarianceIndex = i;
                currentVariance = thisVariance;
            }
        }
        pattern[leastVarianceIndex]--;
    }

    protected static void incrementGreatestVariance(int[] pattern, float[] patternVariance) {

        int greatestVarianceIndex = 0;
        float currentVariance = patternVariance[0];
        for (int i = 1; i < pattern.length; i++) {
            float thisVariance = patternVariance[i];
            if (thisVariance > currentVariance) {
                greatestVarianceIndex = i;
                currentVariance = thisVariance;
            }
        }
        pattern[greatestVarianceIndex]++;
    }

    /**
     * Example: counts {5, 5, 1, 1} give 10/12, about 0.83, inside the bounds, and the largest
     * count 5 is below ten times the smallest 1, so the result is true. A zero count fails the
     * spread test, and all zeros give NaN, which fails the range test.
     */
    protected static boolean isValidRatio(int[] counts) {
        int counterSum = counts[0] + counts[1];
        float counterRatio = (float) counterSum / (counterSum + counts[2] + counts[3]);

        if (counterRatio >= 0.7916667F && counterRatio <= 0.89285713F) {

            int minCounter = Integer.MAX_VALUE;
            int maxCounter = Integer.MIN_VALUE;
            for (int count : counts) {
                if (count > maxCounter) {
                    maxCounter = count;
                }
                if (count < minCounter) {
                    minCounter = count;
                }
            }
            return maxCounter < 10 * minCounter;

        } else {
            return false;
        }
    }

    // Returns the first target pattern whose variance against the counts is small enough
    protected static int findBestPattern(int[] counts, int[][] targetPatterns) throws NotFoundException {

        for (int i = 0; i < targetPatterns.length; i++) {
            // The first pattern under the limit wins, so a closer match later in targetPatterns is
            // never reached. 0.45 caps the variance allowed for any single element.
            if (OneDReader.patternMatchVariance(counts, targetPatterns[i], 0.45f) < 0.2f) {
                return i;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    protected final int[] getCounterBuffer() {
        return counterBuffer;
    }

    protected final int[] getPatternCounts() {
        return patternCounts;
    }

    protected final int[] getEvenCounts() {return evenCounts;}

    protected final float[] getPatternScores() {return patternScores;}

    protected final int[] getOddCounts() {
        return oddCounts;
    }

    protected final float[] getPatternVariances() {
        return patternVariances;
    }


}
