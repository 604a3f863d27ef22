package app.decoder;

import com.google.zxing.ResultPoint;

/**
 * A potential detection candidate.
 */
public final class DetectionCandidate {

    /**
     * Equality and the hash use only frameId, so two candidates from the same frame collide in
     * sets and maps whatever their points.
     */
    private final int frameId;
    private final int[] patternData;
    private final ResultPoint[] points;

    public DetectionCandidate(int frameId, int[] patternData, int min, int max,int y) {
        this.frameId = frameId;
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

    public int getFrameId() {
        return frameId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DetectionCandidate)) {
            return false;
        }
        DetectionCandidate right = (DetectionCandidate) obj;
        return frameId == right.frameId;
    }

    @Override
    public int hashCode() {
        return frameId;
    }

}
