/*
 * Orders EdgeRef objects by segment cursor index, then by x and y of the current point, then by
 * point cursor index. Refs at the same location are therefore ordered by where their point cursors
 * sit.
 */
package com.esri.sde.sdk.sg;

import java.util.Comparator;

class EdgeComparator implements Comparator
{
  public int compare( Object o1, Object o2 )
  {
    EdgeRef p = ( EdgeRef ) o1;
    EdgeRef q = ( EdgeRef ) o2;

    if( p.segments.index > q.segments.index )
      return 1;
    if( p.segments.index < q.segments.index )
      return -1;

    if( p.points.current().x > q.points.current().x )
      return 1;
    if( p.points.current().x < q.points.current().x )
      return -1;

    if( p.points.current().y > q.points.current().y )
      return 1;
    if( p.points.current().y < q.points.current().y )
      return -1;

    if( p.points.index > q.points.index )
      return 1;
    if( p.points.index < q.points.index )
      return -1;

    return 0;
  }
}
