package com.esri.sde.sdk.sg;

class EdgeSet extends GeomPoint
{
  int index;
  SgSimpleIntPoint[] sourcePoints;

  // Segment between the point at the given index and the one after it.
  EdgeSet(SgSimpleIntPoint[] argArrayOfIntPoint, int argInt)
  {
    // argInt + 1 must be a valid index; otherwise ArrayIndexOutOfBoundsException is thrown.
    super(argArrayOfIntPoint[argInt], argArrayOfIntPoint[(argInt + 1)]);
    this.index = argInt;
    this.sourcePoints = argArrayOfIntPoint;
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
