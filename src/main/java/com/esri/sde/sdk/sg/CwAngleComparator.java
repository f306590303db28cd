/*
 * Orders vertex records by the x of each record's current coordinate, then by its y, both
 * ascending; records at the same point compare equal.
 */
package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// CwAngleComparator
//
// x, then y of the current coordinate, ascending
// ----------------------------------------------------------------------------

final class CwAngleComparator
 implements java.util.Comparator
{
	public int compare( Object Ra, Object Rb )
	{
		VertexRecord RgVra      = (VertexRecord) Ra ;
		VertexRecord RgVrb      = (VertexRecord) Rb ;

		// Example: (1,5) sorts before (2,0) on x alone, and (2,0) sorts before (2,3) because y
		// decides only when x ties.
		if ( RgVra.coords.current().x != RgVrb.coords.current().x )
			return ( RgVra.coords.current().x < RgVrb.coords.current().x ) ? -1 : 1 ;

		else

		if ( RgVra.coords.current().y != RgVrb.coords.current().y )
			return ( RgVra.coords.current().y < RgVrb.coords.current().y ) ? -1 : 1 ;

		else
			return 0 ;
	}
} // ----- end of class CwAngleComparator -----
