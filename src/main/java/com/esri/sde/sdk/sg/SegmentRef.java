package com.esri.sde.sdk.sg;

class SegmentRef extends SegmentPair
{
  /**
   * The segment of a shape with z or m: its endpoints are QuadKeys, as the ring walk reads them.
   */
  SegmentRef()
  {
    startPoint = new QuadKey();
    endPoint = new QuadKey();
  }
}
