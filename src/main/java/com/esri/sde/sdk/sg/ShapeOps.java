/*
 * Static operations on SgShape values whose coordinates are stored as integers under a coordinate
 * reference. They build shapes from double coordinates, copy them, move them between references
 * and coordinate systems, clip them, query measures and split them. Entry points such as
 * setCoords, offsetShape and projectShape follow one pattern: check the signature and flagged
 * state, reset the target, make room with ShapeFlags.ensureCapacity, and move values between
 * integer and double space with CoordConverter. They then build topology with
 * RingTopologyBuilder.prepareShape and reset the target if that fails. Ids travel in pointIds
 * beside z values and measures in pointFlags, and the result is an int status, 0 on success,
 * written into caller-supplied shapes.
 */
package com.esri.sde.sdk.sg;

import com.esri.sde.sdk.pe.PeCSTransformations;
import com.esri.sde.sdk.pe.PeGeogTransformations;
import com.esri.sde.sdk.pe.PeGeographicCS;
import com.esri.sde.sdk.pe.PeHorizon;
import com.esri.sde.sdk.pe.PeProjectedCS;
import com.esri.sde.sdk.pe.PeProjectionException;

import java.util.Arrays;

/**
 * Internal shape operations: construction, copying, projection, clipping and splitting.
 */
class ShapeOps {

	/**
	 *	Computes a point inside the shape and returns it in shape coordinates.
	 *	A shape that is not simple is normalized first.
	 */
	static int getInteriorPoint(SgShape shape, ShapePointCursor pointArray)
	{
		SgSimpleIntPoint point = new SgSimpleIntPoint();
		PointCursor cursor = new PointCursor();

		// Both argument checks come before any normalization, so a rejected call leaves the shape
		// untouched.
		if (!isValid(shape))
			return -2001;

		if (pointArray == null)
			return -2002;

		// Normalization may rewrite the shape in place; a nonzero result is passed back as is, and
		// on success the simple bit is set so later calls skip this step.
		if (!ShapeFlags.isSimple(shape)) {
			int normalized = ShapeNormalizer.normalize(shape);
			if (normalized != 0)
				return normalized;

			ShapeFlags.setSimple(shape, true);
		}

		int status;
		// Only the low byte of flags picks the case; higher bits, such as the 0x100 that other
		// methods here set for shapes with several parts, are masked off. Each case demands its
		// own minimum point count before computing anything.
		switch (shape.flags & 0xff) {
		case 1:
			if (shape.numPoints < 1)
				return -2004;

			// The extent's centre is taken as half the span added to the minimum, so the sum of
			// the two bounds is never formed.
			point.x = (shape.extent.maxX - shape.extent.minX) / 2L + shape.extent.minX;
			point.y = (shape.extent.maxY - shape.extent.minY) / 2L + shape.extent.minY;
			status = 0;
			break;

		case 2:
		case 4: {
			if (shape.numPoints < 2)
				return -2004;

			//  midpoint of the line's diameter
			GeomPoint diameter = PolygonDiameter.findDiameter(shape);
			// The same half-span form is used on the diameter's end points, with integer division:
			// a start x of 3 and an end x of 8 give (8 - 3) / 2 + 3 = 5.
			point.x = (diameter.end.x - diameter.start.x) / 2L + diameter.start.x;
			point.y = (diameter.end.y - diameter.start.y) / 2L + diameter.start.y;
			status = 0;
			break;
		}

		case 8:
			if (shape.numPoints < 4)
				return -2004;

			// Status -2004 from the centroid routine is not an error here; it triggers the vertex
			// fallback below. Any other nonzero status is returned and no point is written.
			status = PolygonMath.computeCentroid(shape, point);

			//  if no interior point on outer ring, return a vertex as the point
			if (status == -2004) {
				// The first vertex object itself is used, not a copy; it is only read by the
				// conversion below.
				point = shape.points[0];
				status = 0;
			}
			break;

		default:
			status = -2006;
		}

		if (status == 0) {
			// The one computed point is wrapped in a cursor and decoded from the shape's integer
			// space, so pointArray receives shape coordinates rather than stored integers. Nothing
			// is written when status is nonzero.
			cursor.set(new SgSimpleIntPoint[] { point }, 0);
			CoordConverter.toShapePoints(shape.coordRef, 1, false, cursor, null, null, pointArray, null, null);
		}

		return status;
	}

	/**
	 *	Creates an offset version of a planar shape.
	 */
	static int offsetShape(SgShape shape, double distance, SgShape newShape)
	{
		if (!isValid(shape) || !isValid(newShape))
			return -2001;

		// A flagged target is refused before anything in it is changed.
		if (isFlagged(newShape))
			return -2036;

		// The result starts as a full copy, so a shape with fewer than three points is returned
		// unchanged with status 0.
		int status = cloneShape(shape, newShape);
		if (status != 0) {
			ShapeFlags.reset(newShape);
			return status;
		}

		if (shape.numPoints < 3)
			return 0;

		// The tolerance is scaled to the stored integer units. A negative value is an error status;
		// otherwise it is the new point count.
		int newNum = ShapeSimplifier.simplify(newShape, distance * shape.coordRef.xyUnits);
		if (newNum < 0)
			return newNum;

		// The simplifier works in place on the copy; only the count it returns tells how many
		// leading points remain. Setting state to 0 clears the flagged and pending bits on the
		// copy.
		newShape.numPoints = newNum;
		newShape.state = 0;

		// Topology is rebuilt for the shortened point list. On failure the target is reset, and
		// statuses -2000 and -2008 are both reported as -2004, as in fillShape and projectShape.
		status = RingTopologyBuilder.prepareShape(newShape);
		if (status != 0) {
			ShapeFlags.reset(newShape);

			if (status == -2000 || status == -2008)
				status = -2004;
		}

		return status;
	}

