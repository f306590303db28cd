/*
 * Computes the three-by-three intersection matrix and the relation bits of a Mask for two shapes.
 * computeRelation sorts each shape into points, lines or area, seeds the matrix from the
 * dimensions and envelopes, stages both shapes' edge topology through RelateEngine and then picks
 * a path: a merge walk for two point shapes, point location for points against a line or area, or
 * an overlay for two lines or areas. During the overlay, relateOverlay gets each pair of candidate
 * segments and, with markPointOnSegments and markOverlap, raises cells, ORs Mask bits, marks edges
 * dirty, adds shared length to mRef and writes per-vertex flag bytes (1 vertex touched, 2 contact
 * inside the segment starting there, 4 or 8 shared segment in the same or reversed direction). The
 * passes that follow read those flags and point-in-area tests to fill the cells no contact
 * reached. Every method shares one WorkState, so the flag arrays must exist and the overlay must
 * run before those passes read them.
 */
package com.esri.sde.sdk.sg;

import com.esri.sde.sdk.pe.PeProjectionException;

import java.util.Arrays;

/**
 * Computes the topological relation between two shapes as a three-by-three
 * intersection matrix and a set of relation bits in a {@link Mask}.
 *
 * <p>Matrix rows refer to the primary shape and columns to the secondary
 * shape, indexed boundary, interior, exterior (see {@link #labels}). A cell
 * holds the dimension of the intersection, or -1 when it is empty.
 */
class ShapeRelator {

  /** Labels of the matrix cells, indexed [row][col]. */
  static String[][] labels = {
      {"P-boundary/S-boundary = ", "P-boundary/S-interior = ", "P-boundary/S-exterior = "},
      {"P-interior/S-boundary = ", "P-interior/S-interior = ", "P-interior/S-exterior = "},
      {"P-exterior/S-boundary = ", "P-exterior/S-interior = ", "P-exterior/S-exterior = "}
  };

  /**
   * Cells are raised through max, so a contact of dimension 0 never lowers a cell that already
   * records a 1- or 2-dimensional intersection.
   */
  static int max(int a, int b) {
    return (a < b ? b : a);
  }

  /**
   * Fills {@code result} and {@code booleans} with the relation between the
   * shape of {@code state1} and {@code shape2}.
   *
   * @return 0 on success, otherwise the status returned while building the topology
   */
  static int computeRelation(StagedShape state1, SgShape shape2, Mask booleans, int[][] result) {
    // Every method reads altFlow once. When it is set, loops here stop after one pass and several
    // labelled breaks fall through into the next branch; the comments in this class follow the
    // path taken when it is clear.
    boolean alt = SgSimpleIntPoint.altFlow;
    WorkState q = new WorkState();
    SegmentCursor sit1 = new SegmentCursor();
    double lengthDiff = 0.0;

    // The caller's Mask becomes the shared target for relation bits and is reset to 0x8000, which
    // drops any bits from an earlier call; every later step only ORs bits into it.
    q.relateFlags = booleans;
    q.relateFlags.bits = 32768;
    q.first = state1;
    SgShape s1 = q.first.shape;

    // The second shape always gets a new StagedShape, while state1 is taken as passed and may
    // already hold staged topology from an earlier call.
    q.second = new StagedShape();
    q.second.shape = shape2;
    // The interior flags collect side information for areas during the overlay, and mRef sums the
    // length of shared segments; both must start at zero for each relation.
    q.secondInterior.value = 0;
    q.firstInterior.value = 0;
    q.mRef = 0.0;

    boolean isClosedRing1 = false;
    boolean isClosedRing2 = false;

    // Dimension of the first shape: 1 = points, 2/4 = lines, 8 = areas.
    firstDimension:
    {
      firstArea:
      {
        // Only the low byte of flags picks the dimension: 1 gives 0, 2 or 4 gives 1, 8 gives 2,
        // and any other value leaves firstDim as the WorkState holds it. For a line, isClosedRing
        // is recorded here so its boundary cells can be cleared at the end.
        switch (s1.flags & 0xff) {
          case 1:
            q.firstDim = 0;
            if (alt) {
              break;
            }
            break firstDimension;
          case 2:
          case 4:
            break;
          case 8:
            break firstArea;
          default:
            break firstDimension;
        }
        q.firstDim = 1;
        isClosedRing1 = isClosedRing(state1.shape);
        if (!alt) {
          break firstDimension;
        }
      }
      q.firstDim = 2;
    }

    secondDimension:
    {
      secondArea:
      {
        // Same classification for the second shape, with isClosedRing2 recorded for a line.
        switch (shape2.flags & 0xff) {
          case 1:
            q.secondDim = 0;
            if (alt) {
              break;
            }
            break secondDimension;
          case 2:
          case 4:
            break;
          case 8:
            break secondArea;
          default:
            break secondDimension;
        }
        q.secondDim = 1;
        isClosedRing2 = isClosedRing(shape2);
        if (!alt) {
          break secondDimension;
        }
      }
      q.secondDim = 2;
    }

    q.result = result;

    // Every cell starts at -1, meaning empty; most later writes raise a cell, and the closed-ring
    // steps set boundary cells back to -1.
    int ii = 0;
    while (ii < 3) {
      int jj = 0;
      while (jj < 3) {
        q.result[ii][jj] = -1;
        jj++;
        if (alt) {
          break;
        }
      }
      ii++;
      if (alt) {
        break;
      }
    }

    // A shape of higher dimension always has interior outside a lower-dimensional one, so that
    // cell gets the higher dimension; with a gap of two (area against points) its boundary lies
    // outside as well. Example: area (2) against points (0) gives result[1][2] = 2 and
    // result[0][2] = 1, while area against line sets only result[1][2] = 2.
    dimensionGap:
    {
      if (q.firstDim > q.secondDim) {
        q.result[1][2] = q.firstDim;
        if (q.firstDim - q.secondDim <= 1) {
          break dimensionGap;
        }
        q.result[0][2] = q.firstDim - 1;
        if (!alt) {
          break dimensionGap;
        }
      }
      if (q.secondDim > q.firstDim) {
        q.result[2][1] = q.secondDim;
        if (q.secondDim - q.firstDim > 1) {
          q.result[2][0] = q.secondDim - 1;
        }
      }
    }

    // The two exteriors always meet in dimension 2.
    q.result[2][2] = 2;

    // Overlapping envelopes take the detailed path below; otherwise control drops to the disjoint
    // case at the end of the method.
    if (s1.extent.maxX >= shape2.extent.minX && s1.extent.maxY >= shape2.extent.minY
        && s1.extent.minX <= shape2.extent.maxX && s1.extent.minY <= shape2.extent.maxY) {
      // When both flag fields are exactly 1 and the extents overlap, the shapes are reported as
      // one shared point: interiors meet in dimension 0 and the bits 0x18c2 are set at once.
      if (s1.flags == 1 && shape2.flags == 1) {
        q.relateFlags.bits |= 0x18c2;
        q.result[1][1] = 0;
        return 0;
      }

      if (q.firstDim == 0 && q.secondDim == 0) {
        return compareSortedPoints(q);
      }

      // boundaryCount counts the areas among the two shapes: 0 for two lines, 1 for a line and an
      // area, 2 for two areas, and later switches here and in the helpers choose their cases by
      // it.
      int firstIsArea = q.firstDim == 2 ? 1 : 0;
      int secondIsArea = q.secondDim == 2 ? 1 : 0;
      q.boundaryCount = firstIsArea + secondIsArea;

      // A first shape that is not empty, or a point shape, is reused as staged, and only the dirty
      // marks left on its topology items by an earlier overlay are cleared. An empty line or area
      // is staged now, and a nonzero status ends the whole relation with that status.
      if (!q.first.isEmpty() || q.firstDim <= 0) {
        sit1.set(q.first.startTopo.items, q.first.startTopo.index);
        sit1.index = q.first.startTopo.index;
        do {
          if (sit1.index >= q.first.endTopo.index) {
            break;
          }
          sit1.items[sit1.index].dirty = false;
          sit1.index++;
        } while (!alt);
      }
      else {
        int status = RelateEngine.stageShape(q.first, null);
        if (status != 0) {
          return status;
        }
      }

      // The second shape is reset and, unless it is points, staged: a line is staged against the
      // first shape's extent, an area with a null envelope.
      q.second.reset();

      if (q.secondDim > 0) {
        ENVELOPE e = secondIsArea != 0 ? null : s1.extent;
        int status = RelateEngine.stageShape(q.second, e);
        if (status != 0) {
          return status;
        }
      }

      if (q.firstDim != 0 && q.secondDim != 0) {
        // One flag byte per vertex is allocated for each shape, indexed like the shapes' point
        // arrays. Clearing the remembered edges makes relateOverlay reset nodeCount on its first
        // call. The work state goes into an ObjectRef, and relateOverlay casts topology.value back
        // to WorkState.
        q.firstFlags = new byte[s1.numPoints];
        q.secondFlags = new byte[shape2.numPoints];
        q.firstEdge = null;
        q.secondEdge = null;

        Collector col = new Collector();
        RelateEngine.relate(q.first, q.second, col, true, new ObjectRef(q));

        // Mask bits mirror cells filled by the overlay: 0x100 for boundary/boundary and 0x80 for
        // interior/interior. For two lines, 0x200 and 0x400 mark the mixed boundary/interior
        // cells.
        if (q.result[0][0] >= 0) {
          q.relateFlags.bits |= 0x100;
        }
        if (q.result[1][1] >= 0) {
          q.relateFlags.bits |= 0x80;
        }
        if (q.boundaryCount == 0) {
          if (q.result[0][1] >= 0) {
            q.relateFlags.bits |= 0x200;
          }
          if (q.result[1][0] >= 0) {
            q.relateFlags.bits |= 0x400;
          }
        }

        // isChainCovered returns 1 when every checked vertex flag of a shape carries a
        // shared-segment bit. A covered non-area gets 0x800 when it is first and 0x1000 when it is
        // second. When both are covered, 0x1802 is set, and 0x40 is added when both shapes or
        // neither are areas.
        int leftHasExtBnd = isChainCovered(q.first, q);
        int rightHasExtBnd = isChainCovered(q.second, q);
        if (leftHasExtBnd != 0 && firstIsArea == 0) {
          q.relateFlags.bits |= 0x800;
        }
        if (rightHasExtBnd != 0 && secondIsArea == 0) {
          q.relateFlags.bits |= 0x1000;
        }
        if (leftHasExtBnd != 0 && rightHasExtBnd != 0) {
          if (firstIsArea == secondIsArea) {
            q.relateFlags.bits |= 0x40;
          }
          q.relateFlags.bits |= 0x1802;
        }

        // The side tests run only while no covering, equality or crossing (bit 1) result is known.
        // One area uses vertex and midpoint tests along the line; two areas classify each ring set
        // against the other.
        if ((q.relateFlags.bits & 0x800) == 0 && (q.relateFlags.bits & 0x1000) == 0
            && (q.relateFlags.bits & 0x40) == 0 && (q.relateFlags.bits & 1) == 0) {
          switch (q.boundaryCount) {
            case 1:
              markEdgeCrossings(q);
              break;
            case 2:
              markInteriorFlags(q);
              if (alt) {
                markEdgeCrossings(q);
              }
              break;
            default:
              break;
          }
        }

        switch (q.boundaryCount) {
          case 0:
            // For two lines without a crossing, mRef is the summed length of shared segments. When
            // that is within 1.0 of a shape's mMax, the shape counts as lying along the other and
            // gets 0x800 or 0x1000. Example: mRef = 10.4 and s1.mMax = 10.0 give m = 0.4, which is
            // below 1.0, so 0x800 is set.
            if ((q.relateFlags.bits & 1) == 0 && q.mRef != 0.0) {
              double m = q.mRef - s1.mMax;
              if (m < 0.0) {
                m = -m;
              }
              if (m < 1.0) {
                q.relateFlags.bits |= 0x800;
              }
              double m2 = q.mRef - shape2.mMax;
              if (m2 < 0.0) {
                m2 = -m2;
              }
              if (m2 < 1.0) {
                q.relateFlags.bits |= 0x1000;
              }
            }
            // A line not marked as lying within the other has part of its interior in the other's
            // exterior, in dimension 1.
            if ((q.relateFlags.bits & 0x800) == 0) {
              q.result[1][2] = 1;
            }
            if ((q.relateFlags.bits & 0x1000) == 0) {
              q.result[2][1] = 1;
            }
            // hasNonInteriorEdge finds a chain end that no vertex of the other line touches, so
            // that boundary point lies in the other's exterior in dimension 0.
            if (hasNonInteriorEdge(q.first, q) != 0) {
              q.result[0][2] = 0;
            }
            if (hasNonInteriorEdge(q.second, q) != 0) {
              q.result[2][0] = 0;
            }
            // A closed line has no end points, so its boundary entries are set back to -1 after
            // all other writes: the whole boundary row for the first shape, and [2][0] and [1][0]
            // for the second.
            if (isClosedRing1) {
              q.result[0][2] = -1;
              q.result[0][1] = -1;
              q.result[0][0] = -1;
            }
            if (isClosedRing2) {
              q.result[2][0] = -1;
              q.result[1][0] = -1;
              if (alt) {
                break;
              }
            }
            SgConstants.releaseObject(q);
            return 0;
          case 1:
            break;
          // For two areas every cell was written by the overlay and markInteriorFlags, so nothing
          // more is needed.
          default:
            SgConstants.releaseObject(q);
            return 0;
        }

        // Exactly one of the shapes is an area.
        if (q.firstDim == 2) {
          // The area's interior always reaches the line's exterior in dimension 2, in the cell
          // that matches which shape is the area.
          q.result[1][2] = 2;
          if (alt) {
            q.result[2][1] = 2;
          }
        }
        else {
          q.result[2][1] = 2;
        }

        lengthCheck:
        {
          // m measures how far the shared length mRef is from the line's mMax. If the line is not
          // fully shared (m of 1.0 or more), or the two shapes' mMax values differ by 1.0 or more,
          // part of the area boundary lies off the line, so area boundary/line exterior becomes 1.
          // Every branch inside this if leaves the block, so the assignment after it runs only
          // when mRef is 0, that is when no segment was shared.
          if (q.mRef != 0.0) {
            double m;
            if (q.firstDim == 1) {
              m = q.mRef - s1.mMax;
              if (alt) {
                m = q.mRef - shape2.mMax;
              }
            }
            else {
              m = q.mRef - shape2.mMax;
            }
            if (m < 0.0) {
              m = -m;
            }
            if (m < 1.0) {
              lengthDiff = s1.mMax > shape2.mMax ? s1.mMax - shape2.mMax : shape2.mMax - s1.mMax;
            }
            if (m >= 1.0 || lengthDiff >= 1.0) {
              if (q.firstDim == 2) {
                q.result[0][2] = 1;
                if (alt) {
                  q.result[2][0] = 1;
                }
              }
              else {
                q.result[2][0] = 1;
              }
            }
            // A line fully shared with the area boundary that never reaches the area interior, and
            // whose interior has no part in the area's exterior, is marked as lying within the
            // area: 0x800 when the line is first, 0x1000 when it is second.
            if (q.result[1][1] != -1 || !(m < 1.0)) {
              break lengthCheck;
            }
            if (q.firstDim == 1 && q.result[1][2] == -1) {
              q.relateFlags.bits |= 0x800;
              if (!alt) {
                break lengthCheck;
              }
            }
            if (q.secondDim != 1 || q.result[2][1] != -1) {
              break lengthCheck;
            }
            q.relateFlags.bits |= 0x1000;
            if (!alt) {
              break lengthCheck;
            }
          }
          if (q.firstDim == 2) {
            q.result[0][2] = 1;
            if (alt) {
              q.result[2][0] = 1;
            }
          }
          else {
            q.result[2][0] = 1;
          }
        }

        // The closed-ring clearing repeats here because the line/area path returns separately from
        // the two-line case.
        if (isClosedRing1) {
          q.result[0][2] = -1;
          q.result[0][1] = -1;
          q.result[0][0] = -1;
        }
        if (isClosedRing2) {
          q.result[2][0] = -1;
          q.result[1][0] = -1;
        }
        SgConstants.releaseObject(q);
        return 0;
      }

      // One shape is points, so markRemainingBoundary locates each point against the other shape;
      // the staged second is then reset.
      markRemainingBoundary(q);
      q.second.reset();
      return 0;
    }

    // Extents do not overlap: the shapes are disjoint.
    q.result[1][2] = q.firstDim;
    // With disjoint extents each shape's interior lies wholly in the other's exterior and its
    // boundary one dimension lower. Example: a line against an area gives [1][2] = 1, [0][2] = 0,
    // [2][1] = 2 and [2][0] = 1; a point shape gets -1 in its boundary cell.
    q.result[0][2] = q.firstDim - 1;
    q.result[2][1] = q.secondDim;
    q.result[2][0] = q.secondDim - 1;
    // A closed line has no boundary to place in the other's exterior.
    if (isClosedRing1) {
      q.result[0][2] = -1;
    }
    if (isClosedRing2) {
      q.result[2][0] = -1;
    }
    return 0;
  }

