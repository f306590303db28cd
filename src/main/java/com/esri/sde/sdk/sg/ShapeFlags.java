/*
 * Static helpers that work on an SgShape's point array and state bits. Parts of a non-point shape
 * are runs of points ended by a sentinel point, while a shape whose flags have bit 1 set treats
 * each point as its own part. A closed subpart runs from a point to a later point with equal x and
 * y. Whether that later point is the nearest or the farthest match depends on FIRST_MATCH_FLAG in
 * shape.state. Ranges over 1000 points first try a sorted (point, position) index, built by
 * buildSortedIndex and searched by findLowerBound, and fall back to a linear scan. shape.version
 * holds the capacity shared by points, pointIds and pointFlags, which ensureCapacity grows before
 * appendShape writes past numPoints.
 */
package com.esri.sde.sdk.sg;

import java.util.Arrays;
import java.util.Comparator;

/**
@exclude
 */
class ShapeFlags {
    /**
     * Zeroes the counts, both extent forms, the measure range, state and flags, but leaves the
     * points, pointIds and pointFlags arrays and version untouched, so the shape keeps its
     * capacity.
     */
    static void reset(SgShape shape) {
        shape.numParts = 0;
        shape.numSubparts = 0;
        shape.numPoints = 0;
        shape.extent.minX = 0L;
        shape.extent.minY = 0L;
        shape.extent.maxX = 0L;
        shape.extent.maxY = 0L;
        shape.xMin = 0L;
        shape.yMin = 0L;
        shape.xMax = 0L;
        shape.yMax = 0L;
        shape.mMin = 0.0D;
        shape.mMax = 0.0D;
        shape.state = 0;
        shape.flags = 0;
    }

    /**
     * Returns 0 when flags is 0, and numPoints when flags bit 1 is set. Otherwise it returns one
     * more than the number of sentinel points, so A B sentinel C D E gives 2. With
     * SgSimpleIntPoint.controlFlag set, the early returns are skipped and the scan stops after one
     * point.
     */
    static int countMarked(SgShape shape) {
        boolean controlFlag = SgSimpleIntPoint.controlFlag;
        // Starts at 1 because a run of parts has one more part than separators between them.
        int count = 1;
        if (shape.flags == 0) {
            count = 0;
            if (!controlFlag) {
                return count;
            }
        }
        if ((1 & shape.flags) != 0) {
            count = shape.numPoints;
            if (!controlFlag) {
                return count;
            }
        }
        int index = 0;
        while (index < shape.numPoints) {
            if (SgConstants.isSentinelZero(shape.points[index])) {
                count++;
            }
            index++;
            if (controlFlag) {
                break;
            }
        }
        return count;
    }

    /**
     * Counts closed subparts in points[start..end] inclusive. Each subpart begins at position and
     * ends at its closing point, and the next one begins at closing + 1. Returns 0 as soon as one
     * start point has no later equal point. Example with FIRST_MATCH_FLAG over 0..6 on A B C A D E
     * D: A closes at 3, D at 4 closes at 6, giving 2.
     */
    static int countParts(SgShape shape, int start, int end) {
        boolean controlFlag = SgSimpleIntPoint.controlFlag;
        int count = 0;
        IntHolder entryCount = new IntHolder();
        IndexedBuffer sortedIndex = new IndexedBuffer();
        IndexedBuffer match = new IndexedBuffer();
        TileReader key = new TileReader();
        // Large shapes try a sorted point index to find the closing points
        if (shape.numPoints > 1000) {
            int result = buildSortedIndex(shape, start, end, sortedIndex, entryCount);
            if (result == 0) {
                int position = start;
                while (position < end) {
                    key.point = shape.points[position];
                    key.position = position;
                    result = findLowerBound(shape, key, sortedIndex, entryCount, match);
                    if (result != 0) {
                        break;
                    }
                    // The index holds every position in the range, including the start point
                    // itself, so a closing position not past position means no later duplicate was
                    // found and the whole range is rejected.
                    int closing = match.entries[match.index].position;
                    if (closing <= position) {
                        SgConstants.releaseObject(sortedIndex);
                        return 0;
                    }
                    count++;
                    position = closing + 1;
                    if (controlFlag) {
                        break;
                    }
                }
                if (sortedIndex != null) {
                    SgConstants.releaseObject(sortedIndex);
                }
                // Returns only when every lookup succeeded; a failed index build or lookup falls
                // through to the linear scan below, which begins again at start.
                if (result == 0) {
                    return count;
                }
            }
        }
        int position = start;
        while (position < end) {
            int closing;
            // With FIRST_MATCH_FLAG set, the scan goes forward to the nearest later equal point,
            // failing if none exists up to end. Otherwise it goes back from end to the farthest
            // equal point, failing if only the start itself matches. Example over A B A C A at
            // 0..4: forward gives 2, backward gives 4.
            if ((shape.state & SgConstants.FIRST_MATCH_FLAG) != 0) {
                closing = position + 1;
                while (closing <= end && (shape.points[position].x != shape.points[closing].x || shape.points[position].y != shape.points[closing].y)) {
                    closing++;
                    if (controlFlag) {
                        break;
                    }
                }
                if (closing > end) {
                    return 0;
                }
            } else {
                closing = end;
                while (shape.points[position].x != shape.points[closing].x || shape.points[position].y != shape.points[closing].y) {
                    closing--;
                    if (controlFlag) {
                        break;
                    }
                }
                if (closing <= position) {
                    return 0;
                }
            }
            count++;
            position = closing + 1;
            if (controlFlag) {
                break;
            }
        }
        return count;
    }

