/*
 * Unlike the other cursors, it offers only set, so readers index entries[offset] themselves.
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of ring entries (not a copy); callers move it by writing offset.
 */
class RingEntryCursor
{
  RingEntry[] entries;
  int offset;

  void set( RingEntry[] entries, int offset )
  {
    this.entries = entries;
    this.offset = offset;
  }
}
