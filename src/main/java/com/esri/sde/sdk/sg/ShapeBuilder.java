/*
 * Builds and rebuilds SgShape geometry. The sources are caller coordinate arrays, generated circle
 * or ellipse points, an offset of another shape, a clip result, a single part copied from a shape,
 * or segments reassembled into rings. Most builders follow one sequence: validate the shapes,
 * reset the target, request capacity, write integer points through CoordConverter or a helper, set
 * flags, then run RingTopologyBuilder to finish the shape. On a failure after the reset, most
 * paths reset the target again so no half-built state remains. Several paths report -2000 and
 * -2008 from the topology step as -2004.
 */
package com.esri.sde.sdk.sg;

class ShapeBuilder
{

  //
  // Generates the shape from the given points and builds its ring topology
  //
  static int finishShape (int nbrPts, ShapePointCursor pntArray,
			  DoubleArrayHolder zArray, DoubleArrayHolder measureArray,
			  SgShape shp)
  {
    int rc = ShapeOps.setPoints (nbrPts, pntArray, zArray, measureArray,
				      shp);
    if (rc != 0)
      return rc;

    rc = RingTopologyBuilder.prepareShape (shp);
    if (rc != 0)
      {
	// Resetting here discards the points that setPoints already wrote, because the topology step
	// rejected them.
	ShapeFlags.reset (shp);

	if (rc == -2000 || rc == -2008)
	  rc = -2004;
      }

    return rc;
  }

  static int buildSegmentsType2 (int pointCount,
				 int partCount,
				 IntArrayHolder parts,
				 ShapePointCursor points,
				 DoubleArrayHolder zArray,
				 DoubleArrayHolder measureArray, SgShape shp)
  {
    // Differs from buildSegmentsType4 only in the type code passed to fillShape.
    return ShapeOps.fillShape (pointCount, partCount, parts, points,
				    zArray, measureArray, (short) 2,
				    shp);
  }

  /**
   * All validation, capacity and point filling happen inside ShapeOps.fillShape; this method only
   * supplies type code 4.
   */
  static int buildSegmentsType4 (int pointCount,
				 int partCount,
				 IntArrayHolder parts,
				 ShapePointCursor points,
				 DoubleArrayHolder zArray,
				 DoubleArrayHolder measureArray,
				 SgShape shp)
  {
    return ShapeOps.fillShape (pointCount, partCount, parts, points,
				    zArray, measureArray, (short) 4,
				    shp);
  }

