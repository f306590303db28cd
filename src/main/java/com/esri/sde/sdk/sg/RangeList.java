package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of crossing entries (not a copy); callers move it by writing pos.
 */
class RangeList
{
  CursorEntry[] items;
  int pos;

  CursorEntry current()
  {
    return items[pos];
  }

  CursorEntry at( int k )
  {
    return items[pos + k];
  }
}
