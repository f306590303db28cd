package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// AbsDeltaComparator
//
// Compare the deltas of ring entries, using the absolute value
// ----------------------------------------------------------------------------

class AbsDeltaComparator
 implements java.util.Comparator
{


	/**
	 * Ascending by magnitude: a delta of -5 sorts after 3 and ties with 5, because the sign is
	 * ignored.
	 */
	public int compare( Object Ra, Object Rb )
	{
		RingEntry RgPa = (RingEntry) Ra ;
		RingEntry RgPb = (RingEntry) Rb ;


		if ( Math.abs(RgPa.delta) < Math.abs(RgPb.delta) )
			return -1 ;
		else if ( Math.abs(RgPa.delta) > Math.abs(RgPb.delta) )
			return 1 ;
		else
			return 0 ;
	}
}

; // ----- end of class AbsDeltaComparator -----
