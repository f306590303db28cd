package com.esri.sde.sdk.sg;

class EnvelopeAdapter
 implements ShapeCallback
{
	/**
	 * Delegates entirely; the status returned is whatever InclusionRingBuilder.appendEdge gives.
	 */
	@Override
	public int invoke(SplitContext context)
	{
		return InclusionRingBuilder.appendEdge(context) ;
	}
}


; // ----- end of class EnvelopeAdapter -----
