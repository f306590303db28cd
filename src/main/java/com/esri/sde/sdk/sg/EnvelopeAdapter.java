package com.esri.sde.sdk.sg;

class EnvelopeAdapter
 implements ShapeCallback
{
	/**
	 * Delegates entirely; the status returned is whatever RingBuilder2.appendEdge gives.
	 */
	@Override
	public int invoke(SplitContext context)
	{
		return RingBuilder2.appendEdge(context) ;
	}
}


; // ----- end of class EnvelopeAdapter -----
