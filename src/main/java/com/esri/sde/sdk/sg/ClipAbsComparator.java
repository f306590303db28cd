package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// ClipAbsComparator
//
// Compare the length fields of edge records, using the absolute value
// ----------------------------------------------------------------------------

class ClipAbsComparator
 implements java.util.Comparator
{
	/**
	 * Ascending by absolute length, so -7 sorts after 3 and ties with 7; the sign of length never
	 * affects the order.
	 */
	public int compare( Object Ra, Object Rb )
	{
		EdgeRecord RgEra = (EdgeRecord) Ra ;
		EdgeRecord RgErb = (EdgeRecord) Rb ;


		double absA = Math.abs(RgEra.length);
		double absB = Math.abs(RgErb.length);
		
		return ( (absA>absB) ? 1 : ((absA<absB)? -1 : 0) );
	}


	public boolean equals( Object Ra )
	{
		System.out.println("buf_arabscomp... invalid function call (equals)!\n") ;
		return false ;
	}
}

; // ----- end of class ClipAbsComparator -----