  /**
   * Called by the overlay for each pair of candidate segments; records the
   * contacts between the two segments in the work state.
   */
  static int relateOverlay(SplitContext masked) {
    boolean alt = SgSimpleIntPoint.altFlow;
    // The work state is carried in the split context's topology reference; the segments are the
    // current entries of the left and right point cursors.
    WorkState state = (WorkState) masked.topology.value;
    GeomPoint segment1 = (GeomPoint) masked.leftPoints.current();
    GeomPoint segment2 = (GeomPoint) masked.rightPoints.current();
    SgSimpleIntPoint pointIntersect = new SgSimpleIntPoint();
    // contactFlags: which endpoints coincide; endpointFlags: which endpoints are chain ends
    Flags contactFlags = new Flags((byte) 0);
    Flags endpointFlags = new Flags((byte) 0);
    IntBuffer ib1 = new IntBuffer();
    IntBuffer ib2 = new IntBuffer();
    PointCursor pit1 = new PointCursor();
    PointCursor pit2 = new PointCursor();
    int leftlineSelf = 0;
    int rightlineSelf = 0;

    // nodeCount is kept per edge pair and restarts whenever the overlay moves on to a different
    // pair of edges.
    if (state.firstEdge != masked.leftEdges.current() || state.secondEdge != masked.rightEdges.current()) {
      state.firstEdge = masked.leftEdges.current();
      state.secondEdge = masked.rightEdges.current();
      state.nodeCount = 0;
    }

    // ib1 and ib2 point at the flag byte of each segment's start vertex, and pos + 1 at its end
    // vertex, so later steps can mark either end.
    int chain1PointOffset = ((EdgeSet) masked.leftPoints.current()).index;
    int chain2PointOffset = ((EdgeSet) masked.rightPoints.current()).index;
    ib1.set(state.firstFlags, chain1PointOffset);
    ib2.set(state.secondFlags, chain2PointOffset);

    // A line edge whose first and last points coincide is closed; after this pair is recorded,
    // that shape's boundary entries are cleared again.
    if (state.firstDim == 1) {
      leftlineSelf = masked.leftEdges.current().start.current().x == masked.leftEdges.current().end.current().x
          && masked.leftEdges.current().start.current().y == masked.leftEdges.current().end.current().y ? 1 : 0;
    }
    if (state.secondDim == 1) {
      rightlineSelf = masked.rightEdges.current().start.current().x == masked.rightEdges.current().end.current().x
          && masked.rightEdges.current().start.current().y == masked.rightEdges.current().end.current().y ? 1 : 0;
    }

    leftEnds:
    {
      // Bits 1 and 2 mark segment1's start and end as the start or end of its whole edge, and bits
      // 4 and 8 do the same for segment2. An area sets both bits of its pair, because every vertex
      // of an area outline is boundary.
      if (state.firstDim == 2) {
        endpointFlags.value |= 3;
        if (!alt) {
          break leftEnds;
        }
        PeProjectionException.flipFlag = !PeProjectionException.flipFlag;
      }
      if (segment1.start == masked.leftEdges.current().start.current()) {
        endpointFlags.value |= 1;
      }
      if (segment1.end == masked.leftEdges.current().end.current()) {
        endpointFlags.value |= 2;
      }
    }

    rightEnds:
    {
      if (state.secondDim == 2) {
        endpointFlags.value |= 0xc;
        if (!alt) {
          break rightEnds;
        }
      }
      if (segment2.start == masked.rightEdges.current().start.current()) {
        endpointFlags.value |= 4;
      }
      if (segment2.end == masked.rightEdges.current().end.current()) {
        endpointFlags.value |= 8;
      }
    }

    // Compare left start point to both right edge points.
    startContact:
    {
      // A shared vertex is placed by which of its two points are chain ends (endpointFlags & 5):
      // none gives interior/interior, only segment1's gives P boundary/S interior, only segment2's
      // gives P interior/S boundary, and both gives boundary/boundary, each raised to at least 0.
      if (segment1.start.x == segment2.start.x && segment1.start.y == segment2.start.y) {
        contactFlags.value |= 1;
        ib1.items[ib1.pos] |= 1;
        ib2.items[ib2.pos] |= 1;
        cellDone:
        {
          bothEnds:
          {
            rightEnd:
            {
              switch (endpointFlags.value & 5) {
                case 0:
                  state.result[1][1] = max(state.result[1][1], 0);
                  if (alt) {
                    break;
                  }
                  break cellDone;
                case 1:
                  break;
                case 4:
                  break rightEnd;
                case 5:
                  break bothEnds;
                default:
                  break cellDone;
              }
              state.result[0][1] = max(state.result[0][1], 0);
              if (!alt) {
                break cellDone;
              }
            }
            state.result[1][0] = max(state.result[1][0], 0);
            if (!alt) {
              break cellDone;
            }
          }
          state.result[0][0] = max(state.result[0][0], 0);
        }
        if (!alt) {
          break startContact;
        }
      }
      // Same placement for segment1's start against segment2's end, using mask 9; this test runs
      // only when the two start points differ.
      if (segment1.start.x == segment2.end.x && segment1.start.y == segment2.end.y) {
        contactFlags.value |= 2;
        ib1.items[ib1.pos] |= 1;
        ib2.items[ib2.pos + 1] |= 1;
        bothEnds:
        {
          rightEnd:
          {
            switch (endpointFlags.value & 9) {
              case 0:
                state.result[1][1] = max(state.result[1][1], 0);
                if (alt) {
                  break;
                }
                break startContact;
              case 1:
                break;
              case 8:
                break rightEnd;
              case 9:
                break bothEnds;
              default:
                break startContact;
            }
            state.result[0][1] = max(state.result[0][1], 0);
            if (!alt) {
              break startContact;
            }
          }
          state.result[1][0] = max(state.result[1][0], 0);
          if (!alt) {
            break startContact;
          }
        }
        state.result[0][0] = max(state.result[0][0], 0);
      }
    }

    // Compare left end point to both right edge points.
    endContact:
    {
      // End contacts are skipped when the start contact already used the matching point of
      // segment2: contact 1 blocks end-to-start and contact 2 blocks end-to-end. So the only
      // two-point results are 9 (same direction) and 6 (reversed).
      if (contactFlags.value != 1 && segment1.end.x == segment2.start.x && segment1.end.y == segment2.start.y) {
        contactFlags.value |= 4;
        ib1.items[ib1.pos + 1] |= 1;
        ib2.items[ib2.pos] |= 1;
        cellDone:
        {
          bothEnds:
          {
            rightEnd:
            {
              switch (endpointFlags.value & 6) {
                case 0:
                  state.result[1][1] = max(state.result[1][1], 0);
                  if (alt) {
                    break;
                  }
                  break cellDone;
                case 2:
                  break;
                case 4:
                  break rightEnd;
                case 6:
                  break bothEnds;
                default:
                  break cellDone;
              }
              state.result[0][1] = max(state.result[0][1], 0);
              if (!alt) {
                break cellDone;
              }
            }
            state.result[1][0] = max(state.result[1][0], 0);
            if (!alt) {
              break cellDone;
            }
          }
          state.result[0][0] = max(state.result[0][0], 0);
        }
        if (!alt) {
          break endContact;
        }
      }
      if (contactFlags.value != 2 && segment1.end.x == segment2.end.x && segment1.end.y == segment2.end.y) {
        contactFlags.value |= 8;
        ib1.items[ib1.pos + 1] |= 1;
        ib2.items[ib2.pos + 1] |= 1;
        bothEnds:
        {
          rightEnd:
          {
            switch (endpointFlags.value & 0xa) {
              case 0:
                state.result[1][1] = max(state.result[1][1], 0);
                if (alt) {
                  break;
                }
                break endContact;
              case 2:
                break;
              case 8:
                break rightEnd;
              case 10:
                break bothEnds;
              default:
                break endContact;
            }
            state.result[0][1] = max(state.result[0][1], 0);
            if (!alt) {
              break endContact;
            }
          }
          state.result[1][0] = max(state.result[1][0], 0);
          if (!alt) {
            break endContact;
          }
        }
        state.result[0][0] = max(state.result[0][0], 0);
      }
    }

    // Without a shared vertex, SegmentIntersect returns 0 for no contact, 2 for a collinear
    // overlap, and any other nonzero value for a single point written to pointIntersect. Any
    // contact marks both edges dirty, which makes the later passes walk their vertex flags.
    if (contactFlags.value == 0) {
      int i = SegmentIntersect.intersect(
          new IntBox(segment1.start.x, segment1.start.y, segment1.end.x, segment1.end.y),
          new IntBox(segment2.start.x, segment2.start.y, segment2.end.x, segment2.end.y),
          pointIntersect);
      if (i != 0) {
        if (i == 2) {
          markOverlap(segment1, segment2, ib1, ib2, contactFlags, endpointFlags, masked);
          if (alt) {
            markPointOnSegments(segment1, segment2, pointIntersect, ib1, ib2, endpointFlags, state);
          }
        }
        else {
          markPointOnSegments(segment1, segment2, pointIntersect, ib1, ib2, endpointFlags, state);
        }
        EdgeRecord edge = masked.leftEdges.current();
        masked.rightEdges.current().dirty = true;
        edge.dirty = true;
      }
      if (leftlineSelf != 0) {
        state.result[0][2] = -1;
        state.result[0][1] = -1;
        state.result[0][0] = -1;
      }
      if (rightlineSelf != 0) {
        state.result[2][0] = -1;
        state.result[1][0] = -1;
      }
      return 0;
    }

    // A shared vertex sets bit 2 and also marks both edges dirty.
    state.relateFlags.bits |= 2;
    EdgeRecord edge = masked.leftEdges.current();
    masked.rightEdges.current().dirty = true;
    edge.dirty = true;

    // Both endpoints coincide: reversed (6) or same direction (9).
    coincident:
    {
      switch (contactFlags.value) {
        // Reversed shared segment: flag 8 goes on both start vertices, and for two areas each
        // interior is recorded as meeting the other's exterior in dimension 2. The segment's
        // length is added to mRef.
        case 6:
          state.relateFlags.bits |= 0x10;
          ib1.items[ib1.pos] |= 8;
          ib2.items[ib2.pos] |= 8;
          if (state.boundaryCount == 2) {
            state.result[2][1] = 2;
            state.result[1][2] = 2;
          }
          pit1.set(segment1.points, 0);
          pit2.set(segment1.points, 1);
          state.mRef += PolygonMath.distance(pit1, pit2);
          if (alt) {
            break;
          }
          break coincident;
        case 9:
          break;
        default:
          break coincident;
      }
      // Same-direction shared segment: flag 4 on both start vertices, interior/interior 2 for two
      // areas, and the segment's length added to mRef.
      state.relateFlags.bits |= 8;
      ib1.items[ib1.pos] |= 4;
      ib2.items[ib2.pos] |= 4;
      if (state.boundaryCount == 2) {
        state.result[1][1] = 2;
      }
      pit1.set(new SgSimpleIntPoint[]{
          new Point2D(segment1.start.x, segment1.start.y),
          new Point2D(segment1.end.x, segment1.end.y)}, 0);
      pit2.set(pit1.items, 1);
      state.mRef += PolygonMath.distance(pit1, pit2);
    }

    overlapCells:
    {
      // A fully shared segment raises one dimension-1 cell: interior/interior for two lines, line
      // interior/area boundary for one area, and boundary/boundary for two areas.
      if (contactFlags.value == 6 || contactFlags.value == 9) {
        cellDone:
        {
          areaArea:
          {
            switch (state.boundaryCount) {
              case 0:
                state.result[1][1] = 1;
                if (alt) {
                  break;
                }
                break cellDone;
              case 1:
                break;
              case 2:
                break areaArea;
              default:
                break cellDone;
            }
            if (state.firstDim == 1) {
              state.result[1][0] = 1;
              if (!alt) {
                break cellDone;
              }
            }
            state.result[0][1] = 1;
            if (!alt) {
              break cellDone;
            }
          }
          state.result[0][0] = 1;
        }
        if (!alt) {
          break overlapCells;
        }
      }
      // When only one end matched, a classify result of 2 means the segments still run together
      // from the shared vertex, and markOverlap records the shared piece.
      if (SegmentOverlap.classify(
          new IntBox(segment1.start.x, segment1.start.y, segment1.end.x, segment1.end.y),
          new IntBox(segment2.start.x, segment2.start.y, segment2.end.x, segment2.end.y)) == 2) {
        markOverlap(segment1, segment2, ib1, ib2, contactFlags, endpointFlags, masked);
      }
    }

    if (leftlineSelf != 0) {
      state.result[0][2] = -1;
      state.result[0][1] = -1;
      state.result[0][0] = -1;
    }
    if (rightlineSelf != 0) {
      state.result[2][0] = -1;
      state.result[1][0] = -1;
    }
    return 0;
  }

