/*
 * Overlays two shapes held in integer coordinates, and builds set operations and measure queries
 * on top of that. For the three-part line overlay, both lines are staged and RelateEngine.relate
 * is run over their segment pairs. classifyEdgePair and classifyEdgePairWithZ fill one OverlayInfo
 * with vertex states, overlap counts, vertex touch flags and events where overlaps open or close
 * and where segments cross. The events then get z and m and are sorted, extractSide cuts each
 * shape into shared runs and outside runs, and collectResult gathers crossing points.
 * prepareOverlay must run before resetFlags and collectResult, which read the arrays it allocates.
 * The lower half chooses among ShapeOps split routines by shape dimension, and finds or densifies
 * places by stored measure values.
 */
package com.esri.sde.sdk.sg;

import java.util.Arrays;

class ShapeOverlay
{
	/**
	 * Splits shape against shape2 into three parts inside shapePairExtract: first is the run shape
	 * shares with shape2, second is the rest of shape, third is the rest of shape2. The points
	 * where the two cross or touch are copied into shape3 when it is not null. Returns 0 on
	 * success, -2002 for a null shape, holder or point array, -2006 for a shape that is not a
	 * line, or the status of a failed step.
	 */
	static int overlay(
		SgShape shape,
		SgShape shape2,
		ShapeTriple shapePairExtract,
		SgShape shape3)
	{
		int i = 0;
		int j = 0;
		SgShape resultShape = shape3;
		// OverlayInfo carries everything shared by staging, the segment-pair classification and
		// the extraction for this one call.
		OverlayInfo overlayInfo = new OverlayInfo();
		if(shape == null || shape2 == null || shapePairExtract == null)
		{
			return -2002;
		}
		if(shape.points == null || shape2.points == null)
		{
			return -2002;
		}
		// Only flag bits 2 and 4 are accepted, the bits dimension() reads as a line; a shape with
		// neither bit gives -2006.
		if((shape.flags & 4) == 0 && (shape.flags & 2) == 0)
		{
			return -2006;
		}
		if((shape2.flags & 4) == 0 && (shape2.flags & 2) == 0)
			return -2006;
		// Outputs are cleared first. collectResult sets an output back to null when its part comes
		// out empty, and copyShapes fills only second and third.
		overlayInfo.status = 0;
		shapePairExtract.first = null;
		shapePairExtract.second = null;
		shapePairExtract.third = null;
		// Shapes whose envelopes don't overlap are returned unchanged
		if(shape.extent.minX > shape2.extent.maxX || 
				shape.extent.maxX < shape2.extent.minX)
		{
			return copyShapes(shape, shape2, shapePairExtract);
		}
		// Same test on y: envelopes that are apart on either axis cannot share a point, so the
		// shapes are not staged at all.
		if(shape.extent.minY > shape2.extent.maxY ||
			    shape.extent.maxY < shape2.extent.minY)
		{
			return copyShapes(shape, shape2, shapePairExtract);
		}
		// prepareOverlay stages both shapes and runs the segment-pair classification. It sets
		// overlayInfo.intersects when any edge was marked dirty or any vertex of shape got a flag.
		if((i = prepareOverlay(shape, shape2, overlayInfo)) != 0)
			return i;
		// Envelopes that overlap without a shared point give the same result as envelopes that are
		// apart.
		if(!overlayInfo.intersects)
		{
			SgConstants.releaseObject(overlayInfo);
			return copyShapes(shape, shape2, shapePairExtract);
		}
		// resetFlags has to run between staging and collecting. It drops the plain touch flag from
		// vertices that open an overlapping segment, so collectResult does not report them again
		// as crossing points.
		resetFlags(overlayInfo);
		// When collecting fails, the partly filled holder is passed to releaseObject as well, and
		// the failing status is returned.
		if((j = collectResult(overlayInfo, shapePairExtract, resultShape)) != 0)
		{
			if(shapePairExtract != null)
				SgConstants.releaseObject(shapePairExtract);
			SgConstants.releaseObject(overlayInfo);
			return j;
		}
		SgConstants.releaseObject(overlayInfo);
		return 0;
	}

	/**
	 * Stages both shapes, sizes the per-vertex arrays and the event array in overlayInfo, and runs
	 * RelateEngine.relate with the callback that fits the z case. It then decides whether the
	 * shapes meet, and returns 0 or the first failing status. The caller reads the answer from
	 * overlayInfo.intersects.
	 */
	static int prepareOverlay(SgShape shape, SgShape shape2, OverlayInfo overlayInfo)
	{
		int i = 0;
		// Both callback kinds and both event orders are built here; the z-aware pair is picked
		// once hasZ is known.
		ProjectorAdapterA classifyEdgePair = new ProjectorAdapterA();
		ProjectorAdapterB classifyEdgePairZ = new ProjectorAdapterB();
		ShapeCallback classifyEdgeSegment = null;
		EventComparator eventCompare = new EventComparator();
		EventComparatorZ eventCompareZ = new EventComparatorZ();
		EventOrder eventOrder = null;
		SegmentCursor edgeArray = new SegmentCursor();
		IntArrayIterator flagIndex = new IntArrayIterator();
		IntArrayIterator flagEnd = new IntArrayIterator();
		overlayInfo.intersects = false;
		// stageShape reads each shape from its holder and builds that shape's edge topology, from
		// startTopo to endTopo; it is passed a null envelope.
		overlayInfo.first.shape = shape;
		overlayInfo.first.reset();
		overlayInfo.second.reset();
		if((i = RelateEngine.stageShape(overlayInfo.first, (ENVELOPE) null)) != 0)
		{
			SgConstants.releaseObject(overlayInfo.first);
			return i;
		}
		overlayInfo.second.shape = shape2;
		if((i = RelateEngine.stageShape(overlayInfo.second, (ENVELOPE) null)) != 0)
		{
			SgConstants.releaseObject(overlayInfo.second);
			return i;
		}
		// eventCapacity bounds every event the callbacks append: twice the product of the point
		// counts, capped at 50000 for large products. For 100 and 50 points the product gives
		// 10000, the max with 150*4 = 600 keeps 10000, and the cap leaves 10000. For 300 and 300
		// points, 180000 is cut to 50000. For 10 and 10 points, 200 is kept as it is.
		int pointSum = 0;
		pointSum = shape.numPoints + shape2.numPoints;
		int eventCapacity = shape.numPoints * shape2.numPoints * 2;
		if(eventCapacity > 4000)
		{
			eventCapacity = Math.min(50000, Math.max(eventCapacity, pointSum * 4));
		}
		// pointStates and firstStates are the same array. A state of 2 marks a vertex whose
		// following segment overlaps the other shape, and counts record how often that segment was
		// found overlapping. firstPointFlags collects touch bits (1) and overlap-end bits (2) for
		// each vertex of shape.
		overlayInfo.pointStates = new int[shape.numPoints];
		overlayInfo.firstStates = overlayInfo.pointStates;
		overlayInfo.firstCounts = new int[shape.numPoints];
		overlayInfo.secondStates = new int[shape2.numPoints];
		overlayInfo.secondCounts = new int[shape2.numPoints];
		overlayInfo.firstPointFlags = new int[shape.numPoints];
		overlayInfo.events = new OverlayEvent[eventCapacity];
		overlayInfo.eventCount = 0;
		// z takes part in matching only when both shapes carry z values; otherwise the planar
		// callback and event order are used.
		overlayInfo.hasZ = shape.pointIds != null && shape2.pointIds != null;
		classifyEdgeSegment = overlayInfo.hasZ ? (ShapeCallback) classifyEdgePairZ : (ShapeCallback) classifyEdgePair;
		eventOrder = overlayInfo.hasZ ? (EventOrder) eventCompareZ : (EventOrder) eventCompare;
		// The OverlayInfo travels wrapped in an ObjectRef; the edge-pair functions in this class
		// read it back from SplitContext.topology.value.
		if((i = RelateEngine.relate(overlayInfo.first, overlayInfo.second, classifyEdgeSegment, true, new ObjectRef(overlayInfo))) != 0)
		{
			SgConstants.releaseObject(overlayInfo);
			return i;
		}
		// The shapes meet if any edge of either shape was marked dirty. The second shape is
		// scanned only when the first shape had no dirty edge.
		edgeArray.set(overlayInfo.first.startTopo.items, overlayInfo.first.startTopo.index);
		while(edgeArray.index < overlayInfo.first.endTopo.index)
		{
			if(edgeArray.current().dirty)
			{
				overlayInfo.intersects = true;
				break;
			}
			edgeArray.index++;
		}
		if(!overlayInfo.intersects)
		{
			edgeArray.set(overlayInfo.second.startTopo.items, overlayInfo.second.startTopo.index);
			while(edgeArray.index < overlayInfo.second.endTopo.index)
			{
				if(edgeArray.current().dirty)
				{
					overlayInfo.intersects = true;
					break;
				}
				edgeArray.index++;
			}
		}
		// A vertex flag set without any dirty edge means the shapes touch only at vertices, which
		// still counts as meeting.
		if(!overlayInfo.intersects)
		{
			// flagIndex moves past zero flags; if it stops before flagEnd, some vertex of shape
			// carries a flag.
			flagIndex.set(overlayInfo.firstPointFlags, 0);
			flagEnd.set(overlayInfo.firstPointFlags, shape.numPoints);
			while(flagIndex.index < flagEnd.index)
			{
				if(flagIndex.get() == 0)
					flagIndex.index++;
				else
					break;
			}
			if(flagIndex.index < flagEnd.index)
				overlayInfo.intersects = true;
		}
		if(overlayInfo.intersects)
		{
			// z and m are filled in before the events are sorted, and sorting is skipped when
			// there are fewer than two events.
			if(overlayInfo.eventCount != 0)
				interpolateZ(overlayInfo);
			if(overlayInfo.eventCount > 1)
				Arrays.sort(overlayInfo.events, 0, overlayInfo.eventCount, eventOrder);
		}
		return 0;
	}

	/**
	 * Clears a vertex flag of exactly 1 when the segment starting at that vertex overlaps the
	 * other shape (state 2). collectResult takes vertices with flag 1 as crossing points, so such
	 * a touch is left out there. A flag that also holds bit 2 is kept as it is.
	 */
	static void resetFlags(OverlayInfo overlayInfo)
	{
		int i = 0;
		int count = 0;
		int[] pointFlags = null;
		int[] states = null;
		pointFlags = overlayInfo.firstPointFlags;
		states = overlayInfo.firstStates;
		// Only the first shape's flags are looked at; no per-vertex flags are kept for the second
		// shape.
		for(count = overlayInfo.first.shape.numPoints, i = 0; i < count; i++)
		{
			if(pointFlags[i] == 1 && states[i] == 2)
				pointFlags[i] = 0;
		}
	}

