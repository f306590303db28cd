/*
 * Prepares polygon shapes for relation tests and then relates two prepared shapes. stageShape must
 * run first on each shape: it sizes the StagedShape tables, then parseShells splits the points
 * into parts and closed shells, buildEdges cuts each shell into runs of points that keep one
 * direction, and buildBounds groups those runs under shared envelopes. relate walks shell pairs,
 * bounds groups and edges of two staged shapes whose envelopes overlap, and relateRings or
 * relateClips sweep each edge pair and hand every overlapping segment pair to the callback through
 * a SplitContext. countCrossings gives a point's inside parity against a staged shape, and
 * reverseEdge flips a shell's point order in place. A nonzero int from any step is an error code
 * and is passed straight back to the caller.
 */
package com.esri.sde.sdk.sg;

/**
 * Holds only static methods; the one piece of shared state is the debug switch, and everything
 * else lives in the StagedShape and SplitContext objects that callers pass in.
 */
class RelateEngine
{

    /**
     * When true, stageShape and parseShells print a trace to standard output; the trace includes
     * each shell's part, link number and first and last points.
     */
    static boolean debug = false;
    /**
     * Returns 0 on success, -2000 for a shape type it does not handle, or any nonzero code from
     * fillCounts, parseShells or buildEdges; after a failure in those last two, the staged state
     * has been released.
     */
    static int stageShape( StagedShape shapestate, ENVELOPE cliplim )
    {

        /*-----------------------------------------------------------------*/
        /* local declarations                                              */
        /*-----------------------------------------------------------------*/

        int ends;
        // Only three values of counts are read below: x decides flag 0x100, the larger of x and y
        // sizes the shell table, and z sizes the edge table.
        Counts counts = new Counts();

        if ( debug == true )
        { System.out.println("in SgsStageShape..."); }

        // The low byte picks the shape type; only 2, 4 and 8 are staged, and any other value
        // returns -2000 before anything is allocated.
        switch ( shapestate.shape.flags & 0xff )
        {
        case 2:
        case 4:
        case 8:
            // A nonzero result from fillCounts is returned unchanged, before any table is
            // allocated or released.
            if ( ( ends = PolygonMath.fillCounts( shapestate.shape, counts ) ) != 0 )
            { return ends; }
            // Makes flag 0x100 agree with counts.x: it ends up set when x is 2 or more and cleared
            // when x is 0 or 1. The XOR can only clear the bit here, because this branch runs only
            // when the bit is already set.
            if ( ( shapestate.shape.flags & 0x100 ) != 0 )
            {
                if ( counts.x < 2 )
                { shapestate.shape.flags ^= 0x100; }
            }
            else
            if ( counts.x > 1 )
            { shapestate.shape.flags |= 0x100; }

            // One EdgeRecord slot is made for each expected shell; parseShells fills these slots
            // in order and never grows the array.
            int outerRings = Math.max( counts.x, counts.y );

            // This is a first capacity figure; buildEdges later overwrites edgeCount with the
            // number of edges it actually kept, which is smaller when clipping drops some.
            shapestate.edgeCount = counts.z;

            /*-----------------------------------------------------------------*/
            /* create all storage needed for the edges in one swoop            */
            /*-----------------------------------------------------------------*/
            shapestate.startBounds.set( new ClipPair[ counts.z ], 0 );
            // The end cursor shares the start cursor's array and is placed just past its last
            // slot. That makes the pair span the whole table until buildEdges moves the end to the
            // last edge really written.
            shapestate.endBounds.set( shapestate.startBounds.items, shapestate.edgeCount );

            // Every slot is filled up front because buildEdges writes into existing ClipPair
            // objects rather than creating new ones.
            for (int i = 0; i < counts.z; i++ )
            { shapestate.startBounds.items[ i ] = new ClipPair(); }

            // buildBounds puts up to 31 edges of one shell under each bounds group, and each shell
            // opens a new group. The shell count plus one therefore covers the partial groups at
            // shell ends. Example: 100 edges in 2 shells gives 100/30 + 2 + 1 = 6 slots.
            shapestate.boundsCount = counts.z / 30 + outerRings + 1;

            shapestate.startIndex.set( new BoundsPair[ shapestate.boundsCount ], 0 );
            // As with the edges, the end cursor starts past the last slot; buildBounds later
            // resets it to the number of groups it really used.
            shapestate.endIndex.set( shapestate.startIndex.items, shapestate.boundsCount );

            for ( int j = 0; j < shapestate.boundsCount; j++ )
            { shapestate.startIndex.items[ j ] = new BoundsPair(); }

            // recordCount starts at the table size, and parseShells replaces it with the number of
            // shells it found.
            shapestate.recordCount = outerRings;
            shapestate.startTopo.set( new EdgeRecord[ outerRings ], 0 );
            shapestate.endTopo.set( shapestate.startTopo.items, shapestate.recordCount );

            for ( int j = 0; j < outerRings; j++ )
            {
                shapestate.startTopo.items[ j ] = new EdgeRecord();
                // Each record gets its own envelope so that buildBounds can reset and widen one
                // record's extent without touching the others.
                shapestate.startTopo.items[ j ].envelope = new ENVELOPE();
            }

            // parseShells reads startTopo.items but writes from slot 0, so the start index must be
            // 0 here for the start and end cursors to bound the records it writes.
            shapestate.startTopo.index = 0;

            // The order matters: edges are cut shell by shell, so the shell records must exist
            // first, and buildEdges itself calls buildBounds, which needs the edges.
            if ( ( ends = parseShells( shapestate ) ) == 0 )
            {
                // buildEdges begins writing edges at startBounds.index, so resetting it to 0 makes
                // the edges fill the table from its first slot.
                shapestate.startBounds.index = 0;
                ends = buildEdges( shapestate, cliplim );
            }
            // A failed parse or edge build leaves the tables partly filled, so they are released
            // rather than left for a later relate call.
            if ( ends != 0 ) { SgConstants.releaseObject( shapestate ); }
            break;
        default:
            // -2000 is also the code buildEdges returns when a repeated-point run needs per-point
            // values that the shape does not have.
            return ( -2000 );
        }

        /*-----------------------------------------------------------------*/
        /* return result                                                   */
        /*-----------------------------------------------------------------*/

        return ends;


    } /* stageShape */

    /**
    * Parses the shells of the points in StagedShape.shape.points
    * and stores information about them in StagedShape.startTopo.
    *
    * For sorted shapes the ring orientation is checked as well:
    * the first shell of a part must have a positive area, the
    * following ones a negative area.
    */

