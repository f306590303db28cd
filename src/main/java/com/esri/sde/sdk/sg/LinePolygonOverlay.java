/*
 * Cuts a line or polygon subject at the boundary of a polygon clip and sorts the pieces by side, a
 * nonzero RelateEngine.countCrossings result counting as inside. overlayCore stages both shapes
 * and runs RelateEngine.relate with a ShapeContext that gathers per-vertex edge marks and a
 * crossing table. It then settles overlap marks, sorts and merges the crossings, and lets
 * emitSegments walk the subject edge records, splitting dirty ones at crossings. Each piece goes
 * to a ShapeVisitor or, without one, through emitResult into the caller's target and sink. overlay
 * uses split mode: ResultCollector stores marker-prefixed pieces in a PieceBuffer, which overlay
 * regroups into one inside and one outside shape.
 */
package com.esri.sde.sdk.sg;

import java.util.Arrays;
import java.util.Comparator;

class LinePolygonOverlay
{
  /**
   * Side markers are negative so they cannot equal a positive coordinate. The FLAG bits are ORed
   * together in edge marks and crossing flags.
   */
  static byte MARK_LEFT = -1;
  static byte MARK_RIGHT = -2;
  /**
   * In vertex marks, FLAG_LEFT says the vertex lies on a clip edge and FLAG_RIGHT says the subject
   * edge starting there overlaps one. In crossing flags, FLAG_RIGHT says the stretch following the
   * crossing overlaps. emitSegments treats any FLAG_RIGHT as inside without a point test.
   */
  static int FLAG_LEFT = 0x1;
  static int FLAG_RIGHT = 0x2;
  /**
   * Caps the extra headroom in overlay's piece array and the starting size of overlayCore's
   * crossing table; neither is a hard limit, since both arrays grow.
   */
  static int MAX_SEGMENTS = 4000;


  // Splits the subject into the parts left and right of the clip shape.
  static int overlay(SgShape clip, SgShape subject, ShapeTriple result)
  {
    // stop is read once per call, and every loop and labelled block below tests this copy; while
    // it is false, each loop runs to its own end condition.
    boolean stop = SgSimpleIntPoint.stop;

    byte mark = 0;
    SgShape part = new SgShape();
    new EdgeBuffer();
    // start and end bound the valid entries and scan walks one part; both scans in each pass reset
    // them before use.
    ShapeSink start = new ShapeSink();
    ShapeSink end = new ShapeSink();
    ShapeSink scan = new ShapeSink();


    // Early failures return before result is touched: -2002 for a missing argument or point array,
    // -2006 for shapes of the wrong type.
    if ((subject == null) || (clip == null) || (result == null))
      return -2002;


    if ((subject.points == null) || (clip.points == null))
      return -2002;


    // The subject needs type bit 0x2 or 0x4, and the clip needs 0x8.
    if (((subject.flags & 0x6) == 0) || ((clip.flags & 0x8) == 0))
      return -2006;

    ShapeOps.setCoordRef(part, subject.coordRef);

    // All three outputs start null, so a side that never occurs stays null; third is not set
    // anywhere else in this method.
    result.first = null;
    result.second = null;
    result.third = null;


    // Disjoint extents return 0 before any edge work.
    if ((subject.extent.minX > clip.extent.maxX) || (subject.extent.maxX < clip.extent.minX) ||
            (subject.extent.minY > clip.extent.maxY) || (subject.extent.maxY < clip.extent.minY))
    {
      // The whole subject lies outside the clip, so a copy becomes the second (outside) result and
      // first stays null.
      result.second = (SgShape) subject.clone();
      return 0;
    }


    PieceBuffer edges = new PieceBuffer();
    int size = (subject.numPoints + clip.numPoints) * 2;
    // Pieces repeat vertices and add crossings, so there is headroom beyond the point count. With
    // 10 subject and 5 clip points, size is 30 and capacity 60. With size 5000 the extra is capped
    // at 4000, giving 9000; ResultCollector grows the array if that is still short.
    int capacity = size + Math.min(size, MAX_SEGMENTS);
    edges.capacity = capacity;
    edges.items = new QuadKey[capacity];
    // Split mode with a ResultCollector: every piece, inside or outside, reaches the collector
    // with edges as its target through the ObjectHolder, and no sink or target shape is involved.
    int status = overlayCore(clip, subject, new ResultCollector(), null, new ObjectHolder(edges), null, true);


    // An error recorded by the collector takes precedence over the returned status.
    if ((status < 0) || (edges.error != 0))
    {
      SgConstants.releaseObject(edges);

      if (edges.error != 0)
        status = edges.error;

      return status;
    }


    // Zero emitted pieces is reported as -2008.
    if (status == 0)
    {
      SgConstants.releaseObject(edges);
      return -2008;
    }


    // pass 0 collects the left parts, pass 1 the right parts
    int pass = 0;
    while (pass < 2)
    {
      passBody:
      {
        selectSide:
        {
          // Pass 0 takes the left marker and leaves through selectSide; pass 1 drops out of the
          // switch to the right-side check. A side whose flag was never set skips the whole pass,
          // leaving that result null.
          switch (pass)
          {
            case 0:
              if (edges.hasLeft == 0)
                break passBody;

              result.first = part;
              mark = MARK_LEFT;
              if (stop)
                break;
              break selectSide;
            case 1:
              break;
            default:
              break selectSide;
          }
          if (edges.hasRight == 0)
            break passBody;

          result.second = part;
          mark = MARK_RIGHT;
        }


        int total = 0;
        // Only the first edges.count entries hold pieces; capacity can be larger.
        start.set(edges.items, 0);
        end.set(start.items, start.pos + edges.count);

        while (start.pos < end.pos)
        {
          // Entries of the other side, including its marker, never equal this pass's negative
          // marker and are skipped one by one.
          while ((start.pos < end.pos) && (start.current().x != mark))
          {
            start.pos += 1;
            if (stop)
              break;
          }
          if (start.pos >= end.pos)
            break;

          // scan starts after the marker, so the marker itself is never copied as a point.
          scan.set(start.items, start.pos + 1);
          // A part runs until the next entry whose x is not positive. Markers are negative, so
          // stored coordinates must be positive or a part would end early.
          while ((scan.pos < end.pos) && (scan.current().x > 0L))
          {
            scan.pos += 1;
            if (stop)
              break;
          }
          // The count includes the part's marker slot. That slot pays for the separator written
          // before the next part, so total is never smaller than what the filling pass writes.
          total += scan.pos - start.pos;
          start.pos = scan.pos;
          if (stop)
            break;
        }


        // For left pieces [L a b] and [L d e f], the sizing scan gives 3 + 4 = 7 slots and the
        // fill writes a, b, a separator and d, e, f, six points; numPoints takes the filled count,
        // so the spare slot is not counted.
        part.points = new SgSimpleIntPoint[total];
        // Id and measure arrays are created only when the subject has them, and are then refilled
        // from z and m of each entry.
        if (subject.pointIds != null)
          part.pointIds = new long[total];
        if (subject.pointFlags != null)
          part.pointFlags = new long[total];


        int filled = 0;
        start.set(edges.items, 0);
        end.set(start.items, start.pos + edges.count);

        while (start.pos < end.pos)
        {
          while ((start.pos < end.pos) && (start.current().x != mark))
          {
            start.pos += 1;
            if (stop)
              break;
          }
          if (start.pos >= end.pos)
            break;

          // separator point between consecutive parts
          if (filled != 0)
          {
            part.points[filled] = new SgSimpleIntPoint();
            SgConstants.setSentinelZero(part.points[filled]);
            filled++;
          }

          scan.set(start.items, start.pos + 1);
          while ((scan.pos < end.pos) && (scan.current().x > 0L))
          {
            part.points[filled] = new SgSimpleIntPoint();
            part.points[filled].x = scan.current().x;
            part.points[filled].y = scan.current().y;
            // emitSegments stores a vertex's id in z and its measure in m, so this copy returns
            // them to their arrays.
            if (part.pointIds != null)
              part.pointIds[filled] = scan.current().z;
            if (part.pointFlags != null)
              part.pointFlags[filled] = scan.current().m;
            filled++;
            scan.pos += 1;
            if (stop)
              break;
          }
          start.pos = scan.pos;
          if (stop)
            break;
        }


        // The part keeps the subject's complete flags, whatever its type bits.
        part.numPoints = filled;
        part.flags = subject.flags;


        store:
        {
          if (mark == MARK_LEFT)
          {
            // The part object is refilled in the next pass, so a copy is stored.
            result.first = ((SgShape) part.clone());
            if (!stop)
              break store;
          }
          if (mark == MARK_RIGHT)
          {
            result.second = ((SgShape) part.clone());
          }
        }
      }
      pass++;
      if (stop)
        break;
    }
    SgConstants.releaseObject(edges);

    if (result.first != null)
    {
      // Both stored outputs go through RingTopologyBuilder.prepareShape before the method returns
      // 0.
      RingTopologyBuilder.prepareShape(result.first);
      int prepared = 0;
      if (prepared != 0)
      {
        SgConstants.releaseObject(result);
        return prepared;
      }
    }

    if (result.second != null)
    {
      RingTopologyBuilder.prepareShape(result.second);
      int prepared = 0;
      if (prepared != 0)
      {
        SgConstants.releaseObject(result);
        return prepared;
      }
    }

    return 0;
  }


