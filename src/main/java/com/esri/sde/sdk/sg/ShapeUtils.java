/*
 * Static helpers read per-shape and per-part facts from an SgShape: flags, point and part counts,
 * vertex counts, envelopes, area, length, a Z-weighted measure, Z and M ranges, and conversion of
 * stored integer coordinates into output point arrays. Every method first checks the shape with
 * ShapeOps.isValid and returns -2001 if it fails. Most then reject null output holders with -2002,
 * write results into the caller's holder objects and return 0 or a negative code. In most methods
 * part index 0 selects whole-shape handling, while higher indices are found with
 * ShapeFlags.findPartStart and measured with ShapeFlags.partLength. Whole-shape queries may
 * normalize the shape or cache values in its fields and set a flag so later calls reuse them, so
 * these reads can change the shape.
 */
package com.esri.sde.sdk.sg;

class ShapeUtils
{
  /**
   * Copies the shape's flag word into the caller's holder.
   */
  static int getShapeFlags(SgShape shape,
                           IntHolder flags)
  {
    if (!ShapeOps.isValid(shape))
      return -2001;

    if (null == flags)
      return -2002;

    flags.value = shape.flags;
    return 0;
  }

  /**
   * Reports a point count and, if numParts is non-null, a part count. Only when flag bit 8 is set
   * and parts were requested does ShapeFlags.computeCounts fill both. Otherwise the marked-point
   * count serves as the point count and is copied into the part count, so a shape with 5 marked
   * points reports 5 and 5.
   */
  static int getNumPoints(SgShape shape,
                          IntHolder numPoints,
                          /*=null*/ IntHolder numParts)
  {
    if (!ShapeOps.isValid(shape))
      return -2001;

    if (null == numPoints)
      return -2002;

    if (0 != (shape.flags & 8) &&
        null != numParts)
    {
      ShapeFlags.computeCounts(shape,
                              numPoints,
                              numParts);
    }
    else
    {
      numPoints.value = ShapeFlags.countMarked(shape);

      if (null != numParts)
        numParts.value = numPoints.value;
    }

    return 0;
  }

  /**
   * Reports in numPoints a size for the part whose index is in partStart, which must not be null.
   * Index 0 takes a whole-shape count. Other indices locate the part: without bit 8 the answer is
   * 1, and with it the positions of that part are handed to countParts.
   */
  static int getPartSize(SgShape shape,
                         IntHolder partStart,
                         IntHolder numPoints)
  {
    // Scratch holder that receives the first count from computeCounts; that value is then
    // discarded.
    IntHolder numParts = new IntHolder();

    if (!ShapeOps.isValid(shape))
      return -2001;

    if (null == numPoints)
      return -2002;

    // Cleared before the empty-shape test, so a shape with flags 0 reports 0 points and status 0.
    numPoints.value = 0;

    if (0 == shape.flags)
      return 0;

    if (0 == partStart.value)
    {
      // The holders are passed in the opposite order from getNumPoints, so numPoints here receives
      // what getNumPoints reports as the part count; a result below 1 gives -2008.
      ShapeFlags.computeCounts(shape, numParts, numPoints);
      if (numPoints.value < 1)
        return -2008;
    }
    else
    {
      int n;
      n = ShapeFlags.findPartStart(shape, partStart.value);
      if (n < 0)
        return -2005;

      if (0 == (shape.flags & 8))
      {
        numPoints.value = 1;
        return 0;
      }

      int end;
      // Last position of the part: a part at 10 with length 4 ends at 13, and a length of 1 or
      // less makes end <= n, which is rejected.
      end = n + ShapeFlags.partLength(shape, n) - 1;
      if (end <= n)
        return -2008;

      numPoints.value = ShapeFlags.countParts(shape, n, end);
      if (numPoints.value <= 0)
        return -2008;
    }

    return 0;
  }

