/*
 * Splits each part of a shape into separate closed rings wherever a vertex repeats, then
 * optionally orients them. normalizeRings walks the parts between sentinel-zero points, keeps the
 * vertex records whose coordinates repeat, and sortSegments tags each repeat as an opening or
 * closing at a nesting depth. buildRings or buildRingsReversed copy each ring's span into the
 * context's scratch shape through copyRange, and reverseRange flips orientation and adds each
 * ring's trapezoid term to mMin. The scratch shape is then copied back over the input. Errors are
 * negative codes: -2030 structure or capacity, -2031 no outer ring, -2032 zero-area ring.
 */
package com.esri.sde.sdk.sg;

import java.util.Arrays;

class RingNormalizer
{
    /**
     * Splits rings but keeps their input orientation; mMin ends as 0 on success.
     */
    static int normalize( SgShape sgshp )
    {
        return normalizeRings( sgshp, false );
    } // normalize


    /**
     * Splits rings and orients them: the ring matching the part's extent with inOrder true, all
     * others with inOrder false, leaving the summed signed trapezoid terms in mMin.
     */
    static int normalizeReversed( SgShape sgshp )
    {
        return normalizeRings( sgshp, true );
    } // normalizeReversed


    /**
     * nccw true leaves orientation alone. Every error return happens before anything is written
     * back to sgshp, so a failed call leaves the input as it was; only the single-ring path edits
     * sgshp in place.
     */
    static int normalizeRings( SgShape sgshp, boolean nccw )
    {
        boolean debug = SgSimpleIntPoint.debug;

        int ret = 0;

        // All output goes to ctx.shape first and is copied back only after every part has
        // succeeded.
        NormalizeContext ctx = new NormalizeContext();
        MarkedCursor start = new MarkedCursor();
        MarkedCursor finish = new MarkedCursor();
        MarkedCursor dst = new MarkedCursor();
        PointCursor stCur = new PointCursor();
        PointCursor finCur = new PointCursor();
        PointCursor stRng = new PointCursor();
        PointCursor finRng = new PointCursor();

        // Output capacity is the input count plus a third, plus four spare: 9 input points give
        // 9/3*4+4 = 16 slots; copyRange returns -2030 when the rings need more.
        int nr = sgshp.numPoints / 3 * 4 + 4;
        ctx.shape.mMin = 0.0;
        ctx.shape.points = new SgSimpleIntPoint[nr];
        if ( sgshp.pointIds != null )
        {
            ctx.shape.pointIds = new long[nr];
            if (debug) { ctx.shape.pointIds = null; }
        }
        else
        {
            ctx.shape.pointIds = null;
        }

        if ( sgshp.pointFlags != null )
        {
            ctx.shape.pointFlags = new long[nr];
            if (debug) { ctx.shape.pointFlags = null; }
        }
        else
        {
            ctx.shape.pointFlags = null;
        }

        // Two record slots per input point; each part writes its records starting at sorted.pos,
        // overwriting those of the previous part.
        int nEnds = 2 * sgshp.numPoints;
        ctx.sorted.set( new VertexRecord[nEnds], 0 );
        ctx.ends.set( ctx.sorted.items, 0 );
        ctx.shape.numPoints = 0;
        // version serves as the capacity that copyRange checks before each write.
        ctx.shape.version = nr;

        // stRng..finRng bound the unprocessed input, with finRng exclusive.
        stRng.set( sgshp.points, 0 );
        finRng.set( sgshp.points, sgshp.numPoints );

        while ( stRng.index < finRng.index )
        {
            // finCur ends exclusive, on the sentinel-zero separator or at the end of the points.
            finCur.set( stRng.items, stRng.index );

            // advance to the end of the current part
            while ( finCur.index < finRng.index )
            {
                if ( !SgConstants.isSentinelZero( finCur.current() ) )
                {
                    finCur.index++;
                }
                else
                {
                    break;
                }
                if (debug) { break; }
            }
            int rngStart = stRng.index;

            ctx.ends.set( ctx.sorted.items, ctx.sorted.pos );
            stCur.set( stRng.items, stRng.index );

            // Each record's coords cursor keeps the vertex's index in the input array, which the
            // later index checks and span copies rely on.
            while ( stCur.index < finCur.index )
            {
                ctx.ends.items[ctx.ends.pos] = new VertexRecord();
                ctx.ends.items[ctx.ends.pos].coords.set( stCur.items, stCur.index++ );
                ctx.ends.pos++;
                if (debug) { break; }
            }

            int nSegs = ctx.ends.pos - ctx.sorted.pos;

            CwAngleComparator angleCmp = new CwAngleComparator();

            // The scan below compares only neighbouring records, so it finds just the duplicates
            // this sort places side by side.
            Arrays.sort( ctx.sorted.items, ctx.sorted.pos, ctx.ends.pos, angleCmp);

            finish.set( ctx.sorted.items, ctx.sorted.pos );
            start.set( ctx.sorted.items, ctx.sorted.pos );
            dst.set( ctx.sorted.items, ctx.sorted.pos );

            // keep only vertices that occur more than once
            while ( start.pos < ctx.ends.pos )
            {
                finish.set( start.items, start.pos + 1 );

                while ( finish.pos < ctx.ends.pos )
                {
                    if ( PointComparators.compareSimplePoints( start.get().coords.current(), finish.get().coords.current() ) == 0 )
                    {
                        finish.pos++;
                    }
                    else
                    {
                        break;
                    }
                    if (debug) { break; }
                }

                // A run of two or more equal points is kept, shifted down to dst as clones; single
                // occurrences are dropped, e.g. A,A,B,C,C,C keeps A,A,C,C,C.
                if ( (finish.pos - start.pos) > 1 )
                {
                    while ( start.pos < finish.pos )
                    {
                        // When dst has not fallen behind start the record is already in place and
                        // is not copied.
                        if ( dst.pos < start.pos )
                        {
                            dst.items[dst.pos] = (VertexRecord)start.get().clone();
                        }
                        start.pos++;
                        dst.pos++;
                        if (debug) { break; }
                    }
                }
                start.pos = finish.pos;
                if (debug) { break; }
            }

            // ends now marks the end of the kept duplicates.
            ctx.ends.set( dst.items, dst.pos );
            nSegs = ctx.ends.pos - ctx.sorted.pos;

            // Fewer than two kept records means no vertex repeats, which is rejected.
            if ( nSegs < 2 )
            {
                SgConstants.releaseObject( ctx );
                return -2030;
            }

            CwOrdinateComparator ordCmp = new CwOrdinateComparator();

            // After this sort the lowest kept record must be the part's first vertex and the
            // highest its last vertex before the separator, else -2030.
            Arrays.sort( ctx.sorted.items, ctx.sorted.pos, ctx.ends.pos, ordCmp );

            if ( (ctx.sorted.get().coords.index != stRng.index)
            || (ctx.ends.get( -1 ).coords.index != (finCur.index - 1))
            )
            {
                SgConstants.releaseObject( ctx );
                return -2030;
            }

            // One repeated pair, a part starting at index 0 and no further parts: a single ring,
            // oriented in place without the scratch shape.
            if ( (nSegs == 2) && (ctx.sorted.get().coords.index == 0) && (finCur.index >= finRng.index) )
            {
                SgConstants.releaseObject( ctx );
                sgshp.mMin = 0.0;

                if ( nccw )
                {
                    return 0;
                }
                else
                {
                    // reverseRange takes an inclusive last index.
                    finRng.index--;

                    ret = reverseRange( sgshp, stRng, finRng, true );

                    return ret;
                }
            }

            // Rings of this part are appended after those of earlier parts.
            if ( nccw )
            {
                ret = buildRings( sgshp, ctx );
            }
            else
            {
                ret = buildRingsReversed( sgshp, ctx );
            }

            if ( ret != 0 )
            {
                SgConstants.releaseObject( ctx );
                return ret;
            }

            // More parts follow, so a separator point with id 0 and a NULL_VALUE flag keeps the
            // parts apart in the output.
            if ( finCur.index < finRng.index )
            {
                ctx.shape.points[ctx.shape.numPoints] = new SgSimpleIntPoint();

                SgConstants.setSentinelZero( ctx.shape.points[ctx.shape.numPoints] );

                if ( ctx.shape.pointIds != null )
                {
                    ctx.shape.pointIds[ctx.shape.numPoints] = 0;
                }
                if ( ctx.shape.pointFlags != null )
                {
                    ctx.shape.pointFlags[ctx.shape.numPoints] = SgConstants.NULL_VALUE;
                }
                ctx.shape.numPoints++;

            }
            // Skips the separator point.
            stRng.index = finCur.index + 1;

            if (debug) { break; }
        }

        nr = ctx.shape.numPoints;

        // Grows the input arrays to the output count while keeping the first version entries, e.g.
        // version 16 and 18 output points give arrays of 18; the flags reuse scratchIds once the
        // ids are copied out.
        if ( sgshp.version < nr )
        {
            SgSimpleIntPoint[] scratch = new SgSimpleIntPoint[sgshp.version];

            for ( int i = 0; i < sgshp.version; i++ )
            {
                if ( sgshp.points[i] != null )
                {
                    scratch[i] = (SgSimpleIntPoint)sgshp.points[i].clone();
                }
                if (debug) { break; }
            }
            sgshp.points = new SgSimpleIntPoint[nr];

            for ( int i = 0; i < sgshp.version; i++ )
            {
                if ( scratch[i] != null )
                {
                    sgshp.points[i] = (SgSimpleIntPoint)scratch[i].clone();
                }
                if (debug) { break; }
            }
            scratch = null;

            long[] scratchIds = new long[sgshp.version];

            if ( sgshp.pointIds != null )
            {
                System.arraycopy( sgshp.pointIds, 0, scratchIds, 0, sgshp.version );
                sgshp.pointIds = new long[nr];
                System.arraycopy( scratchIds, 0, sgshp.pointIds, 0, sgshp.version );
            }
            if ( sgshp.pointFlags != null )
            {
                System.arraycopy( sgshp.pointFlags, 0, scratchIds, 0, sgshp.version );
                sgshp.pointFlags = new long[nr];
                System.arraycopy( scratchIds, 0, sgshp.pointFlags, 0, sgshp.version );
            }
            sgshp.version = nr;
        }
        // Inclusive index of the last output point; copyRange writes from index 0 because
        // numPoints is reset first.
        nr = ctx.shape.numPoints - 1;

        // mMin gets the signed trapezoid sums reverseRange added to the scratch shape, or 0 when
        // orientation is left alone.
        sgshp.mMin = nccw ? 0.0 : ctx.shape.mMin;
        sgshp.numPoints = 0;
        stCur.set( ctx.shape.points, 0 );
        finCur.set( ctx.shape.points, nr );
        copyRange( ctx.shape, stCur, finCur, sgshp );
        SgConstants.releaseObject( ctx );

        return 0;
    } // normalizeRings


