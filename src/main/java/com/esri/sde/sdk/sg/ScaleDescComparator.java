package com.esri.sde.sdk.sg;

import java.util.Comparator;

/**
 * Orders ScaledValues by scale, largest first.
 */
class ScaleDescComparator
  implements Comparator
{
  // Sorts in descending order of scale.
  public int compare(Object argObj1, Object argObj2)
  {
    ScaledValue localScaledValue1 = (ScaledValue)argObj1;
    ScaledValue localScaledValue2 = (ScaledValue)argObj2;

    // Larger scale sorts first; equal scales return 0 and keep their order under a stable sort.
    return localScaledValue1.scale > localScaledValue2.scale ? -1 : localScaledValue1.scale < localScaledValue2.scale ? 1 : 0;
  }
}