    /**
     * Fills partCount and, when given, subpartCount. A shape with flags bit 8 and a non-null
     * subpartCount walks its parts: partLength gives each part's extent, countParts its subparts,
     * and the walk then skips the sentinel. Every other shape reports countMarked for both counts.
     * A part shorter than two points, or one with no closed subpart, returns early with both
     * values left at 0.
     */
    static void computeCounts(SgShape shape, IntHolder partCount, IntHolder subpartCount) {
        int parts = 0;
        int subparts = 0;
        partCount.value = 0;
        if (subpartCount != null) {
            subpartCount.value = 0;
        }
        // The labelled block lets the part walk jump past the countMarked fallback once it reaches
        // numPoints.
        counting: {
            if ((8 & shape.flags) != 0 && subpartCount != null) {
                int position = 0;
                do {
                    if (position >= shape.numPoints) {
                        break counting;
                    }
                    parts++;
                    // last is the part's final point. For example, a part at 0 with length 5 gives
                    // last 4, so its sentinel sits at 5 and the next part begins at 6.
                    int last = position + partLength(shape, position) - 1;
                    if (last <= position) {
                        return;
                    }
                    int found = countParts(shape, position, last);
                    if (found <= 0) {
                        return;
                    }
                    subparts += found;
                    // skip the separator following the part
                    position = last + 2;
                } while (!SgSimpleIntPoint.controlFlag);
            }
            parts = countMarked(shape);
            subparts = parts;
        }
        partCount.value = parts;
        if (subpartCount != null) {
            subpartCount.value = subparts;
        }
    }

    /**
     * Returns the index where the 1-based part partNumber begins. It returns -1 for partNumber
     * below 1, for a shape with flags 0, or when the part lies past the points. Single-point
     * shapes answer partNumber - 1 directly. Others count sentinels, so in A B sentinel C sentinel
     * D E, part 3 starts at index 5.
     */
    static int findPartStart(SgShape shape, int partNumber) {
        boolean controlFlag = SgSimpleIntPoint.controlFlag;
        int index = 0;
        int part = 1;
        if (partNumber < 1) {
            return -1;
        }
        if (shape.flags == 0) {
            return -1;
        }
        if ((shape.flags & 1) != 0) {
            if (partNumber > shape.numPoints) {
                index = -1;
                if (!controlFlag) {
                    return index;
                }
            }
            index = partNumber - 1;
            if (!controlFlag) {
                return index;
            }
        }
        while (part != partNumber && index < shape.numPoints) {
            if (SgConstants.isSentinelZero(shape.points[index])) {
                part++;
            }
            index++;
            if (controlFlag) {
                break;
            }
        }
        // Reaching numPoints means the shape has fewer parts than requested.
        if (index >= shape.numPoints) {
            index = -1;
        }
        return index;
    }

