/*
 * Orders Triangle objects by the points under their three cursors: first x, first y, second x,
 * second y, third x, third y, returning at the first difference. For first points (1,7) and (1,3)
 * the result is 1.
 */
package com.esri.sde.sdk.sg;

import java.util.Comparator;

class TriangleComparator implements Comparator
{

  public int compare( Object o1, Object o2 )
  {
    Triangle a = ( Triangle ) o1;
    Triangle b = ( Triangle ) o2;
    if( a.first.current().x != b.first.current().x )
      return a.first.current().x > b.first.current().x ? 1 : -1;
    if( a.first.current().y != b.first.current().y )
      return a.first.current().y > b.first.current().y ? 1 : -1;
    if( a.second.current().x != b.second.current().x )
      return a.second.current().x > b.second.current().x ? 1 : -1;
    if( a.second.current().y != b.second.current().y )
      return a.second.current().y > b.second.current().y ? 1 : -1;
    if( a.third.current().x != b.third.current().x )
      return a.third.current().x > b.third.current().x ? 1 : -1;
    if( a.third.current().y != b.third.current().y )
      return a.third.current().y > b.third.current().y ? 1 : -1;
    return 0;
  }

  /**
   * Prints a message and returns false for every argument.
   */
  public boolean equals( Object obj )
  {
    System.out.println( "ov_lfcomp... invalid function call (equals)!\n" );
    return false;
  }
}