    static int parseShells( StagedShape shapestate )
    {

        // Returns 0 after writing one EdgeRecord per shell, or -2008 when a shell has no separate
        // closing point or, for sorted shapes, when its trapezoid term has the wrong sign. pshell1
        // and pshell2 bound the current part, spoint1 finds each shell's closing point, and p
        // writes the records.
        SegmentCursor p = new SegmentCursor();
        SegmentCursor q = new SegmentCursor();
        PointCursor pshell1 = new PointCursor();
        PointCursor pshell2 = new PointCursor();
        PointCursor spoint1 = new PointCursor();
        PointCursor epoint1 = new PointCursor();

        short partno = 0;

        if ( debug == true )
        { System.out.println( "\nin fp_parse_shells...." ); }

        // psearch holds the sorted point index built for one large part; bsearch receives the
        // entry found by each lookup in it.
        IndexedBuffer psearch = new IndexedBuffer();
        IndexedBuffer bsearch = new IndexedBuffer();

        boolean pskip = false;
        boolean first = true;

        // refval counts the point positions consumed so far, including one per part separator, and
        // is passed as the position for index lookups.
        int refval = 0;
        int presult = 0;

        TileReader midpt = new TileReader();

        IntHolder tresult = new IntHolder();

        pshell1.set( shapestate.shape.points, 0 );
        pshell2.set( shapestate.shape.points, 0 );
        spoint1.set( shapestate.shape.points, 0 );
        // epoint1 marks the last point of the whole shape, and every scan below stops there.
        epoint1.set( shapestate.shape.points, shapestate.shape.numPoints - 1 );

        p.set( shapestate.startTopo.items, 0 );
        q.set( shapestate.startTopo.items, 0 );

        // Bit 8 of the flags turns on the closing-point search and the orientation check. Without
        // it, each part becomes one shell with a zero length.
        boolean binsearch = ( shapestate.shape.flags & 8 ) != 0;

        // Each pass of this loop handles one part: the points up to the next separator point or
        // the end of the array.
        while ( pshell1.index < epoint1.index )
        {
            pskip = false;

            pshell2.index = pshell1.index + 1;

            // Scans forward for the separator point that ends the part, stopping at the last point
            // if there is none.
            while ( ( pshell2.index < epoint1.index ) &&
                      !SgConstants.isSentinelZero( pshell2.items[ pshell2.index ] ) )
            { pshell2.index++; }

            // Leaves pshell2 on the last real point of the part: one before the separator, or the
            // final point of the shape.
            pshell2.index = ( pshell2.index < epoint1.index ) ? pshell2.index - 1 : epoint1.index;


            // Only parts with more than 1000 points get a sorted index; smaller parts use the
            // linear backward search further down.
            if ( binsearch && ( pshell2.index - pshell1.index + 1 ) > 1000 )
            {
                presult = ShapeFlags.buildSortedIndex( shapestate.shape, pshell1.index,
                                                                 pshell2.index, psearch, tresult );

                // If the index cannot be built, its storage is released and tresult cleared, so
                // pskip stays false and this part falls back to the linear search.
                if ( presult != 0 )
                {
                    if ( psearch != null ) { SgConstants.releaseObject( psearch ); }
                    tresult.value = 0;
                }
                else
                { pskip = true; }
            }


            // first marks the part's opening shell, which is the only one whose trapezoid term
            // must be positive.
            first = true;



            // Each pass records one shell: from pshell1 to the last point that repeats pshell1's
            // coordinates, which is found by searching back from the part end.
            while ( pshell1.index < pshell2.index )
            {
                // The search starts from the last point of the part. Without bit 8 it stays there,
                // so the shell runs to the part end.
                spoint1.set( pshell2.items, pshell2.index );

                if ( binsearch )
                {
                    if ( pskip )
                    {
                        // The lookup asks the sorted index for pshell1's coordinates at the
                        // current running position, and on success reads the closing point's index
                        // from the entry it found.
                        midpt.point = pshell1.current();
                        midpt.position = refval;
                        presult = ShapeFlags.findLowerBound( shapestate.shape, midpt, psearch,
                                                                       tresult, bsearch );
                        // When the lookup fails, pskip is cleared, which sends this shell and the
                        // rest of the part to the linear search.
                        if ( presult == 0 )
                        {
                            spoint1.index = bsearch.entries[ bsearch.index ].position;
                        }
                        else
                        { pskip = false; }
                    }
                    // The linear search walks back from the chosen end until the coordinates match
                    // the shell's first point. It must stop at pshell1 at the latest, because that
                    // point always matches itself.
                    if ( !pskip )
                    {
                        // step back until the closing point of the shell is found
                        while ( ( pshell1.current().x != spoint1.current().x ) ||
                                 ( ( pshell1.current().y !=
                                     spoint1.current().y ) ) )
                        { spoint1.index--; }

                    }

                    // If the only match is the start point itself, the shell never closes, and the
                    // stage fails with -2008.
                    if ( pshell1.index == spoint1.index )
                    { return -2008; }
                    //count the area of the part just so we know the dir

                    p.items[ p.index ].length = PolygonMath.trapezoidTerm( pshell1, spoint1 );
                    // Adds the shell's point count, closing point included, to the running
                    // position used by later lookups.
                    refval += spoint1.index - pshell1.index + 1;

                    // Example: a part with an outer ring and one hole passes only if the first
                    // term is above 0 and the second below 0; a term of exactly 0 fails either
                    // way.
                    if ( first )
                    {
                        if ( p.current().length <= 0.0 )
                        { return -2008; }
                    }
                    else
                    if ( p.current().length >= 0.0 )
                    { return -2008; }
                }
                else
                { p.items[ p.index ].length = 0.0; }

                // The end is stored at the closing point, and the post-increment then moves
                // spoint1 one past it, which is where the next shell of the part starts.
                p.items[ p.index ].start.set( pshell1.items, pshell1.index );
                p.items[ p.index ].end.set( spoint1.items, spoint1.index++ );

                p.items[ p.index ].partNo = partno;
                // link is the record's own slot number; buildEdges copies it into every edge of
                // the shell as secondFlag.
                p.items[ p.index ].link = ( short )p.index;

                if ( debug == true )
                {
                    System.out.println( "shell[" + p.index + "] : partno = " + p.current().partNo + ", shellno = " + p.current().link + ", first = " + p.current().start.current().x + ", " + p.current().start.current().y + ", last = " + p.current().end.current().x + ", " + p.current().end.current().y );
                }

                p.index += 1;

                // Starts the next shell just after the closing point. When that passes pshell2,
                // the part is finished.
                pshell1.index = spoint1.index;
                first = false;

            }

            // Counts the separator point in the running position, so that positions in later parts
            // stay aligned with the point array.
            refval++;

            // Skips the separator point; the next part starts two places after this part's last
            // point.
            pshell1.index = pshell2.index + 2;

            partno++;

        }

        // flagH receives the number of parts found.
        shapestate.flagH = partno;

        // endTopo moves to one past the last record written, so the start and end cursors bound
        // exactly the parsed shells.
        shapestate.endTopo.set( p.items, p.index );

        shapestate.recordCount = shapestate.endTopo.index - shapestate.startTopo.index;

        // The sorted index belongs to this call only and is released before returning.
        if ( psearch != null )
        {
            SgConstants.releaseObject( psearch );
        }

        return 0;

    } /* parseshells */

