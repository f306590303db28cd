/*
 * Intersects two integer segments by lifting each IntBox to a 3-D segment with z 0 and calling
 * SegmentIntersector. For a single-point result only its x and y are copied out, and the mode is
 * returned unchanged.
 */
package com.esri.sde.sdk.sg;

/**
 * Intersects two 2-D segments through the 3-D segment intersector with z = 0.
 */
class Intersector
{
  /**
   * Returns 0 for no contact, 1 for a single point, written to x, or 2 for a collinear overlap,
   * which leaves x as it was. Collinear segments meeting only at an end count as an overlap.
   */
  static int intersect (IntBox seg1, IntBox seg2, SgSimpleIntPoint x)
  {
    Point3D p = new Point3D(0, 0, 0);
    int mode = SegmentIntersector.intersect (
        new SegmentPair3D(new Point3D(seg1.x1, seg1.y1, 0), new Point3D(seg1.x2, seg1.y2, 0)),
        new SegmentPair3D(new Point3D(seg2.x1, seg2.y1, 0), new Point3D(seg2.x2, seg2.y2, 0)), p);
    if (mode == 1)
    {
      x.x = p.x;
      x.y = p.y;
    }
    return mode;
  }
}
