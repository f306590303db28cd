/*
 * Checks SgShape.generateBuffer on points, multipoints, polygons and lines by comparing each
 * buffer's area and extent with a value worked out by hand. It also checks the error codes for too
 * few allowed points, a tiny distance and a buffer that leaves the coordinate space. Every shape
 * is built fresh in the reference from SgShapeBuildTest.ref, so the tests share no state.
 */
package com.esri.sde.sdk.sg;

import static com.esri.sde.sdk.sg.SgShapeBuildTest.points;
import static com.esri.sde.sdk.sg.SgShapeBuildTest.ref;
import static com.esri.sde.sdk.sg.SgShapeTextTest.read;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Buffers of points, lines and polygons through SgShape.generateBuffer. Circles are drawn
 * with 96 vertices, which keeps areas within 0.1% of a true circle's.
 */
class SgShapeBufferTest
{
  /**
   * Fills a new shape with the rectangle (minX, minY)-(maxX, maxY), for example area 100 for
   * (0,0)-(10,10). SgShapeDistanceTest imports it as well.
   */
  static SgShape square(double minX, double minY, double maxX, double maxY) throws Exception
  {
    SgShape square = SgShape.create(ref());
    square.generateRectangle(new SgShapeEnvelope(minX, minY, maxX, maxY));
    return square;
  }

  @Test
  void pointBufferIsACircle() throws Exception
  {
    SgShape point = SgShape.create(ref());
    point.generatePoint(1, points(5, 5), null, null);
    // The second argument caps the point count: the 96-vertex circle fits under 100.
    SgShape circle = point.generateBuffer(10, 100);
    assertTrue(circle.isPolygon());
    // π·100 ≈ 314.16, and the 0.3 tolerance covers the about 0.1% that the 96-vertex polygon gives
    // up.
    assertEquals(Math.PI * 100, circle.getArea(0), 0.3);
    // The centre 5 minus and plus the radius 10 gives -5 and 15, matched to 1e-6, so the circle
    // has vertices at its extremes.
    assertEquals(-5.0, circle.getExtent(0).getMinX(), 1e-6);
    assertEquals(15.0, circle.getExtent(0).getMaxY(), 1e-6);

    // Each point of a multipoint gets its own circle.
    SgShape circles = read("MULTIPOINT (0 0, 10 0, 5 8, 5 2)").generateBuffer(1, 1000);
    // The closest pair, (5,2) and (0,0), lie √29 ≈ 5.4 apart, more than two radii of 1, so no
    // circles merge.
    assertEquals(4, circles.getNumParts()[0]);
    assertEquals(4 * Math.PI, circles.getArea(0), 0.02);
  }

  @Test
  void polygonBuffers() throws Exception
  {
    // A square grows by its perimeter times 1 plus four quarter circles.
    SgShape square = square(0, 0, 10, 10).generateBuffer(1, 1000);
    // 100 + 40 + π ≈ 143.14.
    assertEquals(100 + 40 + Math.PI, square.getArea(0), 0.01);
    assertEquals(-1.0, square.getExtent(0).getMinY(), 1e-6);
    assertEquals(11.0, square.getExtent(0).getMaxX(), 1e-6);
    // A distance of -1 shrinks to (1,1)-(9,9), area 64; a distance of 0 leaves the area as it was,
    // even with only 10 points allowed.
    assertEquals(64.0, square(0, 0, 10, 10).generateBuffer(-1, 1000).getArea(0), 1e-6);
    assertEquals(100.0, square(0, 0, 10, 10).generateBuffer(0, 10).getArea(0), 1e-6);

    // The square with a right-angled notch, area 75, perimeter 30 + 10 sqrt 2: its corners turn
    // 5/4 of a full circle, and the strips along the notch overlap in a unit square.
    SgShape notched = read("POLYGON ((0 0, 10 0, 10 10, 5 5, 0 10, 0 0))").generateBuffer(1, 1000);
    // 75 + 30 + 14.14 + 3.93 - 1 ≈ 122.07.
    assertEquals(75 + 30 + 10 * Math.sqrt(2) + 1.25 * Math.PI - 1, notched.getArea(0), 0.01);
    assertEquals(1, notched.getNumParts()[0]);
  }

  @Test
  void lineBuffer() throws Exception
  {
    // Two 10 long strips 2 wide, round ends, and a round outer corner, less what they share at
    // the corner (a unit square and three quarter circles). A negative distance counts as positive.
    SgShape line = read("LINESTRING (0 0, 10 0, 10 10)");
    assertEquals(39 + 1.25 * Math.PI, line.generateBuffer(1, 1000).getArea(0), 0.01);
    assertEquals(39 + 1.25 * Math.PI, line.generateBuffer(-1, 1000).getArea(0), 0.01);
  }

  @Test
  void unionKeepsAHoleItOverlaps() throws Exception
  {
    // Buffers join their pieces by union: a 10 x 10 square with a 6 x 6 hole joined with a square
    // that covers 16 of it and 9 of the hole gives 64 + 100 - 16.
    SgShape holed = SgShape.create(ref());
    holed.generatePolygon(10, 1, new int[] { 0 },
        points(0, 0, 10, 0, 10, 10, 0, 10, 0, 0, 2, 2, 2, 8, 8, 8, 8, 2, 2, 2), null, null);
    assertEquals(148.0, SgShape.union(holed, square(5, -5, 15, 5)).getArea(0), 1e-6);
  }

  @Test
  void errors() throws Exception
  {
    SgShape square = square(0, 0, 10, 10);
    // No room for a point.
    assertEquals(-2003, assertThrows(SgException.class, () -> square.generateBuffer(1, 0)).getCode());
    // More points than the given maximum.
    assertEquals(-2012, assertThrows(SgException.class, () -> square.generateBuffer(1, 50)).getCode());
    // A distance below the resolution (0.001), or a buffer that leaves the coordinate space.
    assertEquals(-2015, assertThrows(SgException.class, () -> square.generateBuffer(0.0001, 1000)).getCode());
    // Growing this square by 1 puts minX at -1000.5, below the -1000 x origin set in
    // SgShapeBuildTest.ref.
    SgShape edge = square(-999.5, 0, 10, 10);
    assertEquals(-2015, assertThrows(SgException.class, () -> edge.generateBuffer(1, 1000)).getCode());
  }
}
