package com.esri.sde.sdk.sg;

class RingResult
{
  /**
   * All counts start at zero, alongside a fresh empty buffer.
   */
  int ringCount = 0;
  int pointCount = 0;
  int holeCount = 0;
  ShapeBuffer buffer = new ShapeBuffer();
}
