/*
 * Computes planar measures over SgShape point arrays: boundary lengths (optionally with the point
 * ids as a third coordinate), signed ring areas, counts of parts, rings and monotone runs, an
 * interior label point, and point-on-segment and point-in-ring tests, plus helpers for offsets,
 * circle centres and arc vertices. Parts lie one after another in shape.points, separated by a
 * point that SgConstants.isSentinelZero accepts. For shapes whose flags' low byte is 8, a part
 * holds rings that close by repeating their first point. The shape walkers scan to a part's last
 * point, split it into rings by searching backward for the start point, and hand each stretch to a
 * routine that advances a PointCursor. They then jump two places past the part's end. Most loops
 * also end early once SgSimpleIntPoint.stop is set.
 */
package com.esri.sde.sdk.sg;

class PolygonMath {

	/**
	 * Sums segment lengths with times as a third coordinate, advancing from.index. A step from
	 * (0,0,0) to (3,4,12) adds 13.
	 * The times run beside the points and are read at from.index.
	 */
	static double weightedLength(final PointCursor from, final PointCursor to,
			final LongBuffer times) {
		double sum = 0;
		while (from.index < to.index) {
			double dx = from.at(1).x - from.current().x, dy = from.at(1).y
					- from.current().y, dt = times.items[from.index + 1] - times.items[from.index];
			double len2 = (dx * dx) + (dy * dy) + (dt * dt);
			// Successive points that coincide and have equal times add nothing, and the square
			// root is skipped for them.
			if (len2 != 0) {
				sum += Math.sqrt(len2);
			}
			// Moves the caller's cursor, so on a normal return from.index equals to.index and a
			// caller that reuses from must reset it.
			from.index++;
			if (SgSimpleIntPoint.stop)
				break;
		}
		return sum;
	}

	/**
	 * Sums the plain x-y lengths of the steps from from.index to to.index, moving from.index up to
	 * to.index as it goes. Axis-parallel steps skip the square root: a step from (2,7) to (2,3)
	 * adds |-4| = 4, and one from (0,0) to (3,4) adds 5.
	 */
	static double lineLength(PointCursor from, PointCursor to) {
		double dx = 0;
		double dy;
		double sum = 0;
		while (from.index < to.index) {
			dx = from.items[(from.index + 1)].x - from.items[from.index].x;
			dy = from.items[(from.index + 1)].y - from.items[from.index].y;
			// With dx zero the step length is |dy|, with dy zero it stays |dx|, and the hypotenuse
			// is taken only when both are nonzero.
			if ((dx != 0) || (SgSimpleIntPoint.stop)) {
				if (dx == 0) {
					dx = dy;
				}
				if (dy != 0) {
					dx = Math.sqrt(dx * dx + dy * dy);
				}
			} else
				dx = dy;
			sum += (dx < 0 ? -dx : dx);
			from.index++;
			if (SgSimpleIntPoint.stop)
				break;
		}
		return sum;
	}

	/**
	 * Returns the total boundary length of the shape, part by part. For low-byte flags 2 or 4 each
	 * part is measured end to end. For 8 each ring inside a part is measured from its start to its
	 * closing copy, and a ring whose start point has no later copy in the part makes the whole
	 * result 0.0.
	 */
	static double polygonArea(SgShape shape) {
		IntHolder sortType = new IntHolder();
		PointBuffer old_start = new PointBuffer();
		PointBuffer old_end = new PointBuffer();
		PointBuffer new_end = new PointBuffer();
		PointBuffer points = new PointBuffer();
		IndexedBuffer points_sorted = new IndexedBuffer();
		IndexedBuffer points_sorted_ninth = new IndexedBuffer();
		DoubleArray point_ids = new DoubleArray();
		TileReader test_point = new TileReader();
		int pointCnt = 0;
		boolean must_sort = false;
		boolean by_index = false;
		point_ids.set(shape.pointIds, 0);
		old_start.set(shape.points, 0);
		old_end.set(shape.points, shape.numPoints - 1);
		double sum = 0;
		if ((shape.flags & 0xFF) == 8) {
			by_index = true;
		}
		points.set(old_start.items, old_start.index);
		while (points.index < old_end.index) {
			must_sort = false;
			// Scans from the point after the part start to the first sentinel point or to the
			// array's last point.
			points.index = (old_start.index + 1);
			while ((points.index < old_end.index)
					&& (!SgConstants.isSentinelZero(points.items[points.index]))) {
				points.index++;
				if (SgSimpleIntPoint.stop)
					break;
			}
			// Steps back from the sentinel so points.index is the part's last point; for the final
			// part it stays on shape.numPoints - 1.
			if (points.index < old_end.index) {
				points.index -= 1;
			}
			// rings with many points are searched through a sorted index
			if ((by_index)
					&& (points.index - old_start.index + 1 > 1000)) {
				// A nonzero result drops the sorted index, releasing any entries, and rings fall
				// back to the backward scan; a zero result turns on lookups through
				// findLowerBound.
				if (ShapeFlags.buildSortedIndex(shape, old_start.index,
						points.index, points_sorted, sortType) != 0) {
					if (points_sorted.entries != null) {
						SgConstants.releaseObject(points_sorted.entries);
					}
					sortType.value = 0;
					if (SgSimpleIntPoint.stop)
						must_sort = true;
				} else {
					must_sort = true;
				}

			}

			// Flags 2 and 4 break after their line sum and fall into the ring loop only when stop
			// is set.
			switch (shape.flags & 0xFF) {
			case 2:
			case 4:
				sum += lineLength(old_start, points);
				if (!SgSimpleIntPoint.stop)
					break;
			case 8:
				while (old_start.index < points.index) {
					// The closing point is searched from the part's last point backward, so the
					// farthest copy of the start point in the part closes the ring.
					new_end.set(points.items, points.index);
					if (must_sort) {
						test_point.point = old_start.items[old_start.index];
						// pointCnt counts the points consumed so far plus one per finished part,
						// and is handed to findLowerBound as the test position.
						test_point.position = pointCnt;
						if (ShapeFlags.findLowerBound(shape, test_point,
								points_sorted, sortType, points_sorted_ninth) == 0) {
							// A successful lookup gives the closing index directly, and must_sort
							// stays set so the backward scan is skipped.
							new_end.index = points_sorted_ninth.entries[points_sorted_ninth.index].position;
							if (SgSimpleIntPoint.stop)
								must_sort = false;
						} else {
							must_sort = false;
						}
					}
					if (!must_sort) {
						while ((old_start.items[old_start.index].x != new_end.items[new_end.index].x)
								|| (old_start.items[old_start.index].y != new_end.items[new_end.index].y)) {
							new_end.index -= 1;
							if (SgSimpleIntPoint.stop)
								break;
						}
					}

					// The scan stopped on the start point itself, so this ring never closes.
					if (old_start.index == new_end.index) {
						return 0.0D;
					}
					sum += lineLength(old_start, new_end);

					// The ring's size counts both its start and its closing point.
					pointCnt += (new_end.index - old_start.index + 1);
					old_start.index = (new_end.index + 1);
					if (SgSimpleIntPoint.stop) {
						break;
					}
				}
				// Counts the sentinel after the part, so pointCnt matches the next part's first
				// index when the rings fill the part exactly.
				pointCnt++;
			}

			// Skips the part's last point and the sentinel after it.
			old_start.index = (points.index + 2);
			if (SgSimpleIntPoint.stop)
				break;
		}
		if (points_sorted != null) {
			SgConstants.releaseObject(points_sorted);
		}
		return sum;
	}

