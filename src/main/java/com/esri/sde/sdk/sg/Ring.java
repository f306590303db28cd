/*
 * A span cursor: get reads items[pos] and getAt(k) reads items[pos + k]. With pos 2, getAt(1)
 * returns items[3].
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of spans (not a copy); callers move it by writing pos.
 */
class Ring
{
  Span[] items;
  int pos;

  void set( Span[] items, int pos )
  {
    this.items = items;
    this.pos = pos;
  }

  Span get()
  {
    return items[pos];
  }

  Span getAt( int k )
  {
    return items[pos + k];
  }
}