  /**
   * Sends pieces inside the clip to the sink through target, which must already have a point
   * array.
   */
  static int overlayToSink(SgShape clip, SgShape subject, SgShape target, ShapeNode sink, ObjectHolder holder)
  {
    // With no visitor, overlayCore writes each inside piece into target through emitResult and
    // passes it, with holder, to sink; outside pieces are dropped because split mode is off.
    ShapeVisitor visitor = null;


    if (target == null)
      return -2002;

    if ((target.points == null) || (sink == null))
      return -2002;


    return overlayCore(clip, subject, visitor, sink, holder, target, false);
  }


  /**
   * Returns a negative error code, 0 when the extents are disjoint, or the number of pieces
   * emitted.
   */
  static int overlayCore(SgShape clip, SgShape subject, ShapeVisitor visitor, ShapeNode sink, ObjectHolder holder, SgShape target, boolean splitSides)
  {
    boolean stop = SgSimpleIntPoint.stop;

    ShapeSink buffer = new ShapeSink();
    // context carries sink, target and holder to emitResult, and relate gets it wrapped in an
    // ObjectRef so marks and crossings can be added to it while edge pairs are visited.
    ShapeContext context = new ShapeContext();
    new ENVELOPE();
    new ENVELOPE();
    context.sink = sink;
    context.target = target;
    context.holder = holder;


    // A visitor or a sink is required; when both are given, emitSegments uses the visitor.
    if ((clip == null) || (subject == null) || ((visitor == null) && (sink == null)))
      return -2002;


    if ((clip.points == null) || (subject.points == null))
      return -2002;


    if ((clip.flags & 0x8) == 0)
      return -2006;


    // Only the exact type values 2, 4 and 8 pass; a low byte with several bits set, such as 6,
    // falls to default and returns -2002.
    switch (subject.flags & 0xFF)
    {
      case 2:
      case 4:
      case 8:
      {
        if (stop)
          break;

        ENVELOPE clipExtent = clip.extent;
        // The comparison is inclusive, so extents that only touch still run the overlay.
        if ((clipExtent.minX <= subject.extent.maxX) && (clipExtent.maxX >= subject.extent.minX) &&
                (clipExtent.minY <= subject.extent.maxY) && (clipExtent.maxY >= subject.extent.minY))
        {
          context.clipState = new StagedShape();
          context.subjectState = new StagedShape();


          context.clipState.shape = clip;
          context.subjectState.shape = subject;


          // The clip is staged without a limit, and a nonzero status is returned unchanged.
          int status = RelateEngine.stageShape(context.clipState, null);

          if (status != 0)
            return status;

          ENVELOPE limit;
          // In split mode the subject is prepared without limits, since the pieces outside the
          // clip are needed too.
          if (splitSides)
            limit = null;
          else
            limit = clipExtent;

          status = RelateEngine.stageShape(context.subjectState, limit);

          if (status != 0)
          {
            // The clip state prepared earlier is released when preparing the subject fails.
            SgConstants.releaseObject(context.clipState);
            return status;
          }


          // total counts subject plus clip points; it sizes the piece buffer and, doubled, the
          // vertex mark bytes.
          int total = subject.numPoints + clip.numPoints;
          // The crossing table starts with one slot per run, capped at MAX_SEGMENTS, and grows
          // when full. With 10 + 5 points, runs is 30; with 3000 points, runs is 4000.
          int runs = Math.min(MAX_SEGMENTS, total * 2);


          // One buffer, sized to the total point count, is reused for every piece; each piece is
          // written from position 0.
          buffer.set(new QuadKey[total], 0);

          // Every crossing slot gets a cursor over the subject's points and its own QuadKey in
          // advance, so recording a crossing only sets fields; nextCrossingSlot prepares added
          // slots the same way.
          context.crossings.set(new CursorEntry[runs], 0);
          for (int i = 0; i < runs; i++)
          {
            context.crossings.items[i] = new CursorEntry();
            context.crossings.items[i].points.set(context.subjectState.shape.points, 0);
            context.crossings.items[i].info = new QuadKey();
            if (stop)
              break;
          }
          context.crossingCount = 0;

          // One mark byte per subject vertex, indexed by the edge record's vertex position. All
          // start at 0.
          context.edgeMarks.set(new byte[total * 2], 0);
          for (int i = 0; i < runs; i++)
          {
            context.edgeMarks.items[i] = 0;
            if (stop)
              break;
          }
          EdgePairResolver resolver = new EdgePairResolver();
          // Marks and crossings are gathered during relate; if it fails, nothing is emitted and
          // its status is returned after the reset below.
          status = RelateEngine.relate(context.clipState, context.subjectState, resolver, false, new ObjectRef(context));


          if (status == 0)
          {
            // Overlap marks must be final before crossings are sorted and before emission reads
            // them.
            markOverlappingEdges(context);


            if (context.crossingCount > 0)
            {
              // This step also sorts and merges the crossings, which emitSegments needs even when
              // the subject has neither ids nor measures.
              interpolateValues(context);
            }

            status = emitSegments(buffer, visitor, context, splitSides);
          }

          // Both states are reset whatever the status was.
          context.clipState.reset();
          context.subjectState.reset();

          return status;
        }
        return 0;
      }
      default:
        break;
    }
    return -2002;
  }