	/**
	 * Walks parts and rings like polygonArea, without the sorted index, summing weightedLength
	 * with shape.pointIds as the third coordinate. Returns 0 when the shape has no point ids, and
	 * 0.0 as soon as a ring of a flag-8 shape never closes.
	 */
	static double weightedArea(SgShape shape) {
		PointBuffer old_start = new PointBuffer();
		PointBuffer old_end = new PointBuffer();
		PointBuffer new_end = new PointBuffer();
		PointBuffer points = new PointBuffer();
		DoubleArray point_ids = new DoubleArray();
		double sum = 0;
		// The id cursor starts at 0, so weightedLength reads ids by the same absolute index as the
		// points.
		point_ids.set(shape.pointIds, 0);
		if (shape.pointIds == null) {
			return sum;
		}
		old_start.set(shape.points, 0);
		new_end.set(shape.points, 0);
		points.set(shape.points, 0);
		old_end.set(shape.points, shape.numPoints - 1);
		points.index = old_start.index;
		while (points.index < old_end.index) {
			points.index = (old_start.index + 1);
			while ((points.index < old_end.index)
					&& (!SgConstants.isSentinelZero(points.items[points.index]))) {
				points.index++;
				if (SgSimpleIntPoint.stop)
					break;
			}
			if (points.index < old_end.index) {
				points.index -= 1;
			}

			switch (shape.flags & 0xFF) {
			case 2:
			case 4:
				sum += weightedLength(old_start, points, point_ids);
				if (!SgSimpleIntPoint.stop)
					break;
			case 8:
				while (old_start.index < points.index) {
					new_end.index = points.index;
					while ((old_start.items[old_start.index].x != new_end.items[new_end.index].x)
							|| (old_start.items[old_start.index].y != new_end.items[new_end.index].y)) {
						new_end.index -= 1;
						if (SgSimpleIntPoint.stop)
							break;
					}
					if (old_start.index == new_end.index) {
						return 0.0D;
					}
					sum += weightedLength(old_start, new_end, point_ids);

					old_start.index = (new_end.index + 1);
					if (SgSimpleIntPoint.stop) {
						break;
					}
				}
			}

			old_start.index = (points.index + 2);
			if (SgSimpleIntPoint.stop)
				break;
		}
		return sum;
	}

	/**
	 * Signed area of the closed ring from old_start.index to old_end.index, whose last point
	 * repeats the first. It uses the shoelace form: x_i times (y_next minus y_prev) over the
	 * points after the first, halved. For (0,0),(1,0),(1,1),(0,1),(0,0) the loop adds 1, 1 and 0,
	 * the closing term adds (0 - 1) * 0, and 2 / 2 gives 1. The same square listed clockwise gives
	 * -1.
	 */
	static double trapezoidTerm(PointCursor old_start, PointCursor old_end) {
		double sum = 0;
		PointBuffer new_end = new PointBuffer();
		PointBuffer points = new PointBuffer();
		new_end.set(old_start.items, old_start.index + 1);
		points.set(old_start.items, old_start.index + 1);
		while (new_end.index < old_end.index) {
			sum += (double) (new_end.items[(new_end.index + 1)].y - new_end.items[(new_end.index - 1)].y)
					* new_end.items[new_end.index].x;

			new_end.index += 1;
			if (SgSimpleIntPoint.stop)
				break;
		}
		// The closing point's term takes the point after the start as its successor, since the
		// start and the closing point coincide.
		sum += (double) (points.items[points.index].y - new_end.items[(new_end.index - 1)].y)
				* new_end.items[new_end.index].x;

		return sum / 2;
	}

	/**
	 * Adds trapezoidTerm for every ring, so rings wound opposite ways offset one another. For flag
	 * 8, rings end at the farthest copy of their start point. For other flags each whole part is
	 * one ring.
	 */
	static double trapezoidArea(SgShape shape) {
		double sum = 0;
		PointBuffer old_start = new PointBuffer();
		PointBuffer new_end = new PointBuffer();
		PointBuffer old_end = new PointBuffer();
		PointBuffer points = new PointBuffer();
		old_start.set(shape.points, 0);
		points.set(shape.points, 0);
		new_end.set(shape.points, 0);
		old_end.set(shape.points, shape.numPoints - 1);
		points.index = old_start.index;
		while (points.index < old_end.index) {
			points.index = (old_start.index + 1);
			while ((points.index < old_end.index)
					&& (!SgConstants.isSentinelZero(points.items[points.index]))) {
				points.index++;
				if (SgSimpleIntPoint.stop)
					break;
			}
			if (points.index < old_end.index) {
				points.index -= 1;
			}
			while (old_start.index < points.index) {
				new_end.index = points.index;
				if ((shape.flags & 0xFF) == 8) {
					while ((old_start.items[old_start.index].x != new_end.items[new_end.index].x)
							|| (old_start.items[old_start.index].y != new_end.items[new_end.index].y)) {
						new_end.index -= 1;
						if (SgSimpleIntPoint.stop)
							break;
					}
					if (old_start.index == new_end.index) {
						// An unclosed ring leaves the rest of this part unmeasured, and the walk
						// moves on to the next part.
						break;
					}
				}
				sum += trapezoidTerm(old_start, new_end);
				old_start.index = (new_end.index + 1);
				if (SgSimpleIntPoint.stop) {
					break;
				}
			}
			old_start.index = (points.index + 2);
			if (SgSimpleIntPoint.stop)
				break;
		}
		return sum;
	}

