/*
 * Cuts two polygon shapes into pieces, either splitting them into up to three shapes by ring kind
 * or merging them into one. Both entry points record where rings touch or cross as sort entries
 * and per-vertex marker bytes, cut the touched rings into pairs of opposite half-edges, link those
 * by angle at each shared point and trace the loops into rings. The split path retraces while
 * dropping small or thin loops, then nests the rings into outputs; the merge path drops the
 * half-edges chooseTriangles rejects. One ScratchBuffers carries the state, so steps must run in
 * the entry points' order.
 */
package com.esri.sde.sdk.sg;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Many loops and branches here also read the static SgSimpleIntPoint.guard. Loops written as do
 * ... while (!guard) repeat until one of their own breaks, and several blocks take another branch
 * or stop after one pass when it is set. The comments below follow the path taken while guard is
 * false.
 */
class SpatialOpsA
{
    /**
     * Passes a non-null triple to SgConstants.releaseObject and ignores null.
     */
    static void releaseTriple(ShapeTriple triple)
    {
        if (triple != null)
            SgConstants.releaseObject(triple);
    }

    /**
     * Splits two shapes against each other and fills outputs: emitShapes puts a group of rank 3
     * into first, rank 1 into second and rank 2 into third. Returns 0 on success, -2002 for a null
     * shape, triple or point array, -2006 when either shape lacks flag bit 8, and otherwise the
     * status of the first failing step. snap is the smallest loop area splitSegments accepts and
     * snapGeo the largest ratio of squared extent to area.
     */
    static int overlayRange(SgShape lhs, SgShape rhs, ShapeTriple outputs, double snap, double snapGeo)
    {
        boolean[] snap2 = {false, false, false};
        if ((lhs == null) || (rhs == null) || (outputs == null)
           || (lhs.points == null) || (rhs.points == null))
            return -2002;
        // Both inputs need bit 8 in flags; shapes built by emitShapes, buildShape and the disjoint
        // union path carry it, as 8 or 264.
        if (((lhs.flags & 8) == 0) || ((rhs.flags & 8) == 0))
            return -2006;

        // buf carries the intermediate arrays from step to step, and the releaseObject calls along
        // each path drop them as the steps finish.
        ScratchBuffers buf = new ScratchBuffers();
        // indexA 0 selects split handling: prepareOverlay may then add the other shape's kind bit
        // to an edge record, and collectEdges and buildSegments keep records flagged outside.
        buf.indexA = 0;
        // Sides that emitShapes never assigns stay null, so the caller can tell which pieces
        // exist; copyShapes leaves first null as well.
        outputs.first = null;
        outputs.second = null;
        outputs.third = null;
        // disjoint envelopes: the inputs pass through unchanged
        if (!((lhs.extent.minX <= rhs.extent.maxX) && (lhs.extent.maxX >= rhs.extent.minX)
           && (lhs.extent.minY <= rhs.extent.maxY) && (lhs.extent.maxY >= rhs.extent.minY)))
            return copyShapes(lhs, rhs, outputs);
        // prepareOverlay stages both shapes, records touch and crossing points, and sets indexB to
        // 1 when some edge record must be cut; on failure it releases the staged buffers itself.
        int status = prepareOverlay(lhs, rhs, buf);
        if (status != 0)
            return status;
        // With indexB still 0 no ring needs cutting, so the staged rings are used whole:
        // collectEdges lists them, markMidpoints nests them and emitShapes writes them.
        if (buf.indexB == 0) {
            buf.arcs = null;
            status = collectEdges(buf);
            if (status != 0) {
                SgConstants.releaseObject(buf.bufferN);
                SgConstants.releaseObject(buf.bufferO);
                return status;
            }
            markMidpoints(buf);
            SgConstants.releaseObject(buf.byteBufferA);
            SgConstants.releaseObject(buf.bufferN);
            SgConstants.releaseObject(buf.bufferO);
            // With guard set, this path goes on to the cutting steps below instead of returning.
            if (!SgSimpleIntPoint.guard) {
                status = emitShapes(outputs, buf);
                SgConstants.releaseObject(buf.arcs);
                return status;
            }
        }
        // buildSegments copies clean rings into buf.arcs and cuts the touched ones into twin
        // half-edges in buf.triangles, sizing both arrays from the recorded points.
        status = buildSegments(buf);
        SgConstants.releaseObject(buf.byteBufferA);
        SgConstants.releaseObject(buf.bufferN);
        SgConstants.releaseObject(buf.bufferO);
        if (status != 0)
            return status;
        // splitSegments returns nonzero after it dropped a loop (-2000) or when buildTriangles
        // failed; filterTriangles then packs away the removed half-edges and the tracing runs
        // again. If no half-edge was marked removed, filterTriangles returns -2000 and the method
        // stops with that status.
        while (splitSegments(snap, snapGeo, buf) != 0) {
            status = filterTriangles(buf);
            // Fewer than two remaining half-edges end the split with -2013.
            if (buf.triangleCount < 2)
                status = -2013;
            if (status != 0) {
                SgConstants.releaseObject(buf.triangles);
                SgConstants.releaseObject(buf.arcs);
                return status;
            }
        }
        SgConstants.releaseObject(buf.triangles);
        // With no ring left, neither a copied clean ring nor a traced loop, the result is -2000.
        if (buf.arcCount == 0) {
            SgConstants.releaseObject(buf.arcs);
            return -2000;
        }
        // buildResult wraps buf.arcs and pointBufferB into the staged shape bufferP and runs
        // RelateEngine.buildEdges over it before the rings are nested.
        status = buildResult(buf);
        if (status != 0) {
            SgConstants.releaseObject(buf.arcs);
            return status;
        }
        // Nesting runs on the final arcs, so emitShapes can pair each hole with the outer ring
        // named by its link.
        markMidpoints(buf);
        SgConstants.releaseObject(buf.bufferP);
        status = emitShapes(outputs, buf);
        SgConstants.releaseObject(buf.arcs);
        return status;
    }

    /**
     * Merges two shapes into dst, writing into the caller's dst.points array. Argument checks and
     * codes match overlayRange, with -2002 also for a null dst or dst.points. Disjoint envelopes
     * are handled by concatenation; otherwise rings are cut, chooseTriangles decides which
     * half-edges survive, and buildShape writes the single result.
     */
    static int unionShapes(SgShape lhs, SgShape rhs, SgShape dst)
    {
        boolean guard = SgSimpleIntPoint.guard;
        if ((lhs == null) || (rhs == null) || (dst == null)
         || (lhs.points == null) || (rhs.points == null) || (dst.points == null))
            return -2002;
        if (((lhs.flags & 8) == 0) || ((rhs.flags & 8) == 0))
            return -2006;

        ScratchBuffers buf = new ScratchBuffers();
        // indexA 1 selects union handling: markOverlappingEdges sets outside on edge records whose
        // start vertex lies inside the other shape by crossing count, and later steps skip such
        // records.
        buf.indexA = 1;
        if (!((lhs.extent.minX <= rhs.extent.maxX) && (lhs.extent.maxX >= rhs.extent.minX)
           && (lhs.extent.minY <= rhs.extent.maxY) && (lhs.extent.maxY >= rhs.extent.minY))) {
            // Disjoint case: lhs points, one sentinel, then rhs points. Example: lhs with 5 points
            // and rhs with 4 give lhs at 0..4, the sentinel at 5, rhs at 6..9 and numPoints 10.
            int dstStart = lhs.numPoints;
            int i = 0;
            while (i < dstStart) {
                dst.points[i] = ((SgSimpleIntPoint) lhs.points[i].clone());
                i++;
                if (guard)
                    break;
            }
            // setSentinelZero fills the separator point that marks where the next part begins;
            // emitShapes and buildShape write the same separator between outer rings.
            dst.points[dstStart] = new SgSimpleIntPoint();
            SgConstants.setSentinelZero(dst.points[dstStart]);
            dstStart++;
            int j = 0;
            while (j < rhs.numPoints) {
                dst.points[dstStart + j] = ((SgSimpleIntPoint) rhs.points[j].clone());
                j++;
                if (guard)
                    break;
            }
            dst.numPoints = (rhs.numPoints + dstStart);
            // The inputs' mMin and mMax are added; emitShapes and buildShape use mMin as the
            // running total of ring areas.
            dst.mMin = (lhs.mMin + rhs.mMin);
            dst.mMax = (lhs.mMax + rhs.mMax);
            // The extent starts as a clone of lhs's envelope and each side is widened to take in
            // rhs's.
            dst.extent = (ENVELOPE) lhs.extent.clone();
            if (dst.extent.minX > rhs.extent.minX)
                dst.extent.minX = rhs.extent.minX;
            if (dst.extent.maxX < rhs.extent.maxX)
                dst.extent.maxX = rhs.extent.maxX;
            if (dst.extent.minY > rhs.extent.minY)
                dst.extent.minY = rhs.extent.minY;
            if (dst.extent.maxY < rhs.extent.maxY)
                dst.extent.maxY = rhs.extent.maxY;
            // 264 is the flag value this class writes once a sentinel separates two parts; a
            // single-part result gets 8.
            dst.flags = 264;
            return 0;
        }
        int status = prepareOverlay(lhs, rhs, buf);
        if (status != 0)
            return status;

        markOverlappingEdges(buf);
        // Without cut edges, the rings not flagged outside are gathered whole and buildShape
        // writes them with their holes.
        if (buf.indexB == 0) {
            SgConstants.releaseObject(buf.byteBufferA);
            buf.arcs = null;
            status = collectEdges(buf);
            if (status != 0) {
                SgConstants.releaseObject(buf.bufferN);
                SgConstants.releaseObject(buf.bufferO);
                return status;
            }
            markMidpoints(buf);
            SgConstants.releaseObject(buf.bufferN);
            SgConstants.releaseObject(buf.bufferO);
            if (!guard) {
                // buildShape writes each outer ring of buf.arcs and the holes linked to it into
                // dst.
                status = buildShape(dst, buf);
                SgConstants.releaseObject(buf.arcs);
                return status;
            }
        }
        status = buildSegments(buf);
        SgConstants.releaseObject(buf.byteBufferA);
        SgConstants.releaseObject(buf.bufferN);
        SgConstants.releaseObject(buf.bufferO);
        if (status != 0)
            return status;
        // chooseTriangles links the half-edges, removes those its kind rules reject, relinks the
        // rest and traces the surviving loops into buf.arcs.
        status = chooseTriangles(buf);
        SgConstants.releaseObject(buf.triangles);
        // A zero status with no arcs returns 0 and leaves dst as the caller passed it.
        if ((status != 0) || (buf.arcCount == 0)) {
            SgConstants.releaseObject(buf.arcs);
            return status;
        }
        status = buildResult(buf);
        if (status != 0) {
            SgConstants.releaseObject(buf.arcs);
            return status;
        }
        markMidpoints(buf);
        SgConstants.releaseObject(buf.bufferP);
        status = buildShape(dst, buf);
        SgConstants.releaseObject(buf.arcs);
        return status;
    }

