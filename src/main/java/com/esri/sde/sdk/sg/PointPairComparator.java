/*
 * Orders tile readers by their point, x ascending and then y ascending; readers at the same point
 * compare equal whatever else differs.
 */
package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// PointPairComparator
//
// compare x, then y
// ----------------------------------------------------------------------------

class PointPairComparator
 implements java.util.Comparator
{

	public int compare( Object Ra, Object Rb )
	{
		TileReader RgPairA = (TileReader) Ra ;
		TileReader RgPairB = (TileReader) Rb ;


		if ( RgPairA.point.x < RgPairB.point.x )
			return -1 ;
		else if ( RgPairA.point.x > RgPairB.point.x )
			return 1 ;

		// y is reached only when the x values are equal, so (2,7) sorts before (2,9).
		if ( RgPairA.point.y < RgPairB.point.y )
			return -1 ;
		else if ( RgPairA.point.y > RgPairB.point.y )
			return 1 ;

		return 0 ;
	}

}

; // ----- end of class PointPairComparator -----