	/**
	 *	Clones a shape into the given spatial reference, projecting its coordinates.
	 */
	static int projectShape(SgShape shape, SgCoordRef spatialRef, PeGeogTransformations geoXforms, SgShape newShape)
	{
		boolean reverseXform = false;
		IntHolder shapeType = new IntHolder();
		DoubleArrayHolder zData = new DoubleArrayHolder();
		DoubleArrayHolder measures = new DoubleArrayHolder();
		DoubleArrayHolder pieceZData = new DoubleArrayHolder();
		DoubleArrayHolder pieceMeasures = new DoubleArrayHolder();
		// Reusable holders: the shape-space buffers are allocated per part or per piece, and the
		// cursors are re-pointed at new offsets as the loops advance.
		ShapePointCursor shapePoints = new ShapePointCursor();
		ShapePointCursor piecePoints = new ShapePointCursor();
		ShapeArrayHolder pieces = new ShapeArrayHolder();
		PointCursor cursor = new PointCursor();
		PointCursor partCursor = new PointCursor();
		LongArrayHolder ids = new LongArrayHolder();
		LongArrayHolder flags = new LongArrayHolder();
		LongArrayHolder partIds = new LongArrayHolder();
		LongArrayHolder partFlags = new LongArrayHolder();

		if (!isValid(shape) || !isValid(newShape))
			return -2001;

		if (!CoordRefUtils.isValidRef(spatialRef))
			return -2023;

		if (isFlagged(newShape))
			return -2036;

		// Either both references carry a coordinate system or neither does; a defined system
		// paired with an undefined one is refused with -2020. Past this check a null source system
		// therefore implies a null target system.
		if (shape.coordRef.coordSys == null && spatialRef.coordSys != null
				|| shape.coordRef.coordSys != null && spatialRef.coordSys == null)
			return -2020;

		// From here newShape holds the source's flags and the target reference, so each later
		// failure path resets it again to leave an empty shape.
		ShapeFlags.reset(newShape);
		newShape.flags = shape.flags;
		CoordRefUtils.assignRef(newShape.coordRef, spatialRef);

		// An empty source gives an empty result that still carries the new reference.
		if (newShape.flags == 0)
			return 0;

		int status;
		try {
			PeGeographicCS geogCS1;
			// Each side is reduced to its geographic system: a projected system yields its
			// underlying one, a geographic system is used directly, and any other kind fails with
			// -2023.
			if (shape.coordRef.coordSys == null) {
				geogCS1 = null;
			} else if (shape.coordRef.coordSys instanceof PeProjectedCS) {
				geogCS1 = ((PeProjectedCS) shape.coordRef.coordSys).getGeogCoordSys();
			} else if (shape.coordRef.coordSys instanceof PeGeographicCS) {
				geogCS1 = (PeGeographicCS) shape.coordRef.coordSys;
			} else {
				ShapeFlags.reset(newShape);
				return -2023;
			}

			PeGeographicCS geogCS2;
			if (null == newShape.coordRef.coordSys) {
				geogCS2 = null;
			} else if (newShape.coordRef.coordSys instanceof PeProjectedCS) {
				geogCS2 = ((PeProjectedCS) newShape.coordRef.coordSys).getGeogCoordSys();
			} else if (newShape.coordRef.coordSys instanceof PeGeographicCS) {
				geogCS2 = (PeGeographicCS) newShape.coordRef.coordSys;
			} else {
				ShapeFlags.reset(newShape);
				return -2023;
			}

			//  identical coordinate systems: only the coordinate space changes
			if (shape.coordRef.coordSys == null && newShape.coordRef.coordSys == null
					|| shape.coordRef.coordSys.isEqual(newShape.coordRef.coordSys)) {
				// Reached when both systems are null or equal; after the earlier check a false
				// first clause means both are non-null, so isEqual never runs on null. Only the
				// integer encoding changes: each part is decoded with the old reference and
				// re-encoded with the new one inside newShape's own buffers.
				status = ShapeOps.cloneShape(shape, newShape);
				if (status != 0) {
					ShapeFlags.reset(newShape);
					return status;
				}

				// The reference is assigned again after cloning so the re-encoding below uses
				// spatialRef, while decoding still reads shape.coordRef because the cloned
				// integers are in the source's space.
				CoordRefUtils.assignRef(newShape.coordRef, spatialRef);

				int numParts = ShapeFlags.countMarked(newShape);
				if (numParts < 1) {
					ShapeFlags.reset(newShape);
					return -2008;
				}

				// Shapes with bit 1 of flags set pack their parts back to back; all others keep
				// one separator point between parts, which the offset step skips. For parts of 4
				// and 6 points with a separator, the second part starts at 4 + 1 = 5.
				int partGap = (1 & newShape.flags) != 0 ? 0 : 1;
				int offset = 0;
				for (int part = 0; part < numParts; part++) {
					int partLen = ShapeFlags.partLength(shape, offset);
					if (partLen < 1) {
						ShapeFlags.reset(newShape);
						return -2008;
					}

					// Per-part scratch arrays are sized exactly to the part and dropped at the end
					// of each iteration.
					shapePoints.setArray(new SgSimpleShapePoint[partLen], 0);
					if (shapePoints.array == null) {
						ShapeFlags.reset(newShape);
						return -2018;
					}

					// Z values go with pointIds and measures with pointFlags: a double buffer is
					// made only when the matching long array exists, and otherwise the holder is
					// set to null so the converters skip that channel.
					if (newShape.pointIds != null) {
						zData.set(new double[partLen], 0);
						if (zData.array == null) {
							ShapeFlags.reset(newShape);
							return -2018;
						}
					} else {
						zData = null;
					}

					if (newShape.pointFlags != null) {
						measures.set(new double[partLen], 0);
						if (measures.array == null) {
							ShapeFlags.reset(newShape);
							return -2018;
						}
					} else {
						measures = null;
					}

					cursor.set(newShape.points, offset);
					if (newShape.pointIds != null)
						ids.set(newShape.pointIds, offset);
					if (newShape.pointFlags != null)
						flags.set(newShape.pointFlags, offset);

					CoordConverter.toShapePoints(shape.coordRef, partLen, false, cursor,
							newShape.pointIds == null ? null : ids, newShape.pointFlags == null ? null : flags,
							shapePoints, zData, measures);

					// The cursors are pointed back at the part's start so the re-encoding
					// overwrites exactly the slots that were just decoded.
					cursor.set(newShape.points, offset);
					if (newShape.pointIds != null)
						ids.set(newShape.pointIds, offset);
					if (newShape.pointFlags != null)
						flags.set(newShape.pointFlags, offset);

					status = CoordConverter.toIntPoints(newShape.coordRef, partLen, shapePoints, zData, measures, cursor,
							newShape.pointIds == null ? null : ids, newShape.pointFlags == null ? null : flags);
					if (status != 0) {
						ShapeFlags.reset(newShape);
						return status;
					}

					offset += partLen + partGap;
					shapePoints.array = null;
					if (zData != null)
						zData.array = null;
					if (measures != null)
						measures.array = null;
				}

				// Topology is built once over the whole re-encoded shape after all parts are done.
				status = RingTopologyBuilder.prepareShape(newShape);
				if (status != 0) {
					ShapeFlags.reset(newShape);
					if (status == -2000 || status == -2008)
						status = -2004;
				}
				return status;
			}

			// From here the systems differ. A side counts as projected only if it has a geographic
			// base and its system is a PeProjectedCS.
			boolean sourceProjected = geogCS1 != null && shape.coordRef.coordSys instanceof PeProjectedCS;
			boolean destProjected = geogCS2 != null && newShape.coordRef.coordSys instanceof PeProjectedCS;

			//  geographic to geographic
			if (geogCS1 != null && !sourceProjected && geogCS2 != null && !destProjected) {
				// Both sides geographic: projectGeographic clips to the world extent and applies
				// the transformation in the chosen direction. With a transformation object, 3
				// means its first system is the source and its second the target, 4 means the
				// reverse, and any other pairing fails with -2020. Without one the two systems
				// must be equal, and direction stays 0.
				int direction = 0;
				if (geoXforms != null) {
					if (shape.coordRef.coordSys.isEqual(spatialRef.coordSys)) {
						direction = 0;
					} else if (shape.coordRef.coordSys.isEqual(geoXforms.getGeogCS1())
							&& spatialRef.coordSys.isEqual(geoXforms.getGeogCS2())) {
						direction = 3;
					} else if (!shape.coordRef.coordSys.isEqual(geoXforms.getGeogCS2())
							|| !spatialRef.coordSys.isEqual(geoXforms.getGeogCS1())) {
						return -2020;
					} else {
						direction = 4;
					}
				} else if (!shape.coordRef.coordSys.isEqual(spatialRef.coordSys)) {
					return -2020;
				}

				// The copy starts in the source space; projectGeographic decodes it with
				// shape.coordRef and writes it back under the target reference assigned next.
				status = ShapeOps.cloneShape(shape, newShape);
				if (status != 0) {
					ShapeFlags.reset(newShape);
					return status;
				}

				CoordRefUtils.assignRef(newShape.coordRef, spatialRef);

				status = projectGeographic(shape.coordRef, newShape, geoXforms, direction);
				if (status != 0) {
					ShapeFlags.reset(newShape);
					return status;
				}

				status = RingTopologyBuilder.prepareShape(newShape);
				if (status != 0) {
					ShapeFlags.reset(newShape);
					return status;
				}
				return 0;
			}

			// The target's geographic unit factor converts the limits below into that unit; a
			// projected target uses the unit of its geographic base.
			double unitFactor;
			if (destProjected)
				unitFactor = ((PeProjectedCS) newShape.coordRef.coordSys).getGeogCoordSys().getUnit().getUnitFactor();
			else
				unitFactor = ((PeGeographicCS) newShape.coordRef.coordSys).getUnit().getUnitFactor();

			//  clipping envelope for the intermediate geographic coordinates
			SgShapeEnvelope envelope = new SgShapeEnvelope();
			// The x limits are ±361 × piValue / 180 and the y limit is a fixed constant; all four
			// are then divided by unitFactor.
			envelope.minX = -361.0 * SgConstants.piValue / 180.0;
			envelope.minY = -1.5882496193148399;
			envelope.maxX = 361.0 * SgConstants.piValue / 180.0;
			envelope.maxY = 1.5882496193148399;
			envelope.minX /= unitFactor;
			envelope.minY /= unitFactor;
			envelope.maxX /= unitFactor;
			envelope.maxY /= unitFactor;

			// clipRef is an integer reference spanning that envelope. The intermediate geographic
			// work shapes are stored in it, so its x and y range must cover every value the
			// transformation produces.
			SgCoordRef clipRef = new SgCoordRef();
			status = CoordRefUtils.initRef(clipRef);
			if (status != 0)
				return status;

			status = CoordRefUtils.setXYRangeFromEnvelope(clipRef, envelope);
			if (status != 0) {
				CoordRefUtils.clearRef(clipRef);
				return status;
			}

			// Z and measure settings come from the target, so those channels keep the target's
			// encoding while x and y pass through the intermediate space.
			clipRef.falseZ = newShape.coordRef.falseZ;
			clipRef.zUnits = newShape.coordRef.zUnits;
			clipRef.zCRound = newShape.coordRef.zCRound;
			clipRef.zHalfSU = newShape.coordRef.zHalfSU;
			clipRef.falseM = newShape.coordRef.falseM;
			clipRef.mUnits = newShape.coordRef.mUnits;
			clipRef.mCRound = newShape.coordRef.mCRound;
			clipRef.mHalfSU = newShape.coordRef.mHalfSU;

			boolean useXforms;
			// With a transformation object, the pair of geographic bases must match it in one
			// order or the other, and reverseXform records which. Without one, two non-null bases
			// must be equal.
			if (geoXforms != null) {
				useXforms = true;
				if (geogCS1.isEqual(geoXforms.getGeogCS1()) && geogCS2.isEqual(geoXforms.getGeogCS2())) {
					reverseXform = false;
				} else if (!geogCS1.isEqual(geoXforms.getGeogCS2()) || !geogCS2.isEqual(geoXforms.getGeogCS1())) {
					ShapeFlags.reset(newShape);
					return -2020;
				} else {
					reverseXform = true;
				}
			} else {
				useXforms = false;
				if (geogCS1 != null && geogCS2 != null && !geogCS1.isEqual(geogCS2)) {
					ShapeFlags.reset(newShape);
					return -2020;
				}
			}

			//  horizons of the destination projection, replicated across the dateline
			int numHorizons = 0;
			SgShapeEnvelope[] horizonEnvelopes = null;
			if (destProjected) {
				PeHorizon[] horizons = ((PeProjectedCS) newShape.coordRef.coordSys).generateHorizon();
				if (horizons != null) {
					// Only a horizon list whose first entry has kind 0 is used; for any other kind
					// the list is deleted and numHorizons stays 0, so each part is handled as a
					// single piece.
					if (horizons[0].getKind() == 0) {
						// The slot count is the number of horizons plus one extra copy for
						// replicate 1 or 2 and two for replicate 3. Two horizons with replicate 3
						// and 0 give 2 + 2 = 4 envelopes.
						numHorizons = horizons[0].getNump();
						for (int h = 0; h < horizons[0].getNump(); h++) {
							if (horizons[h].getReplicate() == 2 || horizons[h].getReplicate() == 1)
								numHorizons++;
							else if (horizons[h].getReplicate() == 3)
								numHorizons += 2;
						}

						horizonEnvelopes = new SgShapeEnvelope[numHorizons];
						if (null == horizonEnvelopes) {
							ShapeFlags.reset(newShape);
							PeHorizon.delete(horizons);
							return -2018;
						}

						int envIndex = 0;
						for (int h = 0; h < horizons[0].getNump(); h++) {
							horizonEnvelopes[envIndex] = new SgShapeEnvelope();
							horizonEnvelopes[envIndex].minX = horizons[h].getCoord()[0];
							horizonEnvelopes[envIndex].minY = horizons[h].getCoord()[1];
							horizonEnvelopes[envIndex].maxX = horizons[h].getCoord()[2];
							horizonEnvelopes[envIndex].maxY = horizons[h].getCoord()[3];
							// Each envelope is clamped in x to the intermediate envelope; if
							// clamping leaves no width, the slot is given back by stepping
							// envIndex and numHorizons down, so the next envelope reuses it.
							if (horizonEnvelopes[envIndex].minX < envelope.minX || horizonEnvelopes[envIndex].maxX > envelope.maxX) {
								if (horizonEnvelopes[envIndex].minX < envelope.minX)
									horizonEnvelopes[envIndex].minX = envelope.minX;
								if (horizonEnvelopes[envIndex].maxX > envelope.maxX)
									horizonEnvelopes[envIndex].maxX = envelope.maxX;
								if (horizonEnvelopes[envIndex].minX >= horizonEnvelopes[envIndex].maxX) {
									numHorizons--;
									envIndex--;
								}
							}

							// Replicate 2 adds a copy shifted to lower x, 1 a copy shifted to
							// higher x and 3 both, each moved by 6.283185307179586 / unitFactor
							// and clamped the same way.
							boolean replicateMinus = false;
							boolean replicatePlus = false;
							if (horizons[h].getReplicate() == 2) {
								replicateMinus = true;
							} else if (horizons[h].getReplicate() == 1) {
								replicatePlus = true;
							} else if (horizons[h].getReplicate() == 3) {
								replicateMinus = true;
								replicatePlus = true;
							}

							if (replicateMinus) {
								envIndex++;
								horizonEnvelopes[envIndex] = new SgShapeEnvelope();
								horizonEnvelopes[envIndex].minX = horizons[h].getCoord()[0] - 6.283185307179586 / unitFactor;
								horizonEnvelopes[envIndex].minY = horizons[h].getCoord()[1];
								horizonEnvelopes[envIndex].maxX = horizons[h].getCoord()[2] - 6.283185307179586 / unitFactor;
								horizonEnvelopes[envIndex].maxY = horizons[h].getCoord()[3];
								if (horizonEnvelopes[envIndex].minX < envelope.minX || horizonEnvelopes[envIndex].maxX > envelope.maxX) {
									if (horizonEnvelopes[envIndex].minX < envelope.minX)
										horizonEnvelopes[envIndex].minX = envelope.minX;
									if (horizonEnvelopes[envIndex].maxX > envelope.maxX)
										horizonEnvelopes[envIndex].maxX = envelope.maxX;
									if (horizonEnvelopes[envIndex].minX >= horizonEnvelopes[envIndex].maxX) {
										numHorizons--;
										envIndex--;
									}
								}
							}

							if (replicatePlus) {
								envIndex++;
								horizonEnvelopes[envIndex] = new SgShapeEnvelope();
								horizonEnvelopes[envIndex].minX = horizons[h].getCoord()[0] + 6.283185307179586 / unitFactor;
								horizonEnvelopes[envIndex].minY = horizons[h].getCoord()[1];
								horizonEnvelopes[envIndex].maxX = horizons[h].getCoord()[2] + 6.283185307179586 / unitFactor;
								horizonEnvelopes[envIndex].maxY = horizons[h].getCoord()[3];
								if (horizonEnvelopes[envIndex].minX < envelope.minX || horizonEnvelopes[envIndex].maxX > envelope.maxX) {
									if (horizonEnvelopes[envIndex].minX < envelope.minX)
										horizonEnvelopes[envIndex].minX = envelope.minX;
									if (horizonEnvelopes[envIndex].maxX > envelope.maxX)
										horizonEnvelopes[envIndex].maxX = envelope.maxX;
									if (horizonEnvelopes[envIndex].minX >= horizonEnvelopes[envIndex].maxX) {
										numHorizons--;
										envIndex--;
									}
								}
							}

							// Inside the body envIndex points at the last kept slot, so this step
							// moves it to the first free slot for the next horizon.
							envIndex++;
						}
						// The horizon list is deleted once its coordinates are copied; only the
						// envelopes are used later.
						PeHorizon.delete(horizons);
					} else {
						PeHorizon.delete(horizons);
					}
				}
			}

			//  work buffers
			shapePoints.setArray(new SgSimpleShapePoint[shape.numPoints], 0);
			if (shapePoints.array == null) {
				ShapeFlags.reset(newShape);
				CoordRefUtils.clearRef(clipRef);
				return -2018;
			}

			if (shape.pointIds != null) {
				zData.set(new double[shape.numPoints], 0);
				if (zData.array == null) {
					CoordRefUtils.clearRef(clipRef);
					ShapeFlags.reset(newShape);
					return -2018;
				}
			} else {
				zData = null;
			}

			if (shape.pointFlags != null) {
				measures.set(new double[shape.numPoints], 0);
				if (measures.array == null) {
					CoordRefUtils.clearRef(clipRef);
					ShapeFlags.reset(newShape);
					return -2018;
				}
			} else {
				measures = null;
			}

			// coords holds interleaved x, y pairs; like the buffers above it is sized to the whole
			// shape, separators included, so any single part fits.
			double[] coords = new double[shape.numPoints * 2];

			int numParts = ShapeFlags.countMarked(shape);
			if (numParts < 1) {
				CoordRefUtils.clearRef(clipRef);
				ShapeFlags.reset(newShape);
				return -2008;
			}

			// shapeType, filled here, picks the builder in the loop below; each plain value and
			// the same value plus 0x100 (257, 258, 260, 264) share a builder.
			status = ShapeUtils.getShapeFlags(shape, shapeType);
			if (status != 0) {
				CoordRefUtils.clearRef(clipRef);
				ShapeFlags.reset(newShape);
				return status;
			}

			// work receives each rebuilt part in the intermediate space; pieces hold its clipped
			// copies, one per horizon, or a single one when there are none.
			SgShape work = new SgShape();
			status = ShapeOps.resetShape(clipRef, work);
			if (status != 0) {
				CoordRefUtils.clearRef(clipRef);
				ShapeFlags.reset(newShape);
				return status;
			}

			int numPieces;
			if (numHorizons > 0)
				numPieces = numHorizons;
			else
				numPieces = 1;
			pieces.set(new SgShape[numPieces], 0);

			if (null == pieces) {
				CoordRefUtils.clearRef(clipRef);
				ShapeFlags.reset(newShape);
				return -2018;
			}

			// On a reset failure only the pieces already made are freed, hence k < n.
			for (int n = 0; n < numPieces; n++) {
				pieces.data[n] = new SgShape();
				status = ShapeOps.resetShape(clipRef, pieces.data[n]);
				if (status != 0) {
					for (int k = 0; k < n; k++)
						ShapeAllocator.free(pieces.data[k]);
					ShapeAllocator.free(work);
					CoordRefUtils.clearRef(clipRef);
					ShapeFlags.reset(newShape);
					return status;
				}
			}

			int partGap = (1 & shape.flags) != 0 ? 0 : 1;
			int offset = 0;
			for (int part = 0; part < numParts; part++) {
				int partLen = ShapeFlags.partLength(shape, offset);
				if (partLen < 1) {
					for (int k = 0; k < numPieces; k++)
						ShapeAllocator.free(pieces.data[k]);
					ShapeAllocator.free(work);
					CoordRefUtils.clearRef(clipRef);
					ShapeFlags.reset(newShape);
					return -2008;
				}

				// Each part is decoded from the source's integers into doubles before any
				// coordinate-system math.
				partCursor.set(shape.points, offset);
				if (shape.pointIds != null)
					partIds.set(shape.pointIds, offset);
				if (shape.pointFlags != null)
					partFlags.set(shape.pointFlags, offset);

				CoordConverter.toShapePoints(shape.coordRef, partLen, false, partCursor, partIds, partFlags, shapePoints, zData, measures);

				if (sourceProjected || destProjected) {
					//  unproject the source, then apply the geographic transformation
					if (sourceProjected) {
						copyPointsToCoords(partLen, shapePoints, coords);
						// projToGeog returns how many points it converted; anything short of
						// partLen fails the call with -2026. The transformation and the forward
						// projection below follow the same rule.
						if (partLen != PeCSTransformations.projToGeog((PeProjectedCS) shape.coordRef.coordSys, partLen, coords)) {
							for (int k = 0; k < numPieces; k++)
								ShapeAllocator.free(pieces.data[k]);
							ShapeAllocator.free(work);
							CoordRefUtils.clearRef(clipRef);
							ShapeFlags.reset(newShape);
							return -2026;
						}
					} else {
						copyPointsToCoords(partLen, shapePoints, coords);
					}

					// reverseXform, decided above, chooses which direction of the transformation
					// object is applied.
					if (useXforms) {
						int converted;
						if (reverseXform)
							converted = PeCSTransformations.geog2ToGeog1(geoXforms, partLen, coords, null);
						else
							converted = PeCSTransformations.geog1ToGeog2(geoXforms, partLen, coords, null);

						if (partLen != converted) {
							for (int k = 0; k < numPieces; k++)
								ShapeAllocator.free(pieces.data[k]);
							ShapeAllocator.free(work);
							CoordRefUtils.clearRef(clipRef);
							ShapeFlags.reset(newShape);
							return -2026;
						}
					}

					// The transformed doubles go back into shapePoints, and the builder fills
					// work, whose reference is clipRef. An unknown shape type leaves work reset
					// and empty.
					copyCoordsToPoints(partLen, coords, shapePoints);

					int buildStatus;
					switch (shapeType.value) {
					case 1:
					case 257:
						buildStatus = ShapeBuilder.finishShape(partLen, shapePoints, zData, measures, work);
						break;
					case 2:
					case 258:
						buildStatus = ShapeBuilder.buildSegmentsType2(partLen, 1, null, shapePoints, zData, measures, work);
						break;
					case 4:
					case 260:
						buildStatus = ShapeBuilder.buildSegmentsType4(partLen, 1, null, shapePoints, zData, measures, work);
						break;
					case 8:
					case 264:
						buildStatus = ShapeBuilder.buildPolyline(partLen, 1, null, shapePoints, zData, measures, work);
						break;
					default:
						ShapeFlags.reset(work);
						buildStatus = 0;
					}

					if (buildStatus != 0) {
						for (int k = 0; k < numPieces; k++)
							ShapeAllocator.free(pieces.data[k]);
						ShapeAllocator.free(work);
						CoordRefUtils.clearRef(clipRef);
						ShapeFlags.reset(newShape);
						return buildStatus;
					}

					// Geographic target with no horizons: work is re-encoded from clipRef space
					// straight into the target reference and appended to newShape. tempRef keeps
					// work's own reference for decoding and is put back on work afterwards, so the
					// next part is built in clipRef space again.
					if (numHorizons == 0 && !destProjected) {
						//  geographic output: convert the work shape straight into the output space
						SgCoordRef tempRef = new SgCoordRef();
						status = CoordRefUtils.initRef(tempRef);
						if (status != 0) {
							for (int k = 0; k < numHorizons; k++)
								ShapeAllocator.free(pieces.data[k]);
							ShapeAllocator.free(work);
							CoordRefUtils.clearRef(clipRef);
							CoordRefUtils.clearRef(tempRef);
							ShapeFlags.reset(newShape);
							return status;
						}

						status = CoordRefUtils.copyRef(work.coordRef, tempRef);
						if (status != 0) {
							for (int k = 0; k < numHorizons; k++)
								ShapeAllocator.free(pieces.data[k]);
							ShapeAllocator.free(work);
							CoordRefUtils.clearRef(clipRef);
							CoordRefUtils.clearRef(tempRef);
							ShapeFlags.reset(newShape);
							return status;
						}

						// Swapping the reference before transformShape makes it decode with
						// tempRef, the clipRef copy, and encode with the target reference.
						CoordRefUtils.assignRef(work.coordRef, newShape.coordRef);

						status = transformShape(tempRef, work);
						if (status != 0) {
							for (int k = 0; k < numHorizons; k++)
								ShapeAllocator.free(pieces.data[k]);
							ShapeAllocator.free(work);
							CoordRefUtils.clearRef(clipRef);
							CoordRefUtils.clearRef(tempRef);
							ShapeFlags.reset(newShape);
							return status;
						}

						status = ShapeFlags.appendShape(work, newShape);
						if (status != 0) {
							for (int k = 0; k < numHorizons; k++)
								ShapeAllocator.free(pieces.data[k]);
							ShapeAllocator.free(work);
							CoordRefUtils.clearRef(clipRef);
							CoordRefUtils.clearRef(tempRef);
							ShapeFlags.reset(newShape);
							return status;
						}

						CoordRefUtils.assignRef(work.coordRef, tempRef);
						CoordRefUtils.clearRef(tempRef);
					} else if (numHorizons > 0) {
						//  clip the work shape to each horizon
						for (int h = 0; h < numHorizons; h++) {
							// Each horizon writes into its own piece; a piece can end up empty
							// when the part lies outside that envelope.
							status = EnvelopeClipper.clip(work, horizonEnvelopes[h], pieces.data[h]);
							if (status != 0) {
								for (int k = 0; k < numPieces; k++)
									ShapeAllocator.free(pieces.data[k]);
								ShapeAllocator.free(work);
								CoordRefUtils.clearRef(clipRef);
								ShapeFlags.reset(newShape);
								return status;
							}
						}
					} else {
						// Projected target without horizons: piece 0 is emptied and receives the
						// whole work shape, so every part passes through the same projection step
						// below.
						status = ShapeOps.resetShape(clipRef, pieces.data[0]);
						if (status == 0)
							status = ShapeFlags.appendShape(work, pieces.data[0]);
						if (status != 0) {
							for (int k = 0; k < numPieces; k++)
								ShapeAllocator.free(pieces.data[k]);
							ShapeAllocator.free(work);
							CoordRefUtils.clearRef(clipRef);
							ShapeFlags.reset(newShape);
							return status;
						}
					}

					for (int p = 0; p < numPieces; p++) {
						SgShape piece = pieces.data[p];

						//  project the geographic piece into the destination projection
						if (destProjected && piece.numPoints > 0) {
							// The piece is projected part by part in place: decoded from clipRef
							// space, projected into the target system, then re-encoded with the
							// target reference into the same slots.
							piecePoints.setArray(new SgSimpleShapePoint[piece.numPoints], 0);
							if (piecePoints.array == null) {
								for (int k = 0; k < numPieces; k++)
									ShapeAllocator.free(pieces.data[k]);
								ShapeAllocator.free(work);
								CoordRefUtils.clearRef(clipRef);
								ShapeFlags.reset(newShape);
								return -2018;
							}

							if (piece.pointIds != null) {
								pieceZData.set(new double[piece.numPoints], 0);
								if (pieceZData.array == null) {
									for (int k = 0; k < numPieces; k++)
										ShapeAllocator.free(pieces.data[k]);
									ShapeAllocator.free(work);
									CoordRefUtils.clearRef(clipRef);
									ShapeFlags.reset(newShape);
									return -2018;
								}
							} else {
								pieceZData = null;
							}

							if (piece.pointFlags != null) {
								pieceMeasures.set(new double[piece.numPoints], 0);
								if (pieceMeasures.array == null) {
									for (int k = 0; k < numPieces; k++)
										ShapeAllocator.free(pieces.data[k]);
									ShapeAllocator.free(work);
									CoordRefUtils.clearRef(clipRef);
									ShapeFlags.reset(newShape);
									return -2018;
								}
							} else {
								pieceMeasures = null;
							}

							double[] pieceCoords = new double[piece.numPoints * 2];
							if (pieceCoords == null) {
								for (int k = 0; k < numPieces; k++)
									ShapeAllocator.free(pieces.data[k]);
								ShapeAllocator.free(work);
								CoordRefUtils.clearRef(clipRef);
								ShapeFlags.reset(newShape);
								return -2018;
							}

							int pieceParts = ShapeFlags.countMarked(piece);
							int pieceOffset = 0;
							for (int pp = 0; pp < pieceParts; pp++) {
								int pieceLen = ShapeFlags.partLength(piece, pieceOffset);

								partCursor.set(piece.points, pieceOffset);
								if (piece.pointIds != null)
									partIds.set(piece.pointIds, pieceOffset);
								if (piece.pointFlags != null)
									partFlags.set(piece.pointFlags, pieceOffset);

								CoordConverter.toShapePoints(piece.coordRef, pieceLen, false, partCursor, partIds, partFlags,
										piecePoints, pieceZData, pieceMeasures);

								copyPointsToCoords(pieceLen, piecePoints, pieceCoords);

								if (pieceLen != PeCSTransformations.geogToProj((PeProjectedCS) newShape.coordRef.coordSys, pieceLen, pieceCoords)) {
									for (int k = 0; k < numPieces; k++)
										ShapeAllocator.free(pieces.data[k]);
									ShapeAllocator.free(work);
									CoordRefUtils.clearRef(clipRef);
									ShapeFlags.reset(newShape);
									return -2026;
								}

								copyCoordsToPoints(pieceLen, pieceCoords, piecePoints);

								partCursor.set(piece.points, pieceOffset);
								if (piece.pointIds != null)
									partIds.set(piece.pointIds, pieceOffset);
								if (piece.pointFlags != null)
									partFlags.set(piece.pointFlags, pieceOffset);

								status = CoordConverter.toIntPoints(newShape.coordRef, pieceLen, piecePoints, pieceZData, pieceMeasures,
										partCursor, partIds, partFlags);
								if (status != 0) {
									for (int k = 0; k < numPieces; k++)
										ShapeAllocator.free(pieces.data[k]);
									ShapeAllocator.free(work);
									CoordRefUtils.clearRef(clipRef);
									ShapeFlags.reset(newShape);
									return status;
								}

								// Pieces built by clipping or appending are stepped over with one
								// separator point between parts.
								pieceOffset += pieceLen + 1;
							}

							piecePoints.array = null;
							if (pieceZData != null)
								pieceZData.array = null;
							if (pieceMeasures != null)
								pieceMeasures.array = null;
						}

						// The piece's integers are now in the target space, so its reference is
						// swapped for the target's during the append and restored afterwards,
						// leaving the piece's own reference in place for the next part and for
						// freeing.
						SgCoordRef pieceRef = piece.coordRef;
						piece.coordRef = newShape.coordRef;
						status = ShapeFlags.appendShape(piece, newShape);
						if (status != 0) {
							for (int k = 0; k < numPieces; k++)
								ShapeAllocator.free(pieces.data[k]);
							ShapeAllocator.free(work);
							CoordRefUtils.clearRef(clipRef);
							ShapeFlags.reset(newShape);
							return status;
						}
						piece.coordRef = pieceRef;
					}
				}

				offset += partLen + partGap;
			}

			// After all parts, the scratch shapes and intermediate reference are released and
			// topology is built once over everything appended.
			for (int k = 0; k < numPieces; k++)
				ShapeAllocator.free(pieces.data[k]);
			CoordRefUtils.clearRef(clipRef);
			ShapeAllocator.free(work);

			status = RingTopologyBuilder.prepareShape(newShape);
			if (status != 0) {
				ShapeFlags.reset(newShape);
				if (status == -2000 || status == -2008)
					status = -2004;
			}
			return status;
		} catch (PeProjectionException e) {
			return e.getErrorCode();
		}
	}

