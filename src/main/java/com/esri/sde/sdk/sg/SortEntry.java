/*
 * Pairs an order key with a point cursor and a point; clone shares path and point with the
 * original rather than copying them.
 */
package com.esri.sde.sdk.sg;

class SortEntry implements Cloneable
{
  int order;
  PointBuffer path;
  SgSimpleIntPoint point;

  SortEntry()
  {
    order = 0;
    path = new PointBuffer();
    point = new SgSimpleIntPoint( 0L, 0L );
  }

  protected Object clone()
  {
    SortEntry entry = new SortEntry();
    entry.order = this.order;
    entry.path = this.path;
    entry.point = this.point;
    return entry;
  }
}
