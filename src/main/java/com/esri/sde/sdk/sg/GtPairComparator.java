/*
 * Orders indexed points by the point at their index, x descending and then y descending, so the
 * point with the largest x comes first.
 */
package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// GtPairComparator
//
// x descending, then y descending
// ----------------------------------------------------------------------------

class GtPairComparator
 implements java.util.Comparator
{
	public int compare( Object Ra, Object Rb )
	{
		IndexedPoint RgTie_a = (IndexedPoint) Ra ;
		IndexedPoint RgTie_b = (IndexedPoint) Rb ;


		// Example: (5,1) comes before (3,9) on x; with x equal, (5,4) comes before (5,1).
		if ( RgTie_a.points[RgTie_a.index].x != RgTie_b.points[RgTie_b.index].x )
			return ( RgTie_a.points[RgTie_a.index].x > RgTie_b.points[RgTie_b.index].x ) ?
				-1 : 1 ;

		else if ( RgTie_a.points[RgTie_a.index].y != RgTie_b.points[RgTie_b.index].y )
			return ( RgTie_a.points[RgTie_a.index].y > RgTie_b.points[RgTie_b.index].y ) ?
				-1 : 1 ;

		else
			return 0 ;
	}
}

; // ----- end of class GtPairComparator -----
