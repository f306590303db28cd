/*
 * Computes the shortest distance between two shapes and writes it through a DoubleHolder,
 * returning 0 or a negative error code. distance validates and normalizes both shapes, stages
 * shapes of types 8, 4 and 2, and then picks one of three searches by which sides hold staged
 * topology. edgeDistance and vertexEdgeDistance walk segments, rings, edges and vertices, and skip
 * any branch whose envelopeDistance already reaches the best value. All searches share a
 * DistanceState whose length carries the best squared distance in and out and whose count carries
 * the interior flag. edgesIntersect is the exact crossing test that edgeDistance uses.
 */
package com.esri.sde.sdk.sg;

/**
 * Calculates the distance between two SgShape objects.
 *
 * Works with squared distances internally and skips parts whose envelopes
 * are already farther apart than the best distance found so far.
 * Touching or intersecting geometries give a distance of 0. With the interior
 * flag set, a geometry lying inside an area also gives a distance of 0.
 */
class ShapeDistance
{
	/**
	 * Returns 0 on success, -2002 when a shape or its point array is null, -2006 for an
	 * unsupported type, or the error code from normalizing or staging. The result is the square
	 * root of the best squared distance that the chosen search leaves in buffer.length.
	 */
	static int distance(SgShape shapeA, SgShape shapeB, DoubleHolder length, boolean bInterior)
	{
		int errorCode = 0;
		DistanceState buffer = new DistanceState();
		if (shapeA == null || shapeB == null)
			return -2002;
		if ((shapeA.points == null) || (shapeB.points == null))
			return -2002;
		buffer.start.shape = shapeA;
		buffer.end.shape = shapeB;
		// Only edgeDistance and vertexEdgeDistance read count, as the interior flag;
		// vertexDistance ignores it.
		buffer.count = (bInterior) ? 1 : 0;
		buffer.start.reset();
		buffer.end.reset();
		// Normalizing changes the caller's shape in place and marks it simple, so a later call
		// skips the work. A failure on shapeA returns before shapeB is checked.
		if (ShapeFlags.isSimple(shapeA) == false)
		{
			errorCode = ShapeNormalizer.normalize(shapeA);
			if (errorCode == 0)
			{
				ShapeFlags.setSimple(shapeA, true);
			}
			else
			{
				// a -2000 from normalizing is reported as -2008
				if (errorCode == -2000)
				{
					errorCode = -2008;
				}
				return errorCode;
			}
		}
		if (ShapeFlags.isSimple(shapeB) == false)
		{
			errorCode = ShapeNormalizer.normalize(shapeB);
			if (errorCode == 0)
			{
				ShapeFlags.setSimple(shapeB, true);
			}
			else
			{
				if (errorCode == -2000)
				{
					errorCode = -2008;
				}
				return errorCode;
			}
		}
		// The low byte is the type code. Types 8, 4 and 2 are staged, and type 1 is not staged, so
		// its side stays as reset.
		switch (shapeA.flags & 0xFF)
		{
			case 8:
			case 4:
			case 2:
				// No break follows this call. After staging, control falls through into case 1 so
				// that every supported type reaches the same inner switch.
				errorCode = RelateEngine.stageShape(buffer.start, null);
				if (errorCode != 0)
				{
					return errorCode;
				}
			case 1:
				switch (shapeB.flags & 0xFF)
				{
					case 8:
					case 4:
					case 2:
						errorCode = RelateEngine.stageShape(buffer.end, null);
						if (errorCode != 0)
						{
							return errorCode;
						}
					case 1:
						// squared distance, starts out larger than any real one
						buffer.length = 1.0E45D;
						// Both sides unstaged means point against point, one side unstaged means
						// edges against points, and otherwise edges against edges.
						if ((buffer.start.isEmpty()) || (buffer.end.isEmpty()))
						{
							if ((buffer.start.isEmpty()) && (buffer.end.isEmpty()))
							{
								vertexDistance(buffer);
								break;
							}
							vertexEdgeDistance(buffer);
							break;
						}
						edgeDistance(buffer);
						break;
					default:
						// unsupported shape type
						return -2006;
				}
				break;
			default:
				return -2006;
		}
		// Only sides that hold staged topology are released.
		if (!buffer.start.isEmpty())
		{
			SgConstants.releaseObject(buffer.start);
		}
		if (!buffer.end.isEmpty())
		{
			SgConstants.releaseObject(buffer.end);
		}
		// If a shape has no points, no pair is ever compared and the sentinel survives, so the
		// result is about 3.16e22, the square root of 1e45.
		length.value = (buffer.length == 0.0D) ? 0.0D : Math.sqrt(buffer.length);
		return 0;
	}