  /**
   * Records one intersection point of two segments. It first checks whether the point is one of
   * the four end points (ia), marks that vertex's flag and, when an area takes part, computes the
   * side of that segment's other end relative to the segment it lies on. A hit end point goes into
   * the cell chosen by whether it is a chain end and by the dimension of the shape whose segment
   * interior it lies on.
   */
  static void markPointOnSegments(GeomPoint segment1,
                                  GeomPoint segment2,
                                  SgSimpleIntPoint point,
                                  IntBuffer ib1,
                                  IntBuffer ib2,
                                  Flags endpointFlags,
                                  WorkState state) {
    boolean alt = SgSimpleIntPoint.altFlow;
    double m = 0.0;
    /*
     * ia == 1 -> start of segment2
     * ia == 2 -> end of segment2
     * ia == 3 -> start of segment1
     * ia == 4 -> end of segment1
     */
    int ia = 0;
    located:
    {
      if (point.x == segment2.start.x && point.y == segment2.start.y) {
        ia = 1;
        ib2.items[ib2.pos] |= 1;
        if (state.boundaryCount != 0) {
          m = PolygonMath.side(segment1.start, segment1.end, segment2.end);
        }
        // Example: the point equals segment2.start, which is not a chain end (bit 4 clear), so i =
        // 1; segment1 belongs to a line, so j = 1 and result[1][1] becomes at least 0. Had
        // segment1 been an area edge, j would be 0, since that whole outline is boundary.
        int i = (endpointFlags.value & 4) != 0 ? 0 : 1;
        int j = state.firstDim == 1 ? 1 : 0;
        state.result[j][i] = max(state.result[j][i], 0);
        if (!alt) {
          break located;
        }
      }
      if (point.x == segment2.end.x && point.y == segment2.end.y) {
        ia = 2;
        ib2.items[ib2.pos + 1] |= 1;
        if (state.boundaryCount != 0) {
          m = PolygonMath.side(segment1.start, segment1.end, segment2.start);
        }
        int i = (endpointFlags.value & 8) != 0 ? 0 : 1;
        int j = state.firstDim == 1 ? 1 : 0;
        state.result[j][i] = max(state.result[j][i], 0);
        if (!alt) {
          break located;
        }
      }
      if (point.x == segment1.start.x && point.y == segment1.start.y) {
        ia = 3;
        ib1.items[ib1.pos] |= 1;
        if (state.boundaryCount != 0) {
          m = PolygonMath.side(segment2.start, segment2.end, segment1.end);
        }
        int i = (endpointFlags.value & 1) != 0 ? 0 : 1;
        int j = state.secondDim == 1 ? 1 : 0;
        state.result[i][j] = max(state.result[i][j], 0);
        if (!alt) {
          break located;
        }
      }
      if (point.x == segment1.end.x && point.y == segment1.end.y) {
        ia = 4;
        ib1.items[ib1.pos + 1] |= 1;
        if (state.boundaryCount != 0) {
          m = PolygonMath.side(segment2.start, segment2.end, segment1.start);
        }
        int i = (endpointFlags.value & 2) != 0 ? 0 : 1;
        int j = state.secondDim == 1 ? 1 : 0;
        state.result[i][j] = max(state.result[i][j], 0);
      }
    }

    if (ia == 0) { /* Point on both segment interiors: a crossing */
      // A crossing sets bit 1 and records the other shape on both sides (3) of each area.
      state.relateFlags.bits |= 1;
      if (state.secondDim == 2) {
        state.secondInterior.value |= 3;
      }
      if (state.firstDim == 2) {
        state.firstInterior.value |= 3;
      }
      bothAreas:
      {
        // Two lines meet only at a point. For one area the line passes through the area boundary,
        // so interior/interior is 1, line interior/area exterior is 1 and line interior/area
        // boundary at least 0.
        switch (state.boundaryCount) {
          case 0:
            state.result[1][1] = max(state.result[1][1], 0);
            if (alt) {
              break;
            }
            return;
          case 1:
            break;
          case 2:
            break bothAreas;
          default:
            return;
        }
        state.result[1][1] = 1;
        if (state.firstDim == 1) {
          state.result[1][0] = max(state.result[1][0], 0);
          state.result[1][2] = 1;
          // When segment1 starts at its edge's start or end, that line end is located with
          // countCrossings against the area: a nonzero count gives boundary/interior, otherwise
          // boundary/exterior, each at least 0. segment1's end is checked the same way.
          if (state.firstEdge.start.current().x == segment1.start.x && state.firstEdge.start.current().y == segment1.start.y
              || state.firstEdge.end.current().x == segment1.start.x && state.firstEdge.end.current().y == segment1.start.y) {
            if (RelateEngine.countCrossings(segment1.start, state.second) != 0) {
              state.result[0][1] = max(state.result[0][1], 0);
              if (alt) {
                state.result[0][2] = max(state.result[0][2], 0);
              }
            }
            else {
              state.result[0][2] = max(state.result[0][2], 0);
            }
          }
          if ((state.firstEdge.start.current().x != segment1.end.x || state.firstEdge.start.current().y != segment1.end.y)
              && (state.firstEdge.end.current().x != segment1.end.x || state.firstEdge.end.current().y != segment1.end.y)) {
            return;
          }
          if (RelateEngine.countCrossings(segment1.end, state.second) != 0) {
            state.result[0][1] = max(state.result[0][1], 0);
            if (!alt) {
              return;
            }
          }
          state.result[0][2] = max(state.result[0][2], 0);
          if (!alt) {
            return;
          }
        }
        // The first shape is the area: mirrored handling with the second shape as the line and the
        // first as the area that countCrossings tests against.
        state.result[0][1] = max(state.result[0][1], 0);
        state.result[2][1] = 1;
        if (state.secondEdge.start.current().x == segment2.start.x && state.secondEdge.start.current().y == segment2.start.y
            || state.secondEdge.end.current().x == segment2.start.x && state.secondEdge.end.current().y == segment2.start.y) {
          if (RelateEngine.countCrossings(segment2.start, state.first) != 0) {
            state.result[1][0] = max(state.result[1][0], 0);
            if (alt) {
              state.result[2][0] = max(state.result[2][0], 0);
            }
          }
          else {
            state.result[2][0] = max(state.result[2][0], 0);
          }
        }
        if ((state.secondEdge.start.current().x != segment2.end.x || state.secondEdge.start.current().y != segment2.end.y)
            && (state.secondEdge.end.current().x != segment2.end.x || state.secondEdge.end.current().y != segment2.end.y)) {
          return;
        }
        if (RelateEngine.countCrossings(segment2.end, state.first) != 0) {
          state.result[1][0] = max(state.result[1][0], 0);
          if (!alt) {
            return;
          }
        }
        state.result[2][0] = max(state.result[2][0], 0);
        if (!alt) {
          return;
        }
      }
      // Two area outlines crossing inside their segments give each area interior and boundary on
      // both sides of the other, so every cell except boundary/boundary gets its full value;
      // boundary/boundary becomes at least 0.
      state.result[0][0] = max(state.result[0][0], 0);
      state.result[0][1] = 1;
      state.result[0][2] = 1;
      state.result[1][0] = 1;
      state.result[1][1] = 2;
      state.result[1][2] = 2;
      state.result[2][0] = 1;
      state.result[2][1] = 2;
      return;
    }

    // A touch at an end point sets bit 4 and is enough for two lines. With an area, the side value
    // m decides: a positive value counts as the touching segment heading into the area
    // (interior/interior gets the other's dimension, and for two areas the interior/exterior and
    // interior/boundary cells too). Any other value, zero included, counts as outside.
    state.relateFlags.bits |= 4;
    if (state.boundaryCount == 0) {
      return;
    }
    // ia 1 or 2 means an end of segment2 lies inside segment1, so segment1's start vertex gets
    // flag 2 and, when the first shape is an area, m tells which side segment2 heads to.
    if (ia < 3) {
      ib1.items[ib1.pos] |= 2;
      if (state.firstDim != 2) {
        return;
      }
      if (m > 0.0) {
        state.firstInterior.value |= 1;
        state.result[1][1] = state.secondDim;
        if (state.secondDim != 2) {
          return;
        }
        state.secondInterior.value |= 3;
        state.result[1][2] = 2;
        state.result[1][0] = 1;
        if (!alt) {
          return;
        }
      }
      state.firstInterior.value |= 2;
      state.result[2][1] = 2;
      if (!alt) {
        return;
      }
    }

    // ia 3 or 4: an end of segment1 lies inside segment2, handled the mirrored way against the
    // second shape's area.
    ib2.items[ib2.pos] |= 2;
    if (state.secondDim == 2) {
      if (m > 0.0) {
        state.secondInterior.value |= 1;
        state.result[1][1] = state.firstDim;
        if (state.firstDim != 2) {
          return;
        }
        state.firstInterior.value |= 3;
        state.result[2][1] = 2;
        state.result[0][1] = 1;
        if (!alt) {
          return;
        }
      }
      state.secondInterior.value |= 2;
      state.result[1][2] = 2;
    }
  }

