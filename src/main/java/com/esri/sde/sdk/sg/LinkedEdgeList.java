/*
 * Stores a ring-segment array and an offset; current reads items[pos] and at(k) reads items[pos +
 * k], so k is relative to pos.
 */
package com.esri.sde.sdk.sg;

/**
 * A position in an array of ring segments; callers move it by writing pos. The array is shared, not copied.
 */
class LinkedEdgeList
{
  RingSegment[] items;
  int pos;

  void set( RingSegment[] items, int pos )
  {
    this.items = items;
    this.pos = pos;
  }

  RingSegment current()
  {
    return items[pos];
  }

  RingSegment at( int k )
  {
    return items[pos + k];
  }
}
