/*
 * A plain rectangle of doubles. The public constructor sets all four bounds and the getters return
 * them. Nothing checks that each min is below its max.
 */
package com.esri.sde.sdk.sg;

/**
 * A rectangle in plane (double) coordinates, such as the extent of a shape or a coordinate
 * reference's XY range.
 */
public class SgShapeEnvelope
{
    double minX;
    double minY;
    double maxX;
    double maxY;

    /**
     * Leaves all four bounds at 0.0 for package code to fill in.
     */
    SgShapeEnvelope() {
    }

    public SgShapeEnvelope(double minX, double minY, double maxX, double maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public double getMinX() {
        return minX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMaxY() {
        return maxY;
    }
}
