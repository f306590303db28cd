/*
 * Offset access into a shared int array: set fixes the array and base index, and get and set read
 * or write relative to that index.
 */
package com.esri.sde.sdk.sg;

/**
 * A cursor over an int array: the array and a position in it that callers move by writing index.
 */
class IntArrayHolder
{
  int[] values;
  int index;

  void set(int[] values, int start)
  {
    this.values = values;
    this.index = start;
  }

  int get()
  {
    return values[index];
  }

  int get(int k)
  {
    return values[index + k];
  }

  void set(int value, int k)
  {
    values[index + k] = value;
  }
}
