/*
 * Holds a Ring and a position; reset sets the ring to null rather than creating a new one.
 */
package com.esri.sde.sdk.sg;

class ShapeCache
{
  Ring shape;
  int position;

  ShapeCache()
  {
    shape = new Ring();
    position = 0;
  }

  void reset()
  {
    shape = null;
    position = 0;
  }
}
