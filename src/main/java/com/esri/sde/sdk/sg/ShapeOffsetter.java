/*
 * Computes the buffer of an integer-coordinate shape at a given distance and writes it into a
 * caller-supplied shape, returning 0 on success or a negative status. buffer first checks the
 * distance and extent, then cuts the input into pieces: lone points, runs of edges whose
 * directions never reverse, or whole staged segments. Each piece is buffered through
 * bufferWithRetry and unioned into one of two accumulator shapes that take turns as source and
 * target. For areas, the merged result is staged again, only rings on the wanted side of the input
 * are kept, holes are linked to outer rings by markContainedEdges, and the point list is rebuilt.
 * Every piece is built into offsetShape.points, so each piece's result must be copied or merged
 * before the next piece is built.
 */
package com.esri.sde.sdk.sg;

import java.util.Arrays;

/**
 * Holds no state of its own; buffer is the entry point and the other static methods serve it,
 * sharing data only through the shapes and cursors passed in.
 */
class ShapeOffsetter {

	/**
	 * Returns 0 with the buffer in offsetShape, or 0 with an empty shape, or a negative status
	 * from the checks here or the called builders. maxOffsetSize is passed to the builders as the
	 * capacity of offsetShape.points and sizes both accumulators. A positive distance grows the
	 * shape; a negative distance shrinks only areas.
	 */
	static int buffer(SgShape shape, double offsetDist, SgShape offsetShape,
			int maxOffsetSize) {
		int expand = 0;
		int copyPoints = 0;
		int tooSmall = 0;
		// Read once per call; many loops below stop after a single pass when it is set.
		boolean controlFlag = SgSimpleIntPoint.controlFlag;
		StagedShape overlayState = new StagedShape();
		StagedShape resultState = new StagedShape();
		SegmentCursor segmentCursor = new SegmentCursor();
		SegmentCursor keptCursor = new SegmentCursor();
		EdgeCursor edgeCursor = new EdgeCursor();
		EdgeCursor edgeEndCursor = new EdgeCursor();
		Object firstSpare = null;
		Object secondSpare = null;
		// The two accumulators alternate as union source and union target, so a merge never reads
		// and writes the same point array.
		SgShape accumulators[] = new SgShape[2];
		ShapeArrayHolder targetHolder = new ShapeArrayHolder();
		ShapeArrayHolder sourceHolder = new ShapeArrayHolder();
		int partCount = 0;
		PointCursor inputCursor = new PointCursor();
		PointCursor inputEnd = new PointCursor();
		PointCursor outputCursor = new PointCursor();
		PointCursor partStart = new PointCursor();
		// One slot per direction code 0..3, set for each direction that would turn the current run
		// back on itself.
		short directionSeen[] = new short[4];
		PartList partList = new PartList();
		// These 96 samples are filled by initCircleSegments through partList, and the same
		// partList is handed to every OffsetShapeBuilder call.
		Sample samples[] = new Sample[96];
		double offsetDistAbs = offsetDist <= 0.0D ? -offsetDist : offsetDist;
		// The absolute distance must be at least 1 and, once rounded, must fit in an int.
		if (offsetDistAbs < 1.0D || offsetDistAbs + 0.5D > 2147483647D) {
			return -2015;
		}
		// The distance rounded up with one unit to spare: 10.4 gives 11, and 3.0 gives 4.
		int margin = (int) (offsetDistAbs + 1.0D);
		// Keeps the grown extent strictly inside (0, 2147483647). Example: minX 5 with margin 11
		// gives -6, which fails, so -2015 is returned.
		if (shape.extent.minX - margin <= 0L
				|| shape.extent.minY - margin <= 0L
				|| 2147483647L - shape.extent.maxX <= margin
				|| 2147483647L - shape.extent.maxY <= margin) {
			return -2015;
		}
		partList.count = 96;
		partList.parts = samples;
		if (PolygonMath.initCircleSegments(partList) != 0) {
			return -2000;
		}
		// Bit 8 marks an area. Only areas may shrink; any other shape has its sign dropped, so
		// expand ends up set for it.
		boolean isArea = (shape.flags & 8) != 0;
		if ((offsetDist < 0.0D) && (!isArea)) {
			offsetDist = -offsetDist;
		}
		// single point
		if (shape.flags == 1) {
			if (shape.numPoints != 1) {
				return -2006;
			}
			int status = bufferWithRetry(shape, offsetDist, offsetShape,
					maxOffsetSize, partList);
			if (status == 0) {
				clearMeasures(offsetShape);
			}
			return status;
		}
		// Cases fall through. Low byte 4 with pointIds stops with copyPoints 0. Low byte 4 without
		// pointIds, and low byte 8, set copyPoints. Low byte 2 stops when controlFlag is false.
		// Low byte 1, for example 257 (flags 1 was handled above), needs more than one point.
		switch (shape.flags & 0xff) {
		case 4:
			if (shape.pointIds != null) {
				break;
			}
		case 8:
			copyPoints = 1;
		case 2:
			if (!controlFlag) {
				break;
			}
		case 1:
			if (shape.numPoints <= 1) {
				return -2006;
			}
			break;
		default:
			return -2006;
		}
		// all other shapes
		SgShape work = (SgShape) shape.clone();
		if (offsetDist > 0.0D) {
			expand = 1;
		}
		// Example with margin 11, so the limit is 22: an area 20 units wide is shrunk to nothing
		// and returns 0 with an empty shape, while a growing buffer only records tooSmall.
		if ((work.extent.maxX - work.extent.minX <= margin * 2)
				|| (work.extent.maxY - work.extent.minY <= margin * 2)) {
			if (expand == 0) {
				resetShape(offsetShape);
				return 0;
			}
			tooSmall = 1;
		}
		SgShape part = new SgShape();
		accumulators[0] = new SgShape();
		accumulators[1] = new SgShape();
		// Both arrays get maxOffsetSize slots because unionShapes writes into them, and the
		// capacity test before each union compares against that size.
		accumulators[0].points = new SgSimpleIntPoint[maxOffsetSize];
		accumulators[1].points = new SgSimpleIntPoint[maxOffsetSize];
		(accumulators[0]).pointIds = (accumulators[1]).pointIds = (part).pointIds = null;
		(accumulators[0]).pointFlags = (accumulators[1]).pointFlags = (part).pointFlags = null;
		(work).pointFlags = null;
		(work).pointIds = null;
		(work).points = new SgSimpleIntPoint[(work).numPoints];
		buildInput: {
			// For flags 257, each point is buffered alone with the absolute distance and merged.
			// Setting work.numPoints to 0 then skips the staging step.
			if (shape.flags == 257) {
				// buffer each point of a multipoint on its own
				inputCursor.set(shape.points, 0);
				inputEnd.set(inputCursor.items, inputCursor.index + shape.numPoints);
				while (inputCursor.index < inputEnd.index) {
					part.points = new SgSimpleIntPoint[1];
					part.points[0] = (SgSimpleIntPoint) inputCursor.current().clone();
					part.numPoints = 1;
					part.flags = 1;
					part.extent.minX = part.extent.maxX = inputCursor.current().x;
					part.extent.minY = part.extent.maxY = inputCursor.current().y;
					int statuz = bufferWithRetry(part, offsetDistAbs, offsetShape,
							maxOffsetSize, partList);
					if (statuz != 0) {
						SgConstants.releaseObject(accumulators[0].points);
						SgConstants.releaseObject(accumulators[1].points);
						SgConstants.releaseObject(work.points);
						return statuz;
					}
					// The first piece is copied into accumulators[0] at once, because the next
					// bufferWithRetry call overwrites offsetShape.points.
					if (partCount == 0) {
						accumulators[0].numPoints = offsetShape.numPoints;
						accumulators[0].flags = offsetShape.flags;
						accumulators[0].extent = (ENVELOPE) offsetShape.extent.clone();
						for (int k = 0; k < offsetShape.numPoints; k++) {
							accumulators[0].points[k] = (SgSimpleIntPoint) offsetShape.points[k]
									.clone();
							if (controlFlag) {
								break;
							}
						}
					} else {
						// merge this part's buffer into the running result
						int k = partCount % 2;
						targetHolder.set(new SgShape[] { accumulators[k] }, 0);
						sourceHolder.set(new SgShape[] { accumulators[1 - k] }, 0);
						// The combined size must stay below capacity. With maxOffsetSize 1000, a
						// 400-point piece and a 600-point running result make 1000, which fails
						// with -2012.
						if (offsetShape.numPoints + sourceHolder.current().numPoints < maxOffsetSize) {
							int tempStatus = SpatialOpsA.unionShapes(offsetShape,
									sourceHolder.current(), targetHolder.current());
							if (controlFlag) {
								tempStatus = -2012;
							}
							statuz = tempStatus;
						} else {
							statuz = -2012;
						}
						if (statuz != 0) {
							SgConstants.releaseObject(accumulators[0].points);
							SgConstants.releaseObject(accumulators[1].points);
							SgConstants.releaseObject(work.points);
							return statuz;
						}
						// An empty union is reported as -666.
						if (statuz == 0 && targetHolder.current().numPoints == 0) {
							return -666;
						}
					}
					partCount++;
					inputCursor.index++;
					if (controlFlag) {
						break;
					}
				}
				work.numPoints = 0;
				if (!controlFlag) {
					break buildInput;
				}
			}
			// Once every point is copied, the buildInput block is left. The dedup pass below
			// therefore runs only when copyPoints is 0.
			if (copyPoints != 0) {
				int k = 0;
				do {
					if (k >= work.numPoints) {
						break buildInput;
					}
					work.points[k] = (SgSimpleIntPoint) shape.points[k].clone();
					k++;
				} while (!controlFlag);
			}
			// drop repeated points; parts that collapse to one point are buffered as points
			inputCursor.set(shape.points, 0);
			inputEnd.set(inputCursor.items, inputCursor.index + shape.numPoints);
			outputCursor.set(work.points, 0);
			while (inputCursor.index < inputEnd.index) {
				partStart.set(outputCursor.items, outputCursor.index);
				// The first point of each part is stored by reference, at the position where
				// partStart was just recorded.
				outputCursor.items[outputCursor.index] = inputCursor.items[inputCursor.index++];
				while (inputCursor.index < inputEnd.index
						&& !SgConstants.isSentinelZero(inputCursor.current())) {
					if ((outputCursor.current().x != inputCursor.current().x)
							|| (outputCursor.current().y != inputCursor.current().y)) {
						outputCursor.items[++outputCursor.index] = inputCursor.current();
					}
					inputCursor.index++;
					if (controlFlag) {
						break;
					}
				}
				singlePoint: {
					// A part with more than one distinct point is kept. The cursor steps past its
					// last point and, if input remains, a sentinel separator is written after it.
					if (outputCursor.index > partStart.index) {
						outputCursor.index++;
						if (inputCursor.index >= inputEnd.index) {
							break singlePoint;
						}
						outputCursor.items[outputCursor.index] = new SgSimpleIntPoint();
						SgConstants.setSentinelZero(outputCursor.current());
						outputCursor.index++;
						if (!controlFlag) {
							break singlePoint;
						}
					}
					// A collapsed part: outputCursor is not advanced, so the next part overwrites
					// this lone point in work.
					part.points = new SgSimpleIntPoint[] { (SgSimpleIntPoint) partStart.current().clone() };
					part.numPoints = 1;
					part.flags = 1;
					part.extent.minX = part.extent.maxX = partStart.current().x;
					part.extent.minY = part.extent.maxY = partStart.current().y;
					int statuz = bufferWithRetry(part, offsetDistAbs, offsetShape,
							maxOffsetSize, partList);
					if (statuz != 0) {
						SgConstants.releaseObject(accumulators[0].points);
						SgConstants.releaseObject(accumulators[1].points);
						SgConstants.releaseObject(work.points);
						return statuz;
					}
					if (partCount == 0) {
						accumulators[0].numPoints = offsetShape.numPoints;
						accumulators[0].flags = offsetShape.flags;
						accumulators[0].extent = (ENVELOPE) offsetShape.extent.clone();
						for (int k = 0; k < offsetShape.numPoints; k++) {
							accumulators[0].points[k] = (SgSimpleIntPoint) offsetShape.points[k]
									.clone();
							if (controlFlag) {
								break;
							}
						}
					} else {
						int k = partCount % 2;
						targetHolder.set(new SgShape[] { accumulators[k] }, 0);
						sourceHolder.set(new SgShape[] { accumulators[1 - k] }, 0);
						if (offsetShape.numPoints + sourceHolder.current().numPoints < maxOffsetSize) {
							int locStat = SpatialOpsA.unionShapes(offsetShape,
									sourceHolder.current(), targetHolder.current());
							if (controlFlag) {
								locStat = -2012;
							}
							statuz = locStat;
						} else {
							statuz = -2012;
						}
						if (statuz != 0) {
							SgConstants.releaseObject(accumulators[0].points);
							SgConstants.releaseObject(accumulators[1].points);
							SgConstants.releaseObject(work.points);
							return statuz;
						}
						if (statuz == 0 && targetHolder.current().numPoints == 0) {
							return -666;
						}
					}
					partCount++;
				}
				// Steps over the separator in the input that ended this part.
				inputCursor.index++;
				if (controlFlag) {
					break;
				}
			}
			trimOutput: {
				// Index 0 means every part collapsed to a point, so nothing remains to stage.
				if (outputCursor.index == 0) {
					work.numPoints = 0;
					if (!controlFlag) {
						break trimOutput;
					}
				}
				// A separator written before the remaining parts all collapsed would end the list,
				// so it is dropped.
				if (SgConstants.isSentinelZero(outputCursor.at(-1))) {
					outputCursor.index--;
				}
				work.numPoints = outputCursor.index;
				// Normalization runs only when the dedup pass removed points.
				if (work.numPoints < shape.numPoints) {
					int norm = ShapeNormalizer.normalize(work);
					if (norm != 0) {
						SgConstants.releaseObject(accumulators[0].points);
						SgConstants.releaseObject(accumulators[1].points);
						SgConstants.releaseObject(work.points);
						return norm;
					}
				}
			}
		}

		overlayState.reset();
		if (work.numPoints != 0) {
			int chainResult;
			// Simplifies with tolerance 4. Status -2008 keeps the current point count; any other
			// negative status is returned.
			if ((chainResult = ShapeSimplifier.simplify(work, 4D)) < 0) {
				switch (chainResult) {
				case -2008:
					chainResult = work.numPoints;
					if (controlFlag) {
						SgConstants.releaseObject(accumulators[0].points);
						SgConstants.releaseObject(accumulators[1].points);
						SgConstants.releaseObject(work.points);
						return chainResult;
					}
					break;
				default:
					SgConstants.releaseObject(accumulators[0].points);
					SgConstants.releaseObject(accumulators[1].points);
					SgConstants.releaseObject(work.points);
					return chainResult;
				}
			}
			work.numPoints = chainResult;
			overlayState.shape = work;
			// Staging builds the segment records between startTopo and endTopo. overlayState stays
			// staged to the end, because countCrossings later tests result rings against it.
			int statuz = RelateEngine.stageShape(overlayState, (ENVELOPE) null);
			if (statuz != 0) {
				SgConstants.releaseObject(accumulators[0].points);
				SgConstants.releaseObject(accumulators[1].points);
				SgConstants.releaseObject(work.points);
				return statuz;
			}
			// A growing buffer of a tiny area or line, when staging reports flagH 1, is buffered
			// whole with the signed distance in one call and returned.
			if ((tooSmall != 0 && copyPoints != 0)
					&& ((work.flags == 8 && overlayState.flagH == 1) || (work.flags == 4 && overlayState.flagH == 1))) {
				int tstatuz = bufferWithRetry(work, offsetDist,
						offsetShape, maxOffsetSize, partList);
				SgConstants.releaseObject(accumulators[0].points);
				SgConstants.releaseObject(accumulators[1].points);
				SgConstants.releaseObject(work.points);
				SgConstants.releaseObject(overlayState);
				if (tstatuz == 0) {
					clearMeasures(offsetShape);
				}
				return tstatuz;
			}
			segmentCursor.set(overlayState.startTopo.items, overlayState.startTopo.index);
			do {
				if (segmentCursor.index >= overlayState.endTopo.index) {
					break;
				}
				// Uses < where the whole-shape test above uses <=, so a segment exactly 2*margin
				// wide is not tiny.
				boolean tiny = (segmentCursor.current().envelope.maxX - segmentCursor.current().envelope.minX < margin * 2)
						|| (segmentCursor.current().envelope.maxY - segmentCursor.current().envelope.minY < margin * 2);
				wholeSegment: {
					// The runs path leaves the block through break wholeSegment. With controlFlag
					// false, the whole-segment buffer below runs only when copyPoints is set and
					// the segment is tiny.
					if (copyPoints == 0 || !tiny) {
						// buffer runs of edges that do not turn back on themselves
						edgeCursor.set(segmentCursor.current().edgeStart.items,
								segmentCursor.current().edgeStart.index);
						do {
							if (edgeCursor.index >= segmentCursor.current().edgeEnd.index) {
								break wholeSegment;
							}
							edgeEndCursor.set(edgeCursor.items, edgeCursor.index + 1);
							// An edge with a direction code above 3 starts no run and is skipped.
							if (edgeCursor.current().firstFlag <= 3) {
								directionSeen[3] = 0;
								directionSeen[2] = 0;
								directionSeen[1] = 0;
								directionSeen[0] = 0;
								// Marks the opposite of the first edge's direction. For codes 0,
								// 1, 2, the first edge marks 2, the second marks 3, and the third
								// stops the run because 2 is marked.
								directionSeen[(short) ((short) (edgeCursor.current().firstFlag + 2) % 4)] = 1;
								while (edgeEndCursor.index < segmentCursor.current().edgeEnd.index
										&& edgeEndCursor.current().firstFlag <= 3
										&& directionSeen[edgeEndCursor.current().firstFlag] == 0) {
									directionSeen[(short) ((short) (edgeEndCursor.current().firstFlag + 2) % 4)] = 1;
									edgeEndCursor.index++;
									if (controlFlag) {
										break;
									}
								}

								// Overwrites part.extent with the bounding box of the edges in the
								// run.
								expandEnvelope(part.extent, edgeCursor, edgeEndCursor);
								// Counts the points from the first edge's start to the last edge's
								// end, inclusive; start index 5 and end index 9 give 5 points.
								part.numPoints = edgeEndCursor.at(-1).second.index
										- edgeCursor.current().first.index + 1;
								part.points = new SgSimpleIntPoint[part.numPoints];
								int pointIndex = 0;
								while (pointIndex < part.numPoints) {
									part.points[pointIndex] = (SgSimpleIntPoint) edgeCursor
											.current().first.at(pointIndex).clone();
									pointIndex++;
									if (controlFlag) {
										break;
									}
								}

								part.flags = 4;
								int tstatuz = bufferWithRetry(part, offsetDistAbs, offsetShape, maxOffsetSize, partList);
								if (tstatuz != 0) {
									SgConstants.releaseObject(accumulators[0].points);
									SgConstants.releaseObject(accumulators[1].points);
									SgConstants.releaseObject(work.points);
									SgConstants.releaseObject(overlayState);
									return tstatuz;
								}
								if (partCount == 0) {
									accumulators[0].numPoints = offsetShape.numPoints;
									accumulators[0].flags = offsetShape.flags;
									accumulators[0].extent = (ENVELOPE) offsetShape.extent.clone();
									for (int k = 0; k < offsetShape.numPoints; k++) {
										accumulators[0].points[k] = (SgSimpleIntPoint) offsetShape.points[k]
												.clone();
										if (controlFlag) {
											break;
										}
									}
								} else {
									int k = partCount % 2;
									targetHolder.set(new SgShape[] { accumulators[k] }, 0);
									sourceHolder.set(new SgShape[] { accumulators[1 - k] }, 0);
									if (offsetShape.numPoints + sourceHolder.current().numPoints < maxOffsetSize) {
										int locStat = SpatialOpsA.unionShapes(offsetShape,
												sourceHolder.current(), targetHolder.current());
										if (controlFlag) {
											locStat = -2012;
										}
										tstatuz = locStat;
									} else {
										tstatuz = -2012;
									}
									if (tstatuz != 0) {
										SgConstants.releaseObject(accumulators[0].points);
										SgConstants.releaseObject(accumulators[1].points);
										SgConstants.releaseObject(work.points);
										SgConstants.releaseObject(overlayState);
										return tstatuz;
									}
									if (tstatuz == 0 && targetHolder.current().numPoints == 0) {
										return -666;
									}
								}
								partCount++;
							}
							// The next run begins at the edge that stopped this one, so no edge is
							// buffered twice.
							edgeCursor.index = edgeEndCursor.index;
						} while (!controlFlag);
					}
					// The whole segment is taken from its start to its end point inclusive, with
					// its staged envelope as the extent.
					part.numPoints = segmentCursor.current().end.index
							- segmentCursor.current().start.index + 1;
					part.points = new SgSimpleIntPoint[part.numPoints];
					int pointIndex = 0;
					while (pointIndex < part.numPoints) {
						part.points[pointIndex] = (SgSimpleIntPoint) segmentCursor
								.current().start.at(pointIndex).clone();
						pointIndex++;
						if (controlFlag) {
							break;
						}
					}

					part.flags = 4;
					part.extent = (ENVELOPE) segmentCursor.current().envelope.clone();
					int tstatuz = bufferWithRetry(part, offsetDistAbs, offsetShape, maxOffsetSize, partList);
					if (tstatuz != 0) {
						SgConstants.releaseObject(accumulators[0].points);
						SgConstants.releaseObject(accumulators[1].points);
						SgConstants.releaseObject(work.points);
						SgConstants.releaseObject(overlayState);
						return tstatuz;
					}
					if (partCount == 0) {
						accumulators[0].numPoints = offsetShape.numPoints;
						accumulators[0].flags = offsetShape.flags;
						accumulators[0].extent = (ENVELOPE) offsetShape.extent.clone();
						for (int k = 0; k < offsetShape.numPoints; k++) {
							accumulators[0].points[k] = (SgSimpleIntPoint) offsetShape.points[k]
									.clone();
							if (controlFlag) {
								break;
							}
						}
					} else {
						int k = partCount % 2;
						targetHolder.set(new SgShape[] { accumulators[k] }, 0);
						sourceHolder.set(new SgShape[] { accumulators[1 - k] }, 0);
						if (offsetShape.numPoints + sourceHolder.current().numPoints < maxOffsetSize) {
							int locStat = SpatialOpsA.unionShapes(offsetShape,
									sourceHolder.current(), targetHolder.current());
							if (controlFlag) {
								locStat = -2012;
							}
							tstatuz = locStat;
						} else {
							tstatuz = -2012;
						}
						if (tstatuz != 0) {
							SgConstants.releaseObject(accumulators[0].points);
							SgConstants.releaseObject(accumulators[1].points);
							SgConstants.releaseObject(work.points);
							SgConstants.releaseObject(overlayState);
							return tstatuz;
						}
						if (tstatuz == 0 && targetHolder.current().numPoints == 0) {
							return -666;
						}
					}
					partCount++;
				}
				segmentCursor.index++;
			} while (!controlFlag);
		}
		copyResult: {
			// After n pieces the result sits in accumulators[1 - n%2]. With 3 pieces, the last
			// union (partCount 2) wrote accumulators[0]. With exactly one piece, offsetShape still
			// holds it and nothing is copied.
			if (partCount > 1) {
				targetHolder.set(new SgShape[] { accumulators[1 - partCount % 2] }, 0);
				offsetShape.numPoints = targetHolder.current().numPoints;
				if (offsetShape.numPoints == 0) {
					return -666;
				}
				offsetShape.flags = targetHolder.current().flags;
				offsetShape.extent = (ENVELOPE) targetHolder.current().extent.clone();
				int k = 0;
				do {
					if (k >= targetHolder.current().numPoints) {
						break copyResult;
					}
					offsetShape.points[k] = (SgSimpleIntPoint) targetHolder.current().points[k].clone();
					k++;
				} while (!controlFlag);
			}
			// No piece was buffered, so the result is an empty shape with status 0.
			if (partCount == 0) {
				SgConstants.releaseObject(accumulators[0].points);
				SgConstants.releaseObject(accumulators[1].points);
				SgConstants.releaseObject(work.points);
				if (!overlayState.isEmpty()) {
					overlayState.reset();
				}
				resetShape(offsetShape);
				return 0;
			}
		}
		// Post-processing applies to areas when shrinking, when the merged result has several
		// parts (264), or when its first and last points differ.
		if (isArea
				&& (expand == 0
						|| offsetShape.flags == 264
						|| PointComparators.compareSimplePoints(offsetShape.points[0],
								offsetShape.points[offsetShape.numPoints - 1]) != 0)) {
			// keep only the rings that lie on the wanted side of the input
			resultState.shape = offsetShape;
			int tstatuz;
			if ((tstatuz = RelateEngine.stageShape(resultState, (ENVELOPE) null)) != 0) {
				SgConstants.releaseObject(accumulators[0].points);
				SgConstants.releaseObject(accumulators[1].points);
				SgConstants.releaseObject(work.points);
				return tstatuz;
			}
			keptCursor.set(resultState.startTopo.items, resultState.startTopo.index);
			segmentCursor.set(resultState.startTopo.items, resultState.startTopo.index);
			while (segmentCursor.index < resultState.endTopo.index) {
				// A non-zero crossing count means the ring's start point lies inside the input.
				// Growing keeps outside rings; shrinking keeps inside rings.
				boolean inside = RelateEngine.countCrossings(segmentCursor
						.current().start.current(), overlayState) != 0;
				if ((expand != 0 && !inside) || (expand == 0 && inside)) {
					// Kept records are packed to the front, and a record is cloned only when it
					// moves to a lower slot.
					if (keptCursor.index < segmentCursor.index)
						keptCursor.items[keptCursor.index] = (EdgeRecord) segmentCursor
								.current().clone();
					keptCursor.items[keptCursor.index].link = 0;
					keptCursor.index++;
				}
				segmentCursor.index++;
				if (controlFlag) {
					break;
				}
			}

			// No ring was kept, so the result is empty with status 0.
			if (keptCursor.index == resultState.startTopo.index) {
				SgConstants.releaseObject(resultState);
				SgConstants.releaseObject(accumulators[0].points);
				SgConstants.releaseObject(accumulators[1].points);
				SgConstants.releaseObject(work.points);
				if (!overlayState.isEmpty()) {
					overlayState.reset();
				}
				resetShape(offsetShape);
				return 0;
			}
			boolean allKept = keptCursor.index == resultState.endTopo.index;
			// Containment links are needed only when some rings were dropped; otherwise the result
			// is left as built.
			if (!allKept) {
				resultState.endTopo.set(keptCursor.items, keptCursor.index);
				markContainedEdges(resultState);
			}
			// Shrinking reverses every ring and negates its length. The rebuild below treats
			// positive length as an outer ring and negative length as a hole.
			if (expand == 0) {
				segmentCursor.set(resultState.startTopo.items, resultState.startTopo.index);
				do {
					if (segmentCursor.index >= resultState.endTopo.index) {
						break;
					}
					RelateEngine.reverseEdge(segmentCursor.current());
					segmentCursor.current().length = -segmentCursor.current().length;
					segmentCursor.index++;
				} while (!controlFlag);
			}
			// Rebuild walks the records from last to first. Each positive-length ring is written
			// followed by its holes, staged in accumulators[0].points, and then copied out. mMin
			// collects the sum of the signed ring lengths.
			if (!allKept) {
				offsetShape.mMin = 0.0D;
				SgConstants.SG_MAKE_EMPTY_ENVELOPE(offsetShape.extent);
				inputCursor.set(accumulators[0].points, 0);
				segmentCursor.set(resultState.endTopo.items, resultState.endTopo.index - 1);
				while (segmentCursor.index >= resultState.startTopo.index) {
					if (segmentCursor.current().length > 0.0D) {
						// Every outer ring after the first is preceded by a sentinel separator and
						// marks the shape multi-part (264).
						if (inputCursor.index > 0) {
							offsetShape.flags = 264;
							inputCursor.items[inputCursor.index] = new SgSimpleIntPoint();
							SgConstants.setSentinelZero(inputCursor.current());
							inputCursor.index++;
							if (controlFlag) {
								offsetShape.flags = 8;
							}
						} else {
							offsetShape.flags = 8;
						}
						int ringSize = segmentCursor.current().end.index
								- segmentCursor.current().start.index + 1;
						int pointIndex = 0;
						while (pointIndex < ringSize) {
							inputCursor.items[inputCursor.index + pointIndex] = (SgSimpleIntPoint) segmentCursor
									.current().start.at(pointIndex).clone();
							pointIndex++;
							if (controlFlag) {
								break;
							}
						}

						inputCursor.index += ringSize;
						if (offsetShape.extent.minX > segmentCursor.current().envelope.minX)
							offsetShape.extent.minX = segmentCursor.current().envelope.minX;
						if (offsetShape.extent.minY > segmentCursor.current().envelope.minY)
							offsetShape.extent.minY = segmentCursor.current().envelope.minY;
						if (offsetShape.extent.maxX < segmentCursor.current().envelope.maxX)
							offsetShape.extent.maxX = segmentCursor.current().envelope.maxX;
						if (offsetShape.extent.maxY < segmentCursor.current().envelope.maxY)
							offsetShape.extent.maxY = segmentCursor.current().envelope.maxY;
						offsetShape.mMin += segmentCursor.current().length;
						// Uses the same offset from startTopo that markContainedEdges stores in
						// link.
						short ringIndex = (short) (segmentCursor.index - resultState.startTopo.index);
						// append the holes that belong to this outer ring
						keptCursor.set(segmentCursor.items, segmentCursor.index - 1);
						do {
							if (keptCursor.index < resultState.startTopo.index) {
								break;
							}
							if (keptCursor.current().length < 0.0D
									&& keptCursor.current().link == ringIndex) {
								int holeSize = keptCursor.current().end.index
										- keptCursor.current().start.index + 1;
								int holeIndex = 0;
								while (holeIndex < holeSize) {
									inputCursor.items[inputCursor.index + holeIndex] = (SgSimpleIntPoint) keptCursor
											.current().start.at(holeIndex).clone();
									holeIndex++;
									if (controlFlag) {
										break;
									}
								}

								inputCursor.index += holeSize;
								offsetShape.mMin += keptCursor.current().length;
							}
							keptCursor.index--;
						} while (!controlFlag);
					}
					segmentCursor.index--;
					if (controlFlag) {
						break;
					}
				}
				offsetShape.numPoints = inputCursor.index;

				// Copies the rebuilt points out of the staging array into the caller's shape.
				for (int k = 0; k < offsetShape.numPoints; k++) {
					offsetShape.points[k] = (SgSimpleIntPoint) accumulators[0].points[k]
							.clone();
					if (controlFlag) {
						break;
					}
				}
			}
			SgConstants.releaseObject(resultState);
			SgConstants.releaseObject(accumulators[0].points);
			SgConstants.releaseObject(accumulators[1].points);
			SgConstants.releaseObject(work.points);
			if (!overlayState.isEmpty()) {
				overlayState.reset();
			}
			clearMeasures(offsetShape);
			return 0;
		}
		// Non-area shapes and grown areas that form one closed ring are returned as built.
		SgConstants.releaseObject(accumulators[0].points);
		SgConstants.releaseObject(accumulators[1].points);
		SgConstants.releaseObject(work.points);
		if (!overlayState.isEmpty()) {
			overlayState.reset();
		}
		clearMeasures(offsetShape);
		return 0;

	}

