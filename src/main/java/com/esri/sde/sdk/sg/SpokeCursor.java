/*
 * Gives indexed access to a Spoke array held by reference. get() reads items[pos], with no check
 * beyond the array's own.
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of spokes (not a copy); callers move it by writing pos.
 */
class SpokeCursor
{
  Spoke[] items;
  int pos;

  void set( Spoke[] items, int pos )
  {
    this.items = items;
    this.pos = pos;
  }

  Spoke get()
  {
    return items[pos];
  }
}