	/**
	 * Counts the runs into which the numPts points starting at old_start.index split. A run is a
	 * maximal chain of steps that stay in the class compareSigns gives its first step. old_start
	 * itself is not moved, and the z step comes from point_ids or is 0 without them.
	 */
	static int countMonotoneRuns(PointCursor old_start, LongBuffer point_ids,
			int numPts) {
		int cnt = 0;
		PointBuffer old_end = new PointBuffer();
		PointBuffer new_end = new PointBuffer();
		DoubleArray factors = new DoubleArray();
		old_end.set(old_start.items, old_start.index);
		// new_end marks the last point, numPts - 1 places past the start.
		new_end.set(old_start.items, old_end.index + numPts - 1);
		while (old_end.index < new_end.index) {
			long dx = old_end.at(1).x - old_end.current().x;
			long dy = old_end.at(1).y - old_end.current().y;
			long dz;
			if ((point_ids != null) && (point_ids.items != null)) {
				factors.set(point_ids.items, old_end.index);
				dz = factors.get(1) - factors.current();
				if (SgSimpleIntPoint.stop)
					dz = 0L;
			} else {
				dz = 0L;
			}
			// The first step always belongs to the run; the scan below decides whether later steps
			// join it.
			old_end.index += 1;
			// advance over the run that keeps the direction of its first step
			scan: switch (SgConstants.compareSigns(dx, dy, dz)) {
			case 0:
				do {
					if ((old_end.index >= new_end.index)
							|| (old_end.at(1).x <= old_end.current().x)
							|| (old_end.at(1).y < old_end.current().y))
						break scan;
					old_end.index += 1;
				} while (!SgSimpleIntPoint.stop);
			case 1:
				do {
					if ((old_end.index >= new_end.index)
							|| (old_end.at(1).x > old_end.current().x)
							|| (old_end.at(1).y <= old_end.current().y))
						break scan;
					old_end.index += 1;
				} while (!SgSimpleIntPoint.stop);
			case 2:
				do {
					if ((old_end.index >= new_end.index)
							|| (old_end.at(1).x >= old_end.current().x)
							|| (old_end.at(1).y > old_end.current().y))
						break scan;
					old_end.index += 1;
				} while (!SgSimpleIntPoint.stop);
			case 3:
				do {
					if ((old_end.index >= new_end.index)
							|| (old_end.at(1).x < old_end.current().x)
							|| (old_end.at(1).y >= old_end.current().y))
						break scan;
					old_end.index += 1;
				} while (!SgSimpleIntPoint.stop);
			case 4:
				do {
					if ((old_end.index >= new_end.index)
							|| (old_end.at(1).x != old_end.current().x)
							|| (old_end.at(1).y != old_end.current().y)
							|| (factors.get(1) >= factors.current()))
						break scan;
					old_end.index += 1;
					factors.index += 1;
				} while (!SgSimpleIntPoint.stop);
			case 5:
				while ((old_end.index < new_end.index)
						&& (old_end.at(1).x == old_end.current().x)
						&& (old_end.at(1).y == old_end.current().y)
						&& (factors.get(1) >= factors.current())) {
					old_end.index += 1;
					factors.index += 1;
					if (SgSimpleIntPoint.stop) {
						break;
					}
				}
				break;
			default:
				break;
			}
			cnt++;
			if (SgSimpleIntPoint.stop)
				break;
		}
		return cnt;
	}

	/**
	 * Fills cnts with the number of parts in x, the number of flag-8 rings in y and the sum of
	 * countMonotoneRuns over all rings in z. Returns 0, or -2000 as soon as a flag-8 ring has no
	 * closing copy, leaving partial counts. For other flags each whole part is one stretch for z.
	 */
	static int fillCounts(SgShape shape, Counts cnts) {
		PointBuffer old_start = new PointBuffer();
		PointBuffer old_end = new PointBuffer();
		PointBuffer new_end = new PointBuffer();
		PointBuffer points = new PointBuffer();
		DoubleArray point_ids = new DoubleArray();
		IndexedBuffer points_sorted = new IndexedBuffer();
		IndexedBuffer points_sorted_ninth = new IndexedBuffer();
		TileReader test_point = new TileReader();
		IntHolder sortType = new IntHolder();
		int pointCnt = 0;
		boolean must_sort = false;
		boolean by_index = false;

		old_start.set(shape.points, 0);
		old_end.set(shape.points, shape.numPoints - 1);
		// Counts start from zero here, so the caller need not clear cnts.
		cnts.x = (cnts.y = cnts.z = 0);
		if ((shape.flags & 0xFF) == 8) {
			by_index = true;
		}
		while (old_start.index < old_end.index) {
			must_sort = false;
			points.set(old_start.items, old_start.index + 1);
			while ((points.index < old_end.index)
					&& (!SgConstants.isSentinelZero(points.current()))) {
				points.index += 1;
				if (SgSimpleIntPoint.stop)
					break;
			}
			if (points.index < old_end.index) {
				points.index -= 1;
			}
			cnts.x += 1;
			// rings with many points are searched through a sorted index
			if (points.index - old_start.index + 1 > 1000) {
				if (by_index) {
					if (ShapeFlags.buildSortedIndex(shape, old_start.index,
							points.index, points_sorted, sortType) != 0) {
						if (points_sorted.entries != null) {
							// On failure the index is dropped and rings use the backward scan.
							points_sorted.entries = null;
							sortType.value = 0;
							if (SgSimpleIntPoint.stop)
								must_sort = true;
						}
					} else {
						must_sort = true;
					}
				}

			}

			while (old_start.index < points.index) {
				new_end.set(points.items, points.index);
				if ((shape.flags & 0xFF) == 8) {
					if (must_sort) {
						test_point.point = old_start.current();
						test_point.position = pointCnt;
						if (ShapeFlags.findLowerBound(shape, test_point,
								points_sorted, sortType, points_sorted_ninth) == 0) {
							new_end.index = points_sorted_ninth.entries[points_sorted_ninth.index].position;
							if (SgSimpleIntPoint.stop)
								must_sort = false;
						} else {
							must_sort = false;
						}
					}
					if (!must_sort) {
						while ((old_start.current().x != new_end.current().x)
								|| (old_start.current().y != new_end.current().y)) {
							new_end.index -= 1;
							if (SgSimpleIntPoint.stop)
								break;
						}
					}

					if (old_start.index == new_end.index) {
						return -2000;
					}
					cnts.y += 1;
					pointCnt += (new_end.index - old_start.index + 1);
				}
				// Moves one past the closing point, so the difference passed below is the ring's
				// point count including the closing point.
				new_end.index += 1;
				// Without point ids countMonotoneRuns gets null items and uses 0 for every z step.
				if (shape.pointIds != null) {
					point_ids.set(shape.pointIds, old_start.index);
					if (SgSimpleIntPoint.stop)
						point_ids.items = null;
				} else {
					point_ids.items = null;
				}
				cnts.z += countMonotoneRuns(old_start, point_ids, new_end.index
						- old_start.index);
				// The next ring begins right after this ring's closing point.
				old_start.index = new_end.index;
				if (SgSimpleIntPoint.stop) {
					break;
				}
			}
			pointCnt++;

			old_start.index = (points.index + 2);
			if (SgSimpleIntPoint.stop)
				break;
		}
		if (points_sorted.entries != null) {
			SgConstants.releaseObject(points_sorted.entries);
		}
		return 0;
	}

