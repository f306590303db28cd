package com.esri.sde.sdk.sg;

import java.util.Arrays;
import java.util.Comparator;

class ShapeClipper {
   /**
    * Indexed by edge number as returned by quadrantOf, so each edge's sort order is also used for
    * hull candidates.
    */
   static Comparator[] comparators = {new GtReverseComparator(), new RingStartComparator(), new GtDescendingComparator(), new GtPairComparator()};

   // Index of the envelope edge the point lies on (0, 1, 2, otherwise 3).
   static int quadrantOf(SgSimpleIntPoint point, ENVELOPE envelope) {
      return point.a == envelope.a?0:(point.b == envelope.b?1:(point.a == envelope.c?2:3));
   }

   static int clip(SgShape source, SgShape target) {
      // Read once; every loop below stops early when it is true.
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
      sourceFirstValues.a(source.pointIds, 0);
      targetFirstValues.a(target.pointIds, 0);
      sourceSecondValues.a(source.pointFlags, 0);
      targetSecondValues.a(target.pointFlags, 0);
      // Fewer than 3 source points cannot form a ring, so -2000 is returned.
      if(source.numPoints < 3) {
         return -2000;
      } else {
         boolean copyFirstValues = sourceFirstValues.b != null && targetFirstValues.b != null;
         boolean copySecondValues = sourceSecondValues.b != null && targetSecondValues.b != null;
         ENVELOPE envelope = source.extent;
         // Room for each source point as a boundary entry plus hull candidates, plus one closing
         // entry.
         storage.a(new IndexedPoint[source.numPoints * 2 + 1], 0);
         // Returns -2018 when the buffer has no array.
         if(storage.b == null) {
            return -2018;
         } else {
            endCursor.a(source.points, source.numPoints);
            scanEnd.a(storage.b, storage.a);
            cursor.a(source.points, 0);
            // Each pass sorts only its own slice, starting where the previous pass ended.
            scan.a(scanEnd.b, scanEnd.a);

            while(cursor.a < endCursor.a) {
               if(cursor.a().a == envelope.a) {
                  scanEnd.b[scanEnd.a++] = new IndexedPoint(cursor.a, cursor.b);
               }

               if(scanEnd.a - scan.a > 1) {
                  GtReverseComparator reverseComparator = new GtReverseComparator();
                  Arrays.sort(scan.b, scan.a, scanEnd.a, reverseComparator);
               }

               ++cursor.a;
               if(stopFlag) {
                  break;
               }
            }

            cursor.a(source.points, 0);
            scan.a(scanEnd.b, scanEnd.a);

            while(cursor.a < endCursor.a) {
               // Excludes points with a == envelope.a, which the first pass already collected.
               if(cursor.a().b == envelope.b && cursor.a().a != envelope.a) {
                  scanEnd.b[scanEnd.a++] = new IndexedPoint(cursor.a, cursor.b);
               }

               if(scanEnd.a - scan.a > 1) {
                  RingStartComparator ringStartComparator = new RingStartComparator();
                  Arrays.sort(scan.b, scan.a, scanEnd.a, ringStartComparator);
               }

               ++cursor.a;
               if(stopFlag) {
                  break;
               }
            }

            cursor.a(source.points, 0);
            scan.a(scanEnd.b, scanEnd.a);

            while(cursor.a < endCursor.a) {
               if(cursor.a().a == envelope.c && cursor.a().b != envelope.b) {
                  scanEnd.b[scanEnd.a++] = new IndexedPoint(cursor.a, cursor.b);
               }

               if(scanEnd.a - scan.a > 1) {
                  GtDescendingComparator descendingComparator = new GtDescendingComparator();
                  Arrays.sort(scan.b, scan.a, scanEnd.a, descendingComparator);
               }

               ++cursor.a;
               if(stopFlag) {
                  break;
               }
            }

            cursor.a(source.points, 0);
            scan.a(scanEnd.b, scanEnd.a);

            while(cursor.a < endCursor.a) {
               // Excludes both side edges, so corners are never collected twice.
               if(cursor.a().b == envelope.d && cursor.a().a != envelope.a && cursor.a().a != envelope.c) {
                  scanEnd.b[scanEnd.a++] = new IndexedPoint(cursor.a, cursor.b);
               }

               if(scanEnd.a - scan.a > 1) {
                  GtPairComparator pairComparator = new GtPairComparator();
                  Arrays.sort(scan.b, scan.a, scanEnd.a, pairComparator);
               }

               ++cursor.a;
               if(stopFlag) {
                  break;
               }
            }

            scan.a(storage.b, storage.a);
            // With fewer than 2 boundary points there is nothing to clip, so storage is released
            // and -2000 returned.
            if(scanEnd.a - scan.a < 2) {
               ArrayUtils.a(storage);
               return -2000;
            } else {
               work.a(scan.b, scan.a++);

               // Consecutive equal points collapse into one; the survivors are packed at the front
               // of the list.
               while(scan.a < scanEnd.a) {
                  if(PointComparators.a(work.a().b[work.a().a], scan.a().b[scan.a().a]) != 0) {
                     ++work.a;
                     if(work.a < scan.a) {
                        work.a().b[work.a().a] = (SgSimpleIntPoint)scan.a().b[scan.a().a].clone();
                     }
                  }

                  ++scan.a;
                  if(stopFlag) {
                     break;
                  }
               }

               scanEnd.a(work.b, work.a + 1);
               scan.a(storage.b, storage.a);
               // Repeats the first boundary entry at the end so the walk returns to its start.
               scanEnd.b[scanEnd.a++] = (IndexedPoint)scan.a().clone();
               // Entries past hullStart are scratch space for hull candidates.
               hullStart.a(scanEnd.b, scanEnd.a);
               outCursor.a(target.points, 0);

               label131:
               while(scan.a < scanEnd.a) {
                  int side = quadrantOf(scan.a().b[scan.a().a], envelope);
                  // Stops on reaching edge 0 again after the first entry, which closes the walk.
                  if(side != 0 || scan.a <= 0) {
                     do {
                        if(copyFirstValues) {
                           targetFirstValues.b[outCursor.a] = sourceFirstValues.b[scan.a().a];
                        }

                        if(copySecondValues) {
                           targetSecondValues.b[outCursor.a] = sourceSecondValues.b[scan.a().a];
                        }

                        outCursor.b[outCursor.a++] = (SgSimpleIntPoint)scan.a().b[scan.a().a].clone();
                        ++scan.a;
                     } while(scan.a < scanEnd.a && quadrantOf(scan.a().b[scan.a().a], envelope) == side);

                     if(scan.a >= scanEnd.a) {
                        break;
                     }

                     segment.a = (SgSimpleIntPoint)outCursor.b[outCursor.a - 1].clone();
                     segment.b = (SgSimpleIntPoint)scan.a().b[scan.a().a].clone();
                     // A step along one edge needs no hull; only a jump that changes both
                     // coordinates pulls in interior points.
                     if(segment.a.a != segment.b.a && segment.a.b != segment.b.b) {
                        work.a(hullStart.b, hullStart.a);
                        cursor.a(source.points, 0);

                        while(cursor.a < endCursor.a) {
                           // Keeps source points on the negative side of the jump, skipping those
                           // ArrayUtils.b flags.
                           if(Geometry.a(segment.a, segment.b, cursor.a()) < 0.0D && !ArrayUtils.b(cursor.a())) {
                              work.b[work.a++] = new IndexedPoint(cursor.a, cursor.b);
                           }

                           ++cursor.a;
                           if(stopFlag) {
                              break;
                           }
                        }

                        if(work.a != hullStart.a) {
                           if(work.a - hullStart.a > 1) {
                              // Sorts by the order of the edge before the one being reached; for
                              // example, reaching edge 0 uses comparator 3.
                              int comparatorIndex = (quadrantOf(scan.a().b[scan.a().a], envelope) + 3) % 4;
                              Arrays.sort(hullStart.b, 0, work.a - hullStart.a, comparators[comparatorIndex]);
                           }

                           hullEnd.a(work.b, work.a);
                           // The next boundary point is placed past the candidates, so the wrap
                           // always ends there.
                           hullEnd.b[hullEnd.a] = (IndexedPoint)scan.a().clone();
                           work.a(hullStart.b, hullStart.a);

                           while(work.a < hullEnd.a + 1) {
                              // A candidate equal to the current hull point is skipped.
                              if(PointComparators.a(segment.a, work.a().b[work.a().a]) != 0) {
                                 segment.b = (SgSimpleIntPoint)work.a().b[work.a().a].clone();
                                 probe.a(work.b, work.a + 1);

                                 while(probe.a <= hullEnd.a && Geometry.a(segment.a, segment.b, probe.a().b[probe.a().a]) >= 0.0D) {
                                    ++probe.a;
                                    if(stopFlag) {
                                       break;
                                    }
                                 }

                                 // Only when no later candidate lies on the negative side does
                                 // this one become the next output point.
                                 if(probe.a > hullEnd.a) {
                                    if(copyFirstValues) {
                                       targetFirstValues.b[outCursor.a] = sourceFirstValues.b[work.a().a];
                                    }

                                    if(copySecondValues) {
                                       targetSecondValues.b[outCursor.a] = sourceSecondValues.b[work.a().a];
                                    }

                                    segment.a = segment.b;
                                    outCursor.b[outCursor.a++] = segment.a;
                                    ++work.a;
                                    if(!stopFlag) {
                                       continue;
                                    }
                                 }

                                 // Resumes at the first candidate that lies on the negative side.
                                 work.a = probe.a;
                                 if(!stopFlag) {
                                    continue;
                                 }
                              }

                              ++work.a;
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

               // Appends the ring's first point if the output does not already end on it.
               if(PointComparators.a(outCursor.b[outCursor.a - 1], target.points[ringStart]) != 0) {
                  outCursor.b[outCursor.a++] = target.points[0];
               }

               target.numPoints = outCursor.a;
               if(copyFirstValues) {
                  // The closing vertex takes the value stored at the buffer's offset, which is 0
                  // here.
                  targetFirstValues.b[target.numPoints - 1] = targetFirstValues.b[targetFirstValues.a];
               } else if(targetFirstValues.b != null) {
                  // Without values on both shapes, the target's values are zeroed.
                  for(int index = 0; index < target.numPoints; ++index) {
                     targetFirstValues.b[index] = 0L;
                     if(stopFlag) {
                        break;
                     }
                  }
               }

               if(copySecondValues) {
                  targetSecondValues.b[target.numPoints - 1] = targetSecondValues.b[targetSecondValues.a];
               } else if(targetSecondValues.b != null) {
                  for(int index = 0; index < target.numPoints; ++index) {
                     targetSecondValues.b[index] = ArrayUtils.t;
                     if(stopFlag) {
                        break;
                     }
                  }
               }

               target.flags = 8;
               target.extent = envelope;
               ArrayUtils.a(storage);
               return 0;
            }
         }
      }
   }
}