    /**
     * Stages shapeN into bufferN and shapeO into bufferO, then runs RelateEngine.relate on the
     * pair and on each shape against itself, handing buf over wrapped in an ObjectRef.
     * resolveEdgePair and resolveEdgeBoundary take a ScratchBuffers from ctx.topology.value and
     * fill sortEntries, the marker bytes and the dirty and hasOverlap flags. Finally every edge
     * record gets kind 1 (bufferN) or 2 (bufferO) and indexB is set when some record must be cut.
     * Returns 0 or the failing call's status.
     */
    static int prepareOverlay(SgShape shapeN, SgShape shapeO, ScratchBuffers buf)
    {
        boolean guard = SgSimpleIntPoint.guard;
        SegmentCursor edges = new SegmentCursor();
        int tableSize = 0;

        // indexB starts at 0 and only the two edge loops at the end can raise it to 1.
        buf.indexB = 0;
        buf.bufferN.shape = shapeN;
        buf.bufferN.reset();
        buf.bufferO.reset();
        int status = RelateEngine.stageShape(buf.bufferN, (ENVELOPE) null);
        if (status != 0) {
            SgConstants.releaseObject(buf.bufferN);
            return status;
        }
        buf.bufferO.shape = shapeO;
        status = RelateEngine.stageShape(buf.bufferO, (ENVELOPE) null);
        if (status != 0) {
            SgConstants.releaseObject(buf.bufferN);
            SgConstants.releaseObject(buf.bufferO);
            return status;
        }
        // The table holds four entries per input point, capped at 50000. Example: 100 and 50
        // points give min(50000, 600) = 600 slots in byteBufferA and sortEntries.
        tableSize = Math.min(50000, (shapeN.numPoints + shapeO.numPoints) * 4);
        buf.byteBufferA = new byte[tableSize];
        if (buf.byteBufferA == null) {
            SgConstants.releaseObject(buf.bufferN);
            SgConstants.releaseObject(buf.bufferO);
            return -2018;
        }
        // One marker byte per vertex of each shape: bit 1 marks a vertex where rings touch or are
        // cut, bit 2 a segment shared in the same direction, bit 4 one shared in the opposite
        // direction. buildSegments and countSegmentRuns read them by vertex index.
        buf.byteBufferB = new byte[shapeN.numPoints];
        int i = 0;
        while (i < shapeN.numPoints) {
            buf.byteBufferB[i] = 0;
            i++;
            if (guard)
                break;
        }
        buf.byteBufferC = new byte[shapeO.numPoints];
        int j = 0;
        while (j < shapeO.numPoints) {
            buf.byteBufferC[j] = 0;
            j++;
            if (guard)
                break;
        }
        // sortEntries has the same size as byteBufferA; each recorded point takes one slot and
        // sortCount is the fill level.
        buf.sortEntries = new SortEntry[tableSize];
        buf.sortCount = 0;
        ProjectorAdapterR resultHandler = new ProjectorAdapterR();
        // Cross pass between bufferN and bufferO with ProjectorAdapterR; the two self passes that
        // follow use ProjectorAdapterC on each shape against itself.
        status = RelateEngine.relate(buf.bufferN, buf.bufferO, resultHandler, false, new ObjectRef(buf));
        if (status != 0) {
            SgConstants.releaseObject(buf.byteBufferA);
            SgConstants.releaseObject(buf.bufferN);
            SgConstants.releaseObject(buf.bufferO);
            return status;
        }
        ProjectorAdapterC selfHandler = new ProjectorAdapterC();
        status = RelateEngine.relate(buf.bufferN, buf.bufferN, selfHandler, false, new ObjectRef(buf));
        if (status != 0) {
            SgConstants.releaseObject(buf.byteBufferA);
            SgConstants.releaseObject(buf.bufferN);
            SgConstants.releaseObject(buf.bufferO);
            return status;
        }
        status = RelateEngine.relate(buf.bufferO, buf.bufferO, selfHandler, false, new ObjectRef(buf));
        if (status != 0) {
            SgConstants.releaseObject(buf.byteBufferA);
            SgConstants.releaseObject(buf.bufferN);
            SgConstants.releaseObject(buf.bufferO);
            return status;
        }
        // In union mode the outside flags must exist before the loops below, which test them when
        // deciding indexB.
        if (buf.indexA == 1)
            markOverlappingEdges(buf);

        // Tags each edge record of bufferN with kind 1 and sets indexB when a touched record still
        // has to be cut.
        edges.set(buf.bufferN.startTopo.items, buf.bufferN.startTopo.index);
        edges.index = buf.bufferN.startTopo.index;
        while (edges.index < buf.bufferN.endTopo.index) {
            // A touched record needs cutting, except in union mode when it is both outside and
            // hasOverlap; buildSegments skips such records too.
            if ((edges.current().dirty) && ((buf.indexA != 1) || (! edges.current().outside) || (! edges.current().hasOverlap)))
                buf.indexB = 1;
            edges.items[edges.index].kind = 1;
            // Split mode only: a touched record with hasOverlap whose start vertex has a nonzero
            // crossing count against bufferO also gets bit 2, making kind 3, the rank emitShapes
            // sends to outputs.first.
            if ((edges.current().dirty) && (edges.current().hasOverlap) && (buf.indexA == 0)
              && (RelateEngine.countCrossings(edges.current().start.current(), buf.bufferO) > 0))
                edges.items[edges.index].kind |= 2;
            edges.index++;
            if (guard)
                break;
        }
        // Same pass over bufferO, with kind 2 and the extra bit 1 tested against bufferN.
        edges.set(buf.bufferO.startTopo.items, buf.bufferO.startTopo.index);
        while (edges.index < buf.bufferO.endTopo.index) {
            if ((edges.current().dirty) && ((buf.indexA != 1) || (! edges.current().outside) || (! edges.current().hasOverlap)))
                buf.indexB = 1;
            edges.items[edges.index].kind = 2;
            if ((edges.current().dirty) && (edges.current().hasOverlap) && (buf.indexA == 0)
              && (RelateEngine.countCrossings(edges.current().start.current(), buf.bufferN) > 0))
                edges.items[edges.index].kind |= 1;
            edges.index++;
            if (guard)
                break;
        }
        return 0;
    }

    /**
     * Handles one segment of the left shape against one of the right shape. Shared endpoints are
     * flagged in the marker bytes, endpoints lying on the other segment and proper crossings
     * become sort entries, order 100000 for a point cutting the left segment and 200000 for one
     * cutting the right. Any contact marks both edge records dirty. Returns 0 on every path.
     */
    static int resolveEdgePair(SplitContext ctx)
    {
        boolean guard = SgSimpleIntPoint.guard;
        EdgeRecord lhsEdge = ctx.leftEdges.current();
        EdgeRecord rhsEdge = ctx.rightEdges.current();
        PointCursor point1 = new PointCursor();
        PointCursor oPoints = new PointCursor();
        PointCursor nPoints = new PointCursor();
        SgSimpleIntPoint intersection = new Point2D(0L, 0L);
        int kind = 0;
        ScratchBuffers buf = (ScratchBuffers) ctx.topology.value;
        EdgeSet oEdge = (EdgeSet) ctx.leftPoints.current();
        EdgeSet nEdge = (EdgeSet) ctx.rightPoints.current();

        oPoints.set(ctx.leftState.shape.points, 0);
        nPoints.set(ctx.rightState.shape.points, 0);
        // Side numbers tell recordIntersection which marker array to write: 1 selects bufferN's
        // byteBufferB, 2 bufferO's byteBufferC.
        int leftSide = (ctx.leftState == buf.bufferN) ? 1 : 2;
        int rightSide = (ctx.rightState == buf.bufferN) ? 1 : 2;

        // kind bits: 1 left start equals right start, 2 left start equals right end, 4 left end
        // equals right start, 8 left end equals right end. With guard clear a set 1 skips the test
        // for 2 and a set 4 skips 8, so 9 means a shared segment in the same direction and 6 one
        // reversed.
        startMatch: {
            if ((oEdge.start.x == nEdge.start.x) && (oEdge.start.y == nEdge.start.y)) {
                kind |= 1;
                if (!guard)
                    break startMatch;
            }
            if ((oEdge.start.x == nEdge.end.x) && (oEdge.start.y == nEdge.end.y))
                kind |= 2;
        }
        endMatch: {
            if ((oEdge.end.x == nEdge.start.x) && (oEdge.end.y == nEdge.start.y)) {
                kind |= 4;
                if (!guard)
                    break endMatch;
            }
            if ((oEdge.end.x == nEdge.end.x) && (oEdge.end.y == nEdge.end.y))
                kind |= 8;
        }
        // Any shared endpoint makes both edge records dirty, so buildSegments will cut them.
        if (kind != 0) {
            lhsEdge.dirty = true;
            rhsEdge.dirty = true;
        }
        // The switch marks vertex indices: case 1 both starts, case 8 both ends (index + 1), case
        // 2 leaves the switch to mark left start and right end, case 4 jumps past that to mark
        // left end and right start. Cases 6 and 9 tag the shared segment with bit 4 or 2 and
        // return at once; other combinations such as 5 mark nothing.
        marking: {
            endToStart: {
                switch (kind) {
                    case 1:
                        buf.byteBufferB[oEdge.index - oPoints.index] |= 1;
                        buf.byteBufferC[nEdge.index - nPoints.index] |= 1;
                        if (guard)
                            break;
                        break marking;
                    case 2:
                        break;
                    case 4:
                        break endToStart;
                    case 6:
                        buf.byteBufferB[oEdge.index - oPoints.index] |= 4;
                        buf.byteBufferC[nEdge.index - nPoints.index] |= 4;
                        return 0;
                    case 8:
                        buf.byteBufferB[oEdge.index + 1 - oPoints.index] |= 1;
                        buf.byteBufferC[nEdge.index + 1 - nPoints.index] |= 1;
                        if (guard) {
                            buf.byteBufferB[oEdge.index - oPoints.index] |= 2;
                            buf.byteBufferC[nEdge.index - nPoints.index] |= 2;
                            return 0;
                        }
                        break marking;
                    case 9:
                        buf.byteBufferB[oEdge.index - oPoints.index] |= 2;
                        buf.byteBufferC[nEdge.index - nPoints.index] |= 2;
                        return 0;
                    default:
                        break marking;
                }
                buf.byteBufferB[oEdge.index - oPoints.index] |= 1;
                buf.byteBufferC[nEdge.index + 1 - nPoints.index] |= 1;
                if (!guard)
                    break marking;
            }
            buf.byteBufferB[oEdge.index + 1 - oPoints.index] |= 1;
            buf.byteBufferC[nEdge.index - nPoints.index] |= 1;
            if (guard) {
                buf.byteBufferB[oEdge.index - oPoints.index] |= 4;
                buf.byteBufferC[nEdge.index - nPoints.index] |= 4;
                return 0;
            }
        }
        // Each endpoint not already shared is tested against the other segment: masks 3 and 12
        // cover the left start and end, 5 and 10 the right start and end. Example: kind 1 skips
        // the tests for both starts and still checks both ends.
        int status = 0;
        point1.set(oEdge.sourcePoints, oEdge.index);
        if (((kind & 0x3) == 0) && (PolygonMath.pointOnSegment(nEdge, point1.current()) != 0))
            status = recordIntersection(point1, nEdge, leftSide, buf, 200000);
        point1.index++;
        if (((kind & 0xC) == 0) && (PolygonMath.pointOnSegment(nEdge, point1.current()) != 0))
            status = recordIntersection(point1, nEdge, leftSide, buf, 200000);
        point1.set(nEdge.sourcePoints, nEdge.index);
        if (((kind & 0x5) == 0) && (PolygonMath.pointOnSegment(oEdge, point1.current()) != 0))
            status = recordIntersection(point1, oEdge, rightSide, buf, 100000);
        point1.index++;
        if (((kind & 0xA) == 0) && (PolygonMath.pointOnSegment(oEdge, point1.current()) != 0))
            status = recordIntersection(point1, oEdge, rightSide, buf, 100000);
        // Only segments with no shared endpoint and no endpoint hit are intersected; a result of 1
        // records the crossing once on each segment, any other result is dropped.
        if ((status == 0) && (kind == 0)) {
            status = Intersector.intersect(oEdge.toIntBox(), nEdge.toIntBox(), intersection);
            if (status == 1) {
                int slot = buf.sortCount;
                buf.sortEntries[slot] = new SortEntry();
                buf.sortEntries[slot].order = 100000;
                buf.sortEntries[slot].path.set(oEdge.sourcePoints, oEdge.index);
                buf.sortEntries[slot].point = ((SgSimpleIntPoint) intersection.clone());
                buf.sortCount++;
                int slot2 = buf.sortCount;
                buf.sortEntries[slot2] = new SortEntry();
                buf.sortEntries[slot2].order = 200000;
                buf.sortEntries[slot2].path.set(nEdge.sourcePoints, nEdge.index);
                buf.sortEntries[slot2].point = ((SgSimpleIntPoint) intersection.clone());
                buf.sortCount++;
                if (guard)
                    status = 0;
            } else
                status = 0;
        }
        // status is 1 here only after a point was recorded, which marks both records dirty.
        if (status != 0) {
            rhsEdge.dirty = true;
            lhsEdge.dirty = true;
        }
        return 0;
    }

