/*
 * Pairs a shape array with a mutable index; current returns data[index] and throws if index lies
 * outside the array.
 */
package com.esri.sde.sdk.sg;

/**
 * A cursor over an array of shapes: the array and a position in it that callers move by writing
 * index.
 */
class ShapeArrayHolder
{
  SgShape[] data;
  int index;

  void set(SgShape[] data, int start)
  {
    this.data = data;
    this.index = start;
  }

  SgShape current()
  {
    return data[index];
  }
}
