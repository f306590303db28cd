/*
 * Pairs a fresh point cursor with a fresh segment cursor.
 */
package com.esri.sde.sdk.sg;

class EdgeRef
{
  PointCursor points = new PointCursor();
  SegmentCursor segments = new SegmentCursor();
}