  //
  // Builds a polyline. If the ring topology reports an error, the
  // polyline is rebuilt part by part with buildPolylineRows.
  //
  static int buildPolyline (int pointCount, int partCount,
			    IntArrayHolder parts,
			    ShapePointCursor points,
			    DoubleArrayHolder zArray,
			    DoubleArrayHolder measureArray, SgShape shp)
  {

    int i, wrap;
    int newPartPtCount, rc;
    boolean isReversed = false;

    // These cursors are re-pointed for every part: input cursors start at the part's offset,
    // output cursors start just after the points already written.
    ShapePointCursor tempPart = new ShapePointCursor ();
    DoubleArrayHolder tempZs = new DoubleArrayHolder ();
    DoubleArrayHolder tempMs = new DoubleArrayHolder ();
    PointCursor cursor = new PointCursor ();
    LongBuffer tempIds = new LongBuffer ();
    LongBuffer tempStats = new LongBuffer ();

    // Checks run in a fixed order, and the first failure decides the code: -2001 for an invalid
    // shape, -2003 for counts below one, -2002 for a missing array, -2036 for a flagged shape, and
    // -2019 for a bad part offset.
    if (!ShapeOps.isValid (shp))
      return -2001;

    if (pointCount < 1 || partCount < 1)
      return -2003;

    if (points == null)
      return -2002;

    if ((partCount > 1) && parts == null)
      return -2002;

    if (ShapeOps.isFlagged (shp))
      return -2036;

    //
    // Every part has to start inside the point array
    //
    if (partCount > 1)
      {
	// Only each start offset is checked against pointCount. With parts {0,4,7} and 10 points all
	// pass, while an offset of 10 returns -2019.
	for (i = 0; i < partCount; i++)
	  {
	    if (parts.values[i] >= pointCount)
	      return -2019;
	  }
      }
    //
    // Clear shape first
    //
    ShapeFlags.reset (shp);

    //
    // Drop z and m values that are not supplied
    //
    boolean doZs = true;

    // Nulling pointIds makes the capacity request below skip the z buffer, and the per-part loop
    // then passes null z holders.
    if ((zArray == null || zArray.array == null))
      {
	shp.pointIds = null;
	doZs = false;
      }

    boolean doMs = true;

    if ((measureArray == null || measureArray.array == null))
      {
	shp.pointFlags = null;
	doMs = false;
      }

    // The request covers pointCount points plus one separator per later part. For example, 10
    // points in 2 parts request 4*(3+1)+2 = 18 slots against the 11 needed.
    rc = ShapeFlags.ensureCapacity (shp, 4 * ((pointCount / 3) + 1)
					+ partCount, doZs, doMs);
    if (rc != 0)
      {
	return rc;
      }
    for (i = 0, shp.numPoints = 0; i < partCount; i++)
      {
	//
	// Every part after the first one is preceded by a separator point
	//
	if (i != 0)
	  {
	    // A separator gets id 0 and a NULL_VALUE measure, and it counts toward numPoints, so later
	    // parts are shifted by one slot each.
	    shp.points[shp.numPoints] = new SgSimpleIntPoint ();
	    SgConstants.setSentinelZero (shp.points[shp.numPoints]);
	    if (doZs)
	      shp.pointIds[shp.numPoints] = 0;
	    if (doMs)
	      shp.pointFlags[shp.numPoints] = SgConstants.NULL_VALUE;

	    shp.numPoints++;
	  }

	//
	// Offset of the part in the input arrays
	//
	if (partCount > 1)
	  {
	    // With one part, parts may be null and the part starts at offset 0.
	    wrap = parts.values[i];
	  }
	else
	  wrap = 0;

	// tempPart, tempZs and tempMs read the input arrays starting at this part's offset.
	tempPart.setArray (points.array, wrap);
	if (zArray != null && zArray.array != null)
	  {
	    tempZs.set (zArray.array, wrap);
	  }
	else
	  {
	    tempZs.array = null;
	  }

	if (measureArray != null && measureArray.array != null)
	  {
	    tempMs.set (measureArray.array, wrap);
	  }
	else
	  {
	    tempMs.array = null;
	  }

	//
	// Reference the next part of the shape
	//
	cursor.set (shp.points, shp.numPoints);
	// The z output cursor starts at the same index as the point cursor, so ids stay aligned with
	// their points.
	if (zArray != null && zArray.array != null)
	  {
	    tempIds.set (shp.pointIds, shp.numPoints);
	  }
	else
	  {
	    tempIds.items = null;
	  }
	if (measureArray != null && measureArray.array != null)
	  {
	    tempStats.set (shp.pointFlags, shp.numPoints);
	  }
	else
	  {
	    tempStats.items = null;
	  }

	//
	// Determine the size of the part
	//
	if (partCount == 1)
	  newPartPtCount = pointCount;
	else
	  {
	    // A part's size is the distance to the next start, and the last part runs to pointCount.
	    // Parts {0,4,7} with 10 points give sizes 4, 3 and 3, which is 12 stored points with the
	    // two separators.
	    if (i < (partCount - 1))
	      newPartPtCount =
					parts.values[i + 1] - parts.values[i];
	    else
	      newPartPtCount = pointCount - parts.values[i];
	  }

	// Conversion to integer points uses the shape's coordRef and writes newPartPtCount points at
	// the current cursor.
	rc =
	  CoordConverter.toIntPoints (shp.coordRef,
					    newPartPtCount, tempPart, tempZs,
					    tempMs, cursor, tempIds,
					    tempStats);
	// Resetting discards the parts converted so far.
	if (rc != 0)
	  {
	    ShapeFlags.reset (shp);
	    return rc;
	  }
	shp.numPoints += newPartPtCount;
      }
    // Multi-part polylines get flags 264, which keeps bit 8 and adds bit 256; single-part
    // polylines get 8.
    if (partCount > 1)
      shp.flags = (short) 264;
    else
      shp.flags = (short) 8;
    // Success here returns at once; any nonzero code triggers the part-by-part rebuild below.
    rc = RingTopologyBuilder.prepareShape (shp);

    if (rc == 0)
      {
	return rc;
      }
    //
    // Remember whether closed polylines were reported, then rebuild
    // the shape part by part.
    //
    isReversed = (rc == -2035);
    // The shape is cleared so the rebuild starts from empty arrays.
    ShapeFlags.reset (shp);

    // buildPolylineRows reads zArray.array and measureArray.array directly, so the empty temporary
    // holders are passed in place of null ones.
    if ((i = buildPolylineRows
	 (pointCount, partCount, parts, points,
	  (zArray != null) ? zArray : tempZs,
	  (measureArray != null) ? measureArray : tempMs,
	  shp)) != 0)
      {
	// When the first topology pass returned -2035, that code is returned in place of the rebuild's
	// own failure code.
	if (isReversed)
	  {
	    i = -2035;
	  }
	return i;
      }
    // The rebuilt shape gets a second topology pass. Here -2000 and -2008 become -2004 before
    // -2035 is considered; any other failure is replaced by -2035 when it was recorded.
    rc = RingTopologyBuilder.prepareShape (shp);
    if (rc != 0)
      {
	ShapeFlags.reset (shp);
	if (rc == -2000 || rc == -2008)
	  return -2004;

	if (isReversed)
	  {
	    rc = -2035;
	  }
      }

    return rc;
  }


