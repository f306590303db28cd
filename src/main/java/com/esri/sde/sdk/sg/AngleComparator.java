package com.esri.sde.sdk.sg;

import java.util.Comparator;

class AngleComparator
  implements Comparator
{
  // Sorts in descending order of angle.
  public int compare(Object argObj1, Object argObj2)
  {
    ArcEntry localArcEntry1 = (ArcEntry)argObj1;
    ArcEntry localArcEntry2 = (ArcEntry)argObj2;

    // Equal angles return 0; arguments that are not ArcEntry throw ClassCastException.
    return localArcEntry1.angle > localArcEntry2.angle ? -1 : localArcEntry1.angle < localArcEntry2.angle ? 1 : 0;
  }
}