	/**
	 * Projects point1 onto the line through (box.x1, box.y1) and (box.x2, box.y2) and writes the
	 * rounded foot into pProjXY. Returns 1 if the foot lies inside the segment's bounding
	 * rectangle, else 0. For (0,0)-(10,0) and point (3,5): wt = 30 / 100 = 0.3, the foot is (3,0)
	 * and the result is 1. Point (12,5) gives wt 1.2, foot (12,0) and 0.
	 */
	static int projectOntoSegment(IntBox box, SgSimpleIntPoint point1,
			SgSimpleIntPoint pProjXY) {
		SgSimpleIntPoint proj = new SgSimpleIntPoint();
		double dx = box.x2 - box.x1;
		double dy = box.y2 - box.y1;
		double wt = dx * dx + dy * dy;

		if (wt != 0.0D) {
			wt = ((point1.x - box.x1) * dx + (point1.y - box.y1) * dy) / wt;
			// Adding 0.5 before the int cast rounds to nearest for non-negative values.
			proj.x = (int) (wt * dx + box.x1 + 0.5D);
			proj.y = (int) (wt * dy + box.y1 + 0.5D);
			pProjXY.x = proj.x;
			pProjXY.y = proj.y;
			if (SgSimpleIntPoint.stop) {
				proj.x = (pProjXY.x = point1.x);
				proj.y = (pProjXY.y = point1.y);
			}
		} else {
			proj.x = (pProjXY.x = point1.x);
			proj.y = (pProjXY.y = point1.y);
		}
		return (proj.x >= Math.min(box.x1, box.x2))
				&& (proj.x <= Math.max(box.x1, box.x2))
				&& (proj.y >= Math.min(box.y1, box.y2))
				&& (proj.y <= Math.max(box.y1, box.y2)) ? 1 : 0;
	}

	/**
	 * Returns 1 when pntXY lies exactly on the segment from box.start to box.end. Points outside
	 * the segment's rectangle fail at once, axis-parallel segments are decided by one coordinate,
	 * and endpoints pass. Otherwise a perpendicular through pntXY is intersected with the segment,
	 * and the point passes only if the hit is pntXY itself.
	 */
	static int pointOnSegment(GeomPoint box, SgSimpleIntPoint pntXY) {
		new IntBox();
		IntBox perp = new IntBox();
		SgSimpleIntPoint hit = new SgSimpleIntPoint();
		long left = Math.min(box.start.x, box.end.x);
		long right = Math.max(box.start.x, box.end.x);
		long bottom = Math.min(box.start.y, box.end.y);
		long top = Math.max(box.start.y, box.end.y);
		if ((pntXY.x < left) || (pntXY.x > right) || (pntXY.y < bottom)
				|| (pntXY.y > top)) {
			return 0;
		}
		if (left == right) {
			return pntXY.x == left ? 1 : 0;
		}
		if (bottom == top) {
			return pntXY.y == bottom ? 1 : 0;
		}
		if (((pntXY.x == box.start.x) && (pntXY.y == box.start.y))
				|| ((pntXY.x == box.end.x) && (pntXY.y == box.end.y))) {
			return 1;
		}
		// The perpendicular below runs from pntXY + (-dy, dx) to pntXY + (dy, -dx), centred on the
		// point and twice the segment's length.
		long dx = box.end.x - box.start.x;
		long dy = box.end.y - box.start.y;
		// shorten the perpendicular so that its ends stay within the int range
		if ((SgConstants.absOf((double) pntXY.x - dy) > 2147483647.0D)
				|| (SgConstants.absOf((double) pntXY.y + dx) > 2147483647.0D)
				|| (SgConstants.absOf((double) pntXY.x + dy) > 2147483647.0D)
				|| (SgConstants.absOf((double) pntXY.y - dx) > 2147483647.0D))

			if (SgConstants.absOf(dx) > SgConstants.absOf(dy)) {
				// The larger component becomes the smaller room left below 2147483647 at either
				// coordinate, and the other is scaled by the slope, so the perpendicular keeps its
				// direction.
				double slope = (double) dy / dx;
				dx = Math.min(2147483647L - (pntXY.y + 1),
						2147483647L - (pntXY.x + 1));
				dy = (int) (dx * slope);
				if (SgSimpleIntPoint.stop) {
					slope = (double) dx / dy;
					dy = Math.min(2147483647L - (pntXY.y + 1),
							2147483647L - (pntXY.x + 1));
					dx = (int) (dy * slope);
				}
			} else {
				double slope = (double) dx / dy;
				dy = Math.min(2147483647L - (pntXY.y + 1),
						2147483647L - (pntXY.x + 1));
				dx = (int) (dy * slope);
			}
		perp.x1 = (pntXY.x - dy);
		perp.y1 = (pntXY.y + dx);
		perp.x2 = (pntXY.x + dy);
		perp.y2 = (pntXY.y - dx);
		// Only an intersection result of 1 whose hit equals pntXY counts.
		return (Intersector.intersect(box.toIntBox(), perp, hit) == 1)
				&& (hit.x == pntXY.x) && (hit.y == pntXY.y) ? 1 : 0;
	}