  /**
   * Each part is converted into the front of shp's arrays and normalized on its own by
   * ShapeNormalizer and then RingNormalizer, which may change its point count. With several parts,
   * each normalized part is appended back to back to temporary buffers, and the concatenation is
   * copied back into shp. RingTopologyBuilder.normalizeRings finishes the shape.
   */
  static int buildPolylineRows (int pointCount, int partCount,
				IntArrayHolder parts,
				ShapePointCursor points,
				DoubleArrayHolder zArray,
				DoubleArrayHolder measureArray,
				SgShape shp)
  {

    int i, j, rc, wrap, subpartOffset, newPartPtCount,
      totalPartPtCount;
    boolean doZs;
    boolean doMs;

    ShapePointCursor tempPart = new ShapePointCursor ();
    DoubleArrayHolder tempZs = new DoubleArrayHolder ();
    DoubleArrayHolder tempMs = new DoubleArrayHolder ();
    PointCursor curShPtr = new PointCursor ();
    PointCursor tmpShPtr = new PointCursor ();
    LongBuffer curZPtr = new LongBuffer ();
    LongBuffer curMPtr = new LongBuffer ();
    LongBuffer tmpZPtr = new LongBuffer ();
    LongBuffer tmpMPtr = new LongBuffer ();

    if (!ShapeOps.isValid (shp))
      return -2001;

    if (pointCount < 1 || partCount < 1)
      return -2003;

    // Unlike buildPolyline, the holders themselves are dereferenced, so callers must pass non-null
    // points, zArray and measureArray holders.
    if (points.array == null)
      return -2002;

    if ((partCount > 1) && parts == null)
      return -2002;

    if (ShapeOps.isFlagged (shp))
      return -2036;

    if (partCount > 1)
      {
	for (i = 0; i < partCount; i++)
	  {
	    if (parts.values[i] >= pointCount)
	      return -2019;
	  }
      }
    //
    // Clear shape first
    //
    ShapeFlags.reset (shp);

    //
    // Drop z and m values that are not supplied
    //
    doZs = true;

    if ((zArray.array == null))
      {
	shp.pointIds = null;
	doZs = false;
      }

    doMs = true;

    if ((measureArray.array == null))
      {
	shp.pointFlags = null;
	doMs = false;
      }

    // This is the same capacity formula as buildPolyline, so shp's arrays can hold each part's raw
    // points at index 0.
    rc = ShapeFlags.ensureCapacity (shp, 4 * ((pointCount / 3) + 1)
					+ partCount, doZs, doMs);
    if (rc != 0)
      {
	return rc;
      }
    //
    // With more than one part the normalized parts are collected
    // in temporary buffers.
    //
    if (partCount > 1)
      {
	// The temporary buffers are larger than shp's capacity. For example, 10 points in 2 parts give
	// 4*(5+1)+2 = 26 slots, which leaves room for normalization to add points.
	newPartPtCount = 4 * ((pointCount / 2) + 1) + partCount;

	tmpShPtr.set (new SgSimpleIntPoint[newPartPtCount], 0);

	if (tmpShPtr == null)
	  {
	    ShapeFlags.reset (shp);
	    return rc;
	  }
	if (doZs)
	  {
	    tmpZPtr.set (new long[newPartPtCount], 0);
	  }
	else
	  tmpZPtr.items = null;

	if (doMs)
	  {
	    tmpMPtr.set (new long[newPartPtCount], 0);
	  }
	else
	  tmpMPtr.items = null;
      }
    totalPartPtCount = 0;
    //
    // Iterate through the parts, normalize each one and append it
    // to the temporary buffers.
    //
    for (i = 0; i < partCount; i++)
      {
	if (partCount > 1)
	  {
	    wrap = parts.get (i);
	  }
	else
	  wrap = 0;

	tempPart.setArray (points.array, wrap);
	if (zArray.array != null)
	  {
	    tempZs.set (zArray.array, wrap);
	  }
	else
	  {
	    tempZs.array = null;
	  }

	if ((measureArray != null))
	  {
	    tempMs.set (measureArray.array, wrap);
	  }
	else
	  {
	    tempMs.array = null;
	  }

	// Every part is written from index 0, overwriting the previous part; by then that part has
	// been saved to the temporary buffers when there are several parts.
	curShPtr.set (shp.points, 0);

	if (zArray.array != null)
	  {
	    curZPtr.set (shp.pointIds, 0);
	  }
	else
	  {
	    curZPtr.items = null;
	  }

	if (measureArray.array != null)
	  {
	    curMPtr.set (shp.pointFlags, 0);
	  }
	else
	  {
	    curMPtr.items = null;
	  }

	//
	// Determine the size of the part
	//
	if (partCount == 1)
	  newPartPtCount = pointCount;
	else
	  {
	    if (i < (partCount - 1))
	      newPartPtCount =
		parts.values[i + 1] - parts.values[i];
	    else
	      newPartPtCount = pointCount - parts.values[i];
	  }

	rc =
	  CoordConverter.toIntPoints (shp.coordRef,
					    newPartPtCount, tempPart, tempZs,
					    tempMs, curShPtr, curZPtr,
					    curMPtr);
	if (rc != 0)
	  {
	    ShapeFlags.reset (shp);
	    if (tmpShPtr != null)
	      {
		SgConstants.releaseObject (tmpShPtr);
	      }
	    return rc;
	  }
	//
	// Normalize the part on its own
	//
	shp.flags = 8;
	// numPoints is set to this part's size so the normalizers see only the current part.
	shp.numPoints = newPartPtCount;

	// ShapeNormalizer runs before RingNormalizer, and each part passes through both before the
	// next is converted.
	rc = ShapeNormalizer.normalize (shp);
	if (rc != 0)
	  {
	    ShapeFlags.reset (shp);
	    if (tmpShPtr != null)
	      {
		SgConstants.releaseObject (tmpShPtr);
	      }
	    return rc;
	  }

	rc = RingNormalizer.normalize (shp);
	if (rc != 0)
	  {
	    ShapeFlags.reset (shp);
	    if (tmpShPtr != null)
	      {
		SgConstants.releaseObject (tmpShPtr);
	      }
	    return rc;
	  }
	//
	// Append the normalized part to the output
	//
	if (partCount > 1)
	  {
	    // The part is appended at totalPartPtCount, directly after the previous normalized part,
	    // without a separator point.
	    for (j = 0, subpartOffset = tmpShPtr.index + totalPartPtCount;
		 j < shp.numPoints; j++)
	      {
		// Cloning keeps the saved points independent of shp.points, which are written again for
		// the next part.
		tmpShPtr.items[subpartOffset + j] = (SgSimpleIntPoint) shp.points[j].clone ();
	      }

	    if (doZs)
	      {
		System.arraycopy (shp.pointIds, 0, tmpZPtr.items,
				  tmpZPtr.index + totalPartPtCount, shp.numPoints);
	      }
	    if (doMs)
	      {
		System.arraycopy (shp.pointFlags, 0, tmpMPtr.items,
				  tmpMPtr.index + totalPartPtCount, shp.numPoints);
	      }
	  }

	// The running total counts normalized points, not input points, so it can differ from
	// pointCount.
	totalPartPtCount += shp.numPoints;
      }
    //
    // Copy the collected parts back into the shape
    //
    if (partCount > 1)
      {
	// The collected parts replace shp's arrays from index 0. With a single part the normalized
	// points are already in place, so no copy is needed.
	for (j = 0; j < totalPartPtCount; j++)
	  {
	    shp.points[j] = (SgSimpleIntPoint) tmpShPtr.items[j].clone ();
	  }

	if (doZs)
	  {
	    System.arraycopy (tmpZPtr.items, 0, shp.pointIds, 0,
			      totalPartPtCount);
	  }
	if (doMs)
	  {
	    System.arraycopy (tmpMPtr.items, 0, shp.pointFlags, 0,
			      totalPartPtCount);
	  }

	SgConstants.releaseObject (tmpShPtr);
      }
    shp.numPoints = totalPartPtCount;
    if (partCount > 1)
      shp.flags = (short) 264;
    else
      shp.flags = (short) 8;

    // normalizeRings is used here instead of prepareShape.
    rc = RingTopologyBuilder.normalizeRings (shp);
    if (rc != 0)
      {
	ShapeFlags.reset (shp);
	if (rc == -2000 || rc == -2008)
	  rc = -2004;
	return rc;
      }

    return 0;
  }

