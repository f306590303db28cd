package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// class SplitContext
// ----------------------------------------------------------------------------

class SplitContext
{
	/**
	 * The left and right sides each get their own points, edges and state, all created empty;
	 * topology starts null.
	 */
	PointArray		 leftPoints   = new PointArray();
	PointArray		 rightPoints  = new PointArray();
	SegmentCursor	 leftEdges    = new SegmentCursor();
	SegmentCursor	 rightEdges   = new SegmentCursor();
	ShapeState2		 leftState    = new ShapeState2();
	ShapeState2		 rightState   = new ShapeState2();
	ObjectRef			 topology     = null;

	
} // ----- end of class SplitContext -----
