/*
 * Three entry points over one Intersector call. intersect hands back the point, while classify and
 * intersects drop it.
 */
package com.esri.sde.sdk.sg;

/**
 * The 2-D segment intersection under the names the relate and topology code use; see Intersector.
 */
class SegmentIntersect
{
  /**
   * Returns 0 for no contact, 1 for a single point, written to x, or 2 for a collinear overlap.
   */
  static int intersect (IntBox seg1, IntBox seg2, SgSimpleIntPoint x)
  {
    return Intersector.intersect (seg1, seg2, x);
  }

  /**
   * Returns 0, 1 or 2 as intersect does, without the point.
   */
  static int classify (IntBox seg1, IntBox seg2)
  {
    // A fresh point receives the intersection for each call, so the caller need not supply one. It
    // is thrown away afterwards.
    return Intersector.intersect (seg1, seg2, new SgSimpleIntPoint());
  }

  /**
   * Returns 0 when the segments have no point in common, else 1 or 2 as classify does.
   */
  static int intersects (IntBox seg1, IntBox seg2)
  {
    // Any nonzero result means the segments touch, so callers can use it as a yes/no test.
    return classify (seg1, seg2);
  }
}
