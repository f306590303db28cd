/*
 * Comparator over ArcEntry objects by angle; any other argument type fails the cast with
 * ClassCastException.
 */
package com.esri.sde.sdk.sg;

import java.util.Comparator;

class AngleComparator
  implements Comparator
{
  // Sorts in descending order of angle.
  public int compare(Object first, Object second)
  {
    ArcEntry firstEntry = (ArcEntry)first;
    ArcEntry secondEntry = (ArcEntry)second;

    // Equal angles return 0, so sorting keeps their order.
    return firstEntry.angle > secondEntry.angle ? -1 : firstEntry.angle < secondEntry.angle ? 1 : 0;
  }
}