    /**
     * Returns the start index of the 1-based subpart target within [start, end], stepping over
     * subparts in the same way as countParts. Returns -1 when a subpart fails to close or the
     * target starts at or after end. Target 1 returns start itself. Example with FIRST_MATCH_FLAG
     * over A B A C D C at 0..5: the first subpart closes at 2, so target 2 gives 3.
     */
    static int findSplitPoint(SgShape shape, int start, int end, int target) {
        boolean controlFlag = SgSimpleIntPoint.controlFlag;
        int subpart = 1;
        IntHolder entryCount = new IntHolder();
        IndexedBuffer sortedIndex = new IndexedBuffer();
        IndexedBuffer match = new IndexedBuffer();
        TileReader key = new TileReader();
        int position = start;
        // Large ranges try a sorted point index first
        if (end - start > 1000 && buildSortedIndex(shape, start, end, sortedIndex, entryCount) == 0) {
            while (position < end) {
                if (subpart == target) {
                    if (sortedIndex != null) {
                        SgConstants.releaseObject(sortedIndex);
                    }
                    if (position >= end) {
                        return -1;
                    }
                    return position;
                }
                key.point = shape.points[position];
                key.position = position;
                if (findLowerBound(shape, key, sortedIndex, entryCount, match) == 0) {
                    int closing = match.entries[match.index].position;
                    if (closing <= position) {
                        if (sortedIndex != null) {
                            SgConstants.releaseObject(sortedIndex);
                        }
                        return -1;
                    }
                    position = closing + 1;
                    subpart++;
                    if (!controlFlag) {
                        continue;
                    }
                }
                if (sortedIndex != null) {
                    SgConstants.releaseObject(sortedIndex);
                }
                // A failed index lookup releases the index and hands the walk to the linear scan
                // below, starting again from start.
                position = start;
                subpart = 0;
                break;
            }
        }
        while (position < end && subpart != target) {
            int closing;
            // The closing point is chosen the same way as in countParts: nearest forward under
            // FIRST_MATCH_FLAG, otherwise farthest back from end.
            if ((shape.state & SgConstants.FIRST_MATCH_FLAG) != 0) {
                closing = position + 1;
                while (closing <= end && (shape.points[position].x != shape.points[closing].x || shape.points[position].y != shape.points[closing].y)) {
                    closing++;
                    if (controlFlag) {
                        break;
                    }
                }
                if (closing > end) {
                    return -1;
                }
            } else {
                closing = end;
                while (shape.points[position].x != shape.points[closing].x || shape.points[position].y != shape.points[closing].y) {
                    closing--;
                    if (controlFlag) {
                        break;
                    }
                }
                if (closing <= position) {
                    return -1;
                }
            }
            position = closing + 1;
            subpart++;
            if (controlFlag) {
                break;
            }
        }
        if (position >= end) {
            return -1;
        }
        return position;
    }

