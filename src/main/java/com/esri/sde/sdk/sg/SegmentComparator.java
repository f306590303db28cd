package com.esri.sde.sdk.sg;

import java.util.Comparator;

class SegmentComparator
  implements Comparator
{
  public int compare(Object argObj1, Object argObj2)
  {
    RingSegment localRingSegment1 = (RingSegment)argObj1;
    RingSegment localRingSegment2 = (RingSegment)argObj2;

    // Same key order as EdgeTieComparator, but for RingSegment: end point first, then start point
    // on ties.
    int i = PointComparators.compareIntPoints(localRingSegment1.segment.endPoint, localRingSegment2.segment.endPoint);

    if (i == 0) {
      i = PointComparators.compareIntPoints(localRingSegment1.segment.startPoint, localRingSegment2.segment.startPoint);
    }

    return i;
  }
}
