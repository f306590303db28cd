/*
 * get(k) reads items[pos + k], so pos shifts every index, and moving it walks through the array.
 */
package com.esri.sde.sdk.sg;

/**
 * A cursor over an array of shape points with z and m: the array and a position in it.
 */
class ShapePointList
{
  SgShapePoint[] items;
  int pos;

  void set(SgShapePoint[] items, int start)
  {
    this.items = items;
    this.pos = start;
  }

  SgShapePoint get(int k)
  {
    return items[pos + k];
  }
}