    /**
     * Cuts each shell into edges: maximal runs of consecutive points that keep the step pattern of
     * their first step. Each edge shares its last point with the next edge's first point. The
     * edges are written into the ClipPair table, and then buildBounds is called.
     */
    static int buildEdges( StagedShape shapestate, ENVELOPE cliplim )
    {

        /*-----------------------------------------------------------------*/
        /* local declarations                                              */
        /*-----------------------------------------------------------------*/

        PointCursor p1 = new PointCursor();
        PointCursor q1 = new PointCursor();
        PointCursor r1 = new PointCursor();
        EdgeCursor p2 = new EdgeCursor();
        SegmentCursor p3 = new SegmentCursor();
        SegmentCursor q3 = new SegmentCursor();
        LongBuffer p4 = new LongBuffer();
        LongBuffer q4 = new LongBuffer();

        // p2 writes edges from startBounds.index, which stageShape sets to 0. r1 stays at point 0
        // as the base for index arithmetic.
        p2.set( shapestate.startBounds.items, shapestate.startBounds.index );
        r1.set( shapestate.shape.points, 0 );
        // pointFlags holds one per-point value, parallel to the points. It may be absent, and then
        // the value difference is taken as 0.
        p4.set( shapestate.shape.pointFlags, 0 );
        p3.set( shapestate.startTopo.items, shapestate.startTopo.index );
        q3.set( shapestate.endTopo.items, shapestate.endTopo.index );

        /*-----------------------------------------------------------------*/
        /* iterate through shells, building edges                          */
        /*-----------------------------------------------------------------*/
        while ( p3.index < q3.index )
        {

            // Records where this shell's edges begin; edgeEnd, set after the loop, closes the
            // range.
            p3.items[ p3.index ].edgeStart.set( p2.items, p2.index );  //edge array
            p1.set( p3.current().start.items, p3.current().start.index );
            q1.set( p3.current().end.items, p3.current().end.index );

            // The loop stops at the shell's closing point, so every edge has at least one
            // following point to compare with.
            while ( p1.index < q1.index )
            {

                // The edge starts at the current point; the run loop below moves p1 to its last
                // point.
                p2.items[ p2.index ].first.set( p1.items, p1.index );

                // These are the x, y and value differences of the first step. They are reduced to
                // a class number that picks which extension test is used.
                long dx1 = p1.at( 1 ).x - p1.current().x;
                long dy1 = p1.at( 1 ).y - p1.current().y;

                long dm1 = 0;
                if ( p4.items != null )
                {
                    q4.set( p4.items, 0 );
                    // Both base indexes are 0, so q4 points at the same position as p1 in the
                    // per-point values.
                    q4.index = p4.index + ( p1.index - r1.index );

                    dm1 = q4.get( 1 ) - q4.current();
                    // Moving q4 one ahead keeps it level with p1 after p1 is advanced below, so
                    // the repeated-point loops compare the values at p1 and at p1 + 1.
                    q4.index++;
                }

                // The class is kept in firstFlag. Later code treats classes 0 to 3 as moving edges
                // and classes 4 and 5 as runs of repeated points.
                p2.items[ p2.index ].firstFlag = ( short ) SgConstants.compareSigns( dx1, dy1, dm1 );
                // The shell's link number is copied into each edge, which relates every edge back
                // to its shell record.
                p2.items[ p2.index ].secondFlag = p3.current().link;
                p1.index++;

                /*-----------------------------------------------------------------*/
                /* extend the edge while the points keep the same direction        */
                /*-----------------------------------------------------------------*/
                switch ( p2.current().firstFlag )
                {
                // Class 0 keeps extending while x rises and y does not fall. Example: from (0,0),
                // the points (2,1) and (3,3) extend the run, and (1,4) stops it, so the edge is
                // (0,0) to (3,3).
                case 0:

                    while ( ( p1.index < q1.index ) &&
                               ( p1.at( 1 ).x > p1.current().x ) &&
                               ( p1.at( 1 ).y >= p1.current().y ) )
                    { p1.index++; }

                    break;
                // Class 1 extends while x does not rise and y rises.
                case 1:

                    while ( ( p1.index < q1.index ) &&
                               ( p1.at( 1 ).x <= p1.current().x ) &&
                               ( p1.at( 1 ).y > p1.current().y ) )
                    { p1.index++; }

                    break;
                // Class 2 extends while x falls and y does not rise.
                case 2:

                    while ( ( p1.index < q1.index ) &&
                               ( p1.at( 1 ).x < p1.current().x ) &&
                               ( p1.at( 1 ).y <= p1.current().y ) )
                    { p1.index++; }

                    break;
                // Class 3 extends while x does not fall and y falls.
                case 3:

                    while ( ( p1.index < q1.index ) &&
                               ( p1.at( 1 ).x >= p1.current().x ) &&
                               ( p1.at( 1 ).y < p1.current().y ) )
                    { p1.index++; }

                    break;
                // Class 4 extends over points with identical coordinates whose per-point value
                // strictly falls; without per-point values it fails with -2000.
                case 4:

                    if ( p4.items == null )
                    { return -2000; }

                    while ( ( p1.index < q1.index ) &&
                               ( p1.at( 1 ).x == p1.current().x ) &&
                               ( p1.at( 1 ).y == p1.current().y ) &&
                               ( q4.get( 1 ) < q4.current() ) )
                    {
                        p1.index++;
                        q4.index++;
                    }

                    break;
                // Class 5 extends over identical points whose per-point value stays the same or
                // rises.
                case 5:

                    if ( p4 == null )
                    { return -2000; }

                    while ( ( p1.index < q1.index ) &&
                               ( p1.at( 1 ).x == p1.current().x ) &&
                               ( p1.at( 1 ).y == p1.current().y ) &&
                               ( q4.get( 1 ) >= q4.current() ) )
                    {
                        p1.index++;
                        q4.index++;
                    }

                    break;
                }

                /*-----------------------------------------------------------------*/
                /* the edge ends at the last point of the run                      */
                /*-----------------------------------------------------------------*/

                p2.items[ p2.index ].second.set( p1.items, p1.index );

                // Only the run's first and last points are tested. If the edge lies wholly beyond
                // the clip limits, continue skips the increment, and the next edge overwrites this
                // slot.
                if ( ( cliplim != null ) &&
                       ( ( Math.min( p2.current().first.current().x, p1.current().x ) > cliplim.maxX ) ||
                         ( Math.min( p2.current().first.current().y, p1.current().y ) > cliplim.maxY ) ||
                          ( Math.max( p2.current().first.current().x, p1.current().x ) < cliplim.minX ) ||
                           ( Math.max( p2.current().first.current().y, p1.current().y ) < cliplim.minY ) ) )
                { continue; }

                // The edge is kept only when it is not clipped, so p2.index counts the kept edges.
                p2.index++;
            }

            // A shell whose edges were all clipped ends up with edgeStart equal to edgeEnd.
            p3.items[ p3.index ].edgeEnd.set( p2.items, p2.index );
            p3.index++;
        }

        // edgeCount and endBounds now reflect only the kept edges, which can be fewer than the
        // table size set in stageShape.
        shapestate.edgeCount = p2.index - shapestate.startBounds.index;
        shapestate.endBounds.set( p2.items, p2.index );
        // buildBounds writes its groups from startIndex.index, so this makes it fill the table
        // from slot 0.
        shapestate.startIndex.index = 0;

        return buildBounds( shapestate );


    } /* buildEdges */

