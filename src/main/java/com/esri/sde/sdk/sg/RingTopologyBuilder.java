/*
 * Checks a shape's rings or parts for crossings and overlaps and, where rings only touch at
 * vertices, rebuilds them into outer rings each followed by its holes. prepareShape drives it:
 * buildTopology turns the points into edges (one per closed ring, or one per part), cuts each edge
 * into monotone segments and gathers those under boxed groups. findOverlaps then compares every
 * pair of edges whose boxes meet, sweeping their segments along one axis and handing step pairs to
 * a PairHandler. The handlers leave per-point marks in the topology's buffer and bits in the edge
 * flags, and these decide between rejecting the shape, a plain nesting check, and the rebuild
 * through linkSegmentNeighbors. normalizeRings separately reorders contiguous rings so each is
 * followed by the rings it encloses; failures come back as negative codes and 0 means success,
 * except where a method returns a count.
 */
package com.esri.sde.sdk.sg;

import java.util.Arrays;

class RingTopologyBuilder {
    /**
     * Returns 0 after filling the shape's measures, or the first negative code from a stage.
     * Shapes whose low flag byte is 0, 1 or 2 skip topology entirely. For the rest it builds edges
     * and checks all edge pairs, then either only checks hole placement (no vertex contacts) or
     * rebuilds the rings (contacts found, d3.flagged set). The shape is changed in place by the
     * normalizers and, on the rebuild path, by buildOutputShape.
     */
    static int prepareShape(SgShape shape2) {
        ShapeTopology d3 = new ShapeTopology();
        Chain ichain = new Chain();
        Chain ichain2 = new Chain();
        d3.shape = shape2;
        // d3.shape was just assigned from shape2, so this is the null check on the argument; it
        // comes before normalize touches the shape.
        if (d3.shape == null) {
            return -2002;
        }
        int rc = ShapeNormalizer.normalize(shape2);
        if (rc != 0) {
            return rc;
        }
        // Only the low byte of flags selects the handling; higher bits such as 256, which
        // buildEdges reads, do not affect this switch.
        switch (d3.shape.flags & 255) {
            case 0:
            case 1:
            case 2:
                return computeMeasures(d3);
            default:
                short x2 = 0;
                // polygonMode is 1 only for a low byte of 8. Any other value reaching here keeps
                // 0, which makes buildEdges treat a part as one open edge and makes
                // SegmentPairChecker reject a step shared in reverse.
                if ((d3.shape.flags & 255) == 8) {
                    x2 = 1;
                }
                d3.polygonMode = x2;
                if (d3.polygonMode == 1) {
                    // In polygon mode the rings are normalized before buildTopology, whose ring
                    // walks return -2030 for a ring that does not close.
                    int rc2 = RingNormalizer.normalize(shape2);
                    if (rc2 != 0) {
                        return rc2;
                    }
                }
                // Fills d3 with edges, monotone segments and envelope groups; every later step
                // reads d3.fieldInfo, d3.envelopeInfo and d3.pointInfo as built here.
                int rc3 = buildTopology(d3);
                if (rc3 != 0) {
                    if (d3 != null) {
                        SgConstants.releaseObject(d3);
                    }
                    return rc3;
                }
                if (d3.polygonMode == 1) {
                    // hasDuplicate is set by classifyEdgeChains when any segment gets direction 4
                    // or 5; in polygon mode such a shape is rejected with -2033.
                    if (d3.hasDuplicate == 1) {
                        return -2033;
                    }
                    new SegmentPairChecker();
                    // buildEdges closed each ring by matching x and y only, so with z values the
                    // end point is compared again with z taken into account.
                    if (d3.zValues.items != null) {
                        ichain.set(d3.fieldInfo.items, 0);
                        ichain2.set(d3.fieldInfo.items, d3.fieldInfo.size());
                        // every ring must close on itself, z included
                        for (ichain2.pos = ichain.pos + d3.edgeCount; ichain.pos < ichain2.pos; ichain.pos++) {
                            if (comparePoints(ichain.get().startPoint, ichain.get().endPoint, d3) != 0) {
                                SgConstants.releaseObject(d3);
                                return -2030;
                            }
                        }
                    }
                } else if (d3.zValues.items != null) {
                    new SegmentPairChecker3D();
                } else {
                    new SegmentPairChecker();
                }
                // flagged is raised by findOverlaps when a pair handler sets bit 1 on an edge,
                // meaning edges touch at a vertex; it chooses between the plain path and the ring
                // rebuild below.
                d3.flagged = 0;
                // Compares every pair of edges with overlapping envelopes; on a nonzero code the
                // topology is reset and the shape stays as the normalizers left it.
                int rc4 = findOverlaps(d3);
                if (rc4 != 0) {
                    d3.reset();
                    return rc4;
                }
                if (d3.flagged == 0) {
                    if (d3.polygonMode == 1) {
                        // Without contacts only nesting is checked: removeDuplicateEdges returns a
                        // negative code for a wrongly nested kind 2 edge, or the number of kind 1
                        // edges it could not place inside a kind 2 edge of their own part, and any
                        // such positive count becomes -2031.
                        if (d3.edgeCount > 1 && (rc = removeDuplicateEdges(d3)) != 0) {
                            d3.reset();
                            if (rc > 0) {
                                rc = -2031;
                            }
                            return rc;
                        }
                    }
                    // Topology state is cleared first; computeMeasures reads only d.shape, so
                    // nothing it needs is lost.
                    d3.reset();
                    return computeMeasures(d3);
                }
                // Contacts were found: the rings are split at the marked vertices and retraced,
                // and buildOutputShape rewrites shape2's points before the measures are computed
                // from them.
                int rc5 = linkSegmentNeighbors(d3);
                // The span cache and the topology are released before computeMeasures, which reads
                // only d.shape.
                if (d3.cache != null) {
                    SgConstants.releaseObject(d3.cache);
                }
                if (d3 != null) {
                    SgConstants.releaseObject(d3);
                }
                if (rc5 == 0) {
                    rc5 = computeMeasures(d3);
                }
                // The shape is marked not convex whatever rc5 turned out to be.
                ShapeFlags.setConvex(shape2, false);
                return rc5;
        }
    }

    /**
     * Sizes and fills the topology buffers for shapeBuffer2.shape, then runs buildEdges,
     * classifyEdgeChains and computeEdgeEnvelopes in that order, each reading what the one before
     * stored. The first nonzero code is returned.
     */
    static int buildTopology(ShapeTopology shapeBuffer2) {
        SgShape shape2 = shapeBuffer2.shape;
        Counts ints = new Counts();
        // countSegments also checks ring closure, so a -2030 from it returns before anything is
        // allocated.
        int rc = countSegments(shape2, ints);
        if (rc != 0) {
            return rc;
        }
        // The topology works on the shape's own arrays: points, pointIds (as zValues) and
        // pointFlags (as mValues) are indexed in step, so one point index addresses all three.
        shapeBuffer2.points.set(shape2.points, 0);
        shapeBuffer2.pointTotal = shape2.numPoints;
        shapeBuffer2.zValues.set(shape2.pointIds, 0);
        shapeBuffer2.mValues.set(shape2.pointFlags, 0);
        // One Edge per closed ring (ints.y) in polygon mode, or per part (ints.x) otherwise;
        // taking the larger covers both modes.
        int i = Math.max(ints.x, ints.y);
        shapeBuffer2.fieldInfo.set(new Edge[i], 0);
        int i2 = 0;
        // Every slot gets its own Edge because later stages write into fieldInfo.items[k] fields
        // directly instead of storing new objects.
        while (true) {
            int i3 = i2;
            if (i3 >= i) {
                break;
            }
            shapeBuffer2.fieldInfo.items[i3] = new Edge();
            i2 = i3 + 1;
        }

        // ints.z, the total of countMonotoneRuns over all rings or parts, sizes both the segment
        // array and the group array that classifyEdgeChains and computeEdgeEnvelopes fill.
        shapeBuffer2.envelopeInfo.set(new PartBuffer[ints.z], 0);
        int i4 = 0;
        while (true) {
            int i5 = i4;
            if (i5 >= ints.z) {
                break;
            }
            shapeBuffer2.envelopeInfo.items[i5] = new PartBuffer();
            i4 = i5 + 1;
        }

        shapeBuffer2.pointInfo.set(new EdgeEnvelope[ints.z], 0);
        int i6 = 0;
        while (true) {
            int i7 = i6;
            if (i7 >= ints.z) {
                break;
            }
            shapeBuffer2.pointInfo.items[i7] = new EdgeEnvelope();
            i6 = i7 + 1;
        }

        // One mark byte per point, all 0 at first; buildEdges writes 16 at separators and the pair
        // handlers write 1 and 4 at contact points, which splitRingSegments reads later.
        shapeBuffer2.buffer = new byte[shapeBuffer2.pointTotal];
        // buildEdges must run first: it sets fieldInfo entries and edgeCount, which the next two
        // stages walk.
        int rc2 = buildEdges(shapeBuffer2);
        if (rc2 != 0) {
            return rc2;
        }
        int rc3 = classifyEdgeChains(shapeBuffer2);
        if (rc3 != 0) {
            return rc3;
        }
        int rc4 = computeEdgeEnvelopes(shapeBuffer2);
        if (rc4 != 0) {
            return rc4;
        }
        return 0;
    }

    /**
     * Walks the shape's parts without changing them and fills ints: x with the number of parts, y
     * with the number of closed rings (counted only for a low flag byte of 8) and z with the sum
     * of countMonotoneRuns over each ring or part. Example with low byte 8: points
     * A,B,C,A,S,D,E,F,D where S is a separator give x = 2 and y = 2. Returns -2030 when a ring
     * never comes back to its first point.
     */
    static int countSegments(SgShape shape2, Counts ints) {
        PointCursor bpts = new PointCursor();
        PointCursor apts = new PointCursor();
        PointCursor cpts = new PointCursor();
        PointCursor bpts2 = new PointCursor();
        LongBuffer dbuf = new LongBuffer();
        bpts.set(shape2.points, 0);
        // cpts marks the last point, not one past it, so the scan below can stop on it when the
        // last part has no separator after it.
        cpts.set(shape2.points, shape2.numPoints - 1);
        ints.z = 0;
        ints.y = 0;
        ints.x = 0;
        while (bpts.index < cpts.index) {
            // Scans to the next point for which isSentinelZero holds, or to the last point;
            // stepping back one leaves bpts2 on the part's last real point.
            for (bpts2.set(bpts.items, bpts.index + 1); bpts2.index < cpts.index && !SgConstants.isSentinelZero(bpts2.current()); bpts2.index++) {
            }
            if (bpts2.index < cpts.index) {
                bpts2.index--;
            }
            ints.x++;
            while (bpts.index < bpts2.index) {
                // A ring ends at the first later point with the same x and y as its start; with
                // indexes 0..3 holding A,B,C,A the match is index 3, and apts then moves to 4,
                // where the next ring starts.
                if ((shape2.flags & 255) == 8) {
                    for (apts.set(bpts.items, bpts.index + 1); apts.index <= bpts2.index && (bpts.current().x != apts.current().x || bpts.current().y != apts.current().y); apts.index++) {
                    }
                    if (apts.index > bpts2.index) {
                        return -2030;
                    }
                    ints.y++;
                    apts.index++;
                } else {
                    // Other shapes count the whole part as a single run.
                    apts.index = bpts2.index + 1;
                }
                if (shape2.pointIds != null) {
                    // dbuf is aligned with bpts on pointIds, or left without items when the shape
                    // has none.
                    dbuf.set(shape2.pointIds, bpts.index);
                } else {
                    dbuf.items = null;
                }
                ints.z += PolygonMath.countMonotoneRuns(bpts, dbuf, apts.index - bpts.index);
                bpts.index = apts.index;
            }
            // Adding 2 steps over the separator that follows the part.
            bpts.index = bpts2.index + 2;
        }
        return 0;
    }

