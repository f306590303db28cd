/*
 * Holds references to both points, not copies, so later changes to a or b show through.
 */
package com.esri.sde.sdk.sg;

/**
 * A 3-D segment from a to b, as the 3-D segment intersector takes it.
 */
class SegmentPair3D
{
    Point3D a;
    Point3D b;

    SegmentPair3D(Point3D a, Point3D b)
    {
        this.a = a;
        this.b = b;
    }
}