    /**
     * Groups each shell's edges into runs of up to 31 edges, and gives each group and each shell
     * the envelope of their edge end points. The groups are what relate, relatePairs and
     * countEdgeCrossings test before they look at single edges. Always returns 0.
     */
    static int buildBounds( StagedShape shapestate )
    {

        SegmentCursor p1 = new SegmentCursor();
        SegmentCursor q1 = new SegmentCursor();
        RingCursor p2 = new RingCursor();
        EdgeCursor r1 = new EdgeCursor();
        EdgeCursor q2 = new EdgeCursor();
        // edgesrec counts the edges added to the current group after its first edge.
        int edgesrec = 0;
        boolean first = true;


        /*-----------------------------------------------------------------*/
        /* iterate through all shells                                      */
        /*-----------------------------------------------------------------*/

        p2.set( shapestate.startIndex.items, shapestate.startIndex.index );
        p1.set( shapestate.startTopo.items, shapestate.startTopo.index );
        q1.set( shapestate.endTopo.items, shapestate.endTopo.index );


        while ( p1.index < q1.index )
        {
            /*-----------------------------------------------------------------*/
            /* prepare relevant pointers for enclosed scan                     */
            /*-----------------------------------------------------------------*/

            SgConstants.SG_MAKE_EMPTY_ENVELOPE( p1.current().envelope );

            // The shell's envelope is emptied first. A shell with no kept edges keeps that empty
            // envelope and gets an empty group range.
            r1.set( p1.at( 0 ).edgeStart.items, p1.at( 0 ).edgeStart.index );
            q2.set( p1.at( 0 ).edgeEnd.items, p1.at( 0 ).edgeEnd.index );

            /*-----------------------------------------------------------------*/
            /* compute local boundings for each pair, adding them to table     */
            /*-----------------------------------------------------------------*/

            p1.items[ p1.index ].ringStart.set( p2.items, p2.index );
            // first tells whether the next group's envelope replaces the shell envelope or widens
            // it.
            first = true;

            while ( r1.index < q2.index )
            {

                // A group's envelope starts as the box of its first edge's two end points.
                p2.items[ p2.index ].envelope.minX = Math.min( r1.current().first.current().x,
                                                        r1.current().second.current().x );

                p2.items[ p2.index ].envelope.maxX = Math.max( r1.current().first.current().x,
                                                        r1.current().second.current().x );

                p2.items[ p2.index ].envelope.minY = Math.min( r1.current().first.current().y,
                                                        r1.current().second.current().y );

                p2.items[ p2.index ].envelope.maxY = Math.max( r1.current().first.current().y,
                                                        r1.current().second.current().y );
                // The group starts at this edge, and the post-increment moves r1 to the next edge.
                p2.items[ p2.index ].edgeStart.set( r1.items, r1.index++ );
                // At most 30 more edges join the group, so a shell with 70 edges gets groups of
                // 31, 31 and 8 edges.
                edgesrec = 0;

                /*-----------------------------------------------------------------*/
                /* iterate through sequential edges within range, building envelope*/
                /*-----------------------------------------------------------------*/

                while ( ( r1.index < q2.index ) && ( edgesrec < 30 ) )
                {

                    // else-if is enough here because the envelope always has min no larger than
                    // max, so one coordinate cannot be below the minimum and above the maximum at
                    // once.
                    if ( r1.current().first.current().x < p2.current().envelope.minX )
                    { p2.current().envelope.minX = r1.current().first.current().x; }
                    else
                    if ( r1.current().first.current().x > p2.current().envelope.maxX )
                    { p2.current().envelope.maxX = r1.current().first.current().x; }

                    if ( r1.current().first.current().y < p2.current().envelope.minY )
                    { p2.current().envelope.minY = r1.current().first.current().y; }
                    else
                    if ( r1.current().first.current().y > p2.current().envelope.maxY )
                    { p2.current().envelope.maxY = r1.current().first.current().y; }

                    if ( r1.current().second.current().x < p2.current().envelope.minX )
                    { p2.current().envelope.minX = r1.current().second.current().x; }
                    else
                    if ( r1.current().second.current().x > p2.current().envelope.maxX )
                    { p2.current().envelope.maxX = r1.current().second.current().x; }

                    if ( r1.current().second.current().y < p2.current().envelope.minY )
                    { p2.current().envelope.minY = r1.current().second.current().y; }
                    else
                    if ( r1.current().second.current().y > p2.current().envelope.maxY )
                    { p2.current().envelope.maxY = r1.current().second.current().y; }
                    r1.index++;
                    edgesrec++;
                }

                // The group ends one past its last edge, which is where the next group of the same
                // shell starts.
                p2.items[ p2.index ].edgeEnd.set( r1.items, r1.index );

                if ( first )
                {
                    // A clone is used so that the shell envelope and the group envelope are
                    // separate objects; widening the shell later leaves the group's box unchanged.
                    p1.current().envelope = ( ENVELOPE ) p2.current().envelope.clone();
                }
                else
                {
                    // Later groups widen the shell envelope to cover their own, so the shell ends
                    // with the box of all its kept edges.
                    if ( p2.current().envelope.minX < p1.current().envelope.minX )
                    { p1.current().envelope.minX = p2.current().envelope.minX; }
                    if ( p2.current().envelope.maxX > p1.current().envelope.maxX )
                    { p1.current().envelope.maxX = p2.current().envelope.maxX; }

                    if ( p2.current().envelope.minY < p1.current().envelope.minY )
                    { p1.current().envelope.minY = p2.current().envelope.minY; }
                    if ( p2.current().envelope.maxY > p1.current().envelope.maxY )
                    { p1.current().envelope.maxY = p2.current().envelope.maxY; }

                }

                p2.index++;
                first = false;
            }

            // ringStart and ringEnd give the shell's range of groups; relate skips shells where
            // the two are equal.
            p1.items[ p1.index ].ringEnd.set( p2.items, p2.index );
            p1.index++;
        }

        shapestate.endIndex.set( p2.items, p2.index );
        // boundsCount becomes the number of groups actually written, which can be below the size
        // estimated in stageShape.
        shapestate.boundsCount = p2.index - shapestate.startIndex.index;


        return ( 0 );

    } /* buildBounds */