	/**
	 *	Marks the shape with the valid signature.
	 */
	static int setSignature(SgShape shape)
	{
		// Writes the marker string that isValid compares against; resetShape writes the same
		// string.
		shape.signature = "HiL";
		return 0;
	}

	/**
	 *	Sets the spatial reference of a shape.
	 */
	static int setCoordRef(SgShape shape, SgCoordRef cref)
	{
		if (!isValid(shape))
			return -2001;

		if (!CoordRefUtils.isValidRef(cref))
			return -2023;

		if (isFlagged(shape))
			return -2036;

		// Only the reference changes; the stored integers are left as they are and from now on are
		// read under the new reference. transformShape or projectShape move the coordinates as
		// well.
		CoordRefUtils.assignRef(shape.coordRef, cref);

		return 0;
	}

	/**
	 *	Sets or clears the shape's flagged state.
	 */
	static int setFlag(SgShape shape, boolean flag)
	{
		if (!isValid(shape))
			return -2001;

		// Only the flagged bit of state changes; other bits such as the pending bit are kept. A
		// flagged shape is refused by setCoordRef, setCoords, setPoints, setEnvelope and as the
		// target of offsetShape and projectShape.
		if (flag)
			shape.state |= SgConstants.FLAG_FLAGGED;
		else
			shape.state &= ~SgConstants.FLAG_FLAGGED;

		return 0;
	}

	/**
	 * A shape counts as valid only when it is non-null and its signature equals the marker written
	 * by setSignature and resetShape; a null signature fails.
	 */
	static boolean isValid(SgShape shape)
	{
		if (shape != null && shape.signature != null)
			return shape.signature.equals("HiL");

		return false;
	}

	/**
	 * True when the shape exists and has a reference object; the reference's contents are not
	 * checked.
	 */
	static boolean hasCoordRef(SgShape shape)
	{
		return shape != null && shape.coordRef != null;
	}

	/**
	 *	Clears shape data and copies the given coordinate reference, if any.
	 */
	static int resetShape(SgCoordRef ref, SgShape shape)
	{
		// Flags and count are cleared first, so the shape reads as empty even if a later step
		// fails.
		shape.flags = 0;
		shape.numPoints = 0;

		// The reference is re-initialized before copying, so a null ref leaves it in its initial
		// state.
		int status = CoordRefUtils.initRef(shape.coordRef);

		if (status == 0 && ref != null)
			status = CoordRefUtils.copyRef(ref, shape.coordRef);

		// The marker is written only when both reference steps succeed.
		if (status == 0)
			shape.signature = "HiL";

		// Capacity is then requested for zero points with neither ids nor measures.
		if (status == 0)
			status = ShapeFlags.ensureCapacity(shape, 0, false, false);

		return status;
	}

	/**
	 *	Copies the data of inShape into the allocated buffers of outShape.
	 */
	static int copyShape(SgShape outShape, SgShape inShape)
	{
		if (outShape == null || inShape == null)
			return -2002;

		// The copy happens before the checks, so a -2002 result can still leave outShape
		// overwritten.
		SgShape.copy(inShape, outShape);

		if (outShape.points == null)
			return -2002;

		// An input without a point array is accepted only when its flags are 0.
		if (inShape.points == null && inShape.flags != 0)
			return -2002;

		// When the target keeps an id or measure array the input lacks, its first numPoints
		// entries are set to 0 ids and NULL_VALUE measures so no values from an earlier shape
		// remain.
		if (outShape.pointIds != null && inShape.pointIds == null) {
			for (int i = 0; i < inShape.numPoints; i++)
				outShape.pointIds[i] = 0L;
		}

		if (outShape.pointFlags != null && inShape.pointFlags == null) {
			for (int i = 0; i < inShape.numPoints; i++)
				outShape.pointFlags[i] = SgConstants.NULL_VALUE;
		}

		return 0;
	}

	/**
	 *	Allocates outShape to fit inShape and copies the data.
	 */
	static int cloneShape(SgShape inShape, SgShape outShape)
	{
		// Optional arrays follow the input: if the input has none, the target's is dropped so the
		// copy cannot carry leftover ids or measures.
		boolean hasIds;
		if (inShape.pointIds != null) {
			hasIds = true;
		} else {
			outShape.pointIds = null;
			hasIds = false;
		}

		boolean hasFlags;
		if (inShape.pointFlags != null) {
			hasFlags = true;
		} else {
			outShape.pointFlags = null;
			hasFlags = false;
		}

		int count = inShape.numPoints;
		// Inputs with bit 8 of flags get about a third more room: 9 points reserve 9 * 4 / 3 + 1 =
		// 13 slots.
		if ((inShape.flags & 8) != 0)
			count = count * 4 / 3 + 1;

		int status = ShapeFlags.ensureCapacity(outShape, count, hasIds, hasFlags);
		if (status != 0) {
			ShapeFlags.reset(outShape);
			return status;
		}

		// copyShape's status is not checked; the value returned is the capacity status, which is 0
		// at this point.
		copyShape(outShape, inShape);
		return status;
	}

