/*
 * Comparator that sorts EdgeRecord objects by the magnitude of length, breaking ties by sign.
 */
package com.esri.sde.sdk.sg;

import java.util.Comparator;

class EdgeRecordComparator implements Comparator
{
  /**
   * Orders edge records by absolute length, smallest first. For equal magnitudes the positive length
   * sorts before the negative.
   */
  public int compare( Object o1, Object o2 )
  {
    EdgeRecord p = ( EdgeRecord ) o1;
    EdgeRecord q = ( EdgeRecord ) o2;
    double pt = Math.abs( p.length );
    double qt = Math.abs( q.length );
    if( pt > qt )
      return 1;
    if( pt < qt )
      return -1;
    // Example: 3 and -3 tie on magnitude, and since 3 > -3 the result is -1, so 3 sorts first; -2
    // sorts before 5 because 2 < 5.
    if( p.length < q.length )
      return 1;
    if( p.length > q.length )
      return -1;
    return 0;
  }

  public boolean equals( Object obj )
  {
    System.out.println( "ov_arabscomp... invalid function call (equals)!\n" );
    return false;
  }
}