  /**
   * Counts vertices for part partIndex, with 0 meaning the whole shape. For other indices, shapes
   * with bit 1 count each point as a part of size 1. Other shapes take the part length or, with
   * bit 8 and a positive maxLength, the segment measured from a split point.
   */
  static int getPartVertexCount(SgShape shape, int partIndex, int maxLength, IntHolder numPoints)
  {
    if (!ShapeOps.isValid(shape))
      return -2001;

    if (null == numPoints)
      return -2002;

    if (0 > partIndex)
      return -2005;

    if (0 == partIndex)
    {
      if (0 == shape.flags)
      {
        numPoints.value = 0;
        return 0;
      }

      // Without bit 0x100, or with bit 1, the stored total is the answer as is.
      if (0 == (shape.flags & 0x100) ||
          0 != (shape.flags & 1))
      {
        numPoints.value = shape.numPoints;
        return 0;
      }

      // Marked points beyond the first are subtracted: 20 points with 3 marked gives 20 - (3 - 1)
      // = 18.
      numPoints.value = shape.numPoints -
        (ShapeFlags.countMarked(shape) - 1);
      return 0;
    }

    int n;
    if (0 == shape.flags)
      return -2005;

    if (0 != (shape.flags & 1))
    {
      // Indices 1 through numPoints are accepted, so each point acts as its own one-point part.
      if (partIndex > shape.numPoints)
        return -2005;

      numPoints.value = 1;
      return 0;
    }

    n = ShapeFlags.findPartStart(shape, partIndex);
    if (n == -1)
      return -2005;

    int pointsInPart;
    pointsInPart = ShapeFlags.partLength(shape, n);
    if (0 != (shape.flags & 8) && (maxLength > 0))
    {
      int splitNdx;
      int partEnd;
      partEnd = n + pointsInPart - 1;

      // The split point is searched within n..partEnd using maxLength; computeSegmentEnd then runs
      // with no sorted index and a fresh sort-flags holder, and its result becomes the count.
      splitNdx = ShapeFlags.findSplitPoint(shape, n, partEnd, maxLength);
      if (splitNdx < 0)
        return -2005;

      numPoints.value = ShapeFlags.computeSegmentEnd(shape, splitNdx, partEnd, null,
                                                    new IntHolder());
      if (numPoints.value <= 0)
        return -2005;
    }
    else
      numPoints.value = pointsInPart;

    return 0;
  }

