/*
 * A comparator for sorting ScaledValues. Passing any other type makes the casts throw
 * ClassCastException.
 */
package com.esri.sde.sdk.sg;

import java.util.Comparator;

/**
 * Orders ScaledValues by scale, largest first.
 */
class ScaleDescComparator
  implements Comparator
{
  // Sorts in descending order of scale.
  public int compare(Object first, Object second)
  {
    // Comparing with > and < instead of subtracting keeps the result to -1, 0 or 1. With scales 5
    // and 2 it returns -1, so 5 sorts first.
    ScaledValue firstValue = (ScaledValue)first;
    ScaledValue secondValue = (ScaledValue)second;

    // Larger scale sorts first; equal scales return 0 and keep their order under a stable sort.
    return firstValue.scale > secondValue.scale ? -1 : firstValue.scale < secondValue.scale ? 1 : 0;
  }
}