	/**
	 * Shifts the segment from seg_origin to seg_target sideways by offset along its normal (dy,
	 * -dx) and writes both shifted ends into ret_seg. A zero-length segment leaves ret_seg
	 * untouched. For (0,0)-(10,0) and offset 3, the normal (0,-10) scales to (0,-3), giving
	 * (0,-3)-(10,-3); a negative offset shifts the other way.
	 */
	static void offsetSegment(SgSimpleIntPoint seg_origin,
			SgSimpleIntPoint seg_target, double offset, GeomPoint ret_seg) {
		double dx = seg_target.y - seg_origin.y;
		double dy = -(seg_target.x - seg_origin.x);
		double len_sq = dx * dx + dy * dy;
		if (len_sq > 0.0D) {
			double sl_fctr = offset / Math.sqrt(len_sq);
			dx *= sl_fctr;
			dy *= sl_fctr;
			// Rounds each shift half away from zero, so both ends move by the same whole amount.
			dx = (long) (dx < 0.0D ? dx - 0.5D : dx + 0.5D);
			dy = (long) (dy < 0.0D ? dy - 0.5D : dy + 0.5D);
			ret_seg.start.x = (int) (seg_origin.x + dx);
			ret_seg.start.y = (int) (seg_origin.y + dy);
			ret_seg.end.x = (int) (seg_target.x + dx);
			ret_seg.end.y = (int) (seg_target.y + dy);
		}
	}

	/**
	 * Cross product of pntB - pntA with origin - pntA: positive when origin lies left of the
	 * direction from pntA to pntB with y up, and zero when they are collinear. For A (0,0), B
	 * (1,0) and origin (0,1) it is 1 * 1 - 0 * 0 = 1. The products are formed in double.
	 */
	static double cross(SgSimpleIntPoint origin, SgSimpleIntPoint pntA,
			SgSimpleIntPoint pntB) {
		return (double) (pntB.x - pntA.x) * (origin.y - pntA.y)
				- (double) (origin.x - pntA.x) * (pntB.y - pntA.y);
	}

	// The side of pnt against the line from pntA to pntB: cross with pnt as the origin.
	static double side(SgSimpleIntPoint pntA, SgSimpleIntPoint pntB, SgSimpleIntPoint pnt) {
		return cross(pnt, pntA, pntB);
	}

	static double distance(PointCursor pntA, PointCursor pntB) {
		return distance(pntA.current(), pntB.current());
	}

	/**
	 * Euclidean distance with shortcuts: equal x returns |dy| directly unless stop is set, and
	 * equal y returns |dx|. From (0,0) to (0,-7) the result is 7.
	 */
	static double distance(SgSimpleIntPoint pntA, SgSimpleIntPoint pntB) {
		double dx = pntA.x - pntB.x, dy = pntA.y - pntB.y;
		if (dx == 0) {
			dx = dy;
			if (!SgSimpleIntPoint.stop) {
				return dx >= 0 ? dx : -dx;
			}
		}
		if (dy != 0) {
			dx = Math.sqrt(dx * dx + dy * dy);
		}
		return dx >= 0 ? dx : -dx;
	}

	/**
	 * Finds the centre of a circle of radius |angle| through pntA and pntB, writes it to pntXY and
	 * returns 0. Returns -2000 when angle squared does not exceed the squared half-chord or the
	 * points coincide. The sign of angle picks the side of the chord. With A (0,0), B (6,0) and
	 * angle 5: dSum 9, dHeight sqrt(16 / 9) = 4/3, negated to -4/3, gives (3,4); angle -5 gives
	 * (3,-4).
	 */
	static int circleIntersection(SgSimpleIntPoint pntA, SgSimpleIntPoint pntB,
			double angle, DoublePoint pntXY) {
		double dSeg = (pntB.x - pntA.x) / 2.0D, dApex = (pntB.y - pntA.y) / 2.0D;
		double dSum = dSeg * dSeg + dApex * dApex;
		double dHeight = angle * angle - dSum;
		if ((dHeight <= 0.0D) || (dSum == 0.0D)) {
			return -2000;
		}
		dHeight = Math.sqrt(dHeight / dSum);
		if (angle > 0.0D) {
			dHeight = -dHeight;
		}
		pntXY.x = ((pntA.x + dSeg) + dHeight * dApex);
		pntXY.y = ((pntA.y + dApex) - dHeight * dSeg);
		return 0;
	}

	/**
	 * Sets envelope to the box of an arc from tri.first to tri.second around tri.third, with
	 * radius dInc = (int) tri.area + 1. It starts from the box of the two ends and pushes out one
	 * side for each compareSigns code border the arc passes.
	 */
	static void triangleEnvelope(PointTriple tri, ENVELOPE envelope) {
		int q0 = 0;
		int q1 = 0;
		envelope.minX = Math.min(tri.first.x, tri.second.x);
		envelope.maxX = Math.max(tri.first.x, tri.second.x);
		envelope.minY = Math.min(tri.first.y, tri.second.y);
		envelope.maxY = Math.max(tri.first.y, tri.second.y);
		long dInc = ((int) tri.area + 1);
		q0 = SgConstants.compareSigns(tri.first.x - tri.third.x, tri.first.y
				- tri.third.y);
		q1 = SgConstants.compareSigns(tri.second.x - tri.third.x, tri.second.y
				- tri.third.y);
		// When both ends share a code, their order decides the result. Either the ends' box is
		// kept, or the arc passes every border and the envelope becomes the square of half-width
		// dInc around tri.third.
		if (q0 == q1) {
			switch (q0) {
			case 0:
				if ((tri.second.x < tri.first.x) || (tri.second.y > tri.first.y)) {
					return;
				}
				break;
			case 1:
				if ((tri.second.x < tri.first.x) || (tri.second.y < tri.first.y)) {
					return;
				}
				break;
			case 2:
				if ((tri.second.x > tri.first.x) || (tri.second.y < tri.first.y)) {
					return;
				}
				break;
			case 3:
				if ((tri.second.x > tri.first.x) || (tri.second.y > tri.first.y)) {
					return;
				}
			}
			envelope.minX = (tri.third.x - dInc);
			envelope.maxX = (tri.third.x + dInc);
			envelope.minY = (tri.third.y - dInc);
			envelope.maxY = (tri.third.y + dInc);
			return;
		}
		// Adding 4 lets the loop walk codes upward across the wrap; for q0 = 3 and q1 = 1 it
		// visits 3 and 4, raising maxX and then maxY.
		if (q1 < q0) {
			q1 += 4;
		}
		// widen the envelope by every quadrant border the arc crosses
		for (int i = q0; i < q1; i++) {
			switch (i) {
			case 0:
			case 4:
				envelope.maxY = (tri.third.y + dInc);
				if (!SgSimpleIntPoint.stop)
					break;
			case 1:
			case 5:
				envelope.minX = (tri.third.x - dInc);
				if (!SgSimpleIntPoint.stop)
					break;
			case 2:
			case 6:
				envelope.minY = (tri.third.y - dInc);
				if (!SgSimpleIntPoint.stop)
					break;
			case 3:
				envelope.maxX = (tri.third.x + dInc);
			}

			if (SgSimpleIntPoint.stop)
				break;
		}
	}

