package com.esri.sde.sdk.sg;

class EdgeSet extends GeomPoint
{
  int index;
  SgSimpleIntPoint[] sourcePoints;

  // Segment between the point at the given index and the one after it.
  EdgeSet(SgSimpleIntPoint[] sourcePoints, int index)
  {
    // index + 1 must be a valid index; otherwise ArrayIndexOutOfBoundsException is thrown.
    super(sourcePoints[index], sourcePoints[(index + 1)]);
    this.index = index;
    this.sourcePoints = sourcePoints;
  }

  protected Object clone() {
    GeomPoint pair = (GeomPoint) super.clone();
    EdgeSet copy = new EdgeSet(this.sourcePoints, this.index);
    copy.start = pair.start;
    copy.end = pair.end;
    copy.points = pair.points;
    copy.cursor = pair.cursor;
    return copy;
  }
}
