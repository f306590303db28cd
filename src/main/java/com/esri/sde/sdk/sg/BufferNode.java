/*
 * Linked list node holding a left and a right point cursor.
 */
package com.esri.sde.sdk.sg;

class BufferNode
{
  PointCursor left = new PointCursor();
  PointCursor right = new PointCursor();
  BufferNode next;
}
