/*
 * get is the same as getAt(0), and getAt(k) reads pos + k; size counts the whole array, including
 * the items before pos.
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of part buffers (not a copy); callers move it by writing pos.
 */
class EdgeSegmentList
{
  PartBuffer[] items;
  int pos;

  void set( PartBuffer[] items, int pos )
  {
    this.items = items;
    this.pos = pos;
  }

  PartBuffer get()
  {
    return items[pos];
  }

  PartBuffer getAt( int k )
  {
    return items[pos + k];
  }

  int size()
  {
    return items.length;
  }
}