	/**
	 *	Shifts the points from shiftAt onward by the given (signed) distance.
	 */
	static void shiftPoints(SgShape shape, int shiftAt, int shift)
	{
		if (shift == 0)
			return;

		int step;
		int from;
		int to;
		// Direction keeps the copy from overwriting points it has not moved yet: a move to lower
		// indices copies from the front, a move to higher indices from the back. With 5 points,
		// shiftAt 2 and shift 3 the moves are 4→7, 3→6, 2→5; with shiftAt 3 and shift -1 they are
		// 3→2, 4→3.
		if (shift < 0) {
			step = 1;
			from = shiftAt;
			to = from + shift;
		} else {
			step = -1;
			from = shape.numPoints - 1;
			to = from + shift;
		}

		int src = from;
		int dst = to;
		// Exactly numPoints - shiftAt entries move and numPoints is not changed; the caller
		// updates it and must already have room up to index numPoints - 1 + shift.
		for (int count = shape.numPoints - shiftAt; count > 0; count--) {
			// Each moved point is a new object, so the source and destination slots never share
			// one.
			shape.points[dst] = new SgSimpleIntPoint();
			shape.points[dst].x = shape.points[src].x;
			shape.points[dst].y = shape.points[src].y;
			src += step;
			dst += step;
		}

		// Ids and measures move with the same from, to and step, so they stay aligned with their
		// points.
		if (null != shape.pointIds) {
			src = from;
			dst = to;
			for (int count = shape.numPoints - shiftAt; count > 0; count--) {
				shape.pointIds[dst] = shape.pointIds[src];
				src += step;
				dst += step;
			}
		}

		if (shape.pointFlags != null) {
			src = from;
			dst = to;
			for (int count = shape.numPoints - shiftAt; count > 0; count--) {
				shape.pointFlags[dst] = shape.pointFlags[src];
				src += step;
				dst += step;
			}
		}
	}

	/**
	 *	Sets line coordinates on a shape and prepares its topology.
	 */
	static int fillShape(int numPoints, int numParts, IntArrayHolder partOffsets, ShapePointCursor coords,
			DoubleArrayHolder zData, DoubleArrayHolder measures, short pointType, SgShape outShape)
	{
		// setCoords validates, resets and fills the shape; topology is built only on success. A
		// topology failure resets the shape and maps -2000 and -2008 to -2004.
		int status = setCoords(numPoints, numParts, partOffsets, coords, zData, measures, pointType, outShape);
		if (status != 0)
			return status;

		status = RingTopologyBuilder.prepareShape(outShape);
		if (status != 0) {
			ShapeFlags.reset(outShape);

			if (status == -2000 || status == -2008)
				status = -2004;
		}

		return status;
	}

	/**
	 *	Keeps the points of shape that fall inside the envelope.
	 */
	static int clipToEnvelope(SgShape shape, ENVELOPE envelope, SgShape result)
	{
		// Room is reserved for every input point, the case where all lie inside. Kept points are
		// appended after result's current count.
		int status = ShapeFlags.ensureCapacity(result, shape.numPoints, shape.pointIds != null, shape.pointFlags != null);
		if (status != 0)
			return status;

		for (int i = 0; i < shape.numPoints; i++) {
			// Bounds are inclusive: a point exactly on an edge is kept.
			if (shape.points[i].x >= envelope.minX && shape.points[i].x <= envelope.maxX
					&& shape.points[i].y >= envelope.minY && shape.points[i].y <= envelope.maxY) {
				result.points[result.numPoints] = new SgSimpleIntPoint();
				result.points[result.numPoints].x = shape.points[i].x;
				result.points[result.numPoints].y = shape.points[i].y;
				if (shape.pointIds != null)
					result.pointIds[result.numPoints] = shape.pointIds[i];
				if (shape.pointFlags != null)
					result.pointFlags[result.numPoints] = shape.pointFlags[i];
				result.numPoints++;
			}
		}

		// Two or more kept points give result flag 257 and one gives flag 1; with none, flags are
		// left as they were.
		if (result.numPoints > 1)
			result.flags = 257;
		else if (1 == result.numPoints)
			result.flags = 1;

		return status;
	}

	/**
	 *	Overlays two shapes and writes the result into newShape.
	 */
	static int overlayShapes(SgShape shape, SgShape overlay, SgShape newShape)
	{
		SgShape work = new SgShape();
		// work uses the target's reference so the overlay produces coordinates in newShape's
		// space.
		int status = ShapeOps.resetShape(newShape.coordRef, work);
		if (status != 0)
			return status;

		// Optional arrays on the target are dropped when the input has none, so the output
		// channels match the input.
		if (null == shape.pointIds)
			newShape.pointIds = null;

		if (null == shape.pointFlags)
			newShape.pointFlags = null;

		// Both target and scratch get room for twice the input's point count.
		status = ShapeFlags.ensureCapacity(newShape, shape.numPoints * 2, shape.pointIds != null, shape.pointFlags != null);
		if (status != 0) {
			ShapeAllocator.free(work);
			return status;
		}

		status = ShapeFlags.ensureCapacity(work, shape.numPoints * 2, shape.pointIds != null, shape.pointFlags != null);
		if (status != 0) {
			ShapeAllocator.free(work);
			return status;
		}

		// The overlay takes overlay first and shape second, with a ShapeCopier sink holding
		// newShape. Only a negative status is a failure; any non-negative one is returned as 0.
		// work is freed on every path.
		status = LinePolygonOverlay.overlayToSink(overlay, shape, work, new ShapeCopier(), new ObjectHolder(newShape));
		ShapeAllocator.free(work);
		if (status < 0) {
			ShapeFlags.reset(newShape);
			return status;
		}

		return 0;
	}

	/**
	 *	Writes the part of inShape that lies inside clipLayer into clipShape.
	 */
	static int clipShapes(SgShape inShape, SgShape clipLayer, SgShape clipShape)
	{
		ShapeTriple triple = new ShapeTriple();

		if (inShape.pointIds == null)
			clipShape.pointIds = null;

		if (inShape.pointFlags == null)
			clipShape.pointFlags = null;

		// overlayRange splits inShape by clipLayer into a triple; only the triple's first shape is
		// used as the clipped result. The two numeric arguments match those in splitByEnvelope.
		int status = SpatialOpsA.overlayRange(inShape, clipLayer, triple, 0.5, 1E12);
		if (status != 0)
			return status;

		// With no first shape, clipShape is left untouched apart from the optional arrays dropped
		// above, and status 0 is returned.
		if (null != triple.first) {
			status = ShapeFlags.ensureCapacity(clipShape, triple.first.numPoints, inShape.pointIds != null, inShape.pointFlags != null);
			if (status != 0)
				return status;

			copyShape(clipShape, triple.first);

			// If the copied shape carries the pending bit, topology is built now and the bit
			// cleared; the topology status becomes the return value.
			if ((clipShape.state & SgConstants.FLAG_PENDING) != 0) {
				status = RingTopologyBuilder.prepareShape(clipShape);
				clipShape.state &= ~SgConstants.FLAG_PENDING;
			}
		}

		SpatialOpsA.releaseTriple(triple);
		return status;
	}

	/**
	 *	Assembles a polygon from a collection of rings, grouping each hole with
	 *	the outer ring that contains it.
	 */
	static int buildPolygonFromRings(RingResult rings, SgShape shape)
	{
		SgSimpleIntPoint midpoint = new SgSimpleIntPoint();

		// Both early exits release the rings and zero the counts, the same cleanup every failure
		// in this method performs. No rings gives -2030; rings with no positive one give -2004.
		if (rings.ringCount == 0) {
			releaseRings(rings);
			rings.positiveCount = 0;
			rings.ringCount = 0;
			return -2030;
		}

		if (rings.positiveCount == 0) {
			releaseRings(rings);
			rings.positiveCount = 0;
			rings.ringCount = 0;
			return -2004;
		}

		// Capacity covers all ring points plus one separator between outer-ring groups: rings of
		// 5, 5 and 4 points with 2 positive rings need 14 + 1 = 15.
		int total = rings.positiveCount - 1;
		int index = 0;
		while (index < rings.ringCount) {
			total += rings.ringCursor.entries[index].numPoints;
			index++;
		}

		int status = ShapeFlags.ensureCapacity(shape, total, shape.pointIds != null, shape.pointFlags != null);
		if (status != 0) {
			releaseRings(rings);
			rings.positiveCount = 0;
			rings.ringCount = 0;
			return status;
		}

		//  a single outer ring must come first
		if (rings.positiveCount == 1 && rings.ringCount > 1 && rings.ringCursor.entries[0].delta < 0.0) {
			// Only the single-outer case reorders: the first ring with positive delta is swapped
			// to the front. If none is found, -2004 is returned.
			index = 0;
			while (index < rings.ringCount && !(rings.ringCursor.entries[index].delta > 0.0))
				index++;

			if (index == rings.ringCount) {
				releaseRings(rings);
				rings.positiveCount = 0;
				rings.ringCount = 0;
				return -2004;
			}

			RingEntry first = rings.ringCursor.entries[0];
			rings.ringCursor.entries[0] = rings.ringCursor.entries[index];
			rings.ringCursor.entries[index] = first;
		}

		// One outer ring: every ring is written back to back with no separator, outer first, then
		// each hole. Points are cloned and each ring's own array is dropped as it is consumed.
		if (rings.positiveCount == 1) {
			shape.numPoints = 0;
			for (int r = 0; r < rings.ringCount; r++) {
				for (int i = 0; i < rings.ringCursor.entries[r].numPoints; i++)
					shape.points[shape.numPoints + i] = (SgSimpleIntPoint) rings.ringCursor.entries[r].points.items[i].clone();
				shape.numPoints += rings.ringCursor.entries[r].numPoints;
				rings.ringCursor.entries[r].points = null;
			}

			releaseRings(rings);
			rings.positiveCount = 0;
			rings.ringCount = 0;
			return status;
		}

		// Several outer rings and at least one hole: each hole must be given an outer ring before
		// the groups can be written.
		if (rings.positiveCount < rings.ringCount) {
			// The first sort uses AbsDeltaComparator; for each hole, only outer rings later in
			// this order are searched.
			Arrays.sort(rings.ringCursor.entries, 0, rings.ringCount, new AbsDeltaComparator());

			for (int r = 0; r < rings.ringCount; r++) {
				RingEntry ring = rings.ringCursor.entries[r];
				// Any staging left from earlier use is dropped, so it is built afresh for the
				// current ring.
				if (ring.aux != null)
					ring.aux = null;

				// An outer ring's order is its own index, which becomes the group key for the
				// holes assigned to it.
				if (ring.delta > 0.0) {
					ring.order = r;
				} else {
					//  find the first outer ring that contains the hole's first edge midpoint
					midpoint.x = (ring.points.items[0].x + ring.points.items[1].x) / 2L;
					midpoint.y = (ring.points.items[0].y + ring.points.items[1].y) / 2L;

					// The probe is the midpoint of the hole's first edge, (5,2) for edge (0,0) to
					// (10,4). Only entries after this hole in sorted order are tried.
					for (int c = r + 1; c < rings.ringCount; c++) {
						RingEntry candidate = rings.ringCursor.entries[c];
						// A candidate must be an outer ring whose envelope contains the hole's
						// envelope; only then is the exact point test run.
						if (!(candidate.delta < 0.0) && ring.envelope.minX >= candidate.envelope.minX
								&& ring.envelope.maxX <= candidate.envelope.maxX && ring.envelope.minY >= candidate.envelope.minY
								&& ring.envelope.maxY <= candidate.envelope.maxY) {
							StagedShape ringIndex = candidate.aux;
							// A candidate is staged on first use and the staging kept in aux, so
							// later holes tested against the same outer ring reuse it.
							if (ringIndex == null) {
								candidate.aux = new StagedShape();
								if (candidate.aux == null) {
									shape.numPoints += rings.ringCursor.entries[index].numPoints;
									rings.ringCursor.entries[index].points = null;
								}
								ringIndex = candidate.aux;
								candidate.aux.shape = ringIndex.shape;
								ShapeOps.resetShape(shape.coordRef, ringIndex.shape);
								ringIndex.shape.flags = shape.flags;
								ringIndex.shape.points = (SgSimpleIntPoint[]) candidate.points.items;
								ringIndex.shape.numPoints = candidate.numPoints;
								ringIndex.shape.extent = candidate.envelope;

								int built = RelateEngine.stageShape(candidate.aux, null);
								if (built != 0) {
									releaseRings(rings);
									rings.positiveCount = 0;
									rings.ringCount = 0;
									return built;
								}
							}

							// A positive crossing count puts the midpoint inside the candidate;
							// the hole takes the candidate's index as its order and the search
							// stops at the first such ring.
							if (RelateEngine.countCrossings(midpoint, ringIndex) > 0) {
								ring.order = c;
								break;
							}
						}
					}
				}
			}

			// The second sort, with DeltaOrderComparator, makes rings with equal order adjacent,
			// which the write loop below relies on.
			Arrays.sort(rings.ringCursor.entries, 0, rings.ringCount, new DeltaOrderComparator());
		} else {
			// Only outer rings: each ring forms a group of its own.
			for (int r = 0; r < rings.ringCount; r++)
				rings.ringCursor.entries[r].order = r;
		}

		shape.numPoints = 0;
		// Entries with the same order form one group written back to back; a separator point goes
		// before each group after the first, and 0x100 marks the result as having several parts. r
		// then jumps to the group's last entry so each ring is written once.
		for (int r = 0; r < rings.ringCount; r++) {
			int last = r;
			while (last < rings.ringCount - 1 && rings.ringCursor.entries[last].order == rings.ringCursor.entries[last + 1].order)
				last++;

			if (shape.numPoints > 0) {
				shape.points[shape.numPoints] = new SgSimpleIntPoint();
				SgConstants.setSentinelZero(shape.points[shape.numPoints]);
				shape.numPoints++;
				shape.flags |= 0x100;
			}

			for (int g = r; g <= last; g++) {
				for (int i = 0; i < rings.ringCursor.entries[g].numPoints; i++)
					shape.points[shape.numPoints + i] = (SgSimpleIntPoint) rings.ringCursor.entries[g].points.items[i].clone();
				shape.numPoints += rings.ringCursor.entries[g].numPoints;
				rings.ringCursor.entries[g].points = null;
			}

			r = last;
		}

		return 0;
	}