  /**
   * The point count nDesiredPts runs on one ring around cPnt with radius rad, then conversion to
   * integer points and topology follow.
   */
  static int buildEnvelope (SgSimpleShapePoint cPnt, double rad, int nDesiredPts,
			    SgShape shp)
  {

    int rc;
    int pcount;
    double theta, deltaTheta;

    ShapePointCursor tempPart = new ShapePointCursor ();
    PointCursor cursor = new PointCursor ();

    if (!ShapeOps.isValid (shp))
      return -2001;

    // At least 9 points and a positive radius are required, otherwise -2003 is returned.
    if ((nDesiredPts < 9) || (rad <= 0.0))
      return -2003;

    if (ShapeOps.isFlagged (shp))
      return -2036;

    //
    // Clear original data structures
    //
    ShapeFlags.reset (shp);

    // The generated ring carries no z or m values, so only point capacity is requested.
    rc = ShapeFlags.ensureCapacity (shp, nDesiredPts, false, false);
    if (rc != 0)
      return rc;
    //
    // Create buffer for the circle points
    //
    tempPart.setArray (new SgSimpleShapePoint[nDesiredPts], 0);
    if (tempPart == null)
      return -2018;

    // Dividing by nDesiredPts-1 spreads the generated points over a full turn. With 9 points the
    // step is 2π/8, which is 45 degrees.
    deltaTheta = (2.0 * SgConstants.piValue) / (nDesiredPts - 1);

    pcount = 0;
    // Starting at 2π and subtracting the step walks clockwise, beginning at (cPnt.x+rad, cPnt.y).
    theta = 2.0 * SgConstants.piValue;
    while (pcount < nDesiredPts - 1)
      {
	if (tempPart.array[pcount] == null)
	  tempPart.array[pcount] = new SgSimpleShapePoint ();

	tempPart.array[pcount].x = cPnt.x + rad * Math.cos (theta);
	tempPart.array[pcount].y = cPnt.y + rad * Math.sin (theta);
	pcount++;
	theta -= deltaTheta;

      }
    //
    // Close the ring exactly
    //
    if (tempPart.array[nDesiredPts - 1] == null)
      tempPart.array[nDesiredPts - 1] = new SgSimpleShapePoint ();

    // The closing point copies the first point, not a recomputed angle, so rounding can't leave
    // the ring open.
    tempPart.array[nDesiredPts - 1].x = tempPart.array[0].x;
    tempPart.array[nDesiredPts - 1].y = tempPart.array[0].y;

    cursor.set (shp.points, 0);

    // Null z and m holders match the 2D capacity request above.
    rc = CoordConverter.toIntPoints (shp.coordRef,
						nDesiredPts, tempPart, null, null,
						cursor, null, null);
    if (rc != 0)
      {
	SgConstants.releaseObject (tempPart);
	return rc;
      }
    else
      {
	shp.numPoints = nDesiredPts;
	shp.flags = 8;
      }
    //
    // Fill out the rest of the shape structure and return
    //
    rc = RingTopologyBuilder.prepareShape (shp);
    if (rc != 0)
      {
	ShapeFlags.reset (shp);

	if (rc == -2000 ||
	    rc == -2008)
	  rc = -2004;
      }
    // The temporary point buffer is released on both the success path and the topology-failure
    // path.
    SgConstants.releaseObject (tempPart);

    return rc;
  }

