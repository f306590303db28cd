/*
 * Checks SgShape.build, which turns line shapes into polygons or simple lines according to an
 * SgShapeBuildMode value, and checks SgShape.inclusionsToRings. The square helper lays out the
 * sides of a 4 x 4 square as separate two-point parts and can take z values and extra segments.
 * The build helper wraps the call with fixed second and third arguments. Errors are read as codes
 * through SgShapeEditTest.code.
 */
package com.esri.sde.sdk.sg;

import static com.esri.sde.sdk.sg.SgShapeBuildTest.points;
import static com.esri.sde.sdk.sg.SgShapeBuildTest.ref;
import static com.esri.sde.sdk.sg.SgShapeEditTest.code;
import static com.esri.sde.sdk.sg.SgShapeTextTest.read;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Lines built into polygons and simple lines through SgShape.build.
 */
class SgShapeBuildPolygonTest
{
  /**
   * The sides of the square (0 0)-(4 4) as four two-point parts of a line, then any more parts.
   */
  static SgShape square(double[] z, double... more) throws Exception
  {
    // The 16 fixed values are eight points, two for each of the four sides; the values of more
    // follow them.
    double[] xy = new double[16 + more.length];
    System.arraycopy(new double[] { 0, 0, 4, 0, 4, 0, 4, 4, 4, 4, 0, 4, 0, 4, 0, 0 }, 0, xy, 0, 16);
    System.arraycopy(more, 0, xy, 16, more.length);
    // Every part is two points, so four values. square(null, 0, 0, 4, 4) has 20 values, 5 parts
    // starting at points 0, 2, 4, 6 and 8.
    int[] parts = new int[xy.length / 4];
    for (int i = 0; i < parts.length; i++)
      parts[i] = 2 * i;
    SgShape lines = SgShape.create(ref());
    // z may be null for a flat shape; otherwise it gives one height per point, eight for the bare
    // square.
    lines.generateLine(xy.length / 2, parts.length, parts, points(xy), z, null);
    return lines;
  }

  static SgShape build(SgShape lines, int mode) throws Exception
  {
    // Every test passes false and 1 here; only the mode changes.
    return lines.build(new SgShapeBuildMode(mode), false, 1);
  }

  @Test
  void fourLinesMakeASquare() throws Exception
  {
    SgShape polygon = build(square(null), 2);
    assertTrue(polygon.isPolygon());
    assertEquals(16.0, polygon.getArea(0), 1e-9);
    // A polygon's length is its perimeter, 4 · 4 = 16.
    assertEquals(16.0, polygon.getLength(0), 1e-9);
    // Four corners plus the repeated closing point.
    assertEquals(5, polygon.getNumPoints(0, 0));
    // The square's one ring runs counterclockwise: mode 4 keeps it, mode 5 finds no ring.
    assertEquals(16.0, build(square(null), 4).getArea(0), 1e-9);
    assertEquals(-2004, code(() -> build(square(null), 5)));
  }

  @Test
  void fourLinesWithZ() throws Exception
  {
    // One height for each of the eight side endpoints; the built polygon keeps their range, 1 to
    // 4.
    SgShape polygon = build(square(new double[] { 1, 2, 2, 3, 3, 4, 4, 1 }), 2);
    assertTrue(polygon.isPolygon());
    assertTrue(polygon.is3D());
    assertEquals(16.0, polygon.getArea(0), 1e-9);
    assertArrayEquals(new double[] { 1, 4 }, polygon.getZRange(0), 1e-9);
  }

  @Test
  void diagonalInsideTheSquare() throws Exception
  {
    // Three edges meet at (0 0) and at (4 4). The diagonal's two triangles of 8 share it, so the
    // polygon is the square of 16.
    SgShape polygon = build(square(null, 0, 0, 4, 4), 2);
    assertEquals(1, polygon.getNumParts()[0]);
    assertEquals(16.0, polygon.getArea(0), 1e-9);
  }

  @Test
  void twoSquaresWithZ() throws Exception
  {
    SgShape lines = SgShape.create(ref());
    // Two closed five-point rings starting at points 0 and 5: a 4 x 4 square and a 2 x 2 square at
    // (10,10).
    lines.generateLine(10, 2, new int[] { 0, 5 }, points(0, 0, 4, 0, 4, 4, 0, 4, 0, 0, 10, 10, 12, 10, 12, 12, 10, 12, 10, 10),
        new double[] { 1, 2, 3, 4, 1, 5, 6, 7, 8, 5 }, null);
    SgShape polygon = build(lines, 2);
    assertEquals(2, polygon.getNumParts()[0]);
    // Two separate parts, 16 and 4, not joined.
    assertEquals(16.0 + 4.0, polygon.getArea(0), 1e-9);
    // The heights of both rings together run from 1 to 8.
    assertArrayEquals(new double[] { 1, 8 }, polygon.getZRange(0), 1e-9);
  }

  @Test
  void simpleLines() throws Exception
  {
    // Mode 1 keeps a line: the closed path around the square, length 16.
    SgShape ring = build(square(null), 1);
    assertTrue(ring.isSimpleLine());
    assertEquals(16.0, ring.getLength(0), 1e-9);
  }

  @Test
  void errorPaths() throws Exception
  {
    // Only lines are built; a polygon gets -2006, and an open line with no ring -2004.
    assertEquals(-2006, code(() -> build(read("POLYGON ((0 0, 4 0, 4 4, 0 4, 0 0))"), 2)));
    SgShape open = SgShape.create(ref());
    // Three points from (0,0) to (4,4) never return to the start, so no ring can form.
    open.generateLine(3, 1, new int[] { 0 }, points(0, 0, 4, 0, 4, 4), null, null);
    assertEquals(-2004, code(() -> build(open, 2)));
  }

  @Test
  void inclusionsToRings() throws Exception
  {
    SgShape polygon = SgShapeTextTest.polygonWithHole(null, null);
    SgShape.inclusionsToRings(polygon);
    // After the call the area is still 96 and the one part counts two rings.
    assertEquals(96.0, polygon.getArea(0), 1e-9);
    assertEquals(2, polygon.getNumParts()[1]);
    // A line shape is refused with -2006; a read-only polygon is refused with -2036.
    assertEquals(-2006, code(() -> SgShape.inclusionsToRings(square(null))));
    polygon.setReadOnly(true);
    assertEquals(-2036, code(() -> SgShape.inclusionsToRings(polygon)));
  }
}
