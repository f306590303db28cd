/*
 * A mutable edge record. Each instance starts with its own empty SegmentPair and with every flag
 * false.
 */
package com.esri.sde.sdk.sg;

/**
 * One direction of a segment in the edge list that ring building sorts and links; next is the
 * index of the edge that follows it in its ring.
 */
class RingSegment
  implements Cloneable
{
  SegmentPair segment = new SegmentPair();
  int next;
  boolean orientation;
  boolean visited;
  boolean marked;

  /**
   * Shallow copy: the clone shares the segment with this edge.
   */
  protected Object clone()
  {
    try
    {
      // Object.clone copies fields one by one, so changing the clone's segment points also changes
      // the original's.
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      return null;
    }
  }
}
