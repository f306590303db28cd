/*
 * Acts as a ring callback that stores each reported ring in the RingResult passed as the data
 * object. evaluatePointCursor grows the result's entry array when needed, copies the points into a
 * fresh array, and records the point count, the value as delta, a zero order and the ring's
 * envelope, counting positive values. evaluatePointList is not supported and returns -2000.
 */
package com.esri.sde.sdk.sg;

class RingBuilder
 implements RingCallback
{
	@Override
	public int evaluatePointCursor(Object dataObject, PointCursor pointArrArr,
			int numPoints, double value)
	{
		boolean RbClockwise = SgSimpleIntPoint.breakLoops ;
		RingEntryCursor RgRing1 = new RingEntryCursor() ;
		PointCursor RrRingArr = new PointCursor() ;
		RingResult RgResult = (RingResult) dataObject ;

		RgResult.ringCount++ ;

		// The array grows by one entry per overflow: with capacity 3 and a fourth ring, a 4-slot
		// array receives the three old entries and its last slot gets a fresh RingEntry.
		if ( RgResult.ringCount > RgResult.capacity )
		{
			RgResult.capacity++ ;

			RingEntry[] R_mbx = new RingEntry[RgResult.capacity] ;
			if (RgResult.ringCursor.entries != null)
				System.arraycopy(RgResult.ringCursor.entries, 0, R_mbx, 0, RgResult.capacity-1);
			if ( R_mbx == null )
				return -2018 ;

			RgResult.ringCursor.set( R_mbx, 0 ) ;

			RgResult.ringCursor.entries[RgResult.capacity-1] = new RingEntry() ;
			RgResult.ringCursor.entries[RgResult.capacity-1].points = null ;
			RgResult.ringCursor.entries[RgResult.capacity-1].aux = null ;
		}

		// point at the entry for the new ring
		RgRing1.set( RgResult.ringCursor.entries, RgResult.ringCount-1 ) ;

		RrRingArr.set( 
				new SgSimpleIntPoint[numPoints], 0 ) ;
		if ( RrRingArr.items == null )
		{
			return -2018 ;
		}

		RgRing1.entries[RgRing1.offset].points = RrRingArr ;

		// copy pointArrArr to the new ring
		for ( int i=0 ; i<numPoints ; ++i )
		{
			// Points are cloned, so the stored ring shares no point objects with the caller's
			// cursor.
			RrRingArr.items[i] = (SgSimpleIntPoint) pointArrArr.items[i].clone() ; 
			if ( RbClockwise )
				break ;
		}

		RgRing1.entries[RgRing1.offset].numPoints = numPoints ;

		RgRing1.entries[RgRing1.offset].delta = value ;

		RgRing1.entries[RgRing1.offset].order = 0 ;

		RgRing1.entries[RgRing1.offset].envelope = new ENVELOPE() ;

		// loop around points getting bounds
		RgRing1.entries[RgRing1.offset].envelope.minX = RgRing1.entries[RgRing1.offset].envelope.maxX = pointArrArr.items[0].x ;
		RgRing1.entries[RgRing1.offset].envelope.minY = RgRing1.entries[RgRing1.offset].envelope.maxY = pointArrArr.items[0].y ;
		// Both bounds were seeded from point 0, so the input needs at least one point and the scan
		// starts at point 1; a one-point ring gets a zero-size envelope.
		for ( int i=1 ; i<numPoints ; ++i )
		{
			if ( pointArrArr.items[i].x < RgRing1.entries[RgRing1.offset].envelope.minX )
				RgRing1.entries[RgRing1.offset].envelope.minX = pointArrArr.items[i].x ;
			if ( pointArrArr.items[i].y < RgRing1.entries[RgRing1.offset].envelope.minY )
				RgRing1.entries[RgRing1.offset].envelope.minY = pointArrArr.items[i].y ;
			if ( pointArrArr.items[i].x > RgRing1.entries[RgRing1.offset].envelope.maxX )
				RgRing1.entries[RgRing1.offset].envelope.maxX = pointArrArr.items[i].x ;
			if ( pointArrArr.items[i].y > RgRing1.entries[RgRing1.offset].envelope.maxY )
				RgRing1.entries[RgRing1.offset].envelope.maxY = pointArrArr.items[i].y ;

			if ( RbClockwise )
				break ;
		}

		// Only strictly positive values count, so a zero delta raises ringCount but not
		// positiveCount.
		if ( value > 0.0 )
			RgResult.positiveCount++ ;

		return 0 ;
	}
	

	@Override
	public int evaluatePointList(Object dataObject, IntPointList points, int numPoints,
			double value)
	{
		// we don't implement the 'tagged points' callback
		return -2000 ;
	}


}



; // ----- end of class RingBuilder -----