    /**
     * Turns the copied points into Edge records: in polygon mode one per closed ring, with its
     * signed trapezoidTerm area and kind 2 for a positive area or 1 otherwise; outside polygon
     * mode one per part. Each edge records its point range, its own position as edgeIdx and the
     * index of its part as ringID; partCount ends as the number of parts walked.
     */
    static int buildEdges(ShapeTopology shapeBuffer2) {
        SgShape shape2 = shapeBuffer2.shape;
        PointCursor bpts = new PointCursor();
        PointCursor bpts2 = new PointCursor();
        PointCursor bpts3 = new PointCursor();
        PointCursor vp = new PointCursor();
        int i = 0;
        bpts.set(shapeBuffer2.points.items, 0);
        bpts2.set(shapeBuffer2.points.items, 0);
        vp.set(shapeBuffer2.points.items, 0);
        bpts3.set(shapeBuffer2.points.items, shapeBuffer2.pointTotal);
        shapeBuffer2.edgeCount = 0;
        while (bpts.index < bpts3.index) {
            // With bit 256 set, parts are cut at separator points and each separator's mark
            // becomes 16, so splitRingSegments never starts a span there; without it all points
            // form one part.
            if ((shape2.flags & 256) != 0) {
                for (vp.index = bpts.index + 1; vp.index < bpts3.index && !SgConstants.isSentinelZero(vp.current()); vp.index++) {
                }
                if (vp.index < bpts3.index) {
                    shapeBuffer2.buffer[vp.index] = 16;
                    vp.index--;
                }
            } else {
                vp.index = bpts3.index;
            }
            while (bpts.index < vp.index) {
                if (shapeBuffer2.polygonMode != 0) {
                    // bpts2 stops on the first point after bpts with equal x and y, which closes
                    // the ring; -2030 follows when it lands beyond the part.
                    for (bpts2.index = bpts.index + 1; bpts.index <= vp.index && (bpts.current().x != bpts2.current().x || bpts.current().y != bpts2.current().y); bpts2.index++) {
                    }
                    if (bpts2.index > vp.index) {
                        return -2030;
                    }
                    // The area's sign sets kind: an area of 2.5 gives kind 2, an area of -2.5 or 0
                    // gives kind 1.
                    shapeBuffer2.fieldInfo.items[shapeBuffer2.edgeCount].area = PolygonMath.trapezoidTerm(bpts, bpts2);
                    shapeBuffer2.fieldInfo.items[shapeBuffer2.edgeCount].kind = shapeBuffer2.fieldInfo.items[shapeBuffer2.edgeCount].area > 0.0d ? (short) 2 : (short) 1;
                } else {
                    bpts2.index = vp.index - 1;
                }
                shapeBuffer2.fieldInfo.items[shapeBuffer2.edgeCount].startPoint.set(bpts.items, bpts.index);
                shapeBuffer2.fieldInfo.items[shapeBuffer2.edgeCount].endPoint.set(bpts2.items, bpts2.index);
                // bpts2 moves past the closing point, so the next ring starts right after it.
                bpts2.index++;
                shapeBuffer2.fieldInfo.items[shapeBuffer2.edgeCount].edgeIdx = (short) shapeBuffer2.edgeCount;
                shapeBuffer2.fieldInfo.items[shapeBuffer2.edgeCount].ringID = (short) i;
                shapeBuffer2.fieldInfo.items[shapeBuffer2.edgeCount].envelope = new ENVELOPE(0, 0, 0, 0);
                shapeBuffer2.edgeCount++;
                bpts.index = bpts2.index;
            }
            // Skips the separator after the part; ringID here is the part index counted from 0,
            // which removeDuplicateEdges compares.
            bpts.index = vp.index + 2;
            i++;
        }
        shapeBuffer2.partCount = i;
        return 0;
    }

    /**
     * Cuts each edge's point range into segments along which x and y each move only one way, or,
     * for directions 4 and 5, x and y stay fixed while z moves one way. Each segment stores its
     * start and end point, its direction and its edge index; each edge stores the range of
     * segments it owns in segments and segmentEnd. Segments are written consecutively over all
     * edges, and every segment covers at least one step, so the segments of an edge join end to
     * start.
     */
    static int classifyEdgeChains(ShapeTopology d) {
        PointCursor cur = new PointCursor();
        PointCursor end = new PointCursor();
        EdgeSegmentList segments = new EdgeSegmentList();
        LongBuffer z = new LongBuffer();
        segments.set(d.envelopeInfo.items, 0);
        d.hasDuplicate = 0;
        for (int i = 0; i < d.edgeCount; i++) {
            d.fieldInfo.items[i].segments.set(segments.items, segments.pos);
            cur.set(d.fieldInfo.items[i].startPoint.items, d.fieldInfo.items[i].startPoint.index);
            end.set(d.fieldInfo.items[i].endPoint.items, d.fieldInfo.items[i].endPoint.index);
            while (cur.index < end.index) {
                segments.items[segments.pos].start.set(cur.items, cur.index);
                // Direction comes from the signs of the first step's dx, dy and dz; dz stays 0
                // when there are no z values.
                long dx = cur.at(1).x - cur.current().x;
                long dy = cur.at(1).y - cur.current().y;
                long dz = 0;
                if (d.zValues.items != null) {
                    // z is placed at the segment start on each pass, so cases 4 and 5 below
                    // compare the z values of the points cur is on.
                    z.set(d.zValues.items, cur.index);
                    long dz2 = z.get(1) - z.current();
                    z.index++;
                    dz = dz2;
                }
                segments.items[segments.pos].direction = (short) SgConstants.compareSigns(dx, dy, dz);
                segments.items[segments.pos].edgeIndex = (short) i;
                cur.index++;
                // extend the segment over the following points running in the same direction
                switch (segments.get().direction) {
                    // Direction 0 continues while x strictly rises and y does not fall: if the
                    // step from (0,0) to (2,1) got direction 0, then (3,3) extends it and (1,4)
                    // lowers x, so the segment ends at (3,3).
                    case 0:
                        while (cur.index < end.index && cur.at(1).x > cur.current().x && cur.at(1).y >= cur.current().y) {
                            cur.index++;
                        }
                        break;
                    // Directions 1, 2 and 3 follow the same pattern turned a quarter each time:
                    // one coordinate changes strictly and the other never moves the opposite way,
                    // so (d + 2) % 4 is the direction running against d.
                    case 1:
                        while (cur.index < end.index && cur.at(1).x <= cur.current().x && cur.at(1).y > cur.current().y) {
                            cur.index++;
                        }
                        break;
                    case 2:
                        while (cur.index < end.index && cur.at(1).x < cur.current().x && cur.at(1).y <= cur.current().y) {
                            cur.index++;
                        }
                        break;
                    case 3:
                        while (cur.index < end.index && cur.at(1).x >= cur.current().x && cur.at(1).y < cur.current().y) {
                            cur.index++;
                        }
                        break;
                    case 4:
                        // Directions 4 and 5 continue while x and y repeat and z keeps falling (4)
                        // or does not fall (5); either one marks the topology as having
                        // duplicates.
                        for (d.hasDuplicate = 1; cur.index < end.index && cur.at(1).x == cur.current().x && cur.at(1).y == cur.current().y && z.items[cur.index + 1] < z.items[cur.index]; cur.index++) {
                        }
                        break;
                    case 5:
                        for (d.hasDuplicate = 1; cur.index < end.index && cur.at(1).x == cur.current().x && cur.at(1).y == cur.current().y && z.items[cur.index + 1] >= z.items[cur.index]; cur.index++) {
                        }
                        break;
                }
                segments.items[segments.pos].end.set(cur.items, cur.index);
                segments.pos++;
            }
            d.fieldInfo.items[i].segmentEnd.set(segments.items, segments.pos);
        }
        d.segmentCount = segments.pos;
        return 0;
    }

    /**
     * Groups each edge's consecutive segments into EdgeEnvelope records with a bounding box and
     * sets each edge's envelope to the union of its group boxes. A planar group grows until a
     * segment runs opposite to one already in it or a z-only segment appears; a z-only group takes
     * the following segments of the same direction. Groups let the overlap and point-in-ring tests
     * drop whole runs of segments with one box test, and groupCount ends as the number of groups
     * written.
     */
    static int computeEdgeEnvelopes(ShapeTopology d) {
        Chain ptr_ep = new Chain();
        Chain bptr_ep = new Chain();
        EdgeGroup eg2 = new EdgeGroup();
        EdgeSegmentList seg = new EdgeSegmentList();
        EdgeSegmentList seg2 = new EdgeSegmentList();
        boolean[] map = new boolean[4];
        eg2.set(d.pointInfo.items, 0);
        ptr_ep.set(d.fieldInfo.items, 0);
        bptr_ep.set(d.fieldInfo.items, d.edgeCount);
        while (ptr_ep.pos < bptr_ep.pos) {
            SgConstants.SG_MAKE_EMPTY_ENVELOPE(ptr_ep.get().envelope);
            seg.set(ptr_ep.get().segments.items, ptr_ep.get().segments.pos);
            seg2.set(ptr_ep.get().segmentEnd.items, ptr_ep.get().segmentEnd.pos);
            ptr_ep.items[ptr_ep.pos].groupStart.set(eg2.items, eg2.pos);
            boolean first = true;
            while (seg.pos < seg2.pos) {
                eg2.items[eg2.pos].envelope = new ENVELOPE(0, 0, 0, 0);
                // The first segment's two end points give the starting box; later segments begin
                // on the previous end, so only their end points need adding.
                eg2.items[eg2.pos].envelope.minX = Math.min(seg.get().start.current().x, seg.get().end.current().x);
                eg2.items[eg2.pos].envelope.maxX = Math.max(seg.get().start.current().x, seg.get().end.current().x);
                eg2.items[eg2.pos].envelope.minY = Math.min(seg.get().start.current().y, seg.get().end.current().y);
                eg2.items[eg2.pos].envelope.maxY = Math.max(seg.get().start.current().y, seg.get().end.current().y);
                eg2.items[eg2.pos].start.set(seg.items, seg.pos);
                // A z-only group ends at the first segment whose direction differs from the one
                // before it.
                if (seg.get().direction >= 4) {
                    seg.pos++;
                    while (true) {
                        if (seg.pos >= seg2.pos) {
                            break;
                        } else if (seg.get().direction != seg.getAt(-1).direction) {
                            break;
                        } else {
                            seg.pos++;
                        }
                    }
                } else {
                    // map records which of the four planar directions the group already holds.
                    for (int modSubktr = 0; modSubktr < 4; modSubktr++) {
                        map[modSubktr] = false;
                    }
                    map[seg.get().direction] = true;
                    // a group ends before a segment that runs against one already in it
                    while (true) {
                        if (seg.pos >= seg2.pos) {
                            break;
                        } else if (seg.get().direction >= 4) {
                            break;
                        } else if (map[(seg.get().direction + 2) % 4]) {
                            break;
                        } else {
                            map[seg.get().direction] = true;
                            // else-if is enough because the box already holds the group's first
                            // point, so one new x cannot lie both below minX and above maxX.
                            if (seg.get().end.current().x < eg2.get().envelope.minX) {
                                eg2.items[eg2.pos].envelope.minX = seg.get().end.current().x;
                            } else if (seg.get().end.current().x > eg2.get().envelope.maxX) {
                                eg2.items[eg2.pos].envelope.maxX = seg.get().end.current().x;
                            }
                            if (seg.get().end.current().y < eg2.get().envelope.minY) {
                                eg2.items[eg2.pos].envelope.minY = seg.get().end.current().y;
                            } else if (seg.get().end.current().y > eg2.get().envelope.maxY) {
                                eg2.items[eg2.pos].envelope.maxY = seg.get().end.current().y;
                            }
                            seg.pos++;
                        }
                    }
                }
                eg2.items[eg2.pos].end.set(seg.items, seg.pos);
                if (first) {
                    // The first group's box becomes the edge box; later groups only widen it.
                    ptr_ep.get().envelope = eg2.get().envelope;
                } else {
                    if (eg2.get().envelope.minX < ptr_ep.get().envelope.minX) {
                        ptr_ep.items[ptr_ep.pos].envelope.minX = eg2.get().envelope.minX;
                    }
                    if (eg2.get().envelope.maxX > ptr_ep.get().envelope.maxX) {
                        ptr_ep.items[ptr_ep.pos].envelope.maxX = eg2.get().envelope.maxX;
                    }
                    if (eg2.get().envelope.minY < ptr_ep.get().envelope.minY) {
                        ptr_ep.items[ptr_ep.pos].envelope.minY = eg2.get().envelope.minY;
                    }
                    if (eg2.get().envelope.maxY > ptr_ep.get().envelope.maxY) {
                        ptr_ep.items[ptr_ep.pos].envelope.maxY = eg2.get().envelope.maxY;
                    }
                }
                eg2.pos++;
                first = false;
            }
            ptr_ep.items[ptr_ep.pos].groupEnd.set(eg2.items, eg2.pos);
            ptr_ep.pos++;
        }
        d.groupCount = eg2.pos - d.pointInfo.pos;
        return 0;
    }