    /**
     * For each shell of shape1 that has groups, tests it against every shell of shape2 that has
     * groups and an overlapping envelope. The two shells go to relatePairs through the context,
     * and the first nonzero result stops the search and is returned.
     */
    static int relate( StagedShape shape1, StagedShape shape2,
                              ShapeCallback fpScan, boolean reportBoundary,
                              ObjectRef topology )
    {

        /*-----------------------------------------------------------------*/
        /* local declarations                                              */
        /*-----------------------------------------------------------------*/

        SegmentCursor p1 = new SegmentCursor();
        SegmentCursor q1 = new SegmentCursor();
        SegmentCursor p3 = new SegmentCursor();
        SegmentCursor q3 = new SegmentCursor();
        SplitContext context = new SplitContext();

        /*-----------------------------------------------------------------*/
        /* start from beginning of shell table of first shape              */
        /*-----------------------------------------------------------------*/

        context.leftState = shape1;
        context.rightState = shape2;
        context.topology = topology;
        p1.set( shape1.startTopo.items, shape1.startTopo.index );
        q3.set( shape2.endTopo.items, shape2.endTopo.index );
        q1.set( shape1.endTopo.items, shape1.endTopo.index );

        /*-----------------------------------------------------------------*/
        /* iterate through all shells i from the first shape, ignoring any */
        /* that have no bounds pairs                                       */
        /*-----------------------------------------------------------------*/

        while ( p1.index < q1.index )
        {
            // A shell with no bounds groups has nothing to compare and is skipped. Its empty
            // envelope is never read.
            if ( p1.current().ringStart.index < p1.current().ringEnd.index )
            {
                // The left shell for relatePairs is passed in context.leftEdges, which is set once
                // per left shell.
                context.leftEdges.set( p1.items, p1.index );

                /*-----------------------------------------------------------------*/
                /* iterate through all shells j from the second shape, ignoring any*/
                /* that do not have a bounding intersection with shell i           */
                /*-----------------------------------------------------------------*/

                p3.set( shape2.startTopo.items, shape2.startTopo.index );
                p3.index = shape2.startTopo.index;
                while ( p3.index < q3.index )
                {
                    // The envelopes overlap when each one's minimum is at or below the other's
                    // maximum on both axes. Touching boxes count, so edges that only meet at a
                    // shared boundary are still reported.
                    if ( ( p3.current().ringStart.index < p3.current().ringEnd.index ) &&
                           ( p1.current().envelope.minX <= p3.current().envelope.maxX ) &&
                           ( p1.current().envelope.minY <= p3.current().envelope.maxY ) &&
                           ( p1.current().envelope.maxX >= p3.current().envelope.minX ) &&
                           ( p1.current().envelope.maxY >= p3.current().envelope.minY ) )
                    {
                        context.rightEdges.set( p3.items, p3.index );

                        // The context keeps both staged shapes and the topology reference, so the
                        // callback can reach them without more arguments.
                        int domain = relatePairs( context, reportBoundary, fpScan );
                        if ( domain != 0 )
                        { return domain; }
                    }

                    p3.index++;
                }
            }
            p1.index++;
        }

        return ( 0 );

    } /* relate */
    /**
     * Narrows one pair of shells down to edge pairs in three stages: left groups that meet the
     * right shell's envelope, then right groups that meet the left group, then edges whose boxes
     * meet. Each surviving edge pair goes to relateRings, and the first nonzero result is
     * returned.
     */
    static int relatePairs( SplitContext context, boolean reportBoundary,
                                   ShapeCallback fpScan )
    {

        /*-----------------------------------------------------------------*/
        /* local declarations                                              */
        /*-----------------------------------------------------------------*/

        EdgeRecord closingRecord = null;
        EdgeRecord startingRecord = null;
        RingCursor p2 = new RingCursor();
        RingCursor r1 = new RingCursor();
        RingCursor p4 = new RingCursor();
        RingCursor q4 = new RingCursor();
        EdgeCursor p5 = new EdgeCursor();
        EdgeCursor q5 = new EdgeCursor();
        EdgeCursor p6 = new EdgeCursor();
        EdgeCursor q6 = new EdgeCursor();
        ENVELOPE tbounds = new ENVELOPE();

        /*-----------------------------------------------------------------*/
        /* the current shell of each side                                  */
        /*-----------------------------------------------------------------*/

        closingRecord = context.leftEdges.current();
        startingRecord = context.rightEdges.current();

        // The loops are bounded by the groups of the left shell (p2 to p4) and of the right shell
        // (from ringStart to q4).
        p4.set( closingRecord.ringEnd.items, closingRecord.ringEnd.index );
        q4.set( startingRecord.ringEnd.items, startingRecord.ringEnd.index );
        p2.set( closingRecord.ringStart.items, closingRecord.ringStart.index );

        /*-----------------------------------------------------------------*/
        /* iterate across left rings                                       */
        /*-----------------------------------------------------------------*/

        while ( p2.index < p4.index )
        {

            // Left groups are first tested against the whole right shell's envelope, which skips
            // the loop over the right groups for groups that cannot meet it.
            if ( ( p2.current().envelope.minX <= startingRecord.envelope.maxX ) &&
                   ( p2.current().envelope.minY <= startingRecord.envelope.maxY ) &&
                    ( p2.current().envelope.maxX >= startingRecord.envelope.minX ) &&
                     ( p2.current().envelope.maxY >= startingRecord.envelope.minY ) )
            {
                r1.set( startingRecord.ringStart.items, startingRecord.ringStart.index );
                while ( r1.index < q4.index )
                {

                    if ( ( p2.current().envelope.minX <= r1.current().envelope.maxX ) &&
                           ( p2.current().envelope.minY <= r1.current().envelope.maxY ) &&
                            ( p2.current().envelope.maxX >= r1.current().envelope.minX ) &&
                             ( p2.current().envelope.maxY >= r1.current().envelope.minY ) )
                    {
                        /*-----------------------------------------------------------------*/
                        /* walk the edges of the left ring against the right ring          */
                        /*-----------------------------------------------------------------*/

                        p5.set( p2.current().edgeStart.items, p2.current().edgeStart.index );
                        q5.index = p2.current().edgeEnd.index;

                        while ( p5.index < q5.index )
                        {
                            // Edges of class 4 or 5 (runs of repeated points) are compared only
                            // when reportBoundary is set; otherwise only moving edges, classes 0
                            // to 3, are considered.
                            if ( reportBoundary || ( p5.current().firstFlag <= 3 ) )
                            {
                                /*-----------------------------------------------------------------*/
                                /* compare the bounds of the edge with the right ring              */
                                /*-----------------------------------------------------------------*/

                                tbounds.minX = Math.min( p5.current().first.current().x, p5.current().second.current().x );
                                tbounds.maxX = Math.max( p5.current().first.current().x, p5.current().second.current().x );
                                tbounds.minY = Math.min( p5.current().first.current().y, p5.current().second.current().y );
                                tbounds.maxY = Math.max( p5.current().first.current().y, p5.current().second.current().y );

                                // The edge's box is tested against the right group's envelope
                                // before any of that group's edges are visited.
                                if ( ( tbounds.minX <= r1.current().envelope.maxX ) &&
                                       ( tbounds.minY <= r1.current().envelope.maxY ) &&
                                        ( tbounds.maxX >= r1.current().envelope.minX ) &&
                                         ( tbounds.maxY >= r1.current().envelope.minY ) )
                                {
                                    p6.set( r1.current().edgeStart.items, r1.current().edgeStart.index );
                                    q6.set( r1.current().edgeEnd.items, r1.current().edgeEnd.index );

                                    while ( p6.index < q6.index )
                                    {

                                        // Each right edge must overlap the left edge's box on both
                                        // axes, with touching allowed, and must pass the same
                                        // class filter as the left edge.
                                        if ( ( tbounds.minX <= Math.max( p6.current().first.current().x, p6.current().second.current().x ) ) &&
                                               ( tbounds.maxX >= Math.min( p6.current().first.current().x, p6.current().second.current().x ) ) &&
                                                ( tbounds.minY <= Math.max( p6.current().first.current().y, p6.current().second.current().y ) ) &&
                                                 ( tbounds.maxY >= Math.min( p6.current().first.current().y, p6.current().second.current().y ) ) &&
                                                  ( reportBoundary || ( p6.current().firstFlag <= 3 ) ) )
                                        {
                                            int domain;

                                            // p5 and p6 are passed as the cursors themselves, so
                                            // relateRings reads the current edge of each without
                                            // copying it.
                                            if ( ( domain = relateRings( p5, p6, context, fpScan ) ) != 0 )
                                            {
                                                return domain;
                                            }


                                        }

                                        p6.index++;
                                    }
                                }
                            }

                            p5.index++;
                        }
                    }

                    r1.index++;
                }
            }

            p2.index++;
        }

        /*-----------------------------------------------------------------*/
        /* return determined success                                       */
        /*-----------------------------------------------------------------*/

        return ( 0 );

    } /* relatePairs */


