/*
 * Orders indexed points by the point at their index, x ascending and then y descending; equal
 * coordinates compare as 0.
 */
package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// GtReverseComparator
//
// x ascending, then y descending
// ----------------------------------------------------------------------------

class GtReverseComparator
 implements java.util.Comparator
{
	public int compare( Object Ra, Object Rb )
	{
		IndexedPoint RgTie_a = (IndexedPoint) Ra ;
		IndexedPoint RgTie_b = (IndexedPoint) Rb ;


		// Example: (3,9) comes before (5,1) on x; with x equal, (5,4) comes before (5,1) because
		// the larger y wins.
		if ( RgTie_a.points[RgTie_a.index].x != RgTie_b.points[RgTie_b.index].x )
			return ( RgTie_a.points[RgTie_a.index].x < RgTie_b.points[RgTie_b.index].x ) ?
				-1 : 1 ;

		else if ( RgTie_a.points[RgTie_a.index].y != RgTie_b.points[RgTie_b.index].y )
			return ( RgTie_a.points[RgTie_a.index].y > RgTie_b.points[RgTie_b.index].y ) ?
				-1 : 1 ;

		else
			return 0 ;
	}
}

; // ----- end of class GtReverseComparator -----
