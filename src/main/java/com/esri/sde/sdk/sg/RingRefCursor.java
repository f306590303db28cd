/*
 * current returns items[index]. A new cursor has a null array, so set must be called before
 * current.
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of ranked ring items (not a copy); callers move it by writing index.
 */
class RingRefCursor
{
  RankedItem[] items;
  int index;

  void set( RankedItem[] items, int index )
  {
    this.items = items;
    this.index = index;
  }

  RankedItem current()
  {
    return items[index];
  }
}