    /**
     * Appends the rings of one part to ctx.shape in input orientation, reading the kept records in
     * [sorted.pos, ends.pos) in the order normalizeRings left them. Returns 0 or -2030.
     */
    static int buildRings( SgShape sgshp, NormalizeContext ctx )
    {
        boolean debug = SgSimpleIntPoint.debug;

        int ret = 0;
        MarkedCursor start = new MarkedCursor();
        MarkedCursor finish = new MarkedCursor();
        MarkedCursor pairStart = new MarkedCursor();
        MarkedCursor src = new MarkedCursor();
        MarkedCursor ringOut = new MarkedCursor();
        MarkedCursor pairFinish = new MarkedCursor();
        SgShape dst = ctx.shape;
        PointCursor start1 = new PointCursor();
        PointCursor finish1 = new PointCursor();

        start.set( ctx.sorted.items, ctx.sorted.pos );
        finish.set( ctx.ends.items, ctx.ends.pos-1 );

        // Two records mean one ring: vertices from the first record's index through the second's
        // are copied whole.
        if ( (finish.pos - start.pos) == 1 )
        {
            start1.set( start.get().coords.items, start.get().coords.index );
            finish1.set( start.get().coords.items, finish.get().coords.index );
            copyRange( sgshp, start1, finish1, dst );
            return 0;
        }

        // sortSegments sets kindA bit 1 on openings and bit 2 on closings, puts the nesting depth
        // in kindC and clears kindB, used here to mark rings already emitted.
        ret = sortSegments( ctx );

        if ( ret != 0 )
        {
            return ret;
        }
        ringOut.set( start.items, start.pos );

        while ( ringOut.pos < finish.pos )
        {
            // find the next unprocessed ring opening
            while ( ringOut.pos < finish.pos )
            {
                if ( ((ringOut.get().kindA & 1) != 0) && (ringOut.items[ringOut.pos].kindB != 1) )
                {
                    break;
                }
                ringOut.pos++;
                if (debug) { break; }
            }

            // No opening left means every ring of the part has been written.
            if ( ringOut.pos >= finish.pos )
            {
                return 0;
            }

            // find the matching ring closing
            pairFinish.set( ringOut.items, ringOut.pos + 1 );

            // The closing must be at the same depth and on the same point; if none is found the
            // pairing is inconsistent and -2030 is returned.
            while ( pairFinish.pos <= finish.pos )
            {
                if ( ((pairFinish.get().kindA & 2) != 0) && (pairFinish.get().kindC == ringOut.get().kindC)
                && (PointComparators.compareSimplePoints( ringOut.get().coords.current(), pairFinish.get().coords.current() ) == 0) )
                {
                    break;
                }
                pairFinish.pos++;
                if (debug) { break; }
            }

            if ( pairFinish.pos <= finish.pos )
            {
                // The opening vertex is written once; each span then starts one past a record and
                // ends on the next record, so junction vertices aren't doubled. Records at 2, 5, 9
                // with the closing at 9 copy 2, then 3..5, then 6..9.
                start1.set( ringOut.get().coords.items, ringOut.get().coords.index );
                finish1.set( ringOut.get().coords.items, ringOut.get().coords.index );
                copyRange( sgshp, start1, finish1, dst );

                pairStart.set( ringOut.items, ringOut.pos );

                pairs:
                while ( pairStart.pos < pairFinish.pos )
                {
                    start1.set( pairStart.get().coords.items, pairStart.get().coords.index + 1 );
                    finish1.set( pairStart.get().coords.items, pairStart.get( 1 ).coords.index );
                    ret = copyRange( sgshp, start1, finish1, dst );

                    if ( ret == 0 )
                    {
                        pairStart.pos++;

                        // skip over nested rings
                        while ( ((pairStart.get().kindA & 1) != 0) && (pairStart.pos < pairFinish.pos) )
                        {
                            // Jumps to the nested ring's own closing (same depth and point) so the
                            // next span resumes at that junction; the nested ring is emitted on
                            // its own when the outer scan reaches its opening.
                            src.set( pairStart.items, pairStart.pos++ );

                            while ( true )
                            {
                                if ( (pairStart.pos >= pairFinish.pos)
                                || (((pairStart.get().kindA & 2) != 0)
                                && (pairStart.get().kindC == src.get().kindC)
                                && (PointComparators.compareSimplePoints( pairStart.get().coords.current(), src.get().coords.current() ) == 0)) )
                                {
                                    break;
                                }
                                pairStart.pos++;
                                if (debug) { break pairs; }
                            }
                        }
                    }
                    else
                    {
                        return ret;
                    }
                }
            }
            else
            {
                return -2030;
            }
            // Marks this opening done so later scans skip it.
            ringOut.items[ringOut.pos].kindB = 1;
            ringOut.pos++;

            if (debug) { break; }
        }

        return 0;
    } // buildRings


