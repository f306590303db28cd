/*
 * Declares two int-returning evaluations over a context object, a set of points, an int and a
 * double.
 */
package com.esri.sde.sdk.sg;

interface CellEvaluator
  {
  int evaluateCursor(Object obj, PointCursor pointCursor, int i, double d);

  int evaluatePointList(Object obj, IntPointList intPointList, int i, double d);
  }
