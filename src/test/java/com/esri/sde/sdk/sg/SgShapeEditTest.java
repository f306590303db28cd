/*
 * Edits shapes in place by moving and deleting vertices, adding and removing islands, extending
 * lines, and changing, deleting or arc-replacing paths. It compares coordinates read back through
 * SgShapeOverlayTest.coords after each step. Vertices are named by their coordinates, so each call
 * depends on the state the one before it left. code and Executable also serve the build tests for
 * reading error codes.
 */
package com.esri.sde.sdk.sg;

import static com.esri.sde.sdk.sg.SgShapeTextTest.read;
import static com.esri.sde.sdk.sg.SgShapeOverlayTest.coords;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Vertices and paths of a shape edited in place through SgShape's public methods.
 */
class SgShapeEditTest
{
  /**
   * Builds one point of the kind the edit methods take to name a vertex.
   */
  static SgShapePoint p(double x, double y)
  {
    return new SgShapePoint(x, y);
  }

  /**
   * Turns a flat x, y list into points two values at a time.
   */
  static SgShapePoint[] ps(double... xy)
  {
    SgShapePoint[] points = new SgShapePoint[xy.length / 2];
    for (int i = 0; i < points.length; i++)
      points[i] = p(xy[2 * i], xy[2 * i + 1]);
    return points;
  }

  /**
   * Runs call, requires it to throw SgException, and returns its code. JUnit fails the test when
   * nothing is thrown or another type is.
   */
  static int code(Executable call)
  {
    return assertThrows(SgException.class, call::run).getCode();
  }

  /**
   * Lets a lambda throw checked exceptions; call::run adapts it to the JUnit call.
   */
  interface Executable
  {
    void run() throws Exception;
  }

  @Test
  void moveAndDeleteVertex() throws Exception
  {
    SgShape line = read("LINESTRING (0 0, 3 4, 6 0)");
    // The vertex is found by its coordinates (3,4) and moved.
    line.movePoint(p(3, 4), p(3, 8));
    assertArrayEquals(new double[] { 0, 0, 3, 8, 6, 0 }, coords(line));
    // Each leg now spans 3 across and 8 up: √73, twice.
    assertEquals(2 * Math.sqrt(73), line.getLength(0), 1e-9);
    line.deletePoint(p(3, 8));
    assertArrayEquals(new double[] { 0, 0, 6, 0 }, coords(line));
  }

  @Test
  void addAndDeleteIsland() throws Exception
  {
    SgShape polygon = read("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))");
    // Five points closing on themselves form the 2 x 2 hole: 100 - 4 = 96.
    polygon.addIsland(ps(2, 2, 2, 4, 4, 4, 4, 2, 2, 2), 5);
    assertEquals(96.0, polygon.getArea(0), 1e-9);
    assertEquals(2, polygon.getNumParts()[1]);
    // The hole is picked by one of its vertices.
    polygon.deleteIsland(p(4, 4));
    assertEquals(100.0, polygon.getArea(0), 1e-9);
    assertEquals(1, polygon.getNumParts()[1]);
  }

  @Test
  void extendChangeAndDeletePath() throws Exception
  {
    SgShape line = read("LINESTRING (0 0, 3 4, 6 0)");
    // Two points are added after the end vertex (6,0).
    line.extendLine(p(6, 0), ps(6, 5, 9, 5), 2);
    assertArrayEquals(new double[] { 0, 0, 3, 4, 6, 0, 6, 5, 9, 5 }, coords(line));
    // The stretch between (3,4) and (6,5) through (6,0) is replaced by the two new points, and
    // (6,0) is gone.
    line.changePath(p(3, 4), p(6, 0), p(6, 5), ps(4, 4, 5, 4), 2);
    assertArrayEquals(new double[] { 0, 0, 3, 4, 4, 4, 5, 4, 6, 5, 9, 5 }, coords(line));
    // Names the stretch by start, a middle vertex and end; the vertices between start and end go.
    line.deletePath(p(3, 4), p(5, 4), p(6, 5));
    assertArrayEquals(new double[] { 0, 0, 3, 4, 6, 5, 9, 5 }, coords(line));
  }

  @Test
  void replacePathWithArc() throws Exception
  {
    // The chord (0 0)-(10 0) with radius 10 has its centre at (5, 5 * sqrt(3)); the short arc
    // runs below the chord and dips to 10 - 8.660 = 1.340 under it.
    SgShape line = read("LINESTRING (0 0, 5 0, 10 0)");
    line.replacePathWithArc(p(0, 0), p(5, 0), p(10, 0), 10, 0);
    double[] xy = coords(line);
    // The arc comes back as five vertices.
    assertEquals(10, xy.length);
    assertArrayEquals(new double[] { 0, 0, 5, -1.340, 10, 0 }, new double[] { xy[0], xy[1], xy[4], xy[5], xy[8], xy[9] },
        1e-3);
    // Every vertex lies 10 from the centre within 2e-3.
    for (int i = 0; i < xy.length; i += 2)
      assertEquals(10.0, Math.hypot(xy[i] - 5, xy[i + 1] - 5 * Math.sqrt(3)), 2e-3);
  }

  @Test
  void errorPaths() throws Exception
  {
    SgShape line = read("LINESTRING (0 0, 3 4, 6 0)");
    // A count of 0 points gives -2003, as does a three-point island.
    assertEquals(-2003, code(() -> line.extendLine(p(6, 0), ps(7, 7), 0)));
    assertEquals(-2003, code(() -> read("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))").addIsland(ps(2, 2, 2, 4, 2, 2), 3)));
    // (0 0) and (6 0) are not neighbours, and no middle point is given.
    assertEquals(-2017, code(() -> line.changePath(p(0, 0), null, p(6, 0), ps(1, 1), 1)));
    // While read-only, edits give -2036.
    line.setReadOnly(true);
    assertEquals(-2036, code(() -> line.movePoint(p(3, 4), p(3, 8))));
    assertEquals(-2036, code(() -> line.deletePoint(p(3, 4))));
    line.setReadOnly(false);
    // Islands belong to polygons, so a line gives -2006.
    assertEquals(-2006, code(() -> line.deleteIsland(p(3, 4))));
  }
}