    /**
     * Same test as resolveEdgePair for two segments of one shape, so every mark goes to that
     * shape's single marker array. Edge records still clean when first touched here also get
     * hasOverlap. Endpoint hits use other order values than resolveEdgePair: a left endpoint on
     * the right segment is stored with 100000 and a right endpoint on the left segment with
     * 200000. Returns 0 on every path.
     */
    static int resolveEdgeBoundary(SplitContext ctx)
    {
        boolean guard = SgSimpleIntPoint.guard;
        EdgeRecord lhsEdge = ctx.leftEdges.current();
        EdgeRecord rhsEdge = ctx.rightEdges.current();
        PointCursor point1 = new PointCursor();
        PointCursor marked = new PointCursor();
        SgSimpleIntPoint intersection = new Point2D(0L, 0L);
        int kind = 0;
        ScratchBuffers buf = (ScratchBuffers) ctx.topology.value;
        EdgeSet oEdge = (EdgeSet) ctx.leftPoints.current();
        EdgeSet nEdge = (EdgeSet) ctx.rightPoints.current();

        // markers and leftSide follow which staged shape is checked against itself: byteBufferB
        // with side 1 for bufferN, byteBufferC with side 2 otherwise.
        byte[] markers;
        int leftSide;
        if (ctx.leftState == buf.bufferN) {
            markers = buf.byteBufferB;
            marked.set(ctx.leftState.shape.points, 0);
            leftSide = 1;
            if (guard) {
                markers = buf.byteBufferC;
                marked.set(ctx.rightState.shape.points, 0);
                leftSide = 2;
            }
        } else {
            markers = buf.byteBufferC;
            marked.set(ctx.rightState.shape.points, 0);
            leftSide = 2;
        }
        // Reference equality: the same segment, or two segments that share a vertex object as ring
        // neighbours, are skipped, so neighbours are not reported as touching at their common
        // vertex.
        if ((oEdge == nEdge) || (oEdge.start == nEdge.end)
           || (oEdge.end == nEdge.start) || (oEdge.end == nEdge.end))
            return 0;
        // Within one edge record, the segments holding its first and last point meet at the ring's
        // closing point; that pair is skipped too.
        if ((lhsEdge == rhsEdge) && (((oEdge.start == lhsEdge.start.current()) && (nEdge.end == lhsEdge.end.current()))
           || ((nEdge.start == lhsEdge.start.current()) && (oEdge.end == lhsEdge.end.current()))))
            return 0;
        startMatch: {
            if ((oEdge.start.x == nEdge.start.x) && (oEdge.start.y == nEdge.start.y)) {
                kind |= 1;
                if (!guard)
                    break startMatch;
            }
            if ((oEdge.start.x == nEdge.end.x) && (oEdge.start.y == nEdge.end.y))
                kind |= 2;
        }
        endMatch: {
            if ((oEdge.end.x == nEdge.start.x) && (oEdge.end.y == nEdge.start.y)) {
                kind |= 4;
                if (!guard)
                    break endMatch;
            }
            if ((oEdge.end.x == nEdge.end.x) && (oEdge.end.y == nEdge.end.y))
                kind |= 8;
        }
        // hasOverlap is set only on records that were still clean, i.e. whose first contact comes
        // from this self pass, which prepareOverlay runs after the cross pass.
        if (kind != 0) {
            if (! lhsEdge.dirty)
                lhsEdge.hasOverlap = true;
            if (! rhsEdge.dirty)
                rhsEdge.hasOverlap = true;
            rhsEdge.dirty = true;
            lhsEdge.dirty = true;
        }
        // Marks the same vertices as resolveEdgePair's switch, but both segments index the one
        // markers array directly by their start index.
        marking: {
            endToStart: {
                switch (kind) {
                    case 1:
                        markers[oEdge.index] |= 1;
                        markers[nEdge.index] |= 1;
                        if (guard)
                            break;
                        break marking;
                    case 2:
                        break;
                    case 4:
                        break endToStart;
                    case 6:
                        markers[oEdge.index] |= 4;
                        markers[nEdge.index] |= 4;
                        return 0;
                    case 8:
                        markers[oEdge.index + 1] |= 1;
                        markers[nEdge.index + 1] |= 1;
                        if (guard) {
                            markers[oEdge.index] |= 2;
                            markers[nEdge.index] |= 2;
                            return 0;
                        }
                        break marking;
                    case 9:
                        markers[oEdge.index] |= 2;
                        markers[nEdge.index] |= 2;
                        return 0;
                    default:
                        break marking;
                }
                markers[oEdge.index] |= 1;
                markers[nEdge.index + 1] |= 1;
                if (!guard)
                    break marking;
            }
            markers[oEdge.index + 1] |= 1;
            markers[nEdge.index] |= 1;
            if (guard) {
                markers[oEdge.index] |= 4;
                markers[nEdge.index] |= 4;
                return 0;
            }
        }
        // Endpoint hits and crossings are recorded as in resolveEdgePair, but every mark from an
        // endpoint hit goes to the checked shape's array through leftSide.
        int status = 0;
        point1.set(oEdge.sourcePoints, oEdge.index);
        if (((kind & 0x3) == 0) && (PolygonMath.pointOnSegment(nEdge, point1.current()) != 0))
            status = recordIntersection(point1, nEdge, leftSide, buf, 100000);
        point1.index++;
        if (((kind & 0xC) == 0) && (PolygonMath.pointOnSegment(nEdge, point1.current()) != 0))
            status = recordIntersection(point1, nEdge, leftSide, buf, 100000);
        point1.set(nEdge.sourcePoints, nEdge.index);
        if (((kind & 0x5) == 0) && (PolygonMath.pointOnSegment(oEdge, point1.current()) != 0))
            status = recordIntersection(point1, oEdge, leftSide, buf, 200000);
        point1.index++;
        if (((kind & 0xA) == 0) && (PolygonMath.pointOnSegment(oEdge, point1.current()) != 0))
            status = recordIntersection(point1, oEdge, leftSide, buf, 200000);
        if ((status == 0) && (kind == 0)) {
            status = Intersector.intersect(oEdge.toIntBox(), nEdge.toIntBox(), intersection);
            if (status == 1) {
                int slot = buf.sortCount;
                buf.sortEntries[slot] = new SortEntry();
                buf.sortEntries[slot].order = 100000;
                buf.sortEntries[slot].path.set(oEdge.sourcePoints, oEdge.index);
                buf.sortEntries[slot].point = ((SgSimpleIntPoint) intersection.clone());
                buf.sortCount++;
                int slot2 = buf.sortCount;
                buf.sortEntries[slot2] = new SortEntry();
                buf.sortEntries[slot2].order = 200000;
                buf.sortEntries[slot2].path.set(nEdge.sourcePoints, nEdge.index);
                buf.sortEntries[slot2].point = ((SgSimpleIntPoint) intersection.clone());
                buf.sortCount++;
                if (guard)
                    status = 0;
            } else
                status = 0;
        }
        if (status != 0) {
            if (! lhsEdge.dirty)
                lhsEdge.hasOverlap = true;
            if (! rhsEdge.dirty)
                rhsEdge.hasOverlap = true;
            rhsEdge.dirty = true;
            lhsEdge.dirty = true;
        }
        return 0;
    }

    /**
     * Appends one sort entry: the point under cursor, lying on edgeSet's segment, with pathId as
     * its order. It sets bit 1 on that vertex in byteBufferB when part is 1 and in byteBufferC
     * otherwise, indexed by cursor.index. Returns 1, which callers keep as their status to show a
     * point was recorded.
     */
    static int recordIntersection(PointCursor cursor, EdgeSet edgeSet, int part, ScratchBuffers buf, int pathId)
    {
        int slot = buf.sortCount;
        buf.sortEntries[slot] = new SortEntry();
        buf.sortEntries[slot].order = pathId;
        buf.sortEntries[slot].path.set(edgeSet.sourcePoints, edgeSet.index);
        buf.sortEntries[slot].point = ((SgSimpleIntPoint) cursor.current().clone());
        buf.sortCount++;
        if (part == 1) {
            buf.byteBufferB[cursor.index] |= 1;
            if (!SgSimpleIntPoint.guard)
                return 1;
        }
        buf.byteBufferC[cursor.index] |= 1;
        return 1;
    }