	/**
	 * Prunes top-down through the hierarchy. A segment of A is compared with B's whole extent,
	 * then with each segment of B, then ring against segment, ring against ring, and finally edge
	 * against edge. Each test compares a squared envelope gap with the best squared distance so
	 * far. Every loop also stops as soon as dist reaches 0.
	 */
	static void edgeDistance(DistanceState buffer)
	{
		boolean guard = SgSimpleIntPoint.guard;
		SegmentCursor segmentA1 = new SegmentCursor();
		SegmentCursor segmentA2 = new SegmentCursor();
		SegmentCursor segmentB1 = new SegmentCursor();
		SegmentCursor segmentB2 = new SegmentCursor();
		RingCursor ringA = new RingCursor();
		RingCursor ringA2 = new RingCursor();
		RingCursor ringB1 = new RingCursor();
		RingCursor ringB2 = new RingCursor();
		EdgeCursor edgeA = new EdgeCursor();
		EdgeCursor edgeA2 = new EdgeCursor();
		EdgeCursor edgeB = new EdgeCursor();
		EdgeCursor edgeB2 = new EdgeCursor();
		PointCursor pntA = new PointCursor();
		PointCursor pntA2 = new PointCursor();
		PointCursor pntB1 = new PointCursor();
		PointCursor pntB2 = new PointCursor();
		SgSimpleIntPoint gofA = new SgSimpleIntPoint();
		SgSimpleIntPoint gof = gofA;
		ENVELOPE boxA = new ENVELOPE();
		ENVELOPE boxB = new ENVELOPE();
		// Squared distance, kept in a local while searching and written back to buffer.length at
		// the end.
		double dist = buffer.length;
		segmentA1.set(buffer.start.startTopo.items, buffer.start.startTopo.index);
		segmentA2.set(buffer.start.endTopo.items, buffer.start.endTopo.index);
		do
		{
			if ((segmentA1.index >= segmentA2.index) || (dist == 0.0D))
				break;
			if (envelopeDistance(segmentA1.current().envelope, buffer.end.shape.extent) < dist)
			{
				segmentB1.set(buffer.end.startTopo.items, buffer.end.startTopo.index);
				segmentB2.set(buffer.end.endTopo.items, buffer.end.endTopo.index);
				do
				{
					if ((segmentB1.index >= segmentB2.index) || (dist == 0.0D))
						break;
					if (envelopeDistance(segmentA1.current().envelope, segmentB1.current().envelope) < dist)
					{
						ringA.set(segmentA1.current().ringStart.items, segmentA1.current().ringStart.index);
						ringA2.set(segmentA1.current().ringEnd.items, segmentA1.current().ringEnd.index);
						do
						{
							if ((ringA.index >= ringA2.index) || (dist == 0.0D))
								break;
							if (envelopeDistance(ringA.current().envelope, segmentB1.current().envelope) < dist)
							{
								ringB1.set(segmentB1.current().ringStart.items, segmentB1.current().ringStart.index);
								ringB2.set(segmentB1.current().ringEnd.items, segmentB1.current().ringEnd.index);
								do
								{
									if ((ringB1.index >= ringB2.index) || (dist == 0.0D))
										break;
									if (envelopeDistance(ringA.current().envelope, ringB1.current().envelope) < dist)
									{
										edgeA.set(ringA.current().edgeStart.items, ringA.current().edgeStart.index);
										edgeA2.set(ringA.current().edgeEnd.items, ringA.current().edgeEnd.index);
										do
										{
											if ((edgeA.index >= edgeA2.index) || (dist == 0.0D))
												break;
											boolean skipToNext = false;
											// An edge's box is built only from its first and
											// second vertices. These are the end points of a run
											// of points stored from index first to index second.
											boxA.minX = Math.min(edgeA.current().first.current().x, edgeA.current().second.current().x);
											boxA.maxX = Math.max(edgeA.current().first.current().x, edgeA.current().second.current().x);
											boxA.minY = Math.min(edgeA.current().first.current().y, edgeA.current().second.current().y);
											boxA.maxY = Math.max(edgeA.current().first.current().y, edgeA.current().second.current().y);
											if (envelopeDistance(boxA, ringB1.current().envelope) >= dist)
												skipToNext = true;
											if (!skipToNext)
											{
												edgeB.set(ringB1.current().edgeStart.items, ringB1.current().edgeStart.index);
												edgeB2.set(ringB1.current().edgeEnd.items, ringB1.current().edgeEnd.index);
												do
												{
													if ((edgeB.index >= edgeB2.index) || (dist == 0.0D))
														break;
													skipToNext = false;
													boxB.minX = Math.min(edgeB.current().first.current().x, edgeB.current().second.current().x);
													boxB.maxX = Math.max(edgeB.current().first.current().x, edgeB.current().second.current().x);
													boxB.minY = Math.min(edgeB.current().first.current().y, edgeB.current().second.current().y);
													boxB.maxY = Math.max(edgeB.current().first.current().y, edgeB.current().second.current().y);
													// The box overlap check is cheap and runs before
													// edgesIntersect. A crossing sets dist to 0, and the
													// dist == 0 test at the top of every loop then
													// unwinds the whole search.
													if ((boxA.minX <= boxB.maxX) && (boxA.minY <= boxB.maxY) && (boxA.maxX >= boxB.minX) && (boxA.maxY >= boxB.minY) && (edgesIntersect(edgeA, edgeB) != 0))
													{
														dist = 0.0D;
														break;
													}
													if (envelopeDistance(boxA, boxB) >= dist)
														skipToNext = true;
													if (!skipToNext)
													{
														// vertices of edge A against vertices and segments of edge B
														pntA2.set(edgeA.current().second.items, edgeA.current().second.index);
														pntA.set(edgeA.current().first.items, edgeA.current().first.index);
														do
														{
															// The test is strict, so the vertex at pntA2 is
															// included. Both end vertices of edge A take part.
															if ((pntA.index > pntA2.index) || (dist == 0.0D))
																break;
															pntB1.set(edgeB.current().first.items, edgeB.current().first.index);
															pntB2.set(edgeA.current().second.items, edgeB.current().second.index);
															do
															{
																if ((pntB1.index > pntB2.index) || (dist == 0.0D))
																	break;
																double ldx = pntA.current().x - pntB1.current().x;
																double ldy = pntA.current().y - pntB1.current().y;
																double dist2 = ldx * ldx + ldy * ldy;
																if (dist2 < dist)
																	dist = dist2;
																pntB1.index += 1;
															}
															while (!guard);
															pntB1.set(edgeB.current().first.items, edgeB.current().first.index);
															do
															{
																// Each step uses the point and the next one, at(1),
																// as a segment, so the loop stops one point before
																// the end.
																if ((pntB1.index >= pntB2.index) || (dist == 0.0D))
																	break;
																IntBox boxI = new IntBox(pntB1.current().x, pntB1.current().y, pntB1.at(1).x, pntB1.at(1).y);
																// On a nonzero return the code reads the foot point
																// from gofA, which is the same object as gof.
																if (PolygonMath.projectOntoSegment(boxI, pntA.current(), gof) != 0)
																{
																	double ldx = pntA.current().x - gofA.x;
																	double ldy = pntA.current().y - gofA.y;
																	double dist2 = ldx * ldx + ldy * ldy;
																	if (dist2 < dist)
																		dist = dist2;
																}
																pntB1.index += 1;
															}
															while (!guard);
															pntA.index += 1;
														}
														while (!guard);
														// vertices of edge B against segments of edge A
														pntB1.set(edgeB.current().first.items, edgeB.current().first.index);
														do
														{
															if ((pntB1.index > pntB2.index) || (dist == 0.0D))
																break;
															pntA.set(edgeA.current().first.items, edgeA.current().first.index);
															do
															{
																if ((pntA.index >= pntA2.index) || (dist == 0.0D))
																	break;
																IntBox boxI = new IntBox(pntA.current().x, pntA.current().y, pntA.at(1).x, pntA.at(1).y);
																if (PolygonMath.projectOntoSegment(boxI, pntB1.current(), gof) != 0)
																{
																	double ldx = pntB1.current().x - gofA.x;
																	double ldy = pntB1.current().y - gofA.y;
																	double dist2 = ldx * ldx + ldy * ldy;
																	if (dist2 < dist)
																		dist = dist2;
																}
																pntA.index += 1;
																if (guard)
																	break;
															}
															while (!guard);
															pntB1.index += 1;
														}
														while (!guard);
													}
													edgeB.index += 1;
												}
												while (!guard);
											}
											edgeA.index += 1;
										}
										while (!guard);
									}
									ringB1.index += 1;
									if (guard)
										break;
								}
								while (!guard);
							}
							ringA.index += 1;
						}
						while (!guard);
					}
					segmentB1.index += 1;
					if (guard)
						break;
				}
				while (!guard);
			}
			segmentA1.index += 1;
		}
		while (!guard);
		// interior mode: a segment lying inside an area counts as distance 0
		if (buffer.count != 0)
		{
			if ((dist != 0.0D) && ((buffer.start.shape.flags & 0x8) != 0))
			{
				segmentB1.set(buffer.end.startTopo.items, buffer.end.startTopo.index);
				do
				{
					if ((segmentB1.index >= segmentB2.index) || (dist == 0.0D))
						break;
					// The segment's envelope must lie strictly inside the container's extent. Then
					// only the segment's start point is tested with countCrossings, and a nonzero
					// count means inside.
					if ((segmentB1.current().envelope.minX > buffer.start.shape.extent.minX) && (segmentB1.current().envelope.minY > buffer.start.shape.extent.minY) && (segmentB1.current().envelope.maxX < buffer.start.shape.extent.maxX) && (segmentB1.current().envelope.maxY < buffer.start.shape.extent.maxY) && (RelateEngine.countCrossings(segmentB1.current().start.current(), buffer.start) != 0))
					{
						dist = 0.0D;
					}
					segmentB1.index += 1;
				}
				while (!guard);
			}
			if ((dist != 0.0D) && ((buffer.end.shape.flags & 0x8) != 0))
			{
				segmentA1.set(buffer.start.startTopo.items, buffer.start.startTopo.index);
				do
				{
					if ((segmentA1.index >= segmentA2.index) || (dist == 0.0D))
						break;
					if ((segmentA1.current().envelope.minX > buffer.end.shape.extent.minX) && (segmentA1.current().envelope.minY > buffer.end.shape.extent.minY) && (segmentA1.current().envelope.maxX < buffer.end.shape.extent.maxX) && (segmentA1.current().envelope.maxY < buffer.end.shape.extent.maxY) && (RelateEngine.countCrossings(segmentA1.current().start.current(), buffer.end) != 0))
					{
						dist = 0.0D;
					}
					segmentA1.index += 1;
				}
				while (!guard);
			}
		}
		buffer.length = dist;
	}

