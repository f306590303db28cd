/*
 * Passes both segments and x straight to Intersector.intersect and returns its code unchanged.
 */
package com.esri.sde.sdk.sg;

/**
 * The 2-D segment intersection under the name ShapeOverlay uses; see Intersector.
 */
class SegmentIntersection
{
  /**
   * Returns 1 for a single point, written to x, 2 for a collinear overlap and 0 for no contact.
   */
  static int intersect (IntBox seg1, IntBox seg2, SgSimpleIntPoint x)
  {
    return Intersector.intersect (seg1, seg2, x);
  }
}
