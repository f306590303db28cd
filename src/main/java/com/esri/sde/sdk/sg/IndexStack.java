/*
 * Holds only the array and a position; callers read items[pos] directly.
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of ring lists (not a copy); callers move it by writing pos.
 */
class IndexStack
{
  RingList[] items;
  int pos;

  void set( RingList[] items, int pos )
  {
    this.items = items;
    this.pos = pos;
  }
}
