/*
 * get reads the edge at pos, while size is the whole array's length, not the count after pos.
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of edges (not a copy); callers move it by writing pos.
 */
class Chain
{
  Edge[] items;
  int pos;

  void set( Edge[] items, int pos )
  {
    this.items = items;
    this.pos = pos;
  }

  Edge get()
  {
    return items[pos];
  }

  int size()
  {
    return items.length;
  }
}