    /**
     * Returns the number of points in the subpart beginning at start, closing - start + 1, so
     * start 4 closing at 9 gives 6. Returns 0 when no later equal point closes it. The linear scan
     * is used when no filled sortedIndex is passed or the range has at most 1000 points. Otherwise
     * the caller's index, built over a range holding start, is searched in place.
     */
    static int computeSegmentEnd(SgShape shape, int start, int end, IndexedBuffer sortedIndex, IntHolder entryCount) {
        boolean controlFlag = SgSimpleIntPoint.controlFlag;
        TileReader key = new TileReader();
        IndexedBuffer cursor = new IndexedBuffer();
        int closing;
        if (sortedIndex == null || sortedIndex.entries == null || end - start <= 1000) {
            if ((shape.state & SgConstants.FIRST_MATCH_FLAG) != 0) {
                closing = start + 1;
                while (closing <= end && (shape.points[start].x != shape.points[closing].x || shape.points[start].y != shape.points[closing].y)) {
                    closing++;
                    if (controlFlag) {
                        break;
                    }
                }
                if (closing > end) {
                    return 0;
                }
            } else {
                closing = end;
                while (shape.points[start].x != shape.points[closing].x || shape.points[start].y != shape.points[closing].y) {
                    closing--;
                    if (controlFlag) {
                        break;
                    }
                }
                if (closing <= start) {
                    return 0;
                }
            }
        } else {
            cursor.wrap(sortedIndex.entries, sortedIndex.index);
            int position = start;
            key.point = shape.points[position];
            key.position = position;
            PointTripleComparator tripleComparator = new PointTripleComparator();
            // The triple comparator finds the key's own entry, matching on point and position, as
            // the index was sorted by the same comparator.
            cursor.index = Arrays.binarySearch(sortedIndex.entries, key, tripleComparator);
            Comparator comparator = new PointPairComparator();
            search: {
                if ((shape.state & SgConstants.FIRST_MATCH_FLAG) != 0) {
                    cursor.index++;
                    if (!controlFlag) {
                        break search;
                    }
                }
                // move to the last entry equal to the key
                while (cursor.index < entryCount.value && comparator.compare(key, cursor.entries[cursor.index]) == 0) {
                    cursor.index++;
                    if (controlFlag) {
                        break;
                    }
                }
                // The loop stops one past the run of equal entries, so this steps back onto the
                // last of them.
                cursor.index--;
            }
            // Under FIRST_MATCH_FLAG the cursor has moved just one entry past the key's own entry;
            // otherwise it rests on the last entry with an equal point.
            closing = cursor.entries[cursor.index].position;
            if (closing <= position) {
                return 0;
            }
        }
        return closing - start + 1;
    }

    /**
     * Counts points from start up to, but not including, the next sentinel or numPoints, so A B C
     * sentinel D from 0 gives 3. Single-point shapes give 1 when start is in range and 0
     * otherwise. A shape with flags 0 gives 0.
     */
    static int partLength(SgShape shape, int start) {
        boolean controlFlag = SgSimpleIntPoint.controlFlag;
        int length = 0;
        if ((1 & shape.flags) != 0) {
            if (start >= shape.numPoints || start < 0) {
                return length;
            }
            length = 1;
            if (!controlFlag) {
                return length;
            }
        }
        if (shape.flags != 0) {
            int index = start;
            while (index < shape.numPoints && !SgConstants.isSentinelZero(shape.points[index])) {
                index++;
                if (controlFlag) {
                    break;
                }
            }
            return index - start;
        }
        return length;
    }

    /**
     * Makes points hold at least required entries, and does the same for pointIds and pointFlags
     * when they exist or withZ or withMeasures asks for them. Existing entries up to numPoints are
     * carried over, with points cloned. The new capacity is required when it exceeds version by
     * more than GROWTH_INCREMENT, otherwise version + GROWTH_INCREMENT. Returns 0, or -2018 when
     * an allocation gives null.
     */
    static int ensureCapacity(SgShape shape, int required, boolean withZ, boolean withMeasures) {
        boolean controlFlag = SgSimpleIntPoint.controlFlag;
        int resized = 0;
        LongBuffer zBuffer = new LongBuffer();
        LongBuffer measureBuffer = new LongBuffer();
        PointCursor pointBuffer = new PointCursor();
        int newCapacity;
        sizing: {
            // A version of 0 forces sizing even for required 0, so the first call on a shape sizes
            // arrays to at least GROWTH_INCREMENT.
            if (required > shape.version || shape.version == 0) {
                if (required > shape.version + SgConstants.GROWTH_INCREMENT) {
                    newCapacity = required;
                    if (!controlFlag) {
                        break sizing;
                    }
                }
                newCapacity = shape.version + SgConstants.GROWTH_INCREMENT;
                if (controlFlag) {
                    newCapacity = shape.version;
                }
            } else {
                newCapacity = shape.version;
            }
        }
        pointGrowth: {
            if (shape.points == null) {
                shape.points = new SgSimpleIntPoint[newCapacity];
                if (shape.points == null) {
                    return -2018;
                }
                resized = 1;
                if (!controlFlag) {
                    break pointGrowth;
                }
            }
            // Comparing with the real array length too means a points array shorter than version
            // is still replaced.
            if (required > shape.version || required > shape.points.length) {
                pointBuffer.set(new SgSimpleIntPoint[newCapacity], 0);
                if (pointBuffer.items == null) {
                    return -2018;
                }
                int index = 0;
                while (index < shape.numPoints) {
                    pointBuffer.items[index] = (SgSimpleIntPoint) shape.points[index].clone();
                    index++;
                    if (controlFlag) {
                        break;
                    }
                }
                shape.points = pointBuffer.items;
                resized = 1;
            }
        }
        zGrowth: {
            // Regrowing an existing pointIds array does not set resized. It only happens when
            // required exceeds version, where points also regrows, or when the array is shorter
            // than required.
            if (shape.pointIds != null && (required > shape.version || required > shape.pointIds.length)) {
                zBuffer.set(new long[newCapacity], 0);
                if (zBuffer.items == null) {
                    return -2018;
                }
                System.arraycopy(shape.pointIds, 0, zBuffer.items, 0, shape.numPoints);
                shape.pointIds = zBuffer.items;
                if (!controlFlag) {
                    break zGrowth;
                }
            }
            if (shape.pointIds == null && withZ) {
                shape.pointIds = new long[newCapacity];
                if (shape.pointIds == null) {
                    return -2018;
                }
                resized = 1;
            }
        }
        measureGrowth: {
            if (shape.pointFlags != null && (required > shape.version || required > shape.pointFlags.length)) {
                measureBuffer.set(new long[newCapacity], 0);
                if (measureBuffer.items == null) {
                    return -2018;
                }
                System.arraycopy(shape.pointFlags, 0, measureBuffer.items, 0, shape.numPoints);
                shape.pointFlags = measureBuffer.items;
                if (!controlFlag) {
                    break measureGrowth;
                }
            }
            if (shape.pointFlags == null && withMeasures) {
                shape.pointFlags = new long[newCapacity];
                if (shape.pointFlags == null) {
                    return -2018;
                }
                resized = 1;
            }
        }
        // version changes only when an array was created or replaced, so it records the capacity
        // newCapacity gave those arrays.
        if (resized == 1) {
            shape.version = newCapacity;
        }
        return 0;
    }

