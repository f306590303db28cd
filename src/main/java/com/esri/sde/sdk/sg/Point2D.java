/*
 * Integer point whose default constructor starts at (0, 0).
 */
package com.esri.sde.sdk.sg;

class Point2D extends SgSimpleIntPoint
{
  Point2D()
  {
    super(0L, 0L);
  }

  Point2D(long x, long y) {
    super(x, y);
  }
}
