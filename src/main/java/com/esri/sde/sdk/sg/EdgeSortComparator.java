package com.esri.sde.sdk.sg;

import java.util.Comparator;

class EdgeSortComparator
  implements Comparator
{
  public int compare(Object argObj1, Object argObj2)
  {
    ArcState localArcState1 = (ArcState)argObj1;
    ArcState localArcState2 = (ArcState)argObj2;

    // Orders by start point, then by end point on ties, which is the reverse priority of
    // EdgeTieComparator.
    int i = PointComparators.compareIntPoints(localArcState1.segment.startPoint, localArcState2.segment.startPoint);

    if (i == 0) {
      i = PointComparators.compareIntPoints(localArcState1.segment.endPoint, localArcState2.segment.endPoint);
    }

    return i;
  }
}
