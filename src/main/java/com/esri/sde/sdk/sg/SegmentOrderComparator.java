package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// SegmentOrderComparator
//
// Compare the x of the end points, then the x of the start points
// ----------------------------------------------------------------------------

class SegmentOrderComparator
 implements java.util.Comparator
{
	/**
	 * Ascending by end x; ties fall back to start x, and only equal end and start x give 0, so y
	 * is ignored.
	 */
	public int compare( Object Ra, Object Rb )
	{
		EdgeRef RgEra = (EdgeRef) Ra ;
		EdgeRef RgErb = (EdgeRef) Rb ;


		if ( RgEra.segments.index > RgErb.segments.index )
			return 1 ;
		else if ( RgEra.segments.index < RgErb.segments.index )
			return -1 ;
		else
		{
			if ( RgEra.points.index > RgErb.points.index )
				return 1 ;
			else if ( RgEra.points.index < RgErb.points.index )
				return -1 ;
			else
				return 0 ;
		}
	}
}

; // ----- end of class SegmentOrderComparator -----