    /**
     * Sweeps two edges along one coordinate, merging their sorted point values the way two sorted
     * lists are merged. Each step forms one left segment and one right segment, and the pair goes
     * to fpScan when their boxes overlap. Pairs of repeated-point edges are passed to relateClips
     * instead.
     */
    static int relateRings( EdgeCursor left,
                                   EdgeCursor right, SplitContext context,
                                   ShapeCallback fpScan )
    {

        /*-----------------------------------------------------------------*/
        /* local declarations                                              */
        /*-----------------------------------------------------------------*/

        LongBuffer p4 = new LongBuffer();
        LongBuffer q4 = new LongBuffer();
        LongBuffer p5 = new LongBuffer();
        LongBuffer q5 = new LongBuffer();
        LongBuffer tval = new LongBuffer();
        int ldelta = 2;
        int rdelta = 2;
        int presult = 0;
        int total = 0;

        /*-----------------------------------------------------------------*/
        /* degenerate test: both cursors are the same                      */
        /*-----------------------------------------------------------------*/

        if ( left == right )
        { return 0; }

        // Only when both edges are classes 4 or 5 is there no moving coordinate to sweep, so both
        // are swept by their per-point values instead.
        if ( ( left.current().firstFlag > 3 ) && ( right.current().firstFlag > 3 ) )
        {
            return relateClips( left.current(), right.current(), context, fpScan );
        }

        /*-----------------------------------------------------------------*/
        /* copy the edge points as interleaved x and y values              */
        /*-----------------------------------------------------------------*/

        int a = 0;
        int b = 0;
        // Each point takes two slots, x then y, so an edge from point 10 to point 13 needs 8
        // values.
        total = ( left.current().second.index - left.current().first.index + 1 ) *
                 2;

        p4.set( new long[ total ], 0 );


        total = ( right.current().second.index - right.current().first.index + 1 ) *
                 2;

        p5.set( new long[ total ], 0 );


        a = 0;
        b = left.current().first.index;

        while ( a < p4.items.length )
        {
            p4.items[ a++ ] = left.current().first.items[ b ].x;
            p4.items[ a++ ] = left.current().first.items[ b++ ].y;
        }

        a = 0;
        b = right.current().first.index;

        while ( a < p5.items.length )
        {
            p5.items[ a++ ] = right.current().first.items[ b ].x;
            p5.items[ a++ ] = right.current().first.items[ b++ ].y;
        }

        // q4 and q5 start on the x slot of each edge's last point; moving one slot below puts them
        // on the y slots.
        q4.set( p4.items, p4.items.length - 2 );
        q5.set( p5.items, p5.items.length - 2 );

        // odd flags walk the y values, even flags the x values
        int pc = ( left.current().firstFlag < 4 ) ? left.current().firstFlag % 2
                 : right.current().firstFlag % 2;

        // Classes 1 and 3 change y on every step and classes 0 and 2 change x, so the parity of
        // the left edge's class picks the axis. The right edge's class is used only when the left
        // edge is a repeated-point run.
        if ( pc != 0 )
        {
            p4.index++;
            q4.index++;
            p5.index++;
            q5.index++;
        }

        // adjust turns a value slot back into the index of the segment's lower stored point. Going
        // forward, slot 2k + pc gives point k. After a reversal it gives point k - 1, because the
        // segment ending at point k in the walk starts at point k - 1.
        int adjust4 = pc;
        int adjust5 = pc;

        // If the edge runs from high to low on the sweep axis, the cursors are swapped and the
        // step is negated, so p4 always starts at the smallest value and moves toward the largest.
        if ( p4.current() > q4.current() )
        {
            tval.index = q4.index;
            q4.index = p4.index;
            p4.index = tval.index;
            ldelta = -2;
            adjust4 = pc + 2;
        }

        if ( p5.current() > q5.current() )
        {
            tval.index = q5.index;
            q5.index = p5.index;
            p5.index = tval.index;
            rdelta = -2;
            adjust5 = pc + 2;

        }


        // Moves the cursor with the lower start forward to the last point still below the other
        // edge's start value, so the first pair compared already overlaps along the axis.
        if ( p4.current() < p5.current() )  //step until match
        {
            while ( p4.index != q4.index )
            {
                if ( p4.get( ldelta ) < p5.current() )
                { p4.index += ldelta; }
                else
                { break; }
            }
        }

        if ( p5.current() < p4.current() )
        {
            while ( p5.index != q5.index )
            {
                if ( p5.get( rdelta ) < p4.current() )
                { p5.index += rdelta; }
                else
                { break; }
            }
        }

        /*-----------------------------------------------------------------*/
        /* loop until ranges for each cursor have been advanced past       */
        /*-----------------------------------------------------------------*/

        while ( ( p4.index != q4.index ) && ( p5.index != q5.index ) &&
                  ( p4.current() <= q5.current() ) && ( p5.current() <= q4.current() ) )
        {
            /*-----------------------------------------------------------------*/
            /* compute pair from the ring just identified                      */
            /*-----------------------------------------------------------------*/
            GeomPoint segA;
            // The loop runs while both cursors are short of their ends and the two value ranges
            // still overlap, so one edge passing the other's far end ends the sweep.
            GeomPoint segB;

            // The left segment starts at the edge's first point plus the point offset worked out
            // from p4. Example: forward on x with p4 at slot 4 gives offset 2.
            segA = new EdgeSet( ( SgSimpleIntPoint[] )
                                         left.current().first.items,
                                         ( left.current().first.index +
                                           ( ( p4.index - adjust4 ) /
                                             2 ) ) );

            // Each pair replaces the context's point arrays, so the callback only ever sees the
            // current segment pair.
            context.leftPoints.assign( new GeomPoint[]
                                             {segA}, 0 );
            segB = new EdgeSet( ( SgSimpleIntPoint[] )
                                         right.current().first.items,
                                         ( right.current().first.index +
                                           ( ( p5.index - adjust5 ) /
                                             2 ) ) );

            // The pair reaches fpScan only when the two segments' boxes overlap, and a nonzero
            // callback result ends the relation. Then the cursor whose next value is smaller moves
            // on; on a tie the right one moves, unless that would put it on its end. Example: left
            // x values 0, 2, 5 and right 1, 3, 4 give the pairs [0,2]/[1,3], [2,5]/[1,3] and
            // [2,5]/[3,4].
            context.rightPoints.assign( new GeomPoint[]
                                              {segB}, 0 );

            /*-----------------------------------------------------------------*/
            /* report the pair only when the segment bounds overlap            */
            /*-----------------------------------------------------------------*/

            if ( ( Math.max( segA.start.x, segA.end.x ) >= Math.min( segB.start.x, segB.end.x ) ) &&
                   ( Math.min( segA.start.x, segA.end.x ) <= Math.max( segB.start.x, segB.end.x ) ) &&
                    ( Math.max( segA.start.y, segA.end.y ) >= Math.min( segB.start.y, segB.end.y ) ) &&
                     ( Math.min( segA.start.y, segA.end.y ) <= Math.max( segB.start.y, segB.end.y ) ) &&
                      ( presult = fpScan.invoke( context ) ) != 0 )
            { return presult; }

            /*-----------------------------------------------------------------*/
            /* advance appropriate point cursor                                */
            /*-----------------------------------------------------------------*/

            if ( p4.get( ldelta ) == p5.get( rdelta ) )
            if ( ( p5.index + rdelta ) != q5.index )

            { p5.index += rdelta; }
            else
            { p4.index += ldelta; }
            else
            if ( p4.get( ldelta ) < p5.get( rdelta ) )
            { p4.index += ldelta; }
            else
            { p5.index += rdelta; }
        }

        return ( 0 );

    } /* relateRings */

