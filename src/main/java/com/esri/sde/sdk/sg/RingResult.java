package com.esri.sde.sdk.sg;

class RingResult
{
  /**
   * All counts start at zero, alongside a fresh empty buffer and ring cursor.
   */
  int ringCount = 0;
  int capacity = 0;
  int positiveCount = 0;
  ShapeBuffer buffer = new ShapeBuffer();
  RingEntryCursor ringCursor = new RingEntryCursor();
}