    /**
     * Works like buildRings, but the ring whose bounding box equals the part's box is oriented
     * with inOrder true and must be emitted first; every later ring gets inOrder false. Returns
     * -2031 when no ring's box matches.
     */
    static int buildRingsReversed( SgShape sgshp, NormalizeContext ctx )
    {
        boolean debug = SgSimpleIntPoint.debug;

        int ret = 0;
        boolean ringOverlap = true;
        // Start of this part's output; rewinding numPoints to it discards whatever was appended
        // while the outer ring is still unknown.
        int nIn = ctx.shape.numPoints;
        MarkedCursor start = new MarkedCursor();
        MarkedCursor finish = new MarkedCursor();
        MarkedCursor src = new MarkedCursor();
        MarkedCursor pairStart = new MarkedCursor();
        MarkedCursor pairFinish = new MarkedCursor();
        MarkedCursor ringOut = new MarkedCursor();
        SgShape dst = ctx.shape;
        PointCursor pStart = new PointCursor();
        PointCursor pFinish = new PointCursor();
        PointCursor srcPos = new PointCursor();
        ENVELOPE existingMbr = new ENVELOPE();
        ENVELOPE candidateMbr = new ENVELOPE();
        PointCursor start1 = new PointCursor();
        PointCursor finish1 = new PointCursor();

        start.set( ctx.sorted.items, ctx.sorted.pos );
        finish.set( ctx.sorted.items, ctx.ends.pos-1 );

        // Single ring: copied and oriented as the outer ring.
        if ( (finish.pos - start.pos) == 1 )
        {
            pStart.set( dst.points, dst.numPoints );
            start1.set( start.get().coords.items, start.get().coords.index );
            finish1.set( start.get().coords.items, finish.get().coords.index );
            copyRange( sgshp, start1, finish1, dst );
            pFinish.set( dst.points, dst.numPoints - 1 );

            ret = reverseRange( dst, pStart, pFinish, true );

            return ret;
        }

        ret = sortSegments( ctx );

        if ( ret != 0 )
        {
            return ret;
        }
        // Box of every input vertex from the first record's index to the last record's, which
        // covers the whole part.
        pStart.set( start.get().coords.items, start.get().coords.index );
        pFinish.set( start.get().coords.items, finish.get().coords.index );

        existingMbr.minX = existingMbr.maxX = pStart.current().x;
        existingMbr.minY = existingMbr.maxY = pStart.current().y;
        pStart.index++;

        while ( pStart.index <= pFinish.index )
        {
            if ( pStart.current().x < existingMbr.minX )
            {
                existingMbr.minX = pStart.current().x;
            }
            if ( pStart.current().x > existingMbr.maxX )
            {
                existingMbr.maxX = pStart.current().x;
            }
            if ( pStart.current().y < existingMbr.minY )
            {
                existingMbr.minY = pStart.current().y;
            }
            if ( pStart.current().y > existingMbr.maxY )
            {
                existingMbr.maxY = pStart.current().y;
            }
            pStart.index++;

            if (debug) { break; }
        }
        ringOut.set( start.items, start.pos );
        ringOut.pos = start.pos;

        while ( ringOut.pos < finish.pos )
        {
            while ( ringOut.pos < finish.pos )
            {
                if ( ((ringOut.get().kindA & 1) != 0) && (ringOut.get().kindB != 1) )
                {
                    break;
                }
                ringOut.pos++;
                if (debug) { break; }
            }

            if ( ringOut.pos >= finish.pos )
            {
                break;
            }
            pairFinish.set( ringOut.items, ringOut.pos );
            pairFinish.pos = ringOut.pos + 1;

            while ( pairFinish.pos <= finish.pos )
            {
                if ( ((pairFinish.get().kindA & 2) != 0) && (pairFinish.get().kindC == ringOut.get().kindC)
                && (PointComparators.compareSimplePoints( ringOut.get().coords.current(), pairFinish.get().coords.current() ) == 0) )
                {
                    break;
                }
                pairFinish.pos++;
                if (debug) { break; }
            }

            if ( pairFinish.pos <= finish.pos )
            {
                // pStart marks where this ring begins in ctx.shape so it can be measured, reversed
                // or dropped.
                pStart.set( dst.points, dst.numPoints );
                start1.set( ringOut.get().coords.items, ringOut.get().coords.index );
                finish1.set( ringOut.get().coords.items, ringOut.get().coords.index );
                copyRange( sgshp, start1, finish1, dst );

                pairStart.set( ringOut.items, ringOut.pos );

                pairs:
                while ( pairStart.pos < pairFinish.pos )
                {
                    start1.set( pairStart.get().coords.items, pairStart.get().coords.index + 1 );
                    finish1.set( pairStart.get().coords.items, pairStart.get( 1 ).coords.index );
                    ret = copyRange( sgshp, start1, finish1, dst );

                    if ( ret == 0 )
                    {
                        pairStart.pos++;

                        while ( ((pairStart.get().kindA & 1) != 0) && (pairStart.pos < pairFinish.pos) )
                        {
                            src.set( pairStart.items, pairStart.pos++ );

                            while ( true )
                            {
                                if ( (pairStart.pos >= pairFinish.pos)
                                || (((pairStart.get().kindA & 2) != 0)
                                && (pairStart.get().kindC == src.get().kindC)
                                && (PointComparators.compareSimplePoints( pairStart.get().coords.current(), src.get().coords.current() ) == 0)) )
                                {
                                    break;
                                }
                                pairStart.pos++;
                                if (debug) { break pairs; }
                            }
                        }
                    }
                    else
                    {
                        return ret;
                    }
                }
            }
            else
            {
                return -2030;
            }
            // The ring now occupies pStart..pFinish inclusive.
            pFinish.set( dst.points, dst.numPoints-1 );

            ringCheck:
            {
                if ( ringOverlap )
                {
                    // the outer ring is the one whose extent equals the whole part's extent
                    candidateMbr.minX = candidateMbr.maxX = pStart.current().x;
                    candidateMbr.minY = candidateMbr.maxY = pStart.current().y;
                    srcPos.set( pStart.items, pStart.index );
                    srcPos.index = pStart.index + 1;

                    while ( srcPos.index <= pFinish.index )
                    {
                        if ( srcPos.current().x < candidateMbr.minX )
                        {
                            candidateMbr.minX = srcPos.current().x;
                        }
                        if ( srcPos.current().x > candidateMbr.maxX )
                        {
                            candidateMbr.maxX = srcPos.current().x;
                        }
                        if ( srcPos.current().y < candidateMbr.minY )
                        {
                            candidateMbr.minY = srcPos.current().y;
                        }
                        if ( srcPos.current().y > candidateMbr.maxY )
                        {
                            candidateMbr.maxY = srcPos.current().y;
                        }
                        srcPos.index++;

                        if (debug) { break; }
                    }

                    // A non-matching ring is discarded without being marked done, so it is
                    // extracted again after the restart below.
                    if ( (candidateMbr.minX == existingMbr.minX) && (candidateMbr.minY == existingMbr.minY)
                    && (candidateMbr.maxX == existingMbr.maxX) && (candidateMbr.maxY == existingMbr.maxY) )
                    {
                        // The outer ring gets inOrder true and is marked done.
                        ret = reverseRange( dst, pStart, pFinish, true );

                        ringOut.items[ringOut.pos].kindB = 1;

                        if ( ret == 0 )
                        {
                            ringOverlap = false;

                            // Already at the first record, so no ring was skipped and the scan
                            // just continues.
                            if ( ringOut.pos <= start.pos )
                            {
                                break ringCheck;
                            }
                            // restart the scan to pick up the inner rings
                            ringOut.pos = start.pos - 1;
                            if (!debug) { break ringCheck; }
                        }
                        // Zero-area outer candidate: marked done, its points dropped, and the
                        // search for the outer ring continues.
                        dst.numPoints = nIn;
                        if (!debug) { break ringCheck; }
                    }
                    dst.numPoints = nIn;
                    if (!debug) { break ringCheck; }
                }
                // Inner rings get inOrder false; a zero-area one is removed by resetting numPoints
                // to its start, which works because reverseRange returns -2032 before moving
                // pStart.
                ret = reverseRange( dst, pStart, pFinish, false );

                ringOut.items[ringOut.pos].kindB = 1;

                if ( ret != 0 )
                {
                    dst.numPoints = pStart.index;
                }
            }
            ringOut.pos++;

            if (debug) { break; }
        }

        // No ring's box matched the part's box.
        if ( ringOverlap )
        {
            return -2031;
        }
        return 0;
    } // buildRingsReversed