  // Records how a clip edge and a subject edge touch or cross.
  static int classifyEdgePair(SplitContext query)
  {
    boolean stop = SgSimpleIntPoint.stop;
    ShapeContext context = (ShapeContext) query.topology.value;


    // right is handled as the subject edge, since its index addresses subject vertex marks and
    // crossing slots, while left supplies the clip positions that get recorded.
    GeomPoint left = (GeomPoint) query.leftPoints.current();
    GeomPoint right = (GeomPoint) query.rightPoints.current();

    EdgeRecord record = query.rightEdges.current();
    PointBuffer cursor = new PointBuffer();
    SgSimpleIntPoint crossing = new Point2D(0L, 0L);

    int shared = 0;
    int rightOnLeft = 0;
    int leftOnRight = 0;
    int crossed = 0;

    // rightEdge.index is the subject vertex that starts this edge; mark index + 1 is its end
    // vertex.
    EdgeSet leftEdge = (EdgeSet) query.leftPoints.current();
    EdgeSet rightEdge = (EdgeSet) query.rightPoints.current();


    // Endpoints match only on exact coordinate equality; no tolerance is applied.
    if ((Math.abs(left.start.x - right.start.x) == 0L) && (Math.abs(left.start.y - right.start.y) == 0L))
      shared |= 1;


    if ((Math.abs(left.start.x - right.end.x) == 0L) && (Math.abs(left.start.y - right.end.y) == 0L))
      shared |= 2;


    if ((Math.abs(left.end.x - right.start.x) == 0L) && (Math.abs(left.end.y - right.start.y) == 0L))
      shared |= 4;


    if ((Math.abs(left.end.x - right.end.x) == 0L) && (Math.abs(left.end.y - right.end.y) == 0L))
      shared |= 8;


    // Only dirty edge records are split at crossings by emitSegments; clean ones are tested once
    // and emitted whole.
    if (shared != 0)
      record.dirty = true;


    endpoints:
    {
      // Bits of shared: 1 is start/start, 2 is left start/right end, 4 is left end/right start, 8
      // is end/end. Cases 1 and 4 mean the right edge's start touches the left edge, so vertex pos
      // is marked. Cases 2 and 8 mean its end touches, so pos + 1 is marked.
      switch (shared)
      {
        case 1:
        case 4:
          context.edgeMarks.items[rightEdge.index] |= FLAG_LEFT;
          if (stop)
            break;
          break endpoints;
        case 2:
        case 8:
          break;
        // Two endpoint matches, such as 9 for the same edge or 6 for a reversed one. The edge
        // overlaps rather than crosses, so it is marked FLAG_RIGHT and no crossing is recorded.
        case 3:
        case 6:
        case 9:
        case 12:
          context.edgeMarks.items[rightEdge.index] |= FLAG_RIGHT;
          return 0;
        default:
          break endpoints;
      }
      context.edgeMarks.items[(rightEdge.index + 1)] |= FLAG_LEFT;
      if (stop)
      {
        context.edgeMarks.items[rightEdge.index] |= FLAG_RIGHT;
        return 0;
      }
    }

    // cursor first reads the right edge's start and, after the increment below, its end.
    cursor.set(right.points, 0);

    startOnLeft:
    {
      // Bits 1 and 4 mean the right start equals a left endpoint, so it lies on the left edge
      // without a geometric test.
      if ((shared & 0x5) != 0)
      {
        rightOnLeft |= 1;
        if (!stop)
          break startOnLeft;
      }
      if (PolygonMath.pointOnSegment(left, cursor.current()) != 0)
      {
        rightOnLeft |= 1;
        context.edgeMarks.items[rightEdge.index] |= FLAG_LEFT;
      }
    }


    cursor.index += 1;
    endOnLeft:
    {
      // Bits 2 and 8 do the same for the right end.
      if ((shared & 0xA) != 0)
      {
        rightOnLeft |= 2;
        if (!stop)
          break endOnLeft;
      }
      if (PolygonMath.pointOnSegment(left, cursor.current()) != 0)
      {
        rightOnLeft |= 2;
        context.edgeMarks.items[(rightEdge.index + 1)] |= FLAG_LEFT;
      }
    }


    // Both ends of the right edge lie on the left edge, so the whole edge overlaps. It is flagged
    // and no crossing is recorded.
    if (rightOnLeft == 3)
    {
      context.edgeMarks.items[rightEdge.index] |= FLAG_RIGHT;
      return 0;
    }


    // cursor now reads the left edge's endpoints, each tested for lying on the right edge.
    cursor.set(left.points, 0);


    // Only a left endpoint that does not already coincide with a right endpoint (bits 1 and 2
    // clear) becomes a crossing on the right edge. This avoids recording the same point twice.
    if (((shared & 0x3) == 0) && (PolygonMath.pointOnSegment(right, cursor.current()) != 0))
    {
      int slot = nextCrossingSlot(context);
      // The slot stores the subject edge's start vertex index and the clip point's position; id
      // and measure are filled in later by interpolateValues.
      context.crossings.items[slot].points.index = rightEdge.index;
      context.crossings.items[slot].info.x = cursor.current().x;
      context.crossings.items[slot].info.y = cursor.current().y;


      // With only the right end on the left edge, the stretch from this crossing to that end
      // overlaps, so the crossing gets FLAG_RIGHT. With only the right start on it, the overlap
      // begins at the start vertex, which gets FLAG_RIGHT instead. With neither, the crossing is a
      // plain FLAG_LEFT touch.
      startSide:
      {
        if (rightOnLeft == 2)
        {
          context.crossings.items[slot].flags |= FLAG_RIGHT;
          if (!stop)
            break startSide;
        }

        if (rightOnLeft == 1)
        {
          context.edgeMarks.items[rightEdge.index] |= FLAG_RIGHT;

          if (stop)
          {
            context.crossings.items[slot].flags |= FLAG_LEFT;
          }
        }
        else
        {
          context.crossings.items[slot].flags |= FLAG_LEFT;
        }
      }


      context.crossingCount += 1;
      leftOnRight |= 1;
    }

    cursor.index += 1;

    if (((shared & 0xC) == 0) && (PolygonMath.pointOnSegment(right, cursor.current()) != 0))
    {
      int slot = nextCrossingSlot(context);
      context.crossings.items[slot].points.index = rightEdge.index;
      context.crossings.items[slot].info.x = cursor.current().x;
      context.crossings.items[slot].info.y = cursor.current().y;


      endSide:
      {
        if (rightOnLeft == 2)
        {
          context.crossings.items[slot].flags |= FLAG_RIGHT;
          if (!stop)
            break endSide;
        }

        if (rightOnLeft == 1)
        {
          context.edgeMarks.items[rightEdge.index] |= FLAG_RIGHT;

          if (stop)
          {
            context.crossings.items[slot].flags |= FLAG_LEFT;
          }
        }
        else
        {
          context.crossings.items[slot].flags |= FLAG_LEFT;
        }
      }


      // both ends lie on the edge: flag the one nearer to its start
      if (leftOnRight != 0)
      {
        // With the right edge starting at (0,0) and left endpoints at (2,0) and (7,0), the squared
        // distances are 4 and 49, so slot - 1, the crossing recorded for (2,0), gets FLAG_RIGHT
        // and the stretch to (7,0) counts as overlapping.
        double dx = right.start.x - cursor.at(-1).x;
        double dy = right.start.y - cursor.at(-1).y;
        double previousDistance = dx * dx + dy * dy;
        double ex = right.start.x - cursor.current().x;
        double ey = right.start.y - cursor.current().y;

        if (previousDistance < ex * ex + ey * ey)
        {
          context.crossings.items[(slot - 1)].flags |= FLAG_RIGHT;
          if (stop)
          {
            context.crossings.items[slot].flags |= FLAG_RIGHT;
          }
        }
        else
        {
          context.crossings.items[slot].flags |= FLAG_RIGHT;
        }
      }


      context.crossingCount += 1;
      leftOnRight |= 2;
    }
    // touches gathers every endpoint contact found above; any nonzero bit means the edges already
    // meet at an endpoint.
    int touches = shared | rightOnLeft | leftOnRight;
    // Intersector is only asked when no endpoint touches, so a proper crossing is never recorded
    // alongside an endpoint crossing.
    if (touches == 0)
    {
      crossed = Intersector.intersect(left.toIntBox(), right.toIntBox(), crossing);
      // Only a single-point result is recorded; a collinear result of 2 leaves crossed at 0.
      if (crossed == 1)
      {
        int slot = nextCrossingSlot(context);
        context.crossings.items[slot].points.index = rightEdge.index;
        context.crossings.items[slot].info.x = crossing.x;
        context.crossings.items[slot].info.y = crossing.y;


        context.crossings.items[slot].flags |= FLAG_LEFT;

        context.crossingCount += 1;
        if (stop)
        {
          crossed = 0;
        }
      }
      else
      {
        crossed = 0;
      }
    }

    // Any touch or crossing makes the record dirty, so emitSegments walks it point by point.
    if ((crossed != 0) || (touches != 0))
      record.dirty = true;
    return 0;
  }


