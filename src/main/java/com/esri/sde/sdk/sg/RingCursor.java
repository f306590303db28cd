/*
 * current returns items[index]. items must be set first, because a new cursor holds null, and
 * index must lie in 0..items.length-1.
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of bounds pairs (not a copy); callers move it by writing index.
 */
class RingCursor
{
  BoundsPair[] items;
  int index;

  void set( BoundsPair[] items, int index )
  {
    this.items = items;
    this.index = index;
  }

  BoundsPair current()
  {
    return items[index];
  }
}
