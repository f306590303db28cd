/*
 * A mutable integer point with four coordinates. Package code writes x and y directly, and other
 * packages can change only z and m.
 */
package com.esri.sde.sdk.sg;

/**
 * A point in integer system units with z and measure.
 */
public class SgIntPoint implements Cloneable
{
    long x;
    long y;
    long z;
    long m;

    public SgIntPoint()
    {
    }

    public SgIntPoint(long x, long y, long z, long m)
    {
        this.x = x;
        this.y = y;
        this.z = z;
        this.m = m;
    }

    public Object clone()
    {
        // The class implements Cloneable, so super.clone cannot throw here. The copy is shallow,
        // which is complete because every field is a primitive long.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public long getX()
    {
        return x;
    }

    public long getY()
    {
        return y;
    }

    public long getZ()
    {
        return z;
    }

    public long getM()
    {
        return m;
    }

    public void setZ(long z)
    {
        this.z = z;
    }

    public void setM(long m)
    {
        this.m = m;
    }
}
