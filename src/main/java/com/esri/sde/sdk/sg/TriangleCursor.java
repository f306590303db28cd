/*
 * Gives indexed access to a Triangle array held by reference. peek(k) reads k places from index,
 * forward or back, and like current() it fails with an index error outside the array.
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of triangles (not a copy); callers move it by writing index.
 */
class TriangleCursor
{
  Triangle[] items;
  int index;

  void set( Triangle[] items, int index )
  {
    this.items = items;
    this.index = index;
  }

  Triangle current()
  {
    return items[index];
  }

  Triangle peek( int k )
  {
    return items[index + k];
  }
}