  /**
   * Generates a closed ellipse ring around cPnt whose major axis points along startAngle in
   * degrees, then converts it and builds topology like buildEnvelope.
   */
  static int buildArc (SgSimpleShapePoint cPnt, double majrad,
		       double minrad, double startAngle, int nDesiredPts,
		       SgShape shp)
  {
    int rc;
    int pcount;
    double theta, deltaTheta, xtmp, ytmp, wdth, hgt;
    double cosDT, sinDT;

    ShapePointCursor tempPart = new ShapePointCursor ();
    PointCursor cursor = new PointCursor ();

    if (!ShapeOps.isValid (shp))
      return -2001;

    // startAngle must lie in [0, 360), both radii must be positive, majrad must be at least
    // minrad, and at least 9 points are needed.
    if ((nDesiredPts < 9) || (startAngle < 0.0) || (startAngle >= 360.0) ||
	(majrad <= 0.0) || (minrad <= 0.0) ||
	(majrad < minrad))
      return -2003;

    if (ShapeOps.isFlagged (shp))
      return -2036;

    //
    // Clear original data structures
    //
    ShapeFlags.reset (shp);

    rc = ShapeFlags.ensureCapacity (shp, nDesiredPts, false, false);
    if (rc != 0)
      return rc;

    //
    // Create buffer for the ellipse points
    //
    tempPart.setArray (new SgSimpleShapePoint[nDesiredPts], 0);
    if (tempPart == null)
      return -2018;

    // The step angle and its cosine and sine are computed once and reused for every rotation in
    // the loop.
    deltaTheta = (2.0 * SgConstants.piValue) / (nDesiredPts - 1);
    cosDT = Math.cos (deltaTheta);
    sinDT = Math.sin (deltaTheta);

    //
    // (xtmp, ytmp) walks around the unit circle; each step is scaled by the
    // radii and rotated by the start angle.
    //
    xtmp = 1.0;
    ytmp = 0.0;
    // For startAngle 90 the first point is xtmp=1, ytmp=0, giving wdth=majrad, hgt=0 and angle
    // π/2, so it lies at (cPnt.x, cPnt.y+majrad).
    theta = startAngle * DegreeConverter.DEGREES_TO_RADIANS;
    for (pcount = 0; pcount < nDesiredPts - 1; pcount++)
      {
	wdth = majrad * xtmp;
	hgt = minrad * ytmp;
	// The scaled unit-circle point is turned into a polar angle and radius. Subtracting its angle
	// from theta rotates it by the start angle and makes the ring run clockwise as the unit point
	// turns counterclockwise.
	double angle = theta - Math.atan2 (hgt, wdth);
	double rad = Math.sqrt (wdth * wdth + hgt * hgt);

	if ((tempPart.array[pcount] == null))
	  tempPart.array[pcount] = new SgSimpleShapePoint ();

	tempPart.array[pcount].x = cPnt.x + rad * Math.cos (angle);
	tempPart.array[pcount].y = cPnt.y + rad * Math.sin (angle);

	// This rotates (xtmp, ytmp) by deltaTheta using the precomputed cosine and sine.
	double x = xtmp * cosDT - ytmp * sinDT;
	double y = ytmp * cosDT + xtmp * sinDT;
	xtmp = x;
	ytmp = y;

      }
    //
    // Close the ring exactly
    //
    if ((tempPart.array[nDesiredPts - 1] == null))
      tempPart.array[nDesiredPts - 1] = new SgSimpleShapePoint ();

    // The last point copies the first, closing the ring exactly.
    tempPart.array[nDesiredPts - 1].x = tempPart.array[0].x;
    tempPart.array[nDesiredPts - 1].y = tempPart.array[0].y;

    cursor.set (shp.points, 0);

    rc = CoordConverter.toIntPoints (shp.coordRef,
						nDesiredPts, tempPart, null, null,
						cursor, null, null);
    if (rc != 0)
      return rc;
    else
      {
	shp.numPoints = nDesiredPts;
	shp.flags = 8;
      }
    //
    // Fill out the rest of the shape structure and return
    //
    rc = RingTopologyBuilder.prepareShape (shp);
    if (rc != 0)
      {
	ShapeFlags.reset (shp);

	if (rc == -2000 ||
	    rc == -2008)
	  rc = -2004;
      }

    SgConstants.releaseObject (tempPart);

    return rc;
  }

  /**
   * Fills shp from the envelope mbr through ShapeOps.setEnvelope and then builds its topology. A
   * topology failure resets shp, with -2000 and -2008 reported as -2004.
   */
  static int buildCircle (SgShapeEnvelope mbr, SgShape shp)
  {

    int rc = ShapeOps.setEnvelope (mbr, shp);
    if (rc != 0)
      return rc;

    rc = RingTopologyBuilder.prepareShape (shp);
    if (rc != 0)
      {
	ShapeFlags.reset (shp);

	if (rc == -2000 ||
	    rc == -2008)
	  rc = -2004;
      }

    return rc;
  }