  // Returns the next free crossing slot, growing the crossing table when it is full.
  private static int nextCrossingSlot(ShapeContext context)
  {
    // The slot is not reserved: the caller fills it and then increments crossingCount, or the next
    // call returns the same slot.
    int slot = context.crossingCount;
    if (slot >= context.crossings.items.length)
    {
      // The table grows to twice the count plus one, so 4000 becomes 8001; old entries keep their
      // contents and only the new tail is initialised.
      CursorEntry[] grown = Arrays.copyOf(context.crossings.items, slot * 2 + 1);
      for (int i = slot; i < grown.length; i++)
      {
        grown[i] = new CursorEntry();
        grown[i].points.set(context.subjectState.shape.points, 0);
        grown[i].info = new QuadKey();
      }
      context.crossings.set(grown, 0);
    }
    return slot;
  }


  // Sorts and merges the crossings, then interpolates ids and measures at each of them.
  static int interpolateValues(ShapeContext context)
  {
    boolean stop = SgSimpleIntPoint.stop;

    RangeList kept = new RangeList();
    RangeList next = new RangeList();

    DoubleArray measures = new DoubleArray();
    DoubleArray ids = new DoubleArray();


    // A single crossing needs no sort or merge; with none, the interpolation loop below ends at
    // once.
    if (context.crossingCount >= 2)
    {
      SegmentAngleComparator comparator = new SegmentAngleComparator();

      // Crossings must be ordered before merging and before emitSegments, which walks them in step
      // with the subject vertices: by subject edge, then by distance along it.
      Arrays.sort(context.crossings.items, 0, context.crossingCount,
        Comparator.comparingInt((CursorEntry entry) -> entry.points.index).thenComparing(comparator));

      kept.set(context.crossings.items, 0);
      next.set(context.crossings.items, kept.pos + 1);
      while (next.pos < context.crossingCount)
      {
        // Entries with the same edge index and the same position are merged and their flags ORed.
        // For [a, a, b], two entries remain and the first carries both a's flags.
        if ((kept.current().points.index != next.current().points.index) ||
                (kept.current().info.x != next.current().info.x) ||
                (kept.current().info.y != next.current().info.y))
        {
          // A new distinct entry moves down to kept.pos; while nothing has been merged, the two
          // positions coincide and no move is made.
          kept.pos += 1;
          if (kept.pos < next.pos)
          {
            kept.items[kept.pos] = next.current();
            if (stop)
            {
              kept.current().flags |= next.current().flags;
            }
          }
        }
        else
        {
          kept.current().flags |= next.current().flags;
        }
        next.pos += 1;
        if (stop)
          break;
      }
      context.crossingCount = (kept.pos + 1);
    }

    // The subject's id and measure arrays are read through DoubleArray cursors; either may hold
    // null.
    ids.set(context.subjectState.shape.pointIds, 0);
    measures.set(context.subjectState.shape.pointFlags, 0);

    if ((measures != null) || (ids != null))
    {
      kept.set(context.crossings.items, 0);
      do
      {
        if (kept.pos >= context.crossingCount)
          return 0;
        // Each entry's cursor sits on the subject edge's start vertex, so at(0) and current() read
        // that vertex and at(1) reads the end vertex; along is the crossing's distance from the
        // start.
        double dx = kept.current().info.x - kept.current().points.at(0).x;
        double dy = kept.current().info.y - kept.current().points.at(0).y;
        double along = Math.sqrt(dx * dx + dy * dy);
        double ex = kept.current().points.at(1).x - kept.current().points.current().x;
        double ey = kept.current().points.at(1).y - kept.current().points.current().y;
        // Ratio is the crossing's fraction of its edge. On (0,0)-(10,0) a crossing at (4,0) gives
        // 0.4, so ids 100 and 110 yield 100 + (int)(10 * 0.4 + 0.5) = 104.
        double ratio = along / Math.sqrt(ex * ex + ey * ey);

        int index = kept.current().points.index;


        if (ids.items != null)
        {
          // The cast truncates toward zero, so on a falling run the result leans toward the start
          // value: ids 110 and 100 at ratio 0.4 give 110 + (int)(-3.5) = 107.
          kept.current().info.z = ids.items[index] + (int) ((ids.items[(index + 1)] - ids.items[index]) * ratio + 0.5D);
        }


        // Measures are interpolated only when both ends exceed DEFAULT_VALUE; otherwise the
        // crossing keeps the measure it already holds.
        if ((measures.items != null) && (measures.items[(index + 1)] > SgConstants.NULL_VALUE) && (measures.items[index] > SgConstants.NULL_VALUE))
        {
          kept.current().info.m = measures.items[index] + (int) ((measures.items[(index + 1)] - measures.items[index]) * ratio + 0.5D);
        }


        kept.pos += 1;
      } while (!stop);
    }
    return 0;
  }


