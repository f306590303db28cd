package com.esri.sde.sdk.sg;

import java.util.Comparator;

class BoundsComparator implements Comparator
{
  /**
   * Lexicographic order on the second vertex, then the first, then the third, each by x and then
   * y. It returns 0 only when all three vertices match.
   */
  public int compare( Object o1, Object o2 )
  {
    Triangle a = ( Triangle ) o1;
    Triangle b = ( Triangle ) o2;

    if( a.second.get().x != b.second.get().x )
      return a.second.get().x > b.second.get().x ? 1 : -1;

    if( a.second.get().y != b.second.get().y )
      return a.second.get().y > b.second.get().y ? 1 : -1;

    if( a.first.get().x != b.first.get().x )
      return a.first.get().x > b.first.get().x ? 1 : -1;

    if( a.first.get().y != b.first.get().y )
      return a.first.get().y > b.first.get().y ? 1 : -1;

    if( a.third.get().x != b.third.get().x )
      return a.third.get().x > b.third.get().x ? 1 : -1;

    if( a.third.get().y != b.third.get().y )
      return a.third.get().y > b.third.get().y ? 1 : -1;

    return 0;
  }

  public boolean equals( Object obj )
  {
    System.out.println( "ov_lbcomp... invalid function call (equals)!\n" );
    return false;
  }
}