	/**
	 * Drops each entry's point array and staging, then the cursor itself; a null result or cursor
	 * is ignored. The counts are left for the caller to clear.
	 */
	static void releaseRings(RingResult rings)
	{
		if (rings == null)
			return;

		if (rings.ringCursor == null)
			return;

		for (int i = 0; i < rings.ringCount; i++) {
			if (rings.ringCursor.entries[i].points != null)
				rings.ringCursor.entries[i].points = null;
			if (rings.ringCursor.entries[i].aux != null)
				rings.ringCursor.entries[i].aux = null;
		}

		rings.ringCursor = null;
	}

	/**
	 *	Collects the locations where the measure equals the given value:
	 *	single points into points, segments with a constant measure into lines.
	 */
	static int findMeasure(SgShape shape, long measure, int start, int end, SgShape points, SgShape lines)
	{
		SgIntPoint first = new SgIntPoint();
		SgIntPoint second = new SgIntPoint();
		SgIntPoint hit = new SgIntPoint();

		// Each segment i to i+1 with i from start to end - 1 is examined; end must be a valid
		// index because the final check reads it. Measures come from pointFlags, and lines needs a
		// measure array because separator and copied measures are written into it directly.
		for (int i = start; i < end; i++) {
			// A segment is considered only when the measure lies between its two end measures,
			// inclusive and in either order, and neither end is NULL_VALUE.
			if ((shape.pointFlags[i] >= measure || shape.pointFlags[i + 1] >= measure)
					&& (shape.pointFlags[i] <= measure || shape.pointFlags[i + 1] <= measure)
					&& shape.pointFlags[i + 1] != SgConstants.NULL_VALUE && shape.pointFlags[i] != SgConstants.NULL_VALUE) {
				// Both ends equal the measure: the segment joins lines. A separator starts a new
				// part when lines already has points and the vertex before i did not match, so
				// adjacent flat segments stay in one part.
				if (shape.pointFlags[i] == measure && shape.pointFlags[i + 1] == measure) {
					if (i > 0 && lines.numPoints > 0 && shape.pointFlags[i - 1] != measure) {
						lines.points[lines.numPoints] = new SgSimpleIntPoint();
						SgConstants.setSentinelZero(lines.points[lines.numPoints]);
						lines.pointFlags[lines.numPoints] = 0L;
						if (lines.pointIds != null)
							lines.pointIds[lines.numPoints] = 0L;
						lines.numPoints++;
						lines.flags |= 0x100;
					}
					copyPoint(shape, i, lines, lines.numPoints);
					copyPoint(shape, i + 1, lines, lines.numPoints + 1);
					lines.numPoints += 2;
				} else if (shape.pointFlags[i] == measure) {
					// Only the start equals the measure: the vertex is recorded unless the vertex
					// before it also matched, since then the flat stretch already covers it.
					if (i == start || shape.pointFlags[i - 1] != measure) {
						copyPoint(shape, i, points, points.numPoints);
						points.numPoints++;
						if (points.numPoints > 1)
							points.flags |= 0x100;
					}
				} else if (shape.pointFlags[i + 1] != measure) {
					// Neither end equals the measure, so it lies strictly between them and the
					// crossing point is interpolated. A segment whose end alone matches adds
					// nothing; that vertex is handled as the next segment's start or by the final
					// check.
					getIntPoint(shape, i, first);
					getIntPoint(shape, i + 1, second);
					interpolateAtMeasure(first, second, measure, hit);
					putIntPoint(hit, points, points.numPoints);
					points.numPoints++;
					// 0x100 is set once a second point is added, marking the result as having
					// several parts.
					if (points.numPoints > 1)
						points.flags |= 0x100;
				}
			}
		}

		// The last vertex has no following segment, so it is added here when it matches and the
		// vertex before it did not.
		if (shape.pointFlags[end] == measure && shape.pointFlags[end - 1] != measure) {
			copyPoint(shape, end, points, points.numPoints);
			points.numPoints++;
			if (points.numPoints > 1)
				points.flags |= 0x100;
		}

		return 0;
	}

	/**
	 *	Collects the parts of the shape whose measures lie between fromMeasure and toMeasure.
	 */
	static int findMeasureRange(SgShape shape, long fromMeasure, long toMeasure, int start, int end, SgShape points, SgShape lines)
	{
		ClipState state = new ClipState();
		// continues says whether the line written for the current segment ends on vertex i + 1, so
		// the next segment can extend it; previousContinues carries that into the next iteration.
		int continues = 0;
		int previousContinues = 0;
		SgIntPoint rangeStart = new SgIntPoint();
		SgIntPoint rangeEnd = new SgIntPoint();
		SgIntPoint first = new SgIntPoint();
		SgIntPoint second = new SgIntPoint();

		for (int i = start; i < end; i++) {
			// Segments with a NULL_VALUE measure at either end are skipped without touching
			// previousContinues.
			if (shape.pointFlags[i] == SgConstants.NULL_VALUE || shape.pointFlags[i + 1] == SgConstants.NULL_VALUE)
				continue;

			boolean descending;
			int low;
			int high;
			// low and high index the smaller and larger measure, so each test below is written
			// once for both directions; descending records that low is the later vertex.
			if (shape.pointFlags[i] > shape.pointFlags[i + 1]) {
				descending = true;
				low = i + 1;
				high = i;
			} else {
				descending = false;
				low = i;
				high = i + 1;
			}

			// The whole range lies below or above the segment: nothing is output and any open line
			// is closed.
			if (fromMeasure < shape.pointFlags[low] && toMeasure < shape.pointFlags[low]
					|| fromMeasure > shape.pointFlags[high] && toMeasure > shape.pointFlags[high]) {
				previousContinues = 0;
				continue;
			}

			// A flat segment, or a range covering the whole segment: the full segment is taken and
			// the line may continue into the next one.
			if (shape.pointFlags[low] == shape.pointFlags[high]
					|| fromMeasure <= shape.pointFlags[low] && toMeasure >= shape.pointFlags[high]) {
				state.mode = 1;
				continues = 1;
				getIntPoint(shape, i, rangeStart);
				getIntPoint(shape, i + 1, rangeEnd);
			} else if (fromMeasure > shape.pointFlags[low] && toMeasure < shape.pointFlags[high]) {
				// Range strictly inside the segment: both cut points are interpolated in the
				// segment's own direction, and the line cannot continue.
				state.mode = 1;
				continues = 0;
				getIntPoint(shape, i, first);
				getIntPoint(shape, i + 1, second);
				if (!descending) {
					interpolateAtMeasure(first, second, fromMeasure, rangeStart);
					interpolateAtMeasure(first, second, toMeasure, rangeEnd);
				} else {
					interpolateAtMeasure(first, second, toMeasure, rangeStart);
					interpolateAtMeasure(first, second, fromMeasure, rangeEnd);
				}
			} else if (toMeasure > shape.pointFlags[low] && toMeasure < shape.pointFlags[high] && fromMeasure <= shape.pointFlags[low]) {
				// Only toMeasure cuts the segment. Ascending, the piece runs from vertex i to the
				// cut and stops; descending, it runs from the cut to vertex i + 1 and may
				// continue.
				state.mode = 1;
				if (!descending) {
					continues = 0;
					getIntPoint(shape, i, rangeStart);
					getIntPoint(shape, i, first);
					getIntPoint(shape, i + 1, second);
					interpolateAtMeasure(first, second, toMeasure, rangeEnd);
				} else {
					continues = 1;
					getIntPoint(shape, i, first);
					getIntPoint(shape, i + 1, second);
					interpolateAtMeasure(first, second, toMeasure, rangeStart);
					getIntPoint(shape, i + 1, rangeEnd);
				}
			} else if (fromMeasure > shape.pointFlags[low] && fromMeasure < shape.pointFlags[high] && toMeasure >= shape.pointFlags[high]) {
				// Only fromMeasure cuts the segment, the mirror case: ascending, from the cut to
				// vertex i + 1 and continuing; descending, from vertex i to the cut.
				state.mode = 1;
				if (!descending) {
					continues = 1;
					getIntPoint(shape, i, first);
					getIntPoint(shape, i + 1, second);
					interpolateAtMeasure(first, second, fromMeasure, rangeStart);
					getIntPoint(shape, i + 1, rangeEnd);
				} else {
					continues = 0;
					getIntPoint(shape, i, rangeStart);
					getIntPoint(shape, i, first);
					getIntPoint(shape, i + 1, second);
					interpolateAtMeasure(first, second, fromMeasure, rangeEnd);
				}
			} else if (toMeasure == shape.pointFlags[low] && !descending || fromMeasure == shape.pointFlags[high] && descending) {
				// The range only touches vertex i at one end of the segment, so a single point is
				// recorded (mode 0).
				state.mode = 0;
				continues = 0;
				getIntPoint(shape, i, rangeStart);
			} else {
				previousContinues = 0;
				continue;
			}

			if (state.mode == 0) {
				// The touching point is skipped when the previous segment's line already ends on
				// this vertex.
				if (previousContinues == 0) {
					putIntPoint(rangeStart, points, points.numPoints);
					points.numPoints++;
					if (points.numPoints > 1)
						points.flags |= 0x100;
				}
			} else {
				// A new line part is started, with a separator if lines is not empty, unless the
				// previous segment runs into this one; then only the end point is appended.
				// Measures 0, 10, 20 with range 5 to 15 give one part: the point at m 5, vertex 1,
				// and the point at m 15.
				if (previousContinues == 0 || rangeStart.x != shape.points[i].x && rangeStart.y != shape.points[i].y) {
					if (lines.numPoints > 0) {
						lines.points[lines.numPoints] = new SgSimpleIntPoint();
						SgConstants.setSentinelZero(lines.points[lines.numPoints]);
						lines.pointFlags[lines.numPoints] = 0L;
						if (null != lines.pointIds)
							lines.pointIds[lines.numPoints] = 0L;
						lines.numPoints++;
						lines.flags |= 0x100;
					}
					putIntPoint(rangeStart, lines, lines.numPoints);
					lines.numPoints++;
				}
				putIntPoint(rangeEnd, lines, lines.numPoints);
				lines.numPoints++;
			}

			previousContinues = continues;
		}

		// As in findMeasure, the last vertex is checked on its own when it equals either bound and
		// no line runs into it.
		if (previousContinues == 0 && (fromMeasure == shape.pointFlags[end] || toMeasure == shape.pointFlags[end])) {
			copyPoint(shape, end, points, points.numPoints);
			points.numPoints++;
			if (points.numPoints > 1)
				points.flags |= 0x100;
		}

		return 0;
	}

	/**
	 * Reads a vertex into an SgIntPoint with its measure from pointFlags, which must exist, and
	 * its z from pointIds, or 0 when there are none.
	 */
	static void getIntPoint(SgShape shape, int index, SgIntPoint point)
	{
		point.x = shape.points[index].x;
		point.y = shape.points[index].y;
		point.m = shape.pointFlags[index];
		if (shape.pointIds != null)
			point.z = shape.pointIds[index];
		else
			point.z = 0L;
	}

	/**
	 * Copies one vertex and its measure into a new point object in to; to must have a measure
	 * array, and the id is copied only when to has an id array, in which case from needs one too.
	 */
	static void copyPoint(SgShape from, int fromIndex, SgShape to, int toIndex)
	{
		to.points[toIndex] = new SgSimpleIntPoint();
		to.points[toIndex].x = from.points[fromIndex].x;
		to.points[toIndex].y = from.points[fromIndex].y;
		to.pointFlags[toIndex] = from.pointFlags[fromIndex];
		if (to.pointIds != null)
			to.pointIds[toIndex] = from.pointIds[fromIndex];
	}

	/**
	 * Writes an SgIntPoint back as a vertex: m becomes the measure and z the id when the shape has
	 * ids.
	 */
	static void putIntPoint(SgIntPoint point, SgShape shape, int index)
	{
		shape.points[index] = new SgSimpleIntPoint();
		shape.points[index].x = point.x;
		shape.points[index].y = point.y;
		shape.pointFlags[index] = point.m;
		if (shape.pointIds != null)
			shape.pointIds[index] = point.z;
	}

	/**
	 *	Linearly interpolates the point between from and to at the given measure.
	 */
	static void interpolateAtMeasure(SgIntPoint from, SgIntPoint to, long measure, SgIntPoint result)
	{
		// Nothing is written when any argument is null.
		if (from != null && to != null && result != null) {
			// ratio is the measure's fraction of the way from from.m to to.m; the callers in this
			// class call this only when the two end measures differ.
			double ratio = ((double) measure - from.m) / ((double) to.m - from.m);
			double dx = (to.x - from.x) * ratio;
			// Each delta is rounded half away from zero before truncation. From (0,0) at m 10 to
			// (10,5) at m 20, measure 15 gives ratio 0.5, dx 5 → 5 and dy 2.5 → 3, so the result
			// is (5,3). Z is interpolated the same way.
			double roundedX = dx < 0.0 ? dx - 0.5 : dx + 0.5;
			result.x = from.x + (int) roundedX;
			double dy = (to.y - from.y) * ratio;
			double roundedY = dy < 0.0 ? dy - 0.5 : dy + 0.5;
			result.y = from.y + (int) roundedY;
			double dz = (to.z - from.z) * ratio;
			double roundedZ = dz < 0.0 ? dz - 0.5 : dz + 0.5;
			result.z = from.z + (int) roundedZ;
			result.m = measure;
		}
	}