  // Marks marked vertices that repeat the following vertex.
  static void markOverlappingEdges(ShapeContext context)
  {
    PointBuffer current = new PointBuffer();
    PointBuffer last = new PointBuffer();
    IntBuffer marks = new IntBuffer();
    // current and marks advance together, so marks.pos always equals the vertex index; with
    // numPoints 0, last is -1 and the loop does not run.
    current.set(context.subjectState.shape.points, 0);
    last.set(current.items, context.subjectState.shape.numPoints - 1);
    marks.set(context.edgeMarks.items, 0);
    marks.pos = 0;
    // Stops one short of the last vertex so that at(1) stays inside the point array.
    while (current.index < last.index)
    {
      // A marked vertex followed by an identical vertex is treated like an overlapping edge,
      // replacing the mark with FLAG_RIGHT.
      if ((marks.current() != 0) &&
              (current.current().x == current.at(1).x) && (current.current().y == current.at(1).y))
      {
        marks.items[marks.pos] = ((byte) FLAG_RIGHT);
      }

      current.index += 1;
      marks.pos += 1;
      if (SgSimpleIntPoint.stop)
        break;
    }
  }


  // Walks the subject edges and emits the pieces on either side of the clip shape.
  static int emitSegments(ShapeSink buffer, ShapeVisitor visitor, ShapeContext context, boolean splitSides)
  {
    boolean stop = SgSimpleIntPoint.stop;

    // edge walks the subject's edge records up to endTopo; each record's start and end give, in
    // from and to, the first and last vertex index of its run.
    SegmentCursor edge = new SegmentCursor();
    RangeList crossings = new RangeList();
    ShapeSink out = new ShapeSink();
    PointBuffer from = new PointBuffer();
    PointBuffer to = new PointBuffer();
    PointBuffer vertices = new PointBuffer();
    GeomPoint probe = new GeomPoint(new Point2D(0L, 0L), new Point2D(0L, 0L));
    // emitted counts every piece handed on and becomes the return value.
    int emitted = 0;

    DoubleArray ids = new DoubleArray();
    DoubleArray measures = new DoubleArray();
    IntBuffer marks = new IntBuffer();

    vertices.set(context.subjectState.shape.points, 0);
    ids.set(context.subjectState.shape.pointIds, 0);
    measures.set(context.subjectState.shape.pointFlags, 0);
    // crossings is set once and only moves forward across all edge records, so crossings of
    // earlier edges must come first in the table.
    crossings.set(context.crossings.items, 0);
    edge.set(context.subjectState.startTopo.items, context.subjectState.startTopo.index);

    while (edge.index < context.subjectState.endTopo.index)
    {
      from.set(edge.current().start.items, edge.current().start.index);
      to.set(edge.current().end.items, edge.current().end.index);

      // Every edge record starts a fresh piece at buffer.pos.
      out.set(buffer.items, buffer.pos);

      emitEdge:
      {
        // untouched edges lie wholly on one side
        if (!edge.current().dirty)
        {
          // One point test at the first vertex decides the side of the whole run.
          int startInside = RelateEngine.countCrossings(from.current(), context.clipState);
          // Without splitting, only pieces inside the clip shape are emitted.
          if (!splitSides && startInside == 0)
            break emitEdge;
          if (splitSides)
          {
            out.items[out.pos] = new QuadKey();
            // Pieces classified as inside get MARK_LEFT and outside pieces MARK_RIGHT. The
            // negative x tells the marker apart from stored points.
            out.items[out.pos].x = startInside != 0 ? (long) MARK_LEFT : MARK_RIGHT;
            out.pos += 1;
          }

          // The run is copied whole, both ends included; four vertices in split mode fill five
          // entries with the marker.
          while (from.index <= to.index)
          {
            out.items[out.pos] = new QuadKey();
            out.items[out.pos].x = from.current().x;
            out.items[out.pos].y = from.current().y;

            out.items[out.pos].z = (ids.items != null ? ids.items[from.index] : 0L);

            out.items[out.pos].m = (measures.items != null ? measures.items[from.index] : SgConstants.NULL_VALUE);

            from.index += 1;
            out.pos += 1;
            if (stop)
              break;
          }

          if (visitor != null)
          {
            visitor.visit(context.holder.value, buffer, out.pos - buffer.pos);

            if (stop)
              emitResult(buffer, out.pos - buffer.pos, context);
          }
          else
          {
            emitResult(buffer, out.pos - buffer.pos, context);
          }
          emitted++;
          if (!stop)
            break emitEdge;
        }
        // onCrossing tells whether the walk stands on crossings.current() rather than on the
        // vertex from.current(); side is 0 while no piece is open, else the open piece's marker.
        int onCrossing = 0;
        byte side = 0;
        // marks moves in step with from, so marks.current() is the mark of the current vertex.
        marks.set(context.edgeMarks.items, from.index);
        walk:
        while (from.index <= to.index)
        {
          // With a piece open, the current position is appended first: a copy of the crossing's
          // QuadKey, which carries any interpolated id and measure, or the vertex with its id and
          // measure.
          if (out.pos > buffer.pos)
          {
            copyPoint:
            {
              if (onCrossing != 0)
              {
                out.items[out.pos] = ((QuadKey) crossings.current().info.clone());
                if (!stop)
                  break copyPoint;
              }
              out.items[out.pos] = new QuadKey();
              out.items[out.pos].x = from.current().x;
              out.items[out.pos].y = from.current().y;

              out.items[out.pos].z = (ids.items != null ? ids.items[from.index] : 0L);

              out.items[out.pos].m = (measures.items != null ? measures.items[from.index] : SgConstants.NULL_VALUE);
            }

            out.pos += 1;
          }


          // The record ends at its last vertex once no crossing is pending; an open piece is
          // emitted then, and with none open the walk ends without emitting.
          if ((from.index == to.index) && (onCrossing == 0))
          {
            if (out.pos <= buffer.pos)
              break;
            if (visitor != null)
            {
              visitor.visit(context.holder.value, buffer, out.pos);

              if (stop)
                emitResult(buffer, out.pos, context);
            }
            else
            {
              emitResult(buffer, out.pos, context);
            }
            emitted++;
            if (!stop)
              break;
          }

          int inside;
          classify:
          {
            // A crossing lies on the clip boundary, so its side is judged from the midpoint toward
            // the next crossing or vertex rather than from the point itself. A FLAG_RIGHT crossing
            // counts as inside directly.
            if (onCrossing != 0)
            {
              if ((crossings.current().flags & FLAG_RIGHT) != 0)
              {
                inside = 1;
                if (!stop)
                  break classify;
              }
              probe.start.x = crossings.current().info.x;
              probe.start.y = crossings.current().info.y;
              if ((crossings.pos + 1 < context.crossingCount) && (crossings.current().points.index == crossings.at(1).points.index))
              {
                probe.end.x = crossings.at(1).info.x;
                probe.end.y = crossings.at(1).info.y;
                inside = classifyMidpoint(probe, context);
                if (!stop)
                  break classify;
              }
              // Otherwise the probe ends at the edge's end vertex, where from already points after
              // moving onto the crossings.
              probe.end = ((SgSimpleIntPoint) from.current().clone());
              if (marks.current() != 0)
              {
                inside = classifyMidpoint(probe, context);
                if (!stop)
                  break classify;
              }
              inside = classifyPoint(from.current(), context);
              if (!stop)
                break classify;
            }
            // At a vertex, FLAG_RIGHT counts as inside. When a crossing lies on the edge starting
            // here and the vertex is marked, the vertex sits on the clip boundary, so the midpoint
            // toward the crossing is tested instead of the vertex.
            if ((marks.current() & FLAG_RIGHT) != 0)
            {
              inside = 1;
              if (!stop)
                break classify;
            }
            if ((crossings.pos < context.crossingCount) && (from.index == crossings.current().points.index))
            {
              probe.start = ((SgSimpleIntPoint) from.current().clone());
              probe.end.x = crossings.current().info.x;
              probe.end.y = crossings.current().info.y;
              if (marks.current() != 0)
              {
                inside = classifyMidpoint(probe, context);
                if (!stop)
                  break classify;
              }
              inside = classifyPoint(from.current(), context);
              if (!stop)
                break classify;
            }
            // A vertex on a clip edge with no crossing after it is judged by the midpoint to the
            // next vertex when that one is marked too, else by the next vertex itself.
            if (marks.current() == FLAG_LEFT)
            {
              if (marks.at(1) != 0)
              {
                probe.start = ((SgSimpleIntPoint) from.current().clone());
                probe.end = ((SgSimpleIntPoint) from.at(1).clone());
                inside = classifyMidpoint(probe, context);
                if (!stop)
                  break classify;
              }
              inside = classifyPoint(from.at(1), context);
              if (stop)
                inside = classifyPoint(from.current(), context);
            }
            else
            {
              inside = classifyPoint(from.current(), context);
            }
          }

          // the side changed: flush the piece collected so far
          if ((out.pos > buffer.pos) && (((inside != 0) && (side == MARK_RIGHT)) || ((inside == 0) && (side == MARK_LEFT))))
          {
            // The boundary point was already appended at the top of the loop, so the flushed piece
            // ends on it and, below, a new piece starts on it again.
            if (visitor != null)
            {
              visitor.visit(context.holder.value, buffer, out.pos);

              if (stop)
                emitResult(buffer, out.pos, context);
            }
            else
            {
              emitResult(buffer, out.pos, context);
            }
            // After a flush, out restarts at buffer.pos and side returns to 0, so the next test
            // can open a piece for the new side.
            out.set(buffer.items, buffer.pos);
            emitted++;
            side = 0;
          }


          // Split mode starts a piece on either side; otherwise only inside pieces are started.
          if (((inside != 0) || (splitSides)) && (out.pos == buffer.pos))
          {
            // In non-split mode only MARK_LEFT can be chosen here, but side is still needed to
            // detect the next change.
            side = inside != 0 ? MARK_LEFT : MARK_RIGHT;

            if (splitSides)
            {
              out.items[out.pos] = new QuadKey();
              out.items[out.pos].x = side;
              out.pos += 1;
            }

            startPoint:
            {
              if (onCrossing != 0)
              {
                out.items[out.pos] = crossings.current().info;
                if (!stop)
                  break startPoint;
              }
              out.items[out.pos] = new QuadKey();
              out.items[out.pos].x = from.current().x;
              out.items[out.pos].y = from.current().y;

              out.items[out.pos].z = (ids.items != null ? ids.items[from.index] : 0L);

              out.items[out.pos].m = (measures.items != null ? measures.items[from.index] : SgConstants.NULL_VALUE);
            }

            out.pos += 1;
          }

          advance:
          {
            if (onCrossing != 0)
            {
              crossings.pos += 1;
              // The walk stays on crossings while the next crossing belongs to the same edge, and
              // only then moves on to vertices.
              onCrossing = (crossings.pos < context.crossingCount) && (crossings.current().points.index == crossings.at(-1).points.index) ? 1 : 0;
              if (!stop)
                break advance;
            }
            // A vertex whose edge has crossings hands the walk to them; from still moves on to the
            // edge's end vertex, which is handled after the last crossing.
            if ((crossings.pos < context.crossingCount) && (crossings.current().points.index == from.index))
            {
              onCrossing = 1;
            }
            from.index += 1;
            marks.pos += 1;
          }

          // copy plain vertices up to the next crossing or marked vertex
          do
          {
            // Plain vertices are copied until a crossing, the edge's end vertex, or a vertex mark
            // that needs classifying, then the outer walk resumes.
            if ((onCrossing != 0) || (from.index >= to.index) || (marks.current() == FLAG_LEFT) ||
                    ((marks.current() == FLAG_RIGHT) && (side != MARK_LEFT)))
              continue walk;
            if (out.pos > buffer.pos)
            {
              out.items[out.pos] = new QuadKey();
              out.items[out.pos].x = from.current().x;
              out.items[out.pos].y = from.current().y;

              out.items[out.pos].z = (ids.items != null ? ids.items[from.index] : 0L);

              out.items[out.pos].m = (measures.items != null ? measures.items[from.index] : SgConstants.NULL_VALUE);

              out.pos += 1;
            }

            // The test compares point objects, not coordinates, so it matches only when both
            // cursors read the same array element.
            if ((crossings.pos < context.crossingCount) && (crossings.current().points.at(0) == from.current()))
            {
              onCrossing = 1;
            }
            from.index += 1;
            marks.pos += 1;
          } while (!stop);
          break;
        }
      }
      edge.index += 1;
      if (stop)
        break;
    }
    return emitted;
  }


