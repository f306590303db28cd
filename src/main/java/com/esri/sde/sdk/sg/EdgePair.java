package com.esri.sde.sdk.sg;

class EdgePair
{
  SgSimpleIntPoint start;
  SgSimpleIntPoint end;

  EdgePair()
  {
    this.start = new SgSimpleIntPoint();
    this.end = new SgSimpleIntPoint();
  }

  /**
   * Stores the given points without copying, so later changes to them show through.
   */
  EdgePair(SgSimpleIntPoint argIntPoint1, SgSimpleIntPoint argIntPoint2) {
    this.start = argIntPoint1;
    this.end = argIntPoint2;
  }

  /**
   * Deep copy: both endpoints are cloned, so the copy shares no points.
   */
  protected Object clone() {
    EdgePair localEdgePair = new EdgePair();
    localEdgePair.start = ((SgSimpleIntPoint)this.start.clone());
    localEdgePair.end = ((SgSimpleIntPoint)this.end.clone());
    return localEdgePair;
  }
}