	/**
	 * Picks a label point for flags exactly 8, or 264 where only the first part is used. Returns
	 * 0, -2000 for other flags, or -2004 when the vertical line through the chosen x crosses the
	 * rings fewer than two times. x is the middle of the x range, and y is the middle of the two
	 * lowest crossings.
	 */
	static int computeCentroid(SgShape shape, SgSimpleIntPoint centroidXY) {
		PointBuffer points = new PointBuffer();
		PointBuffer intersectBase = new PointBuffer();
		PointBuffer old_end = new PointBuffer();
		long[] intersectXYTop = new long[2];

		intersectBase.set(shape.points, 0);
		old_end.set(shape.points, shape.numPoints - 1);
		long minX = 0;
		long maxX = 0;
		switch (shape.flags) {
		case 8:
			minX = shape.extent.minX;
			maxX = shape.extent.maxX;
			if (!SgSimpleIntPoint.stop)
				break;
		case 264:
			// x range of the first ring only
			points.set(intersectBase.items, intersectBase.index);
			minX = maxX = points.current().x;
			while ((points.index < old_end.index)
					&& (!SgConstants.isSentinelZero(points.current()))) {
				if (points.current().x < minX) {
					minX = points.current().x;
				} else if (points.current().x > maxX)
					maxX = points.current().x;

				points.index += 1;
				if (SgSimpleIntPoint.stop) {
					break;
				}
			}
			// old_end is cut to the point before the sentinel, so the crossing scan below stays in
			// the first part.
			if (points.index < old_end.index)
				old_end.index = (points.index - 1);
			if (SgSimpleIntPoint.stop)
				return -2000;
			break;

		default:
			return -2000;
		}
		// Adding 1 before halving rounds the midpoint up: minX 0 and maxX 9 give 5.
		centroidXY.x = (int) (((double) minX + maxX + 1.0D) / 2.0D);
		centroidXY.y = (int) (((double) shape.extent.minY + shape.extent.maxY + 1.0D) / 2.0D);
		long intersectX = centroidXY.x;
		// Both slots start at Long.MAX_VALUE, which marks a slot as unfilled.
		intersectXYTop[1] = (intersectXYTop[0] = 9223372036854775807L);
		points.set(old_end.items, old_end.index);
		while (intersectBase.index < old_end.index) {
			// Finds the ring's closing point by scanning back from the last point for a copy of
			// the ring's first point.
			while ((points.index > intersectBase.index)
					&& ((points.current().x != intersectBase.current().x) || (points.current().y != intersectBase
							.current().y))) {
				points.index -= 1;
				if (SgSimpleIntPoint.stop)
					break;
			}
			while (intersectBase.index < points.index) {
				GeomPoint intersectSeg = new GeomPoint(intersectBase.current(),
						intersectBase.at(1));
				// A segment counts only if one end is at or left of the line and the other right
				// of it, so a vertex on the line is counted for only one of its two segments.
				if (((intersectSeg.start.x <= intersectX) && (intersectSeg.end.x <= intersectX))
						|| ((intersectSeg.start.x > intersectX) && (intersectSeg.end.x > intersectX))) {
				} else {
					// y where the segment crosses the vertical line x = intersectX
					double dx = intersectSeg.end.x - intersectSeg.start.x;
					double dy = intersectSeg.end.y - intersectSeg.start.y;
					double run = intersectX - intersectSeg.start.x;
					// Segment (0,0)-(10,20) at intersectX 5 gives 0 + (long)(5 * 20 / 10 + 0.5) =
					// 10.
					long intersect = intersectSeg.start.y
							+ (long) (run * dy / dx + 0.5D);
					// Replaces the larger kept value, so the slots end with the two smallest
					// crossing y values; crossings 2, 10 and 5 leave 2 and 5.
					int iBot = intersectXYTop[0] > intersectXYTop[1] ? 0 : 1;
					if (intersect < intersectXYTop[iBot])
						intersectXYTop[iBot] = intersect;
				}
				intersectBase.index += 1;
				if (SgSimpleIntPoint.stop) {
					break;
				}
			}
			// Steps past the closing point to the next ring's first point, and the closing search
			// restarts from the end.
			intersectBase.index += 1;
			points.index = old_end.index;
			if (SgSimpleIntPoint.stop)
				break;
		}
		if ((intersectXYTop[0] == 9223372036854775807L)
				|| (intersectXYTop[1] == 9223372036854775807L)) {
			return -2004;
		}
		// Kept crossings 2 and 5 give (long)(3.5 + 0.5) = 4.
		centroidXY.y = (long) (((double) intersectXYTop[0] + intersectXYTop[1]) / 2.0D + 0.5D);
		return 0;
	}