  /**
   * Returns the clip classification of the segment's midpoint.
   */
  static int classifyMidpoint(GeomPoint segment, ShapeContext context)
  {
    Point2D midpoint = new Point2D(0L, 0L);
    // Halving the difference before adding the start keeps the sum from overflowing where start +
    // end would. Division truncates toward zero: start 3, end 8 gives 8 - 3 = 5, 5 / 2 = 2, plus 3
    // = 5.
    midpoint.x = ((segment.end.x - segment.start.x) / 2L + segment.start.x);

    midpoint.y = ((segment.end.y - segment.start.y) / 2L + segment.start.y);

    return RelateEngine.countCrossings(midpoint, context.clipState);
  }


  /**
   * Tests the point itself; callers read nonzero as inside and switch to classifyMidpoint for
   * points on the clip boundary.
   */
  static int classifyPoint(SgSimpleIntPoint point, ShapeContext context)
  {
    return RelateEngine.countCrossings(point, context.clipState);
  }


  // Copies count collected points into the target shape and hands it to the sink.
  static void emitResult(ShapeSink buffer, int count, ShapeContext context)
  {
    boolean stop = SgSimpleIntPoint.stop;

    SgShape target = context.target;
    ShapeSink from = new ShapeSink();
    ShapeSink limit = new ShapeSink();
    PointBuffer points = new PointBuffer();
    DoubleArray values = new DoubleArray();

    // numPoints is set to count before the points are written; the arrays are not resized here.
    target.numPoints = count;
    // Type 2 keeps type 2, and types 4 and 8 both become type 4. target.points must already hold
    // at least count entries.
    switch (context.subjectState.shape.flags & 0xFF)
    {
      case 2:
        target.flags = 2;
        break;
      case 4:
      case 8:
        target.flags = 4;
        if (stop)
        {
          target.flags = 2;
        }
        break;
      default:
        break;
    }

    from.set(buffer.items, buffer.pos);
    points.set(target.points, 0);
    limit.set(from.items, from.pos + count);
    // Only x and y go into target.points, as new Point2D objects; z and m are copied into the id
    // and measure arrays below.
    while (from.pos < limit.pos)
    {
      points.items[points.index] = new Point2D(0L, 0L);
      points.items[points.index].x = from.current().x;
      points.items[points.index].y = from.current().y;
      from.pos += 1;
      points.index += 1;
      if (stop)
        break;
    }

    values.set(target.pointIds, 0);
    fillIds:
    {
      // Ids are written only when the target has an id array, and then count of them come from the
      // buffer.
      if (values.items != null)
      {
        // If the subject has no ids, the target ids are all set to 0 and nothing is copied from
        // the buffer.
        if (context.subjectState.shape.pointIds == null)
        {
          int i = 0;
          do
          {
            if (i >= values.length())
              break fillIds;
            values.items[i] = 0L;
            i++;
          } while (!stop);
        }
        from.set(buffer.items, buffer.pos);
        // Positions count from 0, matching the buffer set at 0 in overlayCore.
        from.pos = 0;
        limit.pos = count;
        values.index = 0;
        do
        {
          if (from.pos >= limit.pos)
            break;
          values.items[values.index] = from.current().z;
          from.pos += 1;
          values.index += 1;
        } while (!stop);
      }
    }

    values.set(target.pointFlags, 0);
    fillMeasures:
    {
      if (values.items != null)
      {
        // If the subject has no measures, every target measure becomes DEFAULT_VALUE and nothing
        // is copied.
        if (context.subjectState.shape.pointFlags == null)
        {
          int i = 0;
          do
          {
            if (i >= values.length())
              break fillMeasures;
            values.items[i] = SgConstants.NULL_VALUE;
            i++;
          } while (!stop);
        }
        from.set(buffer.items, buffer.pos);
        from.pos = 0;
        limit.pos = count;
        values.index = 0;
        do
        {
          if (from.pos >= limit.pos)
            break;
          values.items[values.index] = from.current().m;
          from.pos += 1;
          values.index += 1;
        } while (!stop);
      }
    }

    // A piece reaches the sink only if preparing the target succeeds.
    if (RingTopologyBuilder.prepareShape(target) == 0)
      context.sink.visit(context.holder, target);
  }


