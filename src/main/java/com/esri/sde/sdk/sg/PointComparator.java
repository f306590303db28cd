/*
 * Orders SgSimpleIntPoint objects by x, then y: (1,9) precedes (2,0), and equal coordinates
 * compare as 0.
 */
package com.esri.sde.sdk.sg;

import java.util.Comparator;

class PointComparator implements Comparator
{
  public int compare( Object o1, Object o2 )
  {
   SgSimpleIntPoint a = ( SgSimpleIntPoint ) o1;
   SgSimpleIntPoint b = ( SgSimpleIntPoint ) o2;
   if( a.x != b.x ) {
     return a.x < b.x ? -1 : 1;
   }
   if( a.y != b.y ) {
     return a.y < b.y ? -1 : 1;
   }
   return 0;
  }
}
