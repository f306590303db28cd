/*
 * Builds the outline that lies a given distance around a point, line or polygon and writes its
 * vertices into a caller's point array. buildOffsetShape checks and generalizes a clone of the
 * shape. computeOffsetSegments then turns each segment into an offset-start state and a corner
 * state, and rotateSegmentRange reorders them so the ring starts on the envelope. A two-point line
 * is finished directly with two arc caps; longer state lists go to traceOffsetPath, which walks
 * segments and arcs, cuts them where they cross later ones and writes the outline. The generalized
 * point array is shared as vertices by all stages, and buildOffsetShape releases storage and
 * segments before returning.
 */
package com.esri.sde.sdk.sg;

class OffsetShapeBuilder {

  // Builds the offset outline of a point, line or polygon shape into the output buffer.
  // Returns the number of points written or a negative error code.
  static int buildOffsetShape(SgShape shape, double distance, PointCursor output, int capacity, PartList request, boolean joinGaps)
  {
    boolean bool = SgSimpleIntPoint.loopGuard;
    // work is reused as a cursor: first over the clone's points, then over storage, then over the
    // output. storage owns the generalized points, and outputEnd marks the last slot the caller
    // allowed.
    PointBuffer work = new PointBuffer();
    PointBuffer storage = new PointBuffer();
    PointBuffer outputEnd = new PointBuffer();
    PointBuffer vertices = new PointBuffer();
    SgSimpleIntPoint startPoint = new SgSimpleIntPoint(0L, 0L);
    new SgSimpleIntPoint(0L, 0L);
    // segments receives the state array filled by computeOffsetSegments and segmentsEnd its end;
    // corners reads the four states of a two-point line.
    ShapeStateBuffer corners = new ShapeStateBuffer();
    ShapeStateBuffer segments = new ShapeStateBuffer();
    ShapeStateBuffer segmentsEnd = new ShapeStateBuffer();
    PointBuffer source = new PointBuffer();

    // Only types 1, 4 and 8 are offset; others return -2006.
    switch (shape.flags)
    {
    case 1:
    case 4:
    case 8:
      {
        if (bool) {
          break;
        }
        // A distance under 1 returns the same code as an envelope that would leave the coordinate
        // range.
        if (distance < 1.0D)
          return -2015;
        double offset = distance;
        // numPoints, points, type and area change below only on the clone; the cached fields are
        // cleared because the points change.
        SgShape copy = (SgShape) shape.clone();
        copy.pointIds = null;
        copy.pointFlags = null;
        // outputEnd marks the last usable slot. Example: index 10 and capacity 100 give slot 109.
        outputEnd.set(output.items, output.index + capacity - 1);

        // the offset envelope must stay inside the coordinate range
        if (copy.extent.minX - (long) offset >= 0L && copy.extent.minY - (long) offset >= 0L
            && Long.MAX_VALUE - copy.extent.maxX >= (long) offset && Long.MAX_VALUE - copy.extent.maxY >= (long) offset) {

          if (copy.flags == 1)
          {
            // A point's circle needs arcPointCount + 1 slots.
            if (capacity < request.count + 1)
              return -2012;
            // The circle starts at the offset, rounded, to the right of the point and ends at the
            // same point. Example: offset 2.6 adds 3.
            startPoint.x = copy.points[0].x + (long) (offset + 0.5D);
            startPoint.y = copy.points[0].y;
            // The circle is written straight into output, and buildArc's return value, the number
            // of points it wrote, is returned unchanged.
            return PolygonMath.buildArc(startPoint, startPoint, copy.points[0], offset, request, output);
          }
          if (copy.flags == 8)
          {
            // drop trailing points after the closing point
            work.set(copy.points, copy.numPoints - 1);
            // Walks back from the last point to the last one equal to the first point; points
            // after it are dropped. Example: 6 points with point 4 equal to point 0 leave 5.
            while (work.index > 0 && (work.current().x != copy.points[0].x || work.current().y != copy.points[0].y)) {
              work.index--;
              if (bool) break;
            }
            copy.numPoints = work.index + 1;

            // A polygon needs three points plus the closing point.
            if (copy.numPoints < 4)
              return -2004;
          }

          // A line needs at least two points.
          if (copy.flags == 4 && copy.numPoints < 2 || copy.flags == 8 && copy.numPoints < 4) {
            return -2004;
          }

          // storage gets one slot per remaining point, at least two here, so the envelope diagonal
          // written below always fits.
          storage.set(new SgSimpleIntPoint[copy.numPoints], 0);

          if (storage.items == null) {
            return -2018;
          }
          // work and vertices both start at slot 0 of storage. work receives the generalized
          // points, and vertices later lets computeOffsetSegments and traceOffsetPath find each
          // state's vertex by index.
          work.set(storage.items, 0);

          vertices.set(storage.items, 0);

          // Tolerance is offset/100000, raised to at least 4 and capped at a tenth of the larger
          // envelope side, but never under 1. Example: offset 1,000,000 gives 10; a 50-wide
          // envelope caps it at 5.
          double tolerance = offset / 100000.0D;
          if (tolerance < 4.0D) {
            tolerance = 4.0D;
          }

          int extent = (int) (copy.extent.maxX - copy.extent.minX);
          long height = (int) (copy.extent.maxY - copy.extent.minY);
          if (height > extent) {
            extent = (int) height;
          }
          double limit = extent / 10.0D;
          if (limit < tolerance) {
            tolerance = limit;
          }

          if (tolerance < 1.0D) {
            tolerance = 1.0D;
          }

          // source reads the clone's current points. simplifyChunk writes the generalized points
          // through work into storage and returns their count, which replaces numPoints.
          source.set(copy.points, 0);

          copy.numPoints = ShapeSimplifier.simplifyChunk(source, copy.numPoints, work, tolerance);

          // last is taken after generalizing; the closed-line test and reversePoints both use it.
          int last = copy.numPoints - 1;

          // Later steps read the generalized points held in storage.
          copy.points = work.items;

          degenerate: {
            // Too few points after generalizing, or a closed line of fewer than 4 points, is
            // replaced by a two-point line along the envelope diagonal.
            if (copy.numPoints < 2 || copy.flags != 4 && copy.numPoints < 4 || shape.flags == 4
                && copy.points[0].x == copy.points[last].x && copy.points[0].y == copy.points[last].y
                && copy.numPoints < 4) {
              // collapse to the diagonal of the envelope
              work.items[work.index].x = copy.extent.minX;
              work.items[work.index].y = copy.extent.minY;
              work.items[work.index + 1].x = copy.extent.maxX;
              work.items[work.index + 1].y = copy.extent.maxY;
              copy.flags = 4;
              copy.numPoints = 2;
              if (!bool) {
                break degenerate;
              }
            }
            // A closed line is only turned into a polygon when it is not degenerate; zero area is
            // rejected after releasing storage.
            if (shape.flags == 4 && copy.points[0].x == copy.points[last].x && copy.points[0].y == copy.points[last].y) {
              // a closed line is treated as a polygon with positive area
              copy.flags = 8;
              // The signed area is kept in the clone's mMin field; only its sign and whether it is
              // zero decide what follows.
              copy.mMin = PolygonMath.trapezoidArea(copy);
              if (copy.mMin == 0.0D) {
                SgConstants.releaseObject(storage);
                return -2004;
              }
              if (copy.mMin < 0.0D) {
                // reversePoints keeps the equal first and last points fixed, so the ring stays
                // closed while its orientation and the sign of the area flip.
                reversePoints(copy.points, 0, last);
                copy.mMin = -copy.mMin;
              }
            }
          }

          // A negative count is an error from computeOffsetSegments and is returned after both
          // storage and the state array are released.
          int count = computeOffsetSegments(copy, offset, vertices, segments, segmentsEnd);
          if (count < 0) {
            SgConstants.releaseObject(storage);
            SgConstants.releaseObject(segments);
            return count;
          }

          int result = 0;
          // Exactly four states only come from a two-point line, since two segment states run
          // forward and two back; a polygon needs at least six. The outline is the first offset
          // point, an arc around point 1 and a closing arc around point 0.
          if (count == 4)
          {
            // corners reads states 0 to 3: the forward offset segment's start and end, then the
            // backward segment's start and end.
            corners.set(segments.states, 0);

            // work now writes into the caller's output array from output.index, so these writes
            // land directly in output.
            work.set(output.items, output.index);

            work.items[work.index++] = corners.current().point;

            // The cap at point 1 runs from the end of the forward offset segment to the start of
            // the backward one. Each straight side is implied by its two end points, so the sides
            // need no points of their own.
            int arcPoints = PolygonMath.buildArc(corners.relative(1).point, corners.relative(2).point, copy.points[1], offset, request, work);

            // buildArc returns the number of points it wrote at work.index, so adding it moves
            // work past the arc.
            work.index += arcPoints;
            // The output limit is checked after each arc, and storage and segments are released on
            // overflow.
            if (work.index > outputEnd.index) {
              SgConstants.releaseObject(storage);
              SgConstants.releaseObject(segments);
              return -2012;
            }

            int closingPoints = PolygonMath.buildArc(corners.relative(3).point, corners.current().point, copy.points[0], offset, request, work);

            work.index += closingPoints;
            if (work.index > outputEnd.index) {
              SgConstants.releaseObject(storage);
              SgConstants.releaseObject(segments);
              return -2012;
            }

            // result is work.index, an index into output.items one past the last point written,
            // not a count from output.index.
            result = work.index;
            if (!bool) {
              SgConstants.releaseObject(storage);
              SgConstants.releaseObject(segments);
              return result;
            }
          }
          // Counts from 1 to 3 leave result at 0. segmentsEnd is reset from count, which already
          // includes any state added when an extent corner was pushed out.
          if (count > 4) {
            segmentsEnd.set(segments.states, count);
            result = traceOffsetPath(output, capacity, request, offset, segments, segmentsEnd, vertices, joinGaps);
          }

          SgConstants.releaseObject(storage);
          SgConstants.releaseObject(segments);
          return result;
        }
        // Reached when the offset envelope check above fails.
        return -2015;
      }
    default:
      break;
    }
    return -2006;
  }