  /**
   * Offsets input by bufDistance into output with nbrPts points. Failed offsets are retried with
   * the distance growing by 50 x,y units. When every attempt fails, the input's extent rectangle
   * is buffered instead. A zero distance copies the input.
   */
  static int buffer (SgShape input, double bufDistance,
		     int nbrPts, SgShape output)
  {

    int rc;
    int i;

    SgShape dupe;
    LongHolder xyBufDist = new LongHolder ();
    final int maxAdjustAttempts = 5;

    if (!ShapeOps.isValid (input) || !ShapeOps.isValid (output))
      return -2001;

    if (nbrPts < 1)
      return -2003;

    if (ShapeOps.isFlagged (output))
      return -2036;

    if ((0 & input.flags) != 0)
      return -2004;

    //
    // Initialize the output shape
    //
    ShapeFlags.reset (output);
    // The output is built without z or m values, so its id and flag buffers are released and
    // capacity is requested for points only.
    SgConstants.releaseObject (output.pointIds);
    SgConstants.releaseObject (output.pointFlags);

    if ((rc = ShapeFlags.ensureCapacity (output, nbrPts, false, false)) != 0)
      return rc;

    //
    // Guarantee the input is normalized
    //
    if (!ShapeFlags.isSimple (input))
      {
	// The input is normalized in place and marked simple, so the caller's shape is modified. A
	// -2000 from normalization is reported as -2008.
	if ((rc = ShapeNormalizer.normalize (input)) == 0)
	  ShapeFlags.setSimple (input, true);
	else
	  {
	    if (rc == -2000)
	      rc = -2008;
	    return rc;
	  }
      }
    //
    // A zero distance copies the input to the output
    //
    if (bufDistance == 0.0)
      return ShapeAllocator.duplicate (input, output);

    double adjXYDist;

    //
    // Convert the distance into x,y units
    //
    if (bufDistance < 0.0)
      rc = CoordConverter.convertCoordinate (0.0,
					      input.coordRef.xyUnits,
					      bufDistance * -1.0, xyBufDist);
    else
      rc = CoordConverter.convertCoordinate (0.0,
					      input.coordRef.xyUnits, bufDistance, xyBufDist);
    // The conversion received the absolute distance; the sign is reapplied just below.
    if (rc != 0)
      return rc;

    if (bufDistance < 0.0)
      {
	adjXYDist = xyBufDist.value * -1.0;
      }
    else
      {
	adjXYDist = xyBufDist.value;
      }

    //
    // Retry with a larger distance while the offset fails
    //
    for (i = 0; i < maxAdjustAttempts; i++)
      {
	// Each attempt offsets the original input, not a previous result.
	rc =
	  ShapeOffsetter.buffer (input, adjXYDist, output, nbrPts);

	// Codes -666 and -777 skip the checks and go straight to a larger distance.
	if (rc != -666 && rc != -777)
	  {
	    // Any other nonzero code ends the loop with that code. A zero code with output.flags 0 is
	    // accepted without a topology pass.
	    if (rc != 0 || output.flags == 0)
	      break;

	    rc = RingTopologyBuilder.prepareShape (output);
	    if (rc == 0)
	      break;
	    // Only -2004 and -2000 from the topology pass lead to another attempt; other codes reset
	    // the output and stop.
	    if (rc != -2004 && rc != -2000)
	      {
		ShapeFlags.reset (output);
		break;
	      }
	  }
	// A distance of 100 is tried as 100, 150, 200, 250 and 300. A negative distance moves toward
	// zero, so -200 becomes -150, then -100.
	adjXYDist += 50.0;
      }
    //
    // If all attempts failed, buffer the rectangle of the input's envelope
    //
    if (i >= maxAdjustAttempts && rc != -666)
      {
	// The fallback is reached only when no attempt broke out of the loop and the last code wasn't
	// -666. It buffers by the original converted distance, not the enlarged one.
	dupe = new SgShape ();

	dupe.points = new SgSimpleIntPoint[5];
	if (dupe.points == null)
	  return -2018;
	for (int k = 0; k < 5; k++)
	  dupe.points[k] = new SgSimpleIntPoint ();

	dupe.numPoints = 5;
	dupe.flags = 8;

	// The five points trace the extent rectangle and return to its first corner: minX,minY, then
	// maxX,minY, then maxX,maxY, then minX,maxY, then minX,minY again.
	dupe.points[0].x = input.extent.minX;
	dupe.points[0].y = input.extent.minY;

	dupe.points[1].x = input.extent.maxX;
	dupe.points[1].y = input.extent.minY;

	dupe.points[2].x = input.extent.maxX;
	dupe.points[2].y = input.extent.maxY;

	dupe.points[3].x = input.extent.minX;
	dupe.points[3].y = input.extent.maxY;

	dupe.points[4].x = input.extent.minX;
	dupe.points[4].y = input.extent.minY;

	if ((rc = RingTopologyBuilder.prepareShape (dupe)) == 0)
	  {
	    rc = ShapeOffsetter.buffer (dupe, (bufDistance < 0.0) ? xyBufDist.value * -1.0 : xyBufDist.value, output, nbrPts);
	    if (rc == 0)
	      rc = RingTopologyBuilder.prepareShape (output);
	    if (rc != 0)
	      {
		ShapeFlags.reset (output);
		if (rc == -2000 || rc == -2008)
		  rc = -2004;
	      }
	  }
	else if (rc == -2000 || rc == -2008)
	  rc = -2004;

	SgConstants.releaseObject (dupe.points);

      }

    // The input's coordinate reference is assigned only on success.
    if (rc == 0)
      CoordRefUtils.assignRef (output.coordRef, input.coordRef);

    return rc;

  }

  /**
   * Normalizes in1 if needed, clips it into union through ShapeClipper.clip and validates the
   * result with a topology pass. On success union takes in1's coordinate reference; on any failure
   * union is reset.
   */
  static int unionInto (SgShape in1, SgShape union)
  {

    int rc = 0;

    if (!ShapeOps.isValid (in1) || !ShapeOps.isValid (union))
      return -2001;

    if (ShapeOps.isFlagged (union))
      return -2036;

    //
    // Normalize the input if necessary
    //
    if (!ShapeFlags.isSimple (in1))
      {
	// in1 is modified in place and marked simple. A -2000 from normalization becomes -2008.
	if ((rc = ShapeNormalizer.normalize (in1)) == 0)
	  ShapeFlags.setSimple (in1, true);
	else
	  {
	    if (rc == -2000)
	      rc = -2008;
	    return rc;
	  }
      }

    ShapeFlags.reset (union);

    // The capacity is twice in1's point count, with z and m buffers requested only if in1 has
    // them.
    if ((rc = ShapeFlags.ensureCapacity (union, in1.numPoints * 2,
					     (in1.pointIds != null),
					     (in1.pointFlags != null))) != 0)
      return rc;
    SgConstants.releaseObject (union.pointIds);
    SgConstants.releaseObject (union.pointFlags);

    rc = ShapeClipper.clip (in1, union);

    //
    // Make sure the result is still valid
    //
    if (rc == 0)
      rc = RingTopologyBuilder.prepareShape (union);
    // This mapping applies to a failure from either clip or prepareShape.
    if (rc == -2000 || rc == -2008)
      rc = -2004;

    if (rc == 0)
      {
	CoordRefUtils.assignRef (union.coordRef, in1.coordRef);
      }
    else
      {
	ShapeFlags.reset (union);
      }
    return rc;

  }

