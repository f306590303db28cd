package com.esri.sde.sdk.sg;

class GeomPoint extends EdgePair
{
  SgSimpleIntPoint[] points;
  PointCursor cursor;

  GeomPoint()
  {
  }

  GeomPoint(SgSimpleIntPoint argIntPoint1, SgSimpleIntPoint argIntPoint2)
  {
    super(argIntPoint1, argIntPoint2);
    this.points = new SgSimpleIntPoint[] { argIntPoint1, argIntPoint2 };
    this.cursor = null;
  }

  GeomPoint(PointCursor argPointCursor) {
    // The cursor's first two points become start and end; the cursor is kept and points stays
    // null.
    super(argPointCursor.current(), argPointCursor.at(1));
    this.points = null;
    this.cursor = argPointCursor;
  }

  /**
   * Box corners are taken from start and end as given, with no min/max reordering.
   */
  IntBox toIntBox() { return new IntBox(this.start.x, this.start.y, this.end.x, this.end.y); }

  protected Object clone() {
    EdgePair pair = (EdgePair) super.clone();
    GeomPoint copy = new GeomPoint(pair.start, pair.end);
    copy.points = this.points;
    copy.cursor = this.cursor;
    return copy;
  }
}