  /**
   * Converts the points of the single part at partIndex.value into the caller's point cursor, with
   * optional Z and M output. rotation, partStarts and partIndex must be non-null, and zValues or
   * mValues must be non-null whenever the shape has pointIds or pointFlags. pointIds feed the Z
   * output and pointFlags the M output. The part is converted in one call or split into segments
   * by computeSegmentEnd, each appended at a running offset.
   */
  static int projectPoints(SgShape shape,
                           IntHolder partIndex,
                           SgRotationType rotation,
                           IntArrayHolder partStarts,
                           ShapePointCursor points,
                           DoubleArrayHolder zValues,
                           DoubleArrayHolder mValues)
  {
    int pointsInPart;
    int err = 0;

    LongBuffer ids = new LongBuffer();
    LongBuffer flags = new LongBuffer();
    DoubleArrayHolder z = new DoubleArrayHolder();
    DoubleArrayHolder m = new DoubleArrayHolder();
    IntHolder sortFlags = new IntHolder();
    IndexedBuffer sdx = new IndexedBuffer();

    PointCursor pc = new PointCursor();

    if (!ShapeOps.isValid(shape))
      return -2001;

    if (null == points)
      return -2002;

    if (0 > partIndex.value)
      return -2005;

    if (0 == shape.flags)
      return 0;

    int start;
    start = ShapeFlags.findPartStart(shape, partIndex.value);
    if (start == -1)
      return -2005;

    pointsInPart = ShapeFlags.partLength(shape, start);
    if (pointsInPart < 1)
      return -2008;

    // The point array is allocated to the part length only when the caller supplied none.
    if (null == points.array)
      points.array = new SgSimpleShapePoint[pointsInPart];

    if (null == shape.pointIds)
      ids = null;
    else
    {
      ids.set(shape.pointIds, start);
      // The Z array is allocated here whenever the shape has pointIds, replacing anything the
      // caller put in zValues.
      zValues.array = new double[pointsInPart];
    }

    if (null == shape.pointFlags)
      flags = null;
    else
    {
      flags.set(shape.pointFlags, start);
      mValues.array = new double[pointsInPart];
    }

    boolean suppressSegments;

    // Segments are suppressed only with bit 8 set and rotation value 2. The flag reaches every
    // conversion call and also forces the segmented path when partStarts has no array.
    suppressSegments =
      ((0 != (shape.flags & 8)) &&
        (2 == rotation.value));

    if ((0 == (shape.flags & 8)) ||
        ((null == partStarts.values) && (!suppressSegments)))
    {
      pc.set(shape.points, start);
      CoordConverter.toShapePoints(shape.coordRef, pointsInPart,
                                   suppressSegments, pc, ids, flags, points,
                                   zValues, mValues);

      // The one-call path records a single start of 0.
      if (null != partStarts.values)
        partStarts.set(0, 0);
    }
    else
    {
      int part;
      int end;
      end = start + pointsInPart - 1;

      int pos;
      pos = start;

      part = 0;

      int totalPoints;
      totalPoints = 0;

      // z and m act as windows into the caller's arrays, moved to the running offset for each
      // segment; they stay null when no output array exists.
      z.array = null;
      m.array = null;

      // The threshold compares end - start, so a part of 1002 points (difference 1001) qualifies
      // and one of 1001 points does not. Clearing err keeps a failed index build from changing the
      // returned status.
      if (end - start > 1000)
      {
        // large parts try a sorted index first; on failure go on without it
        err = ShapeFlags.buildSortedIndex(shape, start, end, sdx, sortFlags);
        if (err != 0)
        {
          if (sdx != null)
          {
            SgConstants.releaseObject(sdx);
          }

          sortFlags.value = 0;
          err = 0;
        }
      }

      // Each pass converts one segment of k points and advances pos and totalPoints by k, so
      // segments of 4 and 3 points land at output offsets 0 and 4. The loop stops once pos reaches
      // the part's last position.
      while (pos < end)
      {
        if (null != partStarts.values)
        {
          partStarts.set(totalPoints, part);
        }

        pointsInPart = ShapeFlags.computeSegmentEnd(shape, pos, end, sdx,
                                                   sortFlags);
        if (pointsInPart < 1)
          return -2008;

        if (null != shape.pointIds)
          ids.set(shape.pointIds, pos);

        if (null != shape.pointFlags)
          flags.set(shape.pointFlags, pos);

        if (null != zValues.array)
          z.set(zValues.array, totalPoints);

        if (null != mValues.array)
          m.set(mValues.array, totalPoints);

        pc.set(shape.points, pos);
        // points.count is set to the running offset before each call, matching the offsets given
        // to z and m.
        points.count = totalPoints;
        CoordConverter.toShapePoints(shape.coordRef, pointsInPart,
                                     suppressSegments, pc, ids, flags, points,
                                     z, m);

        totalPoints += pointsInPart;
        pos += pointsInPart;
        ++part;
      }
    }

    // Releases the index buffer before returning the accumulated status.
    if (sdx != null)
      SgConstants.releaseObject(sdx);

    return err;
  }

