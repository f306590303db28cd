/*
 * Wraps a shape point array with an offset. get(k) reads array[count + k], so count is the base
 * index and not a size.
 */
package com.esri.sde.sdk.sg;

/**
 * A cursor over an array of shape points: the array and a position in it that callers move by
 * writing count.
 */
class ShapePointCursor
{
  SgSimpleShapePoint[] array;
  int count;

  void setArray(SgSimpleShapePoint[] array, int start)
  {
    this.array = array;
    this.count = start;
  }

  SgSimpleShapePoint get(int k)
  {
    return array[count + k];
  }
}