  // Fills the segment states of the offset outline; returns the number of states or an error code.
  static int computeOffsetSegments(SgShape shape, double offset, PointBuffer vertices, ShapeStateBuffer segments, ShapeStateBuffer segmentsEnd) {
    boolean bool = SgSimpleIntPoint.loopGuard;
    // cursor writes the states; base stays at the first slot and tail marks the end. vertex and
    // lastVertex walk the points.
    ShapeStateBuffer cursor = new ShapeStateBuffer();
    ShapeStateBuffer base = new ShapeStateBuffer();
    ShapeStateBuffer tail = new ShapeStateBuffer();
    PointBuffer vertex = new PointBuffer();
    PointBuffer lastVertex = new PointBuffer();

    SgSimpleIntPoint segmentStart = new SgSimpleIntPoint();
    SgSimpleIntPoint segmentEnd = new SgSimpleIntPoint();
    new SgSimpleIntPoint();

    // PolygonMath.offsetSegment fills this one GeomPoint for every segment, so each state takes a
    // clone of the endpoint rather than the shared point.
    GeomPoint offsetSegment = new GeomPoint(segmentStart, segmentEnd);
    int startIndex = 0;

    // Lines get four states per point (forward and backward side) and polygons two, plus two spare
    // slots. These hold the wrap-around copy of the first state and the extra closing copy after
    // an extent corner is pushed out. Example: a 5-point line gets 22 slots and uses 16 before
    // those copies.
    base.set(new ShapeState[(shape.flags == 4 ? 4 : 2) * shape.numPoints + 2], 0);
    if (base.states == null)
      return -2018;
    segments.set(base.states, 0);

    if (segments == null)
      return -2018;
    cursor.set(segments.states, 0);

    vertex.set(shape.points, 0);

    lastVertex.set(shape.points, shape.numPoints - 1);

    // bounding values of the vertices
    long maxX;
    long minX = maxX = vertex.current().x;
    long maxY;
    long minY = maxY = vertex.current().y;
    vertex.index++;
    while (vertex.index <= lastVertex.index) {
      updateX: {
        // A point that lowers minX cannot also exceed maxX, so the max test is skipped once the
        // minimum is updated; the y block works the same way.
        if (vertex.current().x < minX) {
          minX = vertex.current().x;
          if (!bool) {
            break updateX;
          }
        }
        if (vertex.current().x > maxX) {
          maxX = vertex.current().x;
        }
      }
      updateY: {
        if (vertex.current().y < minY) {
          minY = vertex.current().y;
          if (!bool) {
            break updateY;
          }
        }
        if (vertex.current().y > maxY) {
          maxY = vertex.current().y;
        }
      }
      vertex.index++;
      if (bool) {
        break;
      }
    }
    // vertex returns to point 0 for the forward pass.
    vertex.set(shape.points, 0);

    // Each forward step offsets segment i to i+1 and adds two states: the offset start (kind 1,
    // vertex i) and the offset end, which is also the corner at vertex i+1. Example: a 3-point
    // line yields states 0 to 3 here.
    while (vertex.index < lastVertex.index)
    {
      PolygonMath.offsetSegment(vertex.current(), vertex.at(1), offset, offsetSegment);

      cursor.states[cursor.index] = new ShapeState();

      cursor.states[cursor.index].id = cursor.index;
      cursor.states[cursor.index].point = (SgSimpleIntPoint) offsetSegment.start.clone();
      cursor.states[cursor.index].kind = 1;
      cursor.states[cursor.index].onExtent = 0;
      cursor.states[cursor.index].vertexIndex = vertex.index;
      cursor.index++;

      cursor.states[cursor.index] = new ShapeState();

      cursor.states[cursor.index].id = cursor.index;
      cursor.states[cursor.index].point = (SgSimpleIntPoint) offsetSegment.end.clone();
      // previous is the segment's start vertex. Advancing vertex.index makes the corner vertex
      // current, and next is the vertex after it when one exists.
      SgSimpleIntPoint previous = (SgSimpleIntPoint) vertex.items[vertex.index++].clone();
      SgSimpleIntPoint next;
      if (vertex.index < lastVertex.index)
      {
        next = (SgSimpleIntPoint) vertex.items[vertex.index + 1].clone();
        if (bool)
          next = null;
      }
      else {
        next = null;
      }
      // a corner is convex (2) or concave (0)
      cornerKind: {
        // At the last vertex a line always ends in an arc cap. A polygon wraps to point 1 instead,
        // because its last point equals point 0.
        if (vertex.index >= lastVertex.index)
        {
          if (shape.flags == 4)
          {
            cursor.current().kind = 2;
            if (!bool) {
              break cornerKind;
            }
          }
          next = shape.points[startIndex + 1];

          // A positive cross product of previous, current and next marks the corner as an arc (2);
          // zero or negative marks it concave (0).
          cursor.states[cursor.index].kind = PolygonMath.side(previous, vertex.current(), next) > 0.0D ? (short) 2 : (short) 0;

          if (bool) {
            cursor.states[cursor.index].kind = PolygonMath.side(previous, vertex.current(), next) > 0.0D ? (short) 2 : (short) 0;
          }
        }
        else
        {
          cursor.states[cursor.index].kind = PolygonMath.side(previous, vertex.current(), next) > 0.0D ? (short) 2 : (short) 0;
        }
      }

      cursor.states[cursor.index].vertexIndex = vertex.index;
      // Only arc corners at a vertex on the min or max bounds are extent states; rotation and
      // tracing use them as run boundaries.
      cursor.states[cursor.index].onExtent = cursor.states[cursor.index].kind == 2
          && (vertex.current().x == minX
          || vertex.current().x == maxX
          || vertex.current().y == minY
          || vertex.current().y == maxY) ? (short) 1 : (short) 0;

      cursor.index++;
      if (bool) {
        break;
      }
    }

    if (shape.flags == 4)
    {
      // lines are also offset on the way back
      lastVertex.set(shape.points, 0);
      // The backward pass starts where the forward loop stopped and offsets each segment reversed,
      // giving the other side of the line.
      do
      {
        if (vertex.index <= lastVertex.index) {
          break;
        }
        PolygonMath.offsetSegment(vertex.current(), vertex.at(-1), offset, offsetSegment);

        cursor.states[cursor.index] = new ShapeState();

        cursor.states[cursor.index].id = cursor.index;
        cursor.states[cursor.index].point = (SgSimpleIntPoint) offsetSegment.start.clone();
        cursor.states[cursor.index].kind = 1;
        cursor.states[cursor.index].onExtent = 0;
        cursor.states[cursor.index].vertexIndex = vertex.index;
        cursor.index++;

        cursor.states[cursor.index] = new ShapeState();

        cursor.states[cursor.index].id = cursor.index;
        cursor.states[cursor.index].point = (SgSimpleIntPoint) offsetSegment.end.clone();
        // previous is this backward segment's start. vertex.index moves to the corner vertex i-1,
        // and next is the vertex beyond it, or null at vertex 0.
        SgSimpleIntPoint previous = vertex.items[vertex.index--];
        SgSimpleIntPoint next;
        if (vertex.index > 0)
        {
          next = vertex.items[vertex.index - 1];
          if (bool)
            next = null;
        }
        else {
          next = null;
        }

        // At vertex 0 the corner is the starting cap, always an arc.
        if (vertex.index <= lastVertex.index)
        {
          cursor.states[cursor.index].kind = 2;

          if (bool) {
            cursor.states[cursor.index].kind = PolygonMath.side(previous, vertex.current(), next) > 0.0D ? (short) 2 : (short) 0;
          }
        }
        else
        {
          cursor.states[cursor.index].kind = PolygonMath.side(previous, vertex.current(), next) > 0.0D ? (short) 2 : (short) 0;
        }

        cursor.states[cursor.index].vertexIndex = vertex.index;
        // Backward caps and corners follow the same extent rule as the forward pass.
        cursor.states[cursor.index].onExtent = cursor.states[cursor.index].kind == 2
            && (vertex.current().x == minX
            || vertex.current().x == maxX
            || vertex.current().y == minY
            || vertex.current().y == maxY) ? (short) 1 : (short) 0;

        cursor.index++;
      } while (!bool);
    }
    // segmentsEnd and tail both mark one past the last state. base.index is 0, so count equals
    // that index; a 5-point line gives 16.
    segmentsEnd.set(cursor.states, cursor.index);
    tail.set(segmentsEnd.states, segmentsEnd.index);
    int count = cursor.index - base.index;
    // Four states or fewer skip rotation, the extent push and the radius pass.
    if (count <= 4) {
      return count;
    }
    int status;
    // rotateSegmentRange returns 0 on success; any other status is passed straight back.
    if ((status = rotateSegmentRange(base, tail)) != 0) {
      return status;
    }

    // A copy of the first state goes one past the end, so reading relative(1) at the last state
    // yields the start of the outline.
    tail.states[tail.index] = (ShapeState) base.current().clone();

    cursor.set(base.states, base.index);
    // After rotation the first state lies on the extent. If it is an arc corner, its point is
    // moved from the vertex by the rounded offset on the first matching side only, in the order
    // minX, maxX, minY, maxY. Example: vertex (10, 20) at minX with offset 5.4 gives (5, 20).
    if (cursor.current().kind == 2)
    {
      // push a corner on the extent outwards by the offset distance
      long shift = (long) (offset + 0.5D);
      vertex.set(shape.points, 0);
      // The corner starts from the state's own vertex, not its offset point, so the push is
      // measured from the original vertex.
      SgSimpleIntPoint corner = (SgSimpleIntPoint) vertex.items[cursor.current().vertexIndex].clone();
      pushOut: {
        if (corner.x == minX) {
          corner.x -= shift;
          if (!bool) {
            break pushOut;
          }
        }
        if (corner.x == maxX) {
          corner.x += shift;
          if (!bool) {
            break pushOut;
          }
        }
        if (corner.y == minY) {
          corner.y -= shift;
          if (!bool) {
            break pushOut;
          }
        }
        if (corner.y == maxY) {
          corner.y += shift;
        }
      }
      // Only a changed point is written back and duplicated at the new end, which adds one state
      // to the count.
      if (base.current().point.x != corner.x || base.current().point.y != corner.y)
      {
        base.states[base.index].point = (SgSimpleIntPoint) corner.clone();
        tail.index++;
        count++;
        tail.states[tail.index] = (ShapeState) base.current().clone();
      }
    }

    // segments and segmentsEnd are refreshed so the caller sees an end that includes any added
    // closing copy.
    segments.set(base.states, base.index);
    segmentsEnd.set(tail.states, tail.index);
    cursor.set(base.states, base.index);
    // Each arc state keeps its radius as the distance from its vertex to its offset point; tracing
    // uses it as arc1 and arc2 radius.
    while (cursor.index < tail.index) {
      if (cursor.current().kind == 2)
      {
        // From buildOffsetShape, vertices and shape.points are the same storage array, so
        // vertexIndex selects the arc centre. The copy at tail.index was cloned before this loop
        // and is only read later for its point.
        cursor.states[cursor.index].distance = PolygonMath.distance(vertices.items[cursor.current().vertexIndex], cursor.current().point);
      }
      cursor.index++;
      if (bool) {
        break;
      }
    }

    return count;
  }

