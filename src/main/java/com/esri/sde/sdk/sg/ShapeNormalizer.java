/*
 * Validates an SgShape in place and rewrites its point list, flags, envelope and value ranges,
 * returning 0 on success or a negative code. The low byte of flags picks the handling: 0 empties
 * the shape, 1, 2, 4 and 8 are checked and compacted, and any other value returns -2006. For 1, 2,
 * 4 and 8, a first pass removes points accepted by isSentinelMinusOne and consecutive duplicates
 * found by sameVertex. A second pass splits the list at isSentinelZero points, checks each part's
 * size and rebuilds the ranges. Bit 0x100 ends up set when a type-1 shape keeps more than one
 * point or another type has more than one part.
 */
package com.esri.sde.sdk.sg;

class ShapeNormalizer
{
  static final int normalize( SgShape shape )
  {
    final boolean ec = SgSimpleIntPoint.controlFlag;
    PointBuffer rw = new PointBuffer();
    PointBuffer ww = new PointBuffer();
    PointBuffer ws = new PointBuffer();
    PointBuffer	we = new PointBuffer();
    PointBuffer	wd = new PointBuffer();
    PointBuffer	wn = new PointBuffer();
    ENVELOPE hw = new ENVELOPE();
    final int za = 0;
    int hi = 0, hl = 0;
    DoubleArray zi = new DoubleArray();
    DoubleArray zj = new DoubleArray();

    // Only the low byte selects the type, so the 0x100 bit set by an earlier call is ignored and a
    // normalized shape can be normalized again (257 & 0xff is 1).
    switch( shape.flags & 0xff )
    {
      // Type 0 resets to an empty shape and succeeds without looking at the points.
      case 0:
        shape.flags = 0;
        SgConstants.SG_MAKE_EMPTY_ENVELOPE( shape.extent );
        shape.numPoints = 0;
        return 0;

      case 1:
      case 2:
      case 4:
      case 8:
      {
        rw.set( shape.points, 0 );
        zi.set( shape.pointIds, 0 );
        zj.set( shape.pointFlags, 0 );

        // When SgSimpleIntPoint.controlFlag is true, the switch is left here and -2006 is returned
        // before any check.
        if( ec )
          break;
        // Checks run in this order: no points gives -2028, a null array gives -2002, and a
        // separator as point 0 gives -2029.
        if( shape.numPoints < 1 )
          return -2028;

        if( shape.points == null )
          return -2002;

        if( SgConstants.isSentinelZero( shape.points[0] ) )
          return -2029;

        ww.set( shape.points, 0 );
        we.set( shape.points, shape.numPoints );
        ENVELOPE bx = shape.extent;
        // The envelope is seeded from point 0, so the later pass only widens it.
        bx.minX = bx.maxX = ww.current().x;
        bx.minY = bx.maxY = ww.current().y;

        // xMin and yMin start from the first pointIds value, or 0 when there are no ids.
        if( zi.items != null )
        {
          shape.xMin = shape.yMin = zi.get( 0 );
          if( ec )
          {
            shape.yMin = 0;
            shape.xMin = 0;
          }
        }
        else
        {
          shape.yMin = 0;
          shape.xMin = 0;
        }

        if( zj.items != null )
        {
          shape.xMax = shape.yMax = zj.get( 0 );
          if( ec )
            shape.xMax = shape.yMax = SgConstants.NULL_VALUE;
        }
        else
          shape.xMax = shape.yMax = SgConstants.NULL_VALUE;

        // A type-1 shape with one point keeps flags 1 and only its envelope sign is checked. With
        // more points it becomes 257 (1 | 0x100), which skips compaction, so repeated points
        // survive.
        if( (shape.flags & 1) != 0 )
        {
          if( shape.numPoints == 1 )
          {
            shape.flags = 1;
            if( bx.minX >= 0 && bx.minY >= 0 )
              return 0;
            else
              return -2021;
          }
          shape.flags |= 0x100;
        }

        // compact the point list: drop ignored points and repeated vertices
        if( shape.flags != 257 )
        {
          // The read cursor ws starts at 1 because point 0 is always kept; ww marks the last kept
          // point.
          ws.set( ww.items, ww.index + 1 );
          wd.set( ww.items, we.index - 1 );

          while( ws.index < we.index )
          {
            wn.set( ws.items, ws.index + 1 );
            vertex:
            {
              if( hi != 0 && ws.index < wd.index && !SgConstants.isSentinelZero( ws.current() ) && sameVertex( ww, wn, shape ) )
              {
                if( ww.index > 0 )
                {
                  ww.index--;
                  if( !ec )
                    break vertex;
                }
                ws.index++;
                if( !ec )
                  break vertex;
              }

              // Runs of isSentinelMinusOne points are skipped, and the next point is kept even if
              // it equals the last kept one. With m such a point, A, m, m, A becomes A, A.
              if( SgConstants.isSentinelMinusOne( ws.current() ) )
              {
                ws.index++;

                while( ws.index < we.index && SgConstants.isSentinelMinusOne( ws.current() ) )
                {
                  ws.index++;
                  if( ec )
                    break;
                }

                if( ws.index >= we.index )
                  break vertex;
                ww.index++;

                if( ww.index >= ws.index )
                  break vertex;
                ww.items[ww.index] = ws.current();

                if( zi.items != null )
                  zi.items[ww.index] = zi.items[ws.index];

                if( zj.items == null )
                  break vertex;
                zj.items[ww.index] = zj.items[ws.index];
                if( !ec )
                  break vertex;
              }

              // Otherwise a point is kept only if it differs from the last kept point. For A, A, B
              // the second A is dropped and B moves to index 1.
              if( !sameVertex( ww, ws, shape ) )
              {
                ww.index++;

                // Until something is dropped, ww equals ws and the point is already in place.
                if( ww.index < ws.index )
                {
                  ww.items[ww.index] = ws.current();

                  if( zi.items != null )
                    zi.items[ww.index] = zi.items[ws.index];

                  if( zj.items != null )
                    zj.items[ww.index] = zj.items[ws.index];
                }
              }
            }
            ws.index++;
            if( ec )
              break;
          }

          // The compacted length is one past the last kept point.
          we.index = ww.index + 1;
        }

        // A separator at the very end is dropped so no empty final part is checked; this also runs
        // for flags 257, which skipped compaction.
        if( SgConstants.isSentinelZero( we.at( -1 ) ) )
          we.index--;

        shape.numPoints = we.index - za;
        ws.set( shape.points, 0 );
        // ws is reused as the start of the current part and ww scans from 1.
        ww.index = ws.index + 1;

        // validate each part and recompute the envelope and value ranges
        do
        {
          part:
          {
            // Reaching the end or a separator closes the current part, and ww - ws is its point
            // count.
            if( ww.index == we.index || SgConstants.isSentinelZero( ww.current() ) )
            {
              // Parts need at least 2 points for types 2 and 4 and at least 4 for type 8: points
              // 0..2 followed by a separator at 3 give 3 - 0 = 3, so type 8 fails with -2028. Any
              // separator in a type-1 shape gives -2029.
              switch( shape.flags & 0xff )
              {
                case 1:
                  if( ww.index < we.index )
                    return -2029;
                  break;

                case 2:
                case 4:
                  if( ww.index - ws.index < 2 )
                    return -2028;
                  break;

                case 8:
                  if( ww.index - ws.index < 4 )
                    return -2028;
                  break;

                default:
                  break;
              }

              // This unlabeled break leaves the do-while, because the switch has already closed.
              if( ww.index == we.index )
                break;

              // hl counts separators; a nonzero count means more than one part.
              hl++;
              // A separator's pointIds and pointFlags entries become 0, and the separator is left
              // out of the envelope and ranges.
              if( zi.items != null )
                zi.items[ww.index - za] = 0;
              if( zj.items != null )
                zj.items[ww.index - za] = 0;
              ws.index = ww.index + 1;

              if( !ec )
                break part;
            }

            // Only points that are not separators reach here; point 0 was counted when the
            // envelope was seeded.
            xRange:
            {
              if( ww.current().x < bx.minX )
              {
                bx.minX = ww.current().x;
                if( !ec )
                  break xRange;
              }
              if( ww.current().x > bx.maxX )
                bx.maxX = ww.current().x;
            }

            yRange:
            {
              if( ww.current().y < bx.minY )
              {
                bx.minY = ww.current().y;
                if( !ec )
                  break yRange;
              }
              if( ww.current().y > bx.maxY )
                bx.maxY = ww.current().y;
            }

            if( zi.items != null || zj.items != null )
            {
              final int zk = ww.index - za;
              idRange:
              {
                // xMin keeps the smallest pointIds value and yMin the largest.
                if( zi.items != null )
                {
                  if( zi.items[zk] < shape.xMin )
                  {
                    shape.xMin = zi.items[zk];
                    if( !ec )
                      break idRange;
                  }
                  if( zi.items[zk] > shape.yMin )
                    shape.yMin = zi.items[zk];
                }
              }
              // Only pointFlags values above NULL_VALUE count. The first one replaces NULL_VALUE
              // in both fields, and later ones widen xMax down and yMax up.
              if( zj.items != null && zj.items[zk] > SgConstants.NULL_VALUE )
              {
                if( shape.xMax == SgConstants.NULL_VALUE )
                {
                  shape.xMax = shape.yMax = zj.items[zk];
                  if( !ec )
                    break part;
                }
                if( zj.items[zk] < shape.xMax )
                {
                  shape.xMax = zj.items[zk];
                  if( !ec )
                    break part;
                }
                if( zj.items[zk] > shape.yMax )
                  shape.yMax = zj.items[zk];
              }
            }
          }
          ww.index++;
        }
        while( !ec );

        kind:
        {
          // A type-1 shape ends as 257 when it still has more than one point, and as 1 otherwise.
          if( (shape.flags & 0xff) == 1 )
          {
            if( shape.numPoints > 1 )
            {
              shape.flags = 257;
              if( !ec )
                break kind;
            }
            shape.flags = 1;
            if( !ec )
              break kind;
          }

          // Other types get bit 0x100 only when a separator was seen, and lose it otherwise.
          if( hl != 0 )
          {
            shape.flags |= 0x100;

            if( ec )
              shape.flags &= 0xff;
          }
          else
            shape.flags &= 0xff;
        }

        // The shape is rewritten either way, but any point with negative x or y makes the result
        // -2021.
        if( bx.minX >= 0 && bx.minY >= 0 )
          return 0;
        else
          return -2021;
      }

      default:
        break;
    }

    // Reached for any low-byte type other than 0, 1, 2, 4 and 8.
    return -2006;
  }

  /**
   * True when the points under both cursors have equal x and y, and either the first is a
   * separator, pointIds is null, or pointIds holds equal values at the two cursor indices.
   */
  static final boolean sameVertex( PointBuffer a,
                                   PointBuffer b,
                                   SgShape shape )
  {
    if( a.current().x == b.current().x &&
        a.current().y == b.current().y )
    {
      if( SgConstants.isSentinelZero( a.current() ) )
        return true;

      // pointIds is indexed with the point cursor positions, so it must be at least as long as the
      // points scanned.
      if( shape.pointIds == null ||
          shape.pointIds[a.index] == shape.pointIds[b.index] )
        return true;
    }
    return false;
  }

}
