package com.esri.sde.sdk.sg;

import java.util.Comparator;

/**
 * Orders RingSegments by the start point of their segment, then by its end point.
 */
class SegmentStartComparator
  implements Comparator
{
  public int compare(Object argObj1, Object argObj2)
  {
    RingSegment localRingSegment1 = (RingSegment)argObj1;
    RingSegment localRingSegment2 = (RingSegment)argObj2;

    // RingSegment counterpart of EdgeSortComparator: start point first, with end point used only
    // to break ties.
    int i = PointComparators.compareIntPoints(localRingSegment1.segment.startPoint, localRingSegment2.segment.startPoint);

    if (i == 0) {
      i = PointComparators.compareIntPoints(localRingSegment1.segment.endPoint, localRingSegment2.segment.endPoint);
    }

    return i;
  }
}