	/**
	 * Fills in z and m for each event by linear interpolation along the segment the event lies on.
	 * The ratio is the distance from the segment's start vertex to the event, divided by the
	 * segment length; both are measured in 3D when both shapes have z. Take a segment from (0,0)
	 * to (10,0) with m 100 and 200, and an event at (4,0): the ratio is 0.4, the step 40 becomes
	 * 40.5, and the stored m is (int)140.5 = 140.
	 */
	static void interpolateZ(OverlayInfo overlayInfo)
	{
		EventIterator eventIndex = new EventIterator();
		EventIterator eventEnd = new EventIterator();
		PointIterator firstStart = new PointIterator();
		PointIterator firstEnd = new PointIterator();
		PointIterator secondStart = new PointIterator();
		PointIterator segmentPoints = new PointIterator();
		LongArrayIterator firstZ = new LongArrayIterator();
		LongArrayIterator secondZ = new LongArrayIterator();
		LongArrayIterator firstM = new LongArrayIterator();
		LongArrayIterator secondM = new LongArrayIterator();
		firstStart.set(overlayInfo.first.shape.points, 0);
		firstEnd.set(overlayInfo.first.shape.points, overlayInfo.first.shape.numPoints);
		firstZ.set(overlayInfo.first.shape.pointIds, 0);
		firstM.set(overlayInfo.first.shape.pointFlags, 0);
		secondStart.set(overlayInfo.second.shape.points, 0);
		secondZ.set(overlayInfo.second.shape.pointIds, 0);
		secondM.set(overlayInfo.second.shape.pointFlags, 0);
		eventIndex.set(overlayInfo.events, 0);
		eventEnd.index = overlayInfo.eventCount;
		// Events are visited in the order they were recorded, because prepareOverlay sorts them
		// only after this runs.
		while(eventIndex.index < eventEnd.index)
		{
			// An event on the first shape (source 100000) is interpolated along it; every other
			// event is interpolated along the second.
			if(eventIndex.get().source == 100000)
			{
				// Nothing is computed unless this shape has m, or has z while the other shape does
				// not. When both have z, the event's z was already set when the event was
				// recorded.
				if(firstM.items != null || (firstZ.items != null && secondZ.items == null))
				{
				segmentPoints.set(eventIndex.get().points.items, eventIndex.get().vertex);
				// i is the vertex index of the segment start, because firstStart sits at index 0
				// and the event's points iterator is placed at its vertex.
				int i = segmentPoints.index - firstStart.index;
				double d = 0.0;
				double length = 0.0;
				double deltaY = 0.0;
				// d is the distance from the segment start to the event and length is the length
				// of the whole segment. Both are planar when only one shape has z; when both have
				// z, the z values join in.
				if(firstZ.items == null || secondZ.items == null)
				{
					d = (eventIndex.get().point.x - segmentPoints.current().x);
					deltaY = (eventIndex.get().point.y - segmentPoints.current().y);
					d = Math.sqrt(d * d + deltaY * deltaY);
					length = (segmentPoints.at(1).x - segmentPoints.current().x);
					deltaY = (segmentPoints.at(1).y - segmentPoints.current().y);
					length = Math.sqrt(length * length + deltaY * deltaY);
				}
				else
				{
					d = (eventIndex.get().point.x - segmentPoints.current().x);
					deltaY = (eventIndex.get().point.y - segmentPoints.current().y);
					double deltaZ = (eventIndex.get().point.z - firstZ.items[i]);
					d = Math.sqrt(d * d + deltaY * deltaY + deltaZ * deltaZ);
					length = (segmentPoints.at(1).x - segmentPoints.current().x);
					deltaY = (segmentPoints.at(1).y - segmentPoints.current().y);
					deltaZ = (firstZ.items[i + 1] - firstZ.items[i]);
					length = Math.sqrt(length * length + deltaY * deltaY + deltaZ * deltaZ);
				}
				double ratio = d / length;
				// m is interpolated only when both segment ends hold a measure above
				// SgConstants.NULL_VALUE; otherwise the event keeps the m it already had.
				if(firstM.items != null && firstM.items[i] > SgConstants.NULL_VALUE && firstM.items[i + 1] > SgConstants.NULL_VALUE)
				{
					double base = firstM.items[i];
					d = (firstM.items[i + 1] - base);
					d *= ratio;
					// Half a unit is added or taken away to round the step before it is added to
					// the base value and truncated to int.
					d = d >= 0.0 ? d + 0.5 : d - 0.5;
					eventIndex.get().point.m = (int) (d + base);
				}
				// z is taken from this shape only when the other shape has none.
				if(firstZ.items != null && secondZ.items == null)
				{
					double base = firstZ.items[i];
					d = (firstZ.items[i + 1] - base);
					d *= ratio;
					d = d >= 0.0 ? d + 0.5 : d - 0.5;
					eventIndex.get().point.z = (int) (d + base);
				}
				}
			}
			else
			{
				// Same steps for events on the second shape, using its z and m arrays, with the
				// roles of the two z checks swapped.
				if(secondM.items != null || (secondZ.items != null && firstZ.items == null))
				{
				segmentPoints.set(eventIndex.get().points.items, eventIndex.get().vertex);
				// Here i counts from the second shape's first point.
				int i = segmentPoints.index - secondStart.index;
				double d = 0.0;
				double length = 0.0;
				double deltaY = 0.0;
				if(firstZ.items == null || secondZ.items == null)
				{
					d = (eventIndex.get().point.x - segmentPoints.current().x);
					deltaY = (eventIndex.get().point.y - segmentPoints.current().y);
					d = Math.sqrt(d * d + deltaY * deltaY);
					length = (segmentPoints.at(1).x - segmentPoints.current().x);
					deltaY = (segmentPoints.at(1).y - segmentPoints.current().y);
					length = Math.sqrt(length * length + deltaY * deltaY);
				}
				else
				{
					d = (eventIndex.get().point.x - segmentPoints.current().x);
					deltaY = (eventIndex.get().point.y - segmentPoints.current().y);
					double deltaZ = (eventIndex.get().point.z - secondZ.items[i]);
					d = Math.sqrt(d * d + deltaY * deltaY + deltaZ * deltaZ);
					length = (segmentPoints.at(1).x - segmentPoints.current().x);
					deltaY = (segmentPoints.at(1).y - segmentPoints.current().y);
					deltaZ = (secondZ.items[i + 1] - secondZ.items[i]);
					length = Math.sqrt(length * length + deltaY * deltaY + deltaZ * deltaZ);
				}
				double ratio = d / length;
				if(secondM.items != null && secondM.items[i] > SgConstants.NULL_VALUE && secondM.items[i + 1] > SgConstants.NULL_VALUE)
				{
					double base = secondM.items[i];
					d = (secondM.items[i + 1] - base);
					d *= ratio;
					d = d >= 0.0 ? d + 0.5 : d - 0.5;
					eventIndex.get().point.m = (int) (d + base);
				}
				if(secondZ.items != null && firstZ.items == null)
				{
					double base = secondZ.items[i];
					d = (secondZ.items[i + 1] - base);
					d *= ratio;
					d = d >= 0.0 ? d + 0.5 : d - 0.5;
					eventIndex.get().point.z = (int) (d + base);
				}
				}
			}
			eventIndex.index++;
		}
		return;
	}

