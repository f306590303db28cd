/*
 * Base index into a shared IndexedPoint array; current reads items[index] and at(k) reads
 * items[index + k], so k may be negative.
 */
package com.esri.sde.sdk.sg;

/**
 * A position in an array of indexed points; callers move it by writing index. The array is shared,
 * not copied.
 */
class ItemBuffer
{
  IndexedPoint[] items;
  int index;

  void set( IndexedPoint[] items, int index )
  {
    this.items = items;
    this.index = index;
  }

  IndexedPoint current()
  {
    return items[index];
  }

  IndexedPoint at( int k )
  {
    return items[index + k];
  }
}
