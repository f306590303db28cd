/*
 * Thins lines and polygons with filterCoordinates and compares the written text, areas and point
 * counts. Each check depends on how far a bend lies from the line through its kept neighbours.
 * Also checks that kept points keep their heights, that rings are judged around their start, and
 * which inputs give errors. Shapes are read and written through SgShapeTextTest.
 */
package com.esri.sde.sdk.sg;

import static com.esri.sde.sdk.sg.SgShapeBuildTest.ref;
import static com.esri.sde.sdk.sg.SgShapeTextTest.read;
import static com.esri.sde.sdk.sg.SgShapeTextTest.write;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Lines and polygons generalized through SgShape.filterCoordinates; the tolerance is in
 * the shape's own units.
 */
class SgShapeGeneralizeTest
{
  /**
   * Seven points; the three bends at x = 1, 3 and 5 lie 0.1 above the line y = 0.
   */
  static final String ZIGZAG = "LINESTRING (0 0, 1 0.1, 2 0, 3 0.1, 4 0, 5 0.1, 6 0)";

  @Test
  void zigZagLine() throws Exception
  {
    // Every bend lies 0.1 off the straight line, so 0.5 removes them all and 0.05 none.
    assertEquals("LINESTRING ( 0. 0., 6. 0.)", write(read(ZIGZAG).filterCoordinates(0.5)));
    assertEquals(write(read(ZIGZAG)), write(read(ZIGZAG).filterCoordinates(0.05)));
    // Bends 2 high stay under a 0.5 tolerance.
    String tall = "LINESTRING ( 0. 0., 1. 2., 2. 0., 3. 2., 4. 0.)";
    assertEquals(tall, write(read(tall).filterCoordinates(0.5)));
    // A negative tolerance counts as 0.
    assertEquals(write(read(ZIGZAG)), write(read(ZIGZAG).filterCoordinates(-1)));
  }

  @Test
  void polygonAndPoint() throws Exception
  {
    SgShape polygon = read("POLYGON ((0 0, 5 0.2, 10 0, 10 10, 0 10, 0 0))");
    SgShape square = polygon.filterCoordinates(0.5);
    // Dropping (5,0.2) leaves the plain square: four corners and the closing point.
    assertEquals(100.0, square.getArea(0), 1e-6);
    assertEquals(5, square.getNumPoints(0, 0));
    // The bend at (5,0.2) cut 1 from the square.
    assertEquals(99.0, polygon.getArea(0), 1e-6);
    // Fewer than three points are copied as they are.
    assertEquals("POINT ( 5. 5.)", write(read("POINT (5 5)").filterCoordinates(1)));
  }

  @Test
  void keptPointsKeepTheirValues() throws Exception
  {
    // The heights stay with the points that are kept, in every part.
    assertEquals("LINESTRING Z ( 0. 0. 1., 6. 0. 7.)",
        write(read("LINESTRING Z (0 0 1, 1 0.1 2, 2 0 3, 3 0.1 4, 4 0 5, 5 0.1 6, 6 0 7)").filterCoordinates(0.5)));
    // Each part is filtered on its own, and both ends of every part are kept.
    assertEquals("MULTILINESTRING Z (( 0. 0. 1., 2. 0. 3.),( 10. 0. 4., 12. 0. 6.))",
        write(read("MULTILINESTRING Z ((0 0 1, 1 0.1 2, 2 0 3), (10 0 4, 11 0.1 5, 12 0 6))").filterCoordinates(0.5)));
    // (4 0.93) lies within 0.5 of (0 0)-(5 0.6) and goes. The ring's start (5 0.6) is then judged
    // against its kept neighbours (0 0) and (10 0), and lies 0.6 off their line, so it stays.
    SgShape ring = read("POLYGON ((5 0.6, 10 0, 10 10, 0 10, 0 0, 4 0.93, 5 0.6))").filterCoordinates(0.5);
    assertEquals("POLYGON (( 5. 0.6, 10. 0., 10. 10., 0. 10., 0. 0., 5. 0.6))", write(ring));
    // 100 less the triangle (0,0), (5,0.6), (10,0), with base 10 and height 0.6, which is 3.
    assertEquals(97.0, ring.getArea(0), 1e-6);
  }

  @Test
  void errors() throws Exception
  {
    // A polygon that shrinks to nothing, and a kind of shape that is not filtered.
    SgShape polygon = read("POLYGON ((0 0, 5 0.2, 10 0, 10 10, 0 10, 0 0))");
    // A tolerance of 50 flattens the whole ring and gives -2008; a multipoint gives -2006.
    assertEquals(-2008, assertThrows(SgException.class, () -> polygon.filterCoordinates(50)).getCode());
    SgShape points = read("MULTIPOINT (0 0, 10 0, 5 8)");
    assertEquals(-2006, assertThrows(SgException.class, () -> points.filterCoordinates(1)).getCode());
    // An empty shape stays empty.
    assertTrue(SgShape.create(ref()).filterCoordinates(1).isNil());
  }
}