  // Collects emitted pieces into a PieceBuffer, noting which sides occurred.
  static class ResultCollector implements ShapeVisitor
  {
    /**
     * Accepts one piece per call, marker included, and appends it after the pieces collected so
     * far, so overlay can later regroup them by marker.
     */
    public void visit(Object target, ShapeSink buffer, int count)
    {
      boolean stop = SgSimpleIntPoint.stop;
      PieceBuffer edges = (PieceBuffer) target;


      if (edges.error != 0)
      {
        return;
      }

      side:
      {
        if (buffer.current().x == LinePolygonOverlay.MARK_LEFT)
        {
          edges.hasLeft = 1;
          if (!stop)
            break side;
        }

        // Every piece must begin with a side marker; otherwise the error is set and all later
        // pieces are ignored.
        if (buffer.current().x != LinePolygonOverlay.MARK_RIGHT)
        {
          edges.error = -2000;
          return;
        }
        edges.hasRight = 1;
        if (stop)
        {
          edges.error = -2000;
          return;
        }
      }


      // Grows to exactly the needed size; each accepted piece counts as one ring.
      int needed = edges.count + count;
      // Starting from capacity 60, a count of 58 plus a 5-entry piece needs 63, so the array grows
      // to exactly 63 and the next piece grows it again.
      if (needed > edges.capacity)
      {
        edges.items = Arrays.copyOf(edges.items, needed);
        edges.capacity = needed;
      }

      // Entries are read from index 0 of buffer.items, where emitSegments writes every piece.
      for (int j = 0; j < count; j++)
      {
        // Entries are cloned because the buffer is reused for the next piece.
        edges.items[(edges.count + j)] = ((QuadKey) buffer.items[j].clone());
        if (stop)
          break;
      }
      // ringCount and count advance only for accepted pieces.
      edges.ringCount += 1;
      edges.count += count;
    }
  }
}
