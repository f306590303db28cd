/*
 * Finds where a segment crosses the arc's circle by solving a quadratic in the segment parameter
 * t, then rounds each root to an integer point and keeps it only if it falls in the segment's box
 * and on the arc.
 */
package com.esri.sde.sdk.sg;

/**
 * Intersects a segment with an arc: the circle around the triple's third point with radius area,
 * kept to the points that pass TriangleTest.containsPoint, as in ArcArcIntersector.
 */
class ArcLineIntersector
{
  /**
   * Writes up to 2 rounded points lying on the segment and on the arc to out from out.index, the
   * one nearer the segment's start first, and returns their number.
   */
  static int intersect (IntBox seg, PointTriple arc, PointCursor out)
  {
    double dx = seg.x2 - seg.x1;
    double dy = seg.y2 - seg.y1;
    double fx = seg.x1 - arc.third.x;
    double fy = seg.y1 - arc.third.y;
    // The point at t along the segment is on the circle where a*t*t + 2*b*t + c = 0.
    double a = dx * dx + dy * dy;
    double b = fx * dx + fy * dy;
    double c = fx * fx + fy * fy - arc.area * arc.area;
    // This is a quarter discriminant, since b is half the linear term. Example: segment (0,0) to
    // (10,0), centre (5,0), area 3 gives a 100, b -50, c 16 and disc 900, so t is 0.2 and 0.8,
    // giving points (2,0) and (8,0).
    double disc = b * b - a * c;
    int n = 0;

    // A zero-length segment gives a zero a, which would divide by zero below.
    if (disc < 0.0 || a == 0.0)
      return 0;
    for (int k = -1; k <= 1; k += 2)
    {
      double t = (-b + k * Math.sqrt(disc)) / a;
      SgSimpleIntPoint p = new SgSimpleIntPoint(Math.round(seg.x1 + t * dx), Math.round(seg.y1 + t * dy));
      // The rounded point must lie in the segment's box and on the arc; a second root that rounds
      // to the first point is dropped.
      if (p.x >= Math.min(seg.x1, seg.x2) && p.x <= Math.max(seg.x1, seg.x2)
          && p.y >= Math.min(seg.y1, seg.y2) && p.y <= Math.max(seg.y1, seg.y2)
          && TriangleTest.containsPoint(p, arc) == 1
          && (n == 0 || out.current().x != p.x || out.current().y != p.y))
        out.items[out.index + n++] = p;
    }
    return n;
  }
}