	/**
	 * Handles one segment of the first shape (line) against one segment of the second (other), in
	 * x and y only. It gives overlapping segments state 2 and a count, sets touch and overlap-end
	 * bits on the first shape's vertices, marks edges dirty and appends events. Source 100000 puts
	 * an event on line and 200000 on other. Kind 2 with count 1 marks where an overlap opens along
	 * that segment, kind 0 where it closes, and kind 1 a crossing. Every path returns 0.
	 */
	static int classifyEdgePair(SplitContext shapePair)
	{
		EdgeRecord shapeEdge = null;
		EdgeRecord otherEdge = null;
		ENVELOPE envelope = new ENVELOPE();
		ENVELOPE otherEnvelope = new ENVELOPE();
		SgSimpleIntPoint[] otherEndsOnLine = new SgSimpleIntPoint[2];
		SgSimpleIntPoint[] lineEndsOnOther = new SgSimpleIntPoint[2];
		SgSimpleIntPoint intersection = new SgSimpleIntPoint();
		long z = 0L;
		long otherZ = 0L;
		int matches = 0;
		int onOtherCount = 0;
		int onLineCount = 0;
		OverlayInfo overlayInfo = null;
		EdgeSet line = null;
		EdgeSet other = null;
		// leftEdges and leftPoints belong to the first shape, rightEdges and rightPoints to the
		// second. Each EdgeSet gives a segment's start, end and start vertex index.
		shapeEdge = shapePair.leftEdges.current();
		otherEdge = shapePair.rightEdges.current();
		overlayInfo = (OverlayInfo) shapePair.topology.value;
		line = (EdgeSet) shapePair.leftPoints.current();
		other = (EdgeSet) shapePair.rightPoints.current();
		if(overlayInfo.first.shape.pointIds != null)
			z = overlayInfo.first.shape.pointIds[line.index];
		if(overlayInfo.second.shape.pointIds != null)
			otherZ = overlayInfo.second.shape.pointIds[other.index];
		// Bits for shared endpoints: 1 start/start, 2 start/end, 4 end/start, 8 end/end
		if(line.start.x == other.start.x && line.start.y == other.start.y)
			matches |= 0x1;
		if(line.start.x == other.end.x && line.start.y == other.end.y)
			matches |= 0x2;
		if(line.end.x == other.start.x && line.end.y == other.start.y)
			matches |= 0x4;
		if(line.end.x == other.end.x && line.end.y == other.end.y)
			matches |= 0x8;
		// matches of 6, 9 or 15 mean both segments have the same two ends, or are both one point.
		// Both are then wholly shared, and bit 2 goes on the vertex that ends line's segment.
		switch (matches)
		{
		case 6:
		case 9:
		case 15:
			overlayInfo.firstStates[line.index] = 2;
			(overlayInfo.firstCounts[line.index])++;
			overlayInfo.secondStates[other.index] = 2;
			(overlayInfo.secondCounts[other.index])++;
			overlayInfo.firstPointFlags[line.index + 1] |= 0x2;
			otherEdge.dirty = true;
			shapeEdge.dirty = true;
			return 0;
		// Cases 3 and 12: both ends of other equal one end of line, so other is a single point
		// lying on line, and only other is marked.
		case 3:
		case 12:
			overlayInfo.secondStates[other.index] = 2;
			(overlayInfo.secondCounts[other.index])++;
			otherEdge.dirty = true;
			return 0;
		// Cases 5 and 10: line is a single point on an end of other, so only line is marked.
		case 5:
		case 10:
			overlayInfo.firstStates[line.index] = 2;
			(overlayInfo.firstCounts[line.index])++;
			overlayInfo.firstPointFlags[line.index + 1] |= 0x2;
			shapeEdge.dirty = true;
			return 0;
		default:
			// The two envelopes feed the single-point tests below and the side tests for partial
			// overlaps.
			envelope.minX = Math.min(line.start.x, line.end.x);
			envelope.maxX = Math.max(line.start.x, line.end.x);
			envelope.minY = Math.min(line.start.y, line.end.y);
			envelope.maxY = Math.max(line.start.y, line.end.y);
			otherEnvelope.minX = Math.min(other.start.x, other.end.x);
			otherEnvelope.maxX = Math.max(other.start.x, other.end.x);
			otherEnvelope.minY = Math.min(other.start.y, other.end.y);
			otherEnvelope.maxY = Math.max(other.start.y, other.end.y);
			// A line that is a single point marks only itself, and only when it lies on other; no
			// event is recorded.
			if(envelope.minX == envelope.maxX && envelope.minY == envelope.maxY)
			{
				if(PolygonMath.pointOnSegment(other, line.start) != 0)
				{
					overlayInfo.firstStates[line.index] = 2;
					(overlayInfo.firstCounts[line.index])++;
					shapeEdge.dirty = true;
				}
				return 0;
			}
			// Likewise, when other is a single point, only other is marked.
			if(otherEnvelope.minX == otherEnvelope.maxX && otherEnvelope.minY == otherEnvelope.maxY)
			{
				if(PolygonMath.pointOnSegment(line, other.start) != 0)
				{
					overlayInfo.secondStates[other.index] = 2;
					(overlayInfo.secondCounts[other.index])++;
					otherEdge.dirty = true;
				}
				return 0;
			}
			switch (matches)
			{
			// Case 8, the segments share their end point. If other's start lies on line, other
			// lies inside line and the overlap opens at that start. If line's start lies on other,
			// line lies inside other. Otherwise they only touch at line's end vertex.
			case 8:
				if(PolygonMath.pointOnSegment(line, other.start) != 0)
				{
					// points and vertex place the event on its segment's start in the source
					// shape, point holds the location, and count 1 tells extractSide that one
					// overlap opens there.
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(line.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = line.index;
					overlayInfo.events[overlayInfo.eventCount].segment = line.index;
					overlayInfo.events[overlayInfo.eventCount].source = 100000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(other.start.x, other.start.y, 0L, 0L);
					overlayInfo.events[overlayInfo.eventCount].kind = 2;
					overlayInfo.events[overlayInfo.eventCount].count = 1;
					(overlayInfo.eventCount)++;
					// other lies on line, so other's segment gets state 2; its count is not raised
					// in this case.
					overlayInfo.secondStates[other.index] = 2;
					otherEdge.dirty = true;
					shapeEdge.dirty = true;
					return 0;
				}
				if(PolygonMath.pointOnSegment(other, line.start) == 0)
				{
					// Only the shared end vertex gets the touch bit.
					overlayInfo.firstPointFlags[line.index + 1] |= 0x1;
					return 0;
				}
				overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
				overlayInfo.events[overlayInfo.eventCount].points.set(other.sourcePoints, 0);
				overlayInfo.events[overlayInfo.eventCount].vertex = other.index;
				overlayInfo.events[overlayInfo.eventCount].segment = other.index;
				overlayInfo.events[overlayInfo.eventCount].source = 200000;
				overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(line.start.x, line.start.y, 0L, 0L);
				overlayInfo.events[overlayInfo.eventCount].kind = 2;
				overlayInfo.events[overlayInfo.eventCount].count = 1;
				(overlayInfo.eventCount)++;
				overlayInfo.firstStates[line.index] = 2;
				otherEdge.dirty = true;
				shapeEdge.dirty = true;
				return 0;
			// Case 4, line's end is other's start. When other's end lies on line, the overlap
			// along line opens there. When line's start lies on other, the overlap along other
			// closes there. Otherwise only the shared vertex is flagged.
			case 4:
				if(PolygonMath.pointOnSegment(line, other.end) != 0)
				{
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(line.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = line.index;
					overlayInfo.events[overlayInfo.eventCount].segment = line.index;
					overlayInfo.events[overlayInfo.eventCount].source = 100000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(other.end.x, other.end.y, 0L, 0L);
					overlayInfo.events[overlayInfo.eventCount].kind = 2;
					overlayInfo.events[overlayInfo.eventCount].count = 1;
					(overlayInfo.eventCount)++;
				}
				else
				{
					if(PolygonMath.pointOnSegment(other, line.start) == 0)
					{
						overlayInfo.firstPointFlags[line.index + 1] |= 0x1;
						return 0;
					}
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(other.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = other.index;
					overlayInfo.events[overlayInfo.eventCount].segment = other.index;
					overlayInfo.events[overlayInfo.eventCount].source = 200000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(line.start.x, line.start.y, 0L, 0L);
					overlayInfo.events[overlayInfo.eventCount].kind = 0;
					(overlayInfo.eventCount)++;
					overlayInfo.firstStates[line.index] = 2;
				}
				// Whichever branch ran, other's segment gets state 2 and its count is raised.
				otherEdge.dirty = true;
				shapeEdge.dirty = true;
				overlayInfo.secondStates[other.index] = 2;
				(overlayInfo.secondCounts[other.index])++;
				return 0;
			// Case 2, line's start is other's end: the mirror of case 4, with the overlap running
			// from line's start.
			case 2:
				if(PolygonMath.pointOnSegment(line, other.start) != 0)
				{
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(line.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = line.index;
					overlayInfo.events[overlayInfo.eventCount].segment = line.index;
					overlayInfo.events[overlayInfo.eventCount].source = 100000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(other.start.x, other.start.y, 0L, 0L);
					overlayInfo.events[overlayInfo.eventCount].kind = 0;
					(overlayInfo.eventCount)++;
					overlayInfo.secondStates[other.index] = 2;
				}
				else
				{
					if(PolygonMath.pointOnSegment(other, line.end) == 0)
					{
						overlayInfo.firstPointFlags[line.index] |= 0x1;
						return 0;
					}
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(other.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = other.index;
					overlayInfo.events[overlayInfo.eventCount].segment = other.index;
					overlayInfo.events[overlayInfo.eventCount].source = 200000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(line.end.x, line.end.y, 0L, 0L);
					overlayInfo.events[overlayInfo.eventCount].kind = 2;
					overlayInfo.events[overlayInfo.eventCount].count = 1;
					(overlayInfo.eventCount)++;
				}
				otherEdge.dirty = true;
				shapeEdge.dirty = true;
				overlayInfo.firstStates[line.index] = 2;
				(overlayInfo.firstCounts[line.index])++;
				return 0;
			// Case 1, the starts meet. The segment that contains the other's far end overlaps from
			// the shared start up to that end, so the event there closes the overlap (kind 0).
			case 1:
				if(PolygonMath.pointOnSegment(line, other.end) != 0)
				{
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(line.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].link = null;
					overlayInfo.events[overlayInfo.eventCount].vertex = line.index;
					overlayInfo.events[overlayInfo.eventCount].segment = line.index;
					overlayInfo.events[overlayInfo.eventCount].source = 100000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(other.end.x, other.end.y, 0L, 0L);
					overlayInfo.events[overlayInfo.eventCount].kind = 0;
					(overlayInfo.eventCount)++;
				}
				else
				{
					if(PolygonMath.pointOnSegment(other, line.end) == 0)
					{
						overlayInfo.firstPointFlags[line.index] |= 0x1;
						return 0;
					}
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(other.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].link = null;
					overlayInfo.events[overlayInfo.eventCount].vertex = other.index;
					overlayInfo.events[overlayInfo.eventCount].segment = other.index;
					overlayInfo.events[overlayInfo.eventCount].source = 200000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(line.end.x, line.end.y, 0L, 0L);
					overlayInfo.events[overlayInfo.eventCount].kind = 0;
					(overlayInfo.eventCount)++;
				}
				otherEdge.dirty = true;
				shapeEdge.dirty = true;
				overlayInfo.firstStates[line.index] = 2;
				(overlayInfo.firstCounts[line.index])++;
				overlayInfo.secondStates[other.index] = 2;
				(overlayInfo.secondCounts[other.index])++;
				return 0;
			// No end is shared: collect the ends of each segment that lie on the other segment.
			default:
				if(PolygonMath.pointOnSegment(line, other.start) != 0)
					otherEndsOnLine[onLineCount++] = other.start;
				if(PolygonMath.pointOnSegment(line, other.end) != 0)
					otherEndsOnLine[onLineCount++] = other.end;
				if(PolygonMath.pointOnSegment(other, line.start) != 0)
					lineEndsOnOther[onOtherCount++] = line.start;
				if(PolygonMath.pointOnSegment(other, line.end) != 0)
					lineEndsOnOther[onOtherCount++] = line.end;
				// Two ends lying on the other segment mean a collinear overlap: other inside line,
				// line inside other, or each segment holding one end of the other.
				if(onLineCount + onOtherCount == 2)
				{
					// other lies inside line, so other is wholly shared, and the two events mark
					// where the overlap opens and closes along line.
					if(onLineCount == 2)
					{
						overlayInfo.secondStates[other.index] = 2;
						(overlayInfo.secondCounts[other.index])++;
						otherEdge.dirty = true;
						shapeEdge.dirty = true;
						// near and far order the two events by squared distance from line's start,
						// so the opening event (kind 2) is recorded first. For line (0,0)-(10,0)
						// and other's ends at (7,0) and (3,0), the distances are 49 and 9, so near
						// is (3,0) and far is (7,0).
						double d = (otherEndsOnLine[0].x - line.start.x);
						double deltaY = (otherEndsOnLine[0].y - line.start.y);
						double distance = d * d + deltaY * deltaY;
						d = (otherEndsOnLine[1].x - line.start.x);
						deltaY = (otherEndsOnLine[1].y - line.start.y);
						int near;
						int far;
						if(distance < d * d + deltaY * deltaY)
						{
							near = 0;
							far = 1;
						}
						else
						{
							near = 1;
							far = 0;
						}
						overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
						overlayInfo.events[overlayInfo.eventCount].points.set(line.sourcePoints, 0);
						overlayInfo.events[overlayInfo.eventCount].vertex = line.index;
						overlayInfo.events[overlayInfo.eventCount].segment = line.index;
						overlayInfo.events[overlayInfo.eventCount].source = 100000;
						overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(otherEndsOnLine[near].x, otherEndsOnLine[near].y, 0L, 0L);
						overlayInfo.events[overlayInfo.eventCount].kind = 2;
						overlayInfo.events[overlayInfo.eventCount].count = 1;
						(overlayInfo.eventCount)++;
						overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
						overlayInfo.events[overlayInfo.eventCount].points.set(line.sourcePoints, 0);
						overlayInfo.events[overlayInfo.eventCount].vertex = line.index;
						overlayInfo.events[overlayInfo.eventCount].segment = line.index;
						overlayInfo.events[overlayInfo.eventCount].source = 100000;
						overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(otherEndsOnLine[far].x, otherEndsOnLine[far].y, 0L, 0L);
						overlayInfo.events[overlayInfo.eventCount].kind = 0;
						(overlayInfo.eventCount)++;
					}
					else if(onOtherCount == 2)
					{
						// line lies inside other: line's segment is wholly shared and bit 2 marks
						// its end vertex, while the events go on other.
						overlayInfo.firstStates[line.index] = 2;
						(overlayInfo.firstCounts[line.index])++;
						overlayInfo.firstPointFlags[line.index + 1] |= 0x2;
						otherEdge.dirty = true;
						shapeEdge.dirty = true;
						double d = (lineEndsOnOther[0].x - other.start.x);
						double deltaY = (lineEndsOnOther[0].y - other.start.y);
						double distance = d * d + deltaY * deltaY;
						d = (lineEndsOnOther[1].x - other.start.x);
						deltaY = (lineEndsOnOther[1].y - other.start.y);
						int near;
						int far;
						if(distance < d * d + deltaY * deltaY)
						{
							near = 0;
							far = 1;
						}
						else
						{
							near = 1;
							far = 0;
						}
						overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
						overlayInfo.events[overlayInfo.eventCount].points.set(other.sourcePoints, 0);
						overlayInfo.events[overlayInfo.eventCount].vertex = other.index;
						overlayInfo.events[overlayInfo.eventCount].segment = other.index;
						overlayInfo.events[overlayInfo.eventCount].source = 200000;
						overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(lineEndsOnOther[near].x, lineEndsOnOther[near].y, 0L, 0L);
						overlayInfo.events[overlayInfo.eventCount].kind = 2;
						overlayInfo.events[overlayInfo.eventCount].count = 1;
						(overlayInfo.eventCount)++;
						overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
						overlayInfo.events[overlayInfo.eventCount].points.set(other.sourcePoints, 0);
						overlayInfo.events[overlayInfo.eventCount].vertex = other.index;
						overlayInfo.events[overlayInfo.eventCount].segment = other.index;
						overlayInfo.events[overlayInfo.eventCount].source = 200000;
						overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(lineEndsOnOther[far].x, lineEndsOnOther[far].y, 0L, 0L);
						overlayInfo.events[overlayInfo.eventCount].kind = 0;
						(overlayInfo.eventCount)++;
					}
					else
					{
						// Partial overlap. If line's start is outside other's envelope, the
						// overlap opens along line at other's end; otherwise line starts inside
						// the overlap, which closes there. other's start is tested the same way
						// against line's envelope.
						otherEdge.dirty = true;
						shapeEdge.dirty = true;
						overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
						if(line.start.x < otherEnvelope.minX || line.start.x > otherEnvelope.maxX || line.start.y < otherEnvelope.minY || line.start.y > otherEnvelope.maxY)
						{
							overlayInfo.events[overlayInfo.eventCount].kind = 2;
							overlayInfo.events[overlayInfo.eventCount].count = 1;
							overlayInfo.firstPointFlags[line.index + 1] |= 0x2;
						}
						else
						{
							overlayInfo.firstStates[line.index] = 2;
							(overlayInfo.firstCounts[line.index])++;
							overlayInfo.events[overlayInfo.eventCount].kind = 0;
						}
						overlayInfo.events[overlayInfo.eventCount].points.set(line.sourcePoints, 0);
						overlayInfo.events[overlayInfo.eventCount].vertex = line.index;
						overlayInfo.events[overlayInfo.eventCount].segment = line.index;
						overlayInfo.events[overlayInfo.eventCount].source = 100000;
						overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(otherEndsOnLine[0].x, otherEndsOnLine[0].y, 0L, 0L);
						(overlayInfo.eventCount)++;
						overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
						if(other.start.x < envelope.minX || other.start.x > envelope.maxX || other.start.y < envelope.minY || other.start.y > envelope.maxY)
						{
							overlayInfo.events[overlayInfo.eventCount].kind = 2;
							overlayInfo.events[overlayInfo.eventCount].count = 1;
						}
						else
						{
							overlayInfo.secondStates[other.index] = 2;
							(overlayInfo.secondCounts[other.index])++;
							overlayInfo.events[overlayInfo.eventCount].kind = 0;
						}
						overlayInfo.events[overlayInfo.eventCount].points.set(other.sourcePoints, 0);
						overlayInfo.events[overlayInfo.eventCount].vertex = other.index;
						overlayInfo.events[overlayInfo.eventCount].segment = other.index;
						overlayInfo.events[overlayInfo.eventCount].source = 200000;
						overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(lineEndsOnOther[0].x, lineEndsOnOther[0].y, 0L, 0L);
						(overlayInfo.eventCount)++;
					}
					return 0;
				}
				// Otherwise the segments may cross at one point. A crossing inside line becomes a
				// kind 1 event on line, and a crossing inside other becomes a kind 1 event on
				// other.
				if(SegmentIntersection.intersect(line.toIntBox(), other.toIntBox(), intersection) == 1)
				{
					if(intersection.x == line.start.x && intersection.y == line.start.y)
					{
						// A crossing exactly at one of line's vertices only flags that vertex
						// instead of adding an event.
						overlayInfo.firstPointFlags[line.index] |= 0x1;
					}
					else if(intersection.x == line.end.x && intersection.y == line.end.y)
						overlayInfo.firstPointFlags[line.index + 1] |= 0x1;
					else
					{
						shapeEdge.dirty = true;
						overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
						overlayInfo.events[overlayInfo.eventCount].kind = 1;
						overlayInfo.events[overlayInfo.eventCount].points.set(line.sourcePoints, 0);
						overlayInfo.events[overlayInfo.eventCount].vertex = line.index;
						overlayInfo.events[overlayInfo.eventCount].segment = line.index;
						overlayInfo.events[overlayInfo.eventCount].source = 100000;
						overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(intersection.x, intersection.y, 0L, 0L);
						(overlayInfo.eventCount)++;
					}
					// No event is added for other when the crossing falls on one of its ends.
					if(intersection.x != other.start.x || intersection.y != other.start.y)
					{
						if(intersection.x != other.end.x || intersection.y != other.end.y)
						{
							otherEdge.dirty = true;
							overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
							overlayInfo.events[overlayInfo.eventCount].kind = 1;
							overlayInfo.events[overlayInfo.eventCount].points.set(other.sourcePoints, 0);
							overlayInfo.events[overlayInfo.eventCount].vertex = other.index;
							overlayInfo.events[overlayInfo.eventCount].segment = other.index;
							overlayInfo.events[overlayInfo.eventCount].source = 200000;
							overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(intersection.x, intersection.y, 0L, 0L);
							(overlayInfo.eventCount)++;
						}
					}
				}
				return 0;
			}
		}
	}

	/**
	 * 3D form of classifyEdgePair. Ends match only when their z values are equal too, on-segment
	 * tests go through isPointOnSegment with z, and events carry z from the matching vertex or
	 * from the 3D intersection. Segments matching in the 3, 5, 10, 12 or 15 patterns give -2008.
	 * There is no separate test for segments that are single points.
	 */
	static int classifyEdgePairWithZ(SplitContext shapePair)
	{
		int onLineCount = 0;
		int onOtherCount = 0;
		EdgeRecord shapeEdge = null;
		EdgeRecord otherEdge = null;
		ENVELOPE envelope = new ENVELOPE();
		ENVELOPE otherEnvelope = new ENVELOPE();
		SgSimpleIntPoint[] otherEndsOnLine = new SgSimpleIntPoint[2];
		SgSimpleIntPoint[] lineEndsOnOther = new SgSimpleIntPoint[2];
		SegmentPair3D lineSegment3D = new SegmentPair3D(new Point3D(0L, 0L, 0L), new Point3D(0L, 0L, 0L));
		SegmentPair3D otherSegment3D = new SegmentPair3D(new Point3D(0L, 0L, 0L), new Point3D(0L, 0L, 0L));
		Point3D intersection3D = new Point3D(0L, 0L, 0L);
		int matches = 0;
		LongArrayIterator lineZ = new LongArrayIterator();
		LongArrayIterator otherZ = new LongArrayIterator();
		long zMin = 0L;
		long zMax = 0L;
		long otherZMin = 0L;
		long otherEventZ = 0L;
		long otherZMax = 0L;
		long lineEventZ = 0L;
		EdgeSet line = null;
		EdgeSet other = null;
		OverlayInfo overlayInfo = null;
		shapeEdge = shapePair.leftEdges.current();
		otherEdge = shapePair.rightEdges.current();
		overlayInfo = (OverlayInfo) shapePair.topology.value;
		line = (EdgeSet) shapePair.leftPoints.current();
		other = (EdgeSet) shapePair.rightPoints.current();
		// Both iterators sit at the segment's start vertex, so current() gives the start z and
		// get(1) the end z.
		lineZ.set(overlayInfo.first.shape.pointIds, line.index);
		otherZ.set(overlayInfo.second.shape.pointIds, other.index);
		// Bits for shared endpoints: 1 start/start, 2 start/end, 4 end/start, 8 end/end
		if(line.start.x == other.start.x && line.start.y == other.start.y && lineZ.current() == otherZ.current())
			matches |= 0x1;
		if(line.start.x == other.end.x && line.start.y == other.end.y && lineZ.current() == otherZ.get(1))
			matches |= 0x2;
		if(line.end.x == other.start.x && line.end.y == other.start.y && lineZ.get(1) == otherZ.current())
			matches |= 0x4;
		if(line.end.x == other.end.x && line.end.y == other.end.y && lineZ.get(1) == otherZ.get(1))
			matches |= 0x8;
		switch (matches)
		{
		// Cases 6 and 9: same ends in 3D, so both segments are wholly shared.
		case 6:
		case 9:
			overlayInfo.firstStates[line.index] = 2;
			(overlayInfo.firstCounts[line.index])++;
			overlayInfo.secondStates[other.index] = 2;
			(overlayInfo.secondCounts[other.index])++;
			overlayInfo.firstPointFlags[line.index + 1] |= 0x2;
			otherEdge.dirty = true;
			shapeEdge.dirty = true;
			return 0;
		case 3:
		case 5:
		case 10:
		case 12:
		case 15:
			return -2008;
		default:
			switch (matches)
			{
			case 8:
				// Case 8 in 3D follows the planar case, except that the events carry the z of the
				// vertex they come from.
				if(isPointOnSegment(line, lineZ, other.start, otherZ.current()) != 0)
				{
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(line.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = line.index;
					overlayInfo.events[overlayInfo.eventCount].segment = line.index;
					overlayInfo.events[overlayInfo.eventCount].source = 100000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(other.start.x, other.start.y, otherZ.current(), 0L);
					overlayInfo.events[overlayInfo.eventCount].kind = 2;
					overlayInfo.events[overlayInfo.eventCount].count = 1;
					(overlayInfo.eventCount)++;
					overlayInfo.secondStates[other.index] = 2;
					otherEdge.dirty = true;
					shapeEdge.dirty = true;
					return 0;
				}
				if(isPointOnSegment(other, otherZ, line.start, lineZ.current()) == 0)
				{
					overlayInfo.firstPointFlags[line.index + 1] |= 0x1;
					return 0;
				}
				overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
				overlayInfo.events[overlayInfo.eventCount].points.set(other.sourcePoints, 0);
				overlayInfo.events[overlayInfo.eventCount].vertex = other.index;
				overlayInfo.events[overlayInfo.eventCount].segment = other.index;
				overlayInfo.events[overlayInfo.eventCount].source = 200000;
				overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(line.start.x, line.start.y, lineZ.current(), 0L);
				overlayInfo.events[overlayInfo.eventCount].kind = 2;
				overlayInfo.events[overlayInfo.eventCount].count = 1;
				(overlayInfo.eventCount)++;
				overlayInfo.firstStates[line.index] = 2;
				otherEdge.dirty = true;
				shapeEdge.dirty = true;
				return 0;
			case 4:
				if(isPointOnSegment(line, lineZ, other.end, otherZ.get(1)) != 0)
				{
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(line.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = line.index;
					overlayInfo.events[overlayInfo.eventCount].segment = line.index;
					overlayInfo.events[overlayInfo.eventCount].source = 100000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(other.end.x, other.end.y, otherZ.get(1), 0L);
					overlayInfo.events[overlayInfo.eventCount].kind = 2;
					overlayInfo.events[overlayInfo.eventCount].count = 1;
					(overlayInfo.eventCount)++;
				}
				else
				{
					if(isPointOnSegment(other, otherZ, line.start, lineZ.current()) == 0)
					{
						overlayInfo.firstPointFlags[line.index + 1] |= 0x1;
						return 0;
					}
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(other.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = other.index;
					overlayInfo.events[overlayInfo.eventCount].segment = other.index;
					overlayInfo.events[overlayInfo.eventCount].source = 200000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(line.start.x, line.start.y, 0L, 0L);
					(overlayInfo.eventCount)++;
					overlayInfo.firstStates[line.index] = 2;
				}
				otherEdge.dirty = true;
				shapeEdge.dirty = true;
				overlayInfo.secondStates[other.index] = 2;
				(overlayInfo.secondCounts[other.index])++;
				return 0;
			case 2:
				if(isPointOnSegment(line, lineZ, other.start, otherZ.current()) != 0)
				{
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(line.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = line.index;
					overlayInfo.events[overlayInfo.eventCount].segment = line.index;
					overlayInfo.events[overlayInfo.eventCount].source = 100000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(other.start.x, other.start.y, otherZ.current(), 0L);
					overlayInfo.events[overlayInfo.eventCount].kind = 0;
					(overlayInfo.eventCount)++;
					overlayInfo.secondStates[other.index] = 2;
				}
				else
				{
					if(isPointOnSegment(other, otherZ, line.end, lineZ.get(1)) == 0)
					{
						overlayInfo.firstPointFlags[line.index] |= 0x1;
						return 0;
					}
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(other.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = other.index;
					overlayInfo.events[overlayInfo.eventCount].segment = other.index;
					overlayInfo.events[overlayInfo.eventCount].source = 200000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(line.end.x, line.end.y, lineZ.get(1), 0L);
					overlayInfo.events[overlayInfo.eventCount].kind = 2;
					overlayInfo.events[overlayInfo.eventCount].count = 1;
					(overlayInfo.eventCount)++;
				}
				otherEdge.dirty = true;
				shapeEdge.dirty = true;
				overlayInfo.firstStates[line.index] = 2;
				(overlayInfo.firstCounts[line.index])++;
				return 0;
			case 1:
				if(isPointOnSegment(line, lineZ, other.end, otherZ.get(1)) != 0)
				{
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(line.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = line.index;
					overlayInfo.events[overlayInfo.eventCount].segment = line.index;
					overlayInfo.events[overlayInfo.eventCount].source = 100000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(other.end.x, other.end.y, otherZ.get(1), 0L);
					overlayInfo.events[overlayInfo.eventCount].kind = 0;
					(overlayInfo.eventCount)++;
				}
				else
				{
					if(isPointOnSegment(other, otherZ, line.end, lineZ.get(1)) == 0)
					{
						overlayInfo.firstPointFlags[line.index] |= 0x1;
						return 0;
					}
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(other.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = other.index;
					overlayInfo.events[overlayInfo.eventCount].segment = other.index;
					overlayInfo.events[overlayInfo.eventCount].source = 200000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(line.end.x, line.end.y, lineZ.get(1), 0L);
					overlayInfo.events[overlayInfo.eventCount].kind = 0;
					(overlayInfo.eventCount)++;
				}
				otherEdge.dirty = true;
				shapeEdge.dirty = true;
				overlayInfo.firstStates[line.index] = 2;
				(overlayInfo.firstCounts[line.index])++;
				overlayInfo.secondStates[other.index] = 2;
				(overlayInfo.secondCounts[other.index])++;
				return 0;
			default:
				// lineEventZ and otherEventZ keep the z of the last end found on the other
				// segment; they are used only in the one-and-one case below.
				if(isPointOnSegment(line, lineZ, other.start, otherZ.current()) != 0)
				{
					otherEndsOnLine[onLineCount++] = other.start;
					lineEventZ = otherZ.current();
				}
				if(isPointOnSegment(line, lineZ, other.end, otherZ.get(1)) != 0)
				{
					otherEndsOnLine[onLineCount++] = other.end;
					lineEventZ = otherZ.get(1);
				}
				if(isPointOnSegment(other, otherZ, line.start, lineZ.current()) != 0)
				{
					lineEndsOnOther[onOtherCount++] = line.start;
					otherEventZ = lineZ.current();
				}
				if(isPointOnSegment(other, otherZ, line.end, lineZ.get(1)) != 0)
				{
					lineEndsOnOther[onOtherCount++] = line.end;
					otherEventZ = lineZ.get(1);
				}
				// Distances include z here. When both of other's ends lie on line, other's start z
				// and end z go with otherEndsOnLine[0] and [1].
				if(onLineCount == 2)
				{
					overlayInfo.secondStates[other.index] = 2;
					(overlayInfo.secondCounts[other.index])++;
					otherEdge.dirty = true;
					shapeEdge.dirty = true;
					double deltaX = (otherEndsOnLine[0].x - line.start.x);
					double deltaY = (otherEndsOnLine[0].y - line.start.y);
					double deltaZ = (otherZ.current() - lineZ.current());
					double distance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
					deltaX = (otherEndsOnLine[1].x - line.start.x);
					deltaY = (otherEndsOnLine[1].y - line.start.y);
					deltaZ = (otherZ.get(1) - lineZ.current());
					int near;
					int far;
					if(distance < deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
					{
						near = 0;
						far = 1;
					}
					else
					{
						near = 1;
						far = 0;
					}
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(line.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = line.index;
					overlayInfo.events[overlayInfo.eventCount].segment = line.index;
					overlayInfo.events[overlayInfo.eventCount].source = 100000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(otherEndsOnLine[near].x, otherEndsOnLine[near].y, otherZ.get(near), 0L);
					overlayInfo.events[overlayInfo.eventCount].kind = 2;
					overlayInfo.events[overlayInfo.eventCount].count = 1;
					(overlayInfo.eventCount)++;
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(line.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = line.index;
					overlayInfo.events[overlayInfo.eventCount].segment = line.index;
					overlayInfo.events[overlayInfo.eventCount].source = 100000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(otherEndsOnLine[far].x, otherEndsOnLine[far].y, otherZ.get(far), 0L);
					overlayInfo.events[overlayInfo.eventCount].kind = 0;
					(overlayInfo.eventCount)++;
					return 0;
				}
				if(onOtherCount == 2)
				{
					overlayInfo.firstStates[line.index] = 2;
					(overlayInfo.firstCounts[line.index])++;
					overlayInfo.firstPointFlags[line.index + 1] |= 0x2;
					otherEdge.dirty = true;
					shapeEdge.dirty = true;
					double deltaX = (lineEndsOnOther[0].x - other.start.x);
					double deltaY = (lineEndsOnOther[0].y - other.start.y);
					double deltaZ = (lineZ.current() - otherZ.current());
					double distance = deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ;
					deltaX = (lineEndsOnOther[1].x - other.start.x);
					deltaY = (lineEndsOnOther[1].y - other.start.y);
					deltaZ = (lineZ.get(1) - otherZ.current());
					int near;
					int far;
					if(distance < deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ)
					{
						near = 0;
						far = 1;
					}
					else
					{
						near = 1;
						far = 0;
					}
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(other.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = other.index;
					overlayInfo.events[overlayInfo.eventCount].segment = other.index;
					overlayInfo.events[overlayInfo.eventCount].source = 200000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(lineEndsOnOther[near].x, lineEndsOnOther[near].y, lineZ.get(near), 0L);
					overlayInfo.events[overlayInfo.eventCount].kind = 2;
					overlayInfo.events[overlayInfo.eventCount].count = 1;
					(overlayInfo.eventCount)++;
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					overlayInfo.events[overlayInfo.eventCount].points.set(other.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = other.index;
					overlayInfo.events[overlayInfo.eventCount].segment = other.index;
					overlayInfo.events[overlayInfo.eventCount].source = 200000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(lineEndsOnOther[far].x, lineEndsOnOther[far].y, lineZ.get(far), 0L);
					(overlayInfo.eventCount)++;
					return 0;
				}
				// Partial overlap in 3D: the envelope tests also take in each segment's z range.
				if(onLineCount == 1 && onOtherCount == 1)
				{
					envelope.minX = Math.min(line.start.x, line.end.x);
					envelope.maxX = Math.max(line.start.x, line.end.x);
					envelope.minY = Math.min(line.start.y, line.end.y);
					envelope.maxY = Math.max(line.start.y, line.end.y);
					zMin = Math.min(lineZ.current(), lineZ.get(1));
					zMax = Math.max(lineZ.current(), lineZ.get(1));
					otherEnvelope.minX = Math.min(other.start.x, other.end.x);
					otherEnvelope.maxX = Math.max(other.start.x, other.end.x);
					otherEnvelope.minY = Math.min(other.start.y, other.end.y);
					otherEnvelope.maxY = Math.max(other.start.y, other.end.y);
					otherZMin = Math.min(otherZ.current(), otherZ.get(1));
					otherZMax = Math.max(otherZ.current(), otherZ.get(1));
					otherEdge.dirty = true;
					shapeEdge.dirty = true;
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					// If line's start lies outside other's box, z range included, the overlap
					// opens along line; otherwise line starts inside the overlap.
					if(line.start.x < otherEnvelope.minX || line.start.x > otherEnvelope.maxX || line.start.y < otherEnvelope.minY || line.start.y > otherEnvelope.maxY || lineZ.current() < otherZMin || lineZ.current() > otherZMax)
					{
						overlayInfo.events[overlayInfo.eventCount].kind = 2;
						overlayInfo.events[overlayInfo.eventCount].count = 1;
						overlayInfo.firstPointFlags[line.index + 1] |= 0x2;
					}
					else
					{
						overlayInfo.firstStates[line.index] = 2;
						(overlayInfo.firstCounts[line.index])++;
						overlayInfo.events[overlayInfo.eventCount].kind = 0;
					}
					overlayInfo.events[overlayInfo.eventCount].points.set(line.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = line.index;
					overlayInfo.events[overlayInfo.eventCount].segment = line.index;
					overlayInfo.events[overlayInfo.eventCount].source = 100000;
					// The event on line uses lineEventZ, the z of other's end that lies on line;
					// the event on other uses otherEventZ.
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(otherEndsOnLine[0].x, otherEndsOnLine[0].y, lineEventZ, 0L);
					(overlayInfo.eventCount)++;
					overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
					if(other.start.x < envelope.minX || other.start.x > envelope.maxX || other.start.y < envelope.minY || other.start.y > envelope.maxY || otherZ.current() < zMin || otherZ.current() > zMax)
					{
						overlayInfo.events[overlayInfo.eventCount].kind = 2;
						overlayInfo.events[overlayInfo.eventCount].count = 1;
					}
					else
					{
						overlayInfo.secondStates[other.index] = 2;
						(overlayInfo.secondCounts[other.index])++;
						overlayInfo.events[overlayInfo.eventCount].kind = 0;
					}
					overlayInfo.events[overlayInfo.eventCount].points.set(other.sourcePoints, 0);
					overlayInfo.events[overlayInfo.eventCount].vertex = other.index;
					overlayInfo.events[overlayInfo.eventCount].segment = other.index;
					overlayInfo.events[overlayInfo.eventCount].source = 200000;
					overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(lineEndsOnOther[0].x, lineEndsOnOther[0].y, otherEventZ, 0L);
					(overlayInfo.eventCount)++;
					return 0;
				}
				// No end lies on the other segment, so a single 3D intersection point is tried.
				lineSegment3D.a.x = line.start.x;
				lineSegment3D.a.y = line.start.y;
				lineSegment3D.a.z = lineZ.current();
				lineSegment3D.b.x = line.end.x;
				lineSegment3D.b.y = line.end.y;
				lineSegment3D.b.z = lineZ.get(1);
				otherSegment3D.a.x = other.start.x;
				otherSegment3D.a.y = other.start.y;
				otherSegment3D.a.z = otherZ.current();
				otherSegment3D.b.x = other.end.x;
				otherSegment3D.b.y = other.end.y;
				otherSegment3D.b.z = otherZ.get(1);
				// Only a return of 1 from SegmentIntersector.intersect leads to flags or events.
				if(SegmentIntersector.intersect(lineSegment3D, otherSegment3D, intersection3D) == 1)
				{
					if(intersection3D.x == line.start.x && intersection3D.y == line.start.y && intersection3D.z == lineZ.current())
					{
						overlayInfo.firstPointFlags[line.index] |= 0x1;
					}
					else if(intersection3D.x == line.end.x && intersection3D.y == line.end.y && intersection3D.z == lineZ.get(1))
						overlayInfo.firstPointFlags[line.index + 1] |= 0x1;
					else
					{
						shapeEdge.dirty = true;
						overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
						overlayInfo.events[overlayInfo.eventCount].kind = 1;
						overlayInfo.events[overlayInfo.eventCount].points.set(line.sourcePoints, 0);
						overlayInfo.events[overlayInfo.eventCount].vertex = line.index;
						overlayInfo.events[overlayInfo.eventCount].segment = line.index;
						overlayInfo.events[overlayInfo.eventCount].source = 100000;
						overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(intersection3D.x, intersection3D.y, intersection3D.z, 0L);
						(overlayInfo.eventCount)++;
					}
					if(intersection3D.x != other.start.x || intersection3D.y != other.start.y || intersection3D.z != otherZ.current())
					{
						if(intersection3D.x != other.end.x || intersection3D.y != other.end.y || intersection3D.z != otherZ.get(1))
						{
							otherEdge.dirty = true;
							overlayInfo.events[overlayInfo.eventCount] = new OverlayEvent();
							overlayInfo.events[overlayInfo.eventCount].kind = 1;
							overlayInfo.events[overlayInfo.eventCount].points.set(other.sourcePoints, 0);
							overlayInfo.events[overlayInfo.eventCount].vertex = other.index;
							overlayInfo.events[overlayInfo.eventCount].segment = other.index;
							overlayInfo.events[overlayInfo.eventCount].source = 200000;
							overlayInfo.events[overlayInfo.eventCount].point = new QuadKey(intersection3D.x, intersection3D.y, intersection3D.z, 0L);
							(overlayInfo.eventCount)++;
						}
					}
				}
				return 0;
			}
		}
	}

	/**
	 * Fills the three outputs through extractSide and builds the crossing points. Each output's
	 * arrays get room for twice the first shape's points, plus the second shape's points, plus
	 * three per event; for 5 and 4 points and 2 events that is 10 + 4 + 6 = 20. Returns 0 or the
	 * first failing status.
	 */
	static int collectResult(OverlayInfo overlayInfo, ShapeTriple outShape, SgShape resultShape)
	{
		int i = 0;
		int count = 0;
		int copyLimit = 0;
		EventIterator eventStart = new EventIterator();
		EventIterator eventIndex = new EventIterator();
		EventIterator eventLast = new EventIterator();
		PointIterator firstPoint = new PointIterator();
		PointIterator lastPoint = new PointIterator();
		PointIterator pointBuffer = new PointIterator();
		LongArrayIterator zBuffer = new LongArrayIterator();
		LongArrayIterator mBuffer = new LongArrayIterator();
		IntArrayIterator pointFlags = new IntArrayIterator();
		int capacity = overlayInfo.first.shape.numPoints * 2 + overlayInfo.second.shape.numPoints + overlayInfo.eventCount * 3;
		int size = capacity;
		pointBuffer.set(new SgSimpleIntPoint[capacity], 0);
		mBuffer.set(new long[capacity], 0);
		zBuffer.set(new long[capacity], 0);
		outShape.first = new SgShape();
		// All four shapes take the first shape's coordinate reference.
		if((i = ShapeOps.resetShape(overlayInfo.first.shape.coordRef, outShape.first)) != 0)
			return i;
		outShape.second = new SgShape();
		if((i = ShapeOps.resetShape(overlayInfo.first.shape.coordRef, outShape.second)) != 0)
			return i;
		outShape.third = new SgShape();
		if((i = ShapeOps.resetShape(overlayInfo.first.shape.coordRef, outShape.third)) != 0)
			return i;
		SgShape crossings = new SgShape();
		if((i = ShapeOps.resetShape(overlayInfo.first.shape.coordRef, crossings)) != 0)
			return i;
		outShape.first.points = new SgSimpleIntPoint[size];
		// An output gets z and m arrays only when the shape it is cut from has them; the third
		// output follows the second shape.
		if(overlayInfo.first.shape.pointIds != null)
			outShape.first.pointIds = new long[size];
		if(overlayInfo.first.shape.pointFlags != null)
			outShape.first.pointFlags = new long[size];
		// Side 3 gives the first shape's shared runs, side 1 its runs outside the second shape,
		// and side 2 the second shape's runs outside the first.
		if((i = extractSide(overlayInfo, outShape.first, 3)) != 0)
			return i;
		// An output with points gets flags 2, the line bit that dimension() reads; an empty output
		// becomes null.
		if(outShape.first.numPoints != 0)
		{
			outShape.first.flags = 2;
			if((count = outShape.first.numPoints) < copyLimit)
			{
				for(int k = 0; k < count; k++)
					pointBuffer.items[pointBuffer.index + k] = (SgSimpleIntPoint) outShape.first.points[k].clone();
				pointBuffer.index += count;
				if(outShape.first.pointIds != null)
				{
					System.arraycopy(outShape.first.pointIds, 0, zBuffer, zBuffer.index, count);
					zBuffer.index += count;
				}
				if(outShape.first.pointFlags != null)
				{
					System.arraycopy(outShape.first.pointFlags, 0, mBuffer, mBuffer.index, count);
					mBuffer.index += count;
				}
			}
		}
		else
			outShape.first = null;
		outShape.second.points = new SgSimpleIntPoint[size];
		if(overlayInfo.first.shape.pointIds != null)
			outShape.second.pointIds = new long[size];
		if(overlayInfo.first.shape.pointFlags != null)
			outShape.second.pointFlags = new long[size];
		if((i = extractSide(overlayInfo, outShape.second, 1)) != 0)
			return i;
		if(outShape.second.numPoints != 0)
		{
			outShape.second.flags = 2;
			if((count = outShape.second.numPoints) < copyLimit)
			{
				for(int k = 0; k < count; k++)
					pointBuffer.items[pointBuffer.index + k] = (SgSimpleIntPoint) outShape.second.points[k].clone();
				pointBuffer.index += count;
				if(outShape.second.pointIds != null)
				{
					System.arraycopy(outShape.second, 0, zBuffer, zBuffer.index, count);
					zBuffer.index += count;
				}
				if(outShape.second.pointFlags != null)
				{
					System.arraycopy(outShape.second, 0, mBuffer, mBuffer.index, count);
					mBuffer.index += count;
				}
			}
		}
		else
			outShape.second = null;
		outShape.third.points = new SgSimpleIntPoint[size];
		if(overlayInfo.second.shape.pointIds != null)
			outShape.third.pointIds = new long[size];
		if(overlayInfo.second.shape.pointFlags != null)
			outShape.third.pointFlags = new long[size];
		if((i = extractSide(overlayInfo, outShape.third, 2)) != 0)
			return i;
		if(outShape.third.numPoints != 0)
		{
			outShape.third.flags = 2;
			if((count = outShape.third.numPoints) < copyLimit)
			{
				for(int k = 0; k < count; k++)
					pointBuffer.items[pointBuffer.index + k] = (SgSimpleIntPoint) outShape.third.points[k].clone();
				pointBuffer.index += count;
				if(outShape.third.pointIds != null)
				{
					System.arraycopy(outShape.third.pointIds, 0, zBuffer, zBuffer.index, count);
					zBuffer.index += count;
				}
				if(outShape.third.pointFlags != null)
				{
					System.arraycopy(outShape.third.pointFlags, 0, mBuffer, mBuffer.index, count);
					mBuffer.index += count;
				}
			}
		}
		else
			outShape.third = null;
		crossings.points = new SgSimpleIntPoint[size];
		if(overlayInfo.first.shape.pointIds != null)
			crossings.pointIds = new long[size];
		if(overlayInfo.first.shape.pointFlags != null)
			crossings.pointFlags = new long[size];
		int found = 0;
		// Crossings come from the events. The scan first steps past events whose vertex lies
		// outside the first shape's point range.
		if(overlayInfo.eventCount > 0)
		{
			firstPoint.set(overlayInfo.first.shape.points, 0);
			// lastPoint is the last vertex of the first shape.
			lastPoint.set(firstPoint.items, firstPoint.index + overlayInfo.first.shape.numPoints - 1);
			eventIndex.set(overlayInfo.events, 0);
			eventLast.set(overlayInfo.events, overlayInfo.eventCount - 1);
			while(eventIndex.index <= eventLast.index)
			{
				if((eventIndex.get().vertex < firstPoint.index && eventIndex.get().source == 100000) || (eventIndex.get().vertex > lastPoint.index && eventIndex.get().source == 200000))
					eventIndex.index++;
				else
					break;
			}
			eventStart.set(eventIndex.items, eventIndex.index);
			// When the scan starts at the first event, the range is cut down to the leading run of
			// events on the first shape, so a crossing is taken from the first shape's events.
			if(eventStart.index == 0)
			{
				while(eventIndex.index <= eventLast.index)
				{
					if(eventIndex.get().source == 100000)
						eventIndex.index++;
					else
						break;
				}
				// eventLast becomes the last event on the first shape.
				eventIndex.index--;
				eventLast.set(eventIndex.items, eventIndex.index);
				eventIndex.set(eventStart.items, eventStart.index);
			}
			while(eventIndex.index <= eventLast.index)
			{
				// A location counts as a crossing only if every event there is a crossing
				int crossing = 0;
				if(eventIndex.get().kind == 1)
					crossing = 1;
				if(overlayInfo.hasZ)
				{
					// Events at the same x and y, and the same z when hasZ is set, are passed over
					// as one location; eventIndex ends on the last of them.
					while(eventIndex.index < eventLast.index && eventIndex.get().point.x == eventIndex.get(1).point.x && eventIndex.get().point.y == eventIndex.get(1).point.y && eventIndex.get().point.z == eventIndex.get(1).point.z)
					{
						if(eventIndex.get(1).kind != 1)
							crossing = 0;
						eventIndex.index++;
					}
				}
				else
				{
					while(eventIndex.index < eventLast.index && eventIndex.get().point.x == eventIndex.get(1).point.x && eventIndex.get().point.y == eventIndex.get(1).point.y)
					{
						if(eventIndex.get(1).kind != 1)
							crossing = 0;
						eventIndex.index++;
					}
				}
				// A crossing location adds one point, taking z and m from the event when crossings
				// carries those arrays.
				if(crossing != 0)
				{
					crossings.points[found] = new SgSimpleIntPoint();
					crossings.points[found].x = eventIndex.get().point.x;
					crossings.points[found].y = eventIndex.get().point.y;
					if(crossings.pointIds != null)
						crossings.pointIds[found] = eventIndex.get().point.z;
					if(crossings.pointFlags != null)
						crossings.pointFlags[found] = eventIndex.get().point.m;
					found++;
				}
				eventIndex.index++;
			}
		}
		// Vertices whose flag is exactly 1 are touch points without overlap; they are added after
		// the event crossings in the same arrays.
		SgShape source = overlayInfo.first.shape;
		pointFlags.set(overlayInfo.firstPointFlags, 0);
		for(int k = 0; k < source.numPoints; k++)
		{
			if(pointFlags.values[k] == 1)
			{
				crossings.points[found] = source.points[k];
				if(crossings.pointIds != null)
					crossings.pointIds[found] = source.pointIds[k];
				if(crossings.pointFlags != null)
					crossings.pointFlags[found] = source.pointFlags[k];
				found++;
			}
		}
		if(found != 0)
		{
			crossings.numPoints = found;
			// Flags are 1 for a single point and 257 (bit 0x100 added) for several, the same
			// values mergeShapes sets.
			crossings.flags = found > 1 ? (short) 257 : (short) 1;
			if((count = found) < copyLimit)
			{
				for(int k = 0; k < count; k++)
					pointBuffer.items[pointBuffer.index + k] = (SgSimpleIntPoint) crossings.points[k].clone();
				if(crossings.pointIds != null)
					System.arraycopy(crossings.pointIds, 0, zBuffer, zBuffer.index, count);
				if(crossings.pointFlags != null)
					System.arraycopy(crossings.pointFlags, 0, mBuffer, mBuffer.index, count);
			}
			// crossings is copied into resultShape only when a point was found; otherwise
			// resultShape is left as it was.
			if(resultShape != null)
				return ShapeOps.cloneShape(crossings, resultShape);
		}
		return 0;
	}

	// Sides 1 and 3 walk the first shape, side 2 the second; side 3 keeps the overlapping runs, the others the rest
	static int extractSide(OverlayInfo overlayInfo, SgShape outShape, int side)
	{
		// graph is replaced by the staged shape of the chosen side. states and counts are that
		// shape's per-vertex arrays, wanted is the depth state that is kept (0 for outside the
		// other shape, 2 for shared), and sourceOffset picks out this side's events.
		StagedShape graph = new StagedShape();
		PointIterator pointIndex = new PointIterator();
		PointIterator pointEnd = new PointIterator();
		IntArrayIterator states = new IntArrayIterator();
		IntArrayIterator counts = new IntArrayIterator();
		LongArrayIterator outZ = new LongArrayIterator();
		LongArrayIterator outM = new LongArrayIterator();
		int depth = 0;
		int wanted = 0;
		SegmentCursor edgeIndex = new SegmentCursor();
		// A group holds a vertex and the events at it; at most 255 events join one vertex.
		int groupCapacity = 256;
		EventIterator eventIndex = new EventIterator();
		EventIterator eventEnd = new EventIterator();
		EventIterator groupIndex = new EventIterator();
		EventIterator groupEnd = new EventIterator();
		EventIterator group = new EventIterator();
		OverlayEvent lastEvent = new OverlayEvent();
		int sourceOffset = 0;
		group.set(new OverlayEvent[groupCapacity], 0);
		outZ.set(outShape.pointIds, 0);
		outM.set(outShape.pointFlags, 0);
		switch (side)
		{
		case 1:
			graph = overlayInfo.first;
			states.set(overlayInfo.firstStates, 0);
			counts.set(overlayInfo.firstCounts, 0);
			wanted = 0;
			sourceOffset = 100000;
			break;
		case 2:
			graph = overlayInfo.second;
			states.set(overlayInfo.secondStates, 0);
			counts.set(overlayInfo.secondCounts, 0);
			wanted = 0;
			sourceOffset = 200000;
			break;
		case 3:
			graph = overlayInfo.first;
			states.set(overlayInfo.firstStates, 0);
			counts.set(overlayInfo.firstCounts, 0);
			wanted = 2;
			sourceOffset = 100000;
			break;
		default:
			break;
		}
		// source is this side's input shape, read for z and m by vertex index.
		SgShape source = graph.shape;
		pointIndex.set(source.points, 0);
		pointEnd.set(source.points, source.numPoints);
		eventIndex.set(overlayInfo.events, 0);
		eventEnd.set(overlayInfo.events, overlayInfo.eventCount);
		// Skip to the events that belong to this side
		if(eventEnd.index > eventIndex.index)
		{
			// An event belongs here when vertex + source lies in [sourceOffset, sourceOffset +
			// numPoints). For a second shape of 6 points that range is 200000 to 200005, so an
			// event at vertex 3 of the first shape (100003) is passed over.
			while(eventIndex.index < eventEnd.index && (eventIndex.get().vertex + eventIndex.get().source < pointIndex.index + sourceOffset || eventIndex.get().vertex + eventIndex.get().source >= pointEnd.index + sourceOffset))
				eventIndex.index++;
			// If this side's events start the array, eventEnd is pulled back to the end of their
			// run.
			if(eventIndex.index == 0)
			{
				eventEnd.index = eventIndex.index;
				while(eventEnd.index < overlayInfo.eventCount && eventEnd.get().vertex + eventEnd.get().source >= pointIndex.index + sourceOffset && eventEnd.get().vertex + eventEnd.get().source < pointEnd.index + sourceOffset)
					eventEnd.index++;
			}
		}
		// Each topology edge covers its vertices from start to end, both included.
		edgeIndex.set(graph.startTopo.items, graph.startTopo.index);
		while(edgeIndex.index < graph.endTopo.index)
		{
			int inRun = 0;
			int inGroup = 0;
			pointIndex.set(edgeIndex.current().start.items, edgeIndex.current().start.index);
			pointEnd.set(edgeIndex.current().end.items, edgeIndex.current().end.index);
			if(!edgeIndex.current().dirty)
			{
				// Edges without intersections are copied whole, except for the common part
				if(side != 3)
				{
					// Runs are separated by a point set with setSentinelZero, with z 0 and m
					// NULL_VALUE, written only when some output already precedes it.
					if(outShape.numPoints > 0)
					{
						int next = outShape.numPoints;
						outShape.points[next] = new SgSimpleIntPoint();
						SgConstants.setSentinelZero(outShape.points[next]);
						if(outZ.items != null)
							outZ.items[next] = 0L;
						if(outM.items != null)
							outM.items[next] = SgConstants.NULL_VALUE;
						outShape.numPoints++;
					}
					// The edge's vertices are copied with z and m taken from the source at the
					// same index.
					int next = outShape.numPoints;
					int vertex = pointIndex.index;
					while(pointIndex.index <= pointEnd.index)
					{
						outShape.points[next] = (SgSimpleIntPoint) pointIndex.current().clone();
						if(outZ.items != null)
							outZ.items[next] = source.pointIds[vertex];
						if(outM.items != null)
							outM.items[next] = source.pointFlags[vertex];
						pointIndex.index++;
						next++;
						vertex++;
					}
					outShape.numPoints = next;
				}
			}
			else
			{
				while(pointIndex.index <= pointEnd.index)
				{
					// Gather the vertex and all events at it into one group
					if(inGroup == 0 && eventIndex.index < eventEnd.index && pointIndex.index + sourceOffset == eventIndex.get().vertex + eventIndex.get().source)
					{
						// Entry 0 stands for the vertex itself. Its kind comes from the vertex
						// state, with 0 turned into 4, and its count from the overlap count. Its z
						// and m come from the source when this output carries them.
						groupIndex.set(group.items, 0);
						groupEnd.set(group.items, 0);
						int vertex = pointIndex.index;
						groupEnd.items[groupEnd.index] = new OverlayEvent();
						groupEnd.items[groupEnd.index].points.set(pointIndex.items, 0);
						groupEnd.items[groupEnd.index].vertex = pointIndex.index;
						switch (side)
						{
						case 1:
							groupEnd.items[groupEnd.index].source = 100000;
							break;
						case 2:
							groupEnd.items[groupEnd.index].source = 200000;
							break;
						case 3:
							groupEnd.items[groupEnd.index].source = 100000;
							break;
						default:
							break;
						}
						groupEnd.items[groupEnd.index].point = new QuadKey(pointIndex.current().x, pointIndex.current().y, 0L, 0L);
						groupEnd.items[groupEnd.index].point.z = outZ.items != null ? source.pointIds[vertex] : 0L;
						groupEnd.items[groupEnd.index].point.m = outM.items != null ? source.pointFlags[vertex] : SgConstants.NULL_VALUE;
						groupEnd.items[groupEnd.index].kind = (byte) states.values[vertex];
						if(groupEnd.get().kind == 0)
							groupEnd.items[groupEnd.index].kind = 4;
						groupEnd.items[groupEnd.index].count = (short) counts.values[vertex];
						// Events at another location on the segment become new entries; a closing
						// event is turned into kind 4 and its count is lowered by one. Events at
						// the vertex's own location merge into the last entry: kind 0 sets bit 4,
						// other kinds OR their bits in.
						while(eventIndex.index < eventEnd.index && groupEnd.index < groupCapacity - 1 && pointIndex.index == eventIndex.get().vertex)
						{
							if(eventIndex.get().vertex != groupEnd.get().vertex || eventIndex.get().point.x != groupEnd.get().point.x || eventIndex.get().point.y != groupEnd.get().point.y || eventIndex.get().point.z != groupEnd.get().point.z && overlayInfo.hasZ)
							{
								groupEnd.items[++groupEnd.index] = (OverlayEvent) eventIndex.get().clone();
								if(groupEnd.get().kind == 0)
								{
									groupEnd.items[groupEnd.index].kind = 4;
									groupEnd.items[groupEnd.index].count--;
								}
							}
							else
							{
								if(eventIndex.get().kind == 0)
									groupEnd.items[groupEnd.index].kind |= 4;
								else
									groupEnd.items[groupEnd.index].kind |= eventIndex.get().kind;
								// Counts add up while the entry's count is nonzero; an entry whose
								// count is 0 goes down by one for each closing event.
								if(groupEnd.get().count != 0)
									groupEnd.items[groupEnd.index].count += eventIndex.get().count;
								else if(eventIndex.get().kind == 0)
									groupEnd.items[groupEnd.index].count--;
							}
							eventIndex.index++;
						}
						// The vertex is used up here. depth restarts at 0, and the group's entries
						// are handled in order by the block below, one entry per pass.
						pointIndex.index++;
						depth = 0;
						inGroup = 1;
						lastEvent.points.items = null;
						lastEvent.vertex = 0;
					}
					if(inGroup != 0)
					{
						// depth counts open overlaps. Kind bit 2 adds the count, and kind bit 4
						// lowers depth by at most its current value, so that step does not take it
						// below zero. With depth 1 and an entry count of -1, depth becomes 0; a
						// count of -3 also gives 0, since max(-3, -1) = -1.
						if((groupIndex.get().kind & 2) != 0)
							depth += groupIndex.get().count;
						else if((groupIndex.get().kind & 4) != 0 && depth != 0)
							depth += Math.max(groupIndex.get().count, -depth);
						int emit;
						// An entry is written while the side is in its wanted state, and once more
						// as the run's last point when the side leaves that state. A new run after
						// earlier output starts with a separator.
						if((depth != 0 ? 2 : 0) == wanted)
						{
							emit = 1;
							if(inRun == 0 && outShape.numPoints > 0)
							{
								int next = outShape.numPoints;
								outShape.points[next] = new SgSimpleIntPoint();
								SgConstants.setSentinelZero(outShape.points[next]);
								if(outZ.items != null)
									outZ.items[next] = 0L;
								if(outM.items != null)
									outM.items[next] = SgConstants.NULL_VALUE;
								outShape.numPoints++;
							}
							inRun = 1;
						}
						else
						{
							emit = inRun;
							inRun = 0;
						}
						// An entry equal to the last written one in vertex and location is not
						// written twice.
						if(emit != 0 && (groupIndex.get().vertex != lastEvent.vertex || groupIndex.get().point.x != lastEvent.point.x || groupIndex.get().point.y != lastEvent.point.y || groupIndex.get().point.z != lastEvent.point.z))
						{
							int next = outShape.numPoints;
							outShape.points[next] = new SgSimpleIntPoint();
							outShape.points[next].x = groupIndex.get().point.x;
							outShape.points[next].y = groupIndex.get().point.y;
							if(outZ.items != null)
								outZ.items[next] = groupIndex.get().point.z;
							if(outM.items != null)
								outM.items[next] = groupIndex.get().point.m;
							outShape.numPoints++;
							lastEvent = (OverlayEvent) groupIndex.get().clone();
						}
						groupIndex.index++;
						// After the group's last entry, the walk goes on with the next vertex.
						inGroup = groupIndex.index <= groupEnd.index ? 1 : 0;
						continue;
					}
					// For vertices without events, the edge's last vertex can only close a run.
					// Any other vertex opens or continues a run when its state is wanted, and
					// otherwise closes the run, being written once as its end.
					int vertex = pointIndex.index;
					int emit;
					if(pointIndex.index == pointEnd.index)
						emit = inRun;
					else if(states.values[vertex] == wanted)
					{
						emit = 1;
						if(inRun == 0 && outShape.numPoints > 0)
						{
							int next = outShape.numPoints;
							outShape.points[next] = new SgSimpleIntPoint();
							SgConstants.setSentinelZero(outShape.points[next]);
							if(outZ.items != null)
								outZ.items[next] = 0L;
							if(outM.items != null)
								outM.items[next] = SgConstants.NULL_VALUE;
							outShape.numPoints++;
						}
						inRun = 1;
					}
					else
					{
						emit = inRun;
						inRun = 0;
					}
					if(emit != 0)
					{
						int next = outShape.numPoints;
						outShape.points[next] = (SgSimpleIntPoint) pointIndex.current().clone();
						if(outZ.items != null)
							outZ.items[next] = source.pointIds[vertex];
						if(outM.items != null)
							outM.items[next] = source.pointFlags[vertex];
						outShape.numPoints++;
					}
					pointIndex.index++;
				}
			}
			edgeIndex.index++;
		}
		return 0;
	}

	/**
	 * Returns 1 when the point, with z, lies on the 3D segment from line's start to end, whose z
	 * values sit at zValues and the entry after it. After a box test, the position d is taken from
	 * the axis with the largest span. Each coordinate must then equal the start plus its delta
	 * times d, rounded half away from zero. For (0,0,0)-(10,4,2) and point (5,2,1), the x span
	 * wins, d = 0.5, and 5, 2 and 1 all match; (5,3,1) fails on y.
	 */
	static int isPointOnSegment(EdgeSet line, LongArrayIterator zValues, SgSimpleIntPoint point, long z)
	{
		int i = 0;
		if(point.x >= Math.min(line.start.x, line.end.x) && point.x <= Math.max(line.start.x, line.end.x) && point.y >= Math.min(line.start.y, line.end.y) && point.y <= Math.max(line.start.y, line.end.y) && z >= Math.min(zValues.current(), zValues.get(1)) && z <= Math.max(zValues.current(), zValues.get(1)))
		{
			long spanX = line.start.x > line.end.x ? line.start.x - line.end.x : (line.end.x > line.start.x ? line.end.x - line.start.x : 0);
			long spanY = line.start.y > line.end.y ? line.start.y - line.end.y : (line.end.y > line.start.y ? line.end.y - line.start.y : 0);
			long spanZ = zValues.current() > zValues.get(1) ? zValues.current() - zValues.get(1) : (zValues.get(1) > zValues.current() ? zValues.get(1) - zValues.current() : 0);
			long maxSpan = Math.max(spanX, spanY);
			if(spanZ > maxSpan)
				maxSpan = spanZ;
			// Position along the segment, taken from the axis with the largest span
			double d;
			if(maxSpan == spanX)
				d = (double) (point.x - line.start.x) / (double) (line.end.x - line.start.x);
			else if(maxSpan == spanY)
				d = (double) (point.y - line.start.y) / (double) (line.end.y - line.start.y);
			else
				d = ((double) (z - zValues.current()) / (double) (zValues.get(1) - zValues.current()));
			double offset = (line.end.x - line.start.x) * d;
			// Rounding is half away from zero: an offset of -2.5 gives -3 and 2.5 gives 3.
			long rounded = offset < 0.0 ? (long) (int) (offset - 0.5) : (int) (offset + 0.5);
			if(point.x == line.start.x + rounded)
			{
				offset = (line.end.y - line.start.y) * d;
				rounded = offset < 0.0 ? (long) (int) (offset - 0.5) : (int) (offset + 0.5);
				if(point.y == line.start.y + rounded)
				{
					offset = (zValues.get(1) - zValues.current()) * d;
					rounded = offset < 0.0 ? (long) (int) (offset - 0.5) : (int) (offset + 0.5);
					if(z == zValues.current() + rounded)
						i = 1;
				}
			}
		}
		return i;
	}

	/**
	 * Clones both inputs into second and third and leaves first as it is; overlay clears it
	 * beforehand, so shapes whose envelopes are apart come back with first null.
	 */
	static int copyShapes(
		SgShape shape,
		SgShape shape2,
		ShapeTriple shapePairExtract)
	{
		shapePairExtract.second = (SgShape) shape.clone();
		shapePairExtract.third = (SgShape) shape2.clone();
		return 0;
	}

	/**
	 * Union of two point shapes into shape3. All points are gathered as x, y, z, m keys, sorted
	 * with ZmPointComparator and copied with consecutive equal keys dropped. z and m are kept only
	 * when both inputs have them; otherwise z is 0 and m NULL_VALUE. shape3's arrays must already
	 * hold both point counts, as union arranges. Returns -2002 for a null shape, -2006 unless both
	 * have flag bit 1, and -2008 when both are empty.
	 */
	static int mergeShapes(
		SgShape shape,
		SgShape shape2,
		SgShape shape3)
	{
		if(shape == null || shape2 == null || shape3 == null)
		{
			return -2002;
		}
		if((shape.flags & 1) == 0 || (shape2.flags & 1) == 0)
		{
			return -2006;
		}
		if(shape.numPoints == 0 && shape2.numPoints == 0)
		{
			return -2008;
		}
		ZmPointIterator mergedIndex = new ZmPointIterator();
		ZmPointIterator mergedEnd = new ZmPointIterator();
		ZmPointIterator merged = new ZmPointIterator();
		QuadKey previous = new QuadKey();
		PointIterator pointArray = new PointIterator();
		LongArrayIterator zArray = new LongArrayIterator();
		LongArrayIterator mArray = new LongArrayIterator();
		int outCount = 0;
		boolean hasZ = shape.pointIds != null && shape2.pointIds != null;
		boolean hasM = shape.pointFlags != null && shape2.pointFlags != null;
		// merged has room for every point of both shapes.
		merged.set(new QuadKey[shape.numPoints + shape2.numPoints], 0);
		if(merged.items == null) {
			return -2018;
		}
		mergedIndex.set(merged.items, 0);
		pointArray.set(shape.points, 0);
		if(hasZ)
			zArray.set(shape.pointIds, 0);
		if(hasM)
			mArray.set(shape.pointFlags, 0);
		int total = 0;
		for(int i = 0; i < shape.numPoints; i++)
		{
			mergedIndex.items[total] = new QuadKey();
			mergedIndex.items[total].x = pointArray.items[i].x;
			mergedIndex.items[total].y = pointArray.items[i].y;
			mergedIndex.items[total].z = hasZ ? zArray.items[i] : 0L;
			mergedIndex.items[total].m = hasM ? mArray.items[i] : SgConstants.NULL_VALUE;
			total++;
		}
		pointArray.set(shape2.points, 0);
		if(hasZ)
			zArray.set(shape2.pointIds, 0);
		if(hasM)
			mArray.set(shape2.pointFlags, 0);
		for(int i = 0; i < shape2.numPoints; i++)
		{
			mergedIndex.items[total] = new QuadKey();
			mergedIndex.items[total].x = pointArray.items[i].x;
			mergedIndex.items[total].y = pointArray.items[i].y;
			mergedIndex.items[total].z = hasZ ? zArray.items[i] : 0L;
			mergedIndex.items[total].m = (hasM ? mArray.items[i] : SgConstants.NULL_VALUE);
			total++;
		}
		if(total > 1)
		{
			ZmPointComparator comparator = new ZmPointComparator();
			Arrays.sort(merged.items, 0, total, comparator);
		}
		previous.m = -1L;
		previous.z = -1L;
		previous.y = -1L;
		previous.x = -1L;
		mergedEnd.index = mergedIndex.index + total;
		// Copy the sorted points, dropping duplicates
		for(pointArray.set(shape3.points, 0); mergedIndex.index < mergedEnd.index; mergedIndex.index++)
		{
			// A point is kept when any of x, y, z or m differs from the last kept point.
			if(mergedIndex.get().x != previous.x || mergedIndex.get().y != previous.y || mergedIndex.get().z != previous.z || mergedIndex.get().m != previous.m)
			{
				pointArray.items[outCount] = new SgSimpleIntPoint();
				pointArray.items[outCount].x = mergedIndex.get().x;
				pointArray.items[outCount].y = mergedIndex.get().y;
				if(hasZ)
					shape3.pointIds[outCount] = mergedIndex.get().z;
				if(hasM)
					shape3.pointFlags[outCount] = mergedIndex.get().m;
				outCount++;
				previous = (QuadKey) mergedIndex.get();
			}
		}
		shape3.numPoints = outCount;
		shape3.flags = outCount > 1 ? (short) 257 : (short) 1;
		SgConstants.releaseObject(merged);
		return 0;
	}

	/**
	 * Returns 0 for a point shape, 1 for a line, 2 for a polygon and -1 for an empty shape.
	 */
	static int dimension(SgShape shape)
	{
		// The bits are tested in this order, so bit 1 wins over the line bits, and the line bits
		// win over bit 8.
		if((shape.flags & 1) != 0)
			return 0;
		if((shape.flags & 6) != 0)
			return 1;
		return (shape.flags & 8) != 0 ? 2 : -1;
	}

	/**
	 * Splits target by offcut: remainder gets what lies outside offcut, cut the pieces shared with
	 * it (count says how many) and out what offcut holds beyond target. The ShapeOps split that
	 * fits the two kinds does the work; a target of higher dimension than offcut gives -2006.
	 */
	static int overlay(SgShape target, SgShape offcut, IntHolder count, SgShape remainder,
		ShapeArrayHolder cut, SgShape out)
	{
		// Both shapes must share one coordinate reference (-2020 otherwise), and neither may be
		// empty.
		IntRef pieces = new IntRef();
		int status;
		if(!CoordRefUtils.isSameRef(target.coordRef, offcut.coordRef))
			return -2020;
		if(dimension(target) < 0 || dimension(offcut) < 0)
			return -2006;
		// The key is dimension(target) * 3 + dimension(offcut); a line split by a polygon gives
		// 1*3 + 2 = 5. Keys 3, 6 and 7 put the target above its offcut and fall through to -2006.
		switch(dimension(target) * 3 + dimension(offcut))
		{
			case 0:
				status = ShapeOps.splitPolygon(target, offcut, pieces, remainder, cut, out);
				break;
			case 1:
				status = ShapeOps.splitByPoints(target, offcut, pieces, remainder, cut, out);
				break;
			case 2:
				status = ShapeOps.splitByRing(target, offcut, pieces, remainder, cut, out);
				break;
			case 4:
				status = ShapeOps.splitByRegion(target, offcut, pieces, remainder, cut, out);
				break;
			case 5:
				status = ShapeOps.splitByBoundary(target, offcut, pieces, remainder, cut, out);
				break;
			case 8:
				status = ShapeOps.splitByEnvelope(target, offcut, pieces, remainder, cut, out);
				break;
			default:
				return -2006;
		}
		// count takes the number of cut pieces the split reported.
		count.value = pieces.value;
		// The polygon outputs come without an envelope, so every output that has points is prepared.
		for(int i = -2; i < count.value && status == 0; i++)
		{
			// i = -2 is remainder, -1 is out, and 0 upward are the cut pieces; the walk stops at
			// the first failing status.
			SgShape part = i == -2 ? remainder : i == -1 ? out : cut.data[i];
			if(part.numPoints > 0)
				status = RingTopologyBuilder.prepareShape(part);
		}
		return status;
	}

	/**
	 * Puts the parts the two shapes share into results and their number into count. The shape of
	 * lower dimension is split by the other, and the shared pieces of the split are the result.
	 */
	static int intersect(SgShape shape, SgShape shape2, IntHolder count, ShapeArrayHolder results)
	{
		// Results are cleared first, so an empty input returns 0 with no pieces.
		count.value = 0;
		results.data = null;
		if(dimension(shape) < 0 || dimension(shape2) < 0)
			return 0;
		// The lower-dimension shape becomes the target, so a polygon and a line recurse with the
		// line first. Only the cut pieces are returned; rest and other, which take the split's
		// remainder and outside part, are dropped.
		if(dimension(shape) > dimension(shape2))
			return intersect(shape2, shape, count, results);
		SgShape rest = new SgShape();
		SgShape other = new SgShape();
		// rest uses shape's reference and other uses shape2's; the chain stops at the first
		// failure.
		int status = ShapeOps.resetShape(shape.coordRef, rest);
		if(status == 0)
			status = ShapeOps.resetShape(shape2.coordRef, other);
		if(status == 0)
			status = overlay(shape, shape2, count, rest, results, other);
		return status;
	}

	/**
	 * Writes into result what of shape lies outside shape2. A shape2 of lower dimension takes
	 * nothing away, so shape is copied whole.
	 */
	static int difference(SgShape shape, SgShape shape2, SgShape result)
	{
		// An empty shape2 has dimension -1, below any non-empty shape, so shape is then copied
		// whole.
		if(dimension(shape) < 0 || dimension(shape) > dimension(shape2))
			return ShapeOps.cloneShape(shape, result);
		SgShape other = new SgShape();
		int status = ShapeOps.resetShape(shape2.coordRef, other);
		// Only the remainder is kept; the count, the pieces and shape2's outside part are
		// discarded.
		if(status == 0)
			status = overlay(shape, shape2, new IntHolder(), result, new ShapeArrayHolder(), other);
		return status;
	}

	/**
	 * Writes into result what lies in only one of two shapes of the same kind: the split's
	 * remainder of shape followed by what shape2 holds beyond it.
	 */
	static int symmetricalDifference(SgShape shape, SgShape shape2, SgShape result)
	{
		// Two empty shapes pass this test, but overlay then returns -2006.
		if(dimension(shape) != dimension(shape2))
			return -2006;
		SgShape other = new SgShape();
		int status = ShapeOps.resetShape(shape.coordRef, other);
		if(status == 0)
			status = overlay(shape, shape2, new IntHolder(), result, new ShapeArrayHolder(), other);
		// What shape2 holds beyond shape is appended after the remainder, and the whole result is
		// prepared once more.
		if(status == 0)
			status = ShapeFlags.appendShape(other, result);
		if(status == 0 && result.numPoints > 0)
			status = RingTopologyBuilder.prepareShape(result);
		return status;
	}

	/**
	 * Writes the union of two shapes of the same kind into result: points through mergeShapes,
	 * polygons through SpatialOpsA.unionShapes, lines as the three parts of their split.
	 */
	static int union(SgShape shape, SgShape shape2, SgShape result)
	{
		int status;
		if(!CoordRefUtils.isSameRef(shape.coordRef, shape2.coordRef))
			return -2020;
		if(dimension(shape) != dimension(shape2) || dimension(shape) < 0)
			return -2006;
		// result is reset before any branch writes into it.
		ShapeFlags.reset(result);
		if(dimension(shape) == 0)
		{
			// mergeShapes writes into result's own arrays, so they are sized for every point of
			// both inputs first.
			boolean hasZ = shape.pointIds != null && shape2.pointIds != null;
			boolean hasM = shape.pointFlags != null && shape2.pointFlags != null;
			status = ShapeFlags.ensureCapacity(result, shape.numPoints + shape2.numPoints, hasZ, hasM);
			if(status == 0)
				status = mergeShapes(shape, shape2, result);
		}
		else if(dimension(shape) == 2)
		{
			// unionShapes grows the array only for holes and writes no z or m; the split points it
			// adds number at most four per input point.
			result.pointIds = null;
			result.pointFlags = null;
			// Two four-point polygons get room for (4 + 4) * 5 + 1 = 41 points.
			status = ShapeFlags.ensureCapacity(result, (shape.numPoints + shape2.numPoints) * 5 + 1, false, false);
			if(status == 0)
				status = SpatialOpsA.unionShapes(shape, shape2, result);
		}
		else
		{
			// Lines: result gets shape's remainder, then the shared line piece, then shape2's
			// outside part.
			IntHolder count = new IntHolder();
			ShapeArrayHolder common = new ShapeArrayHolder();
			SgShape other = new SgShape();
			status = ShapeOps.resetShape(shape.coordRef, other);
			if(status == 0)
				status = overlay(shape, shape2, count, result, common, other);
			// The shared line comes first among the pieces, ahead of the crossing points.
			if(status == 0 && count.value > 0 && dimension(common.data[0]) == 1)
				status = ShapeFlags.appendShape(common.data[0], result);
			if(status == 0)
				status = ShapeFlags.appendShape(other, result);
		}
		// Every branch ends by preparing result.
		if(status == 0)
			status = RingTopologyBuilder.prepareShape(result);
		return status;
	}

	/**
	 * Writes the part of shape inside envelope into result.
	 */
	static int clip(SgShape shape, SgShapeEnvelope envelope, SgShape result)
	{
		return EnvelopeClipper.clip(shape, envelope, result);
	}

	/**
	 * Puts the places where shape has the given measure into results: a point shape first, then
	 * a line shape where the measure holds along segments; count says how many are there.
	 */
	static int findAlong(SgShape shape, double measure, IntHolder count, ShapeArrayHolder results)
	{
		LongHolder m = new LongHolder();
		// The measure is turned into its stored integer form using the reference's false m origin
		// and m units; findMeasures then looks for that single value.
		int status = CoordConverter.convertCoordinate(shape.coordRef.falseM, shape.coordRef.mUnits, measure, m);
		if(status != 0)
			return status;
		return findMeasures(shape, m.value, m.value, false, count, results);
	}

	/**
	 * Puts the places where the measures of shape lie between the two given ones into results,
	 * as for findAlong.
	 */
	static int findBetween(SgShape shape, double from, double to, IntHolder count, ShapeArrayHolder results)
	{
		LongHolder low = new LongHolder();
		LongHolder high = new LongHolder();
		// from and to may come in either order: 30 and 10 give the stored range from 10 to 30.
		int status = CoordConverter.convertCoordinate(shape.coordRef.falseM, shape.coordRef.mUnits, Math.min(from, to), low);
		if(status == 0)
			status = CoordConverter.convertCoordinate(shape.coordRef.falseM, shape.coordRef.mUnits, Math.max(from, to), high);
		if(status != 0)
			return status;
		return findMeasures(shape, low.value, high.value, true, count, results);
	}

	/**
	 * Runs ShapeOps.findMeasure (or findMeasureRange when between is set) over each part of a
	 * measured line or polygon, and keeps the point and line results that are not empty. Of a
	 * measured point or multipoint it keeps the points whose measure is the one sought, or lies
	 * between the two.
	 */
	static int findMeasures(SgShape shape, long from, long to, boolean between, IntHolder count,
		ShapeArrayHolder results)
	{
		// found[0] gathers points (flags 1) and found[1] lines (flags 2); the non-empty ones are
		// moved to the front and copied into results. Returns -2006 for a shape with no type bits
		// or no m values.
		SgShape[] found = new SgShape[2];
		int status = 0;
		count.value = 0;
		if((shape.flags & 0xf) == 0 || shape.pointFlags == null)
			return -2006;
		for(int k = 0; k < 2 && status == 0; k++)
		{
			found[k] = new SgShape();
			// Each result shape is reset to shape's reference and sized for three entries per
			// input point, always with m, and with z when shape has it.
			status = ShapeOps.resetShape(shape.coordRef, found[k]);
			// Each segment adds at most two points and a separator.
			if(status == 0)
				status = ShapeFlags.ensureCapacity(found[k], shape.numPoints * 3, shape.pointIds != null, true);
			found[k].flags = (short) (k + 1);
		}
		// For a point shape, each point is copied when its m lies in [from, to]; with from equal
		// to to, that is an exact match.
		for(int i = 0; (shape.flags & 0xe) == 0 && i < shape.numPoints && status == 0; i++)
		{
			if(shape.pointFlags[i] >= from && shape.pointFlags[i] <= to)
				ShapeOps.copyPoint(shape, i, found[0], found[0].numPoints++);
			// Bit 0x100 is added once more than one point has been found.
			if(found[0].numPoints > 1)
				found[0].flags |= 0x100;
		}
		int start = 0;
		// Lines and polygons are handled part by part, with parts split at points set with
		// setSentinelZero. For seven points with a separator at index 3, the parts are 0..2 and
		// 4..6.
		for(int i = 1; (shape.flags & 0xe) != 0 && i <= shape.numPoints && status == 0; i++)
		{
			// i runs one past the last point, so the final part ends at numPoints - 1.
			if(i == shape.numPoints || SgConstants.isSentinelZero(shape.points[i]))
			{
				// With between set, the range routine gets both bounds; otherwise only from is
				// passed.
				if(between)
					status = ShapeOps.findMeasureRange(shape, from, to, start, i - 1, found[0], found[1]);
				else
					status = ShapeOps.findMeasure(shape, from, start, i - 1, found[0], found[1]);
				start = i + 1;
			}
		}
		// If only the line result has points, it moves to slot 0 and count becomes 1.
		for(int k = 0; k < 2 && status == 0; k++)
		{
			if(found[k].numPoints > 0)
			{
				status = RingTopologyBuilder.prepareShape(found[k]);
				found[count.value++] = found[k];
			}
		}
		// results receives a copy trimmed to count entries.
		results.set(Arrays.copyOf(found, count.value), 0);
		return status;
	}

	/**
	 * Writes shape into result with a point added every interval of measure along each segment,
	 * counted from its first vertex, part by part through ShapeOps.densifyByMeasure.
	 */
	static int interpolateByMeasures(SgShape shape, double interval, SgShape result)
	{
		// Returns -2036 when ShapeOps.isFlagged reports result, and -2006 unless shape is a line
		// or polygon with m values.
		LongHolder step = new LongHolder();
		if(ShapeOps.isFlagged(result))
			return -2036;
		if((shape.flags & 0xe) == 0 || shape.pointFlags == null)
			return -2006;
		// The interval is a length along m, so it is converted with a false origin of 0.
		int status = CoordConverter.convertCoordinate(0.0, shape.coordRef.mUnits, interval, step);
		// densifyByMeasure needs a step of at least one stored unit.
		if(status == 0 && step.value <= 0)
			return -2002;
		// A failed conversion still resets result and copies shape's flags, then returns its
		// status.
		ShapeFlags.reset(result);
		// result gets no z array when shape has none.
		if(shape.pointIds == null)
			result.pointIds = null;
		if(status == 0)
			status = ShapeFlags.ensureCapacity(result, shape.numPoints, shape.pointIds != null, true);
		int start = 0;
		// Parts are found as in findMeasures and densified one by one into result.
		for(int i = 1; i <= shape.numPoints && status == 0; i++)
		{
			if(i == shape.numPoints || SgConstants.isSentinelZero(shape.points[i]))
			{
				status = ShapeOps.densifyByMeasure(shape, step.value, start, i - 1, result);
				// The separator of shape goes between the parts.
				if(status == 0 && i < shape.numPoints)
					status = ShapeFlags.ensureCapacity(result, result.numPoints + 1, shape.pointIds != null, true);
				if(status == 0 && i < shape.numPoints)
					ShapeOps.copyPoint(shape, i, result, result.numPoints++);
				start = i + 1;
			}
		}
		// result takes shape's flags before it is prepared.
		result.flags = shape.flags;
		if(status == 0)
			status = RingTopologyBuilder.prepareShape(result);
		return status;
	}
}
