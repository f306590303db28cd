/*
 * A mutable record with no behavior. items starts null, and count and capacity start at 0 until
 * the collector fills them.
 */
package com.esri.sde.sdk.sg;

/**
 * The pieces LinePolygonOverlay's collector gathers: their points behind side markers, how many slots
 * are filled and allocated, which sides occurred, the ring count, and an error that stops it.
 */
class PieceBuffer
{
  QuadKey[] items;
  int count;
  int capacity;
  int error;
  int hasLeft;
  int hasRight;
  int ringCount;
}
