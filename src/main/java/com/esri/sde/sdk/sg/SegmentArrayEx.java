/*
 * Builds a working edge list sized to the whole segment array, so slot i of the buffer pairs with
 * array slot i whatever pos is.
 */
package com.esri.sde.sdk.sg;

/**
 * A segment array that also hands out an edge list for its segments.
 */
class SegmentArrayEx extends SegmentArrayList
{
  /**
   * A new edge buffer with one empty arc state for each slot of the array, at position 0.
   */
  EdgeBuffer toEdges()
  {
    EdgeBuffer edges = new EdgeBuffer();
    edges.set( new ArcState[array.length], 0 );
    // Every slot is filled, so callers can use items[i] without a null check, and no two slots
    // share an ArcState.
    for ( int i = 0; i < array.length; i++ )
      edges.items[i] = new ArcState();
    return edges;
  }
}