	/**
	 * Returns 1 if the polylines of the two edges cross or touch, else 0. Both point runs are
	 * copied into flat arrays and ordered by one sweep coordinate. Segment pairs are then tested
	 * in a merge-like walk, and the walk ends once the sweep ranges stop overlapping.
	 */
	static int edgesIntersect(EdgeCursor edgeA, EdgeCursor edgeB)
	{
		boolean guard = SgSimpleIntPoint.guard;
		int added1 = 2;
		int added2 = 2;
		int curI = 0;
		int endI = 0;
		int curJ = 0;
		int endJ = 0;
		// When both firstFlag values exceed 3, only the first points are compared for exact
		// equality.
		if ((edgeA.current().firstFlag > 3) && (edgeB.current().firstFlag > 3))
		{
			if ((edgeA.current().first.current().x == edgeB.current().first.current().x) && (edgeA.current().first.current().y == edgeB.current().first.current().y))
			{
				return 1;
			}
			return 0;
		}
		// coordinates of both edges as flat x,y arrays
		long[] ordsI = new long[2 * (edgeA.current().second.index - edgeA.current().first.index + 1)];
		long[] ordsJ = new long[2 * (edgeB.current().second.index - edgeB.current().first.index + 1)];
		int j = 0;
		for (int i = edgeA.current().first.index; j < ordsI.length; i++)
		{
			ordsI[(j++)] = edgeA.current().first.items[i].x;
			ordsI[(j++)] = edgeA.current().first.items[i].y;
		}
		j = 0;
		for (int i = edgeB.current().first.index; j < ordsJ.length; i++)
		{
			ordsJ[(j++)] = edgeB.current().first.items[i].x;
			ordsJ[(j++)] = edgeB.current().first.items[i].y;
		}
		endI = ordsI.length - 2;
		endJ = ordsJ.length - 2;
		// walk along x or y, depending on the edge type
		int adjust = (edgeA.current().firstFlag < 4) ? edgeA.current().firstFlag % 2 : edgeB.current().firstFlag % 2;
		if (adjust != 0)
		{
			curI++;
			endI++;
			curJ++;
			endJ++;
		}
		int offsetA = adjust;
		int offsetB = adjust;
		// If the edge runs against the sweep, start and end are swapped and the cursor steps by
		// -2. offsetA gains 2 so that curI - offsetA still points at the lower-index vertex. For
		// example, with three vertices swept on x, curI = 4 and offsetA = 2 read indices 2 to 5,
		// which is the segment from vertex 1 to vertex 2.
		if (ordsI[curI] > ordsI[endI])
		{
			j = curI;
			curI = endI;
			endI = j;
			added1 = -2;
			offsetA += 2;
		}
		if (ordsJ[curJ] > ordsJ[endJ])
		{
			j = curJ;
			curJ = endJ;
			endJ = j;
			added2 = -2;
			offsetB += 2;
		}
		// This skips segments of one edge that end before the other edge's sweep range begins. The
		// paired segment test then starts at the first possible overlap.
		if (ordsI[curI] < ordsJ[curJ])
		{
			do
			{
				if ((curI == endI) || (ordsI[(curI + added1)] >= ordsJ[curJ]))
					break;
				curI += added1;
			}
			while (!guard);
		}
		if (ordsJ[curJ] < ordsI[curI])
		{
			do
			{
				if ((curJ == endJ) || (ordsJ[(curJ + added2)] >= ordsI[curI]))
					break;
				curJ += added2;
			}
			while (!guard);
		}
		// The loop stops when either cursor reaches its last vertex or when one run starts past
		// the other's end on the sweep axis.
		for (;;)
		{
			if ((curI == endI) || (curJ == endJ) || (ordsI[curI] > ordsJ[endJ]) || (ordsJ[curJ] > ordsI[endI]))
				break;
			if (SegmentIntersect.intersects(new GeomPoint(new Point2D(ordsI[(curI - offsetA)], ordsI[(curI - offsetA + 1)]), new Point2D(ordsI[(curI - offsetA + 2)], ordsI[(curI - offsetA + 3)])).toIntBox(), new GeomPoint(new Point2D(ordsJ[(curJ - offsetB)], ordsJ[(curJ - offsetB + 1)]), new Point2D(ordsJ[(curJ - offsetB + 2)], ordsJ[(curJ - offsetB + 3)])).toIntBox()) != 0)
				return 1;
			if (ordsI[(curI + added1)] == ordsJ[(curJ + added2)])
			{
				if (curJ + added2 == endJ)
				{
					curI += added1;
				}
				else
				{
					curJ += added2;
				}
			}
			else if (ordsI[(curI + added1)] < ordsJ[(curJ + added2)])
			{
				curI += added1;
			}
			else
			{
				curJ += added2;
			}
			if (guard)
				break;
		}
		return 0;
	}