  /**
   * Converts every part of source into one point array, where projectPoints handles a single part.
   * Shapes with bit 1 are converted in one call. Shapes without bit 8, or with no dstPartIds
   * holder and no suppression, are walked part by part. Remaining shapes split each part into
   * segments. points.array must already exist, while zValues, mValues, partStarts and dstPartIds
   * may be null or hold null arrays.
   */
  static int transformPoints(SgShape source, SgRotationType rotation,
                             IntArrayHolder partStarts, IntArrayHolder dstPartIds,
                             ShapePointCursor points,
                             DoubleArrayHolder zValues,
                             DoubleArrayHolder mValues)
  {
    int pointsInPart;
    int err = 0;

    LongBuffer ids = new LongBuffer();
    LongBuffer flags = new LongBuffer();
    DoubleArrayHolder z = new DoubleArrayHolder();
    DoubleArrayHolder m = new DoubleArrayHolder();
    IntHolder sortFlags = new IntHolder();
    IndexedBuffer sdx = new IndexedBuffer();

    PointCursor pc = new PointCursor();

    if (!ShapeOps.isValid(source))
      return -2001;

    if (null == points.array)
      return -2002;

    if (0 == source.flags)
      return 0;

    boolean suppressSegments;
    suppressSegments =
      ((0 != (source.flags & 8)) &&
        (2 == rotation.value));

    if (0 != (source.flags & 1))
    {
      int n;
      pc.set(source.points, 0);
      ids.set(source.pointIds, 0);
      flags.set(source.pointFlags, 0);

      CoordConverter.toShapePoints(source.coordRef, source.numPoints,
                                   suppressSegments, pc, ids, flags, points,
                                   zValues, mValues);

      // Identity mappings: with 3 points each given array becomes 0, 1, 2.
      if (dstPartIds != null && dstPartIds.values != null)
      {
        if (partStarts != null && partStarts.values != null)
        {
          for (n = 0; n < source.numPoints; n++)
          {
            partStarts.values[n] = n;
            dstPartIds.values[n] = n;
          }
          return 0;
        }
        for (n = 0; n < source.numPoints; n++)
          dstPartIds.values[n] = n;

        return 0;
      }

      if (partStarts != null && partStarts.values != null)
      {
        for (n = 0; n < source.numPoints; n++)
          partStarts.values[n] = n;

        return 0;
      }
      return 0;
    }

    if ((0 == (source.flags & 8)) ||
        ((null == dstPartIds) && (!suppressSegments)))
    {
      int inPartNum;
      int start;
      int part;

      part = 0;
      start = 0;

      // Input parts sit one position apart, so start advances by pointsInPart + 1, while the
      // output is packed and part advances by pointsInPart only. Parts of 5 and 4 points start at
      // input 0 and 6 and at output 0 and 5.
      for (inPartNum = 0; start < source.numPoints; inPartNum++)
      {
        // With dstPartIds present, each input part stores its output offset there and partStarts
        // maps the part to itself; without it, partStarts receives the output offset.
        if ((dstPartIds != null) && (dstPartIds.values != null))
        {
          dstPartIds.values[inPartNum] = part;

          if (partStarts != null && partStarts.values != null)
            partStarts.values[inPartNum] = inPartNum;
        }
        else if (partStarts != null && partStarts.values != null)
          partStarts.values[inPartNum] = part;

        pointsInPart = ShapeFlags.partLength(source, start);
        if (pointsInPart < 1)
          return -2008;

        if (null != source.pointIds)
          ids.set(source.pointIds, start);

        if (null != source.pointFlags)
          flags.set(source.pointFlags, start);

        if (null != zValues && null != zValues.array)
          z.set(zValues.array, part);

        if (null != mValues && null != mValues.array)
          m.set(mValues.array, part);

        pc.set(source.points, start);
        points.count = part;

        CoordConverter.toShapePoints(source.coordRef, pointsInPart,
                                     suppressSegments, pc, ids, flags, points,
                                     z, m);

        part += pointsInPart;
        start += pointsInPart + 1;
      }
    }
    else
    {
      int start;
      int end;
      int pos;
      int outPartNum;
      int inPartNum;
      int totalPoints;

      // start walks input parts, pos walks segments within the current part, totalPoints counts
      // output points and outPartNum counts output segments.
      pos = start = 0;
      totalPoints = 0;

      outPartNum = 0;

      inPartNum = 0;

      while (start < source.numPoints)
      {
        pointsInPart = ShapeFlags.partLength(source, start);
        if (pointsInPart < 1)
          return -2008;

        end = start + pointsInPart - 1;

        // partStarts[inPartNum] holds the index of the part's first output segment when dstPartIds
        // is in use, else the output offset of its first point.
        if ((partStarts != null) && (partStarts.values != null))
        {
          if ((dstPartIds != null) && (dstPartIds.values != null))
          {
            partStarts.values[inPartNum] = outPartNum;
          }
          else
          {
            partStarts.values[inPartNum] = totalPoints;
          }
        }

        pos = start;
        // The index and sort flags are reset before each build because a new index is built for
        // each large part, using the same 1000-position threshold as projectPoints.
        if (end - pos > 1000)
        {
          // large parts try a sorted index first; on failure go on without it
          sdx.entries = null;
          sortFlags.value = 0;
          err = ShapeFlags.buildSortedIndex(source, pos, end, sdx, sortFlags);
          if (err != 0)
          {
            if (sdx != null)
            {
              SgConstants.releaseObject(sdx);
            }

            sortFlags.value = 0;
            err = 0;
          }
        }

        while (pos < end)
        {
          pointsInPart = ShapeFlags.computeSegmentEnd(source, pos, end, sdx,
                                                     sortFlags);
          if (pointsInPart < 1)
            return -2008;

          // Each output segment maps to its starting output offset, so segments of 4 and 3 points
          // get 0 and 4.
          if (null != dstPartIds && null != dstPartIds.values)
            dstPartIds.values[outPartNum] = totalPoints;

          if (null != source.pointIds)
            ids.set(source.pointIds, pos);

          if (null != source.pointFlags)
            flags.set(source.pointFlags, pos);

          if ((null != zValues) && (null != zValues.array))
            z.set(zValues.array, totalPoints);

          if ((null != mValues) && (null != mValues.array))
            m.set(mValues.array, totalPoints);

          pc.set(source.points, pos);
          points.count = totalPoints;
          CoordConverter.toShapePoints(source.coordRef, pointsInPart,
                                       suppressSegments, pc, ids, flags, points,
                                       z, m);

          totalPoints += pointsInPart;
          ++outPartNum;
          pos += pointsInPart;
        }

        // Skipping one position past end matches the gap the per-part branch assumes between input
        // parts.
        start = end + 2;
        ++inPartNum;
      }
    }

    return err;
  }