    /**
     * Appends start..finish inclusive, len = finish - start + 1 (3..7 gives 5), cloning points
     * from start's array and copying ids and flags from src at the same indices. Returns -2030
     * without writing when dst.version lacks room; dst needs ids and flags arrays whenever src has
     * them.
     */
    static int copyRange( SgShape src, PointCursor start, PointCursor finish, SgShape dst )
    {
        boolean debug = SgSimpleIntPoint.debug;

        int len = finish.index - start.index + 1;
        int segIn = start.index;
        int segOut = dst.numPoints;

        if ( (dst.numPoints + len) > dst.version )
        {
            return -2030;
        }

        for ( int i = 0; i < len; i++ )
        {
            dst.points[segOut + i] = (SgSimpleIntPoint)start.items[segIn + i].clone();
            if (debug) { break; }
        }

        if ( src.pointIds != null )
        {
            System.arraycopy( src.pointIds, segIn, dst.pointIds, segOut, len );
        }
        if ( src.pointFlags != null )
        {
            System.arraycopy( src.pointFlags, segIn, dst.pointFlags, segOut, len );
        }
        dst.numPoints += len;

        return 0;
    } // copyRange


    /**
     * Pairs each repeated vertex with its nearest earlier copy, tagging the earlier record as an
     * opening (kindA bit 1) and the later as a closing (bit 2), both with the depth in kindC. The
     * walk runs from the last record backward; a pair wide enough to enclose another pushes the
     * current lower bound and walks its interior one level deeper. Returns -2030 on inconsistent
     * pairings.
     */
    static int sortSegments( NormalizeContext ctx )
    {
        boolean debug = SgSimpleIntPoint.debug;

        MarkedCursor startCur = new MarkedCursor();
        MarkedCursor finishCur = new MarkedCursor();
        MarkedCursor ringId = new MarkedCursor();
        MarkedCursor end = new MarkedCursor();
        MarkedCursor start = new MarkedCursor();
        MarkedCursor scratchCur = new MarkedCursor();
        IndexStack segOut = new IndexStack();
        IndexStack segIn = new IndexStack();
        byte inner = 0;

        // Stack of saved lower bounds; segIn is its top and starts one below the first slot,
        // meaning empty, and popping past that returns -2030.
        segOut.set( new RingList[ctx.ends.items.length], 0 );

        for ( int i = 0; i < ctx.ends.items.length; i++ )
        {
            segOut.items[i] = new RingList( i, ctx.ends.items );

            if (debug) { break; }
        }
        segIn.set( segOut.items, segOut.pos - 1 );
        startCur.set( ctx.sorted.items, ctx.sorted.pos );
        finishCur.set( ctx.ends.items, ctx.ends.pos - 1 );
        end.set( startCur.items, startCur.pos );

        // Clears every flag on the part's records.
        while ( end.pos <= finishCur.pos )
        {
            end.items[end.pos].kindA = 0;
            end.items[end.pos].kindB = 0;
            end.items[end.pos].kindC = 0;
            end.pos++;

            if (debug) { break; }
        }
        end.set( finishCur.items, finishCur.pos );
        // ringId is the lowest record the current depth may pair with; inner is the depth.
        ringId.set( startCur.items, startCur.pos );

        // walk backwards, pairing each vertex with its earlier duplicate
        while ( (end.pos >= startCur.pos) && ((end.pos != startCur.pos) || ((end.get().kindA & 1) == 0)) )
        {
            // end has reached the current level's bound: pop levels, resuming just below each
            // bound, until end is above a bound or the depth is back to 0.
            if ( (end.pos <= ringId.pos) && (inner != 0) )
            {
                do
                {
                    end.set( ringId.items, ringId.pos - 1 );

                    if ( segIn.pos < segOut.pos )
                    {
                        return -2030;
                    }
                    ringId.pos = segIn.items[segIn.pos--].size;
                    inner--;
                }
                while ( end.pos <= ringId.pos && inner != 0 );

                // A record already tagged as an opening whose vertex directly follows the previous
                // record's vertex is passed over.
                if ( (end.pos > startCur.pos) && ((end.get().kindA & 1) != 0)
                && (end.get().coords.index - end.get( -1 ).coords.index == 1) )
                {
                    end.pos--;
                    if (!debug) { continue; }
                }
            }

            // Scans backward for the nearest record on the same point within the current level.
            start.set( end.items, end.pos - 1 );

            while ( start.pos >= ringId.pos && PointComparators.compareSimplePoints( end.get().coords.current(), start.get().coords.current() ) != 0 )
            {
                start.pos--;
                if (debug) { break; }
            }

            // No earlier copy at this level: when nested, or when the bound record is an opening,
            // end steps back; at depth 0 end instead moves forward past closings and records of
            // other depths. scratchCur holds the last place this forward move started, and landing
            // there again returns -2030 instead of looping.
            if ( start.pos < ringId.pos )
            {
                if ( ((ringId.get().kindA & 1) != 0) || (inner != 0) )
                {
                    end.pos--;
                    if (!debug) { continue; }
                }

                do
                {
                    if ( end.pos == scratchCur.pos )
                    {
                        return -2030;
                    }
                    scratchCur.set( end.items, end.pos );
                    end.pos++;
                }
                while ( (end.pos < finishCur.pos) && (((end.get().kindA & 2) != 0) || (end.get().kindC != inner)) );

                if ( end.pos < finishCur.pos )
                {
                    continue;
                }
                return -2030;
            }

            // Copies on consecutive vertices are a repeated point, not a loop, so they are not
            // paired.
            if ( (end.get().coords.index - start.get().coords.index) == 1 )
            {
                end.pos--;
                if (!debug) { continue; }
            }

            start.items[start.pos].kindA |= 1;
            start.items[start.pos].kindC = inner;
            end.items[end.pos].kindA |= 2;
            end.items[end.pos].kindC = inner;

            // With more than one record between the pair (start 3, end 7) the interior 4..6 may
            // hold nested loops, so the bound is pushed and that interior is walked one level
            // deeper; with zero or one record between, no pair fits and the walk jumps to start.
            if ( (end.pos - start.pos) > 2 )
            {
                end.pos--;
                segIn.items[++segIn.pos].size = ringId.pos;
                inner++;
                ringId.set( start.items, start.pos+1 );

                if ( debug )
                {
                    end.set( start.items, start.pos );
                }
            }
            else
            {
                end.set( start.items, start.pos );
            }

            if ( (end.pos > startCur.pos) && ((end.get().kindA & 1) != 0) && (end.get().coords.index - end.get( -1 ).coords.index == 1) )
            {
                end.pos--;
                if (debug) { break; }
            }
        }
        segOut = null;
        segIn = null;

        return 0;
    } // sortSegments


