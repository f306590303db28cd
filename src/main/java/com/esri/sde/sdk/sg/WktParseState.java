package com.esri.sde.sdk.sg;

/**
 * Mutable state shared across parse steps; unset fields default to zero or null.
 */
class WktParseState
{
  short type;
  int count;
  int depth;
  int[] indexes;
  SgSimpleShapePoint[] points;
  double[] xs;
  double[] ys;
}
