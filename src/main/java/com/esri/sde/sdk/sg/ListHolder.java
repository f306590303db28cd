/*
 * Pairs a shape-buffer array with an index: get reads items[pos], and set replaces both the array
 * and the position.
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of shape buffers (not a copy); callers move it by writing pos.
 */
class ListHolder
{
  ShapeBuffer[] items;
  int pos;

  void set( ShapeBuffer[] items, int pos )
  {
    this.items = items;
    this.pos = pos;
  }

  ShapeBuffer get()
  {
    return items[pos];
  }
}