    /**
     * Copies state into a FlagHolder, lets setBits set or clear SIMPLE_FLAG, then writes the
     * result back. The other setters follow the same pattern with their own bit.
     */
    static void setSimple(SgShape shape, boolean flag) {
        FlagHolder flagHolder = new FlagHolder(shape.state);
        setBits(SgConstants.SIMPLE_FLAG, flag, flagHolder);
        shape.state = flagHolder.value;
    }

    /**
     * Same as setSimple, for CLOSED_FLAG.
     */
    static void setClosed(SgShape shape, boolean flag) {
        FlagHolder flagHolder = new FlagHolder(shape.state);
        setBits(SgConstants.CLOSED_FLAG, flag, flagHolder);
        shape.state = flagHolder.value;
    }

    /**
     * Same as setSimple, for ORIENTED_FLAG; overlay sets it after storing the area in mMax.
     */
    static void setOriented(SgShape shape, boolean flag) {
        FlagHolder flagHolder = new FlagHolder(shape.state);
        setBits(SgConstants.ORIENTED_FLAG, flag, flagHolder);
        shape.state = flagHolder.value;
    }

    /**
     * Same as setSimple, for CONVEX_FLAG; appendShape clears it.
     */
    static void setConvex(SgShape shape, boolean flag) {
        FlagHolder flagHolder = new FlagHolder(shape.state);
        setBits(SgConstants.CONVEX_FLAG, flag, flagHolder);
        shape.state = flagHolder.value;
    }

    static boolean isSimple(SgShape shape) {
        return (shape.state & SgConstants.SIMPLE_FLAG) != 0;
    }

    static boolean isClosed(SgShape shape) {
        return (shape.state & SgConstants.CLOSED_FLAG) != 0;
    }

    static boolean isOriented(SgShape shape) {
        return (shape.state & SgConstants.ORIENTED_FLAG) != 0;
    }

    /**
     * Resets numPoints and passes the three arrays to releaseObject. The fields still refer to
     * those arrays afterward, and a null shape is ignored.
     */
    static void clearPoints(SgShape shape) {
        if (shape != null) {
            shape.numPoints = 0;
            SgConstants.releaseObject(shape.points);
            SgConstants.releaseObject(shape.pointIds);
            SgConstants.releaseObject(shape.pointFlags);
        }
    }

