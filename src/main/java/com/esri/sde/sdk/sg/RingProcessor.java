package com.esri.sde.sdk.sg;

/**
 * Assembles edges into rings and passes each ring to a callback, according
 * to the build mode.
 */
class RingProcessor {


  // process edges by build mode

  static int processByMode (EdgeBuffer edges, int edgeCount, SgShapeBuildMode sbm,
      int flags, RingCallback callback, Object obj) {
    int result = 0;
    // Two slots per edge. A ring of n edges needs n+1 points with the closing point, so the buffer
    // holds any one ring.
    QuadKey[] pointBuffer = new QuadKey[edgeCount * 2];
    ShapeSink points = new ShapeSink();

    points.set (pointBuffer, 0);

    // -2018 is returned when the sink holds no buffer.
    if (points.items == null) {
      return -2018;
    }

    switch (sbm.code) {
      case 1:

        // split rings first, then falls through to add the positive rings

        result = processSplitRings (edges, edgeCount, points, callback, obj,
          flags);

      // Mode 1 arrives here too, adding the count of positive rings to the split result.
      case 2:

        result += processRings (edges, edgeCount, points, 1, callback, obj);
        break;

      case 3:

        // -1 is nonzero, so processRings keeps positive-area rings here, just as it does for 1.
        result = processRings (edges, edgeCount, points, -1, callback, obj);
        break;

      case 4:

        result = processRings (edges, edgeCount, points,
            SgConstants.ORDER_FORWARD, callback, obj);
        break;

      case 5:

        result = processRings (edges, edgeCount, points,
            SgConstants.ORDER_BACKWARD, callback, obj);
        break;
    }

    // A mode outside 1 to 5 reaches here with result 0 and passes nothing on.
    SgConstants.releaseObject (points);

    return result;
  }

  // Assembles rings from untraversed edges whose flag equals compVal and
  // passes on those with a nonzero area.

  static int processRingsFiltered (EdgeBuffer edges, int edgeCount, ShapeSink points,
      boolean compVal, RingCallback callback, Object obj) {

    EdgeBuffer edgeStart;
    EdgeBuffer edgeCursor;
    EdgeBuffer endEdges;
    ShapeSink curPts;
    double area;
    int result;

    edgeStart = new EdgeBuffer();
    edgeCursor = new EdgeBuffer();
    endEdges = new EdgeBuffer();
    curPts = new ShapeSink ();

    int count = 0;

    edgeStart.set (edges.items, 0);
    endEdges.set (edges.items, edgeCount);

    while (edgeStart.pos < endEdges.pos) {

      // look for the next untraversed edge with the same flag value

      while (edgeStart.pos < endEdges.pos
          && (edgeStart.current ().visited || edgeStart.current ().orientation != compVal)) {
        edgeStart.pos++;
      }

      // done if we ran out of edges

      if (edgeStart.pos >= endEdges.pos) {
        return count;
      }

      // traverse ring starting at this edge

      edgeCursor.set (edgeStart.items, edgeStart.pos);
      curPts.set (points.items, 0);

      do {
        // The vertex point is stored as it is; only the closing point below is cloned.
        QuadKey pt = (QuadKey) edgeCursor.current ().segment.startPoint;
        int next = edgeCursor.current ().next;

        curPts.items[curPts.pos++] = pt;
        edgeCursor.items[edgeCursor.pos].visited = true;
        // next is an index into nodes. The walk ends only when it returns to the start edge.
        edgeCursor.pos = next;
      } while (edgeCursor.current () != edgeStart.current ());

      curPts.items[curPts.pos] = (QuadKey) edgeCursor.current ().segment.startPoint.clone ();

      // Rings of zero area are dropped but stay visited and are not counted.
      if ((area = signedArea (points, curPts)) != 0.0) {
        // The point count includes the closing point, e.g. a triangle's three edges give four
        // points.
        if ((result = callback.evaluatePointList (obj, points, curPts.pos + 1, area)) != 0) {
          // A nonzero callback result ends the scan and is returned in place of the count.
          return result;
        }

        count++;
      }

      // Edges of this ring are already visited, so the search above skips them.
      edgeStart.pos++;
    }

    return count;
  }

