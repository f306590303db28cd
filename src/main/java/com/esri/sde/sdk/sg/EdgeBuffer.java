/*
 * current() is the same as at(0); at(k) reads k entries past pos, so pos plus k must stay within
 * the array.
 */
package com.esri.sde.sdk.sg;

/**
 * A position in an array of arc states; callers move it by writing pos. The array is shared, not copied.
 */
class EdgeBuffer
{
  ArcState[] items;
  int pos;

  void set( ArcState[] items, int pos )
  {
    this.items = items;
    this.pos = pos;
  }

  ArcState current()
  {
    return items[pos];
  }

  ArcState at( int k )
  {
    return items[pos + k];
  }
}
