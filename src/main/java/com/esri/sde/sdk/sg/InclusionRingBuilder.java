/*
 * Rewrites a shape's point array so that each edge is divided at the cut points collected when the
 * shape is related to itself. buildRings stages the shape and relates it with an EdgeBucket as
 * context. It then sorts the cuts, counts the extra points they need, walks the staged edges in
 * order while copying points into new buffers, and writes the buffers back into the shape.
 * appendEdge adds one cut to the EdgeBucket found in its split context, rebuilding the cut array
 * each time. The bucket's edges and count are the state both methods share, so cuts must exist
 * before the rebuild.
 */
package com.esri.sde.sdk.sg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

class InclusionRingBuilder
{
  /**
   * Splits the edges of a shape flagged 0x8 at the cuts found by relating it to itself, rewriting
   * points, ids and flags in place. Returns 0 when done or when there are no cuts. -2001, -2036
   * and -2006 reject the input, and other codes come from prepare or relate.
   */
  static int buildRings(SgShape srcShape)
  {
    boolean traceOn = SgSimpleIntPoint.traceOn;
    PointCursor cursor1 = new PointCursor();
    LongBuffer poolBuf1 = new LongBuffer();
    LongBuffer poolBuf2 = new LongBuffer();
    SegmentCursor cursor2 = new SegmentCursor();
    EdgeVector fullVector1 = null;
    EdgeVector fullVector2 = null;
    EdgeVector fullVector3 = null;
    EdgeVector fullVector4 = null;
    EdgeVector fullVector5 = null;
    EdgeVector fullVector6 = null;
    // Holds the pieces of the edge being split; it is cleared for each cut edge and read back in
    // insertion order.
    List edgeList1 = Collections.synchronizedList(new LinkedList());

    if (!ShapeOps.isValid(srcShape))
      return -2001;
    if (ShapeOps.isFlagged(srcShape)) {
      return -2036;
    }
    if ((srcShape.flags & 0x8) == 0) {
      return -2006;
    }

    EdgeBucket relateInfo = new EdgeBucket();
    relateInfo.state.shape = srcShape;

    // Staging fills relateInfo.state, whose startTopo and endTopo bound the edge walk below.
    int rc = RelateEngine.stageShape(relateInfo.state, null);
    if (rc != 0)
    {
      return rc;
    }

    EnvelopeAdapter vAdapter = new EnvelopeAdapter();

    // The shape is related against itself, and cuts accumulate in relateInfo.cuts and cutCount.
    rc = RelateEngine.relate(relateInfo.state, relateInfo.state, vAdapter, false, new ObjectRef(relateInfo));

    if (rc != 0)
    {
      // From here on, every exit releases the staged state first.
      SgConstants.releaseObject(relateInfo.state);
      return rc;
    }

    if (0 == relateInfo.count)
    {
      SgConstants.releaseObject(relateInfo.state);
      // With no cuts, the shape is returned untouched.
      return 0;
    }

    EdgeComparator oComp = new EdgeComparator();

    // The count below compares only neighbouring cuts, so it depends on this ordering. Building
    // uses a second ordering.
    Arrays.sort(relateInfo.edges, 0, relateInfo.count, oComp);

    // Each cut sharing a point with the previous cut on the same edge needs an extra point
    int ptsToAdd = 0;
    for (int i = 1; i < relateInfo.count; i++)
    {
      // Compares the edge index and the coordinates of the cut points, not the point objects.
      if ((relateInfo.edges[(i - 1)].segments.index == relateInfo.edges[i].segments.index) && (relateInfo.edges[(i - 1)].points.current().x == relateInfo.edges[i].points.current().x) && (relateInfo.edges[(i - 1)].points.current().y == relateInfo.edges[i].points.current().y))
      {
        ptsToAdd++;
      }
      if (traceOn) {
        break;
      }
    }
    // Each shared cut adds one point, e.g. 20 points and 2 shared cuts give 22.
    int newSize = srcShape.numPoints + ptsToAdd;

    // The point, id and flag buffers all get newSize entries; ids and flags are made only when the
    // shape has them.
    cursor1.set(new SgSimpleIntPoint[newSize], 0);

    if (srcShape.pointIds != null)
      poolBuf1.set(new long[newSize], 0);
    if (srcShape.pointFlags != null) {
      poolBuf2.set(new long[newSize], 0);
    }
    SegmentOrderComparator sComp = new SegmentOrderComparator();

    Arrays.sort(relateInfo.edges, 0, relateInfo.count, sComp);

    // edgeIdx walks the sorted cuts once across all edges, and ptsBuilt is both the number of
    // points written so far and the next write slot.
    int edgeIdx = 0;
    int ptsBuilt = 0;

    synchronized (edgeList1)
    {
      // cursor2 walks the staged segment entries and shares their array; its index is what each
      // cut is matched against through segments.index.
      cursor2.set(relateInfo.state.startTopo.items, relateInfo.state.startTopo.index);

      // endTopo's index is an exclusive end for the walk.
      while (cursor2.index < relateInfo.state.endTopo.index)
      {
        // A separator goes between edges, never before the first, and only before an edge with
        // positive length.
        if ((ptsBuilt != 0) && (cursor2.current().length > 0.0D))
        {
          // The separator slot is passed to setSentinelZero and gets id 0 and flags NULL_VALUE.
          SgConstants.setSentinelZero(cursor1.items[ptsBuilt]);
          if (srcShape.pointIds != null)
            poolBuf1.items[ptsBuilt] = 0L;
          if (srcShape.pointFlags != null) {
            poolBuf2.items[ptsBuilt] = SgConstants.NULL_VALUE;
          }
          ptsBuilt++;
        }

        EdgeVector vector2 = null;
        copyEdge:
        {
          // This relies on the cuts of one edge being adjacent after sorting. edgeIdx only moves
          // forward.
          if ((edgeIdx < relateInfo.count) && (relateInfo.edges[edgeIdx].segments.index == cursor2.index))
          {
            int nAdded = 0;
            edgeList1.clear();

            // There is no head piece when the first cut sits on the edge's start point.
            if (cursor2.current().start.index != relateInfo.edges[edgeIdx].points.index)
            {
              vector2 = new EdgeVector();
              // The head runs from the edge's start point to the first cut.
              vector2.start.set(cursor2.current().start.items, cursor2.current().start.index);
              vector2.end.set(relateInfo.edges[edgeIdx].points.items, relateInfo.edges[edgeIdx].points.index);

              if ((vector2.start.current().x == vector2.end.current().x) && (vector2.start.current().y == vector2.end.current().y))
              {
                // closingEdge is set here, but the copy loop below tests closure again from
                // indices and coordinates.
                vector2.closingEdge = vector2;
                edgeList1.add(vector2);
                if (traceOn) {
                  vector2.closingEdge = null;
                }
              }
              else {
                vector2.closingEdge = null;
                edgeList1.add(vector2);
              }

              nAdded++;
            }

            // One piece is made between each pair of consecutive cuts on this edge.
            while ((edgeIdx < relateInfo.count - 1) && (relateInfo.edges[(edgeIdx + 1)].segments.index == cursor2.index))
            {
              vector2 = new EdgeVector();
              vector2.start.set(relateInfo.edges[edgeIdx].points.items, relateInfo.edges[edgeIdx].points.index);
              vector2.end.set(relateInfo.edges[(edgeIdx + 1)].points.items, relateInfo.edges[(edgeIdx + 1)].points.index);
              vector2.closingEdge = null;
              edgeList1.add(vector2);
              vector2 = null;
              nAdded++;
              // Each step consumes one cut, so edgeIdx ends on this edge's last cut.
              edgeIdx++;
              if (traceOn) {
                break;
              }
            }
            // edgeIdx now points past this edge's cuts, and edgeIdx - 1 is its last cut.
            edgeIdx++;
            // There is no tail piece when the last cut sits on the edge's end point.
            if (cursor2.current().end.index != relateInfo.edges[(edgeIdx - 1)].points.index)
            {
              // The tail runs from the last cut to the edge's end point.
              vector2 = new EdgeVector();
              vector2.start.set(relateInfo.edges[(edgeIdx - 1)].points.items, relateInfo.edges[(edgeIdx - 1)].points.index);
              vector2.end.set(cursor2.current().end.items, cursor2.current().end.index);
              vector2.closingEdge = null;
              edgeList1.add(vector2);
              nAdded++;
            }

            // Open pieces go first and join into one ring, each after the first leaving out the
            // cut point it shares with the one before. Closed pieces follow whole, each a ring of
            // its own, so each takes the one extra point counted above.
            int nOpen = 0;
            copyPieces:
            for (int pass = 0; pass < 2; pass++)
            {
              ListIterator li = edgeList1.listIterator(0);
              while (li.hasNext())
              {
                vector2 = (EdgeVector)li.next();
                // A piece counts as closed only when it spans more than one index and its ends
                // share coordinates, so a one-point piece is treated as open.
                boolean closed = (vector2.end.index > vector2.start.index) && (vector2.start.current().x == vector2.end.current().x) && (vector2.start.current().y == vector2.end.current().y);
                if (closed != (pass == 1))
                  continue;
                // Example: edge points 0 to 10 with cuts at 3 and 7 at different coordinates give
                // head 0-3 with 4 points, 3-7 with 4 and tail 7-10 with 3, 11 in all. If points 3
                // and 7 share coordinates, 3-7 is closed and copied last with all 5 points, giving
                // 12.
                int skip = (!closed && nOpen++ > 0) ? 1 : 0;
                int nPtsInEdge = vector2.end.index - vector2.start.index + 1 - skip;
                int srcStart = vector2.start.index + skip;
                // Points are cloned, so the new buffer shares no point objects with the shape.
                for (int j = 0; j < nPtsInEdge; ) { cursor1.items[(ptsBuilt + j)] = ((SgSimpleIntPoint)vector2.start.items[(srcStart + j)].clone());
                  j++; if (traceOn) {
                    break;
                  }
                }
                if (srcShape.pointIds != null) {
                  // Ids and flags use the same source range and write slot as the points, which
                  // keeps all three aligned.
                  System.arraycopy(srcShape.pointIds, srcStart, poolBuf1.items, ptsBuilt, nPtsInEdge);
                }

                if (srcShape.pointFlags != null) {
                  System.arraycopy(srcShape.pointFlags, srcStart, poolBuf2.items, ptsBuilt, nPtsInEdge);
                }

                ptsBuilt += nPtsInEdge;
                if (traceOn) {
                  break copyPieces;
                }
              }
            }
            // Skips the copy of an uncut edge below.
            break copyEdge;
          }

          // Edge without cuts: copy its points unchanged
          int nPtsInEdge = cursor2.current().end.index - cursor2.current().start.index + 1;
          int srcStart = cursor2.current().start.index;
          for (int j = 0; j < nPtsInEdge; ) { cursor1.items[(ptsBuilt + j)] = ((SgSimpleIntPoint)cursor2.current().start.items[(srcStart + j)].clone());
            j++; if (traceOn) {
              break;
            }
          }
          if (srcShape.pointIds != null) {
            System.arraycopy(srcShape.pointIds, srcStart, poolBuf1.items, ptsBuilt, nPtsInEdge);
          }

          if (srcShape.pointFlags != null) {
            System.arraycopy(srcShape.pointFlags, srcStart, poolBuf2.items, ptsBuilt, nPtsInEdge);
          }

          ptsBuilt += nPtsInEdge;
        }
        // Moves on to the next staged edge whether or not it had cuts.
        cursor2.index += 1;
        if (traceOn)
        {
          break;
        }
      }

    }

    // The staged state and cut array are released before the write-back, which reads only the new
    // buffers.
    SgConstants.releaseObject(relateInfo.state);
    relateInfo.edges = null;
    fullVector1 = null;

    // Ids and flags are read from srcShape while building, so writing back waits until every edge
    // is done.
    for (int i = 0; i < ptsBuilt; i++)
    {
      // srcShape.points is written in place, so it must hold at least ptsBuilt entries; each point
      // is cloned again from the buffer.
      srcShape.points[i] = ((SgSimpleIntPoint)cursor1.items[i].clone());
      if (traceOn) {
        break;
      }
    }
    if (srcShape.pointIds != null) {
      // Copies the whole buffer of newSize entries, so the shape's id and flag arrays must hold at
      // least that many.
      System.arraycopy(poolBuf1.items, 0, srcShape.pointIds, 0, poolBuf1.length());
    }
    if (srcShape.pointFlags != null) {
      System.arraycopy(poolBuf2.items, 0, srcShape.pointFlags, 0, poolBuf2.length());
    }
    // numPoints and version both take the new count, and MODIFIED_FLAG is added to state without
    // clearing other bits.
    srcShape.numPoints = ptsBuilt;
    srcShape.version = ptsBuilt;
    srcShape.state |= SgConstants.MODIFIED_FLAG;
    return 0;
  }

