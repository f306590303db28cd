/*
 * Edge given by a start and an end integer point.
 */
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
   * Keeps the given point objects rather than copying them.
   */
  EdgePair(SgSimpleIntPoint start, SgSimpleIntPoint end) {
    this.start = start;
    this.end = end;
  }

  /**
   * Clones both endpoints, so changing the copy's points leaves this pair unchanged.
   */
  protected Object clone() {
    EdgePair copy = new EdgePair();
    copy.start = ((SgSimpleIntPoint)this.start.clone());
    copy.end = ((SgSimpleIntPoint)this.end.clone());
    return copy;
  }
}