  /**
   * Records a collinear overlap. A degenerate segment is handled as a point. Otherwise it collects
   * each segment's end points that lie in the other's envelope, which for collinear segments are
   * the ends of the shared piece, places chain ends not already counted as vertex contacts, adds
   * the shared length to mRef, and sets the area cells by direction for two areas or by the side
   * of the area's neighbouring vertices for one area.
   */
  static void markOverlap(GeomPoint segment1,
                          GeomPoint segment2,
                          IntBuffer ib1,
                          IntBuffer ib2,
                          Flags contactFlags,
                          Flags boundaries,
                          SplitContext pm) {
    boolean alt = SgSimpleIntPoint.altFlow;
    WorkState state = (WorkState) pm.topology.value;
    ENVELOPE e1 = new ENVELOPE();
    ENVELOPE e2 = new ENVELOPE();
    new ENVELOPE();
    PointCursor pit1 = new PointCursor();
    PointCursor pit2 = new PointCursor();
    PointCursor pit3 = new PointCursor();
    PointCursor pit4 = new PointCursor();
    // pit2 holds a two-slot scratch array for the ends of the overlap.
    pit2.set(new SgSimpleIntPoint[2], 0);

    e1.minX = Math.min(segment1.start.x, segment1.end.x);
    e1.maxX = Math.max(segment1.start.x, segment1.end.x);
    e1.minY = Math.min(segment1.start.y, segment1.end.y);
    e1.maxY = Math.max(segment1.start.y, segment1.end.y);

    e2.minX = Math.min(segment2.start.x, segment2.end.x);
    e2.maxX = Math.max(segment2.start.x, segment2.end.x);
    e2.minY = Math.min(segment2.start.y, segment2.end.y);
    e2.maxY = Math.max(segment2.start.y, segment2.end.y);

    if (e1.minX == e1.maxX && e1.minY == e1.maxY) { // Left segment is a point
      ib1.items[ib1.pos] |= 1;
      ib1.items[ib1.pos + 1] |= 1;
      // Only when no vertex was shared does the point add bit 4; its chain-end bits decide whether
      // it counts as boundary or interior against a line.
      if (contactFlags.value == 0) {
        state.relateFlags.bits |= 4;
        if ((boundaries.value & 3) != 0 && state.secondDim == 1) {
          state.result[0][1] = max(state.result[0][1], 0);
        }
        if ((boundaries.value & 3) != 3 && state.secondDim == 1) {
          state.result[1][1] = max(state.result[1][1], 0);
        }
      }
      return;
    }

    if (e2.minX == e2.maxX && e2.minY == e2.maxY) { // Right segment is a point
      ib2.items[ib2.pos] |= 1;
      ib2.items[ib2.pos + 1] |= 1;
      // Same for a degenerate segment2, using its chain-end bits 4 and 8.
      if (contactFlags.value == 0) {
        state.relateFlags.bits |= 4;
        if ((boundaries.value & 0xc) != 0 && state.secondDim == 1) {
          state.result[1][0] = max(state.result[1][0], 0);
        }
        if ((boundaries.value & 0xc) != 12 && state.secondDim == 1) {
          state.result[1][1] = max(state.result[1][1], 0);
        }
      }
      return;
    }

    // With an endpoint contact, neither envelope containing the other means no overlap.
    if (contactFlags.value != 0
        && (e1.minX < e2.minX || e1.maxX > e2.maxX || e1.minY < e2.minY || e1.maxY > e2.maxY)
        && (e1.minX > e2.minX || e1.maxX < e2.maxX || e1.minY > e2.minY || e1.maxY < e2.maxY)) {
      return;
    }

    ib1.items[ib1.pos] |= 2; // Both have interior points
    ib2.items[ib2.pos] |= 2;
    state.relateFlags.bits |= 0x24;

    // n counts the overlap ends saved in pit2.items. Example: segment1 (0,0)-(10,0) and segment2
    // (4,0)-(20,0): segment1.end lies in e2 and segment2.start in e1, so n = 2 and mRef grows by
    // 6.
    int n = 0;
    if (segment1.start.x >= e2.minX && segment1.start.x <= e2.maxX
        && segment1.start.y >= e2.minY && segment1.start.y <= e2.maxY) {
      pit2.items[n++] = segment1.start; // Save potential overlap end point
      // (contactFlags & 3) == 0 skips a start already matched as a shared vertex. An unmatched
      // chain end inside the other segment is boundary against the other's interior for a line, or
      // against its boundary for an area.
      if ((contactFlags.value & 3) == 0) {
        ib1.items[ib1.pos] |= 1;
        if ((boundaries.value & 1) != 0) {
          if (state.secondDim == 1) {
            state.result[0][1] = max(state.result[0][1], 0);
            if (alt) {
              state.result[0][0] = max(state.result[0][0], 0);
            }
          }
          else {
            state.result[0][0] = max(state.result[0][0], 0);
          }
        }
      }
    }

    if (segment1.end.x >= e2.minX && segment1.end.x <= e2.maxX
        && segment1.end.y >= e2.minY && segment1.end.y <= e2.maxY) {
      pit2.items[n++] = segment1.end;
      if ((contactFlags.value & 0xc) == 0) {
        ib1.items[ib1.pos + 1] |= 1;
        if ((boundaries.value & 2) != 0) {
          if (state.secondDim == 1) {
            state.result[0][1] = max(state.result[0][1], 0);
            if (alt) {
              state.result[0][0] = max(state.result[0][0], 0);
            }
          }
          else {
            state.result[0][0] = max(state.result[0][0], 0);
          }
        }
      }
    }

    if (segment2.start.x >= e1.minX && segment2.start.x <= e1.maxX
        && segment2.start.y >= e1.minY && segment2.start.y <= e1.maxY) {
      // segment2.start is saved unless it repeats the single point already held; segment2.end is
      // saved only while fewer than two are held, which keeps n at most 2.
      if (n == 0 || n == 1 && (segment2.start.x != pit2.items[0].x || segment2.start.y != pit2.items[0].y)) {
        pit2.items[n++] = segment2.start;
      }
      if ((contactFlags.value & 5) == 0) {
        ib2.items[ib2.pos] |= 1;
        if ((boundaries.value & 4) != 0) {
          if (state.firstDim == 1) {
            state.result[1][0] = max(state.result[1][0], 0);
            if (alt) {
              state.result[0][0] = max(state.result[0][0], 0);
            }
          }
          else {
            state.result[0][0] = max(state.result[0][0], 0);
          }
        }
      }
    }

    if (segment2.end.x >= e1.minX && segment2.end.x <= e1.maxX
        && segment2.end.y >= e1.minY && segment2.end.y <= e1.maxY) {
      if (n < 2) {
        pit2.items[n++] = segment2.end;
      }
      if ((contactFlags.value & 0xa) == 0) {
        ib2.items[ib2.pos + 1] |= 1;
        if ((boundaries.value & 8) != 0) {
          if (state.firstDim == 1) {
            state.result[1][0] = max(state.result[1][0], 0);
            if (alt) {
              state.result[0][0] = max(state.result[0][0], 0);
            }
          }
          else {
            state.result[0][0] = max(state.result[0][0], 0);
          }
        }
      }
    }

    pit3.set(pit2.items, 0);
    pit4.set(pit2.items, 1);
    if (n == 2) {
      state.mRef += PolygonMath.distance(pit3, pit4);
    }

    // Two lines sharing a piece meet interior to interior in dimension 1.
    if (state.boundaryCount == 0) {
      state.result[1][1] = 1;
      if (!alt) {
        return;
      }
    }

    // Equal compareSigns results for the two segments' direction vectors are taken as the segments
    // running the same way.
    int dir = SgConstants.compareSigns(segment1.end.x - segment1.start.x, segment1.end.y - segment1.start.y);
    int dir2 = SgConstants.compareSigns(segment2.end.x - segment2.start.x, segment2.end.y - segment2.start.y);
    // For two areas the shared piece is boundary/boundary 1. Same direction counts as both
    // interiors on one side (bit 1, interior/interior 2); otherwise bit 2 and interior/exterior 2
    // both ways.
    if (state.boundaryCount == 2) {
      state.result[0][0] = 1;
      if (dir == dir2) {
        state.secondInterior.value |= 1;
        state.firstInterior.value |= 1;
        state.result[1][1] = 2;
        if (!alt) {
          return;
        }
      }
      state.secondInterior.value |= 2;
      state.firstInterior.value |= 2;
      state.result[2][1] = 2;
      state.result[1][2] = 2;
      if (!alt) {
        return;
      }
    }

    // One area: check on which side of the area segment the line continues.
    GeomPoint segment;
    ENVELOPE other;
    Flags flags;
    EdgeRecord ade;
    pickArea:
    {
      // The area's boundary lies along the line's interior in dimension 1. From here segment,
      // other, flags and ade refer to the area's segment, the line's envelope, the area's interior
      // flags and the area's edge.
      if (state.firstDim == 2) {
        state.result[0][1] = 1;
        segment = segment1;
        other = e2;
        flags = state.firstInterior;
        ade = pm.leftEdges.current();
        if (!alt) {
          break pickArea;
        }
      }
      state.result[1][0] = 1;
      segment = segment2;
      other = e1;
      flags = state.secondInterior;
      ade = pm.rightEdges.current();
    }

    startSide:
    {
      // If the area segment's start lies strictly inside the line segment's range on x or y, the
      // line runs past that vertex. The previous ring vertex is tested against the area segment,
      // wrapping to the vertex before the edge end when at the edge start: a negative side sets
      // interior/interior 1 and flag bit 1, a positive side sets bit 2.
      if (segment.start.x > other.minX && segment.start.x < other.maxX
          || segment.start.y > other.minY && segment.start.y < other.maxY) {
        pit1.set(((EdgeSet) segment).sourcePoints, ((EdgeSet) segment).index);
        if (pit1.current() == ade.start.current()) {
          pit1.set(ade.end.items, ade.end.index - 1);
          if (alt) {
            pit1.index--;
          }
        }
        else {
          pit1.index--;
        }
        double m = PolygonMath.side(segment.start, segment.end, pit1.items[pit1.index]);
        if (m < 0.0) { // Right of line
          state.result[1][1] = 1;
          flags.value |= 1;
          if (!alt) {
            break startSide;
          }
        }
        if (m > 0.0) { // Left of line
          flags.value |= 2;
        }
      }
    }

    // The same test at the area segment's end uses the next ring vertex, wrapping to the one after
    // the edge start when the end is the edge end.
    if (segment.end.x > other.minX && segment.end.x < other.maxX
        || segment.end.y > other.minY && segment.end.y < other.maxY) {
      pit1.set(((EdgeSet) segment).sourcePoints, ((EdgeSet) segment).index + 1);
      pit1.index = pit1.current() == ade.end.current() ? ade.start.index + 1 : pit1.index + 1;
      double m = PolygonMath.side(segment.start, segment.end, pit1.items[pit1.index]);
      if (m < 0.0) {
        state.result[1][1] = 1;
        flags.value |= 1;
        if (!alt) {
          return;
        }
      }
      if (m > 0.0) {
        flags.value |= 2;
      }
    }
  }