	/**
	 * Fills the first cnt entries of req_buffer.parts with cnt evenly spaced directions and
	 * returns 0, or -2000 unless cnt is at least 8 and divisible by 4. Each pass takes θ = step *
	 * i and writes four entries n apart for θ - piValue, θ - piValue / 2, θ and θ + piValue / 2,
	 * so entries follow ascending angle. index holds the angle times 600000000, truncated to int.
	 */
	static int initCircleSegments(PartList req_buffer) {
		int side = 0;
		int cnt = req_buffer.count;
		if ((cnt < 8) || (cnt % 4 != 0)) {
			return -2000;
		}
		// each of the four quarter turns gets cnt / 4 directions
		double step = SgConstants.piValue / (cnt / 2);
		double halfPi = SgConstants.piValue / 2.0D;
		for (int i = 0, n = cnt / 4; i < n; i++) {
			double dNomAngle = step * i;
			double dSin = Math.sin(dNomAngle);
			double dCos = Math.cos(dNomAngle);
			req_buffer.parts[side] = new Sample();
			// Entry i stores -sin θ in max and -cos θ in min. The other three take (-cos θ, sin
			// θ), (sin θ, cos θ) and (cos θ, -sin θ) as (max, min).
			req_buffer.parts[side].index = (int) ((dNomAngle - SgConstants.piValue) * 600000000.0D);
			req_buffer.parts[side].max = (-dSin);
			req_buffer.parts[side].min = (-dCos);
			req_buffer.parts[(side + n)] = new Sample();
			req_buffer.parts[(side + n)].index = (int) ((dNomAngle - halfPi) * 600000000.0D);
			req_buffer.parts[(side + n)].max = (-dCos);
			req_buffer.parts[(side + n)].min = dSin;
			req_buffer.parts[(side + n * 2)] = new Sample();
			req_buffer.parts[(side + n * 2)].index = (int) (dNomAngle * 600000000.0D);
			req_buffer.parts[(side + n * 2)].max = dSin;
			req_buffer.parts[(side + n * 2)].min = dCos;
			req_buffer.parts[(side + n * 3)] = new Sample();
			req_buffer.parts[(side + n * 3)].index = (int) ((dNomAngle + halfPi) * 600000000.0D);
			req_buffer.parts[(side + n * 3)].max = dCos;
			req_buffer.parts[(side + n * 3)].min = (-dSin);
			side++;
			if (SgSimpleIntPoint.stop)
				break;
		}
		return 0;
	}

	/**
	 * Writes an arc around ring_center into ring_buffer from ring_buffer.index on and returns how
	 * many points it wrote. It writes seg_origin first, then the table directions from
	 * ring_segments between the origin and target angles, then seg_target. Angles use the table's
	 * atan2 times 600000000 scale, and the arc runs toward increasing angle, wrapping past the
	 * table's end when needed.
	 */
	static int buildArc(SgSimpleIntPoint seg_origin,
			SgSimpleIntPoint seg_target, SgSimpleIntPoint ring_center,
			double radius, PartList ring_segments, PointCursor ring_buffer) {
		// arc points closer than this to the previous one are dropped
		int tolerance = (int) (radius / 2.0D);
		// tolerance is radius / 2 kept within 1 to 8: radius 1 gives 1, radius 5 gives 2 and
		// radius 40 gives 8.
		if (tolerance <= 0) {
			tolerance = 1;
		}
		if (8 < tolerance) {
			tolerance = 8;
		}
		// Both ends are written first, so a return of 2 leaves origin and target in place;
		// otherwise the loop overwrites the target slot.
		ring_buffer.items[ring_buffer.index] = ((SgSimpleIntPoint) seg_origin
				.clone());
		ring_buffer.items[(ring_buffer.index + 1)] = ((SgSimpleIntPoint) seg_target
				.clone());
		double x = ring_center.x;
		double y = ring_center.y;
		int cnt = ring_segments.count;
		Sample[] segments = ring_segments.parts;
		int origin_angle = 0;
		origin_angle = (int) (Math.atan2(seg_origin.y - ring_center.y,
				seg_origin.x - ring_center.x) * 6.0E8D);
		// An angle that is the exact negative of the first table angle is replaced by it, so both
		// ends of the atan2 range count as one direction.
		if (segments[0].index == -origin_angle) {
			origin_angle = segments[0].index;
		}
		int target_angle = 0;
		// Equal ends give equal angles, which below become a full turn.
		if ((seg_origin.x != seg_target.x) || (seg_origin.y != seg_target.y)
				|| (SgSimpleIntPoint.stop)) {
			target_angle = (int) (Math.atan2(seg_target.y - ring_center.y,
					seg_target.x - ring_center.x) * 6.0E8D);
			if (segments[0].index == -target_angle) {
				target_angle = segments[0].index;
			}
		} else
			target_angle = origin_angle;
		// iTarget becomes the last table entry whose angle does not exceed the origin angle, or 0
		// if there is none; iNorth does the same for the target.
		int iTarget = cnt - 1;
		while ((iTarget > 0) && (origin_angle < segments[iTarget].index)) {
			iTarget--;
			if (SgSimpleIntPoint.stop)
				break;
		}
		int iNorth = cnt - 1;
		while ((iNorth > 0) && (target_angle < segments[iNorth].index)) {
			iNorth--;
			if (SgSimpleIntPoint.stop) {
				break;
			}
		}
		// Both angles fall in one table interval with the target ahead, so no table direction lies
		// between them.
		if ((iNorth == iTarget) && (target_angle > origin_angle))
			return 2;
		// Otherwise the walk must pass the table's end, so iNorth moves up one full table.
		if (((iNorth == iTarget) && (target_angle <= origin_angle))
				|| (iNorth < iTarget)) {
			iNorth += cnt;
		}
		iTarget++;
		int side = 1;
		for (int i = iTarget; i <= iNorth; i++) {
			int iSegment = i % cnt;
			double dXOffset = segments[iSegment].min * radius;
			double dYOffset = segments[iSegment].max * radius;
			ring_buffer.items[(ring_buffer.index + side)] = new SgSimpleIntPoint();
			ring_buffer.items[(ring_buffer.index + side)].x = ((long) (x
					+ dXOffset + 0.5D));
			ring_buffer.items[(ring_buffer.index + side)].y = ((long) (y
					+ dYOffset + 0.5D));
			long xAbsDelta = ring_buffer.at(side).x
					- ring_buffer.at(side - 1).x;
			if (xAbsDelta < 0L) {
				xAbsDelta = -xAbsDelta;
			}
			long yAbsDelta = ring_buffer.at(side).y
					- ring_buffer.at(side - 1).y;
			if (yAbsDelta < 0L) {
				yAbsDelta = -yAbsDelta;
			}
			// A vertex is kept only if it moved at least tolerance in x or y from the last kept
			// one; otherwise the next direction reuses its slot.
			if ((xAbsDelta >= tolerance) || (yAbsDelta >= tolerance)) {
				side++;
			}
			if (SgSimpleIntPoint.stop) {
				break;
			}
		}
		// A last table vertex within tolerance of seg_target in both axes is dropped, so the
		// target replaces it.
		if (side > 1) {
			long xAbsDelta = seg_target.x - ring_buffer.at(side - 1).x;
			if (xAbsDelta < 0L) {
				xAbsDelta = -xAbsDelta;
			}
			long yAbsDelta = seg_target.y - ring_buffer.at(side - 1).y;
			if (yAbsDelta < 0L) {
				yAbsDelta = -yAbsDelta;
			}
			if ((xAbsDelta < tolerance) && (yAbsDelta < tolerance)) {
				side--;
			}
		}
		// The returned count includes both ends.
		ring_buffer.items[(ring_buffer.index + side++)] = ((SgSimpleIntPoint) seg_target
				.clone());
		return side;
	}

