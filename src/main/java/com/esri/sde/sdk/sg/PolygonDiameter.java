package com.esri.sde.sdk.sg;

/**
 * Finds the longest edge between consecutive vertices of a shape. It compares squared lengths, so
 * no square root is needed.
 */
class PolygonDiameter
{
/////////////////////////////////////////////////////////////////////////////////////////
//
// Method    : findFarthestPair()
//
// Return    : a GeomPoint holding the two vertices of the longest segment found,
//             or null if no segment is longer than maxDist.
//
// Summary   : Walks the vertices from forwardStart up to backwardStart and keeps
//             the pair of consecutive vertices with the largest squared distance,
//             updating maxDist with it.
//
/////////////////////////////////////////////////////////////////////////////////////////
  static GeomPoint findFarthestPair (PointCursor forwardStart, PointCursor backwardStart,
                                              DoubleHolder maxDist)
  {
  double deltaX;
  double deltaY;
  double distance;
  GeomPoint result = null;
  PointCursor forward = new PointCursor ();
  
  // Works on a copy so the caller's cursor is not advanced.
  forward.set (forwardStart.items, forwardStart.index);
  
  // Each step also reads the vertex after forward, so the last vertex read is the one at
  // backwardStart.index.
  for (; forward.index < backwardStart.index; forward.index++)
    {
      deltaX = forward.current ().x - forward.at (1).x;
      deltaY = forward.current ().y - forward.at (1).y;
      distance = deltaX * deltaX + deltaY * deltaY;
  
      // Strictly greater, so a tie keeps the earlier pair. A zero-length edge never wins while
      // maxDist starts at 0.
      if (distance > maxDist.value)
        {
          maxDist.value = distance;
          result = new GeomPoint (forward.current (),
                                                forward.at (1));
        } 
    }
  // maxDist carries over between calls, so null means nothing beat the best length found so far.
  return (result);
  }
/////////////////////////////////////////////////////////////////////////////////////////
//
// Method    : findDiameter()
//
// Return    : a GeomPoint holding the two vertices of the longest segment found.
//
// Summary   : Walks every part of a Shape and calls findFarthestPair() on it.
//             Depending on the shape type, a part is either scanned whole or
//             scanned piece by piece between vertices that repeat the start
//             of the piece.
//
/////////////////////////////////////////////////////////////////////////////////////////
  static GeomPoint findDiameter (SgShape shape)
  {
  GeomPoint tmp;
  GeomPoint maxPair = null;
  PointCursor origin       = new PointCursor();
  PointCursor terminus     = new PointCursor();
  PointCursor toLoop       = new PointCursor();
  PointCursor nextOriginEnd = new PointCursor();
  DoubleHolder maxDist;
  // Squared length shared by all parts. A shape with fewer than two points, or with only
  // zero-length edges, yields null.
  maxDist = new DoubleHolder (0.0);
  
  
  origin.set (shape.points, 0);
  terminus.set (shape.points, shape.numPoints - 1);
  nextOriginEnd.set (origin.items, origin.index);
  /* works on every part of the shape */
  while (nextOriginEnd.index < terminus.index)
    {
      /* finds the end of the part */
      for (nextOriginEnd.index = origin.index + 1;
           nextOriginEnd.index < terminus.index;
           nextOriginEnd.index += 1)
        {
          if (SgConstants.isSentinelMinusOne (nextOriginEnd.current ()))
            break;
        }
      if (nextOriginEnd.index < terminus.index)
        {
          // The vertex isEndpoint accepts separates two parts. This part ends just before it and
          // the next part starts just after it.
          nextOriginEnd.index--;
        }
      else
        {
          nextOriginEnd.index = terminus.index;
        }

      // Only the low byte of flags selects the scan; any other value leaves the part unscanned.
      switch (shape.flags & 255)
        {
        case 2:
        case 4:
          if ((tmp = findFarthestPair (origin, nextOriginEnd, maxDist)) != null)
            maxPair = tmp;
          break;
        case 8:
          while (origin.index < nextOriginEnd.index)
            {
              /* walks back from the end of the part to the vertex equal to origin */
              toLoop.set (nextOriginEnd.items, nextOriginEnd.index);
              // Stops at origin itself at the latest, so toLoop never goes below origin.
              while (origin.current ().x != toLoop.current ().x ||
                     origin.current ().y != toLoop.current ().y)
                {
                  toLoop.index--;
                }
              /* scans the piece between origin and its repeated vertex */
              if (toLoop.index != origin.index)
                {
                  if ((tmp = findFarthestPair (origin, toLoop, maxDist)) != null)
                    maxPair = tmp;
                  // The next piece starts just after the repeated vertex.
                  origin.index = toLoop.index + 1;
                  continue;
                }
              // An origin that does not repeat later in the part ends the scan of that part.
              break;
            }                  /* inner loop */
          break;
        }           /* switch */
  
      // Steps over the separator vertex.
      origin.index = nextOriginEnd.index + 2;
    }               /* outer loop */

  return maxPair;
  }
}