  /**
   * Copies a single part of src, located by ShapeFlags.findPartStart with maxPoints, into tmp. The
   * copy carries its z and m values when src has them and src's flags. A topology pass must
   * succeed before tmp takes src's coordinate reference.
   */
  static int copySubset (SgShape src, int maxPoints, SgShape tmp)
  {

    int i, ringStart, rc;
    int vxCurRing;
    boolean doZs, doMs;

    if (!ShapeOps.isValid (src) || !ShapeOps.isValid (tmp))
      return -2001;

    if (maxPoints < 1)
      return -2005;

    if (ShapeOps.isFlagged (tmp))
      return -2036;

    // A -1 from findPartStart and a maxPoints below 1 both give -2005.
    ringStart = ShapeFlags.findPartStart (src, maxPoints);
    if (ringStart == -1)
      return -2005;

    //
    // Get number of vertices in the ring
    //
    vxCurRing = ShapeFlags.partLength (src, ringStart);
    // A part length below one returns -2008 before tmp is touched.
    if (vxCurRing < 1)
      return -2008;

    ShapeFlags.reset (tmp);

    //
    // Copy z and m data if it exists
    //
    doZs = doMs = (src.pointIds != null);
    // Without z in src, tmp's z buffer is dropped. doMs is recomputed from src.pointFlags on the
    // next line, so only z depends on this test.
    if (!doZs)
      tmp.pointIds = null;

    doMs = (src.pointFlags != null);
    if (!doMs)
      tmp.pointFlags = null;

    if ((rc = ShapeFlags.ensureCapacity (tmp, vxCurRing, doZs, doMs)) != 0)
      return rc;
    //
    // Copy the ring into 'tmp'
    //
    for (i = 0; i < vxCurRing; i++)
      tmp.points[i] = (SgSimpleIntPoint) src.points[ringStart + i].clone ();

    // z and m values are copied from the same offset as the points, keeping them aligned.
    if (doZs)
      System.arraycopy (src.pointIds, ringStart, tmp.pointIds, 0, vxCurRing);
    if (doMs)
      System.arraycopy (src.pointFlags, ringStart, tmp.pointFlags, 0, vxCurRing);

    tmp.numPoints = vxCurRing;
    tmp.flags = src.flags;

    if ((rc = RingTopologyBuilder.prepareShape (tmp)) == 0)
      {
	CoordRefUtils.assignRef (tmp.coordRef, src.coordRef);
	return rc;
      }
    ShapeFlags.reset (tmp);
    if (rc == -2000 || rc == -2008)
      rc = -2004;

    return rc;
  }

