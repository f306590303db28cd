/*
 * get() returns items[pos] and get(k) returns items[pos + k], so k may be negative as long as pos
 * + k stays inside the array.
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of vertex records (not a copy); callers move it by writing pos.
 */
class MarkedCursor
{
  VertexRecord[] items;
  int pos;

  void set( VertexRecord[] items, int pos )
  {
    this.items = items;
    this.pos = pos;
  }

  VertexRecord get()
  {
    return items[pos];
  }

  VertexRecord get( int k )
  {
    return items[pos + k];
  }
}