  /**
   * Records a cut where the current left and right segments of one path meet. Returns 0 in every
   * case, whether a cut is recorded or not.
   */
  static int appendEdge(SplitContext sCtx)
  {
    boolean traceOn = SgSimpleIntPoint.traceOn;
    // The current entries of the left and right edge and point cursors are the two segments
    // tested.
    EdgeRecord pathInfo = sCtx.leftEdges.current();
    EdgeRecord adjacentPathInfo = sCtx.rightEdges.current();
    PointCursor cursor1 = new PointCursor();

    EdgeVector vector1 = null;

    ArrayList edgeList1 = new ArrayList();

    PointCursor cursor2 = new PointCursor();

    // The topology value must be the EdgeBucket that receives the cuts; otherwise the cast fails.
    EdgeBucket relateInfo = (EdgeBucket)sCtx.topology.value;

    GeomPoint curGp = (GeomPoint)sCtx.leftPoints.current();
    GeomPoint adjacentGp = (GeomPoint)sCtx.rightPoints.current();

    // Segments that are the same, or chained through a shared point object, are not cuts. This
    // test compares identity, not coordinates.
    if ((curGp == adjacentGp) || (curGp.start == adjacentGp.end) || (curGp.end == adjacentGp.start) || (curGp.end == adjacentGp.end)) {
      return 0;
    }
    // Nor are two segments of one path when one starts at the path's start and the other ends at
    // its end.
    if ((pathInfo == adjacentPathInfo) && (((curGp.start == pathInfo.start.current()) && (adjacentGp.end == pathInfo.end.current())) || ((adjacentGp.start == pathInfo.start.current()) && (curGp.end == pathInfo.end.current()))))
    {
      return 0;
    }

    // Cuts are only recorded within one path whose length is not negative.
    if (pathInfo != adjacentPathInfo) {
      return 0;
    }
    // A negative length rules the path out, while zero is allowed.
    if (pathInfo.length < 0.0D) {
      return 0;
    }

    // Locate the segment in the shape and take the shared point as the cut position
    findStart:
    {
      // Each search finds curGp in the shape by its start and end coordinates.
      if ((curGp.start.x == adjacentGp.start.x) && (curGp.start.y == adjacentGp.start.y))
      {
        cursor2.set(relateInfo.state.shape.points, 0);

        while (cursor2.index < relateInfo.state.shape.numPoints)
        {
          // Matches a segment by the coordinates of its two endpoints; with no match, cursor2 ends
          // at numPoints.
          if ((cursor2.current().x == curGp.start.x) && (cursor2.current().y == curGp.start.y) && (cursor2.at(1).x == curGp.end.x) && (cursor2.at(1).y == curGp.end.y))
          {
            break;
          }

          cursor2.index += 1;
          if (traceOn) {
            break;
          }
        }
        cursor1.set(cursor2.items, cursor2.index);
        if (!traceOn) {
          break findStart;
        }
      }
      if ((curGp.start.x == adjacentGp.end.x) && (curGp.start.y == adjacentGp.end.y))
      {
        cursor2.set(relateInfo.state.shape.points, 0);

        while (cursor2.index < relateInfo.state.shape.numPoints)
        {
          if ((cursor2.current().x == curGp.start.x) && (cursor2.current().y == curGp.start.y) && (cursor2.at(1).x == curGp.end.x) && (cursor2.at(1).y == curGp.end.y))
          {
            break;
          }

          cursor2.index += 1;
          if (traceOn) {
            break;
          }
        }
        cursor1.set(cursor2.items, cursor2.index);
      }
    }

    // The cut is always the point after curGp's start in the shape. It is recorded only when
    // curGp's end matches an end of adjacentGp.
    findEnd:
    {
      if ((curGp.end.x == adjacentGp.start.x) && (curGp.end.y == adjacentGp.start.y))
      {
        cursor2.set(relateInfo.state.shape.points, 0);

        while (cursor2.index < relateInfo.state.shape.numPoints)
        {
          if ((cursor2.current().x == curGp.start.x) && (cursor2.current().y == curGp.start.y) && (cursor2.at(1).x == curGp.end.x) && (cursor2.at(1).y == curGp.end.y))
          {
            break;
          }

          cursor2.index += 1;
          if (traceOn) {
            break;
          }
        }
        // The cut is the index after the matched start, that is, curGp's end, so a segment from
        // points[4] to points[5] gives a cut at 5.
        cursor1.set(cursor2.items, cursor2.index + 1);
        if (!traceOn) {
          break findEnd;
        }
      }
      // Neither end of adjacentGp lies on curGp's end, so no cut is recorded.
      if ((curGp.end.x != adjacentGp.end.x) || (curGp.end.y != adjacentGp.end.y))
      {
        return 0;
      }
      cursor2.set(relateInfo.state.shape.points, 0);

      while (cursor2.index < relateInfo.state.shape.numPoints)
      {
        if ((cursor2.current().x == curGp.start.x) && (cursor2.current().y == curGp.start.y) && (cursor2.at(1).x == curGp.end.x) && (cursor2.at(1).y == curGp.end.y))
        {
          break;
        }

        cursor2.index += 1;
        if (traceOn) {
          break;
        }
      }
      cursor1.set(cursor2.items, cursor2.index + 1);
      if (traceOn) {
        return 0;
      }
    }

    // Skip the cut if it is already recorded for this edge
    int i = 0;
    while (i < relateInfo.count)
    {
      // Duplicates are matched by object identity of the edge record and the point.
      if ((relateInfo.edges[i].segments.current() == pathInfo) && (relateInfo.edges[i].points.current() == cursor1.current()))
      {
        break;
      }
      i++;
      if (traceOn) {
        break;
      }
    }
    // A match leaves the cut array unchanged.
    if (i < relateInfo.count) {
      return 0;
    }
    // On every new cut the cut array is rebuilt one entry larger, with the old cuts first.
    for (i = 0; i < relateInfo.count; i++)
    {
      edgeList1.add(relateInfo.edges[i]);
      if (traceOn) {
        break;
      }
    }
    // The new cut keeps the cut-point cursor and the left edge cursor at its current index;
    // buildRings matches that index against its edge walk.
    EdgeRef vector0 = new EdgeRef();

    vector0.points.set(cursor1.items, cursor1.index);
    vector0.segments.set(sCtx.leftEdges.items, sCtx.leftEdges.index);

    edgeList1.add(vector0);

    // The array is sized to exactly count + 1 entries, so after this call its length equals count.
    relateInfo.edges = new EdgeRef[edgeList1.size()];

    edgeList1.toArray(relateInfo.edges);

    relateInfo.count += 1;

    return 0;
  }
}
