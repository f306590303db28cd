/*
 * Plain record; points starts as a fresh cursor for callers to set.
 */
package com.esri.sde.sdk.sg;

/**
 * A crossing: its point, the cursor on the edge it lies on, and its side flags.
 */
class CursorEntry
{
  SgIntPoint info;
  PointCursor points = new PointCursor();
  int flags;
}
