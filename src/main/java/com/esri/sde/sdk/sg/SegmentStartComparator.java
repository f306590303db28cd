/*
 * Sorting with this comparator puts edges that leave the same point next to each other and orders
 * each such group by end point. Any non-RingSegment argument makes a cast throw
 * ClassCastException.
 */
package com.esri.sde.sdk.sg;

import java.util.Comparator;

/**
 * Orders RingSegments by the start point of their segment, then by its end point.
 */
class SegmentStartComparator
  implements Comparator
{
  public int compare(Object first, Object second)
  {
    RingSegment firstEdge = (RingSegment)first;
    RingSegment secondEdge = (RingSegment)second;

    // RingSegment counterpart of EdgeSortComparator: start point first, with end point used only
    // to break ties.
    int i = PointComparators.compareIntPoints(firstEdge.segment.startPoint, secondEdge.segment.startPoint);

    // End points decide only when the starts are equal. Edges that are equal at both ends return 0
    // and end up next to each other.
    if (i == 0) {
      i = PointComparators.compareIntPoints(firstEdge.segment.endPoint, secondEdge.segment.endPoint);
    }

    return i;
  }
}
