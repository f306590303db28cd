package com.esri.sde.sdk.sg;

class EdgeRecord
	implements Cloneable
{
	PointCursor		leftPoints = new PointCursor() ; 
	PointCursor		rightPoints = new PointCursor() ;
	EdgeCursor		leftCursor = new EdgeCursor() ;
	EdgeCursor		rightCursor = new EdgeCursor() ;
	RingCursor		leftRing = new RingCursor() ;
	RingCursor		rightRing = new RingCursor() ;
	double			 	length = 0.0 ;
	ENVELOPE			envelope = new ENVELOPE() ;
	short 				leftFlag = 0 ;
	short 				rightFlag = 0 ;
	boolean 			closed = false ;
	int						count = 0 ;
	boolean				inside = false ;  
	boolean				visited = false ;
	
	
	/**
	 * Shallow copy: the cursors, rings and envelope are shared with the original, so changing the
	 * clone's envelope bounds also changes this record's. Only the primitive fields are
	 * independent.
	 */
	protected Object clone()
	{
		EdgeRecord edgeRecord = new EdgeRecord() ;
		edgeRecord.leftPoints = leftPoints ;
		edgeRecord.rightPoints = rightPoints ;
		edgeRecord.leftCursor = leftCursor ;
		edgeRecord.rightCursor = rightCursor ;
		edgeRecord.leftRing = leftRing ;
		edgeRecord.rightRing = rightRing ;
		edgeRecord.length = length ;
		edgeRecord.envelope = envelope ;
		edgeRecord.leftFlag = leftFlag ;
		edgeRecord.rightFlag = rightFlag ;
		edgeRecord.closed = closed ;
		edgeRecord.count = count ;
		edgeRecord.inside = inside ;
		edgeRecord.visited = visited ;
		
		return (Object)edgeRecord ;
	}
}

; // ----- end of class EdgeRecord -----
