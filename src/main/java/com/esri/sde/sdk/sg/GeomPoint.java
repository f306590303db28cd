/*
 * Edge that also records where its points came from: the point constructor sets only the two-point
 * array, the cursor constructor only the cursor.
 */
package com.esri.sde.sdk.sg;

class GeomPoint extends EdgePair
{
  SgSimpleIntPoint[] points;
  PointCursor cursor;

  GeomPoint()
  {
  }

  GeomPoint(SgSimpleIntPoint start, SgSimpleIntPoint end)
  {
    super(start, end);
    // The array holds the same objects as start and end.
    this.points = new SgSimpleIntPoint[] { start, end };
    this.cursor = null;
  }

  GeomPoint(PointCursor cursor) {
    // Reads the cursor's current point and the one after it, so the cursor needs two points from
    // its position.
    super(cursor.current(), cursor.at(1));
    this.points = null;
    this.cursor = cursor;
  }

  /**
   * Start gives the first box corner and end the second, with no sorting of coordinates.
   */
  IntBox toIntBox() { return new IntBox(this.start.x, this.start.y, this.end.x, this.end.y); }

  protected Object clone() {
    EdgePair pair = (EdgePair) super.clone();
    GeomPoint copy = new GeomPoint(pair.start, pair.end);
    copy.points = this.points;
    // Endpoints are cloned through EdgePair, but the array and cursor are shared.
    copy.cursor = this.cursor;
    return copy;
  }
}
