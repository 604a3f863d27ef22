package app.decoder;

import com.google.zxing.ResultPoint;

/**
 * A potential detection candidate.
 */
public final class DetectionCandidate {

    /**
     * Equality and the hash use only value, so two candidates with the same value collide in
     * sets and maps whatever their points.
     */
    private final int value;
    private final int[] patternData;
    private final ResultPoint[] points;

    public DetectionCandidate(int value, int[] patternData, int min, int max,int y) {
        this.value = value;
        // The array is kept as passed, so later changes by the caller show through.
        this.patternData = patternData;
        // Two points on row y, spanning min to max.
        points = new ResultPoint[]{new ResultPoint(min, y), new ResultPoint(max, y)};
    }

    public ResultPoint[] getPoints() {
        return points;
    }

    public int[] getPatternData() {
        return patternData;
    }

    public int getValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DetectionCandidate)) {
            return false;
        }
        DetectionCandidate right = (DetectionCandidate) obj;
        return value == right.value;
    }

    @Override
    public int hashCode() {
        return value;
    }

}