	/**
	 * Returns 1 when point lies inside the ring running from seg_origin.index to
	 * seg_terminal.index, else 0, by counting crossings with a ray toward smaller x, modulo 2. The
	 * points are split into monotone runs first. A run is skipped if its y range misses point.y
	 * (bottom included, top excluded) or it lies right of the point. A run wholly left counts
	 * once, and straddling runs are walked segment by segment.
	 */
	static int countCrossings(SgSimpleIntPoint point, PointBuffer seg_origin,
			PointBuffer seg_terminal) {
		SgSimpleIntPoint pnt_xy = point;
		PointBuffer old_start = new PointBuffer();
		PointBuffer new_end = new PointBuffer();
		PointBuffer inter_start = new PointBuffer();
		PointBuffer inter_end = new PointBuffer();
		int cnt = 0;
		old_start.set(seg_origin.items, seg_origin.index);
		old_start.index = seg_origin.index;

		runs: while (old_start.index < seg_terminal.index) {
			long dx = old_start.at(1).x - old_start.current().x;
			long dy = old_start.at(1).y - old_start.current().y;
			// inter_start keeps the run's first point while old_start moves on to its last.
			inter_start.set(old_start.items, old_start.index++);
			// skip over the monotone run that starts here
			scan: switch (SgConstants.compareSigns(dx, dy)) {
			// Classes extend the run as in countMonotoneRuns. Class 4 steps over repeated points
			// and, having no length, goes to the next run untested.
			case 0:
				do {
					if ((old_start.index >= seg_terminal.index)
							|| (old_start.at(1).x <= old_start.current().x)
							|| (old_start.at(1).y < old_start.current().y))
						break scan;
					old_start.index += 1;
				} while (!SgSimpleIntPoint.stop);
			case 1:
				do {
					if ((old_start.index >= seg_terminal.index)
							|| (old_start.at(1).x > old_start.current().x)
							|| (old_start.at(1).y <= old_start.current().y))
						break scan;
					old_start.index += 1;
				} while (!SgSimpleIntPoint.stop);
			case 2:
				do {
					if ((old_start.index >= seg_terminal.index)
							|| (old_start.at(1).x >= old_start.current().x)
							|| (old_start.at(1).y > old_start.current().y))
						break scan;
					old_start.index += 1;
				} while (!SgSimpleIntPoint.stop);
			case 3:
				do {
					if ((old_start.index >= seg_terminal.index)
							|| (old_start.at(1).x < old_start.current().x)
							|| (old_start.at(1).y >= old_start.current().y))
						break scan;
					old_start.index += 1;
				} while (!SgSimpleIntPoint.stop);
			case 4:
				do {
					if ((old_start.index >= seg_terminal.index)
							|| (old_start.at(1).x != old_start.current().x)
							|| (old_start.at(1).y != old_start.current().y))
						continue runs;
					old_start.index += 1;
				} while (!SgSimpleIntPoint.stop);
				break;
			default:
				break;
			}
			inter_end.set(old_start.items, old_start.index);
			new_end.set(inter_start.items, inter_start.index);
			// Both coordinates are monotone along a run, so its endpoints bound it, and the whole
			// run can be accepted or rejected from them.
			if ((pnt_xy.y >= Math.max(inter_start.current().y, inter_end.current().y))
					|| (pnt_xy.y < Math.min(inter_start.current().y,
							inter_end.current().y))
					|| (pnt_xy.x < Math.min(inter_start.current().x,
							inter_end.current().x)))
				continue;
			if (pnt_xy.x >= Math.max(inter_start.current().x, inter_end.current().x)) {
				cnt++;
				if (!SgSimpleIntPoint.stop) {
					continue;
				}
			}
			new_end.index = inter_start.index;
			do {
				// After the run's last segment the walk goes on with the next run.
				if (new_end.index >= inter_end.index)
					continue runs;
				IntBox box = new IntBox(new_end.current().x, new_end.current().y,
						new_end.at(1).x, new_end.at(1).y);

				// Each segment gets the same half-open y test, so a vertex shared by an upward and
				// a downward segment is counted once or not at all.
				if ((Math.min(box.x1, box.x2) > pnt_xy.x)
						|| (Math.max(box.y1, box.y2) <= pnt_xy.y)
						|| (Math.min(box.y1, box.y2) > pnt_xy.y)) {
				} else {
					boolean counted = false;
					if (Math.max(box.x1, box.x2) <= pnt_xy.x) {
						cnt++;
						counted = !SgSimpleIntPoint.stop;
					}
					if ((!counted) && (box.y1 != box.y2)) {
						// ulc becomes the lower end and orient the upper end, giving every edge an
						// upward direction.
						SgSimpleIntPoint ulc = new Point2D(box.x1, box.y1), orient = ulc;
						if (box.y1 > box.y2) {
							ulc = new Point2D(box.x2, box.y2);
						}
						if ((box.y1 <= box.y2) || (SgSimpleIntPoint.stop)) {
							orient = new SgSimpleIntPoint(box.x2, box.y2);
						}
						// A non-negative cross product puts the point right of or on the upward
						// edge, so the edge lies on the ray's side and counts. For edge
						// (0,0)-(4,4) and point (3,1), 3 * 4 - 1 * 4 = 8 counts.
						if ((double) (pnt_xy.x - ulc.x) * (orient.y - ulc.y)
								- (double) (pnt_xy.y - ulc.y) * (orient.x - ulc.x) >= 0.0D) {
							cnt++;
						}
					}
				}
				new_end.index += 1;
			} while (!SgSimpleIntPoint.stop);
			break;
		}
		return cnt % 2;
	}
}
