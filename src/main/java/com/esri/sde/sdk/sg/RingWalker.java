package com.esri.sde.sdk.sg;

class RingWalker
{
	/**
	 * Runs the ring walk chosen by ringTypes and returns its result: a ring count, or the first
	 * nonzero callback status. An unknown ringTypes walks nothing and returns 0.
	 */
	static int walkRings(LinkedEdgeList edgeList,int numEdges,int ringTypes,RingCallback cb,Object context)
	{
		int status=0;			
		PointBuffer ringPts1=new PointBuffer();
		PointBuffer ringPts2=new PointBuffer();
		SgSimpleIntPoint	ptBuf[] = new SgSimpleIntPoint[numEdges*2];
		
		/* Both buffers share one point array; the second one is handed
		 * to the ring walkers, the first one is released at the end.
		 */
		ringPts1.set(ptBuf,0);
		// The error code -2018 is returned before any walk when set leaves no point array.
		if(ringPts1.items==null)return -2018;
		ringPts2.set(ringPts1.items,ringPts1.index);
		
		switch(ringTypes)
		{
			// Case 1 falls through into case 2 unless a callback stopped the walk. walkRingsByEdge
			// marks the edges it walks as visited, so the positive-area walk that follows starts
			// only from edges it left untouched.
			case 1:
				status = walkRingsByEdge (edgeList, numEdges, ringPts2,cb, context);
				if (status < 0) break;
				/* NO BREAK */
			case 2:
				status +=walkRingsOfSize (edgeList, numEdges, ringPts2,1,cb, context);
				break;
			case 3:
				// A sign of -1 reports only rings with negative area.
				status = walkRingsOfSize (edgeList, numEdges, ringPts2,-1,cb, context);
				break;
			case 4:
				// Only edges whose orientation equals FORWARD (or REVERSED in case 5) can start a
				// ring.
				status = walkRingsFiltered (edgeList, numEdges, ringPts2,
						SgConstants.FORWARD,cb, context);
				break;
			case 5:
				status = walkRingsFiltered (edgeList, numEdges, ringPts2,
						SgConstants.REVERSED,cb, context);
				break;
			default:
				break;
		}
		// ringPts1 shares its point array with ringPts2, so it is released only after every walk
		// has finished.
		SgConstants.releaseObject(ringPts1);
		return status;
	}
	

	/**
	 * Follows the next links from each unvisited edge until they lead back to it. Each edge joins
	 * at most one ring. A sign of 1 reports area > 0; any other sign reports area < 0. Zero-area
	 * rings are never reported.
	 */
	static int walkRingsOfSize (LinkedEdgeList edgeList, int numEdges, PointBuffer ring,
			int sign, RingCallback cb, Object context)
	{
		LinkedEdgeList walker   = new LinkedEdgeList();
		LinkedEdgeList ptr      = new LinkedEdgeList();
		LinkedEdgeList ringEnd  = new LinkedEdgeList();
		PointBuffer ringPts = new PointBuffer();
		int status = 0;

		int ringCount = 0;
		double area=0.0;

		/* initialize: ptr is set to one end of the list of edges
		 * and ringEnd to the other end.
		 */
		ptr.set(edgeList.items,0);
		ringEnd.set(edgeList.items,numEdges);

		/* sweep through the edge list */
		while (ptr.pos < ringEnd.pos)
		{
			/* look for an unprocessed edge */
			while ((ptr.pos < ringEnd.pos) && (ptr.current().visited))	ptr.pos++;
			if (ptr.pos >= ringEnd.pos) break; // no valid edge, so we finished

			walker.set(ptr.items,ptr.pos);
			/* now we traverse the ring */
			ringPts.set(ring.items,0);
			// The loop ends only when the next links lead back to ptr, so they must form closed
			// cycles.
			do
			{
				ringPts.items[ringPts.index++] = startOf(walker.current());
				walker.items[walker.pos].visited=true;
				walker.pos = walker.current().next;
			} while (walker.current() != ptr.current());
			/* Now I have all the ring points, except the last point */
			ringPts.items[ringPts.index] = startOf(walker.current());
			area=PolygonMath.trapezoidTerm(ring, ringPts);
			/* only rings whose area has the requested sign are reported */
			if ((sign == 1) ? !(area <= 0) : !(area >= 0))
			{
				// The closing point repeats the first at index pos, so a triangle has pos 3 and
				// passes 4 points.
				status = cb.evaluatePointCursor(context,ring,ringPts.index+1,area);
				if (status != 0)	return( status);
				ringCount++;
			}
			ptr.pos++;
		}
		return( ringCount );
	}
	