    /**
     * Relates two shapes that share a coordinate reference and both have a type byte of 1, 2, 4 or
     * 8 and a points array. Both inputs are changed first: a non-simple shape is normalized and
     * marked simple. A non-point shape not yet oriented gets polygonArea stored in mMax and is
     * marked oriented, so repeated calls skip this work. Returns -2020 for different references,
     * -2006 for other types and -2002 for missing points.
     */
    static int overlay(SgShape shape, SgShape other, int[][] results, IntHolder relationHolder) {
        boolean controlFlag = SgSimpleIntPoint.controlFlag;
        Mask mask = new Mask();
        StagedShape state = new StagedShape();
        if (!CoordRefUtils.isSameRef(shape.coordRef, other.coordRef)) {
            return -2020;
        }
        switch (shape.flags & 0xff) {
            case 1:
            case 2:
            case 4:
            case 8:
                if (controlFlag) {
                    break;
                }
                switch (other.flags & 0xff) {
                    case 1:
                    case 2:
                    case 4:
                    case 8:
                        if (controlFlag) {
                            break;
                        }
                        if (shape.points != null && other.points != null) {
                            if (!isSimple(shape)) {
                                ShapeNormalizer.normalize(shape);
                                setSimple(shape, true);
                            }
                            if (!isSimple(other)) {
                                ShapeNormalizer.normalize(other);
                                setSimple(other, true);
                            }
                            if ((shape.flags & 1) == 0 && !isOriented(shape)) {
                                shape.mMax = PolygonMath.polygonArea(shape);
                                setOriented(shape, true);
                            }
                            if ((other.flags & 1) == 0 && !isOriented(other)) {
                                other.mMax = PolygonMath.polygonArea(other);
                                setOriented(other, true);
                            }
                            state.shape = shape;
                            relationHolder.value = 0;
                            // SpatialRelate.relate fills results and mask. A result of -2000 is
                            // accepted like 0, and in both cases mask.bits is copied into
                            // relationHolder and 0 is returned.
                            int result = SpatialRelate.relate(state, other, 6, mask, results, true);
                            SgConstants.releaseObject(state);
                            if (result == 0 || result == -2000) {
                                relationHolder.value = mask.bits;
                                result = 0;
                            }
                            return result;
                        }
                        return -2002;
                    default:
                        break;
                }
                return -2006;
            default:
                break;
        }
        return -2006;
    }

    /**
     * Appends source's points, and matching pointIds and pointFlags, to target as a new part.
     * Returns -2020 for different coordinate references and -2007 when a non-empty target has a
     * different type byte. A source with flags 0 leaves target unchanged and returns 0.
     */
    static int appendShape(SgShape source, SgShape target) {
        boolean controlFlag = SgSimpleIntPoint.controlFlag;
        boolean hasZ = false;
        boolean hasMeasures = false;
        if (!CoordRefUtils.isSameRef(source.coordRef, target.coordRef)) {
            return -2020;
        }
        if (source.flags == 0) {
            return 0;
        }
        if (target.numPoints > 0 && (0xff & source.flags) != (0xff & target.flags)) {
            return -2007;
        }
        if (source.pointIds != null) {
            hasZ = true;
        }
        if (source.pointFlags != null) {
            hasMeasures = true;
        }
        // Asks for twice the combined count plus one, which leaves room for the separator. For
        // example, 10 and 5 points request 32 slots.
        int result = ensureCapacity(target, (target.numPoints + source.numPoints + 1) * 2, hasZ, hasMeasures);
        if (result != 0) {
            return result;
        }
        int offset;
        separator: {
            if (0 == target.numPoints) {
                offset = 0;
                if (!controlFlag) {
                    break separator;
                }
            }
            // non-point shapes get a separator point between the parts
            if ((1 & target.flags) == 0) {
                target.points[target.numPoints] = new SgSimpleIntPoint();
                SgConstants.setSentinelZero(target.points[target.numPoints]);
                target.numPoints++;
            }
            // offset is where source's first point lands: 0 for an empty target, otherwise just
            // after any separator just added.
            offset = target.numPoints;
        }
        int index = 0;
        while (index < source.numPoints) {
            target.points[offset + index] = (SgSimpleIntPoint) source.points[index].clone();
            index++;
            if (controlFlag) {
                break;
            }
        }
        zCopy: {
            if (hasZ) {
                System.arraycopy(source.pointIds, 0, target.pointIds, offset, source.numPoints);
                if (!controlFlag) {
                    break zCopy;
                }
            }
            // When source has no pointIds but target does, the new slots are zeroed so the array
            // stays aligned with points.
            if (target.pointIds != null) {
                int zIndex = 0;
                do {
                    if (zIndex >= source.numPoints) {
                        break;
                    }
                    target.pointIds[offset + zIndex] = 0L;
                    zIndex++;
                } while (!controlFlag);
            }
        }
        measureCopy: {
            if (hasMeasures) {
                System.arraycopy(source.pointFlags, 0, target.pointFlags, offset, source.numPoints);
                if (!controlFlag) {
                    break measureCopy;
                }
            }
            // Likewise, missing source measures become NULL_VALUE in target's new slots.
            if (target.pointFlags != null) {
                int measureIndex = 0;
                do {
                    if (measureIndex >= source.numPoints) {
                        break;
                    }
                    target.pointFlags[offset + measureIndex] = SgConstants.NULL_VALUE;
                    measureIndex++;
                } while (!controlFlag);
            }
        }
        // The first append gives an empty target its type flags from source.
        if (target.numPoints == 0) {
            target.flags = source.flags;
        }
        target.numPoints += source.numPoints;
        // Convexity is not known for the grown shape, so the bit is cleared.
        setConvex(target, false);
        return 0;
    }