  // Assembles rings from untraversed edges and passes on those whose signed
  // area suits orderVal: a nonzero orderVal keeps rings with positive area,
  // zero keeps rings with negative area.

  static int processRings (EdgeBuffer edges, int edgeCount, ShapeSink points,
      int orderVal, RingCallback callback, Object obj) {

    EdgeBuffer edgeStart;
    EdgeBuffer edgeCursor;
    EdgeBuffer endEdges;
    ShapeSink curPts;
    double area;
    int result;

    edgeStart = new EdgeBuffer();
    edgeCursor = new EdgeBuffer();
    endEdges = new EdgeBuffer();
    curPts = new ShapeSink ();

    int count = 0;

    edgeStart.set (edges.items, 0);
    endEdges.set (edges.items, edgeCount);

    while (edgeStart.pos < endEdges.pos) {

      // look for the next untraversed edge

      while (edgeStart.pos < endEdges.pos && edgeStart.current ().visited) {
        edgeStart.pos++;
      }

      // done if we ran out of edges

      if (edgeStart.pos >= endEdges.pos) {
        return count;
      }

      // traverse ring starting at this edge

      edgeCursor.set (edgeStart.items, edgeStart.pos);
      curPts.set (points.items, 0);

      do {
        QuadKey pt = (QuadKey) edgeCursor.current ().segment.startPoint;
        int next = edgeCursor.current ().next;

        curPts.items[curPts.pos++] = pt;
        edgeCursor.items[edgeCursor.pos].visited = true;
        edgeCursor.pos = next;
      } while (edgeCursor.current () != edgeStart.current ());

      curPts.items[curPts.pos] = (QuadKey) edgeCursor.current ().segment.startPoint.clone ();

      area = signedArea (points, curPts);

      // Zero-area rings fail both tests and are never passed on.
      if (!(orderVal != 0 ? (area <= 0.0) : (area >= 0.0))) {
        if ((result = callback.evaluatePointList (obj, points, curPts.pos + 1, area)) != 0) {
          return result;
        }

        count++;
      }

      edgeStart.pos++;
    }

    return count;
  }

  // Marks the edges at vertices where other than exactly two edges meet,
  // then walks from each marked edge to the next marked one.  Closed rings
  // with positive area are passed on, as are open chains whose last point
  // sorts after the first point of the buffer.

