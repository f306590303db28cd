/*
 * Orders WeightedTriangle objects by descending weight, so 5.0 precedes 2.0, and equal weights
 * compare as 0.
 */
package com.esri.sde.sdk.sg;

import java.util.Comparator;

class WeightComparator implements Comparator
{
  public int compare( Object o1, Object o2 )
  {
    WeightedTriangle a = ( WeightedTriangle ) o1;
    WeightedTriangle b = ( WeightedTriangle ) o2;
    return a.weight != b.weight ? a.weight > b.weight ? -1 : 1 : 0;
  }

  /**
   * Prints a message and returns false for every argument.
   */
  public boolean equals( Object obj )
  {
    System.out.println( "ov_ovcomp... invalid function call (equals)!\n" );
    return false;
  }
}