    /**
     * Turns recorded points into directed pieces. It sorts and dedupes sortEntries, sizes the
     * triangle, arc and point buffers, then walks each edge record of bufferN and bufferO: clean
     * records are copied into buf.arcs, touched ones are cut at their sort entries and where
     * marker bits 2 and 4 change, and each piece is stored as two Triangle entries running in
     * opposite directions. Returns 0.
     */
    static int buildSegments(ScratchBuffers buf)
    {
        boolean guard = SgSimpleIntPoint.guard;
        SortEntryCursor sort0 = new SortEntryCursor();
        SortEntryCursor sort1 = new SortEntryCursor();
        SegmentCursor edge0 = new SegmentCursor();
        SegmentCursor edge1 = new SegmentCursor();
        TriangleCursor triangle = new TriangleCursor();
        PointCursor point0 = new PointCursor();
        PointCursor point1 = new PointCursor();
        PointCursor runStart = new PointCursor();
        PointCursor outPt = new PointCursor();
        IntBuffer buffer0 = new IntBuffer();
        IntBuffer buffer1 = new IntBuffer();
        IntBuffer buffer2 = new IntBuffer();

        // The walk below consumes the entries in the order SortEntryDistanceComparator gives them.
        int maxPoints = buf.sortCount;
        if (maxPoints >= 2) {
            SortEntryDistanceComparator comparator = new SortEntryDistanceComparator();
            Arrays.sort(buf.sortEntries, 0, maxPoints, comparator);
            sort0.set(buf.sortEntries, 0);
            sort1.set(sort0.items, sort0.index + 1);
            // drop repeated split points of the same path
            while (sort1.index < buf.sortCount) {
                // sort0 is the last kept slot and sort1 the entry read; an entry equal to the last
                // kept one in order, segment index and point is skipped, anything else is copied
                // to the next slot. Example: entries A, A, B keep A and B, giving sortCount 2.
                dedupe: {
                    if (sort0.current().order == sort1.current().order) {
                        if ((sort0.current().path.index == sort1.current().path.index)
                                && (sort0.current().point.x == sort1.current().point.x)
                                && (sort0.current().point.y == sort1.current().point.y))
                            break dedupe;
                        sort0.index++;
                        if (sort0.index >= sort1.index)
                            break dedupe;
                        sort0.items[sort0.index] = ((SortEntry) sort1.current().clone());
                        if (!guard)
                            break dedupe;
                    }
                    sort0.index++;
                    if (sort0.index < sort1.index)
                        sort0.items[sort0.index] = ((SortEntry) sort1.current().clone());
                }
                sort1.index++;
                if (guard)
                    break;
            }
            // sortCount becomes the number of kept entries.
            buf.sortCount = (sort0.index + 1);
        }
        int sortCount = buf.sortCount;
        // triangles holds (2 × sortCount + runs) × 4 entries. Example: 10 sort entries and 6 runs
        // give 104 slots.
        int runs = countSegmentRuns(buf);
        buf.triangles = new Triangle[(sortCount * 2 + runs) * 4];
        if (buf.triangles == null)
            return -2018;
        // pointBuffer receives the vertices of cut segments, three slots per sort entry.
        buf.pointBuffer = new SgSimpleIntPoint[sortCount * 3];
        int secondRing = 0;
        int totalPoints = 0;
        int totalRuns = 0;
        int scanTriples = 1;
        edge0.set(buf.bufferN.startTopo.items, buf.bufferN.startTopo.index);
        edge1.set(buf.bufferN.endTopo.items, buf.bufferN.endTopo.index);
        // First pass over both staged shapes: records with kind 0 get 1 (bufferN) or 2 (bufferO),
        // and totalPoints and totalRuns count vertices and records. The cursor moves to bufferO at
        // the end of bufferN and stops at the end of bufferO.
        do {
            if (edge0.index >= edge1.index) {
                if ((edge1.index == buf.bufferO.endTopo.index) && (secondRing != 0))
                    break;
                edge1.set(buf.bufferO.endTopo.items, buf.bufferO.endTopo.index);
                edge0.set(buf.bufferO.startTopo.items, buf.bufferO.startTopo.index);
                scanTriples = 2;
                secondRing = 1;
            }
            if (edge0.current().kind == 0)
                edge0.items[edge0.index].kind = scanTriples;
            totalPoints += edge0.current().end.index - edge0.current().start.index + 1;
            edge0.index++;
            totalRuns++;
        } while (!guard);
        // Room for two arcs per record, half the runs and one per sort entry; splitSegments and
        // emitTriangles append after the clean rings stored here.
        buf.arcs = new EdgeRecord[totalRuns * 2 + runs / 2 + sortCount];
        if (buf.arcs == null) {
            SgConstants.releaseObject(buf.triangles);
            return -2018;
        }
        // pointBufferB receives the vertices of traced loops in splitSegments and emitTriangles,
        // sized at twice the sort entries, runs and vertices.
        buf.pointBufferB = new SgSimpleIntPoint[(sortCount + runs + totalPoints) * 2];
        triangle.set(buf.triangles, buf.triangleCount);
        buf.arcCount = 0;
        sort0.set(buf.sortEntries, 0);
        outPt.set(buf.pointBuffer, 0);
        point1.set(buf.bufferN.shape.points, 0);
        buffer0.set(buf.byteBufferB, 0);
        int inSecond = 0;
        edge0.set(buf.bufferN.startTopo.items, buf.bufferN.startTopo.index);
        edge1.set(buf.bufferN.endTopo.items, buf.bufferN.endTopo.index);
        // Second pass: point1 and buffer0 point at the current shape's points and markers, and
        // inSecond picks the order value a sort entry must carry to apply, 100000 for bufferN and
        // 200000 for bufferO.
        do {
            if (edge0.index >= edge1.index) {
                if ((edge1.index == buf.bufferO.endTopo.index) && (inSecond != 0))
                    break;
                edge1.set(buf.bufferO.endTopo.items, buf.bufferO.endTopo.index);
                edge0.set(buf.bufferO.startTopo.items, buf.bufferO.startTopo.index);
                point1.set(buf.bufferO.shape.points, 0);
                buffer0.set(buf.byteBufferC, 0);
                inSecond = 1;
            }
            edgeBody: {
                // A record never touched is cloned whole into buf.arcs unless union mode flagged
                // it outside.
                if (! edge0.current().dirty) {
                    if ((buf.indexA != 0) && (edge0.current().outside))
                        break edgeBody;
                    buf.arcs[buf.arcCount++] = ((EdgeRecord) edge0.current().clone());
                    if (!guard)
                        break edgeBody;
                }
                // A touched record is cut unless union mode found it both outside and hasOverlap;
                // such a record contributes nothing.
                if ((buf.indexA != 1) || (! edge0.current().outside) || (! edge0.current().hasOverlap)) {
                    int runEnd = edge0.current().end.index;
                    buffer1.set(buffer0.items, buffer0.pos + runEnd);
                    point0.set((SgSimpleIntPoint[]) edge0.current().start.items, edge0.current().start.index);
                    // Skips this shape's sort entries whose segment lies before the record's first
                    // vertex.
                    while ((sort0.index < buf.sortCount) && (sort0.current().path.index < point0.index)
                            && (((inSecond != 0) && (sort0.current().order == 200000))
                                || ((inSecond == 0) && (sort0.current().order == 100000)))) {
                        sort0.index++;
                        if (guard)
                            break;
                    }
                    // Walks segment by segment; point0 is the current segment's start vertex.
                    while (point0.index < edge0.current().end.index) {
                        // Segment with cut points: writes its start, each cut point and its end
                        // into pointBuffer and makes one piece per consecutive pair. A first cut
                        // point equal to the start is dropped, and the end is not added when the
                        // last cut point already equals it. Example: one cut point C on segment
                        // A–B gives A, C, B and the pieces A–C and C–B.
                        if ((sort0.index < buf.sortCount) && (point0.index == sort0.current().path.index)
                                && (((inSecond != 0) && (sort0.current().order == 200000))
                                    || ((inSecond == 0) && (sort0.current().order == 100000)))) {
                            runStart.set(outPt.items, outPt.index);
                            outPt.items[outPt.index++] = ((SgSimpleIntPoint) point0.current().clone());
                            if (PointComparators.compareSimplePoints(point0.current(), sort0.current().point) == 0)
                                sort0.index++;
                            while ((sort0.index < buf.sortCount) && (sort0.current().path.index == point0.index)
                                    && (((inSecond != 0) && (sort0.current().order == 200000))
                                        || ((inSecond == 0) && (sort0.current().order == 100000)))) {
                                outPt.items[outPt.index] = sort0.current().point;
                                sort0.index++;
                                outPt.index++;
                                if (guard)
                                    break;
                            }
                            // point0 moves to the segment end here; outPt.index stays on the last
                            // written slot, so the piece loop makes one piece fewer than the
                            // written points.
                            if (PointComparators.compareSimplePoints(point0.items[++point0.index], outPt.items[outPt.index - 1]) != 0) {
                                outPt.items[outPt.index] = ((SgSimpleIntPoint) point0.current().clone());
                                if (guard)
                                    outPt.index--;
                            } else
                                outPt.index--;
                            // Each pair becomes a Triangle whose first and second are the piece
                            // ends and whose third is the end that compares higher, or first when
                            // they compare equal.
                            while (runStart.index < outPt.index) {
                                triangle.items[triangle.index] = new Triangle();
                                triangle.items[triangle.index].first.set((SgSimpleIntPoint[]) runStart.items, runStart.index);
                                triangle.items[triangle.index].second.set((SgSimpleIntPoint[]) runStart.items, runStart.index + 1);
                                if (PointComparators.compareSimplePoints(triangle.current().first.current(), triangle.current().second.current()) < 0) {
                                    triangle.items[triangle.index].third.set(triangle.current().first.items, triangle.current().first.index + 1);
                                    if (guard)
                                        triangle.items[triangle.index].third.set(triangle.current().first.items, triangle.current().second.index - 1);
                                } else
                                    triangle.items[triangle.index].third.set(triangle.current().first.items, triangle.current().second.index - 1);
                                // The forward piece carries the record's kind in weight and 0 in
                                // level; its twin at index + 1 runs second to first with level set
                                // to that kind and weight 0.
                                triangle.items[triangle.index].weight = edge0.current().kind;
                                triangle.items[triangle.index].level = 0;
                                triangle.items[triangle.index].visible = edge0.current().dirty;
                                triangle.items[triangle.index].closed = edge0.current().hasOverlap;
                                triangle.items[triangle.index + 1] = ((Triangle) triangle.current().clone());
                                triangle.items[triangle.index + 1].first.set(triangle.current().second.items, triangle.current().second.index);
                                triangle.items[triangle.index + 1].second.set(triangle.current().first.items, triangle.current().first.index);
                                triangle.items[triangle.index + 1].third.set(triangle.current().third.items, triangle.current().third.index);
                                triangle.items[triangle.index + 1].level = triangle.current().weight;
                                triangle.items[triangle.index + 1].weight = 0;
                                triangle.index += 2;
                                runStart.index++;
                                if (guard)
                                    break;
                            }
                            // Steps past the end slot so the next segment's pieces start in fresh
                            // pointBuffer slots.
                            outPt.index++;
                            if (!guard)
                                continue;
                        }
                        // Segment without cut points: a run is extended over following segments
                        // while the masked marker stays the same and no sort entry starts there;
                        // zero-length segments are passed over by the point0++ at the bottom.
                        if ((point0.current().x != point0.at(1).x) || (point0.current().y != point0.at(1).y)) {
                            int offset = point0.index - point1.index;
                            buffer2.set(buffer0.items, buffer0.pos + offset);
                            triangle.items[triangle.index] = new Triangle();
                            triangle.items[triangle.index].first.set(point0.items, point0.index++);
                            triangle.items[triangle.index].visible = edge0.current().dirty;
                            triangle.items[triangle.index].closed = edge0.current().hasOverlap;
                            // runMark keeps only bits 2 and 4, the shared-segment tags, so runs
                            // break where sharing starts or stops.
                            byte runMark = (byte) (buffer2.current() & 0x6);
                            buffer2.pos++;
                            while ((buffer2.pos < buffer1.pos) && (buffer2.current() == runMark)
                                    && ((sort0.index >= buf.sortCount) || (point0.index != sort0.current().path.index)
                                        || (((inSecond == 0) || (sort0.current().order != 200000))
                                            && ((inSecond != 0) || (sort0.current().order != 100000))))) {
                                point0.index++;
                                buffer2.pos++;
                                if (guard)
                                    break;
                            }
                            sideFlags: {
                                // A run shared in the same direction is kept only from bufferN's
                                // record (kind 1), with weight 3, so the stretch is emitted once;
                                // bufferO's copy is passed over by continue.
                                if (runMark == 2) {
                                    if (edge0.current().kind != 1)
                                        continue;
                                    triangle.items[triangle.index].weight = 3;
                                    triangle.items[triangle.index].level = 0;
                                    if (!guard)
                                        break sideFlags;
                                }
                                // A run shared in the opposite direction is likewise kept only
                                // from bufferN, with weight 1 and level 2, so its twin gets weight
                                // 2 and level 1.
                                if (runMark == 4) {
                                    if (edge0.current().kind != 1)
                                        continue;
                                    triangle.items[triangle.index].weight = 1;
                                    triangle.items[triangle.index].level = 2;
                                    if (guard) {
                                        triangle.items[triangle.index].weight = (byte) edge0.current().kind;
                                        triangle.items[triangle.index].level = 0;
                                    }
                                } else {
                                    triangle.items[triangle.index].weight = (byte) edge0.current().kind;
                                    triangle.items[triangle.index].level = 0;
                                }
                            }
                            // If the run ends on coordinates equal to its first vertex it is
                            // shortened by one vertex, so a piece never starts and ends on the
                            // same point; runs spanning fewer than three vertices are dropped.
                            if ((triangle.current().first.current().x == point0.current().x)
                                    && (triangle.current().first.current().y == point0.current().y)) {
                                if (point0.index - triangle.current().first.index < 3)
                                    continue;
                                point0.index--;
                            }
                            triangle.items[triangle.index].second.set(point0.items, point0.index);
                            // third is first + 1 when first compares lower, otherwise second - 1:
                            // the chain vertex next to the lower end.
                            if (PointComparators.compareSimplePoints(triangle.current().first.current(), triangle.current().second.current()) < 0) {
                                triangle.items[triangle.index].third.set(triangle.current().first.items, triangle.current().first.index + 1);
                                if (guard)
                                    triangle.items[triangle.index].third.set(triangle.current().second.items, triangle.current().second.index - 1);
                            } else
                                triangle.items[triangle.index].third.set(triangle.current().second.items, triangle.current().second.index - 1);
                            // The twin swaps the ends and swaps weight with level.
                            triangle.items[triangle.index + 1] = ((Triangle) triangle.current().clone());
                            triangle.items[triangle.index + 1].first.set(triangle.current().second.items, triangle.current().second.index);
                            triangle.items[triangle.index + 1].second.set(triangle.current().first.items, triangle.current().first.index);
                            triangle.items[triangle.index + 1].third.set(triangle.current().third.items, triangle.current().third.index);
                            triangle.items[triangle.index + 1].level = triangle.current().weight;
                            triangle.items[triangle.index + 1].weight = triangle.current().level;
                            triangle.index += 2;
                            if (!guard)
                                continue;
                        }
                        point0.index++;
                        if (guard)
                            break;
                    }
                }
            }
            edge0.index++;
        } while (!guard);
        // triangleCount includes both directions of every piece.
        buf.triangleCount = triangle.index;
        return 0;
    }

    /**
     * Sums, over each edge record of bufferN and then bufferO, two plus the number of runs of
     * equal marker bits 2 and 4 along its segments; buildSegments uses the total for sizing.
     * Example: a record over vertices 0..4 whose four segments have masked markers 0, 0, 2, 2 has
     * two runs and adds 4.
     */
    static int countSegmentRuns(ScratchBuffers buf)
    {
        boolean guard = SgSimpleIntPoint.guard;
        int boundary = 0;
        SegmentCursor edge0 = new SegmentCursor();
        SegmentCursor edge1 = new SegmentCursor();
        PointCursor point0 = new PointCursor();
        IntBuffer buffer0 = new IntBuffer();
        IntBuffer buffer1 = new IntBuffer();
        IntBuffer buffer3 = new IntBuffer();

        buffer0.set(buf.byteBufferB, 0);
        point0.set(buf.bufferN.shape.points, 0);
        edge0.set(buf.bufferN.startTopo.items, buf.bufferN.startTopo.index);
        int secondRing = 0;
        edge0.index = buf.bufferN.startTopo.index;
        edge1.index = buf.bufferN.endTopo.index;
        do {
            if (edge0.index >= edge1.index) {
                if ((edge1.index == buf.bufferO.endTopo.index) && (secondRing != 0))
                    return boundary;
                edge0.set(buf.bufferO.startTopo.items, buf.bufferO.startTopo.index);
                edge1.set(buf.bufferO.endTopo.items, buf.bufferO.endTopo.index);
                buffer0.set(buf.byteBufferC, 0);
                point0.set(buf.bufferO.shape.points, 0);
                secondRing = 1;
            }
            // Markers are indexed by vertex position in the shape's point array, which starts at 0
            // here.
            buffer3.set(buffer0.items, edge0.current().start.index - point0.index);
            buffer1.set(buffer0.items, edge0.current().end.index - point0.index);
            boundary += 2;
            while (buffer3.pos < buffer1.pos) {
                byte mark = (byte) (buffer3.current() & 0x6);
                buffer3.pos++;
                while ((buffer3.pos < buffer1.pos) && (buffer3.current() == mark)) {
                    buffer3.pos++;
                    if (guard)
                        break;
                }
                boundary++;
                if (guard)
                    break;
            }
            edge0.index++;
        } while (!guard);
        return boundary;
    }