  /**
   * Fills envelope with the bounds of part partIndex in world coordinates. An empty shape yields
   * the empty envelope. Part 0 converts the shape's stored extent, and other parts scan their
   * points for integer minima and maxima. Each bound goes through convertDouble with the X or Y
   * false origin, the units, and the rounding and half-step settings of the shape's coordinate
   * reference.
   */
  static int getPartEnvelope(SgShape shape, int partIndex,
                             SgShapeEnvelope envelope)
  {
    int pointsInPart;

    ENVELOPE env = new ENVELOPE();
    DoubleHolder value = new DoubleHolder();

    if (!ShapeOps.isValid(shape))
      return -2001;

    if (null == envelope)
      return -2002;

    if (0 > partIndex)
      return -2005;

    if (0 == shape.flags)
    {
      SgConstants.SG_MAKE_EMPTY_ENVELOPE(envelope);
      return 0;
    }

    if (0 == partIndex)
    {
      if (!ShapeFlags.isSimple(shape))
      {
        int err;
        // Normalization runs only until it succeeds once: success marks the shape simple so later
        // calls go straight to the extent.
        err = ShapeNormalizer.normalize(shape);
        if (err != 0)
        {
          // A -2000 from normalization is reported as -2008; other codes pass through unchanged.
          if (err == -2000)
            err = -2008;

          return err;
        }
        else
          ShapeFlags.setSimple(shape, true);
      }

      // One holder is reused for all four bounds, and each result is copied into envelope right
      // after its conversion.
      value.reset();
      CoordConverter.convertDouble(shape.coordRef.falseX, shape.coordRef.xyUnits,
                                   shape.coordRef.xyCRound,
                                   shape.coordRef.xyHalfSU, shape.extent.minX, value);
      envelope.minX = value.value;

      value.reset();
      CoordConverter.convertDouble(shape.coordRef.falseY, shape.coordRef.xyUnits,
                                   shape.coordRef.xyCRound,
                                   shape.coordRef.xyHalfSU, shape.extent.minY, value);
      envelope.minY = value.value;

      value.reset();
      CoordConverter.convertDouble(shape.coordRef.falseX, shape.coordRef.xyUnits,
                                   shape.coordRef.xyCRound,
                                   shape.coordRef.xyHalfSU, shape.extent.maxX, value);
      envelope.maxX = value.value;

      value.reset();
      CoordConverter.convertDouble(shape.coordRef.falseY, shape.coordRef.xyUnits,
                                   shape.coordRef.xyCRound,
                                   shape.coordRef.xyHalfSU, shape.extent.maxY, value);
      envelope.maxY = value.value;

      return 0;
    }

    int n;
    n = ShapeFlags.findPartStart(shape, partIndex);
    if (n == -1)
      return -2005;

    pointsInPart = ShapeFlags.partLength(shape, n);
    if (pointsInPart < 1)
      return -2008;

    env.minX = env.maxX = shape.points[n].x;
    env.minY = env.maxY = shape.points[n].y;

    n += 1;
    // stop is computed after n moves past the seed point, so it equals the original start plus
    // pointsInPart: a part at 10 with 4 points seeds from 10 and scans 11 to 13.
    final int stop = n + pointsInPart - 1;
    while (n < stop)
    {
      env.minX = Math.min(env.minX, shape.points[n].x);
      env.minY = Math.min(env.minY, shape.points[n].y);
      env.maxX = Math.max(env.maxX, shape.points[n].x);
      env.maxY = Math.max(env.maxY, shape.points[n].y);
      n += 1;
    }

    value.reset();
    CoordConverter.convertDouble(shape.coordRef.falseX, shape.coordRef.xyUnits,
                                 shape.coordRef.xyCRound, shape.coordRef.xyHalfSU,
                                 env.minX, value);
    envelope.minX = value.value;

    value.reset();
    CoordConverter.convertDouble(shape.coordRef.falseY, shape.coordRef.xyUnits,
                                 shape.coordRef.xyCRound, shape.coordRef.xyHalfSU,
                                 env.minY, value);
    envelope.minY = value.value;

    value.reset();
    CoordConverter.convertDouble(shape.coordRef.falseX, shape.coordRef.xyUnits,
                                 shape.coordRef.xyCRound, shape.coordRef.xyHalfSU,
                                 env.maxX, value);
    envelope.maxX = value.value;

    value.reset();
    CoordConverter.convertDouble(shape.coordRef.falseY, shape.coordRef.xyUnits,
                                 shape.coordRef.xyCRound, shape.coordRef.xyHalfSU,
                                 env.maxY, value);
    envelope.maxY = value.value;
    return 0;
  }

