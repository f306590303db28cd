/*
 * Comparator that sorts OverlayEvent objects; each key is tested only when all earlier keys are
 * equal.
 */
package com.esri.sde.sdk.sg;

/**
 * Orders overlay events by source, then by vertex, then by the squared distance of their point
 * from that vertex, so the events of each segment follow it in order along the segment.
 */
class EventComparator implements EventOrder
{
  public int compare( Object o1, Object o2 )
  {
    OverlayEvent a = ( OverlayEvent ) o1;
    OverlayEvent b = ( OverlayEvent ) o2;

    if ( a.source != b.source )
      return a.source < b.source ? -1 : 1;

    if ( a.vertex != b.vertex )
      return a.vertex < b.vertex ? -1 : 1;

    double adx = a.point.x - a.points.items[a.vertex].x;
    double ady = a.point.y - a.points.items[a.vertex].y;
    double bdx = b.point.x - b.points.items[b.vertex].x;
    double bdy = b.point.y - b.points.items[b.vertex].y;
    // Squared distances keep the same order without a square root. Example: with the vertex at
    // (0,0), points (3,4) and (1,1) give 25 and 2, so (1,1) sorts first.
    double ad = adx * adx + ady * ady;
    double bd = bdx * bdx + bdy * bdy;

    return ad < bd ? -1 : ad > bd ? 1 : 0;
  }
}