    /**
     * Links the half-edges into loops. First, half-edges BoundsComparator treats as equal merge
     * into one carrying the group's net side bits, and groups that cancel vanish. Then each run of
     * half-edges ending at one point is ordered by angle, firstIndex is rotated to the next one,
     * and kind is derived from the side bits. Returns -2000 for fewer than four half-edges, -666
     * for a point reached by one, -777 for two at the same angle.
     */
    static int buildTriangles(ScratchBuffers buf)
    {
        boolean guard = SgSimpleIntPoint.guard;
        TriangleCursor triangle = new TriangleCursor();
        TriangleCursor tri0 = new TriangleCursor();
        TriangleCursor tri1 = new TriangleCursor();
        TriangleCursor nextTriangle = new TriangleCursor();
        TriangleCursor lastTriangle = new TriangleCursor();
        Triangle[] tempTriangles = new Triangle[1000];
        WeightedCursor current = new WeightedCursor();
        WeightedCursor last = new WeightedCursor();
        WeightedCursor tempCursor = new WeightedCursor();
        WeightedTriangle[] weighted = new WeightedTriangle[1000];
        new SgSimpleIntPoint(0L, 0L);

        // Fewer than four half-edges, i.e. fewer than two pieces, return -2000 at once.
        int count = buf.triangleCount;
        if (count < 4)
            return -2000;
        Comparator comparator = new BoundsComparator();
        // Equal half-edges are adjacent after this sort, which the grouping below relies on.
        Arrays.sort(buf.triangles, 0, count, comparator);
        int index = 0;
        tri1.set(buf.triangles, 0);
        triangle.set(tri1.items, tri1.index);
        while (tri1.index < buf.triangleCount) {
            nextTriangle.set(tri1.items, tri1.index + 1);
            while ((nextTriangle.index < buf.triangleCount) && (comparator.compare(tri1.current(), nextTriangle.current()) == 0)) {
                nextTriangle.index++;
                if (guard)
                    break;
            }
            int matchCount = nextTriangle.index - tri1.index;
            keep: {
                // Net side bits of a coincident group: level bits count one way, weight bits the
                // other, and the smaller count is subtracted from the larger. Example: three
                // copies with weight bit 1 on two and level bit 1 on one leave after[1] 1 and
                // before[1] 0, so the kept entry gets weight 1 and level 0.
                if (matchCount > 1) {
                    int[] before = new int[3];
                    int[] after = new int[3];
                    before[1] = 0;
                    before[2] = 0;
                    after[1] = 0;
                    after[2] = 0;
                    lastTriangle.index = nextTriangle.index;
                    nextTriangle.index = tri1.index;
                    while (nextTriangle.index < lastTriangle.index) {
                        if ((nextTriangle.current().level & 0x1) != 0)
                            before[1]++;
                        if ((nextTriangle.current().level & 0x2) != 0)
                            before[2]++;
                        if ((nextTriangle.current().weight & 0x1) != 0)
                            after[1]++;
                        if ((nextTriangle.current().weight & 0x2) != 0)
                            after[2]++;
                        nextTriangle.index++;
                        if (guard)
                            break;
                    }
                    first: {
                        if (before[1] > after[1]) {
                            before[1] -= after[1];
                            after[1] = 0;
                            if (!guard)
                                break first;
                        }
                        if (before[1] < after[1]) {
                            after[1] -= before[1];
                            before[1] = 0;
                        }
                    }
                    second: {
                        if (before[2] > after[2]) {
                            before[2] -= after[2];
                            after[2] = 0;
                            if (!guard)
                                break second;
                        }
                        if (before[2] < after[2]) {
                            after[2] -= before[2];
                            before[2] = 0;
                        }
                    }
                    // Equal counts pass both comparisons unchanged; this clears them, so a side
                    // with one weight and one level ends with neither bit.
                    if ((after[1] != 0) && (before[1] != 0)) {
                        after[1] = 0;
                        before[1] = 0;
                    }
                    if ((after[2] != 0) && (before[2] != 0)) {
                        after[2] = 0;
                        before[2] = 0;
                    }
                    tri1.items[tri1.index].weight = 0;
                    tri1.items[tri1.index].level = 0;
                    if (after[1] != 0)
                        tri1.items[tri1.index].weight |= 1;
                    if (after[2] != 0)
                        tri1.items[tri1.index].weight |= 2;
                    if (before[1] != 0)
                        tri1.items[tri1.index].level |= 1;
                    if (before[2] != 0)
                        tri1.items[tri1.index].level |= 2;
                    // A group whose bits all cancel is left out of the packed array.
                    if ((tri1.current().weight == 0) && (tri1.current().level == 0))
                        break keep;
                }
                // Kept entries are packed to the front; firstIndex gets the packed position, and
                // removed and depth start at 0.
                if (triangle.index < tri1.index)
                    triangle.items[triangle.index] = ((Triangle) tri1.current().clone());
                triangle.items[triangle.index].firstIndex = index++;
                Triangle kept = triangle.items[triangle.index];
                triangle.items[triangle.index].removed = 0;
                kept.depth = 0;
                triangle.index++;
            }
            tri1.index += matchCount;
            if (guard)
                break;
        }
        buf.triangleCount = triangle.index;
        // The merge can cancel enough entries to drop below four, which also returns -2000.
        if (buf.triangleCount < 4)
            return -2000;
        tempCursor.set(weighted, 0);
        tri0.set(buf.triangles, 0);
        // Second phase: each run of half-edges sharing a second point forms one vertex group, and
        // tri0 ends just past the run.
        do {
            triangle.set(tri0.items, tri0.index++);
            while ((tri0.index < buf.triangleCount)
                    && (triangle.current().second.current().x == tri0.current().second.current().x)
                    && (triangle.current().second.current().y == tri0.current().second.current().y)) {
                tri0.index++;
                if (guard)
                    break;
            }
            int matchCount = tri0.index - triangle.index;
            // A run holding a single half-edge returns -666.
            if (matchCount < 2)
                return -666;
            // Two half-edges at a point exchange their firstIndex values, each pointing at the
            // other, and take their weight as kind.
            if (matchCount == 2) {
                int link = triangle.current().firstIndex;
                triangle.items[triangle.index].firstIndex = triangle.peek(1).firstIndex;
                triangle.items[triangle.index + 1].firstIndex = link;
                triangle.items[triangle.index].kind = (byte) triangle.current().weight;
                triangle.items[triangle.index + 1].kind = (byte) triangle.peek(1).weight;
                if (!guard)
                    continue;
            }
            // For larger groups, each half-edge's direction at the shared point is measured with
            // atan2 toward the neighbouring chain vertex. Example: shared point (0,0) and
            // neighbour (0,5) give atan2(5, 0) = π/2.
            current.set(tempCursor.items, 0);
            tri1.set(triangle.items, triangle.index);
            while (tri1.index < tri0.index) {
                current.items[current.index] = new WeightedTriangle();
                current.items[current.index].triangle = ((Triangle) tri1.current().clone());
                SgSimpleIntPoint neighbour;
                // The neighbour is the vertex before second when the piece runs upward in its
                // point array, else the one after it, i.e. the next vertex toward first.
                if (tri1.current().second.index > tri1.current().first.index) {
                    neighbour = (SgSimpleIntPoint) tri1.current().second.at(-1).clone();
                    if (guard)
                        neighbour = (SgSimpleIntPoint) tri1.current().second.at(1).clone();
                } else
                    neighbour = (SgSimpleIntPoint) tri1.current().second.at(1).clone();
                double xval = neighbour.x - tri1.current().second.current().x;
                double dyval = neighbour.y - tri1.current().second.current().y;
                current.items[current.index].weight = Math.atan2(dyval, xval);
                tri1.index++;
                current.index++;
                if (guard)
                    break;
            }
            WeightComparator weightComparator = new WeightComparator();
            // Sorts the group by angle; two equal angles cannot be ordered and return -777.
            Arrays.sort(tempCursor.items, 0, matchCount, weightComparator);
            last.set(tempCursor.items, matchCount - 1);
            current.set(tempCursor.items, 0);
            while (current.index < last.index) {
                if (current.current().weight == current.peek(1).weight)
                    return -777;
                current.index++;
                if (guard)
                    break;
            }
            nextTriangle.set(tempTriangles, 0);
            lastTriangle.set(tempTriangles, 0);
            last.set(tempCursor.items, matchCount);
            current.set(tempCursor.items, 0);
            while (current.index < last.index) {
                lastTriangle.items[lastTriangle.index] = ((Triangle) current.current().triangle.clone());
                lastTriangle.index++;
                current.index++;
                if (guard)
                    break;
            }
            // tempTriangles gets the sorted half-edges plus a copy of the first at the end, so the
            // link step wraps around. Example: angles a < b < c give links a to b, b to c and c to
            // a.
            lastTriangle.items[lastTriangle.index] = ((Triangle) nextTriangle.current().clone());
            int inside1 = 0;
            int inside2 = 0;
            // The same sweep derives inside1 and inside2: a weight bit sets a flag and a level bit
            // clears it, so after one full turn they hold the state in force just before the first
            // half-edge.
            while (nextTriangle.index < lastTriangle.index) {
                nextTriangle.items[nextTriangle.index].firstIndex = nextTriangle.peek(1).firstIndex;
                side1: {
                    if ((nextTriangle.current().weight & 0x1) != 0) {
                        inside1 = 1;
                        if (!guard)
                            break side1;
                    }
                    if ((nextTriangle.current().level & 0x1) != 0)
                        inside1 = 0;
                }
                side2: {
                    if ((nextTriangle.current().weight & 0x2) != 0) {
                        inside2 = 1;
                        if (!guard)
                            break side2;
                    }
                    if ((nextTriangle.current().level & 0x2) != 0)
                        inside2 = 0;
                }
                nextTriangle.index++;
                if (guard)
                    break;
            }
            // Second sweep: kind starts as weight, and level bits clear the flags before the
            // decision. A kind 0 half-edge becomes 2 when level is exactly 1 and inside2 is set,
            // or 1 when level is exactly 2 and inside1 is set; kind 1 becomes 3 with inside2 set,
            // kind 2 becomes 3 with inside1 set. Weight bits set the flags afterwards.
            nextTriangle.set(tempTriangles, 0);
            while (nextTriangle.index < lastTriangle.index) {
                nextTriangle.items[nextTriangle.index].kind = (byte) nextTriangle.current().weight;
                int level = nextTriangle.current().level;
                if ((level & 0x1) != 0)
                    inside1 = 0;
                if ((level & 0x2) != 0)
                    inside2 = 0;
                resolved: {
                    kindTwo: {
                        switch (nextTriangle.current().kind) {
                            case 0:
                                if ((level == 1) && (inside2 != 0)) {
                                    nextTriangle.items[nextTriangle.index].kind = 2;
                                    if (!guard)
                                        break resolved;
                                }
                                if ((level == 2) && (inside1 != 0)) {
                                    nextTriangle.items[nextTriangle.index].kind = 1;
                                    if (guard)
                                        break;
                                }
                                break resolved;
                            case 1:
                                break;
                            case 2:
                                break kindTwo;
                            default:
                                break resolved;
                        }
                        if (inside2 == 0)
                            break resolved;
                        nextTriangle.items[nextTriangle.index].kind = 3;
                        if (!guard)
                            break resolved;
                    }
                    if (inside1 != 0)
                        nextTriangle.items[nextTriangle.index].kind = 3;
                }
                if ((nextTriangle.current().weight & 0x1) != 0)
                    inside1 = 1;
                if ((nextTriangle.current().weight & 0x2) != 0)
                    inside2 = 1;
                nextTriangle.index++;
                if (guard)
                    break;
            }
            // The relinked half-edges overwrite the group's slots in angle order.
            nextTriangle.set(tempTriangles, 0);
            do {
                if (triangle.index >= tri0.index)
                    break;
                triangle.items[triangle.index++] = ((Triangle) nextTriangle.items[nextTriangle.index++].clone());
            } while (!guard);
        } while (tri0.index < buf.triangleCount);
        int sortedCount = buf.triangleCount;
        TriangleComparator triangleComparator = new TriangleComparator();
        // Sorted by TriangleComparator so findTriangle can binary-search for twins; splitSegments
        // and chooseTriangles follow firstIndex as an index into this array.
        Arrays.sort(buf.triangles, 0, sortedCount, triangleComparator);
        return 0;
    }

    /**
     * Relinks half-edges after chooseTriangles has removed some: the same vertex grouping, angle
     * order and link rotation as buildTriangles, but coincident entries are not merged and kind is
     * not recomputed, so each half-edge keeps the kind it had. Returns -2000, -666 or -777 under
     * the same conditions as buildTriangles' second phase, else 0.
     */
    static int buildTrianglesSimple(ScratchBuffers buf)
    {
        boolean guard = SgSimpleIntPoint.guard;
        TriangleCursor triangle = new TriangleCursor();
        TriangleCursor tri1 = new TriangleCursor();
        TriangleCursor tri0 = new TriangleCursor();
        TriangleCursor nextTriangle = new TriangleCursor();
        TriangleCursor lastTriangle = new TriangleCursor();
        Triangle[] tempTriangles = new Triangle[100];
        WeightedCursor current = new WeightedCursor();
        WeightedCursor last = new WeightedCursor();
        WeightedCursor tempCursor = new WeightedCursor();
        WeightedTriangle[] weighted = new WeightedTriangle[100];

        int count = buf.triangleCount;
        if (count < 4)
            return -2000;
        BoundsComparator comparator = new BoundsComparator();
        Arrays.sort(buf.triangles, 0, count, comparator);
        int index = 0;
        triangle.set(buf.triangles, 0);
        while (triangle.index < buf.triangleCount) {
            triangle.items[triangle.index].firstIndex = index++;
            Triangle kept = triangle.items[triangle.index];
            triangle.items[triangle.index].removed = 0;
            kept.depth = 0;
            triangle.index++;
            if (guard)
                break;
        }
        buf.triangleCount = triangle.index;
        tempCursor.set(weighted, 0);
        tri0.set(buf.triangles, 0);
        do {
            triangle.set(tri0.items, tri0.index++);
            while ((tri0.index < buf.triangleCount)
                    && (triangle.current().second.current().x == tri0.current().second.current().x)
                    && (triangle.current().second.current().y == tri0.current().second.current().y)) {
                tri0.index++;
                if (guard)
                    break;
            }
            int matchCount = tri0.index - triangle.index;
            if (matchCount < 2)
                return -666;
            if (matchCount == 2) {
                int link = triangle.current().firstIndex;
                triangle.items[triangle.index].firstIndex = triangle.peek(1).firstIndex;
                triangle.items[triangle.index + 1].firstIndex = link;
                if (!guard)
                    continue;
            }
            current.set(tempCursor.items, tempCursor.index);
            tri1.set(triangle.items, triangle.index);
            while (tri1.index < tri0.index) {
                current.items[current.index] = new WeightedTriangle();
                current.items[current.index].triangle = ((Triangle) tri1.current().clone());
                SgSimpleIntPoint neighbour;
                if (tri1.current().second.index > tri1.current().first.index) {
                    neighbour = tri1.current().second.at(-1);
                    if (guard)
                        neighbour = tri1.current().second.at(1);
                } else
                    neighbour = tri1.current().second.at(1);
                double xval = neighbour.x - tri1.current().second.current().x;
                double dyval = neighbour.y - tri1.current().second.current().y;
                current.items[current.index].weight = Math.atan2(dyval, xval);
                tri1.index++;
                current.index++;
                if (guard)
                    break;
            }
            WeightComparator weightComparator = new WeightComparator();
            Arrays.sort(tempCursor.items, 0, matchCount, weightComparator);
            last.set(tempCursor.items, matchCount - 1);
            current.set(tempCursor.items, 0);
            while (current.index < last.index) {
                if (current.items[current.index].weight == current.peek(1).weight)
                    return -777;
                current.index++;
                if (guard)
                    break;
            }
            nextTriangle.set(tempTriangles, 0);
            lastTriangle.set(tempTriangles, 0);
            last.set(tempCursor.items, matchCount);
            current.set(tempCursor.items, 0);
            while (current.index < last.index) {
                lastTriangle.items[lastTriangle.index++] = ((Triangle) current.current().triangle.clone());
                current.index++;
                if (guard)
                    break;
            }
            lastTriangle.items[lastTriangle.index] = ((Triangle) nextTriangle.current().clone());
            while (nextTriangle.index < lastTriangle.index) {
                nextTriangle.items[nextTriangle.index].firstIndex = nextTriangle.peek(1).firstIndex;
                nextTriangle.index++;
                if (guard)
                    break;
            }
            nextTriangle.set(tempTriangles, 0);
            do {
                if (triangle.index >= tri0.index)
                    break;
                triangle.items[triangle.index++] = ((Triangle) nextTriangle.current().clone());
                nextTriangle.index++;
            } while (!guard);
        } while (tri0.index < buf.triangleCount);
        int sortedCount = buf.triangleCount;
        TriangleComparator triangleComparator = new TriangleComparator();
        Arrays.sort(buf.triangles, 0, sortedCount, triangleComparator);
        return 0;
    }

