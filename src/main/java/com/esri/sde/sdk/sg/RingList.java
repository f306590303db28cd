/*
 * Pairs a count with a VertexRecord array; clone shares that array rather than copying it.
 */
package com.esri.sde.sdk.sg;

class RingList
{

  int size;
  VertexRecord[] rings;

  RingList( int _size, VertexRecord[] _rings )
  {
    size = _size;
    rings = _rings;
  }

  public Object clone()
  {
    return new RingList( size, rings );
  }

}
