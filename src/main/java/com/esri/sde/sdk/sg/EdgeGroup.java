/*
 * get reads the entry at pos, while size gives the full array length regardless of pos.
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of edge envelopes (not a copy); callers move it by writing pos.
 */
class EdgeGroup
{
  EdgeEnvelope[] items;
  int pos;

  void set( EdgeEnvelope[] items, int pos )
  {
    this.items = items;
    this.pos = pos;
  }

  EdgeEnvelope get()
  {
    return items[pos];
  }

  int size()
  {
    return items.length;
  }
}