	/**
	 *	Inserts interpolated points at every interval of measure between the vertices.
	 */
	static int densifyByMeasure(SgShape shape, long interval, int start, int end, SgShape result)
	{
		int status = 0;
		SgIntPoint interpolated = new SgIntPoint();
		SgIntPoint first = new SgIntPoint();
		SgIntPoint second = new SgIntPoint();

		// Capacity checks compare numPoints with result.version; the arrays grow only when the
		// next write would not fit. The start vertex is written first, and each later vertex
		// follows the points inserted before it.
		if (result.numPoints >= result.version) {
			status = ShapeFlags.ensureCapacity(result, result.numPoints + 1, result.pointIds != null, result.pointFlags != null);
			if (status != 0)
				return status;
		}

		copyPoint(shape, start, result, result.numPoints++);

		for (int i = start; i < end; i++) {
			getIntPoint(shape, i, first);
			getIntPoint(shape, i + 1, second);

			// With a NULL_VALUE measure at either end nothing is inserted and only the end vertex
			// is appended, so gaps in the measures pass through unchanged.
			if (first.m == SgConstants.NULL_VALUE || second.m == SgConstants.NULL_VALUE) {
				if (result.numPoints + 1 >= result.version) {
					status = ShapeFlags.ensureCapacity(result, result.numPoints + 1, result.pointIds != null, result.pointFlags != null);
					if (status != 0)
						return status;
				}
				putIntPoint(second, result, result.numPoints);
				result.numPoints++;
				continue;
			}

			if (shape.pointFlags[i] < shape.pointFlags[i + 1]) {
				// Ascending measures: points go at the start measure plus each multiple of
				// interval, strictly below the end measure. From m 0 to m 25 with interval 10 this
				// inserts m 10 and m 20, then vertex m 25 follows.
				for (long m = shape.pointFlags[i] + interval; m < shape.pointFlags[i + 1]; m += interval) {
					interpolateAtMeasure(first, second, m, interpolated);
					if (result.numPoints >= result.version) {
						status = ShapeFlags.ensureCapacity(result, result.numPoints + 1, result.pointIds != null, result.pointFlags != null);
						if (status != 0)
							return status;
					}
					putIntPoint(interpolated, result, result.numPoints);
					result.numPoints++;
				}
			} else if (shape.pointFlags[i] > shape.pointFlags[i + 1]) {
				// Descending measures step down the same way; equal measures insert nothing.
				for (long m = shape.pointFlags[i] - interval; m > shape.pointFlags[i + 1]; m -= interval) {
					interpolateAtMeasure(first, second, m, interpolated);
					if (result.numPoints >= result.version) {
						status = ShapeFlags.ensureCapacity(result, result.numPoints + 1, result.pointIds != null, result.pointFlags != null);
						if (status != 0)
							return status;
					}
					putIntPoint(interpolated, result, result.numPoints);
					result.numPoints++;
				}
			}

			if (result.numPoints >= result.version) {
				status = ShapeFlags.ensureCapacity(result, result.numPoints + 1, result.pointIds != null, result.pointFlags != null);
				if (status != 0)
					return status;
			}
			// The segment's end vertex is always copied, so each original vertex from start to end
			// appears in result.
			copyPoint(shape, i + 1, result, result.numPoints);
			result.numPoints++;
		}

		return status;
	}

	/**
	 *	Allocates the output shapes of a split operation.
	 */
	static int prepareSplit(SgShape shape, SgShape splitter, SgShape outShape, ShapeArrayHolder pieces, SgShape lineShape)
	{
		// One capacity serves all outputs: the larger input point count, which bounds how many
		// points the point-sorting splits can place in any one output.
		int max = Math.max(shape.numPoints, splitter.numPoints);

		ShapeFlags.reset(outShape);
		ShapeFlags.reset(lineShape);

		int status = ShapeFlags.ensureCapacity(outShape, max, false, false);
		if (status != 0)
			return status;

		status = ShapeFlags.ensureCapacity(lineShape, max, false, false);
		if (status != 0)
			return status;

		// pieces gets exactly one shape, in the input's reference, for the points the two inputs
		// share.
		pieces.set(new SgShape[1], 0);
		if (pieces.data == null)
			return -2018;

		pieces.data[0] = new SgShape();
		status = ShapeOps.resetShape(shape.coordRef, pieces.data[0]);
		if (status != 0)
			return status;

		status = ShapeFlags.ensureCapacity(pieces.data[0], max, false, false);
		if (status != 0) {
			ShapeAllocator.free(pieces.data[0]);
			return status;
		}

		return status;
	}

	/**
	 * Undoes prepareSplit after a failure: resets both outputs and frees the single piece. Null
	 * outputs are skipped, but pieces itself must not be null.
	 */
	static void cleanupSplit(SgShape outShape, ShapeArrayHolder pieces, SgShape lineShape)
	{
		if (outShape != null)
			ShapeFlags.reset(outShape);

		if (pieces.data != null) {
			if (pieces.data[0] != null)
				ShapeAllocator.free(pieces.data[0]);
			pieces.data = null;
		}

		if (lineShape != null)
			ShapeFlags.reset(lineShape);
	}

	/**
	 *	Splits the points of inShape by whether they coincide with a point of splitters.
	 */
	static int splitPolygon(SgShape inShape, SgShape splitters, IntRef shapeType, SgShape outShape,
			ShapeArrayHolder pieces, SgShape lineShape)
	{
		int status = prepareSplit(inShape, splitters, outShape, pieces, lineShape);
		if (status != 0)
			return status;

		SgShape shared = pieces.data[0];

		// Each input point is compared with every splitter point for exact x and y equality; a
		// match goes to the shared piece, anything else to outShape. The cost grows with the
		// product of the two point counts.
		for (int i = 0; i < inShape.numPoints; i++) {
			boolean found = false;
			for (int j = 0; j < splitters.numPoints; j++) {
				if (inShape.points[i].x == splitters.points[j].x && inShape.points[i].y == splitters.points[j].y) {
					shared.points[shared.numPoints] = new SgSimpleIntPoint();
					shared.points[shared.numPoints].x = inShape.points[i].x;
					shared.points[shared.numPoints].y = inShape.points[i].y;
					shared.numPoints++;
					found = true;
					break;
				}
			}

			if (!found) {
				outShape.points[outShape.numPoints] = new SgSimpleIntPoint();
				outShape.points[outShape.numPoints].x = inShape.points[i].x;
				outShape.points[outShape.numPoints].y = inShape.points[i].y;
				outShape.numPoints++;
			}
		}

		// Splitter points that matched no shared point go to lineShape.
		for (int j = 0; j < splitters.numPoints; j++) {
			boolean found = false;
			for (int k = 0; k < shared.numPoints; k++) {
				if (shared.points[k].x == splitters.points[j].x && shared.points[k].y == splitters.points[j].y) {
					found = true;
					break;
				}
			}

			if (!found) {
				lineShape.points[lineShape.numPoints] = new SgSimpleIntPoint();
				lineShape.points[lineShape.numPoints].x = splitters.points[j].x;
				lineShape.points[lineShape.numPoints].y = splitters.points[j].y;
				lineShape.numPoints++;
			}
		}

		// Each non-empty output gets flag 257 for two or more points or 1 for one, then topology;
		// any topology failure clears everything and returns -2004.
		if (outShape.numPoints > 0) {
			if (outShape.numPoints > 1)
				outShape.flags = 257;
			else
				outShape.flags = 1;

			status = RingTopologyBuilder.prepareShape(outShape);
			if (status != 0) {
				cleanupSplit(outShape, pieces, lineShape);
				return -2004;
			}
		}

		// With no shared points, the piece is freed, pieces.data becomes null and shapeType is
		// left unchanged; otherwise shapeType is set to 1.
		if (shared.numPoints < 1) {
			ShapeAllocator.free(shared);
			pieces.data = null;
		} else {
			if (shared.numPoints > 1)
				shared.flags = 257;
			else
				shared.flags = 1;

			status = RingTopologyBuilder.prepareShape(shared);
			if (status != 0) {
				cleanupSplit(outShape, pieces, lineShape);
				return -2004;
			}

			shapeType.value = 1;
		}

		if (lineShape.numPoints > 0) {
			if (lineShape.numPoints > 1)
				lineShape.flags = 257;
			else
				lineShape.flags = 1;

			status = RingTopologyBuilder.prepareShape(lineShape);
			if (status != 0) {
				// shapeType is set back to 0 because the cleanup discards the shared piece it
				// described.
				shapeType.value = 0;
				cleanupSplit(outShape, pieces, lineShape);
				return -2004;
			}
		}

		return status;
	}

	/**
	 *	Splits the points of inShape by whether they lie on a segment of line.
	 */
	static int splitByPoints(SgShape inShape, SgShape line, IntRef shapeType, SgShape outShape,
			ShapeArrayHolder pieces, SgShape lineShape)
	{
		BooleanArrayHolder onLine = new BooleanArrayHolder();
		GeomPoint segment = new GeomPoint();

		int status = prepareSplit(inShape, line, outShape, pieces, lineShape);
		if (status != 0)
			return status;

		SgShape shared = pieces.data[0];

		// onLine marks input points found on any segment; once marked, a point is skipped for the
		// remaining segments.
		onLine.assign(new boolean[inShape.numPoints], 0);
		if (onLine == null) {
			cleanupSplit(outShape, pieces, lineShape);
			return -2018;
		}

		for (int i = 0; i < inShape.numPoints; i++)
			onLine.data[i] = false;

		for (int s = 0; s < line.numPoints - 1; s++) {
			//  skip the part separator
			if (SgConstants.isSentinelZero(line.points[s + 1])) {
				// Stepping s past the separator makes the next segment start at the next part's
				// first point: for A, B, separator, C, D the segments tested are A–B and C–D.
				s++;
				continue;
			}

			segment.start = line.points[s];
			segment.end = line.points[s + 1];
			// The segment's bounding box is a cheap filter before the exact on-segment test.
			long minX = Math.min(segment.start.x, segment.end.x);
			long maxX = Math.max(segment.start.x, segment.end.x);
			long minY = Math.min(segment.start.y, segment.end.y);
			long maxY = Math.max(segment.start.y, segment.end.y);

			for (int i = 0; i < inShape.numPoints; i++) {
				if (!onLine.data[i] && inShape.points[i].x >= minX && inShape.points[i].x <= maxX
						&& inShape.points[i].y >= minY && inShape.points[i].y <= maxY
						&& PolygonMath.pointOnSegment(segment, inShape.points[i]) != 0)
					onLine.data[i] = true;
			}
		}

		// Marked points go to the shared piece and the rest to outShape, in input order. lineShape
		// receives nothing in this method and stays empty.
		for (int i = 0; i < inShape.numPoints; i++) {
			if (onLine.data[i]) {
				shared.points[shared.numPoints] = new SgSimpleIntPoint();
				shared.points[shared.numPoints].x = inShape.points[i].x;
				shared.points[shared.numPoints].y = inShape.points[i].y;
				shared.numPoints++;
			} else {
				outShape.points[outShape.numPoints] = new SgSimpleIntPoint();
				outShape.points[outShape.numPoints].x = inShape.points[i].x;
				outShape.points[outShape.numPoints].y = inShape.points[i].y;
				outShape.numPoints++;
			}
		}

		if (outShape.numPoints > 0) {
			if (outShape.numPoints > 1)
				outShape.flags = 257;
			else
				outShape.flags = 1;

			status = RingTopologyBuilder.prepareShape(outShape);
			if (status != 0) {
				cleanupSplit(outShape, pieces, lineShape);
				return -2004;
			}
		}

		// No shared points: the piece is freed and the status from outShape is returned with
		// shapeType unchanged.
		if (shared.numPoints < 1) {
			ShapeAllocator.free(shared);
			pieces.data = null;
			return status;
		}

		if (shared.numPoints > 1)
			shared.flags = 257;
		else
			shared.flags = 1;

		status = RingTopologyBuilder.prepareShape(shared);
		if (status != 0) {
			cleanupSplit(outShape, pieces, lineShape);
			return -2004;
		}

		shapeType.value = 1;
		return status;
	}

	/**
	 *	Splits the points of inShape by whether they lie inside or on polygon.
	 */
	static int splitByRing(SgShape inShape, SgShape polygon, IntRef shapeType, SgShape outShape,
			ShapeArrayHolder pieces, SgShape lineShape)
	{
		IntHolder relation = new IntHolder();
		int[][] matrix = new int[3][3];
		// probe is a one-point shape in the input's reference, refilled for each tested point so
		// the overlay can compare a single point with the polygon.
		SgShape probe = new SgShape();
		probe.flags = 1;
		probe.numPoints = 1;
		probe.coordRef = inShape.coordRef;
		probe.points = new SgSimpleIntPoint[1];
		if (probe.points == null)
			return -2018;

		int status = prepareSplit(inShape, polygon, outShape, pieces, lineShape);
		if (status != 0) {
			probe.points = null;
			return status;
		}

		SgShape shared = pieces.data[0];

		for (int i = 0; i < inShape.numPoints; i++) {
			boolean inside = false;
			// Points outside the polygon's extent go to outShape without running the overlay.
			if (inShape.points[i].x >= polygon.extent.minX && inShape.points[i].x <= polygon.extent.maxX
					&& inShape.points[i].y >= polygon.extent.minY && inShape.points[i].y <= polygon.extent.maxY) {
				probe.points[0] = new SgSimpleIntPoint();
				probe.points[0].x = inShape.points[i].x;
				probe.points[0].y = inShape.points[i].y;
				// The probe's extent collapses to the point itself.
				probe.extent.minX = probe.points[0].x;
				probe.extent.maxX = probe.points[0].x;
				probe.extent.minY = probe.points[0].y;
				probe.extent.maxY = probe.points[0].y;

				status = ShapeFlags.overlay(probe, polygon, matrix, relation);
				if (status != 0) {
					probe.points = null;
					cleanupSplit(outShape, pieces, lineShape);
					return status;
				}

				// A point counts as inside when the relation has any of the bits 0x800, 2 or 4;
				// every other relation sends it to outShape.
				if ((0x800 & relation.value) != 0 || (2 & relation.value) != 0 || (4 & relation.value) != 0)
					inside = true;
			}

			if (inside) {
				shared.points[shared.numPoints] = new SgSimpleIntPoint();
				shared.points[shared.numPoints].x = inShape.points[i].x;
				shared.points[shared.numPoints].y = inShape.points[i].y;
				shared.numPoints++;
			} else {
				outShape.points[outShape.numPoints] = new SgSimpleIntPoint();
				outShape.points[outShape.numPoints].x = inShape.points[i].x;
				outShape.points[outShape.numPoints].y = inShape.points[i].y;
				outShape.numPoints++;
			}
		}

		if (outShape.numPoints > 0) {
			if (outShape.numPoints > 1)
				outShape.flags = 257;
			else
				outShape.flags = 1;

			status = RingTopologyBuilder.prepareShape(outShape);
			if (status != 0) {
				probe.points = null;
				cleanupSplit(outShape, pieces, lineShape);
				return -2004;
			}
		}

		if (shared.numPoints < 1) {
			ShapeAllocator.free(shared);
			pieces.data = null;
			probe.points = null;
			return status;
		}

		if (shared.numPoints > 1)
			shared.flags = 257;
		else
			shared.flags = 1;

		status = RingTopologyBuilder.prepareShape(shared);
		if (status != 0) {
			probe.points = null;
			cleanupSplit(outShape, pieces, lineShape);
			return -2004;
		}

		shapeType.value = 1;
		probe.points = null;
		return status;
	}