  // Rotates the states so that the range starts at the first state lying on the extent.
  static int rotateSegmentRange(ShapeStateBuffer start, ShapeStateBuffer end) {
    boolean bool = SgSimpleIntPoint.loopGuard;
    ShapeStateBuffer cursor = new ShapeStateBuffer();

    // cursor searches from start for the first state with onExtent set; if none is set, it stops
    // at end.index.
    cursor.set(start.states, start.index);
    cursor.index = start.index;

    while ((cursor.index < end.index) &&
      (cursor.current().onExtent == 0))
    {
      cursor.index++;
      if (bool)
        break;
    }
    if (cursor.index > start.index) {
      // headCount includes the first extent state itself. Example: start 0, end 6, extent state at
      // 2 gives head s0,s1,s2; s2..s5 move to slots 0..3 and s0,s1,s2 go to slots 4..6. s2 then
      // also sits in slot 6, one past end, which closes the ring and needs the spare slots
      // allocated by computeOffsetSegments.
      int headCount = cursor.index - start.index + 1;
      ShapeState[] head;

      if ((head = new ShapeState[headCount]) == null)
        return -2018;
      int i;
      for (i = 0; i < headCount; i++) {
        if (start.states[start.index + i] != null)
        {
          head[i] = (ShapeState) start.states[start.index + i].clone();
        }
        if (bool) break;
      }

      // Copying runs forward from a higher index to a lower one in the same array, so no state is
      // overwritten before it is read; the head snapshot keeps the front states that this loop
      // overwrites.
      for (i = 0; i < end.index - cursor.index; i++) {
        if (cursor.states[cursor.index + i] != null)
        {
          start.states[start.index + i] = (ShapeState) cursor.states[cursor.index + i].clone();
        }
        if (bool) {
          break;
        }
      }
      int target = end.index - cursor.index + start.index;

      for (i = 0; i < headCount; i++) {
        if (head[i] != null)
        {
          start.states[target + i] = (ShapeState) head[i].clone();
        }
        if (bool) {
          break;
        }
      }

      SgConstants.releaseObject(head);
      return 0;
    }

    // When the first state already lies on the extent, nothing moves.
    return 0;
  }

