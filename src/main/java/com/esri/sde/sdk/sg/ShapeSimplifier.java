/*
 * Reduces the points of a line or polygon shape in place with a tolerance-based Douglas-Peucker
 * pass. simplify walks shape.points one part at a time, with parts separated by sentinel-zero
 * points, and cuts each part into runs. For rings, a run ends at the last point that repeats its
 * first point. Each run goes to simplifyChunk with temporary point, id and flag buffers, and the
 * result is written back at a separate write cursor. The id and flag arrays, when present, stay
 * aligned with the points, and the new point count or a negative code is returned.
 */
package com.esri.sde.sdk.sg;

class ShapeSimplifier
{
  static int simplify(SgShape shape,
                      double tolerance)
  {
    boolean traceOn = SgSimpleIntPoint.traceOn;
    PointCursor cursor1 = new PointCursor();
    PointCursor cursor2 = new PointCursor();
    PointCursor cursor3 = new PointCursor();
    PointCursor cursor4 = new PointCursor();
    PointCursor cursor5 = new PointCursor();
    PointCursor cursor6 = new PointCursor();
    LongBuffer poolBuf1 = new LongBuffer();
    LongBuffer poolBuf2 = new LongBuffer();
    LongBuffer poolBuf3 = new LongBuffer();
    LongBuffer poolBuf4 = new LongBuffer();
    boolean isClosed = false;

    // The negative codes are -2002 when there are no points and -2006 for an unhandled type. A
    // ring run with no repeated first point gives -2030, and a run that reduces to nothing gives
    // -2008.
    if (shape.points == null)
      return -2002;

    // Types 2 and 4 are simplified as open paths, type 8 as closed rings
    typeCheck:
    {
      switch (shape.flags & 0xFF)
      {
        case 2:
        case 4:
          if (traceOn)
            break;
          break typeCheck;
        case 8:
          break;
        default:
          return -2006;
      }
      isClosed = true;
      if (traceOn)
        return -2006;
    }

    // Tolerance is clamped to the range from 0 to the largest long value, so a negative tolerance
    // acts as zero.
    clampTolerance:
    {
      if (tolerance < 0.0D)
      {
        tolerance = 0.0D;
        if (!traceOn)
          break clampTolerance;
      }
      if (tolerance > 9223372036854775807.0D)
      {
        tolerance = 9223372036854775807.0D;
      }
    }
    // cursor1 reads from and cursor5 writes into the same shape.points array. poolBuf3 and
    // poolBuf4 are the write positions in the id and flag arrays, and they advance in step with
    // cursor5.
    cursor1.set(shape.points, 0);

    cursor5.set(shape.points, 0);
    poolBuf3.set(shape.pointIds, 0);
    poolBuf4.set(shape.pointFlags, 0);

    cursor3.set(shape.points, shape.numPoints - 1);

    // cursor3 marks the last point. Each outer pass handles one part, with cursor2 moved forward
    // to that part's sentinel or to one past the last point.
    while (cursor1.index < cursor3.index)
    {
      cursor2.set(cursor1.items, cursor1.index + 1);
      while (cursor2.index <= cursor3.index)
      {
        if (SgConstants.isSentinelZero(cursor2.current())) {
          break;
        }
        cursor2.index += 1;
        if (traceOn) {
          break;
        }
      }
      // Parts after the first are preceded by a separator point
      if (cursor5.index > 0)
      {
        cursor5.items[cursor5.index] = new SgSimpleIntPoint();
        SgConstants.setSentinelZero(cursor5.current());
        cursor5.index += 1;
        // Ids and flags also get a slot for the separator, so their indexes stay aligned with the
        // points.
        if (poolBuf3.items != null) poolBuf3.index += 1;
        if (poolBuf4.items != null) poolBuf4.index += 1;
      }
      // One part may hold several runs; each pass takes one run and moves cursor1 past it.
      while (cursor1.index < cursor2.index)
      {
        // cursor4 starts at the part's last point, so for open paths the run is the whole rest of
        // the part.
        cursor4.set(cursor2.items, cursor2.index - 1);

        if ((shape.flags & 0x8) != 0)
        {
          // A ring ends at the last point that repeats its first point
          while (cursor4.index > cursor1.index)
          {
            if ((cursor4.current().x == cursor1.current().x) && (cursor4.current().y == cursor1.current().y)) {
              break;
            }
            cursor4.index -= 1;
            if (traceOn)
              break;
          }
          // If no later point matches the first, the ring is not closed and simplify fails with
          // -2030.
          if (cursor4.index == cursor1.index) {
            return -2030;
          }
        }
        // The run length counts both ends, so a ring from index 10 that closes at index 14 gives
        // sz 5.
        int sz = cursor4.index - cursor1.index + 1;

        cursor6.set(new SgSimpleIntPoint[sz], 0);
        if (poolBuf3.items != null)
        {
          poolBuf1.set(new long[sz], 0);
          if (traceOn) poolBuf1.items = null; 
        }
        else
        {
          poolBuf1.items = null;
        }
        if (poolBuf4.items != null)
        {
          poolBuf2.set(new long[sz], 0);
          if (traceOn) poolBuf2.items = null; 
        }
        else
        {
          poolBuf2.items = null;
        }
        // The int argument carries the run length and the double carries the distance tolerance.
        // Results land in cursor6, poolBuf1 and poolBuf2, starting at index 0.
        int nPtsSimplified = simplifyChunk(cursor1, poolBuf3, poolBuf4, sz, cursor6, poolBuf1, poolBuf2, tolerance, isClosed);

        if (nPtsSimplified <= 0)
        {
          SgConstants.releaseObject(cursor6.items);
          SgConstants.releaseObject(poolBuf1.items);
          SgConstants.releaseObject(poolBuf2.items);
          return -2008;
        }

        // Points are copied as clones, and their ids and flags follow at the same write offset.
        for (int i = 0; i < nPtsSimplified; i++)
        {
          if (cursor6.items[i] != null) {
            cursor5.items[(cursor5.index + i)] = ((SgSimpleIntPoint)cursor6.items[i].clone());
          }
          if (traceOn) {
            break;
          }
        }
        if (poolBuf3.items != null) {
          System.arraycopy(poolBuf1.items, 0, poolBuf3.items, cursor5.index, nPtsSimplified);
        }
        if (poolBuf4.items != null) {
          System.arraycopy(poolBuf2.items, 0, poolBuf4.items, cursor5.index, nPtsSimplified);
        }
        cursor5.index += nPtsSimplified;
        SgConstants.releaseObject(cursor6.items);
        SgConstants.releaseObject(poolBuf1.items);
        SgConstants.releaseObject(poolBuf2.items);
        // The next run begins just after this run's closing point.
        cursor1.index = (cursor4.index + 1);
        if (traceOn) {
          break;
        }
      }
      // Skip the sentinel that ended the part.
      cursor1.index = (cursor2.index + 1);
      if (traceOn) {
        break;
      }
    }
    // The count includes the separator points.
    return cursor5.index;
  }

