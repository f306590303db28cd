/*
 * Holds a shape with paired start and end cursors over edge, ring and segment arrays, plus four
 * counters. A new instance has empty cursors and zeroed counters. isEmpty looks only at the start
 * cursors, and reset clears the cursors and counters for reuse while keeping the same shape
 * object.
 */
package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// SG class StagedShape
// ----------------------------------------------------------------------------

class StagedShape
{
	SgShape 				shape ;

	EdgeCursor		 	startBounds ;
	EdgeCursor			endBounds ;

	RingCursor		 	startIndex ;
	RingCursor			endIndex ;

	SegmentCursor		startTopo ;
	SegmentCursor		endTopo ;

	int					flagH ;
	int					edgeCount ;
	int					boundsCount ;
	int					recordCount ;

	StagedShape()
	{
		// Each cursor is a separate object, so moving a start cursor never moves its end partner.
		shape				= new SgShape();
		startBounds	= new EdgeCursor();
		endBounds 	= new EdgeCursor();
		startIndex	= new RingCursor();
		endIndex 		= new RingCursor();
		startTopo		= new SegmentCursor();
		endTopo 		= new SegmentCursor();
		flagH				= 0 ;
		edgeCount	= 0 ;
		boundsCount 		= 0 ;
		recordCount 	= 0 ;
	}

	/**
	 * Empty means none of the start cursors holds an array; the end cursors and the counts are not
	 * checked.
	 */
	boolean isEmpty()
	{
		return startBounds.items == null && startIndex.items == null && startTopo.items == null;
	}
	
	/**
	 * Unlike the constructor, reset keeps the current shape and replaces only the cursors and
	 * counters.
	 */
	void reset()
	{
		startBounds	= new EdgeCursor();
		endBounds 	= new EdgeCursor();
		startIndex	= new RingCursor();
		endIndex 		= new RingCursor();
		startTopo		= new SegmentCursor();
		endTopo 		= new SegmentCursor();
		flagH				= 0 ;
		edgeCount	= 0 ;
		boundsCount 		= 0 ;
		recordCount 	= 0 ;		
	}
	
} // ----- end of class StagedShape -----
