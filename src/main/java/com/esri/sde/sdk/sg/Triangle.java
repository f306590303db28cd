/*
 * Holds three point cursors with their index numbers, plus level, weight, depth, visibility,
 * closure, kind and a removed count. A new triangle starts with weight and depth 1, visible and
 * closed true, kind 4 and the other ints 0. clone builds fresh PointBuffer cursors set to each
 * original cursor's items and index instead of sharing the cursor objects, and copies every other
 * field.
 */
package com.esri.sde.sdk.sg;

class Triangle implements Cloneable
{
  PointBuffer first;
  PointBuffer second;
  PointBuffer third;
  int firstIndex;
  int secondIndex;
  int thirdIndex;
  int level;
  int weight;
  int depth;
  boolean visible;
  boolean closed;
  byte kind;
  /**
   * removed is not set by the constructor, so it starts at the int default 0.
   */
  int removed;

  Triangle()
  {
    first = new PointBuffer();
    second = new PointBuffer();
    third = new PointBuffer();
    firstIndex = 0;
    secondIndex = 0;
    thirdIndex = 0;
    level = 0;
    weight = 1;
    depth = 1;
    visible = true;
    closed = true;
    kind = 4;
  }

  protected Object clone()
  {
    Triangle tri = new Triangle();

    tri.first = new PointBuffer();
    tri.first.set( this.first.items, this.first.index );

    tri.second = new PointBuffer();
    tri.second.set( this.second.items, this.second.index );

    tri.third = new PointBuffer();
    tri.third.set( this.third.items, this.third.index );

    tri.firstIndex = this.firstIndex;
    tri.secondIndex = this.secondIndex;
    tri.thirdIndex = this.thirdIndex;
    tri.level = this.level;
    tri.weight = this.weight;
    tri.depth = this.depth;
    tri.visible = this.visible;
    tri.closed = this.closed;
    tri.kind = this.kind;
    tri.removed = this.removed;
    return tri;
  }

}
