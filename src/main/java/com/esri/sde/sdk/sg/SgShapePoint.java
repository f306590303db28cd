/*
 * Adds z and m, visible only within the package, to the inherited x and y; the two-argument
 * constructor leaves both at 0.0.
 */
package com.esri.sde.sdk.sg;

/**
 * A point in coordinate (double) units with z and measure.
 */
public class SgShapePoint extends SgSimpleShapePoint
{
    double z;
    double m;

    public SgShapePoint()
    {
    }

    public SgShapePoint(double x, double y)
    {
        super(x, y);
    }
}