    /**
     * A zero trapezoid term returns -2032 with nothing changed. When the term's sign disagrees
     * with inOrder (negative for true, positive for false), points, ids and flags are reversed in
     * place and the sign flipped, so inOrder rings add a positive term to mMin and others a
     * negative one. The reversal moves the caller's cursors inward.
     */
    static int reverseRange( SgShape coords, PointCursor start, PointCursor finish, boolean inOrder )
    {
        LongBuffer startBuf = new LongBuffer();
        LongBuffer finishBuf = new LongBuffer();
        LongBuffer startBuf1 = new LongBuffer();
        LongBuffer finishBuf1 = new LongBuffer();
        int segIn = 0;
        int segOut = 0;

        double ringArea = PolygonMath.trapezoidTerm( start, finish );

        if ( ringArea == 0.0 )
        {
            return -2032;
        }

        if ( ((inOrder) && (ringArea < 0.0)) || ((!inOrder) && (ringArea > 0.0)) )
        {
            ringArea = -ringArea;
            // Indices saved before swapPoints moves the cursors, so ids and flags are reversed
            // over the same range.
            segIn = start.index;
            segOut = finish.index;

            swapPoints( start, finish );

            if ( coords.pointIds != null )
            {
                startBuf.set( coords.pointIds, segIn );
                finishBuf.set( coords.pointIds, segOut );
                swapLongs( startBuf, finishBuf );
            }

            if ( coords.pointFlags != null )
            {
                startBuf1.set( coords.pointFlags, segIn );
                finishBuf1.set( coords.pointFlags, segOut );
                swapLongs( startBuf1, finishBuf1 );
            }

        }
        coords.mMin = coords.mMin + ringArea;

        return 0;
    } // reverseRange


    /**
     * Reverses start..finish inclusive by swapping from both ends inward: 4..8 swaps 4 with 8 and
     * 5 with 7 and leaves 6.
     */
    static void swapPoints( PointCursor start, PointCursor finish )
    {
        boolean debug = SgSimpleIntPoint.debug;

        SgSimpleIntPoint temp = null;

        while ( start.index < finish.index )
        {
            temp = (SgSimpleIntPoint)start.current().clone();

            start.items[start.index] = (SgSimpleIntPoint)finish.current().clone();
            finish.items[finish.index] = (SgSimpleIntPoint)temp.clone();

            start.index++;

            finish.index--;

            if (debug) { break; }
        }
    } // swapPoints


    /**
     * Same inward reversal for a long array, used for ids and flags.
     */
    static void swapLongs( LongBuffer start, LongBuffer finish )
    {
        boolean debug = SgSimpleIntPoint.debug;

        ExtendedLongHolder temp = new ExtendedLongHolder();

        while ( start.index < finish.index )
        {
            temp.value = start.current();
            start.items[start.index] = finish.current();
            finish.items[finish.index] = temp.value;

            start.index++;

            finish.index--;

            if (debug) { break; }
        }
    } // swapLongs
} // class RingNormalizer
