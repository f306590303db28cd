/*
 * Plain holder of two long-valued endpoints; Intersector lifts each to a 3-D segment with z 0
 * before intersecting.
 */
package com.esri.sde.sdk.sg;

/**
 * Two corners in integer system units: a segment from (x1, y1) to (x2, y2).
 */
class IntBox
{
    long x1;
    long y1;
    long x2;
    long y2;

    IntBox()
    {
    }

    IntBox(long x1, long y1, long x2, long y2)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }
}
