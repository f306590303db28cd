/*
 * Plain data holder with no behavior: two point buffers, two segment lists and two edge groups
 * start as fresh objects, and every numeric field starts at zero.
 */
package com.esri.sde.sdk.sg;

class Edge
{
  PointBuffer startPoint = new PointBuffer();
  PointBuffer endPoint = new PointBuffer();

  EdgeSegmentList segments = new EdgeSegmentList();
  EdgeSegmentList segmentEnd = new EdgeSegmentList();

  EdgeGroup groupStart = new EdgeGroup();
  EdgeGroup groupEnd = new EdgeGroup();

  double area = 0.0D;
  ENVELOPE envelope = new ENVELOPE();
  short kind = 0;
  short edgeIdx = 0;
  short ringID = 0;
  short flags = 0;
}
