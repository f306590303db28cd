/*
 * Orders IndexedPoint objects by the point each one selects from its own array, x first, then y.
 * Equal coordinates compare as 0 even when the arrays or indices differ.
 */
package com.esri.sde.sdk.sg;

import java.util.Comparator;

class RingStartComparator implements Comparator
{
  public int compare( Object o1, Object o2 )
  {
    IndexedPoint a = ( IndexedPoint ) o1;
    IndexedPoint b = ( IndexedPoint ) o2;
    if( a.points[a.index].x != b.points[b.index].x )
      return a.points[a.index].x < b.points[b.index].x ? -1 : 1;
    if( a.points[a.index].y != b.points[b.index].y )
      return a.points[a.index].y < b.points[b.index].y ? -1 : 1;
    return 0;
  }
}
