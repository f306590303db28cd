/*
 * Finds the points where two segments meet and writes them into adjacentOut.items, returning how
 * many were found. It returns 0 when either segment is a single point, and 1 when
 * Intersector.intersect reports 1. Otherwise it collects up to 2 endpoints of one segment that lie
 * on the other, as in a collinear overlap.
 */
package com.esri.sde.sdk.sg;

class IntersectionCollector
{
  static int collectIntersections(GeomPoint fromSeg, GeomPoint relativeSeg, PointCursor adjacentOut)
  {
    boolean traceOn = SgSimpleIntPoint.traceOn;
    int v = 0;
    GeomPoint gp1 = fromSeg;
    GeomPoint gp2 = relativeSeg;

    // A segment whose start equals its end has no direction, so no points are reported for it.
    if (((gp1.start.x == gp1.end.x) && (gp1.start.y == gp1.end.y)) || ((gp2.start.x == gp2.end.x) && (gp2.start.y == gp2.end.y)))
    {
      return 0;
    }

    if (Intersector.intersect(fromSeg.toIntBox(), relativeSeg.toIntBox(), adjacentOut.current()) == 1)
    {
      return 1;
    }

    // Otherwise collect up to two endpoints that lie on the other segment
    for (int i = 0; (i < 4) && (v < 2); i++)
    {
      // Endpoints are checked in this order: relative start, relative end, fromSeg start, fromSeg
      // end. The loop stops once two are stored, so if more qualify, the first two found win.
      switch (i)
      {
      case 0: 
        if (PolygonMath.pointOnSegment(gp1, gp2.start) == 0)
          break;
        adjacentOut.items[(v++)] = gp2.start;
        if (!traceOn)
          break;
      case 1: 
        if (PolygonMath.pointOnSegment(gp1, gp2.end) == 0)
          break;
        adjacentOut.items[(v++)] = gp2.end;
        if (!traceOn)
          break;
      case 2: 
        if (PolygonMath.pointOnSegment(gp2, gp1.start) == 0)
          break;
        adjacentOut.items[(v++)] = gp1.start;
        if (!traceOn)
          break;
      case 3: 
        if (PolygonMath.pointOnSegment(gp2, gp1.end) != 0)
        {
          adjacentOut.items[(v++)] = gp1.end;
        }
        break;
      }

      if (traceOn) {
        break;
      }
    }

    return v;
  }
}
