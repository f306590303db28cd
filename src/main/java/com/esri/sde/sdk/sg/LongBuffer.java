/*
 * Reads and writes relative to index: get(k) and set(value, k) use items[index + k], length
 * reports the whole array, and clear drops the array reference.
 */
package com.esri.sde.sdk.sg;

/**
 * A cursor over a long array: the array and a position in it that callers move by writing index.
 */
class LongBuffer
{
  long[] items;
  int index;

  void set(long[] items, int start)
  {
    this.items = items;
    this.index = start;
  }

  long current()
  {
    return items[index];
  }

  long get(int k)
  {
    return items[index + k];
  }

  void set(long value, int k)
  {
    items[index + k] = value;
  }

  int length()
  {
    return items.length;
  }

  void clear()
  {
    items = null;
  }
}
