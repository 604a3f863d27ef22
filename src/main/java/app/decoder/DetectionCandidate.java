package app.decoder;

import core.ScanPoint;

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
    private final ScanPoint[] points;

    public DetectionCandidate(int frameId, int[] patternData, int min, int max,int y) {
        this.frameId = frameId;
        // The array is kept as passed, so later changes by the caller show through.
        this.patternData = patternData;
        // Two points on row y, spanning min to max.
        points = new ScanPoint[]{new ScanPoint(min, y), new ScanPoint(max, y)};
    }

    public ScanPoint[] getPoints() {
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
