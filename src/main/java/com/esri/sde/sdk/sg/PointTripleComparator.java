/*
 * Orders tile readers by their point's x, then y, then their position, all ascending, so readers
 * sharing a point keep a fixed order by position.
 */
package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// PointTripleComparator
//
// compare x, y, and edge index
// ----------------------------------------------------------------------------

class PointTripleComparator
 implements java.util.Comparator
{

	public int compare( Object Ra, Object Rb )
	{
		TileReader RtPairA = (TileReader) Ra ;
		TileReader RtPairB = (TileReader) Rb ;


		if ( RtPairA.point.x < RtPairB.point.x )
			return -1 ;
		else if ( RtPairA.point.x > RtPairB.point.x )
			return 1 ;

		if ( RtPairA.point.y < RtPairB.point.y )
			return -1 ;
		else if ( RtPairA.point.y > RtPairB.point.y )
			return 1 ;

		// Example: two readers at (4,4) with positions 7 and 2 sort as 2 then 7; 0 comes back only
		// if all three values match.
		if ( RtPairA.position < RtPairB.position )
			return -1 ;
		else if ( RtPairA.position > RtPairB.position )
			return 1 ;

		return 0 ;
	}

}

; // ----- end of class PointTripleComparator -----
