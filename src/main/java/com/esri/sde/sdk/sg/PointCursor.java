/*
 * Lets code address points relative to a moving base, so that at(0) always equals current().
 */
package com.esri.sde.sdk.sg;

/**
 * A position in an array of points; callers move it by writing index. The array is shared, not copied.
 */
class PointCursor
{
  SgSimpleIntPoint[] items;
  int index;

  void set( SgSimpleIntPoint[] items, int index )
  {
    this.items = items;
    this.index = index;
  }

  SgSimpleIntPoint current()
  {
    return items[index];
  }

  /**
   * k may be negative to look back, but index + k must stay within 0..length()-1 or the array
   * access throws.
   */
  SgSimpleIntPoint at( int k )
  {
    return items[index + k];
  }

  /**
   * Counts the whole array, not just the slots after index.
   */
  int length()
  {
    return items.length;
  }
}
