/*
 * Orders SortEntry objects by order, then by path cursor index, then by squared distance from the
 * entry's point to the point under its cursor, nearer first.
 */
package com.esri.sde.sdk.sg;

import java.util.Comparator;

class SortEntryDistanceComparator implements Comparator
{
  public int compare( Object o1, Object o2 )
  {
    SortEntry a = ( SortEntry ) o1;
    SortEntry b = ( SortEntry ) o2;
    double da;
    double db;

    // Entries with equal order, equal cursor index and the same point compare as 0 without
    // measuring distance.
    if( a.order == b.order )
    {
      if( a.path.index != b.path.index )
      {
        return a.path.index > b.path.index ? 1 : -1;
      }
      else if( a.point.x != b.point.x ||
               a.point.y != b.point.y )
      {
        // Squared distances are compared directly without a square root: point (3,4) over cursor
        // point (0,0) gives da = 9 + 16 = 25.
        da = a.point.x - a.path.current().x;
        db = a.point.y - a.path.current().y;
        da = da * da + db * db;

        db = b.point.x - b.path.current().x;
        double dc = b.point.y - b.path.current().y;
        db = db * db + dc * dc;

        if( da != db )
          return da > db ? 1 : -1;
        else
          return 0;
      }
      else
        return 0;
    }
    return a.order > b.order ? 1 : -1;
  }

  /**
   * Prints a message and returns false for every argument.
   */
  public boolean equals( Object obj )
  {
    System.out.println( "ov_ipsort... invalid function call (equals)!\n" );
    return false;
  }
}
