/*
 * current reads items[index] with no check of its own, so a null array or an index past the end
 * throws at the call.
 */
package com.esri.sde.sdk.sg;

/**
 * A position in an array of segments. The array is shared, not copied.
 */
class PointArray
{
  GeomPoint[] items;
  int index;

  void assign( GeomPoint[] items, int index )
  {
    this.items = items;
    this.index = index;
  }

  GeomPoint current()
  {
    return items[index];
  }
}
