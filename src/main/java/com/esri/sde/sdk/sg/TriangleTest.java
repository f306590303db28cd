/*
 * containsPoint works on a clone of the triple and returns 1 or 0 from PolygonMath.side tests
 * taken from the third vertex.
 */
package com.esri.sde.sdk.sg;

class TriangleTest
{
  static final int containsPoint( SgSimpleIntPoint point, PointTriple tri )
  {
    PointTriple triPoints = ( PointTriple ) tri.clone();
    boolean pos;
    boolean z0;

    z0 = PolygonMath.side( triPoints.third, triPoints.first, point ) >= 0;
    pos = PolygonMath.side( triPoints.third, triPoints.second, point ) <= 0;

    // If the two tests agree, the first result stands; if they differ, the answer comes from the
    // side of the second vertex against the third-to-first line.
    pos ^= z0;
    if( pos )
    {
      z0 = PolygonMath.side( triPoints.third, triPoints.first, triPoints.second ) <= 0;
    }

    return z0 ? 1 : 0;
  }

}
