/*
 * Plain holder with no behavior; arrays default to null and counts to zero.
 */
package com.esri.sde.sdk.sg;

class WktParseState
{
  short type;
  int pointCount;
  int partCount;
  int[] partSizes;
  SgSimpleShapePoint[] points;
  double[] zValues;
  double[] mValues;
}
