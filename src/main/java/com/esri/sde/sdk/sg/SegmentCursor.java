/*
 * at(k) reads items[index + k], which lets a loop look at the neighbours of the current record.
 * With index 4, at(-1) is items[3].
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of edge records (not a copy); callers move it by writing index.
 */
class SegmentCursor
{
  EdgeRecord[] items;
  int index;

  void set( EdgeRecord[] items, int index )
  {
    this.items = items;
    this.index = index;
  }

  EdgeRecord current()
  {
    return items[index];
  }

  EdgeRecord at( int k )
  {
    return items[index + k];
  }
}