	/**
	 * Handles a staged shape against an unstaged one. Every edge of the staged side is compared
	 * with all raw points of the other side, first vertex against point and then point against
	 * segment. Pruning uses the point shape's extent, and in interior mode a point inside the area
	 * gives 0.
	 */
	static void vertexEdgeDistance(DistanceState buffer)
	{
		boolean guard = SgSimpleIntPoint.guard;
		StagedShape geomA = new StagedShape();
		SgShape geomB = new SgShape();
		SegmentCursor segmentA1 = new SegmentCursor();
		SegmentCursor segmentA2 = new SegmentCursor();
		RingCursor ringA = new RingCursor();
		RingCursor ringA2 = new RingCursor();
		EdgeCursor edgeA = new EdgeCursor();
		EdgeCursor edgeA2 = new EdgeCursor();
		PointCursor pntA = new PointCursor();
		PointCursor pntA2 = new PointCursor();
		PointCursor pntB1 = new PointCursor();
		PointCursor pntB2 = new PointCursor();
		SgSimpleIntPoint gofA = new SgSimpleIntPoint();
		SgSimpleIntPoint gof = gofA;
		ENVELOPE boxA = new ENVELOPE();
		double dist = buffer.length;
		double dx = 0.0D;
		double dy = 0.0D;
		double dist2 = 0.0D;
		// geomA has edges, geomB only points
		if (!buffer.start.isEmpty())
		{
			geomA = buffer.start;
			geomB = buffer.end.shape;
			if (guard)
			{
				geomA = buffer.end;
				geomB = buffer.start.shape;
			}
		}
		else
		{
			geomA = buffer.end;
			geomB = buffer.start.shape;
		}
		segmentA1.set(geomA.startTopo.items, geomA.startTopo.index);
		segmentA2.set(geomA.endTopo.items, geomA.endTopo.index);
		do
		{
			if ((segmentA1.index >= segmentA2.index) || (dist == 0.0D))
				break;
			// Segments, rings and edges are pruned against geomB's whole extent, since the points
			// of geomB have no finer boxes.
			if (envelopeDistance(segmentA1.current().envelope, geomB.extent) < dist)
			{
				ringA.set(segmentA1.current().ringStart.items, segmentA1.current().ringStart.index);
				ringA2.set(segmentA1.current().ringEnd.items, segmentA1.current().ringEnd.index);
				do
				{
					if ((ringA.index >= ringA2.index) || (dist == 0.0D))
						break;
					if (envelopeDistance(ringA.current().envelope, geomB.extent) < dist)
					{
						edgeA.set(ringA.current().edgeStart.items, ringA.current().edgeStart.index);
						edgeA2.set(ringA.current().edgeEnd.items, ringA.current().edgeEnd.index);
						do
						{
							boolean skipToNext = false;
							if ((edgeA.index >= edgeA2.index) || (dist == 0.0D))
								break;
							boxA.minX = Math.min(edgeA.current().first.current().x, edgeA.current().second.current().x);
							boxA.maxX = Math.max(edgeA.current().first.current().x, edgeA.current().second.current().x);
							boxA.minY = Math.min(edgeA.current().first.current().y, edgeA.current().second.current().y);
							boxA.maxY = Math.max(edgeA.current().first.current().y, edgeA.current().second.current().y);
							if (envelopeDistance(boxA, geomB.extent) >= dist)
								skipToNext = true;
							if (!skipToNext)
							{
								pntA2.set(edgeA.current().second.items, edgeA.current().second.index);
								pntA.set(edgeA.current().first.items, edgeA.current().first.index);
								do
								{
									if ((pntA.index > pntA2.index) || (dist == 0.0D))
										break;
									pntB1.set(geomB.points, 0);
									pntB2.set(geomB.points, geomB.numPoints);
									do
									{
										if ((pntB1.index >= pntB2.index) || (dist == 0.0D))
											break;
										dx = pntA.current().x - pntB1.current().x;
										dy = pntA.current().y - pntB1.current().y;
										dist2 = dx * dx + dy * dy;
										if (dist2 < dist)
											dist = dist2;
										pntB1.index += 1;
									}
									while (!guard);
									pntA.index += 1;
								}
								while (!guard);
								// Each point of geomB is projected onto each segment of the
								// current edge. This covers a closest point that lies inside a
								// segment, which vertex-to-vertex checks alone would miss.
								pntB1.set(geomB.points, 0);
								do
								{
									if ((pntB1.index >= pntB2.index) || (dist == 0.0D))
										break;
									pntA.set(edgeA.current().first.items, edgeA.current().first.index);
									do
									{
										if ((pntA.index >= pntA2.index) || (dist == 0.0D))
											break;
										IntBox boxI = new IntBox(pntA.current().x, pntA.current().y, pntA.at(1).x, pntA.at(1).y);
										if (PolygonMath.projectOntoSegment(boxI, pntB1.current(), gof) != 0)
										{
											dx = pntB1.current().x - gofA.x;
											dy = pntB1.current().y - gofA.y;
											dist2 = dx * dx + dy * dy;
											if (dist2 < dist)
												dist = dist2;
										}
										pntA.index += 1;
									}
									while (!guard);
									pntB1.index += 1;
								}
								while (!guard);
							}
							edgeA.index += 1;
						}
						while (!guard);
					}
					ringA.index += 1;
				}
				while (!guard);
			}
			segmentA1.index += 1;
		}
		while (!guard);
		// interior mode: a point lying inside the area counts as distance 0
		ENVELOPE extent = geomA.shape.extent;
		// When the rule applies, pntB1 restarts at the first point so the loop below tests every
		// point of geomB against the area.
		if ((buffer.count != 0) && (dist != 0.0D) && ((geomA.shape.flags & 0x8) != 0) && (envelopeDistance(geomB.extent, extent) == 0.0D))
		{
			pntB1.set(geomB.points, 0);
		}
		do
		{
			if ((pntB1.index >= pntB2.index) || (dist == 0.0D))
				break;
			// The point must lie strictly inside the extent before the crossing test runs. A
			// nonzero count from countCrossings means it lies inside and the distance is 0.
			if ((pntB1.current().x > extent.minX) && (pntB1.current().x < extent.maxX) && (pntB1.current().y > extent.minY) && (pntB1.current().y < extent.maxY) && (RelateEngine.countCrossings(pntB1.current(), geomA) != 0))
			{
				dist = 0.0D;
			}
			pntB1.index += 1;
		}
		while (!guard);
		buffer.length = dist;
	}

