/*
 * Indexes relative to offset, so get(k) and set(value, k) reach array[offset + k]; offset 4 with k
 * 2 reaches element 6.
 */
package com.esri.sde.sdk.sg;

/**
 * A cursor over a double array: the array and the offset of its first element in use.
 */
class DoubleArrayHolder
{
  double[] array;
  int offset;

  void set(double[] array, int start)
  {
    this.array = array;
    this.offset = start;
  }

  double get(int k)
  {
    return array[offset + k];
  }

  void set(double value, int k)
  {
    array[offset + k] = value;
  }
}