    /**
     * Maps an ordered pair of type bytes to a code in combined.value and returns 0. The codes are
     * (1,1)→0, (1,2|4)→1, (1,8)→3, (2|4,1)→2, (2|4,2|4)→5, (2|4,8)→6, (8,1)→4, (8,2|4)→7 and
     * (8,8)→8. The order matters, since (1,2) gives 1 but (2,1) gives 2. Any other byte returns
     * -2000.
     */
    static int combineTypes(int firstType, int secondType, TypeHolder combined) {
        boolean controlFlag = SgSimpleIntPoint.controlFlag;
        switch (firstType & 0xff) {
            case 1:
                typeOne: {
                    switch (secondType & 0xff) {
                        case 1:
                            combined.value = 0;
                            if (controlFlag) {
                                break;
                            }
                            return 0;
                        case 2:
                        case 4:
                            break;
                        case 8:
                            break typeOne;
                        default:
                            return -2000;
                    }
                    combined.value = 1;
                    if (!controlFlag) {
                        break;
                    }
                }
                combined.value = 3;
                if (!controlFlag) {
                    break;
                }
                return -2000;
            case 2:
            case 4:
                typeTwoOrFour: {
                    switch (secondType & 0xff) {
                        case 1:
                            combined.value = 2;
                            if (controlFlag) {
                                break;
                            }
                            return 0;
                        case 2:
                        case 4:
                            break;
                        case 8:
                            break typeTwoOrFour;
                        default:
                            return -2000;
                    }
                    combined.value = 5;
                    if (!controlFlag) {
                        break;
                    }
                }
                combined.value = 6;
                if (!controlFlag) {
                    break;
                }
                return -2000;
            case 8:
                typeEight: {
                    switch (secondType & 0xff) {
                        case 1:
                            combined.value = 4;
                            if (controlFlag) {
                                break;
                            }
                            return 0;
                        case 2:
                        case 4:
                            break;
                        case 8:
                            break typeEight;
                        default:
                            return -2000;
                    }
                    combined.value = 7;
                    if (!controlFlag) {
                        break;
                    }
                }
                combined.value = 8;
                if (!controlFlag) {
                    break;
                }
                return -2000;
            default:
                return -2000;
        }
        return 0;
    }

    /**
     * Clears bits by ANDing with their 16-bit complement, or sets them by OR. For example, value
     * 0x0007 with bits 0x0002 and flag false becomes 0x0005.
     */
    static void setBits(short bits, boolean flag, FlagHolder flagHolder) {
        if (!flag) {
            flagHolder.value &= 0xffff ^ bits;
            if (!SgSimpleIntPoint.controlFlag) {
                return;
            }
        }
        flagHolder.value |= bits;
    }