    /**
     * Visits every unordered pair of edges, an edge paired with itself included, and passes pairs
     * whose envelopes overlap to checkEdgePairOverlap; a nonzero code stops the scan. In polygon
     * mode the first edge's flags are then read: bit 8 or 2 ends with -2035 and bit 1 sets
     * d.flagged. With 3 edges the pairs are (0,0), (0,1), (0,2), (1,1), (1,2), (2,2).
     */
    static int findOverlaps(ShapeTopology d) {
        Chain ptr_ep = new Chain();
        Chain bptr_ep = new Chain();
        Chain ptr_ep2 = new Chain();
        Chain bptr_ep2 = new Chain();
        ptr_ep.set(d.fieldInfo.items, 0);
        bptr_ep.set(d.fieldInfo.items, d.edgeCount);
        bptr_ep2.set(d.fieldInfo.items, d.edgeCount);
        for (ptr_ep.pos = 0; ptr_ep.pos < bptr_ep.pos; ptr_ep.pos++) {
            ptr_ep2.set(ptr_ep.items, 0);
            for (ptr_ep2.pos = ptr_ep.pos; ptr_ep2.pos < bptr_ep2.pos; ptr_ep2.pos++) {
                // Boxes overlap when each one's minimum is at most the other's maximum on both
                // axes; touching boxes count, so edges meeting at a single point are still
                // compared.
                if (ptr_ep.get().envelope.minX <= ptr_ep2.get().envelope.maxX && ptr_ep.get().envelope.minY <= ptr_ep2.get().envelope.maxY && ptr_ep.get().envelope.maxX >= ptr_ep2.get().envelope.minX && ptr_ep.get().envelope.maxY >= ptr_ep2.get().envelope.minY) {
                    int rc = checkEdgePairOverlap(ptr_ep, ptr_ep2, d);
                    if (rc != 0) {
                        return rc;
                    }
                    if (d.polygonMode != 0) {
                        if ((ptr_ep.get().flags & 8) != 0 || (ptr_ep.get().flags & 2) != 0) {
                            return -2035;
                        }
                        if ((ptr_ep.get().flags & 1) != 0) {
                            d.flagged = 1;
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Compares the envelope groups of two edges and, within groups whose boxes meet, each segment
     * of the first with every segment of the second whose box meets it; those segment pairs go to
     * sweepSegmentPairs. For an edge against itself only later groups are paired with the current
     * one, so each group pair is seen once and no group meets itself. Returns the first nonzero
     * code from the sweep, or 0.
     */
    static int checkEdgePairOverlap(Chain ep1, Chain ep2, ShapeTopology d) {
        EdgeGroup aeg = new EdgeGroup();
        EdgeGroup beg = new EdgeGroup();
        EdgeGroup aeg2 = new EdgeGroup();
        EdgeGroup beg2 = new EdgeGroup();
        EdgeSegmentList as = new EdgeSegmentList();
        EdgeSegmentList bs = new EdgeSegmentList();
        EdgeSegmentList as2 = new EdgeSegmentList();
        EdgeSegmentList bs2 = new EdgeSegmentList();
        ENVELOPE iEnv = new ENVELOPE();
        aeg.set(ep1.get().groupStart.items, ep1.get().groupStart.pos);
        aeg2.set(ep1.get().groupEnd.items, ep1.get().groupEnd.pos);
        beg2.set(ep2.get().groupEnd.items, ep2.get().groupEnd.pos);
        // Self-comparison stops one group early because the last group has no later group to pair
        // with.
        if (ep1.pos == ep2.pos) {
            aeg2.pos--;
        }
        while (aeg.pos < aeg2.pos) {
            if (ep1.pos == ep2.pos) {
                beg.set(aeg.items, aeg.pos + 1);
            } else {
                beg.set(ep2.get().groupStart.items, ep2.get().groupStart.pos);
            }
            while (beg.pos < beg2.pos) {
                if (aeg.get().envelope.minX <= beg.get().envelope.maxX && aeg.get().envelope.minY <= beg.get().envelope.maxY && aeg.get().envelope.maxX >= beg.get().envelope.minX && aeg.get().envelope.maxY >= beg.get().envelope.minY) {
                    as.set(aeg.get().start.items, aeg.get().start.pos);
                    as2.set(aeg.get().end.items, aeg.get().end.pos);
                    while (as.pos < as2.pos) {
                        iEnv.minX = Math.min(as.get().start.current().x, as.get().end.current().x);
                        iEnv.maxX = Math.max(as.get().start.current().x, as.get().end.current().x);
                        iEnv.minY = Math.min(as.get().start.current().y, as.get().end.current().y);
                        iEnv.maxY = Math.max(as.get().start.current().y, as.get().end.current().y);
                        bs.set(beg.get().start.items, beg.get().start.pos);
                        // skip the segment that merely continues from the current one
                        if (as.get().end.index == bs.get().start.index) {
                            // A planar segment keeps the segment that follows it only when that
                            // one runs exactly opposite, so a fold back along the same line is
                            // still swept; a z-only segment keeps a following z-only one.
                            if (as.get().direction < 4) {
                                if (bs.get().direction > 3 || bs.get().direction != ((as.get().direction + 2) % 4)) {
                                    bs.pos++;
                                }
                            } else if (bs.get().direction < 4) {
                                bs.pos++;
                            }
                        }
                        bs2.set(beg.get().end.items, beg.get().end.pos);
                        while (bs.pos < bs2.pos) {
                            // The same min/max overlap test as for envelopes, applied to the a
                            // segment's box and the b segment's box.
                            if (iEnv.minX <= Math.max(bs.get().start.current().x, bs.get().end.current().x) && iEnv.maxX >= Math.min(bs.get().start.current().x, bs.get().end.current().x) && iEnv.minY <= Math.max(bs.get().start.current().y, bs.get().end.current().y) && iEnv.maxY >= Math.min(bs.get().start.current().y, bs.get().end.current().y)) {
                                int rc = sweepSegmentPairs(as, bs, d);
                                if (rc != 0) {
                                    return rc;
                                }
                            }
                            bs.pos++;
                        }
                        as.pos++;
                    }
                }
                beg.pos++;
            }
            aeg.pos++;
        }
        return 0;
    }

    /**
     * Finds the steps of two monotone segments that could touch by sweeping both along one axis,
     * like merging two sorted lists, and hands each step pair whose ranges interleave to
     * SegmentPairChecker. Pairs of two z-only segments go to sweepEdgeSegments instead.
     * Coordinates are copied into ha and hb as x,y pairs, and ma and mb map a local point number
     * back to its index among the shape's points.
     */
    static int sweepSegmentPairs(EdgeSegmentList as, EdgeSegmentList bs, ShapeTopology d) {
        PairHandler sopas = new SegmentPairChecker();
        int astep = 2;
        int bstep = 2;
        PointCursor ap = new PointCursor();
        PointCursor bp = new PointCursor();
        if (as.get().direction > 3 && bs.get().direction > 3) {
            return sweepEdgeSegments(as, bs, d);
        }
        // Two numbers per point: a segment over points 10 to 12 gives acount 6, and ahi 4 is the x
        // slot of its last point.
        int acount = ((as.get().end.index - as.get().start.index) + 1) * 2;
        int bcount = ((bs.get().end.index - bs.get().start.index) + 1) * 2;
        long[] ha = new long[acount];
        long[] hb = new long[bcount];
        int i = 0;
        int k = as.get().start.index;
        while (i < acount) {
            ha[i++] = as.get().start.items[k].x;
            ha[i++] = as.get().start.items[k].y;
            k++;
        }
        int j = 0;
        int l = bs.get().start.index;
        while (j < bcount) {
            hb[j++] = bs.get().start.items[l].x;
            hb[j++] = bs.get().start.items[l].y;
            l++;
        }
        int alo = 0;
        int ahi = acount - 2;
        int blo = 0;
        int bhi = bcount - 2;
        int[] ma = new int[acount / 2];
        int[] mb = new int[bcount / 2];
        for (int i9 = 0; i9 < acount / 2; i9++) {
            ma[i9] = as.get().start.index + i9;
        }
        for (int i10 = 0; i10 < bcount / 2; i10++) {
            mb[i10] = bs.get().start.index + i10;
        }
        // sweep along x (0) or y (1)
        int axis = as.get().direction < 4 ? as.get().direction % 2 : bs.get().direction % 2;
        // Even directions change x strictly and odd ones y, so direction % 2 picks the axis along
        // which the segment's points are strictly ordered; for axis 1 every cursor moves to the y
        // slot of its point.
        if (axis != 0) {
            alo++;
            ahi++;
            blo++;
            bhi++;
        }
        int boff = axis;
        int aoff = axis;
        // A segment that runs toward lower values on the axis is walked backwards: lo and hi swap,
        // the step becomes -2, and the offset grows by 2 so that lo - off still points at the x
        // slot of the lower-indexed end of the current step.
        if (ha[alo] > ha[ahi]) {
            int t = ahi;
            ahi = alo;
            alo = t;
            astep = -2;
            aoff += 2;
        }
        if (hb[blo] > hb[bhi]) {
            int t = bhi;
            bhi = blo;
            blo = t;
            bstep = -2;
            boff += 2;
        }
        // Moves forward whichever segment starts lower until its next point reaches the other's
        // start, so the sweep begins where both ranges overlap.
        if (ha[alo] < hb[blo]) {
            while (alo != ahi && ha[alo + astep] < hb[blo]) {
                alo += astep;
            }
        } else if (hb[blo] < ha[alo]) {
            while (blo != bhi && hb[blo + bstep] < ha[alo]) {
                blo += bstep;
            }
        }
        // Example along x: a at 0,2,5 and b at 1,3,4 give the step pairs (0-2, 1-3), (2-5, 1-3)
        // and (2-5, 3-4); the loop stops when either side reaches its last point or the ranges
        // stop overlapping.
        while (alo != ahi && blo != bhi && ha[alo] <= hb[bhi] && hb[blo] <= ha[ahi]) {
            GeomPoint a1 = new GeomPoint(new Point2D(ha[alo - aoff], ha[(alo - aoff) + 1]), new Point2D(ha[(alo - aoff) + 2], ha[(alo - aoff) + 3]));
            GeomPoint b1 = new GeomPoint(new Point2D(hb[blo - boff], hb[(blo - boff) + 1]), new Point2D(hb[(blo - boff) + 2], hb[(blo - boff) + 3]));
            ap.set(as.get().start.items, ma[(alo - aoff) / 2]);
            bp.set(bs.get().start.items, mb[(blo - boff) / 2]);
            GeomPoint apts = new GeomPoint(ap);
            GeomPoint bpts = new GeomPoint(bp);
            if (java.lang.Math.max(a1.start.x, a1.end.x) >= java.lang.Math.min(b1.start.x, b1.end.x) && java.lang.Math.min(a1.start.x, a1.end.x) <= java.lang.Math.max(b1.start.x, b1.end.x) && java.lang.Math.max(a1.start.y, a1.end.y) >= java.lang.Math.min(b1.start.y, b1.end.y) && java.lang.Math.min(a1.start.y, a1.end.y) <= java.lang.Math.max(b1.start.y, b1.end.y) && (ap.index < 0 || bp.index < 0)) {
                System.out.println("apts.ptr, bpts.ptr " + ap.index + ", " + bp.index);
            }
            // ap.index and bp.index are the global indexes of the step starts, which the handler
            // uses for z lookups and for the marks in d.buffer.
            int rc2 = sopas.handle(apts, bpts, as.get().edgeIndex, bs.get().edgeIndex, d, ap.index, bp.index);
            if (rc2 != 0) {
                return rc2;
            }
            // On a tie b advances unless its next point is its last, in which case a advances, so
            // b's final step can still be paired with a's next step.
            if (ha[alo + astep] == hb[blo + bstep]) {
                if (blo + bstep == bhi) {
                    alo += astep;
                } else {
                    blo += bstep;
                }
            } else if (ha[alo + astep] < hb[blo + bstep]) {
                alo += astep;
            } else {
                blo += bstep;
            }
        }
        return 0;
    }

    /**
     * Sweep for two z-only segments: the same merge as sweepSegmentPairs, but ordered by the
     * values in d.zValues with one slot per point and a step of plus or minus 1. Each step pair
     * whose x,y boxes overlap goes to SegmentPairChecker with the steps' global point indexes, and
     * the first nonzero code is returned.
     */
    static int sweepEdgeSegments(EdgeSegmentList as, EdgeSegmentList bs, ShapeTopology d) {
        LongBuffer aa = new LongBuffer();
        LongBuffer ab = new LongBuffer();
        LongBuffer ba = new LongBuffer();
        LongBuffer bb = new LongBuffer();
        LongBuffer t = new LongBuffer();
        int astep = 1;
        int bstep = 1;
        int aoff = 0;
        int boff = 0;
        PairHandler pair2DChecker = new SegmentPairChecker();
        // Point indexes are taken relative to d.points.index for zValues and converted back when
        // reading d.points below.
        aa.set(d.zValues.items, as.get().start.index - d.points.index);
        ab.set(d.zValues.items, as.get().end.index - d.points.index);
        ba.set(d.zValues.items, bs.get().start.index - d.points.index);
        bb.set(d.zValues.items, bs.get().end.index - d.points.index);
        // A segment whose z falls is walked backwards, with aoff 1 so the step read is the one
        // ending at the current point.
        if (aa.current() > ab.current()) {
            t.index = ab.index;
            ab.index = aa.index;
            aa.index = t.index;
            astep = -1;
            aoff = 1;
        }
        if (ba.current() > bb.current()) {
            t.index = bb.index;
            bb.index = ba.index;
            ba.index = t.index;
            bstep = -1;
            boff = 1;
        }
        if (aa.current() < ba.current()) {
            while (aa.index != ab.index && aa.items[aa.index + astep] < ba.items[ba.index]) {
                aa.index += astep;
            }
        } else if (ba.current() < aa.current()) {
            while (ba.index != bb.index && ba.items[ba.index + bstep] < aa.items[aa.index]) {
                ba.index += bstep;
            }
        }
        while (aa.index != ab.index && ba.index != bb.index && aa.current() <= bb.current() && ba.current() <= ab.items[bb.index]) {
            int i = aa.index - aoff + d.points.index;
            int j = ba.index - boff + d.points.index;
            GeomPoint apts = new GeomPoint(d.points.items[i], d.points.items[i + 1]);
            GeomPoint bpts = new GeomPoint(d.points.items[j], d.points.items[j + 1]);
            int rc = 0;
            if (java.lang.Math.max(apts.start.x, apts.end.x) >= java.lang.Math.min(bpts.start.x, bpts.end.x) && java.lang.Math.min(apts.start.x, apts.end.x) <= java.lang.Math.max(bpts.start.x, bpts.end.x) && java.lang.Math.max(apts.start.y, apts.end.y) >= java.lang.Math.min(bpts.start.y, bpts.end.y) && java.lang.Math.min(apts.start.y, apts.end.y) <= java.lang.Math.max(bpts.start.y, bpts.end.y) && (rc = pair2DChecker.handle(apts, bpts, as.get().edgeIndex, bs.get().edgeIndex, d, i, j)) != 0) {
                return rc;
            }
            if (aa.items[aa.index + astep] == ba.items[ba.index + bstep]) {
                if (ba.index + bstep == bb.index) {
                    aa.index += astep;
                } else {
                    ba.index += bstep;
                }
            } else if (aa.items[aa.index + astep] < ba.items[ba.index + bstep]) {
                aa.index += astep;
            } else {
                ba.index += bstep;
            }
        }
        return 0;
    }

    /**
     * Orders two points by x, then y, then z when the topology has z values, returning -1, 0 or 1;
     * every caller in this class only tests the result against 0. z is looked up by each cursor's
     * index, so both cursors must index arrays laid out like zValues. Example: (3,5) against (3,7)
     * gives -1 from the y test.
     */
    static int comparePoints(PointCursor first, PointCursor second, ShapeTopology d) {
        if (first.current().x != second.current().x) {
            return first.current().x > second.current().x ? 1 : -1;
        } else if (first.current().y != second.current().y) {
            return first.current().y > second.current().y ? 1 : -1;
        } else if (d.zValues.items != null) {
            long z = d.zValues.items[first.index] - d.zValues.items[second.index];
            if (z != 0) {
                return z > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Checks ring nesting after sorting the edges with GMagnitudeComparator: from the last edge
     * backwards, a probe point on each edge is tested against later edges whose envelope encloses
     * its own, and the first enclosing edge found decides. A kind 2 edge whose first enclosing
     * edge is not a kind 1 edge of another part returns -2034; a kind 1 edge is placed only when
     * that edge is kind 2 of the same part, and is otherwise set to kind 0 and counted. The edges
     * are re-sorted with GOrdinalComparator and the count returned.
     */
    static int removeDuplicateEdges(ShapeTopology d) {
        Chain outer = new Chain();
        Chain inner = new Chain();
        Chain last = new Chain();
        int changes = 0;
        SgSimpleIntPoint tmp = new SgSimpleIntPoint();
        PointCursor p1 = new PointCursor();
        PointCursor p2 = new PointCursor();
        outer.set(d.fieldInfo.items, 0);
        inner.set(d.fieldInfo.items, 0);
        last.set(d.fieldInfo.items, d.fieldInfo.size());
        GMagnitudeComparator gcmp = new GMagnitudeComparator();
        Arrays.sort(d.fieldInfo.items, gcmp);
        last.pos = d.edgeCount - 1;
        outer.pos = last.pos;
        while (outer.pos >= 0) {
            p1.set(outer.get().startPoint.items, outer.get().startPoint.index);
            p2.set(outer.get().endPoint.items, outer.get().endPoint.index);
            long dx;
            long dy;
            // probe point: midpoint of the first segment that has one
            do {
                // Halves use integer division: a step from (0,0) to (1,0) gives dx 0 and dy 0, so
                // the loop moves on; a following step from (1,0) to (5,2) gives the probe (3,1).
                dx = (p1.at(1).x - p1.current().x) / 2;
                dy = (p1.at(1).y - p1.current().y) / 2;
                tmp.x = p1.current().x + dx;
                tmp.y = p1.current().y + dy;
                p1.index++;
            } while (p1.index < p2.index && dx == 0 && dy == 0);
            boolean isAccounted = false;
            inner.pos = outer.pos + 1;
            while (inner.pos <= last.pos) {
                // The envelope test is a cheap filter and pointInPolygon decides with the probe;
                // every branch below breaks, so only the first enclosing edge matters.
                if (outer.get().kind != 0 && outer.get().envelope.minX >= inner.get().envelope.minX && outer.get().envelope.minY >= inner.get().envelope.minY && outer.get().envelope.maxX <= inner.get().envelope.maxX && outer.get().envelope.maxY <= inner.get().envelope.maxY && pointInPolygon(inner.get(), tmp) != 0) {
                    if (outer.get().kind == 2) {
                        if (inner.get().kind == 1 && outer.get().ringID != inner.get().ringID) {
                            break;
                        }
                        return -2034;
                    }
                    if (inner.get().kind != 2 || outer.get().ringID != inner.get().ringID) {
                        break;
                    }
                    isAccounted = true;
                    break;
                }
                inner.pos++;
            }
            // kind 0 marks a kind 1 edge that no kind 2 edge of its part encloses; prepareShape
            // turns any positive count into -2031.
            if (outer.get().kind == 1 && !isAccounted) {
                outer.get().kind = 0;
                changes++;
            }
            outer.pos--;
        }
        Arrays.sort(d.fieldInfo.items, new GOrdinalComparator());
        return changes;
    }

    // crossing-parity test: 1 when p lies inside the edge's ring
    static int pointInPolygon(Edge e, SgSimpleIntPoint p) {
        // gf flips between 0 and 1 for each step crossed by a ray from p toward lower x; steps
        // count on the half-open y range from min to max, so a ray through a shared vertex is
        // counted once.
        int gf = 0;
        EdgeGroup g0 = new EdgeGroup();
        EdgeSegmentList s0 = new EdgeSegmentList();
        PointCursor pts = new PointCursor();
        SgSimpleIntPoint from = new SgSimpleIntPoint();
        SgSimpleIntPoint to = new SgSimpleIntPoint();
        new GeomPoint(from, to);
        GeomPoint segs = new GeomPoint(from, to);
        g0.set(e.groupStart.items, e.groupStart.pos);
        s0.set(e.segments.items, e.segments.pos);
        pts.set(e.startPoint.items, e.startPoint.index);
        for (g0.pos = e.groupStart.pos; g0.pos < e.groupEnd.pos; g0.pos++) {
            // A group is skipped unless p.y lies in its box's y range (top excluded) and p.x is at
            // or right of its minX.
            if (p.y < g0.get().envelope.maxY && p.y >= g0.get().envelope.minY && p.x >= g0.get().envelope.minX) {
                for (s0.pos = g0.get().start.pos; s0.pos < g0.get().end.pos; s0.pos++) {
                    if (p.y < java.lang.Math.max(s0.get().start.current().y, s0.get().end.current().y) && p.y >= java.lang.Math.min(s0.get().start.current().y, s0.get().end.current().y) && p.x >= java.lang.Math.min(s0.get().start.current().x, s0.get().end.current().x)) {
                        // A segment lying wholly at or left of p crosses the ray once, since it
                        // moves only one way in y, so no per-step test is needed.
                        if (p.x >= java.lang.Math.max(s0.get().start.current().x, s0.get().end.current().x)) {
                            gf = 1 - gf;
                        } else {
                            for (pts.index = s0.get().start.index; pts.index < s0.get().end.index; pts.index++) {
                                GeomPoint seg = new GeomPoint(pts.current(), pts.at(1));
                                if (java.lang.Math.min(seg.start.x, seg.end.x) <= p.x && java.lang.Math.max(seg.start.y, seg.end.y) > p.y && java.lang.Math.min(seg.start.y, seg.end.y) <= p.y) {
                                    if (java.lang.Math.max(seg.start.x, seg.end.x) <= p.x) {
                                        gf = 1 - gf;
                                    } else if (seg.start.y != seg.end.y) {
                                        if (seg.start.y > seg.end.y) {
                                            segs = seg;
                                        } else {
                                            segs.start = seg.end;
                                            segs.end = seg.start;
                                        }
                                        // Steps are oriented so segs.start is the higher end; a
                                        // non-negative cross product of (p - end) and (start -
                                        // end) puts p on or right of the step. Example: a step
                                        // from (0,10) to (0,0) and p = (5,5) give 5*10 - 5*0 = 50,
                                        // a crossing.
                                        if (((double) (p.x - segs.end.x)) * (segs.start.y - segs.end.y) - ((double) (p.y - segs.end.y)) * (segs.start.x - segs.end.x) >= 0.0d) {
                                            gf = 1 - gf;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return gf;
    }

    /**
     * Rebuilds rings when edges touch at vertices: edges are cut into spans at marked points,
     * sortRings links spans meeting at a point by angle, and traceRings follows those links to
     * write new closed rings into freshly sized topology arrays. The rings are then re-segmented
     * and grouped, nested by selectEdges and written back by buildOutputShape. Returns -2008 when
     * no span is found, otherwise the first nonzero stage code or the result of buildOutputShape.
     */
    static int linkSegmentNeighbors(ShapeTopology d) {
        if (d.cache != null) {
            d.cache.reset();
        } else {
            d.cache = new ShapeCache();
        }
        // Two passes over the same edges: the first only counts spans to size the Span array, the
        // second fills it.
        d.cache.position = splitRingSegments(d.cache.shape, false, d);
        if (d.cache.position == 0) {
            return -2008;
        }
        int size = d.cache.position;
        d.cache.shape.set(new Span[size], 0);
        d.cache.position = splitRingSegments(d.cache.shape, true, d);
        int rc2 = sortRings(d);
        if (rc2 != 0) {
            return rc2;
        }
        d.reset();
        // cacheSize is the headroom added to every rebuilt array beyond the old totals, since
        // traceRings writes one extra closing point per new ring and the number of rings can grow
        // at points where spans meet.
        int cacheSize = d.nodeSpanCount + d.partCount + d.edgeCount;
        d.envelopeInfo.set(new PartBuffer[(cacheSize * 2) + d.segmentCount], 0);
        d.pointInfo.set(new EdgeEnvelope[cacheSize + d.groupCount], 0);
        d.fieldInfo.set(new Edge[cacheSize + d.edgeCount], 0);
        for (int i = 0; i < d.fieldInfo.size(); i++) {
            d.fieldInfo.items[i] = new Edge();
        }
        for (int i2 = 0; i2 < d.envelopeInfo.size(); i2++) {
            d.envelopeInfo.items[i2] = new PartBuffer();
        }
        for (int i3 = 0; i3 < d.pointInfo.size(); i3++) {
            d.pointInfo.items[i3] = new EdgeEnvelope();
        }
        d.points.set(new SgSimpleIntPoint[d.pointTotal + cacheSize], 0);
        if (d.zValues.items != null) {
            // z and m arrays are recreated only when present; traceRings fills them from the
            // shape's own pointIds and pointFlags, which keep the original indexing.
            d.zValues.set(new long[d.pointTotal + cacheSize], 0);
        }
        if (d.mValues.items != null) {
            d.mValues.set(new long[d.pointTotal + cacheSize], 0);
        }
        // traceRings counts new edges up from d.edgeCount, and the later stages overwrite the
        // other totals.
        d.groupCount = 0;
        d.segmentCount = 0;
        d.edgeCount = 0;
        d.pointTotal = 0;
        d.partCount = 0;
        int rc3 = traceRings(d);
        if (rc3 != 0) {
            return rc3;
        }
        int rc4 = classifyEdgeChains(d);
        if (rc4 != 0) {
            return rc4;
        }
        int rc5 = computeEdgeEnvelopes(d);
        if (rc5 != 0) {
            return rc5;
        }
        int rc6 = selectEdges(d);
        if (rc6 != 0) {
            return rc6;
        }
        return buildOutputShape(d);
    }

    // Splits every edge into spans at marked points, each with its reversed twin;
    // with keepPoints false only the number of spans is computed.
    static int splitRingSegments(Ring output, boolean keepPoints, ShapeTopology d) {
        // count grows by 2 per span, one for each direction, so the counting pass returns exactly
        // the number of slots the filling pass writes.
        int count = 0;
        Chain rptr = new Chain();
        Chain brptr = new Chain();
        PointCursor p = new PointCursor();
        PointCursor q = new PointCursor();
        byte[] buf = d.buffer;
        brptr.set(d.fieldInfo.items, d.edgeCount);
        rptr.set(d.fieldInfo.items, 0);
        while (rptr.pos < brptr.pos) {
            int l0 = rptr.get().startPoint.index;
            int j3 = rptr.get().endPoint.index;
            while (l0 < j3) {
                // Points marked above 1 (4 at the start of a step shared in reverse, 16 at a
                // separator) never start a span, so those steps belong to no span.
                while (l0 < j3 && buf[l0] > 1) {
                    l0++;
                }
                if (l0 >= j3) {
                    break;
                }
                int j4 = l0++;
                // A span runs to the next marked point; unmarked points are interior. Example:
                // marks 0,0,1,0,0,0 on points 0..5 give spans 0-2 and 2-5, each with its twin, so
                // count ends at 4.
                while (l0 < j3 && buf[l0] == 0) {
                    l0++;
                }
                p.set(d.points.items, j4);
                q.set(d.points.items, l0);
                // A span whose two ends coincide is split: a one-step span from j4 to j4+1 is
                // emitted first, so the remaining span starts one point later.
                if (comparePoints(p, q, d) == 0) {
                    if (keepPoints) {
                        output.items[output.pos] = new Span();
                        output.items[output.pos].from.set(d.points.items, j4);
                        output.items[output.pos].to.set(d.points.items, j4 + 1);
                        // The twin swaps from and to but keeps pts, so from greater than to
                        // identifies it; traceRings skips those when looking for a ring start.
                        output.items[output.pos].pts.set(d.points.items, j4 + 1);
                        output.items[output.pos + 1] = new Span();
                        output.items[output.pos + 1].from.set(d.points.items, output.get().to.index);
                        output.items[output.pos + 1].to.set(d.points.items, output.get().from.index);
                        output.items[output.pos + 1].pts.set(d.points.items, output.get().pts.index);
                        output.pos += 2;
                    }
                    j4++;
                    count += 2;
                }
                if (keepPoints) {
                    output.items[output.pos] = new Span();
                    output.items[output.pos].from.set(d.points.items, j4);
                    output.items[output.pos].to.set(d.points.items, l0);
                    output.items[output.pos].pts.set(d.points.items, j4 + 1);
                    output.items[output.pos + 1] = new Span();
                    output.items[output.pos + 1].from.set(d.points.items, output.get().to.index);
                    output.items[output.pos + 1].to.set(d.points.items, output.get().from.index);
                    output.items[output.pos + 1].pts.set(d.points.items, output.get().pts.index);
                    output.pos += 2;
                }
                count += 2;
            }
            rptr.pos++;
        }
        return count;
    }

    /**
     * Follows the order links set by sortRings to write closed rings into d.points. From each
     * unused forward span it copies the span's points except the last, jumps to the span at
     * position order, and stops on returning to the first span, adding a closing copy of the start
     * point. Each finished ring becomes an edge with its area and kind, and used spans get order
     * -1. Returns -2027 when the links reach a span whose to index is not above its from index,
     * and -2008 when no edge was traced.
     */
    static int traceRings(ShapeTopology d) {
        Ring source = new Ring();
        Ring rptr = new Ring();
        Chain eptr = new Chain();
        PointCursor cp = new PointCursor();
        PointCursor p1 = new PointCursor();
        PointCursor p2 = new PointCursor();
        eptr.set(d.fieldInfo.items, 0);
        cp.set(d.points.items, 0);
        source.set(d.cache.shape.items, 0);
        rptr.set(source.items, 0);
        source.pos = 0;
        rptr.pos = source.pos + d.cache.position;
        while (true) {
            // skip spans already used and spans running backwards
            if (source.pos < rptr.pos && (source.get().order == -1 || source.get().from.index > source.get().to.index)) {
                source.pos++;
                continue;
            }
            if (source.pos >= rptr.pos) {
                d.pointTotal = cp.length();
                if (d.edgeCount != 0) {
                    return 0;
                }
                return -2008;
            }
            eptr.items[eptr.pos].startPoint.set(cp.items, cp.index);
            eptr.items[eptr.pos].endPoint.set(cp.items, cp.index);
            Span first = source.get();
            while (true) {
                int m2 = source.get().to.index - source.get().from.index;
                if (m2 < 1) {
                    return -2027;
                }
                for (int j = 0; j < m2; j++) {
                    // Points from to to - 1 are copied, because the next span starts on this
                    // span's to point.
                    cp.items[cp.index + j] = (SgSimpleIntPoint) source.get().from.at(j).clone();
                }
                if (d.zValues.items != null) {
                    // z and m come from the shape's arrays, indexed like the points the spans were
                    // built on; d.zValues and d.mValues were reallocated and hold only what has
                    // been written here.
                    System.arraycopy(d.shape.pointIds, source.get().from.index, d.zValues.items, cp.index, m2);
                }
                if (d.mValues.items != null) {
                    System.arraycopy(d.shape.pointFlags, source.get().from.index, d.mValues.items, cp.index, m2);
                }
                cp.index += m2;
                int k = source.get().order;
                source.items[source.pos].order = -1;
                source.pos = k;
                if (source.get() == first) {
                    // The closing point repeats the ring's first point and takes the z and m
                    // already copied for it, so the ring ends exactly where it began.
                    cp.items[cp.index] = source.get().from.current();
                    if (d.zValues.items != null) {
                        d.zValues.items[cp.index] = d.zValues.items[eptr.get().startPoint.index];
                    }
                    if (d.mValues.items != null) {
                        d.mValues.items[cp.index] = d.mValues.items[eptr.get().startPoint.index];
                    }
                    eptr.items[eptr.pos].endPoint.index = cp.index++;
                    eptr.items[eptr.pos].edgeIdx = (short) d.edgeCount++;
                    p1.set(eptr.get().startPoint.items, eptr.get().startPoint.index);
                    p2.set(eptr.get().endPoint.items, eptr.get().endPoint.index);
                    // Area and kind are derived as in buildEdges: a positive area gives kind 2,
                    // otherwise kind 1.
                    eptr.items[eptr.pos].area = PolygonMath.trapezoidTerm(p1, p2);
                    eptr.items[eptr.pos].kind = eptr.get().area > 0.0d ? (short) 2 : (short) 1;
                    eptr.pos++;
                    source.pos++;
                    break;
                }
            }
        }
    }

    /**
     * Links spans into rings by filling each span's order with a position in the span array. After
     * sorting with SpanComparator every span gets its own position as order; where exactly two
     * spans start at one point their orders are swapped, and where more start, the spans are
     * sorted by leaving angle and each takes the order of the next one. Finally every span's from
     * and to are swapped and the array is sorted again. Returns -2030 when no other span starts at
     * a span's start point.
     */
    static int sortRings(ShapeTopology d) {
        Ring span = new Ring();
        Ring next = new Ring();
        Ring end = new Ring();
        new SgSimpleIntPoint();
        SpokeCursor first = new SpokeCursor();
        SpokeCursor last = new SpokeCursor();
        // spokes has 100 slots, which bounds how many spans can start at one point.
        Spoke[] spokes = new Spoke[100];
        d.nodeSpanCount = 0;
        SpanComparator scmp = new SpanComparator();
        Arrays.sort(d.cache.shape.items, 0, d.cache.position, scmp);
        span.set(d.cache.shape.items, 0);
        end.set(d.cache.shape.items, span.pos + d.cache.position);
        int order = 0;
        // order starts as each span's sorted position; the node passes below rewrite it.
        while (span.pos < end.pos) {
            span.get().order = order++;
            span.pos++;
        }
        next.set(d.cache.shape.items, 0);
        next.pos = 1;
        while (next.pos < end.pos) {
            span.pos = next.pos - 1;
            first.set(spokes, 0);
            first.items[first.pos] = new Spoke();
            first.items[first.pos].span = (Span) span.get().clone();
            last.set(spokes, first.pos + 1);
            // collect every span leaving the same point
            while (next.pos < end.pos && span.get().from.current().x == next.get().from.current().x && span.get().from.current().y == next.get().from.current().y) {
                last.items[last.pos] = new Spoke();
                last.items[last.pos].span = (Span) next.items[next.pos++].clone();
                last.pos++;
            }
            int count = last.pos;
            if (count < 2) {
                return -2030;
            }
            // With two spans at a point the orders are exchanged: spans at positions 4 and 5 with
            // orders 4 and 5 end with 5 and 4.
            if (count == 2) {
                int swap = span.get().order;
                span.items[span.pos].order = span.getAt(1).order;
                span.items[span.pos + 1].order = swap;
            } else {
                // nodeSpanCount adds up the spans at points where three or more meet, and
                // linkSegmentNeighbors uses it to size the rebuilt arrays.
                d.nodeSpanCount += count;
                while (first.pos < last.pos) {
                    // The angle is taken toward the span's next point: one index forward when to
                    // is above from, one index back otherwise. Example: from (0,0) toward (1,1)
                    // gives atan2(1,1) = pi/4, toward (-1,0) gives pi.
                    SgSimpleIntPoint point1 = first.get().span.to.index > first.get().span.from.index ? first.get().span.from.at(1) : first.get().span.from.at(-1);
                    double dx = point1.x - first.get().span.from.current().x;
                    double dy = point1.y - first.get().span.from.current().y;
                    first.items[first.pos].angle = Math.atan2(dy, dx);
                    first.pos++;
                }
                first.set(spokes, 0);
                AngleComparator acmp = new AngleComparator();
                Arrays.sort(first.items, 0, count, acmp);
                // shift the order links one place around the node
                int firstOrder = first.get().span.order;
                // After the angle sort each spoke takes the next spoke's order and the last takes
                // the first one's: orders 7, 3, 9 in angle order become 3, 9, 7.
                first.pos++;
                while (first.pos < last.pos) {
                    first.items[first.pos - 1].span.order = first.get().span.order;
                    first.pos++;
                }
                first.pos = last.pos - 1;
                first.items[first.pos].span.order = firstOrder;
                first.pos = 0;
                // The reordered clones replace the node's slots, so those positions now follow
                // angle order.
                while (first.pos < last.pos) {
                    span.items[span.pos++] = first.get().span;
                    first.pos++;
                }
            }
            next.pos++;
        }
        span.set(d.cache.shape.items, 0);
        span.pos = 0;
        // Turns each span around before the array is sorted again with a fresh SpanComparator.
        while (span.pos < end.pos) {
            int from = span.get().from.index;
            span.items[span.pos].from.index = span.get().to.index;
            span.items[span.pos].to.index = from;
            span.pos++;
        }
        SpanComparator scmp2 = new SpanComparator();
        Arrays.sort(d.cache.shape.items, 0, d.cache.position, scmp2);
        return 0;
    }

    /**
     * Writes the selected edges back into d.shape: each kind 2 edge followed by the kind 1 edges
     * with the same ringID forms one group, and groups are split by a point set with
     * setSentinelZero whose z is 0 and m is -1. Returns -2008 unless the edges come in exactly
     * that grouping and at least one group exists. The extent grows over the first edge of each
     * group, mMin sums the edge areas and flags become 8, with bit 0x100 added when the last
     * ringID exceeds 1.
     */
    static int buildOutputShape(ShapeTopology d) {
        Chain edge = new Chain();
        Chain end = new Chain();
        Chain shell = new Chain();
        PointCursor out = new PointCursor();
        edge.set(d.fieldInfo.items, 0);
        end.set(d.fieldInfo.items, d.edgeCount);
        int shells = 0;
        // each outer ring must be followed only by its own holes
        while (edge.pos < end.pos) {
            // Example: kinds 2,1,2 with ringIDs 1,1,2 form two groups, while kinds 2,1,1 whose
            // third ringID differs fail here because that edge would start a group.
            if (edge.get().kind != 2) {
                return -2008;
            }
            shell.set(edge.items, edge.pos++);
            while (edge.pos < end.pos && shell.get().ringID == edge.get().ringID) {
                if (edge.get().kind != 1) {
                    return -2008;
                }
                edge.pos++;
            }
            shells++;
        }
        if (shells < 1) {
            return -2008;
        }
        edge.set(d.fieldInfo.items, 0);
        d.shape.flags = 8;
        d.shape.numPoints = 0;
        // The first edge's box seeds the extent, and only the first edge of each later group
        // widens it.
        d.shape.extent = edge.get().envelope;
        d.shape.mMin = 0.0d;
        out.set(d.shape.points, 0);
        while (true) {
            // A separator goes before every group except the first.
            if (edge.pos != d.fieldInfo.pos) {
                out.items[out.index] = new SgSimpleIntPoint();
                SgConstants.setSentinelZero(out.current());
                if (d.zValues.items != null) {
                    d.shape.pointIds[out.index] = 0L;
                }
                if (d.mValues.items != null) {
                    d.shape.pointFlags[out.index] = -1L;
                }
                out.index++;
            }
            short ringID = edge.get().ringID;
            if (edge.get().envelope.minX < d.shape.extent.minX) {
                d.shape.extent.minX = edge.get().envelope.minX;
            }
            if (edge.get().envelope.maxX > d.shape.extent.maxX) {
                d.shape.extent.maxX = edge.get().envelope.maxX;
            }
            if (edge.get().envelope.minY < d.shape.extent.minY) {
                d.shape.extent.minY = edge.get().envelope.minY;
            }
            if (edge.get().envelope.maxY > d.shape.extent.maxY) {
                d.shape.extent.maxY = edge.get().envelope.maxY;
            }
            while (true) {
                // mMin collects the sum of edge areas here; computeMeasures later overwrites it
                // for a low byte of 8.
                d.shape.mMin += edge.get().area;
                // Every edge point is copied, the closing point included, so each ring still ends
                // on its start.
                int count = edge.get().endPoint.index - edge.get().startPoint.index + 1;
                int start = edge.get().startPoint.index;
                int base = out.index;
                for (int j = 0; j < count; j++) {
                    out.items[base + j] = (SgSimpleIntPoint) edge.get().startPoint.items[start + j].clone();
                }
                if (d.zValues.items != null) {
                    System.arraycopy(d.zValues.items, edge.get().startPoint.index, d.shape.pointIds, out.index, count);
                }
                if (d.mValues.items != null) {
                    System.arraycopy(d.mValues.items, edge.get().startPoint.index, d.shape.pointFlags, out.index, count);
                }
                out.index += count;
                edge.pos++;
                if (edge.pos >= end.pos || edge.get().ringID != ringID) {
                    if (edge.pos >= end.pos) {
                        d.shape.numPoints = out.index;
                        if (ringID > 1) {
                            d.shape.flags |= 0x100;
                        }
                        return 0;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Decides which rebuilt edges survive and attaches holes to shells. Edges are sorted with
     * GMagnitudeComparator and walked from last to first: each kind 2 edge gets the next ring id
     * from 1, and a probe point on each edge is tested against later edges whose envelope encloses
     * its own. A kind 2 edge first found inside anything but a kind 1 edge returns -2034; a kind 1
     * edge first found inside a kind 2 edge takes that edge's id, and otherwise gets id -1 and
     * kind 0. After sorting with IndexedComparator, edgeCount is cut at the first edge with id -1,
     * and -2008 follows if none remain.
     */
    static int selectEdges(ShapeTopology d) {
        Chain source = new Chain();
        Chain dest = new Chain();
        Chain index = new Chain();
        int ringID = 1;
        SgSimpleIntPoint tmp = new SgSimpleIntPoint();
        PointCursor p1 = new PointCursor();
        PointCursor p2 = new PointCursor();
        if (d.edgeCount > 1) {
            GMagnitudeComparator gcmp = new GMagnitudeComparator();
            Arrays.sort(d.fieldInfo.items, 0, d.edgeCount, gcmp);
        }
        // index stays on the last edge and bounds the enclosing search.
        index.set(d.fieldInfo.items, d.edgeCount - 1);
        source.set(index.items, index.pos);
        while (source.pos >= 0) {
            // Ids follow walking order: the first kind 2 edge visited gets 1, the next 2, and so
            // on.
            if (source.get().kind == 2) {
                source.items[source.pos].ringID = (short) ringID++;
            }
            p1.set(source.get().startPoint.items, source.get().startPoint.index);
            p2.set(source.get().endPoint.items, source.get().endPoint.index);
            long dx;
            long dy;
            // Same probe as in removeDuplicateEdges: the midpoint of the first step whose halved
            // deltas are not both zero.
            do {
                dx = (p1.at(1).x - p1.current().x) / 2;
                dy = (p1.at(1).y - p1.current().y) / 2;
                tmp.x = p1.current().x + dx;
                tmp.y = p1.current().y + dy;
                p1.index++;
            } while (p1.index < p2.index && dx == 0 && dy == 0);
            boolean isAccounted = false;
            dest.set(source.items, source.pos + 1);
            while (dest.pos <= index.pos) {
                if (source.get().kind != 0 && source.get().envelope.minX >= dest.get().envelope.minX && source.get().envelope.minY >= dest.get().envelope.minY && source.get().envelope.maxX <= dest.get().envelope.maxX && source.get().envelope.maxY <= dest.get().envelope.maxY && pointInPolygon(dest.get(), tmp) != 0) {
                    if (source.get().kind == 2) {
                        if (dest.get().kind == 1) {
                            break;
                        }
                        return -2034;
                    }
                    if (dest.get().kind != 2) {
                        break;
                    }
                    // The enclosing edge sits later in the sorted order, so it was visited earlier
                    // and already holds its id.
                    source.items[source.pos].ringID = dest.get().ringID;
                    isAccounted = true;
                    break;
                }
                dest.pos++;
            }
            if (source.get().kind == 1 && !isAccounted) {
                // -1 marks the edge to be cut off after the sort below.
                source.items[source.pos].ringID = -1;
                source.items[source.pos].kind = 0;
            }
            source.pos--;
        }
        if (d.edgeCount > 1) {
            Arrays.sort(d.fieldInfo.items, 0, d.edgeCount, new IndexedComparator());
        }
        source.set(d.fieldInfo.items, 0);
        index.set(d.fieldInfo.items, d.edgeCount);
        // Edges from the first id -1 onward are dropped by lowering edgeCount.
        while (source.pos < index.pos && source.get().ringID != -1) {
            source.pos++;
        }
        d.edgeCount = source.pos;
        if (d.edgeCount != 0) {
            return 0;
        }
        return -2008;
    }

    /**
     * Fills mMin and mMax from the low byte of flags: both 0 for 0 and 1; 0 and polygonArea for 2
     * and 4; trapezoidArea and polygonArea for 8, which also clears SIMPLE_FLAG and CONVEX_FLAG in
     * state. Other values leave the shape untouched, and the result is always 0.
     */
    static int computeMeasures(ShapeTopology d) {
        switch (d.shape.flags & 255) {
            case 0:
            case 1:
                d.shape.mMin = 0.0d;
                d.shape.mMax = 0.0d;
                break;
            case 2:
            case 4:
                d.shape.mMin = 0.0d;
                d.shape.mMax = PolygonMath.polygonArea(d.shape);
                break;
            case 8:
                d.shape.mMin = PolygonMath.trapezoidArea(d.shape);
                d.shape.mMax = PolygonMath.polygonArea(d.shape);
                // XOR runs only after the bit test, so the bit is cleared and never set.
                if ((d.shape.state & SgConstants.SIMPLE_FLAG) != 0) {
                    d.shape.state ^= SgConstants.SIMPLE_FLAG;
                }
                if ((d.shape.state & SgConstants.CONVEX_FLAG) != 0) {
                    d.shape.state ^= SgConstants.CONVEX_FLAG;
                }
                break;
        }
        return 0;
    }

    /**
     * Reorders the rings of a shape whose rings follow each other directly, each closing on a
     * repeat of its first point. Every ring with no enclosing ring, or enclosed by a hole, is
     * written followed by the rings whose first enclosing ring it is, with separator points
     * between these groups. Rejects a missing shape or point array (-2002), any negative
     * coordinate (-2016) and a ring that never closes or closes on its very next point (-2030). A
     * single ring only gets its extent and flags 8; several give flags 264 when more than one
     * group is written.
     */
    static int normalizeRings(SgShape shape) {
        PointCursor pts = new PointCursor();
        PointCursor start = new PointCursor();
        PointCursor limit = new PointCursor();
        PointCursor scan = new PointCursor();
        PointCursor qts = new PointCursor();
        SgSimpleIntPoint mid = new SgSimpleIntPoint();
        ListHolder cells = new ListHolder();
        ListHolder roots = new ListHolder();
        ListHolder stack = new ListHolder();
        ListHolder cell = new ListHolder();
        LongBuffer ids = new LongBuffer();
        LongBuffer flags = new LongBuffer();
        LongBuffer zvalues = new LongBuffer();
        LongBuffer mvalues = new LongBuffer();
        ENVELOPE env = new ENVELOPE();
        PointCursor p0 = new PointCursor();
        PointCursor p1 = new PointCursor();
        if (shape == null) {
            return -2002;
        }
        if (shape.points == null) {
            return -2002;
        }
        pts.set(shape.points, 0);
        if (shape.pointIds != null) {
            ids.set(shape.pointIds, 0);
        }
        if (shape.pointFlags != null) {
            flags.set(shape.pointFlags, 0);
        }
        start.set(pts.items, pts.index);
        limit.set(start.items, start.index + shape.numPoints);
        while (start.index < limit.index) {
            if (start.current().x < 0 || start.current().y < 0) {
                return -2016;
            }
            start.index++;
        }
        start.set(pts.items, pts.index);
        int partCount = 0;
        // Rings are contiguous here, with no separator points: each starts right after the
        // previous ring's closing point.
        while (start.index < limit.index) {
            scan.set(start.items, start.index + 1);
            while (scan.index < limit.index && (scan.current().x != start.current().x || scan.current().y != start.current().y)) {
                scan.index++;
            }
            // A closure on the very next point (A,A) is rejected here; A,B,A passes this check but
            // is dropped below.
            if (scan.index >= limit.index || scan.index - start.index < 2) {
                return -2030;
            }
            partCount++;
            start.index = scan.index + 1;
        }
        // One ring needs no nesting: only its extent is computed and the points stay as they are.
        if (partCount == 1) {
            start.set(pts.items, pts.index);
            env.minX = env.maxX = start.current().x;
            env.minY = env.maxY = start.current().y;
            for (scan.set(start.items, start.index + 1); scan.index < limit.index && (scan.current().x != start.current().x || scan.current().y != start.current().y); scan.index++) {
                if (scan.current().x < env.minX) {
                    env.minX = scan.current().x;
                } else if (scan.current().x > env.maxX) {
                    env.maxX = scan.current().x;
                }
                if (scan.current().y < env.minY) {
                    env.minY = scan.current().y;
                } else if (scan.current().y > env.maxY) {
                    env.maxY = scan.current().y;
                }
            }
            shape.extent = env;
            shape.flags = 8;
            return 0;
        }
        cells.set(new ShapeBuffer[partCount], 0);
        if (cells == null) {
            return -2018;
        }
        int pCount = 0;
        start.set(pts.items, pts.index);
        while (start.index < limit.index) {
            env.minX = env.maxX = start.current().x;
            env.minY = env.maxY = start.current().y;
            scan.index = start.index + 1;
            while (scan.index < limit.index && (scan.current().x != start.current().x || scan.current().y != start.current().y)) {
                if (scan.current().x < env.minX) {
                    env.minX = scan.current().x;
                } else if (scan.current().x > env.maxX) {
                    env.maxX = scan.current().x;
                }
                if (scan.current().y < env.minY) {
                    env.minY = scan.current().y;
                } else if (scan.current().y > env.maxY) {
                    env.maxY = scan.current().y;
                }
                scan.index++;
            }
            // Rings that close after only two steps (A,B,A) are left out of the output; A,B,C,A is
            // kept, and pCount counts kept rings.
            if (scan.index - start.index >= 3) {
                cells.items[pCount] = new ShapeBuffer();
                cells.items[pCount].envelope = env;
                // xs holds the ring's first point and ys its closing point, so ys.index - xs.index
                // + 1 is the ring's point count; tolerance stores the absolute trapezoidTerm area.
                cells.items[pCount].xs.set(start.items, start.index);
                cells.items[pCount].ys.set(scan.items, scan.index);
                cells.items[pCount].count = 0;
                cells.items[pCount].flags = 2;
                p0.set(start.items, start.index);
                p1.set(start.items, scan.index);
                cells.items[pCount].tolerance = PolygonMath.trapezoidTerm(p0, p1);
                if (cells.items[pCount].tolerance < 0.0d) {
                    cells.items[pCount].tolerance = -cells.items[pCount].tolerance;
                }
                pCount++;
                // A fresh ENVELOPE per kept ring, since the previous one now belongs to its
                // ShapeBuffer; a dropped ring's box is reused.
                env = new ENVELOPE();
            }
            start.index = scan.index + 1;
        }
        // roots points at the last kept ring; after the sort the containment search only looks at
        // positions after the current ring.
        roots.set(cells.items, pCount - 1);
        Arrays.sort(cells.items, 0, pCount, new FMagnitudeComparator());
        // find for each ring the ring that contains it
        cell.set(roots.items, roots.pos - 1);
        while (cell.pos >= 0) {
            // The probe is the midpoint of the first step whose midpoint differs from both ends:
            // for (4,4) to (5,4) the midpoint is (4,4), the start, so the next step (5,4) to (5,8)
            // gives (5,6).
            start.set(cell.get().xs.items, cell.get().xs.index);
            while (start.index < cell.get().ys.index) {
                mid.x = start.current().x + ((start.at(1).x - start.current().x) / 2L);
                mid.y = start.current().y + ((start.at(1).y - start.current().y) / 2L);
                if ((mid.x != start.current().x || mid.y != start.current().y) && (mid.x != start.at(1).x || mid.y != start.at(1).y)) {
                    break;
                }
                start.index++;
            }
            stack.set(cell.items, 0);
            stack.set(cell.items, cell.pos + 1);
            // count holds the position of the first later ring whose box encloses this ring's box
            // and whose crossing count for the probe is nonzero; 0 can mean none because the
            // search never reaches position 0.
            while (cell.get().count == 0 && stack.pos <= roots.pos) {
                if (cell.get().envelope.minX >= stack.get().envelope.minX && cell.get().envelope.minY >= stack.get().envelope.minY && cell.get().envelope.maxX <= stack.get().envelope.maxX && cell.get().envelope.maxY <= stack.get().envelope.maxY && PolygonMath.countCrossings(mid, stack.get().xs, stack.get().ys) != 0) {
                    cell.items[cell.pos].count = stack.pos;
                    // A ring directly inside a flags 2 ring becomes flags 1; one inside a flags 1
                    // ring stays 2 and is written as a group of its own.
                    if (stack.get().flags == 2) {
                        cell.items[cell.pos].flags = 1;
                    }
                }
                stack.pos++;
            }
            cell.pos--;
        }
        int shapeIndex = 0;
        // The new arrays get pCount extra slots, at least one more than the separators written
        // between groups.
        qts.set(new SgSimpleIntPoint[shape.numPoints + pCount], 0);
        if (ids.items != null) {
            zvalues.set(new long[shape.numPoints + pCount], 0);
        }
        if (flags.items != null) {
            mvalues.set(new long[shape.numPoints + pCount], 0);
        }
        int portions = 0;
        for (cell.pos = roots.pos; cell.pos >= cells.pos; cell.pos--) {
            // Each flags 2 ring is written, preceded by a cleared point unless it comes first, and
            // followed directly by every ring whose count names it (its holes).
            if (cell.get().flags == 2) {
                if (portions != 0) {
                    qts.items[shapeIndex] = new SgSimpleIntPoint();
                    SgConstants.setSentinelZero(qts.items[shapeIndex]);
                    if (ids.items != null) {
                        zvalues.items[shapeIndex] = 0;
                    }
                    if (flags.items != null) {
                        mvalues.items[shapeIndex] = 0;
                    }
                    shapeIndex++;
                }
                portions++;
                int n = (cell.get().ys.index - cell.get().xs.index) + 1;
                for (int j2 = 0; j2 < n; j2++) {
                    qts.items[shapeIndex + j2] = (SgSimpleIntPoint) cell.get().xs.at(j2).clone();
                }
                int from = cell.get().xs.index;
                if (ids.items != null) {
                    System.arraycopy(ids.items, from, zvalues.items, shapeIndex, n);
                }
                if (flags.items != null) {
                    System.arraycopy(flags.items, from, mvalues.items, shapeIndex, n);
                }
                shapeIndex += n;
                int currentIndex = cell.pos;
                int holes = 0;
                // Holes are searched only below the current position, because count always names a
                // later position than the ring holding it.
                for (stack.pos = cell.pos - 1; stack.pos >= 0; stack.pos--) {
                    if (stack.get().count == currentIndex) {
                        holes++;
                        int m2 = (stack.get().ys.index - stack.get().xs.index) + 1;
                        for (int j3 = 0; j3 < m2; j3++) {
                            qts.items[shapeIndex + j3] = (SgSimpleIntPoint) stack.get().xs.at(j3).clone();
                        }
                        int holeFrom = stack.get().xs.index;
                        if (ids.items != null) {
                            System.arraycopy(ids.items, holeFrom, zvalues.items, shapeIndex, m2);
                        }
                        if (flags.items != null) {
                            System.arraycopy(flags.items, holeFrom, mvalues.items, shapeIndex, m2);
                        }
                        shapeIndex += m2;
                    }
                }
            }
        }
        // The reordered points, z and m values are copied back into the shape's existing arrays
        // from position 0.
        shape.numPoints = shapeIndex;
        for (int k3 = 0; k3 < shapeIndex; k3++) {
            pts.items[k3] = qts.items[k3];
        }
        if (ids.items != null) {
            System.arraycopy(zvalues.items, 0, ids.items, 0, shapeIndex);
        }
        if (flags.items != null) {
            System.arraycopy(mvalues.items, 0, flags.items, 0, shapeIndex);
        }
        // 264 is 8 with bit 256 added, the bit buildEdges tests before cutting parts at
        // separators.
        if (portions > 1) {
            shape.flags = 264;
        } else {
            shape.flags = 8;
        }
        // The extent starts from the first kept ring's box and widens over the rest.
        shape.extent = cells.get().envelope;
        for (stack.pos = 1; stack.pos <= roots.pos; stack.pos++) {
            if (stack.get().envelope.minX < shape.extent.minX) {
                shape.extent.minX = stack.get().envelope.minX;
            }
            if (stack.get().envelope.minY < shape.extent.minY) {
                shape.extent.minY = stack.get().envelope.minY;
            }
            if (stack.get().envelope.maxX > shape.extent.maxX) {
                shape.extent.maxX = stack.get().envelope.maxX;
            }
            if (stack.get().envelope.maxY > shape.extent.maxY) {
                shape.extent.maxY = stack.get().envelope.maxY;
            }
        }
        SgConstants.releaseObject(cells);
        return 0;
    }

    /**
     * PairHandler for steps with z values: both steps are lifted to 3D with z from d.zValues and
     * passed to SegmentIntersector. Contact must be at shared step ends that are first or last
     * points of the edge at d.fieldInfo's current position; identical steps, a contact away from
     * step ends, or, for a result of 2, one step's 3D box containing the other's return -2035. It
     * writes no marks and no flags.
     */
    static class SegmentPairChecker3D implements PairHandler {
        SegmentPairChecker3D() {
        }

        public int handle(GeomPoint apts, GeomPoint bpts, short aid, short bid, ShapeTopology d, int apos, int bpos) {
            SegmentPair3D as = new SegmentPair3D(new Point3D(0, 0, 0), new Point3D(0, 0, 0));
            SegmentPair3D bs = new SegmentPair3D(new Point3D(0, 0, 0), new Point3D(0, 0, 0));
            Point3D point = new Point3D(0, 0, 0);
            PointCursor ap = new PointCursor();
            PointCursor p1 = new PointCursor();
            PointCursor bp = new PointCursor();
            PointCursor q1 = new PointCursor();
            // ipos2 and ipos3 read the z of each step's two points, which sit at consecutive
            // indexes.
            int ipos2 = apos;
            as.a.x = apts.start.x;
            as.a.y = apts.start.y;
            as.a.z = d.zValues.items[ipos2++];
            as.b.x = apts.end.x;
            as.b.y = apts.end.y;
            as.b.z = d.zValues.items[ipos2];
            int ipos3 = bpos;
            bs.a.x = bpts.start.x;
            bs.a.y = bpts.start.y;
            bs.a.z = d.zValues.items[ipos3++];
            bs.b.x = bpts.end.x;
            bs.b.y = bpts.end.y;
            bs.b.z = d.zValues.items[ipos3];
            // A result of 0 means no contact and returns at once.
            int rc = SegmentIntersector.intersect(as, bs, point);
            if (rc == 0) {
                return 0;
            }
            Chain achain_ptr = d.fieldInfo;
            Chain bchain_ptr = d.fieldInfo;
            // p1, ap and q1, bp are cursors on each step's two points, so comparePoints includes
            // z.
            p1.set(apts.points, apos);
            ap.set(apts.points, apos + 1);
            q1.set(bpts.points, bpos);
            bp.set(bpts.points, bpos + 1);
            if (rc == 2) {
                // Steps that coincide end for end in either direction, z included, are rejected at
                // once when the intersector reports 2.
                if (comparePoints(p1, q1, d) == 0 && comparePoints(ap, bp, d) == 0) {
                    return -2035;
                }
                if (comparePoints(p1, bp, d) == 0 && comparePoints(ap, q1, d) == 0) {
                    return -2035;
                }
            }
            // m1 names the shared ends as bits: 8 for a's start, 4 for a's end, 2 for b's start, 1
            // for b's end; 10 is start on start, 9 a's start on b's end, 6 a's end on b's start, 5
            // end on end.
            boolean m0 = false;
            int m1 = 0;
            if (comparePoints(p1, q1, d) == 0) {
                m0 = true;
                m1 = 10;
            } else if (comparePoints(p1, bp, d) == 0) {
                if (achain_ptr != bchain_ptr || achain_ptr.get().startPoint.current() != apts.start || bchain_ptr.get().endPoint.current() != bpts.end) {
                    m0 = true;
                }
                m1 = 9;
            } else if (comparePoints(ap, q1, d) == 0) {
                if (apts.end != bpts.start) {
                    m0 = true;
                }
                m1 = 6;
            } else if (comparePoints(ap, bp, d) == 0) {
                m0 = true;
                m1 = 5;
            } else {
                return -2035;
            }
            if (m0) {
                // m2 collects the same bits for step ends that are the edge's own first or last
                // point, compared by reference; every bit of m1 must be present, so m1 = 6 needs
                // a's end and b's start to be edge ends.
                int m2 = 0;
                if (apts.start == achain_ptr.get().startPoint.current()) {
                    m2 = 0 | 8;
                }
                if (apts.end == achain_ptr.get().endPoint.current()) {
                    m2 |= 4;
                }
                if (bpts.start == bchain_ptr.get().startPoint.current()) {
                    m2 |= 2;
                }
                if (bpts.end == bchain_ptr.get().endPoint.current()) {
                    m2 |= 1;
                }
                if ((m2 & m1) != m1) {
                    return -2035;
                }
            }
            // With a result of 2, one step's 3D box lying within the other's is rejected as well.
            if (rc == 2 && ((java.lang.Math.max(as.a.x, as.b.x) <= java.lang.Math.max(bs.a.x, bs.b.x) && java.lang.Math.min(as.a.x, as.b.x) >= java.lang.Math.min(bs.a.x, bs.b.x) && java.lang.Math.max(as.a.y, as.b.y) <= java.lang.Math.max(bs.a.y, bs.b.y) && (java.lang.Math.min(as.a.y, as.b.y) >= java.lang.Math.min(bs.a.y, bs.b.y)) && (java.lang.Math.max(as.a.z, as.b.z) <= java.lang.Math.max(bs.a.z, bs.b.z)) && (java.lang.Math.min(as.a.z, as.b.z) >= java.lang.Math.min(bs.a.z, bs.b.z))) || ((java.lang.Math.max(as.a.x, as.b.x) >= java.lang.Math.max(bs.a.x, bs.b.x) && java.lang.Math.min(as.a.x, as.b.x) <= java.lang.Math.min(bs.a.x, bs.b.x) && java.lang.Math.max(as.a.y, as.b.y) >= java.lang.Math.max(bs.a.y, bs.b.y) && java.lang.Math.min(as.a.y, as.b.y) <= java.lang.Math.min(bs.a.y, bs.b.y) && (java.lang.Math.max(as.a.z, as.b.z) >= java.lang.Math.max(bs.a.z, bs.b.z))) && (java.lang.Math.min(as.a.z, as.b.z) <= java.lang.Math.min(bs.a.z, bs.b.z))))) {
                return -2035;
            }
            return 0;
        }
    }

    /**
     * PairHandler for plane steps: classifies two steps with SegmentIntersect and records what it
     * finds. Touching at step ends marks those points 1 in d.buffer and sets bit 1 in the edge
     * flags; a step shared in reverse marks both starts 4 and sets bits 1 and 4, and passes only
     * in polygon mode. A step shared in the same direction passes only between rings of opposite
     * area sign whose negative-area start is already marked 4. Most rejected contacts set bit 2 or
     * 8 before returning -2035.
     */
    static class SegmentPairChecker implements PairHandler {
        SegmentPairChecker() {
        }

        public int handle(GeomPoint apts, GeomPoint bpts, short afarno, short bfarno, ShapeTopology d, int apos, int bpos) {
            Chain achain_ptr = new Chain();
            Chain bchain_ptr = new Chain();
            int m0 = 0;
            int rc2 = 0;
            PointCursor ap = new PointCursor();
            PointCursor bp = new PointCursor();
            PointCursor p1 = new PointCursor();
            PointCursor q1 = new PointCursor();
            // ap and p1 are a's step ends, bp and q1 b's, all cursors into the point array, so
            // comparePoints can also read z by index.
            ap.set(apts.cursor.items, apts.cursor.index);
            bp.set(bpts.cursor.items, bpts.cursor.index);
            p1.set(apts.cursor.items, apts.cursor.index + 1);
            q1.set(bpts.cursor.items, bpts.cursor.index + 1);
            // A result of 0 returns at once; only a result of 2 leads into the shared-step checks
            // below.
            int rc3 = SegmentIntersect.classify(apts.toIntBox(), bpts.toIntBox());
            if (rc3 == 0) {
                return 0;
            }
            achain_ptr.set(d.fieldInfo.items, afarno);
            bchain_ptr.set(d.fieldInfo.items, bfarno);
            // buffer and bufb are the same mark array; ipos2 and ipos3 are the global indexes of
            // the step starts.
            byte[] buffer = d.buffer;
            byte[] bufb = d.buffer;
            int ipos2 = apos;
            int ipos3 = bpos;
            if (rc3 == 2) {
                if (comparePoints(ap, bp, d) == 0 && comparePoints(p1, q1, d) == 0) {
                    int rc = 0;
                    if (achain_ptr.get().ringID != bchain_ptr.get().ringID) {
                        // A step traced twice in the same direction passes only across rings of
                        // opposite area sign, and only when the negative-area ring's step start
                        // already carries mark 4.
                        if (achain_ptr.get().area < 0.0d && bchain_ptr.get().area > 0.0d && (buffer[ipos2] & 4) != 0) {
                            rc = 1;
                        } else if (achain_ptr.get().area > 0.0d && bchain_ptr.get().area < 0.0d && (bufb[ipos3] & 4) != 0) {
                            rc = 1;
                        }
                    }
                    if (rc == 0) {
                        achain_ptr.items[achain_ptr.pos].flags |= 2;
                        bchain_ptr.items[achain_ptr.pos].flags |= 2;
                        return -2035;
                    }
                }
                if (comparePoints(ap, q1, d) == 0 && comparePoints(p1, bp, d) == 0) {
                    // Mark 4 keeps splitRingSegments from starting a span on either copy of the
                    // shared step, and mark 1 on the following points makes spans restart there,
                    // so the step is cut out of both rings.
                    buffer[ipos2] = 4;
                    if (buffer[ipos2 + 1] == 0) {
                        buffer[ipos2 + 1] = 1;
                    }
                    bufb[ipos3] = 4;
                    if (bufb[ipos3 + 1] == 0) {
                        bufb[ipos3 + 1] = 1;
                    }
                    // Bits 1 and 4 go into the flags; bit 1 is what makes findOverlaps raise
                    // d.flagged in polygon mode.
                    achain_ptr.items[achain_ptr.pos].flags |= 5;
                    bchain_ptr.items[achain_ptr.pos].flags |= 5;
                    if (d.polygonMode != 0) {
                        return 0;
                    }
                    return -2035;
                }
            }
            if (comparePoints(ap, bp, d) == 0) {
                // Marks only raise 0 to 1, so a 4 or 16 written earlier survives.
                if (buffer[ipos2] == 0) {
                    buffer[ipos2] = 1;
                }
                if (bufb[ipos3] == 0) {
                    bufb[ipos3] = 1;
                }
                m0 = 1;
                rc2 = 10;
            } else if (comparePoints(ap, q1, d) == 0) {
                // a's start on b's end is no contact when both steps belong to one edge and are
                // its first and last steps, the normal closure of a ring.
                if (!(achain_ptr.pos == bchain_ptr.pos && achain_ptr.get().startPoint.index == apos && bchain_ptr.get().endPoint.index == bpos + 1)) {
                    if (buffer[ipos2] == 0) {
                        buffer[ipos2] = 1;
                    }
                    if (bufb[ipos3 + 1] == 0) {
                        bufb[ipos3 + 1] = 1;
                    }
                    m0 = 1;
                    rc2 = 9;
                }
            } else if (comparePoints(p1, bp, d) == 0) {
                // a's end on b's start is no contact when both are the same point object, which is
                // how consecutive steps of one edge join.
                if (apts.cursor.at(1) != bpts.cursor.current()) {
                    if (bufb[ipos3] == 0) {
                        bufb[ipos3] = 1;
                    }
                    if (buffer[ipos2 + 1] == 0) {
                        buffer[ipos2 + 1] = 1;
                    }
                    m0 = 1;
                    rc2 = 6;
                }
            } else if (comparePoints(p1, q1, d) == 0) {
                if (buffer[ipos2 + 1] == 0) {
                    buffer[ipos2 + 1] = 1;
                }
                if (bufb[ipos3 + 1] == 0) {
                    bufb[ipos3 + 1] = 1;
                }
                m0 = 1;
                rc2 = 5;
            } else {
                achain_ptr.items[achain_ptr.pos].flags |= 8;
                bchain_ptr.items[achain_ptr.pos].flags |= 8;
                return -2035;
            }
            if (m0 != 0) {
                if (d.polygonMode != 0) {
                    // In polygon mode two different rings that both have negative area may not
                    // touch, and -2034 follows.
                    if (achain_ptr.get().ringID != bchain_ptr.get().ringID && achain_ptr.get().area < 0.0d && bchain_ptr.get().area < 0.0d) {
                        return -2034;
                    }
                } else {
                    // Outside polygon mode touching is allowed only at edge end points, tested
                    // with the same bits as in SegmentPairChecker3D: 8 and 4 for a's start and
                    // end, 2 and 1 for b's.
                    int m12 = 0;
                    if (apts.start == achain_ptr.get().startPoint.current()) {
                        m12 = 0 | 8;
                    }
                    if (apts.end == achain_ptr.get().endPoint.current()) {
                        m12 |= 4;
                    }
                    if (bpts.start == bchain_ptr.get().startPoint.current()) {
                        m12 |= 2;
                    }
                    if (bpts.end == bchain_ptr.get().endPoint.current()) {
                        m12 |= 1;
                    }
                    if ((m12 & rc2) != rc2) {
                        return -2035;
                    }
                }
                achain_ptr.items[achain_ptr.pos].flags |= 1;
                bchain_ptr.items[achain_ptr.pos].flags |= 1;
            }
            // With a result of 2, a step whose box lies within the other's box, in either order,
            // counts as an overlap: bit 8 is set and -2035 returned.
            if (rc3 == 2 && ((java.lang.Math.max(apts.start.x, apts.end.x) <= java.lang.Math.max(bpts.start.x, bpts.end.x) && java.lang.Math.min(apts.start.x, apts.end.x) >= java.lang.Math.min(bpts.start.x, bpts.end.x) && java.lang.Math.max(apts.start.y, apts.end.y) <= java.lang.Math.max(bpts.start.y, bpts.end.y) && java.lang.Math.min(apts.start.y, apts.end.y) >= java.lang.Math.min(bpts.start.y, bpts.end.y)) || (java.lang.Math.max(apts.start.x, apts.end.x) >= java.lang.Math.max(bpts.start.x, bpts.end.x) && java.lang.Math.min(apts.start.x, apts.end.x) <= java.lang.Math.min(bpts.start.x, bpts.end.x) && java.lang.Math.max(apts.start.y, apts.end.y) >= java.lang.Math.max(bpts.start.y, bpts.end.y) && (java.lang.Math.min(apts.start.y, apts.end.y) <= java.lang.Math.min(bpts.start.y, bpts.end.y))))) {
                achain_ptr.items[achain_ptr.pos].flags |= 8;
                bchain_ptr.items[achain_ptr.pos].flags |= 8;
                return -2035;
            }
            return 0;
        }
    }
}
