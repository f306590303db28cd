/*
 * Base position into a byte array; current and at(k) read relative to it, and the overlay uses it
 * for per-vertex edge marks.
 */
package com.esri.sde.sdk.sg;

/**
 * A cursor over a byte array: the array and a position in it that callers move by writing pos.
 */
class IntBuffer
{
  byte[] items;
  int pos;

  void set(byte[] items, int start)
  {
    this.items = items;
    this.pos = start;
  }

  byte current()
  {
    return items[pos];
  }

  byte at(int k)
  {
    return items[pos + k];
  }
}
