/*
 * A mutable double x,y point and the base class of SgShapePoint; the setters let other packages
 * change the coordinates.
 */
package com.esri.sde.sdk.sg;

/**
 * A point in coordinate (double) units.
 */
public class SgSimpleShapePoint
{
    double x;
    double y;

    public SgSimpleShapePoint()
    {
    }

    public SgSimpleShapePoint(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }

    public void setX(double x)
    {
        this.x = x;
    }

    public void setY(double y)
    {
        this.y = y;
    }
}