	/**
	 * Unlike walkRingsOfSize, this starts at edgeList.pos and reports a ring of either sign.
	 */
	static int walkRingsFiltered (LinkedEdgeList edgeList, int numEdges, PointBuffer ring,
			boolean evenOdd, RingCallback cb, Object context)
	{
		LinkedEdgeList walker   = new LinkedEdgeList();
		LinkedEdgeList ptr      = new LinkedEdgeList();
		LinkedEdgeList ringEnd  = new LinkedEdgeList();
		PointBuffer ringPts = new PointBuffer();
		int status = 0;

		int ringCount = 0;
		double area=0.0;

		/* initialize: ptr is set to the start of the edge list
		 * and ringEnd to its end.
		 */
		ptr.set(edgeList.items,edgeList.pos);
		ringEnd.set(edgeList.items,numEdges);

		/* only edges with this orientation start a ring */
		boolean INTERESTING = evenOdd;

		/* sweep through the edge list */
		while (ptr.pos < ringEnd.pos)
		{
			/* look for an unprocessed edge */
			while ((ptr.pos < ringEnd.pos) && 
			((ptr.current().visited) || (ptr.current().orientation != INTERESTING)))
				ptr.pos++;

			if (ptr.pos >= ringEnd.pos) break; // no valid edge, so we finished

			walker.set(ptr.items,ptr.pos);
			/* now we traverse the ring */
			ringPts.set(ring.items,0);
			do
			{
				ringPts.items[ringPts.index++]=startOf(walker.current());
				walker.items[walker.pos].visited = true;
				walker.pos = walker.current().next;
			} while (walker.current() != ptr.current());
			/* Now I have all the ring points, except the last point */
			ringPts.items[ringPts.index] = startOf(walker.current());

			area=PolygonMath.trapezoidTerm(ring, ringPts);
			if (area!=0.0)// skip zero area rings
			{
				status = cb.evaluatePointCursor(context,ring,ringPts.index+1,area);
				if (status != 0)	return( status);
				ringCount++;
			}
			ptr.pos++;
		}
		return (ringCount);
	}


	/**
	 * First marks every edge at a branching or end point. Then it walks paths from one marked edge
	 * to the next, so a node with exactly two edges is passed through.
	 */
	static int walkRingsByEdge (LinkedEdgeList edgeList, int numEdges, PointBuffer ring,
			RingCallback cb, Object context)
	{
		LinkedEdgeList walker = new LinkedEdgeList(); // Used to traverse a ring
		LinkedEdgeList ptr = new LinkedEdgeList(); // Pick a starting spot.
		LinkedEdgeList ringEnd = new LinkedEdgeList();
		PointBuffer ringPts = new PointBuffer();
		LinkedEdgeList neighbor = new LinkedEdgeList(); // start of a run of coincident edges
		int status = 0;
		int ringCount = 0;
		boolean pastStart; // set once the walker has left the starting edge
		double area=0.0;

		walker.set(edgeList.items,edgeList.pos);
		ringEnd.set(edgeList.items,numEdges);

		/* Mark the edges of every run of edges starting at the same
		 * point, unless the run is exactly two edges long.
		 */
		while (walker.pos < ringEnd.pos)
		{
			neighbor.set(walker.items, walker.pos);
			neighbor.pos = walker.pos++;

			/* walker now needs to pass every point that is coincident
			 * with the selected point.
			 */
			while ((walker.pos < ringEnd.pos) && 
				((PointComparators.compareSimplePoints(walker.current().segment.startPoint, neighbor.current().segment.startPoint) == 0)))
			{
				walker.pos++;
			}
			// A run of 3 edges at one point marks all 3, and so does a single edge. A run of
			// exactly 2 stays unmarked.
			if (walker.pos - neighbor.pos != 2)
			{
				while (neighbor.pos < walker.pos)
				{
					neighbor.current().marked=true;
					neighbor.pos++;
				}
			}
		}
		ptr.set(edgeList.items,0);

		/* sweep through the edge list */
		while (ptr.pos < ringEnd.pos)
		{
			/* look for an unprocessed marked edge */
			while ((ptr.pos < ringEnd.pos) && (
				(ptr.current().visited) || (!ptr.current().marked)))
			{
				ptr.pos++;
			}
			if (ptr.pos >= ringEnd.pos) break; // no valid edge, so we finished

			walker.set(ptr.items,ptr.pos);

			/* now we traverse the ring up to the next marked edge */
			pastStart = false;

			ringPts.set(ring.items,ring.index);
			do
			{
				ringPts.items[ringPts.index++]=startOf(walker.current());
				int next = walker.current().next;
				// The stopping edge is left unvisited so it can start a later path. Its start
				// point is recorded as the path's last point.
				if (pastStart && walker.current().marked)
					break;

				walker.items[walker.pos].visited = true;
				walker.pos = next;
				pastStart = true;

			} while (true);

			// The walk came back to its own start edge, so the path is closed.
			if (walker.current() == ptr.current())
			{
				/* back at the start: a closed ring, reported only
				 * for a positive area.
				 */
				ringPts.index--; // drop the repeated start point
				area=PolygonMath.trapezoidTerm(ring, ringPts);
				if (area > 0)
				{
					status = cb.evaluatePointCursor(context,ring,ringPts.index,area);
					if (status != 0)	return( status);
					ringCount++;
				}
			}
			else
			{
				/* stopped at another marked edge */
				if (PointComparators.compareSimplePoints(ring.current(), ringPts.at(-1))<0)
				{
					status = cb.evaluatePointCursor(context,ring,ringPts.index, area);
					if (status != 0)	return( status);
					ringCount++;
				}
			}
   
			ptr.pos++;
		}
		return( ringCount );

	}

	// A ring point: the x and y of the edge's start point, whose z and m the rings do not keep.
	static SgSimpleIntPoint startOf(RingSegment edge)
	{
		return new SgSimpleIntPoint(edge.segment.startPoint.x, edge.segment.startPoint.y);
	}



}