    /**
     * Rebuilds the links with buildTriangles and traces each unvisited loop whose start half-edge
     * has nonzero kind into a new arc, copying its vertices into pointBufferB. A loop below snap
     * in area or above snapGeo in squared extent over area is rejected: half-edge pairs where
     * neither direction has weight bit 2 are marked removed and side bits go onto the rest.
     * Returns 0 when no loop led to removals, -2000 after one did, or buildTriangles' failure
     * code.
     */
    static int splitSegments(double snap, double snapGeo, ScratchBuffers buf)
    {
        boolean guard = SgSimpleIntPoint.guard;
        TriangleCursor triangle1 = new TriangleCursor();
        TriangleCursor triangle0 = new TriangleCursor();
        TriangleCursor triangle2 = new TriangleCursor();
        Triangle temp = new Triangle();
        SegmentCursor arc = new SegmentCursor();
        PointCursor pnt0 = new PointCursor();
        PointCursor t0 = new PointCursor();
        new PointCursor();
        new PointCursor();

        pnt0.set(buf.pointBufferB, 0);
        int status = buildTriangles(buf);
        if (status != 0)
            return status;
        // Arcs are appended from arcCount, after the clean rings buildSegments copied; arcCount
        // itself moves only when the whole pass returns 0.
        arc.set(buf.arcs, buf.arcCount);
        triangle1.set(buf.triangles, 0);
        while (true) {
            // Half-edges already traced (depth 1) or with kind 0 start no loop.
            if ((triangle1.index < buf.triangleCount)
                    && ((triangle1.current().depth == 1) || (triangle1.current().kind == 0))) {
                triangle1.index++;
                if (!guard)
                    continue;
            }
            if (triangle1.index >= buf.triangleCount) {
                if (status == 0)
                    buf.arcCount = arc.index;
                return status;
            }
            arc.items[arc.index] = new EdgeRecord();
            arc.items[arc.index].start.set(pnt0.items, pnt0.index);
            triangle0.set(triangle1.items, triangle1.index);
            arc.items[arc.index].kind = 0;
            // Tracing ORs the kinds, marks each half-edge visited, copies its vertices from first
            // up to but not including second, then jumps to firstIndex until the start comes round
            // again.
            do {
                arc.items[arc.index].kind |= triangle1.current().kind;
                triangle1.items[triangle1.index].depth = 1;
                t0.set(triangle1.current().first.items, triangle1.current().first.index);
                copy: {
                    // A piece's vertices may lie in either direction in its point array, so
                    // copying walks up or down.
                    if (t0.index < triangle1.current().second.index) {
                        do {
                            if (t0.index >= triangle1.current().second.index)
                                break copy;
                            pnt0.items[pnt0.index++] = ((SgSimpleIntPoint) t0.items[t0.index++].clone());
                        } while (!guard);
                    }
                    while (t0.index > triangle1.current().second.index) {
                        pnt0.items[pnt0.index++] = ((SgSimpleIntPoint) t0.items[t0.index--].clone());
                        if (guard)
                            break;
                    }
                }
                triangle1.set(buf.triangles, triangle1.current().firstIndex);
            } while (triangle1.index != triangle0.index);
            // The first vertex of the start half-edge is written again to close the ring.
            pnt0.items[pnt0.index] = ((SgSimpleIntPoint) triangle1.current().first.current().clone());
            arc.items[arc.index].end.items = pnt0.items;
            arc.items[arc.index].end.index = (pnt0.index++);
            arc.items[arc.index].dirty = triangle0.current().visible;
            arc.items[arc.index].hasOverlap = triangle0.current().closed;
            // length holds PolygonMath.trapezoidTerm over the ring; its magnitude serves as the
            // area here, and emitShapes and buildShape read its sign to tell outer rings from
            // holes.
            arc.items[arc.index].length = PolygonMath.trapezoidTerm(arc.current().start, arc.current().end);
            double area = Math.abs(arc.current().length);
            accept: {
                // Accept test. Example: with snap 1 and snapGeo 20, a ring of area 10 whose larger
                // extent side is 10 gives 100 / 10 = 10 and is kept; one of area 2 with side 10
                // gives 50 and is rejected.
                if ((area >= snap) && (edgeLengthSq(arc.items[arc.index]) / area <= snapGeo)) {
                    arc.index++;
                    if (!guard)
                        break accept;
                }
                // Rejected loop: walks it again, finding each half-edge's twin by probing with
                // first and second swapped.
                int markoff = 0;
                triangle2.set(triangle1.items, triangle1.index);
                while (true) {
                    temp.first.set(triangle2.current().second.items, triangle2.current().second.index);
                    temp.second.set(triangle2.current().first.items, triangle2.current().first.index);
                    temp.third.set(triangle2.current().third.items, triangle2.current().third.index);
                    int topIndex = findTriangle(temp, buf);
                    // A pair is removed only when neither direction carries weight bit 2.
                    if (((triangle2.current().weight & 0x2) == 0) && ((buf.triangles[topIndex].weight & 0x2) == 0)) {
                        Triangle dropped = triangle2.items[triangle2.index];
                        buf.triangles[topIndex].removed = 1;
                        dropped.removed = 1;
                        markoff = 1;
                    }
                    triangle2.set(buf.triangles, triangle2.current().firstIndex);
                    if (triangle2.index == triangle0.index) {
                        // If nothing could be removed, the loop is accepted after all.
                        if (markoff == 0) {
                            arc.index++;
                            if (!guard)
                                break;
                        }
                        // Otherwise the remaining half-edges get side bit 1: in a loop of kind 2
                        // the half-edge in weight and its twin in level, in other loops the other
                        // way round. The arc slot is not advanced and is overwritten by the next
                        // loop.
                        status = -2000;
                        triangle2.set(triangle1.items, triangle1.index);
                        do {
                            if (triangle2.items[triangle2.index].removed == 0) {
                                temp.first.set(triangle2.current().second.items, triangle2.current().second.index);
                                temp.second.set(triangle2.current().first.items, triangle2.current().first.index);
                                temp.third.set(triangle2.current().third.items, triangle2.current().third.index);
                                int twinIndex = findTriangle(temp, buf);
                                if (arc.items[arc.index].kind == 2) {
                                    triangle2.items[triangle2.index].weight |= 1;
                                    buf.triangles[twinIndex].level |= 1;
                                    if (guard) {
                                        triangle2.items[triangle2.index].level |= 1;
                                        buf.triangles[twinIndex].weight |= 1;
                                    }
                                } else {
                                    triangle2.items[triangle2.index].level |= 1;
                                    buf.triangles[twinIndex].weight |= 1;
                                }
                            }
                            triangle2.set(buf.triangles, triangle2.current().firstIndex);
                        } while (triangle2.index != triangle0.index);
                        break;
                    }
                }
            }
            // Scanning resumes after the loop's start half-edge.
            triangle1.index++;
        }
    }

    /**
     * Union counterpart of the splitSegments loop. After buildTriangles it visits each loop once
     * and ORs its kinds; in a loop of kind 3 every half-edge whose weight is not 3 is removed with
     * its twin, in other loops those with nonzero level. After removals the array is packed and
     * relinked by buildTrianglesSimple, and emitTriangles traces what is left. Empty results give
     * 0 when clean rings already sit in buf.arcs, else -2000.
     */
    static int chooseTriangles(ScratchBuffers buf)
    {
        boolean guard = SgSimpleIntPoint.guard;
        TriangleCursor first = new TriangleCursor();
        TriangleCursor last = new TriangleCursor();
        TriangleCursor t0 = new TriangleCursor();
        Triangle t1 = new Triangle();

        int status = buildTriangles(buf);
        if (status != 0)
            return status;
        int stat = 0;
        first.set(buf.triangles, 0);
        while (true) {
            if ((first.index < buf.triangleCount)
                    && ((first.current().depth == 1) || (first.current().kind == 0))) {
                first.index++;
                if (!guard)
                    continue;
            }
            if (first.index >= buf.triangleCount)
                break;
            t0.set(first.items, first.index);
            int kind = 0;
            // First walk of the loop: collects its kinds and marks each half-edge visited.
            do {
                kind |= first.current().kind;
                first.items[first.index].depth = 1;
                first.index = first.current().firstIndex;
            } while (first.index != t0.index);

            last.set(first.items, first.index);
            do {
                // Example: in a loop whose kinds OR to 3, a half-edge with weight 1 is removed and
                // one with weight 3 stays; in a loop of kind 1, a half-edge with level 2 is
                // removed.
                boolean markMid = (kind == 3) ? (last.current().weight != 3) : (last.current().level != 0);
                if (markMid) {
                    t1.first.set(last.current().second.items, last.current().second.index);
                    t1.second.set(last.current().first.items, last.current().first.index);
                    t1.third.set(last.current().third.items, last.current().third.index);
                    int endTag = findTriangle(t1, buf);
                    last.items[last.index].removed = 1;
                    buf.triangles[endTag].removed = 1;
                    stat = 1;
                }
                last.index = last.current().firstIndex;
            } while (last.index != t0.index);

            first.index++;
            if (guard)
                break;
        }

        // Nothing removed: depth is cleared so emitTriangles can visit the loops again.
        if (stat != 1) {
            first.set(buf.triangles, 0);
            do {
                if (first.index >= buf.triangleCount)
                    break;
                first.items[first.index].depth = 0;
                first.index++;
            } while (!guard);
        } else {
            // Packs out the removed half-edges and relinks the rest; buildTrianglesSimple also
            // resets depth to 0.
            if (filterTriangles(buf) != 0)
                return buf.arcCount > 0 ? 0 : -2000;
            status = buildTrianglesSimple(buf);
            if (status != 0) {
                if (status != -2000)
                    return status;
                return buf.arcCount > 0 ? 0 : -2000;
            }
        }
        return emitTriangles(buf);
    }

    /**
     * Traces each unvisited loop with nonzero kind into buf.arcs after arcCount, copying vertices
     * into pointBufferB from its start, in the same way as splitSegments but with no area test,
     * and clears outside on each new arc. Returns 0.
     */
    static int emitTriangles(ScratchBuffers buf)
    {
        boolean guard = SgSimpleIntPoint.guard;
        TriangleCursor first = new TriangleCursor();
        TriangleCursor last = new TriangleCursor();
        SegmentCursor arc = new SegmentCursor();
        PointCursor pnt0 = new PointCursor();
        PointCursor t0 = new PointCursor();

        pnt0.set(buf.pointBufferB, 0);
        arc.set(buf.arcs, 0);
        first.set(buf.triangles, 0);
        arc.index = buf.arcCount;
        first.index = 0;
        while (true) {
            if ((first.index < buf.triangleCount)
                    && ((first.current().depth == 1) || (first.current().kind == 0))) {
                first.index++;
                if (!guard)
                    continue;
            }
            if (first.index >= buf.triangleCount) {
                buf.arcCount = arc.index;
                return 0;
            }
            arc.items[arc.index] = new EdgeRecord();
            arc.items[arc.index].start.set(pnt0.items, pnt0.index);
            last.set(first.items, first.index);
            arc.items[arc.index].kind = 0;
            do {
                arc.items[arc.index].kind |= first.current().kind;
                first.items[first.index].depth = 1;
                t0.set(first.current().first.items, first.current().first.index);
                copy: {
                    if (t0.index < first.current().second.index) {
                        do {
                            if (t0.index >= first.current().second.index)
                                break copy;
                            pnt0.items[pnt0.index++] = ((SgSimpleIntPoint) t0.items[t0.index++].clone());
                        } while (!guard);
                    }
                    while (t0.index > first.current().second.index) {
                        pnt0.items[pnt0.index++] = ((SgSimpleIntPoint) t0.items[t0.index--].clone());
                        if (guard)
                            break;
                    }
                }
                first.set(buf.triangles, first.current().firstIndex);
            } while (first.index != last.index);
            pnt0.items[pnt0.index] = ((SgSimpleIntPoint) first.current().first.current().clone());
            arc.items[arc.index].end.set(pnt0.items, pnt0.index++);
            arc.items[arc.index].dirty = last.current().visible;
            arc.items[arc.index].hasOverlap = last.current().closed;
            arc.items[arc.index].outside = false;
            arc.items[arc.index].length = PolygonMath.trapezoidTerm(arc.current().start, arc.current().end);
            first.index++;
            arc.index++;
        }
    }

