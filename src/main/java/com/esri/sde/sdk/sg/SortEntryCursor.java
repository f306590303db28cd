/*
 * Gives indexed access to a SortEntry array held by reference, so several cursors can share one
 * array. current() throws when index lies outside it.
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of sort entries (not a copy); callers move it by writing index.
 */
class SortEntryCursor
{
  SortEntry[] items;
  int index;

  void set( SortEntry[] items, int index )
  {
    this.items = items;
    this.index = index;
  }

  SortEntry current()
  {
    return items[index];
  }
}
