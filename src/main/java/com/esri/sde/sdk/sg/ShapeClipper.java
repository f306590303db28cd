/*
 * Builds a closed ring in target from the source points that lie on the source extent's boundary,
 * plus interior points that bridge diagonal gaps between boundary runs. clip collects the boundary
 * points edge by edge into one scratch array, sorts each edge's run with that edge's comparator,
 * drops consecutive duplicates and appends a copy of the first point. It then walks the array,
 * copying runs that share an edge and filling each diagonal gap with a hull-style scan of source
 * points on the negative side of the gap. Parallel per-point value arrays are copied only when
 * both shapes have them.
 */
package com.esri.sde.sdk.sg;

import java.util.Arrays;
import java.util.Comparator;

class ShapeClipper {
   /**
    * Entry i is the comparator used to order points on edge i as numbered by quadrantOf (0
    * reverse, 1 ring start, 2 descending, 3 pair), so the gap step can index it by edge.
    */
   static Comparator[] comparators = {new GtReverseComparator(), new RingStartComparator(), new GtDescendingComparator(), new GtPairComparator()};

   // Index of the envelope edge the point lies on (0, 1, 2, otherwise 3).
   static int quadrantOf(SgSimpleIntPoint point, ENVELOPE envelope) {
      // Tests run in order, so a corner (minX, minY) gives 0 and (maxX, minY) gives 1; a point on
      // no edge also gives 3, so callers must pass boundary points.
      return point.x == envelope.minX?0:(point.y == envelope.minY?1:(point.x == envelope.maxX?2:3));
   }

