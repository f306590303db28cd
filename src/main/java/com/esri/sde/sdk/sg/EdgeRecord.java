/*
 * Holds an edge's point, edge and ring cursors with its length, envelope, part number and flags;
 * clone copies the values into a new record.
 */
package com.esri.sde.sdk.sg;

class EdgeRecord
	implements Cloneable
{
	PointCursor		start = new PointCursor() ; 
	PointCursor		end = new PointCursor() ;
	EdgeCursor		edgeStart = new EdgeCursor() ;
	EdgeCursor		edgeEnd = new EdgeCursor() ;
	RingCursor		ringStart = new RingCursor() ;
	RingCursor		ringEnd = new RingCursor() ;
	double			 	length = 0.0 ;
	ENVELOPE			envelope = new ENVELOPE() ;
	short 				partNo = 0 ;
	short 				link = 0 ;
	boolean 			hasOverlap = false ;
	int						kind = 0 ;
	boolean				outside = false ;  
	boolean				dirty = false ;
	
	
	protected Object clone()
	{
		// The constructor's fresh cursors and envelope are replaced below by the original's
		// references, so changes made through the clone's cursors or envelope also reach the
		// original.
		EdgeRecord edgeRecord = new EdgeRecord() ;
		edgeRecord.start = start ;
		edgeRecord.end = end ;
		edgeRecord.edgeStart = edgeStart ;
		edgeRecord.edgeEnd = edgeEnd ;
		edgeRecord.ringStart = ringStart ;
		edgeRecord.ringEnd = ringEnd ;
		edgeRecord.length = length ;
		edgeRecord.envelope = envelope ;
		edgeRecord.partNo = partNo ;
		edgeRecord.link = link ;
		edgeRecord.hasOverlap = hasOverlap ;
		edgeRecord.kind = kind ;
		edgeRecord.outside = outside ;
		edgeRecord.dirty = dirty ;
		
		return (Object)edgeRecord ;
	}
}

; // ----- end of class EdgeRecord -----
