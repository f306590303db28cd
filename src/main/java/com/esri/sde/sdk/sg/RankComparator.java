/*
 * Orders RankedItem objects by ascending rank, with equal ranks comparing as 0.
 */
package com.esri.sde.sdk.sg;

import java.util.Comparator;

class RankComparator implements Comparator
{
  public int compare( Object o1, Object o2 )
  {
    RankedItem a = ( RankedItem ) o1;
    RankedItem b = ( RankedItem ) o2;
    return a.rank > b.rank ? 1 : a.rank < b.rank ? -1 : 0;
  }

  /**
   * Prints a message and returns false for every argument.
   */
  public boolean equals( Object obj )
  {
    System.out.println( "ov_rfcomp... invalid function call (equals)!\n" );
    return false;
  }
}