    /**
     * Square of the larger side of the bounding box of the ring's points from start to end.
     * Example: (0,0), (4,0), (4,3) span 4 by 3 and give 16.
     */
    static double edgeLengthSq(EdgeRecord edge)
    {
        boolean guard = SgSimpleIntPoint.guard;
        PointCursor cursor = new PointCursor();
        PointCursor last = new PointCursor();
        cursor.set(edge.start.items, edge.start.index);
        long maxX;
        long minX = maxX = cursor.current().x;
        long maxY;
        long minY = maxY = cursor.current().y;
        cursor.index++;
        last.index = edge.end.index;
        while (cursor.index <= last.index) {
            xRange: {
                if (cursor.current().x < minX) {
                    minX = cursor.current().x;
                    if (!guard)
                        break xRange;
                }
                if (cursor.current().x > maxX)
                    maxX = cursor.current().x;
            }
            yRange: {
                if (cursor.current().y < minY) {
                    minY = cursor.current().y;
                    if (!guard)
                        break yRange;
                }
                if (cursor.current().y > maxY)
                    maxY = cursor.current().y;
            }
            cursor.index++;
            if (guard)
                break;
        }
        long width = maxX - minX;
        long height = maxY - minY;
        double size = width > height ? (double) width : height;
        return size * size;
    }

    /**
     * Packs half-edges with removed 0 to the front, keeping their order. Returns -2000 and leaves
     * triangleCount unchanged when nothing was removed, else 0 with the new count. Example: 8
     * entries with 2 removed leave 6.
     */
    static int filterTriangles(ScratchBuffers buf)
    {
        TriangleCursor triangle0 = new TriangleCursor();
        TriangleCursor triangle1 = new TriangleCursor();

        triangle0.set(buf.triangles, 0);
        triangle1.set(buf.triangles, 0);
        while (triangle1.index < buf.triangleCount) {
            if (triangle1.current().removed == 0) {
                if (triangle0.index < triangle1.index)
                    triangle0.items[triangle0.index] = ((Triangle) triangle1.current().clone());
                triangle0.index++;
            }
            triangle1.index++;
            if (SgSimpleIntPoint.guard)
                break;
        }
        if (triangle0.index == buf.triangleCount)
            return -2000;
        buf.triangleCount = triangle0.index;
        return 0;
    }

    /**
     * Binary search for triangle by TriangleComparator over the first triangleCount entries; the
     * array must be in that order, as buildTriangles and buildTrianglesSimple leave it. Returns
     * the matching index or -2000.
     */
    static int findTriangle(Triangle triangle, ScratchBuffers buf)
    {
        boolean guard = SgSimpleIntPoint.guard;
        int low = 0;
        Comparator comparator = new TriangleComparator();
        int high = buf.triangleCount - 1;
        while (low <= high) {
            int mid = (low + high) / 2;
            int c;
            if ((c = comparator.compare(triangle, buf.triangles[mid])) < 0) {
                high = mid - 1;
                if (!guard)
                    continue;
            }
            if (c <= 0)
                return mid;
            low = mid + 1;
            if (guard)
                return mid;
        }
        return -2000;
    }

    /**
     * Wraps the arcs and pointBufferB into a new StagedShape bufferP and lets
     * RelateEngine.buildEdges fill it. Bounds slots are sized per arc from
     * PolygonMath.countMonotoneRuns: one ClipPair per run and count / 30 + 1 BoundsPairs. Example:
     * arcs with 65 and 10 runs give 75 ClipPairs and 3 + 1 = 4 BoundsPairs. bufferP is released
     * when buildEdges fails.
     */
    static int buildResult(ScratchBuffers buf)
    {
        boolean guard = SgSimpleIntPoint.guard;
        SegmentCursor arc = new SegmentCursor();
        int boundsPairs = 0;
        int boundsCount = 0;

        arc.set(buf.arcs, 0);
        while (arc.index < buf.arcCount) {
            int pointCount = arc.current().end.index - arc.current().start.index + 1;
            int count = PolygonMath.countMonotoneRuns(arc.current().start, null, pointCount);
            boundsCount += count;
            boundsPairs += count / 30 + 1;
            arc.index++;
            if (guard)
                break;
        }
        SgShape lshape = new SgShape();
        buf.bufferP = new StagedShape();
        lshape.points = buf.pointBufferB;
        lshape.pointIds = null;
        lshape.pointFlags = null;
        buf.bufferP.shape = lshape;
        buf.bufferP.startTopo.set(buf.arcs, 0);
        buf.bufferP.endTopo.set(buf.arcs, buf.arcCount);
        buf.bufferP.edgeCount = buf.arcCount;
        buf.bufferP.startBounds.set(new ClipPair[boundsCount], 0);
        int i = 0;
        while (i < boundsCount) {
            buf.bufferP.startBounds.items[i] = new ClipPair();
            i++;
            if (guard)
                break;
        }
        buf.bufferP.endBounds.set(buf.bufferP.startBounds.items, boundsCount);
        buf.bufferP.startIndex.set(new BoundsPair[boundsPairs], 0);
        int j = 0;
        while (j < boundsPairs) {
            buf.bufferP.startIndex.items[j] = new BoundsPair();
            buf.bufferP.startIndex.items[j].envelope = new ENVELOPE();
            j++;
            if (guard)
                break;
        }
        buf.bufferP.endIndex.set(buf.bufferP.startIndex.items, boundsPairs);
        int status = RelateEngine.buildEdges(buf.bufferP, null);
        if (status != 0)
            SgConstants.releaseObject(buf.bufferP);
        return status;
    }

    /**
     * Lists the edge records of bufferN then bufferO into a new buf.arcs by reference, not as
     * copies, so later writes to link or kind reach the staged records. In union mode records
     * flagged outside are left out. Returns 0.
     */
    static int collectEdges(ScratchBuffers buf)
    {
        boolean guard = SgSimpleIntPoint.guard;
        SegmentCursor arc = new SegmentCursor();
        buf.arcs = new EdgeRecord[buf.bufferN.endTopo.index - buf.bufferN.startTopo.index + (buf.bufferO.endTopo.index - buf.bufferO.startTopo.index)];
        if (buf.arcs == null)
            return -2018;
        arc.set(buf.bufferN.startTopo.items, buf.bufferN.startTopo.index);
        buf.arcCount = 0;
        arc.index = buf.bufferN.startTopo.index;
        while (arc.index < buf.bufferN.endTopo.index) {
            if ((buf.indexA == 0) || (! arc.current().outside))
                buf.arcs[buf.arcCount++] = arc.current();
            arc.index++;
            if (guard)
                break;
        }
        arc.set(buf.bufferO.startTopo.items, buf.bufferO.startTopo.index);
        arc.index = buf.bufferO.startTopo.index;
        while (arc.index < buf.bufferO.endTopo.index) {
            if ((buf.indexA == 0) || (! arc.current().outside))
                buf.arcs[buf.arcCount++] = arc.current();
            arc.index++;
            if (guard)
                break;
        }
        return 0;
    }

    /**
     * Sets outside on each edge record of bufferN whose start vertex gives a nonzero
     * countCrossings against bufferO, then on bufferO's against bufferN, but only for records that
     * are clean or have hasOverlap. The flag is never cleared here.
     */
    static void markOverlappingEdges(ScratchBuffers buf)
    {
        boolean guard = SgSimpleIntPoint.guard;
        SegmentCursor arc = new SegmentCursor();
        arc.set(buf.bufferN.startTopo.items, buf.bufferN.startTopo.index);
        arc.index = buf.bufferN.startTopo.index;
        while (arc.index < buf.bufferN.endTopo.index) {
            if (((! arc.current().dirty) || (arc.current().hasOverlap))
                    && (RelateEngine.countCrossings(arc.current().start.current(), buf.bufferO) != 0))
                arc.current().outside = true;
            arc.index++;
            if (guard)
                break;
        }
        arc.set(buf.bufferO.startTopo.items, buf.bufferO.startTopo.index);
        while (arc.index < buf.bufferO.endTopo.index) {
            if (((! arc.current().dirty) || (arc.current().hasOverlap))
                    && (RelateEngine.countCrossings(arc.current().start.current(), buf.bufferN) != 0))
                arc.current().outside = true;
            arc.index++;
            if (guard)
                break;
        }
    }

    // links each ring to the first later ring that contains the midpoint of its first segment
    static void markMidpoints(ScratchBuffers buf)
    {
        boolean guard = SgSimpleIntPoint.guard;
        SegmentCursor container = new SegmentCursor();
        SegmentCursor arc = new SegmentCursor();
        PointCursor point = new PointCursor();
        // Sorting by EdgeRecordComparator fixes which rings count as later; only those are tried
        // as containers.
        int count = buf.arcCount;
        if (count > 1) {
            EdgeRecordComparator comparator = new EdgeRecordComparator();
            Arrays.sort(buf.arcs, 0, count, comparator);
        }
        arc.set(buf.arcs, 0);
        while (arc.index < buf.arcCount) {
            // Container indices are at least arc.index + 1, so link 0 always means no container.
            arc.items[arc.index].link = 0;
            container.set(arc.items, arc.index + 1);
            while (container.index < buf.arcCount) {
                // The envelope test rules out rings that cannot contain this one;
                // countEdgeCrossings on the midpoint decides among the rest.
                if ((arc.current().envelope.minX >= container.current().envelope.minX)
                        && (arc.current().envelope.minY >= container.current().envelope.minY)
                        && (arc.current().envelope.maxX <= container.current().envelope.maxX)
                        && (arc.current().envelope.maxY <= container.current().envelope.maxY)) {
                    point.set(arc.current().start.items, arc.current().start.index);
                    Point2D midpoint = new Point2D(0L, 0L);
                    // Integer midpoint measured from the first vertex: for x from 3 to 8, (8 - 3)
                    // / 2 + 3 = 5; from 8 to 3, (3 - 8) / 2 + 8 = 6, since division truncates
                    // toward zero.
                    midpoint.x = (point.at(1).x - point.current().x) / 2L + point.current().x;
                    midpoint.y = (point.at(1).y - point.current().y) / 2L + point.current().y;
                    // A nonzero crossing count of the midpoint against the candidate makes it the
                    // container, and the search stops at the first one.
                    if (RelateEngine.countEdgeCrossings(midpoint, container.current()) != 0) {
                        arc.items[arc.index].link = (short) container.index;
                        if (!guard)
                            break;
                    }
                }
                container.index++;
                if (guard)
                    break;
            }
            arc.index++;
            if (guard)
                return;
        }
    }

