/*
 * Tests two 3D segments for intersection and writes a rounded crossing point into x. Non-parallel
 * segments are solved in the x-y plane, the crossing is checked against fixed coordinate windows,
 * and the z of both lines is interpolated there and compared after rounding. Collinear overlapping
 * segments are retried once at depth 1 with y and z swapped, so a pair that is collinear in that
 * view too reports overlap (2).
 */
package com.esri.sde.sdk.sg;

class SegmentIntersector
{
/////////////////////////////////////////////////////////////////////////////////////////
//
// Method:            intersect ()
//
// Return :          -> int ,
//                         0  no intersection
//                         1  single point intersection
//                         2  overlap intersection
//
/////////////////////////////////////////////////////////////////////////////////////////
  static final double EPSILON = SgConstants.EPSILON;
  
  static int intersect (SegmentPair3D seg1, SegmentPair3D seg2, Point3D x)
  {
    return intersectWithDepth (seg1, seg2, x, 0);
  }

  static int intersectWithDepth (SegmentPair3D seg1, SegmentPair3D seg2, Point3D x, int depth)
  {
  double dx1;
  double dx2;
  double dx3;
  double dy1;
  double dy2;
  double dy3;
  double d;
  double t;
  double u;
  double ratio;
  double px;
  double py;
  double ylow;
  double zlow;
  double z1;
  double z2;
  int mode;
  boolean zone1;
  boolean zone2;
  Point3D xx = new Point3D(0, 0, 0);
  Point3D nullPoint3D = new Point3D(0, 0, 0);
  SegmentPair3D horizSeg1 = new SegmentPair3D(nullPoint3D, nullPoint3D);
  SegmentPair3D horizSeg2 = new SegmentPair3D(nullPoint3D, nullPoint3D);

  dx1 = seg1.b.x - seg1.a.x;
  dx2 = seg2.a.x - seg2.b.x;
  dx3 = seg2.a.x - seg1.a.x;

  dy1 = seg1.b.y - seg1.a.y;
  dy2 = seg2.a.y - seg2.b.y;
  dy3 = seg2.a.y - seg1.a.y;

  /* find the determinant to see if the lines are parallel */
  d = dx1 * dy2 - dy1 * dx2;
  // By Cramer's rule t/d is the crossing's fraction along seg1 from a, and u/d its fraction along
  // seg2 from a, since dx2 and dy2 run from seg2.b to seg2.a.
  t = dx3 * dy2 - dy3 * dx2;
  u = dx1 * dy3 - dy1 * dx3;

  if (d == 0.0)			// parallel
  {
    if (t == 0.0 && u == 0.0 &&
        Math.min(seg1.a.x, seg1.b.x) <= Math.max(seg2.a.x, seg2.b.x) &&
        Math.min(seg2.a.x, seg2.b.x) <= Math.max(seg1.a.x, seg1.b.x) &&
        Math.min(seg1.a.y, seg1.b.y) <= Math.max(seg2.a.y, seg2.b.y) &&
        Math.min(seg2.a.y, seg2.b.y) <= Math.max(seg1.a.y, seg1.b.y) &&
        Math.min(seg1.a.z, seg1.b.z) <= Math.max(seg2.a.z, seg2.b.z) &&
        Math.min(seg2.a.z, seg2.b.z) <= Math.max(seg1.a.z, seg1.b.z))
    {
      /* collinear and overlapping in all ranges */
      if (depth != 0)
      {
        return 2;
      }
      /* swap y and z and try again */
      horizSeg1.a.x = seg1.a.x;
      horizSeg1.a.y = seg1.a.z;
      horizSeg1.a.z = seg1.a.y;
      horizSeg1.b.x = seg1.b.x;
      horizSeg1.b.y = seg1.b.z;
      horizSeg1.b.z = seg1.b.y;
      horizSeg2.a.x = seg2.a.x;
      horizSeg2.a.y = seg2.a.z;
      horizSeg2.a.z = seg2.a.y;
      horizSeg2.b.x = seg2.b.x;
      horizSeg2.b.y = seg2.b.z;
      horizSeg2.b.z = seg2.b.y;
      depth++;
      // The recursion goes at most one level, because a collinear pair at depth 1 returns 2
      // without recursing.
      mode = intersectWithDepth (horizSeg1, horizSeg2, xx, depth);
      depth--;
      if (mode == 1)
      {
        // Swaps back so the point is in the original axes.
        x.x = xx.x;
        x.y = xx.z;
        x.z = xx.y;
      }
      return mode;
    }
    else
    {
      return 0;
    }
  }     /* parallel lines.. */
  /* 1 when the crossing lies within both segments */
  mode = (t * (d - t) >= 0.0 && u * (d - u) >= 0.0) ? 1 : 0;
  /* calculate x and y of the crossing */
  ratio = t / d;
  // Example: t = 2, d = 4 gives ratio 0.5, the midpoint of seg1.
  px = ratio * dx1 + seg1.a.x;
  py = ratio * dy1 + seg1.a.y;
  if (depth != 0)
    {
      ylow = -EPSILON;
    }
  else
    {
      ylow = 0.0;
    }
  
  if ((px < 0.0) || (px > EPSILON) || (py < ylow) || (py > EPSILON))
    {
      return 0;
    }
  
  // At depth 0, y must lie in [0, EPSILON] and z in [-EPSILON, EPSILON]; at depth 1, y holds the
  // original z and zlow becomes 0, so each original axis keeps its window.
  zlow = -EPSILON - ylow;

  /* calculate z for x and y location on each line */
  if (Math.abs (dx1) > Math.abs (dy1))
      z1 = ((px - seg1.a.x) / dx1) * (seg1.b.z - seg1.a.z) + seg1.a.z;
  else
    z1 = ((py - seg1.a.y) / dy1) * (seg1.b.z - seg1.a.z) + seg1.a.z;

  // A nonzero d means seg1 spans some x or y, so the larger of |dx1| and |dy1| is never zero and
  // the interpolation never divides by zero.
  if (z1 < zlow || z1 > EPSILON)
    {
      return 0;
    }

  // z2 interpolates from seg2.b toward seg2.a, matching the direction of dx2 and dy2.
  if (Math.abs (dx2) > Math.abs (dy2))
    z2 = ((px - seg2.b.x) / dx2) * (seg2.a.z - seg2.b.z) + seg2.b.z;
  else
    z2 = ((py - seg2.b.y) / dy2) * (seg2.a.z - seg2.b.z) + seg2.b.z;

  if (z2 < zlow || z2 > EPSILON)
    {
      return 0;
    }

  /* the rounded z values of both lines must agree */
  if ((int)(z1 + 0.5) != (int)(z2 + 0.5))
    {
      return 0;
    }

  // (int)(v + 0.5) rounds halves up for non-negative values but truncates toward zero, so -0.7
  // becomes 0.
  x.x = ((int)(px + 0.5));
  x.y = ((int)(py + 0.5));
  x.z = ((int)(z1 + 0.5));

  // A crossing outside a segment still counts as 1 when its rounded point lies within both
  // segments' x, y and z ranges.
  if (mode == 0)
  {
    /* the rounded point may still lie within both segments */
    zone1 = x.x >= Math.min (seg1.a.x, seg1.b.x) && x.x <= Math.max (seg1.a.x, seg1.b.x);
    zone2 = x.x >= Math.min (seg2.a.x, seg2.b.x) && x.x <= Math.max (seg2.a.x, seg2.b.x);

    if (!(zone1 && zone2))
    {
      return 0;
    }

    zone1 = x.y >= Math.min (seg1.a.y, seg1.b.y) && x.y <= Math.max (seg1.a.y, seg1.b.y);
    zone2 = x.y >= Math.min (seg2.a.y, seg2.b.y) && x.y <= Math.max (seg2.a.y, seg2.b.y);

    if (!(zone1 && zone2))
    {
      return 0;
    }

    zone1 = x.z >= Math.min (seg1.a.z, seg1.b.z) && x.z <= Math.max (seg1.a.z, seg1.b.z);
    zone2 = x.z >= Math.min (seg2.a.z, seg2.b.z) && x.z <= Math.max (seg2.a.z, seg2.b.z);

    if (!(zone1 && zone2))
    {
      return 0;
    }

    mode = 1;
  }

  return mode;
  }
}
