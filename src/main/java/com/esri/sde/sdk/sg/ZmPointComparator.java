/*
 * Sorts QuadKey points by x, then y, z and m, so points with equal x and y are separated by z and
 * then by m.
 */
package com.esri.sde.sdk.sg;

import java.util.Comparator;

class ZmPointComparator implements Comparator
{
  /**
   * Lexicographic order on x, y, z, then m, ascending.
   */
  public int compare( Object o1, Object o2 )
  {
      QuadKey a = ( QuadKey ) o1;
       QuadKey b = ( QuadKey ) o2;

       // Returns -1 or +1 from the first field that differs. Only keys equal in all four fields
       // give 0.
       if (a.x != b.x) return (a.x < b.x ? -1 : +1);
       if (a.y != b.y) return (a.y < b.y ? -1 : +1);
       if (a.z != b.z) return (a.z < b.z ? -1 : +1);
       if (a.m != b.m) return (a.m < b.m ? -1 : +1);

       return 0;

  }

}
