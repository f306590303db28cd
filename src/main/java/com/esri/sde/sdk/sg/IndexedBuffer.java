/*
 * wrap rebinds the shared TileReader array and position; callers read entries[index] themselves.
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of index entries (not a copy); callers move it by writing index.
 */
class IndexedBuffer
{
  TileReader[] entries;
  int index;

  void wrap( TileReader[] entries, int index )
  {
    this.entries = entries;
    this.index = index;
  }
}
