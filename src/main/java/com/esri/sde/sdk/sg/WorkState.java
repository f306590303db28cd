package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// class WorkState
// ----------------------------------------------------------------------------

class WorkState
{
	/**
	 * Scratch state: the states, edges, buffers and result begin null, relateFlags starts from
	 * Mask(0) and the counters start at zero.
	 */
	Mask									relateFlags 					= new Mask(0);
	int 									nodeCount 					= 0;
	StagedShape							first 		= null;
	StagedShape							second 			= null;
	double 								mRef	= 0.0;
	EdgeRecord 						firstEdge 			= null;
	EdgeRecord 						secondEdge 		= null;
	byte[] 							firstFlags 					= null;
	byte[] 							secondFlags 					= null;
	Flags									firstInterior 				= new Flags();
	Flags									secondInterior 				= new Flags();
	int 									firstDim 				= 0;
	int 									secondDim 				= 0;
	int 									boundaryCount 				= 0;
	int[][]								result 				= null;
}

; // ----- end of class WorkState -----
