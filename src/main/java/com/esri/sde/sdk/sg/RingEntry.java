/*
 * A plain record. points, aux and envelope start null until something fills them.
 */
package com.esri.sde.sdk.sg;

/**
 * One collected ring: its points, their count, the callback's value, its bounds and its sort
 * order.
 */
class RingEntry
{
  PointCursor points;
  StagedShape aux;
  int numPoints;
  double delta;
  int order;
  ENVELOPE envelope;
}