	/**
	 * Overwrites the envelope with the bounding box of the edges from firstEdge up to, but not
	 * including, endEdge, using both endpoints of each edge. The first edge is read
	 * unconditionally, so the range must hold at least one edge.
	 */
	static void expandEnvelope(ENVELOPE envelope,
			EdgeCursor firstEdge, EdgeCursor endEdge) {
		boolean controlFlag = SgSimpleIntPoint.controlFlag;
		EdgeCursor cursor = new EdgeCursor();
		EdgeCursor end = new EdgeCursor();
		// Private cursors leave the caller's cursors where they were.
		cursor.set(firstEdge.items, firstEdge.index);
		end.set(endEdge.items, endEdge.index);
		envelope.minX = Math.min(cursor.current().first.current().x, cursor
				.current().second.current().x);
		envelope.maxX = Math.max(cursor.current().first.current().x, cursor
				.current().second.current().x);
		envelope.minY = Math.min(cursor.current().first.current().y, cursor
				.current().second.current().y);
		envelope.maxY = Math.max(cursor.current().first.current().y, cursor
				.current().second.current().y);
		cursor.index++;
		while (cursor.index < end.index) {
			long minX = Math.min(cursor.current().first.current().x, cursor.current().second.current().x);
			long maxX = Math.max(cursor.current().first.current().x, cursor.current().second.current().x);
			long minY = Math.min(cursor.current().first.current().y, cursor.current().second.current().y);
			long maxY = Math.max(cursor.current().first.current().y, cursor.current().second.current().y);
			// When an edge lowers the minimum, its maximum is not tested for that edge.
			checkX: {
				if (minX < envelope.minX) {
					envelope.minX = minX;
					if (!controlFlag) {
						break checkX;
					}
				}
				if (maxX > envelope.maxX) {
					envelope.maxX = maxX;
				}
			}
			checkY: {
				if (minY < envelope.minY) {
					envelope.minY = minY;
					if (!controlFlag) {
						break checkY;
					}
				}
				if (maxY > envelope.maxY) {
					envelope.maxY = maxY;
				}
			}
			cursor.index++;
			if (controlFlag) {
				break;
			}
		}

	}