  /**
   * Returns an area for part partIndex, scaled from stored units by xyUnits squared. Shapes with
   * flag bit 1, 2 or 4 report 0. Part 0 uses a whole-shape trapezoid area cached in shape.mMin
   * behind the closed flag, and other parts are summed ring by ring with trapezoidTerm.
   */
  static int getPartArea(SgShape shape, int partIndex, DoubleHolder area)
  {
    PointCursor here = new PointCursor();
    PointCursor trailer = new PointCursor();
    PointCursor next = new PointCursor();
    PointCursor firstPoint = new PointCursor();

    if (!ShapeOps.isValid(shape))
      return -2001;

    if (null == area)
      return -2002;

    if (0 > partIndex)
      return -2005;

    area.value = 0.0;

    if ((0 != (shape.flags & 0)) ||
        (0 != (shape.flags & 1)) ||
        (0 != (shape.flags & 2)) ||
        (0 != (shape.flags & 4)))
      return 0;

    int pos;
    int pointsInPart;

    if (0 == partIndex)
    {
      if (!ShapeFlags.isClosed(shape))
      {
        shape.mMin = PolygonMath.trapezoidArea(shape);
        ShapeFlags.setClosed(shape, true);
      }

      // With xyUnits 1000, a stored value of 5,000,000 becomes 5,000,000 / 1,000,000 = 5.0.
      area.value = shape.mMin / (shape.coordRef.xyUnits * shape.coordRef.xyUnits);
      return 0;
    }

    pos = ShapeFlags.findPartStart(shape, partIndex);
    if (pos == -1)
      return -2005;

    pointsInPart = ShapeFlags.partLength(shape, pos);
    if (pointsInPart < 1)
      return -2008;

    double innerSum;
    innerSum = 0.0;

    here.set(shape.points, pos + pointsInPart - 1);
    trailer.set(shape.points, pos);
    firstPoint.set(shape.points, pos);
    // Each pass handles one ring starting at trailer, and the search for its closing point stops
    // at the part's first point.
    while (trailer.index < here.index)
    {
      // walk back from the part end to the point that closes the current ring
      next.set(here.items, here.index);
      while ((trailer.current().x != next.current().x || trailer.current().y != next.current().y) &&
             next.index > firstPoint.index)
      {
        --next.index;
      }

      // If no closing point is found after the ring's start, the part is rejected.
      if (trailer.index == next.index)
        return -2008;

      innerSum += PolygonMath.trapezoidTerm(trailer, next);
      // The next ring begins right after this one closes: a 10-point part with rings 0-4 and 5-9
      // takes two passes, closing at 4 and then at 9.
      trailer.index = next.index + 1;
    }

    area.value = innerSum / (shape.coordRef.xyUnits * shape.coordRef.xyUnits);

    return 0;
  }

