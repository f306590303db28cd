/*
 * Static three-way comparators return -1, 0 or 1. They order points by x, then y, and in some
 * methods z and m, and they order ring or arc segments by start point, then end point.
 */
package com.esri.sde.sdk.sg;

class PointComparators
  {
  static int compareSimplePoints(SgSimpleIntPoint pt, SgSimpleIntPoint otherPt)
    {
    // The >= after the inequality check acts as a strict greater-than, giving 1 when pt is larger.
    if(pt.x != otherPt.x)
      return pt.x >= otherPt.x ? 1 : -1;
    if(pt.y != otherPt.y)
      return pt.y >= otherPt.y ? 1 : -1;
    else
      return 0;
    }

  // The same order for points with z and m, which it leaves out
  static int compareSimplePoints(SgIntPoint pt, SgIntPoint otherPt)
    {
    if(pt.x != otherPt.x)
      return pt.x >= otherPt.x ? 1 : -1;
    if(pt.y != otherPt.y)
      return pt.y >= otherPt.y ? 1 : -1;
    else
      return 0;
    }

  /**
   * Segments sharing a start point are ordered by end point, and only segments equal in both
   * compare as 0.
   */
  static int compareRingSegments(RingSegment rs, RingSegment otherRs)
    {
    int status = compareSimplePoints(rs.segment.startPoint, otherRs.segment.startPoint);
    if(status == 0)
      status = compareSimplePoints(rs.segment.endPoint, otherRs.segment.endPoint);
    return status;
    }

  static int compareEdgeRecords(ArcState er, ArcState otherEr)
    {
    int status = compareSimplePoints(er.segment.startPoint, otherEr.segment.startPoint);
    if(status == 0)
      status = compareSimplePoints(er.segment.endPoint, otherEr.segment.endPoint);
    return status;
    }

  /**
   * Compares all four coordinates x, y, z and m in turn, so points that differ only in m still
   * compare unequal.
   */
  static int compareIntPoints(SgIntPoint pt, SgIntPoint otherPt)
    {
    if(pt.x != otherPt.x)
      return pt.x >= otherPt.x ? 1 : -1;
    if(pt.y != otherPt.y)
      return pt.y >= otherPt.y ? 1 : -1;
    if(pt.z != otherPt.z)
      return pt.z >= otherPt.z ? 1 : -1;
    if(pt.m != otherPt.m)
      return pt.m >= otherPt.m ? 1 : -1;
    else
      return 0;
    }

  // Bit 1 of flags also compares z, bit 2 also compares m
  static int compareQuadKeys(QuadKey g, QuadKey otherG, long flags)
    {
    if(g.x != otherG.x)
      return g.x >= otherG.x ? 1 : -1;
    if(g.y != otherG.y)
      return g.y >= otherG.y ? 1 : -1;
    // Example: flags 2 with equal x, y and z still compares m, while flags 0 treats points with
    // equal x and y as equal.
    if((flags & 1L) != 0L && g.z != otherG.z)
      return g.z >= otherG.z ? 1 : -1;
    if((flags & 2L) != 0L && g.m != otherG.m)
      return g.m >= otherG.m ? 1 : -1;
    else
      return 0;
    }
  }
