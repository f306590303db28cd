/*
 * Names a point by its index into a point array.
 */
package com.esri.sde.sdk.sg;

class IndexedPoint
{
  int index;
  SgSimpleIntPoint[] points;

  IndexedPoint(int index, SgSimpleIntPoint[] points)
  {
    this.index = index;
    this.points = points;
  }

  /**
   * The copy shares the same array.
   */
  public Object clone() {
    return new IndexedPoint(this.index, this.points);
  }
}
