/*
 * A holder of three long coordinates, set by the constructor. The fields are not final, so they
 * can change afterwards.
 */
package com.esri.sde.sdk.sg;

/**
 * A point in integer system units with z, as the 3-D segment intersector takes and returns it.
 */
class Point3D
{
    long x;
    long y;
    long z;

    Point3D(long x, long y, long z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
