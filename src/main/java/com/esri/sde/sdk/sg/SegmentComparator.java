/*
 * Orders RingSegment objects by segment end point, comparing start points only when the ends are
 * equal.
 */
package com.esri.sde.sdk.sg;

import java.util.Comparator;

class SegmentComparator
  implements Comparator
{
  public int compare(Object first, Object second)
  {
    RingSegment firstEdge = (RingSegment)first;
    RingSegment secondEdge = (RingSegment)second;

    int i = PointComparators.compareIntPoints(firstEdge.segment.endPoint, secondEdge.segment.endPoint);

    // A zero here means the end points tie.
    if (i == 0) {
      i = PointComparators.compareIntPoints(firstEdge.segment.startPoint, secondEdge.segment.startPoint);
    }

    return i;
  }
}