	/**
	 * Brute-force minimum squared distance over every pair of raw points, which costs numPoints of
	 * A times numPoints of B steps. It stops early once a pair coincides.
	 */
	static void vertexDistance(DistanceState buffer)
	{
		boolean guard = SgSimpleIntPoint.guard;
		PointCursor pntA1 = new PointCursor();
		PointCursor pntA2 = new PointCursor();
		PointCursor pntB1 = new PointCursor();
		PointCursor pntB2 = new PointCursor();
		double dist = buffer.length;
		pntA1.set(buffer.start.shape.points, 0);
		pntA2.set(buffer.start.shape.points, buffer.start.shape.numPoints);
		do
		{
			double dx = 0.0D;
			double dy = 0.0D;
			double dist2 = 0.0D;

			if ((pntA1.index >= pntA2.index) || (dist == 0.0D))
				break;
			pntB1.set(buffer.end.shape.points, 0);
			pntB2.set(buffer.end.shape.points, buffer.end.shape.numPoints);
			do
			{
				if ((pntB1.index >= pntB2.index) || (dist == 0.0D))
					break;
				dx = pntA1.current().x - pntB1.current().x;
				dy = pntA1.current().y - pntB1.current().y;
				dist2 = dx * dx + dy * dy;
				if (dist2 < dist)
					dist = dist2;
				pntB1.index += 1;
			}
			while (!guard);
			pntA1.index += 1;
		}
		while (!guard);
		buffer.length = dist;
	}

	/** Squared lower bound of the distance between two envelopes, 0 when they touch or overlap. */
	static double envelopeDistance(ENVELOPE boxA, ENVELOPE boxB)
	{
		long dist = 0L;
		long dx;
		long dx2;
		long dy;
		long dy2;
		// These are the gaps on each axis in both directions, and a gap is positive only when the
		// boxes are separated on that side. For example, A has x from 0 to 10 and B has x from 13
		// to 20, with y overlapping. Then dx2 = 3 and the other gaps are not positive, so the
		// result is 9.
		dx = boxA.minX - boxB.maxX;
		dy = boxA.minY - boxB.maxY;
		dx2 = boxB.minX - boxA.maxX;
		dy2 = boxB.minY - boxA.maxY;
		// Only the largest positive gap is kept, not the diagonal. The result can therefore
		// understate the true distance but never exceed it, which is what pruning needs.
		if (dx > 0L)
		{
			dist = dx;
		}
		if (dy > dist)
		{
			dist = dy;
		}
		if (dx2 > dist)
		{
			dist = dx2;
		}
		if (dy2 > dist)
		{
			dist = dy2;
		}
		// The cast makes the multiplication a double one, so a large gap cannot overflow a long.
		return (double) dist * dist;
	}
}
