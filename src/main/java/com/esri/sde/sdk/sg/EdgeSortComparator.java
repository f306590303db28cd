/*
 * Orders ArcState edges by segment start point, comparing end points only when the starts are
 * equal.
 */
package com.esri.sde.sdk.sg;

import java.util.Comparator;

class EdgeSortComparator
  implements Comparator
{
  public int compare(Object first, Object second)
  {
    ArcState firstEdge = (ArcState)first;
    ArcState secondEdge = (ArcState)second;

    int i = PointComparators.compareIntPoints(firstEdge.segment.startPoint, secondEdge.segment.startPoint);

    // A zero here means the start points tie.
    if (i == 0) {
      i = PointComparators.compareIntPoints(firstEdge.segment.endPoint, secondEdge.segment.endPoint);
    }

    return i;
  }
}