  /**
   * Simplifies an open run that has no ids or flags; the arguments mean the same as in the full
   * form.
   */
  static int simplifyChunk(PointCursor cursor, int tolerance, PointCursor quadPathsOut, double cursorOut)
  {
    return simplifyChunk(cursor, null, null, tolerance, quadPathsOut, null, null, cursorOut, false);
  }

  // Douglas-Peucker reduction of a point run, driven by an explicit stack
  static int simplifyChunk(PointCursor srcCursor, LongBuffer srcIds, LongBuffer srcFlags, int tolerance, PointCursor quadPathsOut, LongBuffer idsOut, LongBuffer flagsOut, double cursorOut, boolean isClosed)
  {
    boolean traceOn = SgSimpleIntPoint.traceOn;
    GeomPoint seg = new GeomPoint();
    ItemBuffer stackBase = new ItemBuffer();
    ItemBuffer keptEnd = new ItemBuffer();
    ItemBuffer stack = new ItemBuffer();
    ItemBuffer kept = new ItemBuffer();
    PointCursor scan = new PointCursor();
    PointCursor scanEnd = new PointCursor();
    PointCursor farthest = new PointCursor();
    SgSimpleIntPoint pt = new SgSimpleIntPoint();
    int pathCtr = 0;
    boolean hasIds = (srcIds != null) && (srcIds.items != null) && (idsOut != null) && (idsOut.items != null);
    boolean hasFlags = (srcFlags != null) && (srcFlags.items != null) && (flagsOut != null) && (flagsOut.items != null);

    // tolerance holds the run length and becomes the offset of the run's last point. The distance
    // limit is squared so it can be compared with squared distances. For example, a 5-point run
    // with a limit of 2.0 gives last offset 4 and tolSq 4.0.
    tolerance--;
    double tolSq = cursorOut * cursorOut;

    // stack and stackBase start at 0, while kept and keptEnd start at the last offset. stack grows
    // upward from the run's first point, and kept grows downward from its last.
    stack.set(new IndexedPoint[quadPathsOut.length()], 0);
    stackBase.set(new IndexedPoint[quadPathsOut.length()], 0);

    kept.set(new IndexedPoint[quadPathsOut.length()], tolerance);
    keptEnd.set(new IndexedPoint[quadPathsOut.length()], tolerance);

    // Each slot first names the source point at the same offset, so stack's bottom is the first
    // point and kept's top is the last.
    for (int i = 0; i < quadPathsOut.length(); i++)
    {
      stack.items[(stack.index + i)] = new IndexedPoint(srcCursor.index + i, srcCursor.items);
      if (traceOn) {
        break;
      }
    }
    for (int i = 0; i < quadPathsOut.length(); i++)
    {
      stackBase.items[(stackBase.index + i)] = new IndexedPoint(srcCursor.index + i, srcCursor.items);
      if (traceOn) {
        break;
      }
    }
    for (int i = 0; i < quadPathsOut.length(); i++)
    {
      kept.items[i] = new IndexedPoint(srcCursor.index + i, srcCursor.items);
      if (traceOn) {
        break;
      }
    }
    for (int i = 0; i < quadPathsOut.length(); i++)
    {
      keptEnd.items[i] = new IndexedPoint(srcCursor.index + i, srcCursor.items);
      if (traceOn) {
        break;
      }
    }
    // A ring first gets split at the point farthest from its closing point
    if (isClosed)
    {
      // Distances here are measured to the closing point itself, because a ring's two ends
      // coincide.
      scan.set(srcCursor.items, srcCursor.index + 1);
      scanEnd.set(srcCursor.items, srcCursor.index + tolerance);

      double maxDistance = 0.0D;
      double distSq;
      while (scan.index < scanEnd.index)
      {
        double dx = scan.current().x - scanEnd.current().x;
        double dy = scan.current().y - scanEnd.current().y;
        distSq = dx * dx + dy * dy;

        if ((distSq > tolSq) && (distSq > maxDistance))
        {
          maxDistance = distSq;
          farthest.set(scan.items, scan.index);
        }
        scan.index += 1;
        if (traceOn) {
          break;
        }
      }
      // A ring whose points all lie within tolerance of its closing point collapses and is
      // reported as 0 points.
      if (maxDistance == 0.0D)
        return 0;
      stack.index += 1;
      stack.items[stack.index] = new IndexedPoint(farthest.index, farthest.items);
    }

    // Each pass measures the points strictly between the stack top and the kept top against the
    // segment joining them. The farthest point beyond tolerance is pushed, which splits the
    // segment; if there is none, the stack top is final and moves onto kept. For points A to E
    // with C farthest, C is pushed, C–E has no outlier so C is kept, then A–C keeps A, leaving A,
    // C and E.
    while (stack.index >= stackBase.index)
    {
      seg.start = ((SgSimpleIntPoint)stack.current().points[stack.current().index].clone());
      seg.end = ((SgSimpleIntPoint)kept.current().points[kept.current().index].clone());
      scan.set(stack.current().points, stack.current().index + 1);
      scanEnd.set(kept.current().points, kept.current().index);

      double maxDistance = 0.0D;
      double distSq;
      while (scan.index < scanEnd.index)
      {
        pointDistance:
        {
          // A result of 1 means the point projects onto the segment, so the distance is measured
          // to the projected point pt.
          if (PolygonMath.projectOntoSegment(seg.toIntBox(), scan.current(), pt) == 1) {
            double dx = scan.current().x - pt.x;
            double dy = scan.current().y - pt.y;
            distSq = dx * dx + dy * dy;
            if (!traceOn) {
              break pointDistance;
            }
          }
          // Without a projection onto the segment use the nearer endpoint
          double dx = scan.current().x - seg.start.x;
          double dy = scan.current().y - seg.start.y;
          distSq = dx * dx + dy * dy;
          dx = scan.current().x - seg.end.x;
          dy = scan.current().y - seg.end.y;
          double distSq2 = dx * dx + dy * dy;

          if (distSq2 < distSq) {
            distSq = distSq2;
          }
        }

        if ((distSq > tolSq) && (distSq > maxDistance))
        {
          maxDistance = distSq;
          farthest.set(scan.items, scan.index);
        }
        scan.index += 1;
        if (traceOn) {
          break;
        }
      }
      if (maxDistance != 0.0D)
      {
        stack.index += 1;
        stack.items[stack.index] = new IndexedPoint(farthest.index, farthest.items);
        if (!traceOn) {
          continue;
        }
      }
      kept.index -= 1;
      kept.items[kept.index] = ((IndexedPoint)stack.current().clone());

      stack.index -= 1;
      if (traceOn) {
        break;
      }
    }
    // kept holds the surviving points from kept.index to keptEnd.index, with both ends included.
    pathCtr = keptEnd.index - kept.index + 1;

    if (isClosed)
    {
      // A ring needs at least 4 points, counting its closing repeat, or it is reported as empty.
      if (pathCtr < 4) {
        return 0;
      }
      // The test segment joins the point before the closing point to kept.at(1), so it bridges
      // over the ring's start point.
      seg.start = ((SgSimpleIntPoint)kept.items[keptEnd.index - 1].points[kept.items[keptEnd.index - 1].index].clone());
      seg.end = ((SgSimpleIntPoint)kept.at(1).points[kept.at(1).index].clone());
      scan.set(kept.current().points, kept.current().index);

      // Drop the start point of the ring when it lies within tolerance of its neighbours' segment
      if (PolygonMath.projectOntoSegment(seg.toIntBox(), scan.current(), pt) == 1)
      {
        double dx = scan.current().x - pt.x;
        double dy = scan.current().y - pt.y;
        double distSq = dx * dx + dy * dy;
        if (distSq <= tolSq)
        {
          // Dropping the start must still leave at least 4 points.
          if (pathCtr < 5) {
            return 0;
          }
          kept.index += 1;
          // The new first point is also written into the last slot, so the ring still closes on
          // itself.
          keptEnd.items[keptEnd.index] = (kept.items[keptEnd.index] = (IndexedPoint)kept.current().clone());

          pathCtr--;
        }
      }
    }

    // Ids and flags are read by each point's position in the source array and written at the same
    // output offset as the point.
    scan.set(quadPathsOut.items, quadPathsOut.index);

    while (kept.index <= keptEnd.index)
    {
      if (hasIds)
        idsOut.items[(scan.index - quadPathsOut.index)] = srcIds.items[kept.current().index];
      if (hasFlags) {
        flagsOut.items[(scan.index - quadPathsOut.index)] = srcFlags.items[kept.current().index];
      }
      scan.items[scan.index] = ((SgSimpleIntPoint)kept.current().points[kept.current().index].clone());
      kept.index += 1;
      scan.index += 1;
      if (traceOn) {
        break;
      }
    }
    return pathCtr;
  }
}
