/*
 * Base position into a shared SgIntPoint array; current reads items[pos] and at(k) reads items[pos
 * + k], so k may be negative.
 */
package com.esri.sde.sdk.sg;

/**
 * A position in an array of points with z and measure; callers move it by writing pos. The array is
 * shared, not copied.
 */
class IntPointList
{
  SgIntPoint[] items;
  int pos;

  void set( SgIntPoint[] items, int pos )
  {
    this.items = items;
    this.pos = pos;
  }

  SgIntPoint current()
  {
    return items[pos];
  }

  SgIntPoint at( int k )
  {
    return items[pos + k];
  }
}