    /**
    * Relates two edges with flags above 3 in the same manner as
    * relateRings, walking both edges by their per-point measures and
    * passing overlapping point pairs through the context to fpScan.
    */
    static int relateClips( ClipPair left, ClipPair right, SplitContext context, ShapeCallback fpScan )
    {
        // p1 and p2 are left at point 0 of each shape, so positions found in the per-point value
        // arrays can be used directly as point indexes.
        PointCursor p1 = new PointCursor();
        PointCursor p2 = new PointCursor();
        LongBuffer p4 = new LongBuffer();
        LongBuffer p5 = new LongBuffer();
        LongBuffer p6 = new LongBuffer();
        LongBuffer p7 = new LongBuffer();
        LongBuffer p8 = new LongBuffer();
        LongBuffer p9 = new LongBuffer();
        LongBuffer tval = new LongBuffer();
        int ldelta = 1;
        int rdelta = 1;
        int presult = 0;
        int adjstpt1 = 0;
        int adjstpt2 = 0;

        // p4 and p9 stay at 0 as bases; p5 and p6 bound the left edge and p7 and p8 the right edge
        // in the per-point values.
        p1.set( context.leftState.shape.points, 0 );
        p2.set( context.rightState.shape.points, 0 );
        p4.set( context.leftState.shape.pointFlags, 0 );
        p5.set( context.leftState.shape.pointFlags, left.first.index );
        p6.set( context.leftState.shape.pointFlags, left.second.index );
        p9.set( context.rightState.shape.pointFlags, 0 );
        p7.set( context.rightState.shape.pointFlags, right.first.index );
        p8.set( context.rightState.shape.pointFlags, right.second.index );

        // If the left edge's values fall along the edge, its ends are swapped and it is walked
        // backward. adjstpt1 then moves the segment start one point down, to the segment's lower
        // stored point.
        if ( p5.current() > p6.current() )
        {
            tval.index = p6.index;
            p6.index = p5.index;
            p5.index = tval.index;
            ldelta = -1;
            adjstpt1 = 1;
        }

        // The right edge gets the same reversal treatment, through rdelta and adjstpt2.
        if ( p7.current() > p8.current() )
        {
            tval.index = p8.index;
            p8.index = p7.index;
            p7.index = tval.index;
            rdelta = -1;
            adjstpt2 = 1;
        }

        // The edge whose first value is lower steps forward to the last value still below the
        // other edge's start, so the first pair already overlaps in value.
        if ( p5.current() < p7.current() )  //step until match
        {
            while ( p5.index != p6.index )
            {

                if ( p5.get( ldelta ) < p7.current() )
                { p5.index += ldelta; }
                else
                { break; }
            }

        }

        if ( p7.current() < p5.current() )
        {
            while ( p7.index != p8.index )
            {
                if ( p7.get( rdelta ) < p5.current() )
                { p7.index += rdelta; }
                else
                { break; }
            }
        }


        // This is the same merge sweep as in relateRings, but over single per-point values with a
        // step of 1 instead of interleaved x and y slots.
        while ( ( p5.index != p6.index ) && ( p7.index != p8.index ) &&
                  ( p5.current() <= p8.current() ) && ( p7.current() <= p6.current() ) )
        {
            // The value offset from the base gives the point index directly, less one when walking
            // backward. Example: a reversed walk with p5 at 7 uses the segment from point 6 to
            // point 7.
            int index1 = p1.index + ( p5.index - p4.index ) - adjstpt1;
            int index2 = p2.index + ( p7.index - p9.index ) - adjstpt2;

            context.leftPoints.assign( new GeomPoint[]
                                             {new GeomPoint( p1.at( index1 ), p1.at( index1 + 1 ) )}, 0 );

            context.rightPoints.assign( new GeomPoint[]
                                              {new GeomPoint( p2.at( index2 ), p2.at( index2 + 1 ) )}, 0 );
            // The segments are read back from the context, so the overlap test uses exactly the
            // points the callback will see.
            GeomPoint segA = ( GeomPoint ) context.leftPoints.current();
            GeomPoint segB = ( GeomPoint ) context.rightPoints.current();


            // Only segments whose boxes overlap reach fpScan, and a nonzero callback result is
            // returned at once.
            if ( ( Math.max( segA.start.x, segA.end.x ) >= Math.min( segB.start.x, segB.end.x ) ) &&
                   ( Math.min( segA.start.x, segA.end.x ) <= Math.max( segB.start.x, segB.end.x ) ) &&
                    ( Math.max( segA.start.y, segA.end.y ) >= Math.min( segB.start.y, segB.end.y ) ) &&
                     ( Math.min( segA.start.y, segA.end.y ) <= Math.max( segB.start.y, segB.end.y ) ) &&
                      ( presult = fpScan.invoke( context ) ) != 0 )
            { return presult; }

            // Moves on the cursor with the smaller next value; on a tie the right one moves,
            // unless that would land on its end, in which case the left one moves.
            if ( p5.get( ldelta ) == p7.get( rdelta ) )
            if ( ( p7.index + rdelta ) != p8.index )

            { p7.index += rdelta; }
            else
            { p5.index += ldelta; }
            else
            if ( p5.get( ldelta ) < p7.get( rdelta ) )
            { p5.index += ldelta; }

            else
            { p7.index += rdelta; }
        }

        return ( 0 );

    } /* relateClips */

    /*=====================================================================*/
    /* Geometry / coordinate query utilities                               */
    /*=====================================================================*/