  /**
   * Returns a length for part partIndex in stored units divided by xyUnits. Empty shapes and
   * shapes with bit 1 give 0. Part 0 uses the whole-shape value from PolygonMath.polygonArea,
   * cached in shape.mMax behind the oriented flag. Other parts pass cursors at the part's first
   * and last point to lineLength.
   */
  static int getPartLength(SgShape shape, int partIndex, DoubleHolder length)
  {
    PointCursor first = new PointCursor();
    PointCursor next = new PointCursor();

    if (!ShapeOps.isValid(shape))
      return -2001;

    if (null == length)
      return -2002;

    if (0 > partIndex)
      return -2005;

    length.value = 0.0;

    if ((0 == shape.flags) || (0 != (shape.flags & 1)))
      return 0;

    int n;

    if (0 == partIndex)
    {
      if (!ShapeFlags.isOriented(shape))
      {
        shape.mMax = PolygonMath.polygonArea(shape);
        ShapeFlags.setOriented(shape, true);
      }

      length.value = shape.mMax / shape.coordRef.xyUnits;
      return 0;
    }

    n = ShapeFlags.findPartStart(shape, partIndex);
    if (n == -1)
      return -2005;

    int pointsInPart;
    pointsInPart = ShapeFlags.partLength(shape, n);
    if (pointsInPart < 1)
      return -2008;

    double segLength;

    first.set(shape.points, n);
    next.set(shape.points, n + pointsInPart - 1);

    segLength = PolygonMath.lineLength(first, next);

    length.value = segLength / shape.coordRef.xyUnits;
    return 0;
  }

  /**
   * Computes a Z-weighted measure divided once by xyUnits: weightedArea over the whole shape for
   * part 0, and weightedLength for other parts, with cursors at the part's first and last point
   * and pointIds as the Z values. Empty shapes, shapes with bit 1 and shapes without pointIds give
   * 0.
   */
  static int getPartSurfaceArea(SgShape shape, int partIndex, DoubleHolder sa)
  {
    int n;

    int totalPoints;

    PointCursor first = new PointCursor();
    PointCursor next = new PointCursor();
    LongBuffer z = new LongBuffer();

    if (!ShapeOps.isValid(shape))
      return -2001;

    if (null == sa)
      return -2002;

    if (0 > partIndex)
      return -2005;

    // x/y and z must share the same units
    if (shape.coordRef.xyUnits != shape.coordRef.zUnits)
      return -2020;

    sa.value = 0.0;

    if ((0 == shape.flags) || (0 != (shape.flags & 1)) ||
        (null == shape.pointIds))
      return 0;

    if (0 == partIndex)
    {
      sa.value = PolygonMath.weightedArea(shape);

      sa.value = sa.value / shape.coordRef.xyUnits;
      return 0;
    }

    n = ShapeFlags.findPartStart(shape, partIndex);
    if (-1 == n)
      return -2005;

    totalPoints = ShapeFlags.partLength(shape, n);
    if (totalPoints < 1)
      return -2008;

    first.set(shape.points, n);
    next.set(shape.points, n + totalPoints - 1);

    z.set(shape.pointIds, n);

    sa.value = PolygonMath.weightedLength(first, next, z);

    sa.value = sa.value / shape.coordRef.xyUnits;
    return 0;
  }

  /**
   * Reports Z bounds for a part from pointIds, converted with the Z false origin, units and
   * rounding settings. An empty shape or one without pointIds gives 0.0 for both. Part 0
   * normalizes once and converts the shape's xMin and yMin fields as the low and high values, and
   * other parts scan their pointIds.
   */
  static int getZRange(SgShape shape, int partIndex, DoubleHolder zMin,
                       DoubleHolder zMax)
  {
    long min;
    long max;

    int pointsInPart;
    int n;

    if (!ShapeOps.isValid(shape))
      return -2001;

    if ((null == zMin) || (null == zMax))
      return -2002;

    if (0 > partIndex)
      return -2005;

    if ((0 == shape.flags) || (null == shape.pointIds))
    {
      zMin.value = 0.0;
      zMax.value = 0.0;
      return 0;
    }

    if (0 == partIndex)
    {
      if (!ShapeFlags.isSimple(shape))
      {
        int err;
        err = ShapeNormalizer.normalize(shape);
        if (err != 0)
        {
          if (err == -2000)
            err = -2008;

          return err;
        }
        else
          ShapeFlags.setSimple(shape, true);
      }

      CoordConverter.convertDouble(shape.coordRef.falseZ, shape.coordRef.zUnits,
                                   shape.coordRef.zCRound,
                                   shape.coordRef.zHalfSU, shape.xMin, zMin);
      CoordConverter.convertDouble(shape.coordRef.falseZ, shape.coordRef.zUnits,
                                   shape.coordRef.zCRound,
                                   shape.coordRef.zHalfSU, shape.yMin, zMax);
      return 0;
    }

    n = ShapeFlags.findPartStart(shape, partIndex);
    if (n == -1)
      return -2005;

    pointsInPart = ShapeFlags.partLength(shape, n);
    if (pointsInPart < 1)
      return -2008;

    min = max = shape.pointIds[n];

    // The scan starts again at the seed position, which leaves the bounds unchanged: a part at 10
    // with 3 points scans 10, 11 and 12.
    final int stop = n + pointsInPart;
    while (n < stop)
    {
      min = Math.min(min, shape.pointIds[n]);
      max = Math.max(max, shape.pointIds[n]);
      n += 1;
    }

    CoordConverter.convertDouble(shape.coordRef.falseZ, shape.coordRef.zUnits,
                                 shape.coordRef.zCRound,
                                 shape.coordRef.zHalfSU, min, zMin);
    CoordConverter.convertDouble(shape.coordRef.falseZ, shape.coordRef.zUnits,
                                 shape.coordRef.zCRound,
                                 shape.coordRef.zHalfSU, max, zMax);
    return 0;
  }

