/*
 * Carries matching left and right sets of point arrays, segment cursors and staged shapes, plus a
 * topology reference starting null; EnvelopeAdapter passes it on to
 * InclusionRingBuilder.appendEdge.
 */
package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// class SplitContext
// ----------------------------------------------------------------------------

class SplitContext
{
	PointArray		 leftPoints   = new PointArray();
	PointArray		 rightPoints  = new PointArray();
	SegmentCursor	 leftEdges    = new SegmentCursor();
	SegmentCursor	 rightEdges   = new SegmentCursor();
	StagedShape		 leftState    = new StagedShape();
	StagedShape		 rightState   = new StagedShape();
	ObjectRef			 topology     = null;

	
} // ----- end of class SplitContext -----
