/*
 * Builds points, multipart lines and polygons with holes through SgShape's generate methods and
 * reads back type flags, counts, lengths, areas, extents and z and m ranges. Also builds a polygon
 * whose hole comes first through ShapeBuilder.buildPolyline, without z or m. The static ref and
 * points helpers are the shared fixtures that most other shape tests import.
 */
package com.esri.sde.sdk.sg;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Shapes built from coordinates through SgShape's public methods, then read back.
 */
class SgShapeBuildTest
{
  /**
   * Sets the x and y origin at -1000 with 1000 as the third argument, giving the 0.001 grid that
   * the buffer and overlay tests rely on. z and m get origin -1000 and 1000 as well.
   */
  static SgCoordRef ref() throws Exception
  {
    SgCoordRef ref = SgCoordRef.create();
    ref.setXY(-1000.0, -1000.0, 1000.0);
    ref.setZ(-1000.0, 1000.0);
    ref.setM(-1000.0, 1000.0);
    return ref;
  }

  /**
   * Turns a flat x, y list into points two values at a time; an odd last value is dropped by the
   * integer division.
   */
  static SgSimpleShapePoint[] points(double... xy)
  {
    SgSimpleShapePoint[] points = new SgSimpleShapePoint[xy.length / 2];
    for (int i = 0; i < points.length; i++)
      points[i] = new SgSimpleShapePoint(xy[2 * i], xy[2 * i + 1]);
    return points;
  }

  @Test
  void pointWithZAndM() throws Exception
  {
    SgShape point = SgShape.create(ref());
    point.generatePoint(1, points(3.5, 4.25), new double[] { 7.0 }, new double[] { 9.0 });

    assertTrue(point.isPoint());
    assertTrue(point.is3D());
    assertTrue(point.isMeasured());
    assertEquals(1, point.getNumPoints(0, 0));
    SgShapeEnvelope extent = point.getExtent(0);
    assertEquals(3.5, extent.getMinX(), 1e-9);
    assertEquals(4.25, extent.getMaxY(), 1e-9);
    // With one point the range's minimum and maximum are both its height, 7.
    assertArrayEquals(new double[] { 7.0, 7.0 }, point.getZRange(0), 1e-9);
    assertArrayEquals(new double[] { 9.0, 9.0 }, point.getMRange(0), 1e-9);
  }

  @Test
  void multipartLineWithZ() throws Exception
  {
    SgShape line = SgShape.create(ref());
    // Two parts: (0,0)-(3,4) and (10,0)-(10,2)-(12,2).
    line.generateLine(5, 2, new int[] { 0, 2 }, points(0, 0, 3, 4, 10, 0, 10, 2, 12, 2),
        new double[] { 0, 12, 0, 0, 0 }, null);

    assertTrue(line.isLine());
    assertTrue(line.isMultipart());
    assertEquals(2, line.getNumParts()[0]);
    // Index 0 gives the whole shape, 5 + 2 + 2 = 9; index 1 gives the first part, the 3-4-5
    // segment.
    assertEquals(9.0, line.getLength(0), 1e-9);
    assertEquals(5.0, line.getLength(1), 1e-9);
    // The first segment climbs 12 in z: √(3² + 4² + 12²) = 13.
    assertEquals(13.0, line.get3DLength(1), 1e-9);
    assertArrayEquals(new double[] { 0.0, 12.0 }, line.getZRange(0), 1e-9);
    SgShapeEnvelope extent = line.getExtent(0);
    assertEquals(0.0, extent.getMinX(), 1e-9);
    assertEquals(12.0, extent.getMaxX(), 1e-9);
    assertEquals(4.0, extent.getMaxY(), 1e-9);
  }

  @Test
  void polygonWithHole() throws Exception
  {
    SgShape polygon = SgShape.create(ref());
    // One part of ten points holding two five-point rings, the outer square and the 2 x 2 hole.
    polygon.generatePolygon(10, 1, new int[] { 0 },
        points(0, 0, 10, 0, 10, 10, 0, 10, 0, 0, 2, 2, 2, 4, 4, 4, 4, 2, 2, 2),
        null, new double[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });

    assertTrue(polygon.isPolygon());
    // 100 - 4 = 96 for area, and 40 + 8 = 48 for the perimeter of both rings.
    assertEquals(96.0, polygon.getArea(0), 1e-9);
    assertEquals(48.0, polygon.getLength(0), 1e-9);
    assertEquals(10, polygon.getNumPoints(0, 0));
    // Index 1 of getNumParts counts rings, here the shell and the hole.
    assertEquals(2, polygon.getNumParts()[1]);
    assertArrayEquals(new double[] { 1.0, 10.0 }, polygon.getMRange(0), 1e-9);
    SgShapeEnvelope extent = polygon.getExtent(0);
    assertEquals(10.0, extent.getMaxX(), 1e-9);
    assertEquals(0.0, extent.getMinY(), 1e-9);
  }

  @Test
  void polygonRebuiltWithoutZOrMHolders() throws Exception
  {
    // The hole comes first, so the polygon is rebuilt ring by ring; callers such as projection
    // pass null z and m holders.
    IntArrayHolder parts = new IntArrayHolder();
    // Parts start at points 0 and 5; the first five points are the hole.
    parts.set(new int[] { 0, 5 }, 0);
    SimplePointArrayHolder xy = new SimplePointArrayHolder();
    xy.setArray(points(2, 2, 2, 4, 4, 4, 4, 2, 2, 2, 0, 0, 10, 0, 10, 10, 0, 10, 0, 0), 0);
    SgShape polygon = SgShape.create(ref());
    // buildPolyline reports success with 0, even with null z and m holders.
    assertEquals(0, ShapeBuilder.buildPolyline(10, 2, parts, xy, null, null, polygon));
    assertEquals(96.0, polygon.getArea(0), 1e-9);
    assertEquals(2, polygon.getNumParts()[1]);
  }

  @Test
  void subShapePoints() throws Exception
  {
    SgShape points = SgShape.create(ref());
    // Two points, no heights, measures 3 and 4: the result is a measured multipart point shape.
    points.subShapeGeneratePoint(2, points(1, 2, 5, 6), null, new double[] { 3, 4 });
    assertTrue(points.isPoint() && points.isMultipart() && points.isMeasured());
    // coords lists x, y and m for each point in turn.
    assertArrayEquals(new double[] { 1, 2, 3, 5, 6, 4 }, SgShapeOverlayTest.coords(points), 1e-9);
  }
}
