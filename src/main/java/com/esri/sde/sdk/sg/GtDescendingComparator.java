/*
 * Orders indexed points by the point each one selects from its own array, x from largest to
 * smallest and then y from smallest to largest.
 */
package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// GtDescendingComparator
//
// x largest to smallest, then y smallest to largest
// ----------------------------------------------------------------------------

class GtDescendingComparator
 implements java.util.Comparator
{
	public int compare( Object Ra, Object Rb )
	{
		IndexedPoint RgTie_a = (IndexedPoint) Ra ;
		IndexedPoint RgTie_b = (IndexedPoint) Rb ;


		// Example: (5,1) sorts before (3,0); with equal x, (5,1) sorts before (5,4).
		if ( RgTie_a.points[RgTie_a.index].x != RgTie_b.points[RgTie_b.index].x )
			return ( RgTie_a.points[RgTie_a.index].x > RgTie_b.points[RgTie_b.index].x ) ?
				-1 : 1 ;

		else if ( RgTie_a.points[RgTie_a.index].y != RgTie_b.points[RgTie_b.index].y )
			return ( RgTie_a.points[RgTie_a.index].y < RgTie_b.points[RgTie_b.index].y ) ?
				-1 : 1 ;

		else
			return 0 ;
	}
}

; // ----- end of class GtDescendingComparator -----
