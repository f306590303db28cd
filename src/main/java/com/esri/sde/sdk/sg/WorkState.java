package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// class WorkState
// ----------------------------------------------------------------------------

class WorkState
{
	/**
	 * Scratch state: the states, edges, buffers and table begin null, the mask starts from Mask(0)
	 * and the counters start at zero.
	 */
	Mask									mask 					= new Mask(0);
	int 									mode 					= 0;
	ShapeState2							startState 		= null;
	ShapeState2							endState 			= null;
	double 								tolerance	= 0.0;
	EdgeRecord 						leftEdge 			= null;
	EdgeRecord 						rightEdge 		= null;
	byte[] 							buf1 					= null;
	byte[] 							buf2 					= null;
	Flags									startFlags 				= new Flags();
	Flags									endFlags 				= new Flags();
	int 									startCount 				= 0;
	int 									endCount 				= 0;
	int 									extraCount 				= 0;
	int[][]								table 				= null;
}

; // ----- end of class WorkState -----
