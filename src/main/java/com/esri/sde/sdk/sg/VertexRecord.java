/*
 * Holds a point cursor, four byte tags and an index, all starting at zero.
 */
package com.esri.sde.sdk.sg;

class VertexRecord implements Cloneable
{
  PointBuffer coords;
  byte kindA;
  byte kindB;
  byte kindC;
  byte kindD;
  int index;

  VertexRecord()
  {
    coords = new PointBuffer();
    kindA = kindB = kindC = kindD = 0;
    index = 0;
  }

  /**
   * The copy shares the points array and keeps the same index.
   */
  protected Object clone()
  {
    VertexRecord vertex = new VertexRecord();
    // The copy keeps the cursor its constructor created and only sets that cursor's array and
    // position, so the two records have separate cursor objects.
    vertex.coords.set( coords.items, coords.index );
    vertex.kindA = kindA;
    vertex.kindB = kindB;
    vertex.kindC = kindC;
    vertex.kindD = kindD;
    vertex.index = index;
    return vertex;
  }
}
