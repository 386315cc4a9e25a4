package com.telmeLix.helpers.faceSwap;

/**
 * Geometry of a face marker (as WorkAreaView.Img holds it) and the index of the face it was.
 */
public class FaceProperties {
    public int width, height;
    public float centerX, centerY;
    public float scaleX, scaleY;
    public float angle;
    public float minX, maxX, minY, maxY;
    /**
     * index of the face this marker was
     */
    public int realPosition;

    /**
     * a plain holder: each argument kept as given
     */
    public FaceProperties(int width, int height, float centerX, float centerY, float scaleX, float scaleY, float angle,
                          float minX, float maxX, float minY, float maxY, int realPosition) {
        this.width = width;
        this.height = height;
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.angle = angle;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
        this.realPosition = realPosition;
    }
}
