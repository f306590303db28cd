package com.esri.sde.sdk.sg;

import java.util.Arrays;

class PolygonRingBuilder
{
	/**
	 * Works like buildOutlineEdges but copies the points. On success it also replaces
	 * seglist.items with buf2 segments in final edge order.
	 */
	static int buildPolygonRings(LinkedEdgeList ilist,
			SegmentList seglist,
			int nItems,
			boolean RetainAllEdges,
			boolean RemoveMultipleEdges)
	{

		LinkedEdgeList  eptr      = new LinkedEdgeList();
		LinkedEdgeList  es        = new LinkedEdgeList();
		LinkedEdgeList  list      = new LinkedEdgeList();
		LinkedEdgeList ecursor = new LinkedEdgeList();
		ScaledValue []as_passed=new ScaledValue[100];
		SegmentPair oseg=new SegmentPair();
		SegmentList topSeg = new SegmentList();
		int buf2;
		int asIdx;
		int i;

		if (nItems < 1) return( 0 ); // no segments --> no edges

		/* Copy each segment to the edge list with its points in a fixed
		* order and remember whether they were swapped.
		*/
		topSeg.set(seglist.array,nItems);
		// list walks ilist backward from nItems in step with topSeg.
		list.set(ilist.items,nItems);

		while (topSeg.pos>0)
		{
			topSeg.pos--;
			list.pos--;

			if (PointComparators.compareSimplePoints(topSeg.current().startPoint,
				topSeg.current().endPoint) < 0)
			{
				oseg.startPoint=(SgIntPoint)topSeg.current().endPoint.clone();
				oseg.endPoint=(SgIntPoint)topSeg.current().startPoint.clone();

				list.items[list.pos].segment=(SegmentPair)oseg.clone();
				list.items[list.pos].orientation=SgConstants.REVERSED;
			}else{
				oseg = (SegmentPair)topSeg.current().clone();
				list.items[list.pos].segment = (SegmentPair)oseg.clone();
				list.items[list.pos].orientation = SgConstants.FORWARD;
			}
			list.items[list.pos].marked = (list.items[list.pos].visited = false);
		} // stack loop

		/* Sort (wrt point) the entire edge list, so I can look for matches.
		*/
		SegmentStartComparator pointOrder = new SegmentStartComparator();
		Arrays.sort(ilist.items, 0, nItems, pointOrder);

		/* Keep one entry per distinct edge.
		*/
		ecursor.set(list.items,list.pos+nItems);
		// eptr is the write position of the in-place compaction, and es scans ahead of it.
		eptr.set(list.items,list.pos);
		es.set(eptr.items,eptr.pos);
		while(es.pos<ecursor.pos)
		{
			list.set(es.items,es.pos++);
			while (( es.pos < ecursor.pos) &&(PointComparators.compareRingSegments(list.current(), es.current()) ==0 ))
			{
				es.pos++;
			}
			/* With RemoveMultipleEdges only edges that occur exactly once
			* are kept; otherwise duplicate edges are passed through.
			*/
			if (RemoveMultipleEdges && ((es.pos - list.pos) != 1)) continue;
			// Without RemoveMultipleEdges only one copy of each equal run is kept.
			if (eptr.pos < list.pos)	eptr.items[eptr.pos] = (RingSegment)list.current().clone();
			eptr.pos++;
		}

		list.set(ilist.items,0);
		// buf counts the kept edges; buf2 also counts their reversed twins.
		int buf=eptr.pos-list.pos;
		buf2= buf*2;
		if (buf2 == 0) return 0;
		/* Now I need entries in both directions.  I loop thru the buffer
		* which only includes those unique entries, and write the reversed
		* entry.
		*/
		ecursor.set(eptr.items,eptr.pos);
		while (list.pos < ecursor.pos)
		{
			// Twins go at buf..buf2-1, swapping the points and flipping the orientation.
			eptr.items[eptr.pos]=new RingSegment();
			eptr.items[eptr.pos].segment.startPoint = list.current().segment.endPoint;
			eptr.items[eptr.pos].segment.endPoint = list.current().segment.startPoint;
			eptr.items[eptr.pos].orientation = ((list.current().orientation == SgConstants.REVERSED) ? SgConstants.FORWARD : SgConstants.REVERSED);

			/* clear both flags */
			eptr.items[eptr.pos].marked = (eptr.items[eptr.pos].visited = false);
			list.pos++;
			eptr.pos++;
		}

		/* This time sort by end point, so edges meeting at a point form runs.
		*/
		Arrays.sort(ilist.items, 0,buf2, new SegmentComparator());

		list.set(ilist.items,0);
		i=0; // labels for each edge
		ecursor.set(list.items,list.pos+buf2);
		while (list.pos < ecursor.pos)
		{
			// Each edge first links to its own index.
			list.items[list.pos].next=i;

			list.pos++;
			i++;
		}

		/* Walk the runs of edges ending at the same point and link them.
		*/
		eptr.set(ilist.items,0);
		while (eptr.pos < ecursor.pos)
		{
			list.set(eptr.items,eptr.pos++);
			while ((eptr.pos < ecursor.pos) && (PointComparators.compareSimplePoints(list.current().segment.endPoint, eptr.current().segment.endPoint)==0))
			{
				eptr.pos++;
			}

			int tieCount = eptr.pos - list.pos;

			// two edges meet here: swap their links.
			if (tieCount == 2)
			{
				// Two edges meeting at a point swap labels so a walk passes straight through.
				i = list.current().next;
				list.items[list.pos].next = list.at(1).next;
				list.items[list.pos+1].next = i;
				continue;
			}

			// more edges meet here: order them by angle.
			if((tieCount > 2)&& !RetainAllEdges)
			{
				// as_passed holds 100 entries, which limits how many edges one point can have.
				asIdx=0;

				es.set(list.items,list.pos);
				while (es.pos < eptr.pos)
				{
					as_passed[asIdx] = new ScaledValue();
					as_passed[asIdx].shapeRef=(RingSegment)es.current().clone();

					double  y = es.current().segment.startPoint.y-es.current().segment.endPoint.y;
					double  x = es.current().segment.startPoint.x-es.current().segment.endPoint.x;
					if ((x == 0) && (y == 0))
					{
						// zero length edge
						return( 0 );
					}
					// The angle of the direction from the end point toward the start, in -pi..pi.
					as_passed[asIdx].scale = Math.atan2 (y, x);
					es.pos++;
					asIdx++;
				}

				Arrays.sort(as_passed,0,tieCount,new ScaleDescComparator());

				// no two edges may leave in the same direction
				for(asIdx=0;asIdx<tieCount-1;asIdx++)
				{
					if( as_passed[asIdx].scale==as_passed[asIdx+1].scale)
					{
						// Two edges leaving in the same direction make the build return 0.
						return( 0 );
					}
				}

				// Now I've sorted, I need to restore the edges wrt my angle.
				for(asIdx=0;asIdx<tieCount;asIdx++)
				{
					list.items[list.pos++] = as_passed[asIdx].shapeRef;
				}
				list.pos -= tieCount;

				/* rotate the links of the run by one */
				eptr.pos--;
				// Rotating by one makes each edge in angle order link to its neighbor's label.
				int first = list.current().next; // save this guy and then rotate

				while (list.pos < eptr.pos)
				{
					list.items[list.pos].next = list.at(1).next;
					list.pos++;
				}

				// and then write it back
				eptr.items[eptr.pos].next = first;
				eptr.pos++;

			} // remove multiple edges
		} // list traverse

		/* Now I resort to restore the edge structure to nice ordering.
		*/
		Arrays.sort(ilist.items, 0, buf2, pointOrder);

		// seglist.items[i] holds the segment of ilist.items[i] after the final sort.
		seglist.array=new SegmentPair[buf2];
		for(i=0;i<buf2;i++)
		{
			seglist.array[i]=(SegmentPair)ilist.items[i].segment.clone();
		}
		return buf2;
	}

}
