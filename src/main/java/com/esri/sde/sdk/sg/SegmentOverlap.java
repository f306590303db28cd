/*
 * Forwards to SegmentIntersect.classify, which drops the intersection point, so only the 0, 1 or 2
 * code comes back.
 */
package com.esri.sde.sdk.sg;

/**
 * The 2-D segment classification under the name ShapeRelator uses for its overlap test.
 */
class SegmentOverlap
{
  /**
   * Returns 2 for a collinear overlap, 1 for a single point and 0 for no contact.
   */
  static int classify (IntBox seg1, IntBox seg2)
  {
    return SegmentIntersect.classify (seg1, seg2);
  }
}