  /** Returns 1 when every point flag of the chain marks a coincident edge. */
  static int isChainCovered(StagedShape chain, WorkState state) {
    boolean alt = SgSimpleIntPoint.altFlow;
    SegmentCursor bpit = new SegmentCursor();
    SegmentCursor it2 = new SegmentCursor();
    IntBuffer ib1 = new IntBuffer();
    IntBuffer ib2 = new IntBuffer();
    IntBuffer ib3 = new IntBuffer();

    // The flag array is chosen by comparing the chain with state.first by reference.
    if (chain == state.first) {
      ib3.set(state.firstFlags, 0);
      if (alt) {
        ib3.set(state.secondFlags, 0);
      }
    }
    else {
      ib3.set(state.secondFlags, 0);
    }

    // For each topology item, the flags from its start index up to, but not including, its end
    // index must all be 4 or more. Example: flags 4, 8, 0 over start 0 and end 2 pass, because
    // index 2 is not checked. The first item that fails returns 0; a shape with no items returns
    // 1.
    bpit.set(chain.startTopo.items, chain.startTopo.index);
    it2.set(chain.endTopo.items, chain.endTopo.index);
    while (bpit.index < it2.index) {
      ib1.set(ib3.items, bpit.current().start.index);
      ib2.set(ib1.items, ib1.pos + bpit.current().end.index - bpit.current().start.index);
      while (ib1.pos < ib2.pos && ib1.current() >= 4) {
        ib1.pos++;
        if (alt) {
          break;
        }
      }
      if (ib1.pos != ib2.pos) {
        return 0;
      }
      bpit.index++;
      if (alt) {
        return 1;
      }
    }
    return 1;
  }