  /**
   * Reports M bounds for a part from pointFlags, converted with the M settings of the coordinate
   * reference. An empty shape or one without pointFlags gets NaN for both. Part 0 normalizes once
   * and converts the shape's xMax and yMax fields, and other parts scan their pointFlags, skipping
   * NULL_VALUE entries.
   */
  static int getMRange(SgShape shape,
                       int partIndex,
                       DoubleHolder mMin,
                       DoubleHolder mMax)
  {
    long min;
    long max;

    int pointsInPart;
    int i;

    if (!ShapeOps.isValid(shape))
      return -2001;

    if ((null == mMin) || (null == mMax))
      return -2002;

    if (0 > partIndex)
      return -2005;

    if ((0 == shape.flags) || (null == shape.pointFlags))
    {
      SgConstants.setNaN(mMin);
      SgConstants.setNaN(mMax);
      return 0;
    }

    if (0 == partIndex)
    {
      if (!ShapeFlags.isSimple(shape))
      {
        int err;

        err = ShapeNormalizer.normalize(shape);
        if (err != 0)
        {
          if (err == -2000)
            err = -2008;

          return err;
        }
        else
          ShapeFlags.setSimple(shape, true);
      }

      CoordConverter.convertDouble(shape.coordRef.falseM, shape.coordRef.mUnits,
                                   shape.coordRef.mCRound,
                                   shape.coordRef.mHalfSU, shape.xMax, mMin);
      CoordConverter.convertDouble(shape.coordRef.falseM, shape.coordRef.mUnits,
                                   shape.coordRef.mCRound,
                                   shape.coordRef.mHalfSU, shape.yMax, mMax);
      return 0;
    }

    i = ShapeFlags.findPartStart(shape, partIndex);
    if (i == -1)
      return -2005;

    pointsInPart = ShapeFlags.partLength(shape, i);
    if (pointsInPart < 1)
      return -2008;

    min = max = shape.pointFlags[i];

    final int stop = i + pointsInPart;
    while (i < stop)
    {
      // points without a measure are skipped
      if (shape.pointFlags[i] != SgConstants.NULL_VALUE)
      {
        // A seed of NULL_VALUE is replaced by the first real measure, so values NULL, 7, 3 give
        // min 3 and max 7. If every entry is NULL_VALUE, both bounds stay NULL_VALUE and are
        // converted as such.
        if (min == SgConstants.NULL_VALUE)
        {
          min = max = shape.pointFlags[i];
        }
        else
        {
          min = Math.min(min, shape.pointFlags[i]);
          max = Math.max(max, shape.pointFlags[i]);
        }
      }
      i += 1;
    }

    CoordConverter.convertDouble(shape.coordRef.falseM, shape.coordRef.mUnits,
                                 shape.coordRef.mCRound,
                                 shape.coordRef.mHalfSU, min, mMin);
    CoordConverter.convertDouble(shape.coordRef.falseM, shape.coordRef.mUnits,
                                 shape.coordRef.mCRound,
                                 shape.coordRef.mHalfSU, max, mMax);
    return 0;
  }

  /**
   * Copies the shape's coordinate reference into coordRef and returns CoordRefUtils.copyRef's
   * status; coordRef gets no null check of its own here.
   */
  static int copyCoordRef(SgShape shape, SgCoordRef coordRef)
  {
    if (!ShapeOps.isValid(shape))
      return -2001;

    return CoordRefUtils.copyRef(shape.coordRef, coordRef);
  }
}
