/*
 * Describes a range of a point cursor by start and end index, with an offset, bounds and staged
 * state.
 */
package com.esri.sde.sdk.sg;

class SweepSpan
{
  PointCursor points;
  int startIndex;
  int endIndex;
  double offset;
  ENVELOPE bounds;
  StagedShape state;
}
