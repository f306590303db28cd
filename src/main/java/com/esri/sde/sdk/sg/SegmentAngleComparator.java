package com.esri.sde.sdk.sg;

import java.util.Comparator;

/**
 * Orders entries by the squared distance of their point from the first
 * vertex of their cursor, in ascending order.
 */
class SegmentAngleComparator  implements Comparator
 {

  public int compare (Object p, Object q)
  {
    CursorEntry pa = (CursorEntry)p;
    CursorEntry pb = (CursorEntry)q;
    double dx, dy, dx2, dy2;
    // Equal points compare equal even when their cursors differ.
    if (pa.info.x == pb.info.x && pa.info.y == pb.info.y) {
      return 0;
    }
    /* squared distance of pa's point to its first vertex */
    dx = pa.info.x - pa.points.at(0).x;
    dy = pa.info.y - pa.points.at(0).y;
    dx = dx * dx + dy * dy;
    /* squared distance of pb's point to its first vertex */
    dx2 = pb.info.x - pb.points.at(0).x;
    dy2 = pb.info.y - pb.points.at(0).y;
    // Two different points at the same distance also compare equal.
    dx2 = dx2 * dx2 + dy2 * dy2;
    /* compare */
    if (dx != dx2)
      return (dx > dx2) ? 1 : -1;
    else
      return 0;
  }
  
  /**
   * Always returns false, even for this same object, and prints a message on each call.
   */
  public boolean equals(Object p)
    {
  	System.out.println("lpc_ipsort... invalid function call (equals)!\n");
  	return false;
    }
}
