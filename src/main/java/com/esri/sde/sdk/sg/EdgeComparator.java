package com.esri.sde.sdk.sg;

import java.util.Comparator;

class EdgeComparator implements Comparator
{
  /**
   * Orders by key value, then by the current point's x and y. The buffer index breaks ties between
   * edges at the same coordinates.
   */
  public int compare( Object o1, Object o2 )
  {
    EdgeRef p = ( EdgeRef ) o1;
    EdgeRef q = ( EdgeRef ) o2;

    if( p.key.value > q.key.value )
      return 1;
    if( p.key.value < q.key.value )
      return -1;

    if( p.buffer.get().x > q.buffer.get().x )
      return 1;
    if( p.buffer.get().x < q.buffer.get().x )
      return -1;

    if( p.buffer.get().y > q.buffer.get().y )
      return 1;
    if( p.buffer.get().y < q.buffer.get().y )
      return -1;

    if( p.buffer.index > q.buffer.index )
      return 1;
    if( p.buffer.index < q.buffer.index )
      return -1;

    return 0;
  }
}