	/**
	 *	Splits inShape with a region splitter.
	 */
	static int splitByRegion(SgShape inShape, SgShape splitter, IntRef pieceCount, SgShape outShape,
			ShapeArrayHolder pieces, SgShape lineShape)
	{
		ShapeTriple parts = new ShapeTriple();

		// All outputs are cleared first, so on an early failure the caller gets empty results and
		// a zero count.
		ShapeFlags.reset(outShape);
		ShapeFlags.reset(lineShape);
		pieces.data = null;
		pieceCount.value = 0;

		SgShape extra = new SgShape();
		int status = ShapeOverlay.overlay(inShape, splitter, parts, extra);
		if (status != 0)
			return status;
		// The crossing points come back in extra; none leaves it empty.
		if (extra.numPoints == 0)
			extra = null;

		// The triple's second shape becomes outShape, the first and extra become pieces, and the
		// third becomes lineShape.
		if (parts.second != null) {
			status = cloneShape(parts.second, outShape);
			if (status != 0) {
				SpatialOpsA.releaseTriple(parts);
				return status;
			}
		}

		// pieces is sized to how many of first and extra exist: with both, first goes to slot 0
		// and extra to slot 1; with only extra, it goes to slot 0. pieceCount.value doubles as the
		// next free slot.
		int count = 0;
		if (parts.first != null)
			count++;
		if (extra != null)
			count++;

		if (count != 0) {
			pieces.set(new SgShape[count], 0);
			if (pieces.data == null) {
				ShapeFlags.reset(outShape);
				SpatialOpsA.releaseTriple(parts);
				return -2018;
			}
		}

		if (parts.first != null) {
			pieces.data[0] = new SgShape();
			if (ShapeOps.resetShape(inShape.coordRef, pieces.data[0]) != 0) {
				ShapeFlags.reset(outShape);
				pieces.data = null;
				SpatialOpsA.releaseTriple(parts);
				return -2018;
			}

			status = cloneShape(parts.first, pieces.data[0]);
			if (status != 0) {
				ShapeFlags.reset(outShape);
				ShapeAllocator.free(pieces.data[0]);
				pieces.data = null;
				SpatialOpsA.releaseTriple(parts);
				return status;
			}

			pieceCount.value++;
		}

		if (extra != null) {
			pieces.data[pieceCount.value] = new SgShape();
			if (ShapeOps.resetShape(inShape.coordRef, pieces.data[pieceCount.value]) != 0) {
				ShapeFlags.reset(outShape);
				if (pieceCount.value != 0)
					ShapeAllocator.free(pieces.data[0]);
				pieces.data = null;
				pieceCount.value = 0;
				SpatialOpsA.releaseTriple(parts);
				return -2018;
			}

			status = cloneShape(extra, pieces.data[pieceCount.value]);
			if (status != 0) {
				ShapeFlags.reset(outShape);
				for (int i = 0; i < pieceCount.value; i++)
					ShapeAllocator.free(pieces.data[i]);
				pieces.data = null;
				pieceCount.value = 0;
				SpatialOpsA.releaseTriple(parts);
				return status;
			}

			pieceCount.value++;
		}

		// A failure on the third shape undoes everything built so far, including each piece, so
		// the caller never gets a partial split.
		if (parts.third != null) {
			status = cloneShape(parts.third, lineShape);
			if (status != 0) {
				ShapeFlags.reset(outShape);
				ShapeFlags.reset(lineShape);
				if (pieceCount.value != 0) {
					for (int i = 0; i < pieceCount.value; i++)
						ShapeAllocator.free(pieces.data[i]);
					pieces.data = null;
					pieceCount.value = 0;
				}
				SpatialOpsA.releaseTriple(parts);
				return status;
			}
		}

		SpatialOpsA.releaseTriple(parts);
		return status;
	}

	/**
	 *	Splits inShape along the boundary of splitter.
	 */
	static int splitByBoundary(SgShape inShape, SgShape splitter, IntRef pieceCount, SgShape outShape,
			ShapeArrayHolder pieces, SgShape lineShape)
	{
		ShapeTriple parts = new ShapeTriple();

		ShapeFlags.reset(outShape);
		ShapeFlags.reset(lineShape);
		pieces.data = null;

		// The splitter goes first to the line–polygon overlay; the result's second shape becomes
		// outShape and its first the single piece. The third shape is not used and lineShape stays
		// empty.
		int status = LinePolygonOverlay.overlay(splitter, inShape, parts);
		if (status != 0)
			return status;

		if (parts.second != null) {
			status = cloneShape(parts.second, outShape);
			if (status != 0) {
				SpatialOpsA.releaseTriple(parts);
				return status;
			}
		}

		if (parts.first != null) {
			pieces.set(new SgShape[1], 0);
			if (pieces.data == null) {
				ShapeFlags.reset(outShape);
				SpatialOpsA.releaseTriple(parts);
				return -2018;
			}

			pieces.data[0] = new SgShape();
			if (ShapeOps.resetShape(inShape.coordRef, pieces.data[0]) != 0) {
				ShapeFlags.reset(outShape);
				pieces.data = null;
				SpatialOpsA.releaseTriple(parts);
				return -2018;
			}

			status = cloneShape(parts.first, pieces.data[0]);
			if (status != 0) {
				ShapeFlags.reset(outShape);
				ShapeAllocator.free(pieces.data[0]);
				pieces.data = null;
				SpatialOpsA.releaseTriple(parts);
				return status;
			}

			// pieceCount is set only when a piece exists; this method does not clear it at the
			// start.
			pieceCount.value = 1;
		}

		SpatialOpsA.releaseTriple(parts);
		return status;
	}

	/**
	 *	Splits inShape into the parts outside, inside and on the boundary of clipShape.
	 */
	static int splitByEnvelope(SgShape inShape, SgShape clipShape, IntRef pieceCount, SgShape outShape,
			ShapeArrayHolder pieces, SgShape lineShape)
	{
		ShapeTriple parts = new ShapeTriple();

		ShapeFlags.reset(outShape);
		ShapeFlags.reset(lineShape);
		pieces.data = null;

		// The same overlayRange call as clipShapes, but all three results are kept: second to
		// outShape, first to the single piece and third to lineShape.
		int status = SpatialOpsA.overlayRange(inShape, clipShape, parts, 0.5, 1E12);
		if (status != 0)
			return status;

		if (null != parts.second) {
			status = cloneShape(parts.second, outShape);
			if (status != 0) {
				SpatialOpsA.releaseTriple(parts);
				return status;
			}

			// Each copied result with the pending bit gets its topology built and the bit cleared;
			// the status of the last such step is what the method returns.
			if ((outShape.state & SgConstants.FLAG_PENDING) != 0) {
				status = RingTopologyBuilder.prepareShape(outShape);
				outShape.state &= ~SgConstants.FLAG_PENDING;
			}
		}

		if (parts.first != null) {
			pieces.set(new SgShape[1], 0);
			if (pieces == null) {
				ShapeFlags.reset(outShape);
				SpatialOpsA.releaseTriple(parts);
				return -2018;
			}

			pieces.data[0] = new SgShape();
			if (ShapeOps.resetShape(inShape.coordRef, pieces.data[0]) != 0) {
				ShapeFlags.reset(outShape);
				pieces.data = null;
				SpatialOpsA.releaseTriple(parts);
				return -2018;
			}

			status = cloneShape(parts.first, pieces.data[0]);
			if (status != 0) {
				ShapeFlags.reset(outShape);
				ShapeAllocator.free(pieces.data[0]);
				pieces.data = null;
				SpatialOpsA.releaseTriple(parts);
				return status;
			}

			if ((pieces.data[0].state & SgConstants.FLAG_PENDING) != 0) {
				status = RingTopologyBuilder.prepareShape(pieces.data[0]);
				pieces.data[0].state &= ~SgConstants.FLAG_PENDING;
			}

			pieceCount.value = 1;
		}

		if (null != parts.third) {
			status = cloneShape(parts.third, lineShape);
			if (status != 0) {
				ShapeFlags.reset(outShape);
				ShapeFlags.reset(lineShape);
				if (pieces.data != null) {
					ShapeAllocator.free(pieces.data[0]);
					pieces.data = null;
					pieceCount.value = 0;
				}
				SpatialOpsA.releaseTriple(parts);
				return status;
			}

			if ((lineShape.state & SgConstants.FLAG_PENDING) != 0) {
				status = RingTopologyBuilder.prepareShape(lineShape);
				lineShape.state &= ~SgConstants.FLAG_PENDING;
			}
		}

		SpatialOpsA.releaseTriple(parts);
		return status;
	}

	/**
	 *	Copies the closed rings of shape into result; open parts are broken
	 *	into the closed loops they contain.
	 */
	static int copyRings(SgShape shape, SgShape result)
	{
		int status = 0;
		// Ids and measures are copied only when result already has arrays for them; result is
		// refilled from index 0.
		boolean hasIds = result.pointIds != null;
		boolean hasFlags = result.pointFlags != null;
		result.numPoints = 0;

		int numParts = ShapeFlags.countMarked(shape);
		if (numParts < 1)
			return -2008;

		int offset = 0;
		for (int part = 1; part <= numParts; part++) {
			int partLen = ShapeFlags.partLength(shape, offset);
			if (partLen < 1)
				return -2008;

			int last = offset + partLen - 1;
			// A part whose first and last points differ is open, and it is broken into the closed
			// loops it contains.
			if (shape.points[offset].x != shape.points[last].x || shape.points[offset].y != shape.points[last].y) {
				int loopStart = offset;
				int loopEnd = last;
				while (loopStart < last) {
					// From loopStart, the furthest later point equal to it is found and that
					// stretch is copied as one loop; scanning resumes after it. For A B C A D E D
					// this gives A B C A and D E D. A start with no later match fails with -2008,
					// and a single point left at the very end is dropped, so A B A C gives A B A.
					while (loopEnd > loopStart && (shape.points[loopStart].x != shape.points[loopEnd].x
							|| shape.points[loopStart].y != shape.points[loopEnd].y))
						loopEnd--;

					if (loopEnd == loopStart)
						return -2008;

					int count = loopEnd - loopStart + 1;
					// Room is checked against result.version, counting one extra slot for a
					// separator.
					if (result.numPoints + count + 1 > result.version) {
						status = ShapeFlags.ensureCapacity(result, result.numPoints + count + 1, hasIds, hasFlags);
						if (status != 0)
							return status;
					}

					// Each loop after the first is preceded by a separator point with id 0 and
					// measure NULL_VALUE.
					if (result.numPoints > 0) {
						result.points[result.numPoints] = new SgSimpleIntPoint();
						SgConstants.setSentinelZero(result.points[result.numPoints]);
						if (result.pointIds != null)
							result.pointIds[result.numPoints] = 0L;
						if (result.pointFlags != null)
							result.pointFlags[result.numPoints] = SgConstants.NULL_VALUE;
						result.numPoints++;
					}

					for (int i = 0; i < count; i++)
						result.points[result.numPoints + i] = (SgSimpleIntPoint) shape.points[loopStart + i].clone();

					if (hasIds)
						System.arraycopy(shape.pointIds, loopStart, result.pointIds, result.numPoints, count);
					if (hasFlags)
						System.arraycopy(shape.pointFlags, loopStart, result.pointFlags, result.numPoints, count);

					result.numPoints += count;
					loopStart = loopEnd + 1;
					loopEnd = last;
				}
			} else {
				// A closed part is copied whole, under the same separator rule.
				if (result.numPoints + partLen + 1 > result.version) {
					status = ShapeFlags.ensureCapacity(result, result.numPoints + partLen + 1, hasIds, hasFlags);
					if (status != 0)
						return status;
				}

				if (result.numPoints > 0) {
					result.points[result.numPoints] = new SgSimpleIntPoint();
					SgConstants.setSentinelZero(result.points[result.numPoints]);
					if (null != result.pointIds)
						result.pointIds[result.numPoints] = 0L;
					if (null != result.pointFlags)
						result.pointFlags[result.numPoints] = SgConstants.NULL_VALUE;
					result.numPoints++;
				}

				for (int i = 0; i < partLen; i++)
					result.points[result.numPoints + i] = (SgSimpleIntPoint) shape.points[offset + i].clone();

				if (hasIds)
					System.arraycopy(shape.pointIds, offset, result.pointIds, result.numPoints, partLen);
				if (hasFlags)
					System.arraycopy(shape.pointFlags, offset, result.pointFlags, result.numPoints, partLen);

				result.numPoints += partLen;
			}

			// Input parts are stepped with one separator point between them, whatever the shape
			// type.
			offset += partLen + 1;
		}

		return status;
	}

	/**
	 * True when the flagged bit of state is set, as setFlag does.
	 */
	static boolean isFlagged(SgShape shape)
	{
		return (shape.state & SgConstants.FLAG_FLAGGED) != 0;
	}

	/**
	 *	Converts the shape's coordinates from the space of ref into its own coordinate reference.
	 */
	static int transformShape(SgCoordRef ref, SgShape shape)
	{
		ShapePointCursor shapePoints = new ShapePointCursor();
		DoubleArrayHolder zData = new DoubleArrayHolder();
		DoubleArrayHolder measures = new DoubleArrayHolder();
		PointCursor cursor = new PointCursor();
		LongArrayHolder ids = new LongArrayHolder();
		LongArrayHolder flags = new LongArrayHolder();

		// Converts in place: each part is decoded with ref into doubles and re-encoded with the
		// shape's own reference into the same slots, so the shape must already hold the target
		// reference.
		int numParts = ShapeFlags.countMarked(shape);
		if (numParts < 1)
			return -2008;

		shapePoints.setArray(new SgSimpleShapePoint[shape.numPoints], 0);
		if (shapePoints == null)
			return -2018;

		if (shape.pointIds != null) {
			zData.set(new double[shape.numPoints], 0);
			if (zData == null)
				return -2018;
		}

		if (shape.pointFlags != null) {
			measures.set(new double[shape.numPoints], 0);
			if (measures == null)
				return -2018;
		}

		// Parts are stepped as in projectShape: back to back for shapes with bit 1 set, otherwise
		// with one separator.
		int partGap = (1 & shape.flags) != 0 ? 0 : 1;
		int offset = 0;
		for (int part = 0; part < numParts; part++) {
			int partLen = ShapeFlags.partLength(shape, offset);
			if (partLen < 1)
				return -2008;

			cursor.set(shape.points, offset);
			// Ids and measures are converted only when the shape has them, tracked by whether the
			// double buffers were allocated.
			if (zData.array != null)
				ids.set(shape.pointIds, offset);
			if (measures.array != null)
				flags.set(shape.pointFlags, offset);

			int status = CoordConverter.toShapePoints(ref, partLen, false, cursor, zData.array != null ? ids : null,
					measures.array != null ? flags : null, shapePoints, zData, measures);
			if (status != 0)
				return status;

			// The cursors are set back to the part's start so the new values replace the ones just
			// read.
			cursor.set(shape.points, offset);
			if (zData.array != null)
				ids.set(shape.pointIds, offset);
			if (measures.array != null)
				flags.set(shape.pointFlags, offset);

			status = CoordConverter.toIntPoints(shape.coordRef, partLen, shapePoints, zData, measures, cursor,
					zData.array != null ? ids : null, measures.array != null ? flags : null);
			if (status != 0)
				return status;

			offset += partLen + partGap;
		}

		return 0;
	}