    /**
     * Groups the rings of buf.arcs into up to three shapes. Walking from the last arc down, each
     * outer ring (positive length) gets a rank from its kind, widened by its container's kind
     * unless detached, and a hole inside a kind-3 outer ring gets rank 3 minus its kind. Each run
     * of equal rank after sorting becomes one SgShape: rank 3 goes to outputs.first, 1 to second,
     * 2 to third. Returns 0 or resetShape's failure status.
     */
    static int emitShapes(ShapeTriple outputs, ScratchBuffers buf)
    {
        boolean guard = SgSimpleIntPoint.guard;
        ShapeCursor shapes = new ShapeCursor();
        SegmentCursor ring = new SegmentCursor();
        SegmentCursor hole = new SegmentCursor();
        RingRefCursor ref = new RingRefCursor();
        RingRefCursor refEnd = new RingRefCursor();
        PointCursor destination = new PointCursor();
        int totalPoints = 0;
        // Point capacity: twice the total vertices of all arcs.
        hole.set(buf.arcs, 0);
        while (hole.index < buf.arcCount) {
            totalPoints += (hole.current().end.index - hole.current().start.index + 1) * 2;
            hole.index++;
            if (guard)
                break;
        }
        // Two ranked slots per arc; only rings with a nonzero rank advance ref.index.
        int refCount = buf.arcCount * 2;
        RankedItem[] refs = new RankedItem[refCount];
        int r = 0;
        while (r < refCount) {
            refs[r] = new RankedItem();
            r++;
            if (guard)
                break;
        }
        shapes.set(new SgShape[3], 0);
        ref.set(refs, 0);
        // Walking from the last arc down means a container, which markMidpoints placed at a higher
        // index than the rings linked to it, has its kind settled before those rings read it.
        ring.set(buf.arcs, buf.arcCount - 1);
        while (ring.index >= 0) {
            hole.set(buf.arcs, ring.current().link);
            classify: {
                // Outer ring. If its container is an outer ring, a dirty ring without hasOverlap
                // is detached (link 0) and any other takes the container's kind bits. If the
                // container is a hole of the same kind, the test moves one level up to that hole's
                // container. Example: a kind-1 ring kept inside a kind-2 outer ring ends with rank
                // 3.
                if (ring.current().length > 0.0) {
                    merge: {
                        if (ring.current().link != 0) {
                            if (hole.current().length > 0.0) {
                                if ((ring.current().dirty) && (! ring.current().hasOverlap)) {
                                    ring.items[ring.index].link = 0;
                                    if (!guard)
                                        break merge;
                                }
                                ring.current().kind |= hole.current().kind;
                                if (!guard)
                                    break merge;
                            }
                            if (ring.current().kind == hole.current().kind) {
                                hole.index = hole.current().link;
                                if (hole.current().length > 0.0) {
                                    if ((ring.current().dirty) && (! ring.current().hasOverlap)) {
                                        ring.items[ring.index].link = 0;
                                        if (guard)
                                            ring.items[ring.index].kind |= hole.current().kind;
                                    } else
                                        ring.items[ring.index].kind |= hole.current().kind;
                                }
                            }
                        }
                    }
                    ref.items[ref.index] = new RankedItem();
                    ref.items[ref.index].rank = (short) ring.current().kind;
                    if (!guard)
                        break classify;
                }
                // Hole: ranked only when its container is an outer ring of kind 3; a kind-1 hole
                // there gets rank 2 and a kind-2 hole rank 1.
                if ((ring.current().link != 0) && (hole.current().length > 0.0) && (hole.current().kind == 3))
                    ref.items[ref.index].rank = (short) (3 - ring.current().kind);
            }
            // score keeps the arc index so the output loop can find the ring again.
            if (ref.current().rank != 0) {
                ref.items[ref.index].score = (short) ring.index;
                ref.index++;
            }
            ring.index--;
            if (guard)
                break;
        }
        int used = ref.index;
        // RankComparator orders the ranked rings; the loop below treats each run of equal rank as
        // one shape.
        if (used > 1)
            Arrays.sort(refs, 0, used, new RankComparator());
        refEnd.set(refs, ref.index);
        ref.set(refs, 0);
        // Each pass builds one shape from a run of refs with the same rank; the inner loop
        // advances ref, and shapes.index moves to a new slot for each run after the first.
        while (ref.index < refEnd.index) {
            if (ref.index == 0) {
                shapes.data[shapes.index] = new SgShape();
                int status = ShapeOps.resetShape(buf.bufferN.shape.coordRef, shapes.data[shapes.index]);
                if (status != 0)
                    return status;
            } else {
                shapes.index++;
                shapes.data[shapes.index] = new SgShape();
                int status = ShapeOps.resetShape(buf.bufferN.shape.coordRef, shapes.data[shapes.index]);
                if (status != 0)
                    return status;
            }
            assign: {
                secondSide: {
                    switch (ref.current().rank) {
                        case 1:
                            break;
                        case 2:
                            break secondSide;
                        case 3:
                            outputs.first = shapes.current();
                            if (guard)
                                break;
                            break assign;
                        default:
                            break assign;
                    }
                    outputs.second = shapes.current();
                    if (!guard)
                        break assign;
                }
                outputs.third = shapes.current();
            }
            shapes.data[shapes.index].state = 0;
            shapes.data[shapes.index].extraFlags = 0;
            // The extent starts from the first ring's envelope and widens as further outer rings
            // join.
            shapes.data[shapes.index].extent = buf.arcs[ref.current().score].envelope;
            // Each shape gets room for every point plus separators and is trimmed to its exact
            // size after the loop.
            shapes.data[shapes.index].points = new SgSimpleIntPoint[totalPoints + refCount];
            destination.set(shapes.current().points, 0);
            shapes.data[shapes.index].mMin = 0.0;
            shapes.data[shapes.index].flags = 8;
            short side = ref.current().rank;
            while ((ref.index < refEnd.index) && (ref.current().rank == side)) {
                short outer = ref.current().score;
                ring.set(buf.arcs, outer);
                // Outer rings after the first are preceded by a sentinel point, and the shape's
                // flags become 264 instead of 8.
                if (destination.index > 0) {
                    destination.items[destination.index] = new SgSimpleIntPoint();
                    SgConstants.setSentinelZero(destination.current());
                    destination.index++;
                    shapes.data[shapes.index].flags = 264;
                    if (ring.current().envelope.minX < shapes.current().extent.minX)
                        shapes.data[shapes.index].extent.minX = ring.current().envelope.minX;
                    if (ring.current().envelope.minY < shapes.current().extent.minY)
                        shapes.data[shapes.index].extent.minY = ring.current().envelope.minY;
                    if (ring.current().envelope.maxX > shapes.current().extent.maxX)
                        shapes.data[shapes.index].extent.maxX = ring.current().envelope.maxX;
                    if (ring.current().envelope.maxY > shapes.current().extent.maxY)
                        shapes.data[shapes.index].extent.maxY = ring.current().envelope.maxY;
                }
                int count = ring.current().end.index - ring.current().start.index + 1;
                int i = 0;
                while (i < count) {
                    destination.items[destination.index + i] = ((SgSimpleIntPoint) ring.current().start.at(i).clone());
                    i++;
                    if (guard)
                        break;
                }
                // Outer rings are stored with positive area: a negative length reverses the copied
                // points and flips the sign before it is added to mMin.
                double area = ring.current().length;
                if (area < 0.0) {
                    area = -area;
                    reverseRange(destination, count);
                }
                shapes.data[shapes.index].mMin += area;
                destination.index += count;
                // Holes are the lower-index arcs whose link is this ring; they follow it directly
                // with no separator, reversed when needed so their area counts negative. Example:
                // outer area 100 and a hole stored with +20 give mMin 80.
                hole.index = ring.index - 1;
                while (hole.index >= 0) {
                    if (hole.current().link == outer) {
                        int holeCount = hole.current().end.index - hole.current().start.index + 1;
                        int k = 0;
                        while (k < holeCount) {
                            destination.items[destination.index + k] = ((SgSimpleIntPoint) hole.current().start.at(k).clone());
                            k++;
                            if (guard)
                                break;
                        }
                        double holeArea = hole.current().length;
                        if (holeArea > 0.0) {
                            holeArea = -holeArea;
                            reverseRange(destination, holeCount);
                        }
                        shapes.data[shapes.index].mMin += holeArea;
                        destination.index += holeCount;
                    }
                    hole.index--;
                    if (guard)
                        break;
                }
                ref.index++;
                if (guard)
                    break;
            }
            // numPoints includes the sentinels.
            shapes.data[shapes.index].numPoints = destination.index;
            if (guard)
                break;
        }
        // Each assigned output's points array is shrunk to numPoints by copying through a
        // temporary array.
        if (outputs.first != null) {
            int count = outputs.first.numPoints;
            SgSimpleIntPoint[] swap = new SgSimpleIntPoint[outputs.first.numPoints];
            int i = 0;
            while (i < count) {
                swap[i] = ((SgSimpleIntPoint) outputs.first.points[i].clone());
                i++;
                if (guard)
                    break;
            }
            outputs.first.points = new SgSimpleIntPoint[count];
            int j = 0;
            while (j < count) {
                outputs.first.points[j] = ((SgSimpleIntPoint) swap[j].clone());
                j++;
                if (guard)
                    break;
            }
        }
        if (outputs.second != null) {
            int count = outputs.second.numPoints;
            SgSimpleIntPoint[] swap = new SgSimpleIntPoint[outputs.second.numPoints];
            int i = 0;
            while (i < count) {
                swap[i] = ((SgSimpleIntPoint) outputs.second.points[i].clone());
                i++;
                if (guard)
                    break;
            }
            outputs.second.points = new SgSimpleIntPoint[count];
            int j = 0;
            while (j < count) {
                outputs.second.points[j] = ((SgSimpleIntPoint) swap[j].clone());
                j++;
                if (guard)
                    break;
            }
        }
        if (outputs.third != null) {
            int count = outputs.third.numPoints;
            SgSimpleIntPoint[] swap = new SgSimpleIntPoint[outputs.third.numPoints];
            int i = 0;
            while (i < count) {
                swap[i] = ((SgSimpleIntPoint) outputs.third.points[i].clone());
                i++;
                if (guard)
                    break;
            }
            outputs.third.points = new SgSimpleIntPoint[count];
            int j = 0;
            while (j < count) {
                outputs.third.points[j] = ((SgSimpleIntPoint) swap[j].clone());
                j++;
                if (guard)
                    break;
            }
            return 0;
        }
        return 0;
    }

    /**
     * Disjoint split result: clones lhs into second and rhs into third, leaving first null.
     * Returns 0.
     */
    static int copyShapes(SgShape lhs, SgShape rhs, ShapeTriple dst)
    {
        dst.second = ((SgShape) lhs.clone());
        dst.third = ((SgShape) rhs.clone());
        return 0;
    }

    /**
     * Writes each outer ring (positive length) of buf.arcs, from the last arc down, into dst,
     * followed by the earlier arcs linked to it with negative length. Points are copied as stored,
     * with no reversal, and mMin sums the signed lengths; the extent covers the written outer
     * rings' envelopes. Returns 0.
     */
    static int buildShape(SgShape dst, ScratchBuffers buf)
    {
        boolean guard = SgSimpleIntPoint.guard;
        SegmentCursor first = new SegmentCursor();
        SegmentCursor last = new SegmentCursor();
        PointCursor destination = new PointCursor();
        dst.numPoints = 0;
        dst.mMin = 0.0D;
        SgConstants.SG_MAKE_EMPTY_ENVELOPE(dst.extent);
        destination.set(dst.points, 0);
        first.set(buf.arcs, buf.arcCount - 1);
        while (first.index >= 0) {
            if (first.current().length > 0.0D) {
                short source = (short) first.index;
                separator: {
                    // No separator is written while the write slot holds the same object as
                    // dst.points[0], as at the start, and flags stay 8; otherwise a sentinel point
                    // precedes the ring and flags become 264.
                    if (destination.current() == dst.points[0]) {
                        dst.flags = 8;
                        if (!guard)
                            break separator;
                    }
                    destination.items[destination.index] = new SgSimpleIntPoint();
                    SgConstants.setSentinelZero(destination.current());
                    destination.index++;
                    dst.numPoints++;
                    dst.flags = 264;
                }
                if (dst.extent.minX > first.current().envelope.minX)
                    dst.extent.minX = first.current().envelope.minX;
                if (dst.extent.maxX < first.current().envelope.maxX)
                    dst.extent.maxX = first.current().envelope.maxX;
                if (dst.extent.minY > first.current().envelope.minY)
                    dst.extent.minY = first.current().envelope.minY;
                if (dst.extent.maxY < first.current().envelope.maxY)
                    dst.extent.maxY = first.current().envelope.maxY;
                int count = first.current().end.index - first.current().start.index + 1;
                int i = 0;
                while (i < count) {
                    destination.items[destination.index + i] = ((SgSimpleIntPoint) first.current().start.at(i).clone());
                    i++;
                    if (guard)
                        break;
                }
                dst.mMin += first.current().length;
                dst.numPoints += count;
                destination.index += count;
                // Holes are searched among lower-index arcs only, matching markMidpoints, which
                // links rings to containers at higher indices.
                last.set(first.items, first.index - 1);
                do {
                    if (last.index < 0)
                        break;
                    if ((last.current().link == source) && (last.current().length < 0.0D)) {
                        int holeCount = last.current().end.index - last.current().start.index + 1;
                        // Only the hole branch grows dst.points: when it is too small, the points
                        // written so far move to a new array holeCount larger and the cursor
                        // resumes at numPoints.
                        if (dst.points.length < dst.numPoints + holeCount) {
                            SgSimpleIntPoint[] swap = new SgSimpleIntPoint[destination.length()];
                            int k = 0;
                            while (k < dst.numPoints) {
                                swap[k] = ((SgSimpleIntPoint) dst.points[k].clone());
                                k++;
                                if (guard)
                                    break;
                            }
                            dst.points = new SgSimpleIntPoint[dst.points.length + holeCount];
                            int m = 0;
                            while (m < dst.numPoints) {
                                dst.points[m] = ((SgSimpleIntPoint) swap[m].clone());
                                m++;
                                if (guard)
                                    break;
                            }
                            destination.set(dst.points, dst.numPoints);
                        }
                        int k = 0;
                        while (k < holeCount) {
                            destination.items[destination.index + k] = ((SgSimpleIntPoint) last.current().start.at(k).clone());
                            k++;
                            if (guard)
                                break;
                        }
                        dst.mMin += last.current().length;
                        dst.numPoints += holeCount;
                        destination.index += holeCount;
                    }
                    last.index--;
                } while (!guard);
            }
            first.index--;
            if (guard)
                break;
        }
        int count = dst.numPoints;
        // Every written point, sentinels included, gets id 0 and flag SgConstants.NULL_VALUE where
        // those arrays exist.
        if (dst.pointIds != null) {
            int i = 0;
            do {
                if (i >= count)
                    break;
                dst.pointIds[i] = 0L;
                i++;
            } while (!guard);
        }
        if (dst.pointFlags != null) {
            int i = 0;
            do {
                if (i >= count)
                    return 0;
                dst.pointFlags[i] = SgConstants.NULL_VALUE;
                i++;
            } while (!guard);
        }
        return 0;
    }

    /**
     * Reverses count points in place from cursor.index, leaving cursor itself unchanged. Example:
     * count 4 swaps slots 0 and 3, then 1 and 2; count 0 or 1 changes nothing.
     */
    static void reverseRange(PointCursor cursor, int count)
    {
        PointCursor first = new PointCursor();
        PointCursor last = new PointCursor();
        first.set(cursor.items, cursor.index);
        last.set(cursor.items, first.index + count - 1);
        while (first.index < last.index) {
            SgSimpleIntPoint value = (SgSimpleIntPoint) first.current().clone();
            first.items[first.index] = (SgSimpleIntPoint) last.current().clone();
            last.items[last.index] = (SgSimpleIntPoint) value.clone();
            first.index++;
            last.index--;
            if (SgSimpleIntPoint.guard)
                break;
        }
    }
}