  /**
   * Breaks src into segments that skip part separators, builds rings from them and writes the
   * rings into dst. Mode code 1 selects boundary handling with flags 4; any other code uses flags
   * 8. With z or m values, extended segments carry those values and a separate outline path is
   * used.
   */
  static int buildFromMode (SgShape src, SgShapeBuildMode mode,
			    boolean keepOrderOnMerge, int bldPoints,
			    SgShape dst)
  {

    int segVx, rc;
    boolean dstDoZs = true, dstDoMs = true;
    boolean isBoundary;

    SegmentList segList = new SegmentList ();
    SegmentArrayEx segArray = new SegmentArrayEx ();

    if (!ShapeOps.isValid (src) || !ShapeOps.isValid (dst))
      return -2001;

    if (ShapeOps.isFlagged (dst))
      return -2036;

    // src must have bit 2 set in its flags, otherwise -2006 is returned.
    if ((2 & src.flags) == 0)
      return -2006;

    //
    // Prepare the destination shape
    //
    ShapeFlags.reset (dst);

    if (src.pointIds == null)
      {
	dst.pointIds = null;
	dstDoZs = false;
      }
    if (src.pointFlags == null)
      {
	dst.pointFlags = null;
	dstDoMs = false;
      }

    // dst is sized at twice src's point count, with z and m buffers kept only when src has them.
    if ((rc = ShapeFlags.ensureCapacity (dst, 2 * src.numPoints,
					     dstDoZs, dstDoMs)) != 0)
      return rc;

    if (mode.code == 1)
      {
	isBoundary = true;
	dst.flags = 4;
      }
    else
      {
	isBoundary = false;
	dst.flags = 8;
      }
    //
    // Without z and m values the simple segment pairs are used
    //
    if (src.pointIds == null && src.pointFlags == null)
      {
	// The buffer holds up to 2*(numPoints-1) pairs, while the loop below fills at most
	// numPoints-1.
	segList.set (new SegmentPair[2 * (src.numPoints - 1)], 0);
	if (segList.array == null)
	  {
	    ShapeFlags.reset (dst);
	    return -2018;
	  }

	//
	// Turn the source shape into segments, skipping part separators
	//
	int ptPairCount = 0;
	// When the next point is a separator, both the increment here and the loop's increment skip
	// it. Points A B S C D give segments AB and CD only.
	for (segVx = 0; segVx < src.numPoints - 1; segVx++)
	  {
	    if (SgConstants.isSentinelZero (src.points[segVx + 1]))
	      {
		segVx++;
		continue;
	      }
	    segList.array[ptPairCount] = new SegmentPair ();
	    segList.array[ptPairCount].startPoint.x = src.points[segVx].x;
	    segList.array[ptPairCount].startPoint.y = src.points[segVx].y;

	    segList.array[ptPairCount].endPoint.x =
	      src.points[segVx + 1].x;
	    segList.array[ptPairCount].endPoint.y =
	      src.points[segVx + 1].y;

	    ptPairCount++;
	  }

	//
	// Do the ring processing
	//
	LinkedEdgeList pTopology;

	pTopology = segList.toTopology ();

	// ringTally counts the rings built from ptPairCount segments; a count below one fails with
	// -2004.
	int ringTally =
	  PolygonRingBuilder.buildPolygonRings (pTopology, segList, ptPairCount,
				      isBoundary,
				      keepOrderOnMerge);
	if (ringTally < 1)
	  {
	    SgConstants.releaseObject (segList);
	    ShapeFlags.reset (dst);
	    return -2004;
	  }
	//
	// And the results back into the shape
	//
	RingResult ringResult = new RingResult ();
	RingBuilder ringBuilder = new RingBuilder ();

	// RingWalker returns a new count. Zero is reported as -2004, and a negative value is passed
	// through as the error code.
	ringTally =
	  RingWalker.walkRings (pTopology, ringTally, mode.code,
				ringBuilder, ringResult);
	SgConstants.releaseObject (segList);
	if (ringTally < 1)
	  {
	    ShapeFlags.reset (dst);
	    if (ringTally == 0)
	      ringTally = -2004;
	    return ringTally;
	  }

	rc = ShapeOps.buildPolygonFromRings (ringResult, dst);
	if (rc != 0)
	  {
	    ShapeFlags.reset (dst);
	    return rc;
	  }
      }
    //
    // With z or m values the extended segments are used
    //
    else
      {
	// Extended segments get 3*(numPoints-1) slots, which is more than the numPoints-1 the loop can
	// fill.
	segArray.set (new SegmentRef[3 * (src.numPoints - 1)], 0);
	if (segArray.array == null)
	  return -2018;

	int ptPairCount = 0;
	for (segVx = 0; segVx < src.numPoints - 1; segVx++)
	  {
	    if (SgConstants.isSentinelZero (src.points[segVx + 1]))
	      {
		segVx++;
		continue;
	      }

	    segArray.array[ptPairCount] = new SegmentRef ();
	    segArray.array[ptPairCount].startPoint.x = src.points[segVx].x;
	    segArray.array[ptPairCount].startPoint.y = src.points[segVx].y;

	    segArray.array[ptPairCount].endPoint.x =
	      src.points[segVx + 1].x;

	    segArray.array[ptPairCount].endPoint.y =
	      src.points[segVx + 1].y;

	    ptPairCount++;
	  }

	//
	// And now run through the z's ...
	//
	if (src.pointIds != null)
	  {
	    // This loop repeats the separator skipping of the segment loop exactly, so nDstCur indexes
	    // the same segment as ptPairCount did for each pair.
	    int nSrcCur, nDstCur = 0;
	    for (nSrcCur = 0; nSrcCur < src.numPoints - 1;
		 nSrcCur++)
	      {
		if (SgConstants.isSentinelZero (src.points[nSrcCur + 1]))
		  {
		    nSrcCur++;
		  }
		else
		  {
		    segArray.array[nDstCur].startPoint.z = src.pointIds[nSrcCur];
		    segArray.array[nDstCur].endPoint.z = src.pointIds[nSrcCur + 1];
		    nDstCur++;
		  }
	      }
	  }

	//
	// ... and the measures
	//
	if (null != src.pointFlags)
	  {
	    // Measures follow the same skipping as the z loop, so each segment's m values match its
	    // end points.
	    int nSrcCur, nDstCur = 0;
	    for (nSrcCur = 0; nSrcCur < src.numPoints - 1;
		 nSrcCur++)
	      {
		if (SgConstants.isSentinelZero (src.points[nSrcCur + 1]))
		  {
		    nSrcCur++;
		  }
		else
		  {
		    segArray.array[nDstCur].startPoint.m = src.pointFlags[nSrcCur];
		    segArray.array[nDstCur].endPoint.m = src.pointFlags[nSrcCur + 1];
		    nDstCur++;
		  }
	      }
	  }

	//
	// Build the outlines
	//
	EdgeBuffer edges = segArray.toEdges ();
	// The outline builder needs segArray as a SegmentArrayList, so the cast assumes segArray is
	// that type at run time.
	int ringTally =
	  OutlineBuilder.buildOutlineEdges (edges, (SegmentArrayList) segArray, ptPairCount,
					    isBoundary,
					    keepOrderOnMerge);
	if (ringTally < 1)
	  {
	    SgConstants.releaseObject (segArray);
	    return -2004;
	  }
	//
	// And the results back into the shape
	//
	ShapePointAppender ptAppender =
	  new ShapePointAppender ();

	// processByMode returns a count. Zero becomes -2004, and negative values are returned as
	// errors after dst is reset.
	int nError =
	  RingProcessor.processByMode (edges, ringTally,
						 mode, bldPoints,
						 ptAppender, dst);
	SgConstants.releaseObject (segArray);

	if (nError < 1)
	  {
	    ShapeFlags.reset (dst);
	    if (nError == 0)
	      nError = -2004;
	    return nError;
	  }
      }

    // Both branches end with this topology pass; dst takes src's coordinate reference only when it
    // succeeds.
    rc = RingTopologyBuilder.prepareShape (dst);

    if (rc == 0)
      {
	CoordRefUtils.assignRef (dst.coordRef, src.coordRef);
	return rc;
      }
    ShapeFlags.reset (dst);
    if (rc == -2000 || rc == -2008)
      rc = -2004;
    return rc;
  }

}