  /**
   * One area and one line: finds out whether the line reaches the area's interior and exterior.
   * Line items without contacts are located by their start point; touched items are walked vertex
   * by vertex, testing a vertex or segment midpoint that no contact sits on. The outcome fills
   * interior/interior and line interior/area exterior, or marks the line as lying within the area.
   */
  static void markEdgeCrossings(WorkState state) {
    boolean alt = SgSimpleIntPoint.altFlow;
    SegmentCursor bpit = new SegmentCursor();
    PointCursor pit1 = new PointCursor();
    PointCursor pit2 = new PointCursor();
    SgSimpleIntPoint midpoint = null;
    IntBuffer ib1 = new IntBuffer();
    IntBuffer ib2 = new IntBuffer();
    IntBuffer ib3 = new IntBuffer();
    int sawInterior = 0;
    int leftIsFirst = 0;
    ShapeTriple tcsw = new ShapeTriple();
    StagedShape left;
    StagedShape right;
    int inside;
    int outside;

    pickArea:
    {
      // The area is called left and the line right; inside and outside start from the area's
      // interior flags set during the overlay, bit 1 and bit 2.
      if ((state.first.shape.flags & 8) != 0) {
        leftIsFirst = 1;
        left = state.first;
        right = state.second;
        ib1.set(state.secondFlags, 0);
        inside = state.firstInterior.value & 1;
        outside = state.firstInterior.value & 2;
        if (!alt) {
          break pickArea;
        }
      }
      left = state.second;
      right = state.first;
      ib1.set(state.firstFlags, 0);
      inside = state.secondInterior.value & 1;
      outside = state.secondInterior.value & 2;
    }

    bpit.set(right.startTopo.items, 0);
    bpit.index = right.startTopo.index;
    while (bpit.index < right.endTopo.index) {
      edgeDone:
      {
        // An item with no recorded contact is located by its start point alone, and that chain end
        // fills boundary/interior or boundary/exterior with 0.
        if (!bpit.current().dirty) {
          if (RelateEngine.countCrossings(bpit.current().start.current(), left) != 0) {
            inside = 1;
            state.result[1][1] = 1;
            if (leftIsFirst != 0) {
              state.result[1][0] = 0;
              if (!alt) {
                break edgeDone;
              }
            }
            state.result[0][1] = 0;
            if (!alt) {
              break edgeDone;
            }
          }
          outside = 1;
          if (leftIsFirst != 0) {
            state.result[2][0] = 0;
            if (!alt) {
              break edgeDone;
            }
          }
          state.result[0][2] = 0;
          if (!alt) {
            break edgeDone;
          }
        }
        pit1.set(bpit.current().start.items, bpit.current().start.index);
        ib2.set(ib1.items, pit1.index);
        ib3.set(ib2.items, ib2.pos + bpit.current().end.index - bpit.current().start.index);
        // A degenerate item, a single point, is walked only when its first flag is 0.
        if (bpit.current().envelope.minX != bpit.current().envelope.maxX
            || bpit.current().envelope.minY != bpit.current().envelope.maxY || ib2.current() == 0) {
          do {
            if (ib2.pos > ib3.pos) {
              break;
            }
            pointDone:
            {
              // Vertices on shared segments (bit 4 or 8) give no test point. The last vertex is
              // tested only when untouched, and a vertex with flag exactly 2 (contact only inside
              // its segment) is tested itself. Otherwise the untouched one of the vertex and its
              // successor is tested, or the segment midpoint when both are touched, and a pair of
              // untouched vertices is skipped.
              if ((ib2.current() & 0xc) == 0) {
                chosen:
                {
                  if (ib2.pos == ib3.pos) {
                    if (ib2.current() != 0) {
                      break pointDone;
                    }
                    pit2.set(pit1.items, pit1.index);
                    if (!alt) {
                      break chosen;
                    }
                  }
                  // A segment touched inside and at a vertex is tested at its end or midpoint below.
                  if ((ib2.current() & 2) != 0) {
                    sawInterior = 1;
                    if (ib2.current() == 2) {
                      pit2.set(pit1.items, pit1.index);
                      if (!alt) {
                        break chosen;
                      }
                    }
                  }
                  if (ib2.current() == 0 && ib2.at(1) == 0) {
                    break pointDone;
                  }
                  if (ib2.current() == 0) {
                    pit2.set(pit1.items, pit1.index);
                    if (!alt) {
                      break chosen;
                    }
                  }
                  if (ib2.at(1) == 0) {
                    pit2.set(pit1.items, pit1.index + 1);
                    if (alt) {
                      midpoint = new SgSimpleIntPoint();
                      midpoint.x = pit1.current().x + (pit1.at(1).x - pit1.current().x) / 2L;
                      midpoint.y = pit1.current().y + (pit1.at(1).y - pit1.current().y) / 2L;
                      pit2.items[pit2.index] = midpoint;
                    }
                  }
                  else {
                    // Both ends touched: test the segment midpoint.
                    midpoint = new SgSimpleIntPoint();
                    midpoint.x = pit1.current().x + (pit1.at(1).x - pit1.current().x) / 2L;
                    midpoint.y = pit1.current().y + (pit1.at(1).y - pit1.current().y) / 2L;
                    pit2.set(new SgSimpleIntPoint[] {midpoint}, 0);
                  }
                }
                // Only when the tested point is the item's own start or end vertex does it fill a
                // boundary cell; midpoints and inner vertices only set inside or outside.
                if (RelateEngine.countCrossings(pit2.current(), left) != 0) {
                  inside = 1;
                  if (pit2.items != pit1.items || pit2.index != bpit.current().start.index && pit2.index != bpit.current().end.index) {
                    break pointDone;
                  }
                  if (leftIsFirst != 0) {
                    state.result[1][0] = 0;
                    if (!alt) {
                      break pointDone;
                    }
                  }
                  state.result[0][1] = 0;
                  if (!alt) {
                    break pointDone;
                  }
                }
                outside = 1;
                if (pit2.items == pit1.items && (pit2.index == bpit.current().start.index || pit2.index == bpit.current().end.index)) {
                  if (leftIsFirst != 0) {
                    state.result[2][0] = 0;
                    if (alt) {
                      state.result[0][2] = 0;
                    }
                  }
                  else {
                    state.result[0][2] = 0;
                  }
                }
              }
            }
            ib2.pos++;
            pit1.index++;
            pit2.index++;
          } while (!alt);
        }
      }
      bpit.index++;
      if (alt) {
        break;
      }
    }

    // Inside only, but with interior contacts: check whether any part lies outside.
    if (inside != 0 && outside == 0 && sawInterior != 0
        && LinePolygonOverlay.overlay(left.shape, right.shape, tcsw) == 0) {
      if (tcsw.second != null) {
        outside = 1;
      }
      SpatialOpsA.releaseTriple(tcsw);
    }

    // Any inside result means the line interior reaches the area interior in dimension 1.
    if (inside != 0) {
      state.result[1][1] = 1;
      state.relateFlags.bits |= 0x80;
    }

    // Any outside result puts the line interior in the area's exterior: [2][1] when the line is
    // the second shape, [1][2] when it is the first.
    if (outside != 0) {
      if (leftIsFirst != 0) {
        state.result[2][1] = 1;
        if (!alt) {
          return;
        }
      }
      state.result[1][2] = 1;
      if (!alt) {
        return;
      }
    }

    // No part was found outside, so the line lies within the area: 0x1000 when the line is the
    // second shape, 0x800 when it is the first.
    state.relateFlags.bits |= leftIsFirst != 0 ? 4096 : 2048;
  }

  /**
   * Two areas: each ring set is classified against the other (1 inside, 2 outside, 3 both) and
   * merged with the side flags left by the overlay. curFirst describes the second shape's edges
   * against the first, so a pure 1 marks the second within the first (0x1000); curSecond equal to
   * 1 gives 0x800. An outside bit sets that shape's boundary/exterior to 1 and interior/exterior
   * to 2.
   */
  static void markInteriorFlags(WorkState state) {
    byte curFirst = classifyChainPair(state.second, state.first, state);
    byte curSecond = classifyChainPair(state.first, state.second, state);

    if (((curSecond | curFirst) & 1) != 0) {
      state.result[1][1] = 2;
      state.relateFlags.bits |= 0x80;
    }

    curFirst |= state.firstInterior.value;
    curSecond |= state.secondInterior.value;

    if (curFirst == 1) {
      state.relateFlags.bits |= 0x1000;
    }
    if (curSecond == 1) {
      state.relateFlags.bits |= 0x800;
    }

    if ((curSecond & 2) != 0) {
      state.result[0][2] = 1;
      state.result[1][2] = 2;
    }

    if ((curFirst & 2) != 0) {
      state.result[2][0] = 1;
      state.result[2][1] = 2;
    }
  }