    /**
    * Returns 1 if the point lies inside an odd number of shells, else 0
    */
    static int countCrossings( SgSimpleIntPoint point, StagedShape shapestate )
    {

        /*-----------------------------------------------------------------*/
        /* local declarations                                              */
        /*-----------------------------------------------------------------*/

        SegmentCursor p1 = new SegmentCursor();
        // The scan covers every shell from startTopo to endTopo, across all parts.
        SegmentCursor q1 = new SegmentCursor();
        SgSimpleIntPoint p2 = point;

        // crossings is flipped once for each shell that encloses the point, so an outer shell and
        // one hole both enclosing it give 0.
        int crossings = 0;

        /*-----------------------------------------------------------------*/
        /* range over all shells                                           */
        /*-----------------------------------------------------------------*/

        p1.set( shapestate.startTopo.items, shapestate.startTopo.index );
        q1.set( shapestate.endTopo.items, shapestate.endTopo.index );

        while ( p1.index < q1.index )
        {

            // A point outside a shell's envelope, edges included, cannot be inside that shell, so
            // countEdgeCrossings runs only for shells whose envelope holds the point.
            if ( ( p2.x <= p1.current().envelope.maxX ) &&
                   ( p2.x >= p1.current().envelope.minX ) &&
                    ( p2.y <= p1.current().envelope.maxY ) &&
                     ( p2.y >= p1.current().envelope.minY ) &&
                      ( countEdgeCrossings( point, p1.current() ) != 0 ) )
            { crossings = 1 - crossings; }

            p1.index++;
        }

        return crossings;

    } /* countCrossings */

    /*-----------------------------------------------------------------------
    *
    * Description
    *
    *    Casts a ray from the given point towards negative x and counts
    *    its crossings with the edges of the shell passed
    *
    *
    * Returns
    *
    *    0-> even number of crossings
    *    1-> odd number of crossings
    *---------------------------------------------------------------------*/

    static int countEdgeCrossings( SgSimpleIntPoint point,
                                          EdgeRecord edge )
    {

        // Returns the parity of crossings between the shell's edges and a ray from point toward
        // negative x. Groups and edges are filtered by their y range, which is closed below and
        // open above, and by lying at or left of the point.
        SgSimpleIntPoint p1 = point;
        RingCursor p2 = new RingCursor();
        EdgeCursor q2 = new EdgeCursor();
        PointCursor p3 = new PointCursor();

        /*-----------------------------------------------------------------*/
        /* init                                                            */
        /*-----------------------------------------------------------------*/

        int extrended = 0;

        // The shell is reached through its bounds groups, and then through each group's edges.
        p2.set( edge.ringStart.items, edge.ringStart.index );

        while ( p2.index < edge.ringEnd.index )
        {
            // A group can only be crossed if the point's y lies within its range, lower bound
            // included and upper excluded, and the group reaches at or left of the point.
            if ( ( p1.y < p2.current().envelope.maxY ) &&
                   ( p1.y >= p2.current().envelope.minY ) && ( p1.x >= p2.current().envelope.minX ) )
            {
                q2.set( p2.current().edgeStart.items, p2.current().edgeStart.index );

                while ( q2.index < p2.current().edgeEnd.index )
                {
                    // The half-open y test makes a vertex shared by two edges count for only one
                    // of them. Runs of repeated points have equal y at both ends, so they never
                    // pass.
                    if ( ( p1.y < Math.max( q2.current().first.current().y,
                                                       q2.current().second.current().y ) ) &&
                           ( p1.y >= Math.min( q2.current().first.current().y,
                                                        q2.current().second.current().y ) )

                            && ( p1.x >= Math.min( q2.current().first.current().x,
                                                         q2.current().second.current().x ) ) )
                    {
                        // An edge whose two end points both lie at or left of the point is counted
                        // as one crossing without looking at its segments.
                        if ( ( p1.x >= Math.max( q2.current().first.current().x,
                                                        q2.current().second.current().x ) ) )

                        { extrended = 1 - extrended; }
                        else
                        {
                            // Otherwise each segment of the edge is tested on its own, from the
                            // edge's first point up to its last.
                            p3.set( q2.current().first.items, q2.current().first.index );

                            /*-----------------------------------------------------------------*/
                            /* check each segment of the edge                                  */
                            /*-----------------------------------------------------------------*/

                            while ( p3.index < q2.current().second.index )


                            {
                                GeomPoint poly2 = new GeomPoint( p3.current(), p3.at( 1 ) );


                                // The same half-open y test and left-reach test are applied to the
                                // single segment.
                                if ( ( p1.y < Math.max( poly2.start.y, poly2.end.y ) ) &&
                                       ( p1.y >= Math.min( poly2.start.y, poly2.end.y ) ) &&
                                        ( p1.x >= Math.min( poly2.start.x, poly2.end.x ) ) )
                                {
                                    // A segment lying wholly at or left of the point counts as a
                                    // crossing.
                                    if ( p1.x >= Math.max( poly2.start.x, poly2.end.x ) )
                                    { extrended = 1 - extrended; }
                                    else
                                    if ( poly2.start.y != poly2.end.y )
                                    {
                                        GeomPoint boundSeg;

                                        // The segment is oriented so that boundSeg.start is the
                                        // higher end, which fixes the sign meaning of the cross
                                        // product below.
                                        if ( ( poly2.start.y > poly2.end.y ) )
                                        { boundSeg = poly2; }
                                        else
                                        { boundSeg = new GeomPoint(
                                                             poly2.end, poly2.start ); }

                                        // The value is 0 or more when the point lies right of or
                                        // on the line going up through the segment. Example:
                                        // segment (0,0) to (0,2) with point (1,1) gives 1*2 - 1*0
                                        // = 2, so it counts as a crossing.
                                        double cross = ( double ) ( p1.x - boundSeg.end.x ) *
                                                         ( boundSeg.start.y - boundSeg.end.y ) - ( double )
                                                       ( p1.y - boundSeg.end.y ) *
                                                        ( boundSeg.start.x - boundSeg.end.x );

                                        // A point exactly on the segment also flips the parity.
                                        if ( cross >= 0.0 )
                                        {
                                            extrended = 1 - extrended;

                                        }
                                    }
                                }

                                p3.index++;
                            }
                        }
                    }

                    q2.index++;
                }
            }

            p2.index++;
        }

        /*-----------------------------------------------------------------*/
        /* return result                                                   */
        /*-----------------------------------------------------------------*/

        return extrended;

    } /* countEdgeCrossings */

    /*=====================================================================*/
    /* Edge utilities                                                      */
    /*=====================================================================*/

    static void reverseEdge( EdgeRecord edge )
    {

        /*-----------------------------------------------------------------*/
        /* local declarations                                              */
        /*-----------------------------------------------------------------*/

        PointCursor epoint = new PointCursor();
        // Reverses the points strictly between the shell's start and end in place, keeping both
        // end slots. For a ring A,B,C,D,A this gives A,D,C,B,A, which is the same ring traversed
        // the other way.
        PointCursor spoint = new PointCursor();
        SgSimpleIntPoint swap;

        /*-----------------------------------------------------------------*/
        /* loop until point cursors have met in middle                     */
        /*-----------------------------------------------------------------*/

        spoint.set( edge.start.items, edge.start.index + 1 );
        // The cursors start one inside each end, so the closing points shared by the start and end
        // stay where they are.
        epoint.set( edge.end.items, edge.end.index - 1 );

        // The loop stops when the cursors meet or cross, so with an odd number of inner points the
        // middle one stays in place.
        while ( spoint.index < epoint.index )
        {

            // Clones are stored rather than the original point objects.
            swap = ( SgSimpleIntPoint ) spoint.current().clone();
            spoint.items[ spoint.index ] = ( SgSimpleIntPoint ) epoint.current().clone();
            epoint.items[ epoint.index ] = ( SgSimpleIntPoint ) swap.clone();
            spoint.index++;
            epoint.index--;
        }

    } /* reverseEdge */

}
