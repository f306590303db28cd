/*
 * Builds convex hulls of a polygon, a multipoint, a line and a two-part polygon with
 * generateConvexHull and checks area, ring order and part count. Shapes with fewer than three
 * points give -2004. Inputs are read from text through SgShapeTextTest.
 */
package com.esri.sde.sdk.sg;

import static com.esri.sde.sdk.sg.SgShapeBuildTest.points;
import static com.esri.sde.sdk.sg.SgShapeBuildTest.ref;
import static com.esri.sde.sdk.sg.SgShapeTextTest.read;
import static com.esri.sde.sdk.sg.SgShapeTextTest.write;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Convex hulls through SgShape.generateConvexHull.
 */
class SgShapeHullTest
{
  @Test
  void hullOfAnLShape() throws Exception
  {
    // The L of area 36 loses its inner corner (2,2): the hull cuts from (10,2) to (2,10).
    SgShape l = read("POLYGON ((0 0, 10 0, 10 2, 2 2, 2 10, 0 10, 0 0))");
    SgShape hull = l.generateConvexHull();
    assertTrue(hull.isPolygon());
    // 100 less the triangle (10,2), (10,10), (2,10) with legs of 8, which is 32.
    assertEquals(68.0, hull.getArea(0), 1e-6);
    // The hull's ring starts at (0,10).
    assertEquals("POLYGON (( 0. 10., 0. 0., 10. 0., 10. 2., 2. 10., 0. 10.))", write(hull));
    // The input L keeps its own area, 36.
    assertEquals(36.0, l.getArea(0), 1e-6);
  }

  @Test
  void hullOfPointsLinesAndParts() throws Exception
  {
    // (5,2) lies inside the triangle of the other three.
    assertEquals(40.0, read("MULTIPOINT (0 0, 10 0, 5 8, 5 2)").generateConvexHull().getArea(0), 1e-6);
    // The right triangle with legs 10: 50.
    assertEquals(50.0, read("LINESTRING (0 0, 10 0, 10 10)").generateConvexHull().getArea(0), 1e-6);
    // Two 2 x 2 squares on a diagonal: one hexagon over both.
    SgShape hull = read("MULTIPOLYGON (((0 0, 2 0, 2 2, 0 2, 0 0)), ((10 10, 12 10, 12 12, 10 12, 10 10)))")
        .generateConvexHull();
    assertEquals(1, hull.getNumParts()[0]);
    // The 12 x 12 box, 144, less two corner triangles of legs 10, each 50.
    assertEquals(44.0, hull.getArea(0), 1e-6);
  }

  @Test
  void errors() throws Exception
  {
    // Fewer than three points have no area to enclose.
    SgShape point = SgShape.create(ref());
    point.generatePoint(1, points(5, 5), null, null);
    assertEquals(-2004, assertThrows(SgException.class, () -> point.generateConvexHull()).getCode());
    // An empty shape also gives -2004.
    assertEquals(-2004, assertThrows(SgException.class, () -> SgShape.create(ref()).generateConvexHull()).getCode());
  }
}
