package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// ArcState
// ----------------------------------------------------------------------------

class ArcState
{
	int index ;
	SegmentRef segment ;

	/**
	 * The three flags start false, segment starts null and index starts at 0 until they are
	 * assigned.
	 */
	boolean started ;
	boolean ended ;
	boolean done ;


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
