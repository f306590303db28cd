/*
 * Checks SgShape.calculateDistance between squares, lines, multipoints and a point, with and
 * without the interior flag. It also checks the results for an empty shape, shapes in different
 * coordinate references and a null shape. The squares come from SgShapeBufferTest.square and the
 * other shapes are read from text.
 */
package com.esri.sde.sdk.sg;

import static com.esri.sde.sdk.sg.SgShapeBufferTest.square;
import static com.esri.sde.sdk.sg.SgShapeBuildTest.points;
import static com.esri.sde.sdk.sg.SgShapeBuildTest.ref;
import static com.esri.sde.sdk.sg.SgShapeTextTest.read;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Distances between shapes through SgShape.calculateDistance.
 */
class SgShapeDistanceTest
{
  @Test
  void disjointSquares() throws Exception
  {
    // From the corner (10,10) to the corner (13,14): a 3-4-5 triangle.
    assertEquals(5.0, SgShape.calculateDistance(square(0, 0, 10, 10), square(13, 14, 20, 20), false), 1e-9);
    // The edges x = 10 and x = 13 face each other across y 0 to 5, so the gap is 3.
    assertEquals(3.0, SgShape.calculateDistance(square(0, 0, 10, 10), square(13, 0, 20, 5), false), 1e-9);
    // Overlapping squares touch, so the distance is 0.
    assertEquals(0.0, SgShape.calculateDistance(square(0, 0, 10, 10), square(5, 5, 20, 20), false), 1e-9);
  }

  @Test
  void pointsAndLines() throws Exception
  {
    // The vertex (3,2) is the closest point of the second line, 2 above y = 0.
    assertEquals(2.0, SgShape.calculateDistance(read("LINESTRING (0 0, 10 0)"),
        read("LINESTRING (3 2, 5 7, 20 9)"), false), 1e-9);
    // Only the nearest pair counts: (0,0) to (3,4) is 5.
    assertEquals(5.0, SgShape.calculateDistance(read("MULTIPOINT (0 0, 100 100)"),
        read("MULTIPOINT (3 4, 200 200)"), false), 1e-9);
  }

  @Test
  void insideAnArea() throws Exception
  {
    SgShape point = read("POINT (5 5)");
    // Without the interior flag only the boundaries count; with it a shape inside an area is at 0.
    assertEquals(5.0, SgShape.calculateDistance(point, square(0, 0, 10, 10), false), 1e-9);
    assertEquals(0.0, SgShape.calculateDistance(point, square(0, 0, 10, 10), true), 1e-9);
    assertEquals(0.0, SgShape.calculateDistance(square(2, 2, 3, 3), square(0, 0, 10, 10), true), 1e-9);
    // A point in a hole is outside the area.
    SgShape holed = read("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (4 4, 4 6, 6 6, 6 4, 4 4))");
    // The hole's edges at 4 and 6 lie 1 from (5,5).
    assertEquals(1.0, SgShape.calculateDistance(point, holed, true), 1e-9);
  }

  @Test
  void errors() throws Exception
  {
    SgShape point = SgShape.create(ref());
    point.generatePoint(1, points(5, 5), null, null);
    // An empty shape gives 0.
    assertEquals(0.0, SgShape.calculateDistance(point, SgShape.create(ref()), false));
    // A reference with a different origin and scale from ref().
    SgCoordRef other = SgCoordRef.create();
    other.setXY(-500.0, -500.0, 100.0);
    SgShape far = SgShape.create(other);
    far.generateRectangle(new SgShapeEnvelope(1, 1, 2, 2));
    // Shapes in different coordinate references give -2020, and a null shape gives -2001.
    assertEquals(-2020, assertThrows(SgException.class, () -> SgShape.calculateDistance(point, far, false)).getCode());
    assertEquals(-2001, assertThrows(SgException.class, () -> SgShape.calculateDistance(point, null, false)).getCode());
  }
}
