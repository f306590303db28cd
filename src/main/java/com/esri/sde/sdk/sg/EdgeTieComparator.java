package com.esri.sde.sdk.sg;

import java.util.Comparator;

class EdgeTieComparator
  implements Comparator
{
  public int compare(Object argObj1, Object argObj2)
  {
    ArcState localArcState1 = (ArcState)argObj1;
    ArcState localArcState2 = (ArcState)argObj2;

    // Orders by end point first and breaks ties on start point, so two segments are equal only
    // when both points match.
    int i = PointComparators.compareIntPoints(localArcState1.segment.endPoint, localArcState2.segment.endPoint);

    if (i == 0) {
      i = PointComparators.compareIntPoints(localArcState1.segment.startPoint, localArcState2.segment.startPoint);
    }

    return i;
  }
}