   static int clip(SgShape source, SgShape target) {
      boolean stopFlag = SgSimpleIntPoint.c;
      PointCursor cursor = new PointCursor();
      PointCursor endCursor = new PointCursor();
      PointCursor outCursor = new PointCursor();
      ItemBuffer scan = new ItemBuffer();
      ItemBuffer scanEnd = new ItemBuffer();
      ItemBuffer work = new ItemBuffer();
      ItemBuffer hullStart = new ItemBuffer();
      ItemBuffer hullEnd = new ItemBuffer();
      ItemBuffer probe = new ItemBuffer();
      ItemBuffer storage = new ItemBuffer();
      GeomPoint segment = new GeomPoint(new SgSimpleIntPoint(), new SgSimpleIntPoint());
      LongBuffer sourceFirstValues = new LongBuffer();
      LongBuffer targetFirstValues = new LongBuffer();
      LongBuffer sourceSecondValues = new LongBuffer();
      LongBuffer targetSecondValues = new LongBuffer();
      int ringStart = 0;
      sourceFirstValues.set(source.pointIds, 0);
      targetFirstValues.set(target.pointIds, 0);
      sourceSecondValues.set(source.pointFlags, 0);
      targetSecondValues.set(target.pointFlags, 0);
      // Fewer than three points cannot form a ring; -2000 is also returned later when fewer than
      // two distinct boundary points are found.
      if(source.numPoints < 3) {
         return -2000;
      } else {
         boolean copyFirstValues = sourceFirstValues.items != null && targetFirstValues.items != null;
         boolean copySecondValues = sourceSecondValues.items != null && targetSecondValues.items != null;
         ENVELOPE envelope = source.extent;
         // Capacity 2n+1 covers at most n boundary points (the four edge filters below are
         // disjoint), one closing copy, and up to n gap candidates stored after them; for n = 4
         // that is 9 slots.
         storage.set(new IndexedPoint[source.numPoints * 2 + 1], 0);
         if(storage.items == null) {
            return -2018;
         } else {
            endCursor.set(source.points, source.numPoints);
            scanEnd.set(storage.items, storage.index);
            cursor.set(source.points, 0);
            // scan marks where the current edge's run begins, so each sort only touches points
            // added by this pass.
            scan.set(scanEnd.items, scanEnd.index);

            while(cursor.index < endCursor.index) {
               if(cursor.current().x == envelope.minX) {
                  scanEnd.items[scanEnd.index++] = new IndexedPoint(cursor.index, cursor.items);
               }

               // The run is re-sorted after every append, so it is ordered when the loop ends.
               if(scanEnd.index - scan.index > 1) {
                  GtReverseComparator reverseComparator = new GtReverseComparator();
                  Arrays.sort(scan.items, scan.index, scanEnd.index, reverseComparator);
               }

               ++cursor.index;
               if(stopFlag) {
                  break;
               }
            }

            cursor.set(source.points, 0);
            scan.set(scanEnd.items, scanEnd.index);

            while(cursor.index < endCursor.index) {
               // Points with x == minX were already taken by the left-edge pass, so they are
               // excluded here to avoid duplicates.
               if(cursor.current().y == envelope.minY && cursor.current().x != envelope.minX) {
                  scanEnd.items[scanEnd.index++] = new IndexedPoint(cursor.index, cursor.items);
               }

               if(scanEnd.index - scan.index > 1) {
                  RingStartComparator ringStartComparator = new RingStartComparator();
                  Arrays.sort(scan.items, scan.index, scanEnd.index, ringStartComparator);
               }

               ++cursor.index;
               if(stopFlag) {
                  break;
               }
            }

            cursor.set(source.points, 0);
            scan.set(scanEnd.items, scanEnd.index);

            while(cursor.index < endCursor.index) {
               if(cursor.current().x == envelope.maxX && cursor.current().y != envelope.minY) {
                  scanEnd.items[scanEnd.index++] = new IndexedPoint(cursor.index, cursor.items);
               }

               if(scanEnd.index - scan.index > 1) {
                  GtDescendingComparator descendingComparator = new GtDescendingComparator();
                  Arrays.sort(scan.items, scan.index, scanEnd.index, descendingComparator);
               }

               ++cursor.index;
               if(stopFlag) {
                  break;
               }
            }

            cursor.set(source.points, 0);
            scan.set(scanEnd.items, scanEnd.index);

            while(cursor.index < endCursor.index) {
               // Excluding both minX and maxX keeps the top corners with the left and right
               // passes.
               if(cursor.current().y == envelope.maxY && cursor.current().x != envelope.minX && cursor.current().x != envelope.maxX) {
                  scanEnd.items[scanEnd.index++] = new IndexedPoint(cursor.index, cursor.items);
               }

               if(scanEnd.index - scan.index > 1) {
                  GtPairComparator pairComparator = new GtPairComparator();
                  Arrays.sort(scan.items, scan.index, scanEnd.index, pairComparator);
               }

               ++cursor.index;
               if(stopFlag) {
                  break;
               }
            }

            // Resets scan to the start of all four sorted runs, which sit back to back in storage.
            scan.set(storage.items, storage.index);
            if(scanEnd.index - scan.index < 2) {
               SgConstants.releaseObject(storage);
               return -2000;
            } else {
               // In-place compaction of consecutive duplicates: work is the last kept slot and
               // each differing point is moved down to the next slot, e.g. A A B leaves A B and a
               // length of 2.
               work.set(scan.items, scan.index++);

               while(scan.index < scanEnd.index) {
                  if(PointComparators.compareSimplePoints(work.current().points[work.current().index], scan.current().points[scan.current().index]) != 0) {
                     ++work.index;
                     if(work.index < scan.index) {
                        work.items[work.index] = scan.current();
                     }
                  }

                  ++scan.index;
                  if(stopFlag) {
                     break;
                  }
               }

               scanEnd.set(work.items, work.index + 1);
               scan.set(storage.items, storage.index);
               // A copy of the first point closes the sequence so the walk ends back at its start.
               scanEnd.items[scanEnd.index++] = (IndexedPoint)scan.current().clone();
               // Gap candidates are appended from here on, after the closing copy.
               hullStart.set(scanEnd.items, scanEnd.index);
               outCursor.set(target.points, 0);

               label131:
               while(scan.index < scanEnd.index) {
                  int side = quadrantOf(scan.current().points[scan.current().index], envelope);
                  // Edge-0 points are emitted only at the very start; meeting edge 0 again (the
                  // closing copy) ends the walk.
                  if(side != 0 || scan.index <= 0) {
                     // Copies every consecutive point on the same edge, with its per-point values
                     // taken by source index.
                     do {
                        if(copyFirstValues) {
                           targetFirstValues.items[outCursor.index] = sourceFirstValues.items[scan.current().index];
                        }

                        if(copySecondValues) {
                           targetSecondValues.items[outCursor.index] = sourceSecondValues.items[scan.current().index];
                        }

                        outCursor.items[outCursor.index++] = (SgSimpleIntPoint)scan.current().points[scan.current().index].clone();
                        ++scan.index;
                     } while(scan.index < scanEnd.index && quadrantOf(scan.current().points[scan.current().index], envelope) == side);

                     if(scan.index >= scanEnd.index) {
                        break;
                     }

                     segment.start = (SgSimpleIntPoint)outCursor.items[outCursor.index - 1].clone();
                     segment.end = (SgSimpleIntPoint)scan.current().points[scan.current().index].clone();
                     // Only a diagonal gap needs filling; when the last emitted point and the next
                     // one share an x or y, the next run is emitted directly.
                     if(segment.start.x != segment.end.x && segment.start.y != segment.end.y) {
                        work.set(hullStart.items, hullStart.index);
                        cursor.set(source.points, 0);

                        while(cursor.index < endCursor.index) {
                           // Collects source points strictly on the negative side of the gap line,
                           // skipping sentinel points.
                           if(PolygonMath.side(segment.start, segment.end, cursor.current()) < 0.0D && !SgConstants.isSentinelZero(cursor.current())) {
                              work.items[work.index++] = new IndexedPoint(cursor.index, cursor.items);
                           }

                           ++cursor.index;
                           if(stopFlag) {
                              break;
                           }
                        }

                        if(work.index != hullStart.index) {
                           if(work.index - hullStart.index > 1) {
                              // (edge + 3) % 4 picks the previous edge's comparator; when the next
                              // point is on edge 2 this gives 1, the ring start comparator.
                              int comparatorIndex = (quadrantOf(scan.current().points[scan.current().index], envelope) + 3) % 4;
                              Arrays.sort(hullStart.items, hullStart.index, work.index, comparators[comparatorIndex]);
                           }

                           hullEnd.set(work.items, work.index);
                           // The next boundary point is stored just past the candidates so the
                           // scans below treat it as the final point to test against.
                           hullEnd.items[hullEnd.index] = (IndexedPoint)scan.current().clone();
                           work.set(hullStart.items, hullStart.index);

                           while(work.index < hullEnd.index + 1) {
                              // A candidate equal to the last emitted point is skipped.
                              if(PointComparators.compareSimplePoints(segment.start, work.current().points[work.current().index]) != 0) {
                                 segment.end = (SgSimpleIntPoint)work.current().points[work.current().index].clone();
                                 probe.set(work.items, work.index + 1);

                                 // Checks that every later candidate, up to and including the next
                                 // boundary point, is on the non-negative side of the line from
                                 // the last emitted point to this candidate.
                                 while(probe.index <= hullEnd.index && PolygonMath.side(segment.start, segment.end, probe.current().points[probe.current().index]) >= 0.0D) {
                                    ++probe.index;
                                    if(stopFlag) {
                                       break;
                                    }
                                 }

                                 // All later points passed, so the candidate is emitted and
                                 // becomes the new line start.
                                 if(probe.index > hullEnd.index) {
                                    if(copyFirstValues) {
                                       targetFirstValues.items[outCursor.index] = sourceFirstValues.items[work.current().index];
                                    }

                                    if(copySecondValues) {
                                       targetSecondValues.items[outCursor.index] = sourceSecondValues.items[work.current().index];
                                    }

                                    segment.start = segment.end;
                                    outCursor.items[outCursor.index++] = segment.start;
                                    ++work.index;
                                    if(!stopFlag) {
                                       continue;
                                    }
                                 }

                                 // A later point lies on the negative side, so the scan jumps to
                                 // that point and tests it as the next candidate.
                                 work.index = probe.index;
                                 if(!stopFlag) {
                                    continue;
                                 }
                              }

                              ++work.index;
                              if(stopFlag) {
                                 break label131;
                              }
                           }
                        }
                     }
                  } else {
                     break;
                  }
               }

               // Closes the ring with a copy of the first output point when the walk did not end
               // on it.
               if(PointComparators.compareSimplePoints(outCursor.items[outCursor.index - 1], target.points[ringStart]) != 0) {
                  outCursor.items[outCursor.index++] = (SgSimpleIntPoint)target.points[0].clone();
               }

               target.numPoints = outCursor.index;
               if(copyFirstValues) {
                  // targetFirstValues.index is 0, so the closing point takes the first point's
                  // value.
                  targetFirstValues.items[target.numPoints - 1] = targetFirstValues.items[targetFirstValues.index];
               } else if(targetFirstValues.items != null) {
                  // When the target has a value array but the source does not, every output slot
                  // is set to zero.
                  for(int index = 0; index < target.numPoints; ++index) {
                     targetFirstValues.items[index] = 0L;
                     if(stopFlag) {
                        break;
                     }
                  }
               }

               if(copySecondValues) {
                  targetSecondValues.items[target.numPoints - 1] = targetSecondValues.items[targetSecondValues.index];
               } else if(targetSecondValues.items != null) {
                  for(int index = 0; index < target.numPoints; ++index) {
                     // Same fallback for the second array, filled with NULL_VALUE instead of zero.
                     targetSecondValues.items[index] = SgConstants.NULL_VALUE;
                     if(stopFlag) {
                        break;
                     }
                  }
               }

               target.flags = 8;
               // The result keeps the source extent; it is not recomputed from the output points.
               target.extent = envelope;
               SgConstants.releaseObject(storage);
               return 0;
            }
         }
      }
   }
}
