package com.esri.sde.sdk.sg;

class Point2D extends SgSimpleIntPoint
{
  /**
   * The default point is the origin, with both coordinates zero.
   */
  Point2D()
  {
    super(0L, 0L);
  }

  Point2D(long argVal1, long argVal2) {
    super(argVal1, argVal2);
  }
}
