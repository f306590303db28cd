package com.esri.sde.sdk.sg;

import java.util.Comparator;

class QuadKeyComparator implements Comparator
{
  /**
   * Lexicographic order on the four fields, ascending, with first the most significant.
   */
  public int compare( Object o1, Object o2 )
  {
      QuadKey a = ( QuadKey ) o1;
       QuadKey b = ( QuadKey ) o2;

       if (a.first != b.first) return (a.first < b.first ? -1 : +1);
       if (a.second != b.second) return (a.second < b.second ? -1 : +1);
       if (a.third != b.third) return (a.third < b.third ? -1 : +1);
       if (a.fourth != b.fourth) return (a.fourth < b.fourth ? -1 : +1);

       return 0;

  }

}
