package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// DeltaOrderComparator
//
// Compare ring entries by order, then by delta (largest first)
// ----------------------------------------------------------------------------

class DeltaOrderComparator
 implements java.util.Comparator
{


	/**
	 * Ascending order first; within equal order the larger delta comes first, so delta 4 precedes
	 * 2, and 2 precedes -1.
	 */
	public int compare( Object Ra, Object Rb )
	{
		RingEntry RgPa = (RingEntry) Ra ;
		RingEntry RgPb = (RingEntry) Rb ;


		if ( RgPa.order < RgPb.order )
			return -1 ;
		else if ( RgPa.order > RgPb.order )
			return 1 ;
		else if ( RgPa.delta > RgPb.delta )
			return -1 ;
		else if ( RgPa.delta < RgPb.delta )
			return 1 ;
		else
			return 0 ;
	}
}

; // ----- end of class DeltaOrderComparator -----
