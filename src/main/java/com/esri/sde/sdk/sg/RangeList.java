/*
 * Relative access over crossing entries. With pos 3, at(-1) is items[2] and at(1) is items[4].
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of crossing entries (not a copy); callers move it by writing pos.
 */
class RangeList
{
  CursorEntry[] items;
  int pos;

  void set( CursorEntry[] items, int pos )
  {
    this.items = items;
    this.pos = pos;
  }

  /**
   * pos must be a valid index and items must be set first, because a new cursor holds a null
   * array.
   */
  CursorEntry current()
  {
    return items[pos];
  }

  CursorEntry at( int k )
  {
    return items[pos + k];
  }
}
