/*
 * A pair cursor that also builds the edge list ring building fills: one RingSegment for each slot
 * of the whole array, whatever pos is.
 */
package com.esri.sde.sdk.sg;

/**
 * A position in an array of segment pairs; callers move it by writing pos. The array is shared, not copied.
 */
class SegmentList
{
  SegmentPair[] array;
  int pos;

  void set( SegmentPair[] array, int pos )
  {
    this.array = array;
    this.pos = pos;
  }

  SegmentPair current()
  {
    return array[pos];
  }

  /**
   * A new edge list with one empty ring segment for each slot of the array, at position 0.
   */
  LinkedEdgeList toTopology()
  {
    LinkedEdgeList topology = new LinkedEdgeList();
    topology.set( new RingSegment[array.length], 0 );
    // Each new RingSegment holds its own fresh SegmentPair, not the array's pair, so the list
    // starts with no geometry.
    for ( int i = 0; i < array.length; i++ )
      topology.items[i] = new RingSegment();
    return topology;
  }
}