	/**
	 *	Clips a geographic shape to the world extent and applies the geographic
	 *	transformation in the given direction (3: forward, 4: reverse).
	 */
	static int projectGeographic(SgCoordRef ref, SgShape shape, PeGeogTransformations geoXforms, int direction)
	{
		SgShapeEnvelope envelope = new SgShapeEnvelope();
		SgCoordRef savedRef = new SgCoordRef();
		ShapePointCursor shapePoints = new ShapePointCursor();
		DoubleArrayHolder zData = new DoubleArrayHolder();
		DoubleArrayHolder measures = new DoubleArrayHolder();
		double tolerance = 1e-05;
		PointCursor cursor = new PointCursor();
		LongArrayHolder ids = new LongArrayHolder();
		LongArrayHolder flags = new LongArrayHolder();

		// source is a copy of the shape under ref; it is the clip's input, and the clip then
		// rewrites shape itself.
		SgShape source = new SgShape();
		int status = ShapeOps.resetShape(ref, source);
		if (status != 0)
			return status;

		status = ShapeOps.cloneShape(shape, source);
		if (status != 0) {
			ShapeAllocator.free(source);
			return status;
		}

		CoordRefUtils.assignRef(source.coordRef, ref);

		status = CoordRefUtils.initRef(savedRef);
		if (status != 0) {
			ShapeAllocator.free(source);
			return status;
		}

		// The shape's own target reference is kept in savedRef and replaced by ref for the clip,
		// so the clipped result is written in source space; it is restored right after.
		CoordRefUtils.assignRef(savedRef, shape.coordRef);
		CoordRefUtils.assignRef(shape.coordRef, ref);

		try {
			double unitFactor = ((PeGeographicCS) ref.coordSys).getUnit().getUnitFactor();
			// The clip envelope is ±piValue × (1 - 1e-5) in x and ±piValue / 2 in y, divided by
			// unitFactor into the source unit, so x stops just short of ±piValue.
			envelope.maxX = SgConstants.piValue * (1.0 - tolerance);
			envelope.minX = -envelope.maxX;
			envelope.maxY = SgConstants.piValue / 2.0;
			envelope.minY = -envelope.maxY;
			envelope.maxX /= unitFactor;
			envelope.minX /= unitFactor;
			envelope.maxY /= unitFactor;
			envelope.minY /= unitFactor;

			// The source copy and saved reference are released whether or not the clip succeeded.
			status = EnvelopeClipper.clip(source, envelope, shape);
			CoordRefUtils.assignRef(shape.coordRef, savedRef);
			ShapeAllocator.free(source);
			CoordRefUtils.clearRef(savedRef);
			if (status != 0)
				return status;

			int numParts = ShapeFlags.countMarked(shape);
			if (numParts < 1)
				return -2008;

			shapePoints.setArray(new SgSimpleShapePoint[shape.numPoints], 0);
			if (shapePoints == null)
				return -2018;

			if (shape.pointIds != null) {
				zData.set(new double[shape.numPoints], 0);
				if (zData == null)
					return -2018;
			}

			if (shape.pointFlags != null) {
				measures.set(new double[shape.numPoints], 0);
				if (measures == null)
					return -2018;
			}

			double[] coords = new double[shape.numPoints * 2];
			if (null == coords)
				return -2018;

			int partGap = (1 & shape.flags) != 0 ? 0 : 1;
			int offset = 0;
			for (int part = 0; part < numParts; part++) {
				int partLen = ShapeFlags.partLength(shape, offset);
				if (partLen < 1)
					return -2008;

				cursor.set(shape.points, offset);
				if (zData.array != null)
					ids.set(shape.pointIds, offset);
				else
					ids.clear();

				if (measures.array != null)
					flags.set(shape.pointFlags, offset);
				else
					flags.clear();

				// Each part is decoded with ref, since the clipped integers are in source space.
				status = CoordConverter.toShapePoints(ref, partLen, false, cursor, ids, flags, shapePoints, zData, measures);
				if (status != 0)
					return status;

				copyPointsToCoords(partLen, shapePoints, coords);

				// Direction 3 applies the transformation forward and 4 in reverse; any other value
				// leaves the coordinates unchanged, so the part is only re-encoded from ref into
				// the shape's reference. projectShape passes 0 when it has no transformation
				// object.
				if (direction == 3) {
					if (PeCSTransformations.geog1ToGeog2(geoXforms, partLen, coords, null) != partLen)
						status = -2026;
					else
						status = 0;
				}

				if (direction == 4) {
					if (PeCSTransformations.geog2ToGeog1(geoXforms, partLen, coords, null) != partLen)
						status = -2026;
					else
						status = 0;
				}

				if (status != 0)
					return status;

				copyCoordsToPoints(partLen, coords, shapePoints);

				cursor.set(shape.points, offset);
				if (zData.array != null)
					ids.set(shape.pointIds, offset);
				if (measures != null)
					flags.set(shape.pointFlags, offset);

				// Re-encoding uses the shape's reference, the target one again, and writes over
				// the part's own slots.
				status = CoordConverter.toIntPoints(shape.coordRef, partLen, shapePoints, zData, measures, cursor,
						zData.array != null ? ids : null, measures != null ? flags : null);
				if (status != 0)
					return status;

				offset += partLen + partGap;
			}
		} catch (PeProjectionException e) {
			return e.getErrorCode();
		}

		return 0;
	}

	/**
	 * Writes interleaved pairs back: point i takes x from coords[2i] and y from coords[2i+1], so
	 * point 2 reads coords[4] and coords[5]. The point objects must already exist in the array.
	 */
	static void copyCoordsToPoints(int count, double[] coords, ShapePointCursor points)
	{
		for (int i = 0; i < count; i++) {
			points.array[i].x = coords[i * 2 + 0];
			points.array[i].y = coords[i * 2 + 1];
		}
	}

	/**
	 * Flattens the first count points into x, y pairs, the inverse of copyCoordsToPoints; coords
	 * needs room for 2 × count values.
	 */
	static void copyPointsToCoords(int count, ShapePointCursor points, double[] coords)
	{
		for (int i = 0; i < count; i++) {
			coords[i * 2 + 0] = points.array[i].x;
			coords[i * 2 + 1] = points.array[i].y;
		}
	}

	/**
	 *	Sets line coordinates on a shape; partOffsets holds the first point index of each part.
	 */
	static int setCoords(int numPoints, int numParts, IntArrayHolder partOffsets, ShapePointCursor coords,
			DoubleArrayHolder zData, DoubleArrayHolder measures, short pointType, SgShape shape)
	{
		ShapePointCursor partCoords = new ShapePointCursor();
		DoubleArrayHolder partZData = new DoubleArrayHolder();
		DoubleArrayHolder partMeasures = new DoubleArrayHolder();
		PointCursor cursor = new PointCursor();
		LongArrayHolder ids = new LongArrayHolder();
		LongArrayHolder flags = new LongArrayHolder();

		if (!isValid(shape))
			return -2001;

		// Checks run in a fixed order: validity, counts, missing arrays (partOffsets is needed
		// only with several parts), flagged state, then each part offset must be below numPoints.
		if (numPoints < 1 || numParts < 1)
			return -2003;

		if (null == coords || numParts > 1 && null == partOffsets)
			return -2002;

		if (isFlagged(shape))
			return -2036;

		if (numParts > 1) {
			for (int part = 0; part < numParts; part++) {
				if (partOffsets.values[part] >= numPoints)
					return -2019;
			}
		}

		// The shape is reset only after all checks pass, so a rejected call leaves it as it was.
		ShapeFlags.reset(shape);

		boolean hasIds;
		if (zData != null && zData.array != null) {
			hasIds = true;
		} else {
			shape.pointIds = null;
			hasIds = false;
		}

		boolean hasFlags;
		if (measures != null && measures.array != null) {
			hasFlags = true;
		} else {
			shape.pointFlags = null;
			hasFlags = false;
		}

		// Room for all points plus one separator between parts: 7 points in 2 parts need 8 slots.
		int status = ShapeFlags.ensureCapacity(shape, numPoints + numParts - 1, hasIds, hasFlags);
		if (status != 0)
			return status;

		for (int part = 0; part < numParts; part++) {
			int start;
			if (numParts > 1)
				start = partOffsets.values[part];
			else
				start = 0;

			//  one separator point precedes every part after the first
			int target = start + part;
			// Input is read from the part's offset, while output goes part slots further along to
			// leave room for separators. With offsets {0, 3} and 7 points, part 0 fills slots 0 to
			// 2, a separator goes in slot 3, and part 1's 4 points fill slots 4 to 7.
			partCoords.setArray(coords.array, start);
			cursor.set(shape.points, target);

			if (zData != null && zData.array != null) {
				partZData.set(zData.array, start);
				ids.set(shape.pointIds, target);
			} else {
				partZData = null;
				ids = null;
			}

			if (measures != null && measures.array != null) {
				partMeasures.set(measures.array, start);
				flags.set(shape.pointFlags, target);
			} else {
				partMeasures = null;
				flags = null;
			}

			if (part > 0) {
				shape.points[target - 1] = new SgSimpleIntPoint();
				SgConstants.setSentinelZero(shape.points[target - 1]);
			}

			// Each part's length is the distance to the next offset, the last part running to
			// numPoints, so offsets must ascend for the counts to be positive.
			int count;
			if (numParts > 1) {
				if (part < numParts - 1)
					count = partOffsets.values[part + 1] - partOffsets.values[part];
				else
					count = numPoints - partOffsets.values[part];
			} else {
				count = numPoints;
			}

			status = CoordConverter.toIntPoints(shape.coordRef, count, partCoords, partZData, partMeasures, cursor, ids, flags);
			if (status != 0)
				return status;
		}

		// numPoints includes the separators. pointType 4 gives flag 4 and any other value flag 2,
		// with 0x100 added when there are several parts.
		shape.numPoints = numPoints + numParts - 1;

		if (pointType == 4)
			shape.flags = 4;
		else
			shape.flags = 2;

		if (numParts > 1)
			shape.flags |= 0x100;

		return status;
	}

	/**
	 *	Sets point coordinates on a shape.
	 */
	static int setPoints(int numPoints, ShapePointCursor coords, DoubleArrayHolder zData, DoubleArrayHolder measures, SgShape shape)
	{
		PointCursor cursor = new PointCursor();
		LongArrayHolder ids = new LongArrayHolder();
		LongArrayHolder flags = new LongArrayHolder();

		if (!isValid(shape))
			return -2001;

		if (coords == null)
			return -2002;

		if (numPoints < 1)
			return -2003;

		if (isFlagged(shape))
			return -2036;

		// The reset happens only after validation; without z or measure input the shape loses its
		// arrays.
		ShapeFlags.reset(shape);

		boolean hasIds;
		if (zData != null && zData.array != null) {
			hasIds = true;
		} else {
			shape.pointIds = null;
			hasIds = false;
		}

		boolean hasFlags;
		if (measures != null && measures.array != null) {
			hasFlags = true;
		} else {
			shape.pointFlags = null;
			hasFlags = false;
		}

		int status = ShapeFlags.ensureCapacity(shape, numPoints, hasIds, hasFlags);
		if (status != 0)
			return status;

		// All points are converted in one block starting at slot 0, with no separators.
		cursor.set(shape.points, 0);
		ids.set(shape.pointIds, 0);
		flags.set(shape.pointFlags, 0);

		int result = CoordConverter.toIntPoints(shape.coordRef, numPoints, coords, zData, measures, cursor, ids, flags);
		if (result != 0)
			return result;

		shape.numPoints = numPoints;

		// Two or more points get flag 257 and one point flag 1, the same values clipToEnvelope and
		// the split methods use.
		if (numPoints > 1)
			shape.flags = 257;
		else
			shape.flags = 1;

		return result;
	}

	/**
	 *	Makes the shape a rectangular polygon covering the envelope.
	 */
	static int setEnvelope(SgShapeEnvelope envelope, SgShape shape)
	{
		ShapeVertex[] corners = new ShapeVertex[2];
		SgSimpleIntPoint[] points = new SgSimpleIntPoint[2];
		ShapePointCursor cornerArray = new ShapePointCursor();
		PointCursor cursor = new PointCursor();

		if (!isValid(shape))
			return -2001;

		if (envelope == null)
			return -2002;

		if (isFlagged(shape))
			return -2036;

		// An empty envelope is refused with -2022 before the shape is reset.
		if (SgConstants.SG_IS_EMPTY_ENVELOPE(envelope))
			return -2022;

		ShapeFlags.reset(shape);
		shape.pointIds = null;
		shape.pointFlags = null;

		// Ids and measures are dropped and room is made for the five ring points.
		int status = ShapeFlags.ensureCapacity(shape, 5, false, false);
		if (status != 0)
			return status;

		corners[0] = new ShapeVertex();
		corners[0].x = envelope.minX;
		corners[0].y = envelope.minY;
		corners[1] = new ShapeVertex();
		corners[1].x = envelope.maxX;
		corners[1].y = envelope.maxY;
		cornerArray.setArray(corners, 0);
		cursor.set(points, 0);

		// Only the two opposite corners are converted to integers; the other corners reuse their x
		// and y, so all four share the same rounding.
		int result = CoordConverter.toIntPoints(shape.coordRef, 2, cornerArray, null, null, cursor, null, null);
		if (result != 0)
			return result;

		for (int i = 0; i < 5; i++)
			shape.points[i] = new SgSimpleIntPoint();

		// The ring runs from the min corner to (max x, min y), the max corner, (min x, max y) and
		// back to the min corner, so it closes on its first point; flag 8 marks the result.
		shape.points[0].x = points[0].x;
		shape.points[0].y = points[0].y;
		shape.points[1].x = points[1].x;
		shape.points[1].y = points[0].y;
		shape.points[2].x = points[1].x;
		shape.points[2].y = points[1].y;
		shape.points[3].x = points[0].x;
		shape.points[3].y = points[1].y;
		shape.points[4].x = points[0].x;
		shape.points[4].y = points[0].y;
		shape.numPoints = 5;
		shape.flags = 8;
		return result;
	}
}