  /** Classifies the edges of {@code first} as inside (1), outside (2) or both (3) of {@code second}. */
  static byte classifyChainPair(StagedShape first,
                                StagedShape second,
                                WorkState state) {
    boolean alt = SgSimpleIntPoint.altFlow;
    SegmentCursor bpit = new SegmentCursor();
    PointCursor pit1 = new PointCursor();
    SgSimpleIntPoint pt = new SgSimpleIntPoint();
    int testFirst = 0;
    IntBuffer ib1 = new IntBuffer();
    IntBuffer ib2 = new IntBuffer();
    IntBuffer ib3 = new IntBuffer();
    int curFlags;
    Flags curBound;

    // curFlags starts from the other shape's interior flags and collects bit 1 (a test point
    // inside), bit 2 (outside), and 4 or 8 (same-direction or reversed shared segment). curBound
    // is the tested shape's own interior flags.
    if (first == state.first) {
      ib1.set(state.firstFlags, 0);
      curFlags = state.secondInterior.value;
      curBound = state.firstInterior;
      testFirst = 1;
      if (alt) {
        ib1.set(state.secondFlags, 0);
        curFlags = state.firstInterior.value;
        curBound = state.secondInterior;
      }
    }
    else {
      ib1.set(state.secondFlags, 0);
      curFlags = state.firstInterior.value;
      curBound = state.secondInterior;
    }

    bpit.set(first.startTopo.items, first.startTopo.index);
    bpit.index = first.startTopo.index;
    // The walk stops as soon as both inside and outside are known, since more tests cannot change
    // the class.
    while (bpit.index < first.endTopo.index && (curFlags & 3) != 3) {
      edgeDone:
      {
        if (bpit.current().dirty) {
          pit1.set(bpit.current().start.items, bpit.current().start.index);
          ib2.set(ib1.items, pit1.index);
          ib3.set(ib2.items, ib2.pos + bpit.current().end.index - pit1.index);
          do {
            if (ib2.pos >= ib3.pos || (curFlags & 3) == 3) {
              break edgeDone;
            }
            flagDone:
            {
              // The test point is chosen as in markEdgeCrossings, except that the end index itself
              // is never visited: a vertex with flag exactly 2, else the untouched one of the
              // pair, else the midpoint, and untouched pairs are skipped.
              if (ib2.current() < 4) {
                chosen:
                {
                  if ((ib2.current() & 2) != 0) {
                    if (ib2.current() != 2) {
                      break flagDone;
                    }
                    pt = pit1.current();
                    if (!alt) {
                      break chosen;
                    }
                  }
                  if (ib2.current() == 0 && ib2.at(1) == 0) {
                    break flagDone;
                  }
                  if (ib2.current() == 0) {
                    pt = pit1.current();
                    if (!alt) {
                      break chosen;
                    }
                  }
                  if (ib2.at(1) == 0) {
                    pt = pit1.at(1);
                    if (alt) {
                      pt.x = pit1.current().x + (pit1.at(1).x - pit1.current().x) / 2L;
                      pt.y = pit1.current().y + (pit1.at(1).y - pit1.current().y) / 2L;
                    }
                  }
                  else {
                    pt.x = pit1.current().x + (pit1.at(1).x - pit1.current().x) / 2L;
                    pt.y = pit1.current().y + (pit1.at(1).y - pit1.current().y) / 2L;
                  }
                }
                // A test point inside the other area sets boundary/interior 1 for the tested
                // shape: [0][1] when it is the first shape, [1][0] otherwise.
                if (RelateEngine.countCrossings(pt, second) != 0) {
                  curFlags |= 1;
                  if (testFirst != 0) {
                    state.result[0][1] = 1;
                    if (!alt) {
                      break flagDone;
                    }
                  }
                  state.result[1][0] = 1;
                  if (!alt) {
                    break flagDone;
                  }
                }
                curFlags |= 2;
                if (!alt) {
                  break flagDone;
                }
              }
              // Flags of 4 or more carry no test; the shared-segment bit is copied into curFlags,
              // with bit 4 taking precedence over 8.
              if ((ib2.current() & 4) != 0) {
                curFlags |= 4;
                if (!alt) {
                  break flagDone;
                }
              }
              if ((ib2.current() & 8) != 0) {
                curFlags |= 8;
              }
            }
            ib2.pos++;
            pit1.index++;
          } while (!alt);
        }
        // Untouched edge: test its start point when its extent lies within the other shape's extent.
        if (bpit.current().envelope.minX > second.shape.extent.minX && bpit.current().envelope.minY > second.shape.extent.minY
            && bpit.current().envelope.maxX < second.shape.extent.maxX && bpit.current().envelope.maxY < second.shape.extent.maxY) {
          // An item strictly inside the other's extent is located by its start point; when inside
          // and the item's length is negative, curBound is also set to 3. An item not strictly
          // inside the extent counts as outside with no test.
          if (RelateEngine.countCrossings(bpit.current().start.current(), second) != 0) {
            if (testFirst != 0) {
              state.result[0][1] = 1;
              if (alt) {
                state.result[1][0] = 1;
              }
            }
            else {
              state.result[1][0] = 1;
            }
            curFlags |= 1;
            if (!(bpit.current().length < 0.0)) {
              break edgeDone;
            }
            curBound.value |= 3;
            if (!alt) {
              break edgeDone;
            }
          }
          curFlags |= 2;
          if (alt) {
            curFlags |= 2;
          }
        }
        else {
          curFlags |= 2;
        }
      }
      bpit.index++;
      if (alt) {
        break;
      }
    }

    // Examples: 5 (inside plus same-direction shared edge) returns 1, 10 (outside plus reversed
    // shared edge) returns 2, while 3, 9 and also 0, no evidence at all, return 3.
    switch (curFlags) {
      case 1:
      case 4:
      case 5:
        return 1;
      case 2:
      case 6:
      case 8:
      case 10:
        return 2;
      default:
        return 3;
    }
  }

  /** Relates the points of a point shape to the other shape. */
  static void markRemainingBoundary(WorkState state) {
    boolean alt = SgSimpleIntPoint.altFlow;
    PointCursor pit1 = new PointCursor();
    PointCursor pit2 = new PointCursor();
    StagedShape first;
    StagedShape second;
    int dim;
    int swapped;

    pickPoints:
    {
      // The point shape is the one whose flags have bit 1. The other shape's interior and boundary
      // go into the points' exterior row or column with its dimension and one less; example,
      // points against an area give 2 and 1.
      if ((state.first.shape.flags & 1) != 0) {
        first = state.first;
        second = state.second;
        dim = state.secondDim;
        state.result[2][0] = dim - 1;
        state.result[2][1] = dim;
        swapped = 0;
        if (!alt) {
          break pickPoints;
        }
      }
      first = state.second;
      second = state.first;
      dim = state.firstDim;
      state.result[0][2] = dim - 1;
      state.result[1][2] = dim;
      swapped = 1;
    }

    pit1.set(first.shape.points, 0);
    pit2.set(first.shape.points, first.shape.numPoints);
    while (pit1.index < pit2.index) {
      pointDone:
      {
        // A point on no edge is inside an area when countCrossings is nonzero (interior/interior
        // 0); otherwise it lies in the other's exterior, which sets the points' interior/exterior
        // cell to 0.
        if (checkPointOnChain(pit1, second, state) == 0) {
          if (dim == 2 && RelateEngine.countCrossings(pit1.current(), second) != 0) {
            state.result[1][1] = 0;
            if (!alt) {
              break pointDone;
            }
          }
          if (swapped != 0) {
            state.result[2][1] = 0;
            if (alt) {
              state.result[1][2] = 0;
            }
          }
          else {
            state.result[1][2] = 0;
          }
        }
      }
      pit1.index++;
      if (alt) {
        break;
      }
    }

    // The Mask bits follow the cells: 0x80 for interiors meeting, 0x1000 or 0x800 when no point
    // lay in the other's exterior, and 0x200 or 0x400 when a point met the other's boundary.
    if (state.result[1][1] > -1) {
      state.relateFlags.bits |= 0x80;
    }

    if (swapped != 0) {
      if (state.result[2][1] == -1) {
        state.relateFlags.bits |= 0x1000;
      }
      if (state.result[0][1] <= -1) {
        return;
      }
      state.relateFlags.bits |= 0x200;
      if (!alt) {
        return;
      }
    }

    if (state.result[1][2] == -1) {
      state.relateFlags.bits |= 0x800;
    }
    if (state.result[1][0] > -1) {
      state.relateFlags.bits |= 0x400;
    }
  }

