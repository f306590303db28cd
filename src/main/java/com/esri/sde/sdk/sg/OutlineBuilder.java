package com.esri.sde.sdk.sg;

import java.util.Arrays;

class OutlineBuilder
{

	/**
	 * Builds both directions of each distinct segment and links the edges at each end point.
	 * Returns that edge count. Returns 0 for no segments, for no edges kept, for a zero-length
	 * edge, or for two edges leaving one point in the same direction.
	 */
	static int buildOutlineEdges(EdgeBuffer edgeList,
			SegmentArrayList segList,
			int numSegs,
			boolean RetainAllEdges,
			boolean RemoveMultipleEdges)
	{
		SegmentArrayList optrSegs = new  SegmentArrayList();
		EdgeBuffer  eptr      = new EdgeBuffer();
		EdgeBuffer  as        = new EdgeBuffer();
		EdgeBuffer  es        = new EdgeBuffer();
		EdgeBuffer ewalker = new EdgeBuffer();
		SegmentRef oseg = new SegmentRef();
		ArcEntry []asBuf= new ArcEntry[100];
		SegmentArrayList topSeg = new SegmentArrayList();
		int buf2;
		int asIdx;
		int i;

		if (numSegs < 1) return( 0 ); // no segments --> no edges

		optrSegs.set(segList.array,0);
		topSeg.set(optrSegs.array,numSegs);

		for(i=0;i<optrSegs.size();i++)
		{
			edgeList.items[i].segment=(SegmentRef)optrSegs.get(i);
		}

		/* Store each segment with its points in a fixed order and
		 * remember whether they were swapped.
		 */
		eptr.set(edgeList.items,numSegs);
		// Walks backward from numSegs and stores each segment with start not lower than end.
		// REVERSED records a swap.
		while (topSeg.pos > 0)
		{
			topSeg.pos--;
			eptr.pos--;

			if (PointComparators.compareSimplePoints(topSeg.current().startPoint,topSeg.current().endPoint) <0){
				oseg = new SegmentRef();
				oseg.startPoint=topSeg.current().endPoint;
				oseg.endPoint=topSeg.current().startPoint;
				eptr.items[eptr.pos].segment=oseg;
				eptr.items[eptr.pos].orientation=SgConstants.REVERSED;
			}else{
				oseg=(SegmentRef)((SegmentRef)topSeg.current()).clone();
				eptr.items[eptr.pos].segment = oseg;
				eptr.items[eptr.pos].orientation = SgConstants.FORWARD;
			}
			eptr.items[eptr.pos].marked = (eptr.items[eptr.pos].visited = false);
		} // stack loop

		/* Sort (wrt point) the entire edge list, so I can look for matches.
		*/
		EdgeSortComparator edgeSort = new EdgeSortComparator();
		// Sorting puts equal edges next to each other.
		Arrays.sort(edgeList.items, 0, numSegs, edgeSort);


		/* Walk through the edge list and keep one entry per distinct edge.
		 */
		ewalker.set(eptr.items,numSegs);
		es.set(eptr.items,0);
		as.set(eptr.items,0);
		es.pos = as.pos = eptr.pos;
		// Compacts the list in place: as is the write position and never passes the run start
		// eptr.
		while (es.pos < ewalker.pos)
		{
			eptr.pos = es.pos++;
			while ((es.pos < ewalker.pos) && (PointComparators.compareEdgeRecords(eptr.current(), es.current()) ==0 ))
			{
				es.pos++;
			}
			/* With RemoveMultipleEdges only edges that occur exactly once
			* are kept; otherwise duplicate edges are passed through.
			*/
			if (RemoveMultipleEdges && ((es.pos - eptr.pos) != 1)) continue;

			// Without RemoveMultipleEdges, a run of equal edges shrinks to its first entry.
			if (as.pos < eptr.pos)	as.items[as.pos] = eptr.current();
			as.pos++;
		}

		EdgeBuffer cursor = edgeList;
		// For example, 5 kept edges give 10 entries.
		buf2 = (as.pos - cursor.pos) * 2;
		if (buf2 == 0) return 0;
		/* Now I need entries in both directions.  I loop thru the buffer
		* which only includes those unique entries, and write the reversed
		* entry.
		*/
		ewalker.set(as.items,0);
		ewalker.pos = as.pos;
		// Each kept edge gets a reversed twin at kept..2*kept-1, with the opposite orientation.
		while (cursor.pos < ewalker.pos)
		{
			as.items[as.pos] = new ArcState();
			as.items[as.pos].segment = new SegmentRef();
			as.items[as.pos].segment.startPoint = cursor.current().segment.endPoint;
			as.items[as.pos].segment.endPoint = cursor.current().segment.startPoint;
			as.items[as.pos].orientation = ((cursor.current().orientation == SgConstants.REVERSED) ? SgConstants.FORWARD : SgConstants.REVERSED);

			/* clear both flags */
			as.items[as.pos].marked = (as.items[as.pos].visited = false);
			cursor.pos++;
			as.pos++;
		}

		/* This time sort by end point, so edges meeting at a point form runs.
		*/
		Arrays.sort(edgeList.items, 0, buf2, new EdgeTieComparator());

		/* label every edge with its index */
		cursor.set(edgeList.items,0);
		ewalker.set(cursor.items,0);
		i=0;
		ewalker.pos = cursor.pos + buf2;
		// Each edge's next starts as its own index; the linking pass below rewires these.
		while (cursor.pos < ewalker.pos)
		{
			cursor.items[cursor.pos].next=i;
			cursor.pos++;
			i++;
		}

		/* Walk the runs of edges ending at the same point and link them.
		*/
		as.set(edgeList.items,0);
		cursor.set(as.items,0);
		as.pos = 0;
		while (as.pos < ewalker.pos)
		{
			cursor.pos = as.pos++;
			while ((as.pos < ewalker.pos) && (PointComparators.compareSimplePoints(cursor.current().segment.endPoint, as.current().segment.endPoint)==0))
			{
				as.pos++;
			}

			int tieCount = as.pos - cursor.pos;

			// two edges meet here: swap their links.
			if (tieCount == 2)
			{
				// With two edges at a point, each takes the other's label, so a walk arriving on
				// one continues on the other.
				i = cursor.current().next;
				cursor.items[cursor.pos].next = cursor.at(1).next;
				cursor.items[cursor.pos+1].next = i;

				continue;
			}

			/* more edges meet here: order them by angle.
			*/
			if( tieCount > 2 && !RetainAllEdges )
			{
				// asBuf holds 100 entries, the largest run this step can order.
				ArcEntry []as_passed=asBuf;
				asIdx=0;

				es.set(cursor.items,0);
				es.pos = cursor.pos;
				while (es.pos < as.pos)
				{
					as_passed[asIdx] = new ArcEntry();
					as_passed[asIdx].arc=(ArcState)es.current().clone();

					double  y = es.current().segment.startPoint.y-es.current().segment.endPoint.y;
					double  x = es.current().segment.startPoint.x-es.current().segment.endPoint.x;

					if ((x == 0) && (y == 0))
					{
						// zero length edge
						return( 0 );
					}
					// This is the direction from the end point toward the start, in -pi..pi.
					as_passed[asIdx].angle = Math.atan2 (y, x);
					es.pos++;
					asIdx++;
				}
				Arrays.sort(asBuf,0,tieCount,new AngleComparator());

				for(asIdx=0;asIdx<tieCount-1;asIdx++)
				{
					// Equal angles make the order ambiguous, so the whole build returns 0.
					if( as_passed[asIdx].angle==as_passed[asIdx+1].angle)
					{
						// two edges leave in the same direction
						return( 0 );
					}
				}

				/* Now I've sorted, I need to restore the edges wrt my angle.
				*/
				for(asIdx=0;asIdx<tieCount;asIdx++)
				{
					cursor.items[cursor.pos++] = as_passed[asIdx].arc;
				}
				cursor.pos -= tieCount;

				/* rotate the links of the run by one */
				as.pos--;
				// Each edge takes its successor's label and the last takes the first's. Labels a,
				// b, c become b, c, a.
				int first = cursor.current().next; // save this guy and then rotate
				cursor.items = as.items;
				while (cursor.pos < as.pos)
				{
					cursor.items[cursor.pos].next = cursor.at(1).next;
					cursor.pos++;
				}

				// and then write it back
				as.items[as.pos].next = first;
				as.pos++;
			} // remove multiple edges
		} // list traverse

		/* Now I resort to restore the edge structure to nice ordering.
		*/
		Arrays.sort(edgeList.items, 0, buf2, edgeSort);

		return buf2;
	}



}
