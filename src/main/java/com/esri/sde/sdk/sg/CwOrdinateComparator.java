package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// CwOrdinateComparator
//
// Compare the coordinate offsets; equal offsets are never reported as equal
// ----------------------------------------------------------------------------

final class CwOrdinateComparator
 implements java.util.Comparator
{
	/**
	 * Ascending by coords offset; when offsets are equal the first argument is always reported as
	 * greater.
	 */
	public int compare( Object Ra, Object Rb )
	{
		VertexRecord RgVra      = (VertexRecord) Ra ;
		VertexRecord RgVrb      = (VertexRecord) Rb ;

	 if ( RgVra.coords.index < RgVrb.coords.index )
			return -1 ;
		else
			return 1 ;
	}

} // ----- end of class CwOrdinateComparator -----