  // Walks the offset segments and arcs, cutting them at their intersections, and writes the outline.
  static int traceOffsetPath(PointCursor output, int capacity, PartList request, double offset, ShapeStateBuffer segments, ShapeStateBuffer segmentsEnd, PointBuffer vertices, boolean joinGaps)
  {
    boolean bool = SgSimpleIntPoint.loopGuard;
    // current is the element being emitted and candidate scans later states for crossings. runEnd
    // and searchLimit bound the scan, and hit records the state where a crossing was found.
    ShapeStateBuffer current = new ShapeStateBuffer();
    ShapeStateBuffer candidate = new ShapeStateBuffer();
    ShapeStateBuffer runEnd = new ShapeStateBuffer();
    ShapeStateBuffer searchLimit = new ShapeStateBuffer();
    ShapeStateBuffer hit = new ShapeStateBuffer();

    // line1 and arc1 describe the current element, line2 and arc2 the candidate. In a PointTriple,
    // first, second and third hold an arc's start, end and centre, and area holds its radius.
    GeomPoint line1 = new GeomPoint(new SgSimpleIntPoint(), new SgSimpleIntPoint());
    GeomPoint line2 = new GeomPoint(new SgSimpleIntPoint(), new SgSimpleIntPoint());
    PointTriple arc1 = new PointTriple();
    PointTriple arc2 = new PointTriple();
    PointBuffer result = new PointBuffer();
    PointBuffer outputEnd = new PointBuffer();

    PointBuffer arcLimit = new PointBuffer();
    // Two slots hold the intersector results, the most that any branch below indexes.
    PointBuffer intersections = new PointBuffer();
    new SgSimpleIntPoint();

    // Arcs are only generated while result is at or before arcLimit, which is reserve slots before
    // the last usable slot. Example: arcPointCount 32 gives reserve 19.
    int reserve = request.count / 2 + 3;

    ENVELOPE box1 = new ENVELOPE();
    ENVELOPE box2 = new ENVELOPE();

    intersections.set(new SgSimpleIntPoint[] { new SgSimpleIntPoint(), new SgSimpleIntPoint() }, 0);

    // margin covers the radius around an arc centre plus slack. Example: offset 100 gives 103.
    int margin = (int) (offset * 1.01D + 2.0D);

    // outputEnd is the last slot the caller allows; every element is checked against it after
    // being written.
    outputEnd.set(output.items, output.index + capacity - 1);

    arcLimit.set(outputEnd.items, outputEnd.index - reserve);

    result.set(output.items, output.index);
    // The outline starts at the first state's point, which lies on the extent after rotation.
    result.items[result.index] = (SgSimpleIntPoint) segments.current().point.clone();

    runEnd.set(segments.states, segments.index);
    current.set(segments.states, segments.index);

    // Each outer pass sets up a new run once current has reached runEnd, then emits the states up
    // to it.
    while (current.index < segmentsEnd.index) {
      // A run goes from current to the next extent state. It is then cut back to the last arc
      // state whose vertex lies on the negative side of the line from the current vertex to the
      // run end vertex. searchLimit is one past runEnd and bounds the candidate search.
      if (runEnd.index <= current.index)
      {
        // find the end of the run up to the next state on the extent
        runEnd.set(current.states, current.index + 1);
        while ((runEnd.index < segmentsEnd.index) &&
          (runEnd.current().onExtent == 0))
        {
          runEnd.index++;
          if (bool)
            break;
        }
        // Each accepted arc becomes the new runEnd, so later tests in this backward scan use that
        // arc's vertex as the end of the line.
        searchLimit.set(runEnd.states, runEnd.index - 1);

        while (searchLimit.index > current.index) {
          if (searchLimit.current().kind == 2
              && PolygonMath.side(vertices.at(current.current().vertexIndex), vertices.at(runEnd.current().vertexIndex), vertices.at(searchLimit.current().vertexIndex)) < 0.0D)
          {
            runEnd.set(searchLimit.states, searchLimit.index);
          }

          searchLimit.index--;
          if (bool)
            break;
        }
        // searchLimit lets candidates reach one state past runEnd, unless runEnd is already the
        // end of the states.
        if (runEnd.index < segmentsEnd.index)
        {
          searchLimit.set(runEnd.states, runEnd.index + 1);
          if (bool)
            searchLimit.set(runEnd.states, runEnd.index);
        }
        else {
          searchLimit.set(runEnd.states, runEnd.index);
        }
      }
      while (current.index < runEnd.index) {
        // A concave corner gets no arc. Stepping result back over the last written point lets the
        // neighbouring segments meet at their intersection instead.
        if (current.current().kind == 0)
        {
          result.index--;
          current.index++;
          if (!bool)
          {
            continue;
          }
        }
        // By default the element runs to the start point of the next state.
        SgSimpleIntPoint target = (SgSimpleIntPoint) current.relative(1).point.clone();

        if (target == null || result.current() == null)
          System.out.println("This is it.");

        // A zero-length element adds nothing and is skipped.
        if ((result.current().x == target.x) && (result.current().y == target.y))
        {
          current.index++;
          if (!bool)
          {
            continue;
          }
        }
        candidate.set(current.states, current.index + 1);

        // An arc's own following segment start is not tested against it.
        if (current.current().kind == 2)
        {
          if (candidate.current().kind == 1) {
            candidate.index++;
          }
          arc1.third = (SgSimpleIntPoint) vertices.at(current.current().vertexIndex).clone();
          arc1.area = current.current().distance;
        }
        // pending set to 1 makes the current element's box be rebuilt from the last output point
        // and target, which shrinks after every hit.
        int pending = 1;
        // A null hit.states means no crossing has been found yet for this element.
        hit.states = null;

        candidates:
        while (candidate.index < searchLimit.index)
        {
          // Concave states have no geometry of their own, and once target has shrunk to the last
          // output point there is nothing left to cut.
          if ((candidate.current().kind == 0) ||
            (result.current().x == target.x && result.current().y == target.y))
          {
            candidate.index++;
            if (!bool)
            {
              continue;
            }
          }
          if (pending == 1) {
            pending = 0;
            if (current.current().kind == 1) {
              // A segment's box1 runs from the last output point to target, so it covers only the
              // part of the element still to be emitted.
              line1.start = (SgSimpleIntPoint) result.current().clone();
              line1.end = (SgSimpleIntPoint) target.clone();

              box1.minX = Math.min(line1.start.x, line1.end.x);
              box1.maxX = Math.max(line1.start.x, line1.end.x);
              box1.minY = Math.min(line1.start.y, line1.end.y);
              box1.maxY = Math.max(line1.start.y, line1.end.y);
              if (bool) {
                arc1.first = (SgSimpleIntPoint) result.current().clone();
                arc1.second = (SgSimpleIntPoint) target.clone();
                PolygonMath.triangleEnvelope(arc1, box1);
              }
            }
            else
            {
              // An arc's box1 comes from triangleEnvelope over its current start, current target
              // and centre.
              arc1.first = (SgSimpleIntPoint) result.current().clone();
              arc1.second = (SgSimpleIntPoint) target.clone();

              PolygonMath.triangleEnvelope(arc1, box1);
            }
          }
          // A segment candidate is boxed by its endpoints; an arc candidate is boxed by
          // triangleEnvelope over its start, end and centre.
          candidateBox: {
            if (candidate.current().kind == 1) {
              line2.start = (SgSimpleIntPoint) candidate.current().point.clone();
              line2.end = (SgSimpleIntPoint) candidate.relative(1).point.clone();

              box2.minX = Math.min(line2.start.x, line2.end.x);
              box2.maxX = Math.max(line2.start.x, line2.end.x);
              box2.minY = Math.min(line2.start.y, line2.end.y);
              box2.maxY = Math.max(line2.start.y, line2.end.y);
              if (!bool) {
                break candidateBox;
              }
            }
            arc2.first = (SgSimpleIntPoint) candidate.current().point.clone();
            arc2.second = (SgSimpleIntPoint) candidate.relative(1).point.clone();
            arc2.third = (SgSimpleIntPoint) vertices.at(candidate.current().vertexIndex).clone();
            arc2.area = candidate.current().distance;

            PolygonMath.triangleEnvelope(arc2, box2);
          }

          // skip candidates whose boxes lie completely on one side
          if (box1.minX > box2.maxX) {
            // With box1 wholly to the right, candidates are skipped until one could reach
            // box1.minX. That is a segment with an endpoint at or past it, or an arc whose centre
            // is within margin of it. Concave states never qualify, and the scan resumes from the
            // stopping candidate.
            int bound = (int) (box1.minX - margin);
            candidate.index++;
            do {
              if (candidate.index >= searchLimit.index || (candidate.current().kind == 1
                  ? candidate.current().point.x >= box1.minX || candidate.relative(1).point.x >= box1.minX
                  : candidate.current().kind == 2 && vertices.at(candidate.current().vertexIndex).x >= bound)) {
                continue candidates;
              }
              candidate.index++;
            } while (!bool);
          }
          // The next three tests apply the same skip when box1 lies wholly above, left of or below
          // the candidate.
          if (box1.minY > box2.maxY) {
            int bound = (int) (box1.minY - margin);
            candidate.index++;
            do {
              if (candidate.index >= searchLimit.index || (candidate.current().kind == 1
                  ? candidate.current().point.y >= box1.minY || candidate.relative(1).point.y >= box1.minY
                  : candidate.current().kind == 2 && vertices.at(candidate.current().vertexIndex).y >= bound)) {
                continue candidates;
              }
              candidate.index++;
            } while (!bool);
          }
          if (box1.maxX < box2.minX) {
            int bound = (int) (box1.maxX + margin);
            candidate.index++;
            do {
              if (candidate.index >= searchLimit.index || (candidate.current().kind == 1
                  ? candidate.current().point.x <= box1.maxX || candidate.relative(1).point.x <= box1.maxX
                  : candidate.current().kind == 2 && vertices.at(candidate.current().vertexIndex).x <= bound)) {
                continue candidates;
              }
              candidate.index++;
            } while (!bool);
          }
          if (box1.maxY < box2.minY) {
            int bound = (int) (box1.maxY + margin);
            candidate.index++;
            do {
              if (candidate.index >= searchLimit.index || (candidate.current().kind == 1
                  ? candidate.current().point.y <= box1.maxY || candidate.relative(1).point.y <= box1.maxY
                  : candidate.current().kind == 2 && vertices.at(candidate.current().vertexIndex).y <= bound)) {
                continue candidates;
              }
              candidate.index++;
            } while (!bool);
          }
          intersection: {
            lineAndArc: {
              // OR of the two kinds: 1 is segment-segment, 2 is arc-arc, 3 is segment with arc.
              switch (current.current().kind | candidate.current().kind)
              {
              case 1:
                {
                  // Intersector reports 1 for a crossing written into the first slot. That point
                  // becomes the new target and the candidate becomes the hit.
                  int found = Intersector.intersect(line1.toIntBox(), line2.toIntBox(), intersections.current()) == 1 ? 1 : 0;

                  if (found > 0) {
                    if (--found != 0)
                    {
                      // keep the intersection nearer to the last output point
                      double deltaX = intersections.current().x - result.current().x;
                      double deltaY = intersections.current().y - result.current().y;
                      double firstDistance = deltaX * deltaX + deltaY * deltaY;
                      double secondX = intersections.at(1).x - result.current().x;
                      double secondY = intersections.at(1).y - result.current().y;
                      if (secondX * secondX + secondY * secondY > firstDistance)
                        found--;
                    }
                    target = (SgSimpleIntPoint) intersections.items[found].clone();

                    hit.set(candidate.states, candidate.index);
                    pending = 1;
                    if (!bool) {
                      break intersection;
                    }
                  }

                  // Adjacent segments across one corner that do not cross are joined at their
                  // rounded midpoint. This happens only if the gap is shorter than both segments.
                  // Example: ends (10,0) and (13,4) give (12,2).
                  if (candidate.index - current.index == 2 && joinGaps) {
                    double gap = PolygonMath.distance(line1.end, line2.start);
                    if (gap < PolygonMath.distance(line1.start, line1.end) && gap < PolygonMath.distance(line2.start, line2.end))
                    {
                      target.x = (line1.end.x + line2.start.x + 1L) / 2L;
                      target.y = (line1.end.y + line2.start.y + 1L) / 2L;

                      hit.set(candidate.states, candidate.index);
                      pending = 1;
                      if (bool) {
                        break;
                      }
                    }
                  }
                  break intersection;
                }
              // Two arcs fall through the switch to ArcArcIntersector; a segment meeting an arc
              // jumps past it to the mixed case.
              case 2:
                break;
              case 3:
                break lineAndArc;
              default:
                break intersection;
              }

              // Only the first arc-arc intersection becomes the target.
              if (ArcArcIntersector.intersect(arc1, arc2, intersections) <= 0) {
                break intersection;
              }
              target = (SgSimpleIntPoint) intersections.current().clone();

              hit.set(candidate.states, candidate.index);
              pending = 1;
              if (!bool) {
                break intersection;
              }
            }

            // When the current element is a segment, line1 is tested against arc2; when it is the
            // arc, the test below checks line2 against arc1.
            if (current.current().kind == 1) {
              int found = ArcLineIntersector.intersect(line1.toIntBox(), arc2, intersections);
              if (found <= 0) {
                break intersection;
              }
              // Same rule as for two segments: of two intersections the one nearer the last output
              // point wins, compared by squared distance.
              if (--found != 0)
              {
                double deltaX = intersections.current().x - result.current().x;
                double deltaY = intersections.current().y - result.current().y;
                double firstDistance = deltaX * deltaX + deltaY * deltaY;
                double secondX = intersections.at(1).x - result.current().x;
                double secondY = intersections.at(1).y - result.current().y;
                if (secondX * secondX + secondY * secondY > firstDistance)
                  found--;
              }
              target = (SgSimpleIntPoint) intersections.items[found].clone();

              hit.set(candidate.states, candidate.index);
              pending = 1;
              if (!bool) {
                break intersection;
              }
            }
            if (ArcLineIntersector.intersect(line2.toIntBox(), arc1, intersections) > 0) {
              target = (SgSimpleIntPoint) intersections.current().clone();

              hit.set(candidate.states, candidate.index);
              pending = 1;
            }
          }

          // Scanning continues after a hit. Any later crossing found within the shortened element
          // replaces target and hit, because box1 is rebuilt to end at the newest target.
          candidate.index++;
          if (bool)
            break;
        }
        appendPoint: {
          if ((result.current().x != target.x) || (result.current().y != target.y))
          {
            if (current.current().kind == 1) {
              result.items[++result.index] = (SgSimpleIntPoint) target.clone();
              if (!bool) {
                break appendPoint;
              }
            }
            if (current.current().kind == 2)
            {
              // No arc is started once fewer than reserve slots remain.
              if (result.index > arcLimit.index)
                return -2012;
              // The arc starts at result.current(); advancing by arcPoints - 1 rather than
              // arcPoints counts that start point only once.
              int arcPoints = PolygonMath.buildArc(result.current(), target, vertices.at(current.current().vertexIndex), arc1.area, request, result);

              // Only an arc shorter than reserve points advances the output; otherwise the hit is
              // dropped and tracing moves to the next state.
              if (arcPoints < reserve) {
                result.index += arcPoints - 1;

                if (bool)
                  hit.states = null;
              }
              else {
                hit.states = null;
              }
            }
          }
        }
        // The output limit is checked after every element, for segments and arcs alike.
        if (result.index > outputEnd.index)
          return -2012;
        // After an intersection, tracing jumps to the hit state and skips the states in between.
        if (hit.states != null) {
          // Jumping to the hit state skips the states between the element and the crossing, and
          // that state is then emitted starting from the crossing point.
          current.set(hit.states, hit.index);
          if (!bool)
          {
            continue;
          }
        }
        current.index++;
        if (bool)
          return result.index + 1;
      }
    }
    // Returns the last written index plus one.
    return result.index + 1;
  }

  // Reverses the points strictly between the two indices.
  static void reversePoints(SgSimpleIntPoint[] points, int start, int end)
  {
    // left and right name the same array, so each step swaps points[start] and points[end] in
    // place.
    SgSimpleIntPoint[] left = points;
    SgSimpleIntPoint[] right = points;
    start++;
    end--;
    while (start < end)
    {
      // Example: start 0 and end 4 on five points swap points 1 and 3; point 2 stays.
      SgSimpleIntPoint point = right[start];

      right[start] = left[end];
      left[end] = point;
      start++;
      end--;
      if (SgSimpleIntPoint.loopGuard)
        break;
    }
  }
}