  /** Returns 1 when the current point of {@code pit1} lies on an edge of {@code state2}. */
  static int checkPointOnChain(PointCursor pit1,
                               StagedShape state2,
                               WorkState state) {
    boolean alt = SgSimpleIntPoint.altFlow;
    SegmentCursor it = new SegmentCursor();
    RingCursor rit = new RingCursor();
    EdgeCursor eit = new EdgeCursor();
    PointCursor pit2 = new PointCursor();
    int dim;
    int testFirst;

    // The matrix side is chosen by comparing state2 with state.first by reference; dim is that
    // shape's dimension.
    if (state2 == state.first) {
      dim = state.firstDim;
      testFirst = 1;
      if (alt) {
        dim = state.secondDim;
        testFirst = 0;
      }
    }
    else {
      dim = state.secondDim;
      testFirst = 0;
    }

    // The search narrows through item, ring and edge envelopes before testing each segment with
    // pointOnSegment, and the first hit returns 1.
    it.set(state2.startTopo.items, state2.startTopo.index);
    while (it.index < state2.endTopo.index) {
      if (pit1.current().x <= it.current().envelope.maxX && pit1.current().x >= it.current().envelope.minX
          && pit1.current().y <= it.current().envelope.maxY && pit1.current().y >= it.current().envelope.minY) {
        rit.set(it.current().ringStart.items, it.current().ringStart.index);
        do {
          if (rit.index >= it.current().ringEnd.index) {
            break;
          }
          if (pit1.current().x <= rit.current().envelope.maxX && pit1.current().x >= rit.current().envelope.minX
              && pit1.current().y <= rit.current().envelope.maxY && pit1.current().y >= rit.current().envelope.minY) {
            eit.set(rit.current().edgeStart.items, rit.current().edgeStart.index);
            do {
              if (eit.index >= rit.current().edgeEnd.index) {
                break;
              }
              if (pit1.current().y <= Math.max(eit.current().first.current().y, eit.current().second.current().y)
                  && pit1.current().y >= Math.min(eit.current().first.current().y, eit.current().second.current().y)
                  && pit1.current().x <= Math.max(eit.current().first.current().x, eit.current().second.current().x)
                  && pit1.current().x >= Math.min(eit.current().first.current().x, eit.current().second.current().x)) {
                pit2.set(eit.current().first.items, eit.current().first.index);
                do {
                  if (pit2.index >= eit.current().second.index) {
                    break;
                  }
                  if (PolygonMath.pointOnSegment(new GeomPoint(pit2.current(), pit2.at(1)), pit1.current()) != 0) {
                    int row;
                    located:
                    {
                      // At a vertex the row is 1 only for a line vertex other than the chain's
                      // start or end, so inner line vertices count as interior, while area
                      // vertices and line ends count as boundary. The cell is [row][1] when the
                      // searched shape is first, since the point is then the second's interior,
                      // and [1][row] otherwise.
                      if (pit1.current().x == pit2.at(0).x && pit1.current().y == pit2.at(0).y) {
                        row = dim != 2 && pit2.index != it.current().start.index ? 1 : 0;
                        if (!alt) {
                          break located;
                        }
                      }
                      if (pit1.current().x == pit2.at(1).x && pit1.current().y == pit2.at(1).y) {
                        row = dim != 2 && pit2.at(1) != it.current().end.current() ? 1 : 0;
                        if (!alt) {
                          break located;
                        }
                      }
                      // Point lies on a segment interior.
                      state.relateFlags.bits |= 4;
                      if (dim == 1) {
                        state.result[1][1] = 0;
                        if (!alt) {
                          return 1;
                        }
                      }
                      if (testFirst != 0) {
                        state.result[0][1] = 0;
                        if (!alt) {
                          return 1;
                        }
                      }
                      state.result[1][0] = 0;
                      return 1;
                    }
                    // Point coincides with a vertex.
                    state.relateFlags.bits |= 2;
                    if (testFirst != 0) {
                      state.result[row][1] = 0;
                      if (!alt) {
                        return 1;
                      }
                    }
                    state.result[1][row] = 0;
                    return 1;
                  }
                  pit2.index++;
                } while (!alt);
              }
              eit.index++;
            } while (!alt);
          }
          rit.index++;
        } while (!alt);
      }
      it.index++;
      if (alt) {
        break;
      }
    }
    return 0;
  }

  /**
   * Returns 1 when any topology item has a start or end vertex whose flag is 0 (no contact) or
   * exactly 2 (contact only inside the following segment), that is a chain end that no point of
   * the other shape touches.
   */
  static int hasNonInteriorEdge(StagedShape state, WorkState state2) {
    SegmentCursor bpit = new SegmentCursor();
    PointCursor pit1 = new PointCursor();
    pit1.set(state.shape.points, 0);
    byte[] it4 = state == state2.first ? state2.firstFlags : state2.secondFlags;
    bpit.set(state.startTopo.items, state.startTopo.index);
    bpit.index = state.startTopo.index;
    while (bpit.index < state.endTopo.index) {
      if (it4[bpit.current().start.index] == 0 || it4[bpit.current().end.index] == 0
          || it4[bpit.current().start.index] == 2 || it4[bpit.current().end.index] == 2) {
        return 1;
      }
      bpit.index++;
      if (SgSimpleIntPoint.altFlow) {
        break;
      }
    }
    return 0;
  }

  /** Relates two point shapes by walking both sorted point lists. */
  static int compareSortedPoints(WorkState state) {
    boolean alt = SgSimpleIntPoint.altFlow;
    PointCursor tempPit = new PointCursor();
    PointCursor leftPit = new PointCursor();
    PointCursor rightPit = new PointCursor();
    PointCursor leftEndAll = new PointCursor();
    PointCursor rightEndAll = new PointCursor();
    int matchedPoints = 0;
    int leftHasUnmatched = 0;
    int rightHasUnmatched = 0;

    SgShape shape1 = state.first.shape;
    int leftCount = shape1.numPoints;
    SgShape shape2 = state.second.shape;
    int rightCount = shape2.numPoints;

    // The points are cloned into new arrays before sorting, so the shapes' own point order stays
    // unchanged.
    leftPit.set(new SgSimpleIntPoint[leftCount], 0);
    int i = 0;
    while (i < leftCount) {
      leftPit.items[i] = (SgSimpleIntPoint) shape1.points[i].clone();
      i++;
      if (alt) {
        break;
      }
    }

    rightPit.set(new SgSimpleIntPoint[rightCount], 0);
    int j = 0;
    while (j < rightCount) {
      rightPit.items[j] = (SgSimpleIntPoint) shape2.points[j].clone();
      j++;
      if (alt) {
        break;
      }
    }

    leftEndAll.set(leftPit.items, leftCount);
    rightEndAll.set(rightPit.items, rightCount);
    PointComparator pc = new PointComparator();

    if (leftCount > 1) {
      Arrays.sort(leftPit.items, pc);
    }
    if (rightCount > 1) {
      Arrays.sort(rightPit.items, pc);
    }

    // Merge walk over the sorted copies: equal points set matchedPoints and skip every duplicate
    // on both sides, a smaller left point counts as unmatched on the left, and a smaller right
    // point as unmatched on the right. It stops when either list ends or all three facts are
    // known.
    scan:
    do {
      int cmp = PointComparators.compareSimplePoints(leftPit.current(), rightPit.current());
      if (cmp == 0) {
        matchedPoints = 1;
        if (matchedPoints != 0 && leftHasUnmatched != 0 && rightHasUnmatched != 0) {
          break;
        }
        // Skip duplicates of the matched point on both sides.
        tempPit.set(leftPit.items, leftPit.index);
        tempPit.index = leftPit.index;
        leftPit.index++;
        while (leftPit.index < leftEndAll.index
            && PointComparators.compareSimplePoints(tempPit.current(), leftPit.current()) == 0) {
          leftPit.index++;
          if (alt) {
            break;
          }
        }
        tempPit.set(rightPit.items, rightPit.index);
        tempPit.index = rightPit.index;
        rightPit.index++;
        do {
          if (rightPit.index >= rightEndAll.index
              || PointComparators.compareSimplePoints(tempPit.current(), rightPit.current()) != 0) {
            continue scan;
          }
          rightPit.index++;
        } while (!alt);
      }
      if (cmp < 0) {
        leftHasUnmatched = 1;
        leftPit.index++;
        if (!alt) {
          continue;
        }
      }
      rightHasUnmatched = 1;
      rightPit.index++;
    } while (leftPit.index < leftEndAll.index && rightPit.index < rightEndAll.index
        && (matchedPoints == 0 || leftHasUnmatched == 0 || rightHasUnmatched == 0));

    if (leftHasUnmatched != 0) {
      state.result[1][2] = 0;
    }
    if (rightHasUnmatched != 0) {
      state.result[2][1] = 0;
    }

    matched:
    {
      // A match means the interiors meet at points (0x82, interior/interior 0). If a side has no
      // unmatched point, the side that was used up is recorded as lying within the other, and the
      // other side's remaining points give its interior/exterior cell 0.
      if (matchedPoints != 0) {
        state.relateFlags.bits |= 0x82;
        state.result[1][1] = 0;
        if (leftHasUnmatched == 0 || rightHasUnmatched == 0) {
          if (leftPit.index >= leftEndAll.index && rightPit.index >= rightEndAll.index) {
            state.relateFlags.bits |= 0x1800;
            if (!alt) {
              break matched;
            }
          }
          if (leftPit.index >= leftEndAll.index) {
            state.relateFlags.bits |= 0x800;
            state.result[2][1] = 0;
            if (alt) {
              state.relateFlags.bits |= 0x1000;
              state.result[1][2] = 0;
            }
          }
          else {
            state.relateFlags.bits |= 0x1000;
            state.result[1][2] = 0;
          }
        }
      }
    }

    /* Same number of points: are all points, duplicates included, equal? */
    if (leftCount == rightCount && (state.relateFlags.bits & 0x800) != 0 && (state.relateFlags.bits & 0x800) != 0) {
      leftPit.index = 0;
      rightPit.index = 0;
      while (leftPit.index < leftEndAll.index
          && PointComparators.compareSimplePoints(leftPit.current(), rightPit.current()) == 0) {
        leftPit.index++;
        rightPit.index++;
        if (alt) {
          break;
        }
      }
      if (leftPit.index >= leftEndAll.index) {
        state.relateFlags.bits |= 0x40;
      }
    }

    SgConstants.releaseObject(leftPit);
    SgConstants.releaseObject(rightPit);
    return 0;
  }

  /**
   * Only flags exactly 2 or 4 qualify; the first and last points are compared by coordinates.
   */
  static boolean isClosedRing(SgShape shape) {
    if (shape.flags != 2 && shape.flags != 4) {
      return false;
    }
    return shape.points[0].x == shape.points[shape.numPoints - 1].x
        && shape.points[0].y == shape.points[shape.numPoints - 1].y;
  }
}