    /**
     * Fills sortedIndex.entries with one entry per point in start..end inclusive, each a cloned
     * point plus its position, for example 1500 entries for 0..1499. It then sorts them with
     * PointTripleComparator so they can be binary-searched. entryCount.value holds the number of
     * valid entries. Returns -2002 for a null holder, -2018 when allocation gives null, else 0.
     */
    static int buildSortedIndex(SgShape shape, int start, int end, IndexedBuffer sortedIndex, IntHolder entryCount) {
        new IndexedBuffer();
        if (sortedIndex == null) {
            return -2002;
        }
        if (entryCount == null) {
            return -2002;
        }
        int previousCount = entryCount.value;
        // A fresh holder pair with count 0 and no array allocates; otherwise the array is replaced
        // only when the entry count changes.
        if (previousCount == 0 && sortedIndex.entries == null) {
            entryCount.value = end - start + 1;
            sortedIndex.entries = new TileReader[entryCount.value];
            if (sortedIndex.entries == null) {
                return -2018;
            }
        } else {
            entryCount.value = end - start + 1;
            if (previousCount != entryCount.value) {
                sortedIndex.entries = new TileReader[entryCount.value];
            }
        }
        int entry = 0;
        int position = start;
        while (position < end + 1) {
            sortedIndex.entries[entry] = new TileReader();
            sortedIndex.entries[entry].point = (SgSimpleIntPoint) shape.points[position].clone();
            sortedIndex.entries[entry].position = position;
            position++;
            entry++;
            if (SgSimpleIntPoint.controlFlag) {
                break;
            }
        }
        PointTripleComparator tripleComparator = new PointTripleComparator();
        Arrays.sort(sortedIndex.entries, 0, entryCount.value, tripleComparator);
        return 0;
    }

    /**
     * Binary-searches the index for the key's own entry. match receives a copy of the entry
     * references, with match.index set to the entry right after the key under FIRST_MATCH_FLAG, or
     * to the last entry with an equal point otherwise. Callers read
     * match.entries[match.index].position as the closing point. Returns -2000 when the key is
     * absent and -2002 for missing entries or a null match.
     */
    static int findLowerBound(SgShape shape, TileReader key, IndexedBuffer sortedIndex, IntHolder entryCount, IndexedBuffer match) {
        boolean controlFlag = SgSimpleIntPoint.controlFlag;
        IndexedBuffer cursor = new IndexedBuffer();
        if (sortedIndex.entries == null) {
            return -2002;
        }
        if (match == null) {
            return -2002;
        }
        cursor.wrap(sortedIndex.entries, sortedIndex.index);
        PointTripleComparator tripleComparator = new PointTripleComparator();
        cursor.index = Arrays.binarySearch(sortedIndex.entries, key, tripleComparator);
        // A negative binarySearch result means the key's entry is not in the index, which ends in
        // -2000 below.
        if (cursor.index >= 0) {
            Comparator comparator = new PointPairComparator();
            if ((shape.state & SgConstants.FIRST_MATCH_FLAG) != 0) {
                cursor.index++;
                if (!controlFlag) {
                    match.entries = new TileReader[cursor.entries.length];
                    System.arraycopy(cursor.entries, 0, match.entries, 0, cursor.entries.length);
                    match.index = cursor.index;
                    return 0;
                }
            }
            // limit marks the end of the valid entries, counted from sortedIndex.index, so the
            // scan never reads past them.
            int limit = sortedIndex.index + entryCount.value;
            // move to the last entry equal to the key
            while (cursor.index < limit && comparator.compare(key, cursor.entries[cursor.index]) == 0) {
                cursor.index++;
                if (controlFlag) {
                    break;
                }
            }
            cursor.index--;
            if (controlFlag) {
                return -2000;
            }
            // match gets its own array of the entry references, so later changes to
            // sortedIndex.entries do not move it.
            match.entries = new TileReader[cursor.entries.length];
            System.arraycopy(cursor.entries, 0, match.entries, 0, cursor.entries.length);
            match.index = cursor.index;
            return 0;
        }
        return -2000;
    }
}
