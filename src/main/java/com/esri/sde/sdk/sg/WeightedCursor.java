/*
 * Gives indexed access into a WeightedTriangle array held by reference. current and peek read at
 * index and at index + k, and either one throws ArrayIndexOutOfBoundsException outside the array.
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of weighted triangles (not a copy); callers move it by writing index.
 */
class WeightedCursor
{
  WeightedTriangle[] items;
  int index;

  void set( WeightedTriangle[] items, int index )
  {
    this.items = items;
    this.index = index;
  }

  WeightedTriangle current()
  {
    return items[index];
  }

  WeightedTriangle peek( int k )
  {
    return items[index + k];
  }
}
