package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// ArcState
// ----------------------------------------------------------------------------

class ArcState implements Cloneable
{
	int next ;
	SegmentRef segment ;

	/**
	 * The three flags start false, segment starts null and next starts at 0 until they are
	 * assigned.
	 */
	boolean visited ;
	boolean marked ;
	boolean orientation ;


	protected Object clone()
	{
		try
		{
			return super.clone() ;
		}
		catch ( CloneNotSupportedException e )
		{
			return null ;
		}
	}
} // ----- end of class ArcState -----
