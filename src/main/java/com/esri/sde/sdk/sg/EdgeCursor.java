/*
 * current() is the same as at(0); at(k) reads index + k, so index 3 and k 2 read entry 5.
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of clip pairs (not a copy); callers move it by writing index.
 */
class EdgeCursor
{
  ClipPair[] items;
  int index;

  void set( ClipPair[] items, int index )
  {
    this.items = items;
    this.index = index;
  }

  ClipPair current()
  {
    return items[index];
  }

  ClipPair at( int k )
  {
    return items[index + k];
  }
}