	/**
	 * Zeros the id and flag entries for the first numPoints points. A null array is left alone.
	 */
	static void clearMeasures(SgShape shape) {
		boolean controlFlag = SgSimpleIntPoint.controlFlag;
		if (shape.pointIds != null) {
			for (int i = 0; i < shape.numPoints; i++) {
				shape.pointIds[i] = 0L;
				if (controlFlag) {
					break;
				}
			}
		}
		if (shape.pointFlags != null) {
			for (int j = 0; j < shape.numPoints; j++) {
				shape.pointFlags[j] = 0L;
				if (controlFlag) {
					break;
				}
			}
		}

	}

	/**
	 * For each staged record, sets link to the offset from startTopo of a later record that
	 * strictly contains its envelope and whose crossing count for the ring's start point is
	 * non-zero. link is 0 when no such record exists.
	 */
	static void markContainedEdges(StagedShape overlayState) {
		boolean controlFlag = SgSimpleIntPoint.controlFlag;
		SegmentCursor outerCursor = new SegmentCursor();
		SegmentCursor ringCursor = new SegmentCursor();
		int count = overlayState.endTopo.index - overlayState.startTopo.index;
		if (count > 1) {
			ClipAbsComparator clipAbsComparator = new ClipAbsComparator();
			// The sort comes first, because the stored link offsets refer to positions in the
			// sorted order that the rebuild in buffer walks.
			Arrays.sort(overlayState.startTopo.items, overlayState.startTopo.index, count,
					clipAbsComparator);
		}
		ringCursor.set(overlayState.startTopo.items, overlayState.startTopo.index);
		while (ringCursor.index < overlayState.endTopo.index) {
			ringCursor.items[ringCursor.index].link = 0;
			outerCursor.set(ringCursor.items, ringCursor.index + 1);
			while (outerCursor.index < overlayState.endTopo.index) {
				// The strict envelope test is a cheap filter applied before the crossing count.
				if (ringCursor.current().envelope.minX > outerCursor.current().envelope.minX
						&& ringCursor.current().envelope.minY > outerCursor.current().envelope.minY
						&& ringCursor.current().envelope.maxX < outerCursor.current().envelope.maxX
						&& ringCursor.current().envelope.maxY < outerCursor.current().envelope.maxY
						&& RelateEngine.countEdgeCrossings(
								ringCursor.current().start.current(),
								outerCursor.current()) != 0) {
					// With controlFlag false, the first containing record after the ring is kept
					// and the search stops.
					ringCursor.items[ringCursor.index].link = (short) (outerCursor.index - overlayState.startTopo.index);
					if (!controlFlag) {
						break;
					}
				}
				outerCursor.index++;
				if (controlFlag) {
					break;
				}
			}
			ringCursor.index++;
			if (controlFlag) {
				return;
			}
		}
	}