  static int processSplitRings (EdgeBuffer edges, int edgeCount, ShapeSink points,
      RingCallback callback, Object obj, int flags) {

    EdgeBuffer edgeStart;
    EdgeBuffer edgeCursor;
    EdgeBuffer endEdges;
    ShapeSink curPts;
    double area = 0.0;
    int result;

    edgeStart = new EdgeBuffer();
    edgeCursor = new EdgeBuffer();
    endEdges = new EdgeBuffer();
    curPts = new ShapeSink ();

    int count = 0;

    edgeStart.set (edges.items, 0);
    endEdges.set (edges.items, edgeCount);

    while (edgeStart.pos < endEdges.pos) {

      // edgeCursor holds the first edge of the group, and edgeStart moves past it to find the
      // rest.
      edgeCursor.set (edgeStart.items, 0);

      // here is edge we're evaluating edges against

      edgeCursor.pos += edgeStart.pos++;

      while (edgeStart.pos < endEdges.pos) { // find edges at the same vertex

        // Only consecutive edges with equal vertices join a group; equal vertices farther apart
        // start separate groups.
        if (PointComparators.compareQuadKeys ((QuadKey) edgeStart.current ().segment.startPoint,
            (QuadKey) edgeCursor.current ().segment.startPoint, flags) != 0)
          break;

        edgeStart.pos++;
      }

      // a vertex shared by exactly two edges is not a split point

      if (edgeStart.pos - edgeCursor.pos == 2)
        continue;

      // Groups of one edge, or of three or more, are marked.
      while (edgeCursor.pos < edgeStart.pos) {
        edgeCursor.items[edgeCursor.pos++].marked = true;
      }
    }

    edgeCursor.set (edges.items, 0);
    edgeCursor.pos = 0;

    while (edgeCursor.pos < endEdges.pos) {

      // look for the next untraversed marked edge

      while (edgeCursor.pos < endEdges.pos
          && (edgeCursor.current ().visited || !edgeCursor.current ().marked)) {
        edgeCursor.pos++;
      }

      // done if we ran out of edges

      if (edgeCursor.pos >= endEdges.pos) {
        return count;
      }

      // traverse from this edge up to the next marked edge

      edgeStart.set (edgeCursor.items, 0);
      // curPts fills the shared buffer from slot 0, so points.current() below is this walk's first
      // point.
      curPts.set (points.items, 0);
      // The walk starts at a marked edge and stops at the next marked edge. That edge is not set
      // visited, so it can start a walk of its own.
      edgeStart.pos = edgeCursor.pos;
      curPts.pos = 0;
      boolean first = true;

      do {
        int next = edgeStart.current ().next;

        // Points are cloned here, unlike in the other ring builders.
        curPts.items[curPts.pos++] = (QuadKey) edgeStart.current ().segment.startPoint.clone ();

        // the starting edge is marked too, so only later marked edges stop the walk
        if (first || !edgeStart.current ().marked) {
          edgeStart.items[edgeStart.pos].visited = true;
          edgeStart.pos = next;
          first = false;
        } else
          break;
      } while (true);

      // Ending on the starting edge means the walk closed a ring, and the start vertex was added
      // again as the last point.
      if (edgeStart.items[edgeStart.pos] == edgeCursor.current ()) {
        // back at starting point, so closed ring..
        curPts.pos--; // remove the terminal point
        // curPts.index is now the slot of the closing point, which signedArea takes as the end of
        // the ring.
        area = signedArea (points, curPts);

        if (area > 0.0) {
          // Passes curPts.index points, leaving out the closing point.
          if ((result = callback.evaluatePointList (obj, points, curPts.pos, area)) != 0) {
            return result;
          }

          count++;
        }
      }
      else if (PointComparators.compareQuadKeys ((QuadKey) points.current (),
          (QuadKey) curPts.at (-1), flags) < 0) {

        // open chain, passed on with the last computed area

        if ((result = callback.evaluatePointList (obj, points, curPts.pos, area)) != 0)
        {
          return result;
        }

        count++;
      }

      // Moves past the start edge, which is now visited.
      edgeCursor.pos++;
    }

    return count;
  }

  // compute the signed area of the ring

  static double signedArea (ShapeSink polygon, ShapeSink ring) {
    double area = 0.0;
    ShapeSink curPt = new ShapeSink();
    ShapeSink lastPt = new ShapeSink();

    // both start at the second point of the polygon buffer

    curPt.set (polygon.items, polygon.pos + 1);
    // ring.index is the slot of the closing point, which repeats the first point.
    lastPt.set (polygon.items, polygon.pos + 1);

    // shoelace sum over the points up to the end of the ring

    while (curPt.pos < ring.pos) {
      // Adds (y[i+1] - y[i-1]) * x[i] for each point between the first and the closing point.
      area += (double) (curPt.at (1).y - curPt.at (-1).y)
          * (double) curPt.current ().x;
      curPt.pos++;
    }

    // The closing term uses the second point as the next one. Example:
    // (0,0),(1,0),(1,1),(0,1),(0,0) sums 1+1+0+0 = 2, giving area 1. Counterclockwise order with y
    // up is positive.
    area += (double) (lastPt.current ().y - curPt.at (-1).y)
        * (double) curPt.current ().x;

    return (area / 2.0);
  }
}
