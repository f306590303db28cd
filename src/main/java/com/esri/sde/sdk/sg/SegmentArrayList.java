/*
 * A cursor over segment pairs. size gives the whole array length, not the count after pos: with
 * length 5 and pos 3, only get(0) and get(1) are valid.
 */
package com.esri.sde.sdk.sg;

/**
 * A position in an array of segment pairs; callers move it by writing pos. The array is shared, not copied.
 */
class SegmentArrayList
{
  SegmentPair[] array;
  int pos;

  void set( SegmentPair[] array, int pos )
  {
    this.array = array;
    this.pos = pos;
  }

  SegmentPair current()
  {
    return array[pos];
  }

  SegmentPair get( int k )
  {
    return array[pos + k];
  }

  int size()
  {
    return array.length;
  }
}