	/**
	 * Empties the shape: no points, an empty extent and flags 0. The point arrays are left as they
	 * are.
	 */
	static void resetShape(SgShape shape) {
		shape.numPoints = 0;
		SgConstants.SG_MAKE_EMPTY_ENVELOPE(shape.extent);
		shape.flags = 0;
	}

	/**
	 * Makes up to 10 rounds. Each round builds with the last argument true; if that fails topology
	 * preparation, it builds again with false at the same distance. The distance then grows by 50,
	 * so a request of 10 is tried at 10, 60 and so on up to 460. The result may therefore be built
	 * at a larger distance than asked.
	 */
	static int bufferWithRetry(SgShape shape, double offsetDist,
			SgShape offsetShape, int maxOffsetSize, PartList partList) {
		boolean controlFlag = SgSimpleIntPoint.controlFlag;
		// Starting at -2000 makes sure the loop runs at least once.
		int status = -2000;
		double distance = offsetDist;
		PointCursor outputCursor = new PointCursor();
		int count = 0;
		// retry with a growing distance until the result has a valid topology
		while ((count < 10) && (status != 0)) {
			// Each build restarts at index 0 and overwrites the previous attempt.
			outputCursor.set(offsetShape.points, 0);
			int size = OffsetShapeBuilder.buildOffsetShape(shape, distance, outputCursor,
					maxOffsetSize, partList, true);
			// A non-positive size from the builder is returned at once as the status.
			if (size <= 0) {
				return size;
			}
			else {
				offsetShape.numPoints = size;
				offsetShape.flags = 8;
				if (offsetShape.pointIds != null) {
					for (int i = 0; i < offsetShape.numPoints; i++) {
						offsetShape.pointIds[i] = 0;
						if (controlFlag) {
							break;
						}
					}
				}
				if (offsetShape.pointFlags != null) {
					for (int j = 0; j < offsetShape.numPoints; j++) {
						// Flags are set to NULL_VALUE here, whereas clearMeasures writes 0.
						offsetShape.pointFlags[j] = SgConstants.NULL_VALUE;
						if (controlFlag) {
							break;
						}
					}
				}
				// Success ends the loop with offsetShape holding the prepared build.
				status = RingTopologyBuilder.prepareShape(offsetShape);
				if (status == 0) { break; }

				outputCursor.set(offsetShape.points, 0);
				int otherSize = OffsetShapeBuilder.buildOffsetShape(shape, distance, outputCursor,
						maxOffsetSize, partList, false);
				if (otherSize <= 0) {
					return otherSize;
				}
				else {
					offsetShape.numPoints = otherSize;
					offsetShape.flags = 8;
					int offSize = otherSize;
					if (offsetShape.pointIds != null) {
						for (int j = 0; j < offsetShape.numPoints; j++) {
							offsetShape.pointIds[j] = 0;
							if (controlFlag) {
								break;
							}
						}
					}
					if (offsetShape.pointFlags != null) {
						for (int j = 0; j < offsetShape.numPoints; j++) {
							offsetShape.pointFlags[j] = SgConstants.NULL_VALUE;
							if (controlFlag) {
								break;
							}
						}
					}
					// If this preparation fails on the tenth round, its status is what the method
					// returns.
					status = RingTopologyBuilder.prepareShape(offsetShape);
					count++;
					distance += 50.0D;
					if (controlFlag) {
						break;
					}
				}
			}
		}
		return status;

	}
}
