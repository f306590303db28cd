/*
 * Appends a reported point list to the SgShape passed as the data object, with a separator point
 * between it and any points already there. x and y go to the points array, z to pointIds and m to
 * pointFlags, the last two only if those arrays exist. The cursor-based callback returns -2000.
 */
package com.esri.sde.sdk.sg;

class ShapePointAppender
 implements RingCallback
{
	@Override
	public int evaluatePointList(Object dataObject, IntPointList points,
			int numPoints, double value)
	{
		boolean RbStop = SgSimpleIntPoint.breakLoops ;
		int RvError ;
		SgShape RtShape = (SgShape) dataObject ;

		// make sure there's space for the point(s)
		// need 1 extra for a possible separator point
		RvError = ShapeFlags.ensureCapacity (
						RtShape,
						RtShape.numPoints + numPoints + 1,
						RtShape.pointIds != null,
						RtShape.pointFlags != null
						) ;

		// A nonzero status from ensureCapacity is passed back and nothing is appended.
		if ( RvError != 0 )
			return RvError ;

		// if shape isn't empty, add a separator point
		if ( (RtShape.numPoints > 0) && (numPoints > 0) )
		{
			// The separator is added only when both the shape and the new list are non-empty; it
			// takes one slot, holds id 0 and flag NULL_VALUE, and also sets bit 0x100 in flags.
			RtShape.points[RtShape.numPoints] = new SgSimpleIntPoint();
			SgConstants.setSentinelZero(RtShape.points[RtShape.numPoints]);
			if ( RtShape.pointIds != null )
				RtShape.pointIds[RtShape.numPoints] = 0;
			if ( RtShape.pointFlags != null )
				RtShape.pointFlags[RtShape.numPoints] = SgConstants.NULL_VALUE;
			++RtShape.numPoints ;
			RtShape.flags |= 0x100 ;
		}

		// append points
		int RnStart = RtShape.numPoints ;
		int RnX = RnStart ;
		for ( int i=0 ; i<numPoints ; ++i )
		{
			RtShape.points[RnX] = new SgSimpleIntPoint() ;
			RtShape.points[RnX].x = points.items[i].x ;
			RtShape.points[RnX].y = points.items[i].y ;
			++RnX ;
			if ( RbStop )
				break ;
		}
		if ( RtShape.pointIds != null )
		{
			RnX = RnStart ;
			for ( int i=0 ; i<numPoints ; ++i )
			{
				RtShape.pointIds[RnX] = points.items[i].z ;
				++RnX ;
				if ( RbStop )
					break ;
			}
		}
		if ( RtShape.pointFlags != null )
		{
			RnX = RnStart ;
			for ( int i=0 ; i<numPoints ; ++i )
			{
				RtShape.pointFlags[RnX] = points.items[i].m ;
				++RnX ;
				if ( RbStop )
					break ;
			}
		}

		// Example: a shape with 4 points receiving 3 gets the separator at 4 and the points at 5
		// to 7, and ends with numPoints 8.
		RtShape.numPoints += numPoints ;

		return 0 ;
	}

	
	public int evaluatePointCursor(Object dataObject, PointCursor points,
			int numPoints, double value)
	{
		// the plain point callback is not implemented
		return -2000;
	}

}



; // ----- end of class ShapePointAppender -----
