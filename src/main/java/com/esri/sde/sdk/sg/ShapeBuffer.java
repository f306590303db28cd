/*
 * Holds x and y point cursors, an envelope, a count, flag bits and a tolerance, all starting empty
 * or zero.
 */
package com.esri.sde.sdk.sg;

class ShapeBuffer
{
  PointBuffer xs;
  PointBuffer ys;
  ENVELOPE envelope;
  int count;
  int flags;
  double tolerance;

  ShapeBuffer()
  {
    xs = new PointBuffer();
    ys = new PointBuffer();
    envelope = new ENVELOPE();
    count = flags = 0;
    tolerance = 0.0;
  }
}
