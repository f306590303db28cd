/*
 * Clips a polygon, a measured line and a multipoint to envelopes through SgShape.clip and compares
 * areas, extents and coordinates with values worked by hand. It takes its shapes and coordinate
 * lists from the SgShapeOverlayTest helpers.
 */
package com.esri.sde.sdk.sg;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Shapes clipped to an envelope through SgShape.clip.
 */
class SgShapeClipTest
{
  @Test
  void squareClippedByEnvelope() throws Exception
  {
    SgCoordRef ref = SgShapeOverlayTest.ref();
    SgShape square = SgShapeOverlayTest.square(ref, 0, 0, 10, 10);

    // (2,3)-(20,8) keeps the strip (2,3)-(10,8) of the square.
    SgShape clipped = square.clip(new SgShapeEnvelope(2, 3, 20, 8));
    assertTrue(clipped.isPolygon());
    // The kept strip is 8 wide and 5 high: 40.
    assertEquals(40.0, clipped.getArea(0), 1e-6);
    SgShapeEnvelope extent = clipped.getExtent(0);
    assertEquals(2.0, extent.getMinX(), 1e-6);
    assertEquals(3.0, extent.getMinY(), 1e-6);
    assertEquals(10.0, extent.getMaxX(), 1e-6);
    assertEquals(8.0, extent.getMaxY(), 1e-6);

    // An envelope around the whole square keeps all 100; one that misses the square gives a nil
    // shape.
    assertEquals(100.0, square.clip(new SgShapeEnvelope(-20, -30, 40, 80)).getArea(0), 1e-6);
    assertTrue(square.clip(new SgShapeEnvelope(20, 30, 40, 80)).isNil());
  }

  @Test
  void lineAndPointsClipped() throws Exception
  {
    SgCoordRef ref = SgShapeOverlayTest.ref();
    // x + y = 13 crosses y = 8 at (5,8) and y = 3 at (10,3); the measures there are 40 and 90.
    SgShape line = SgShapeOverlayTest.line(ref, new double[] { 0, 110 }, 1, 12, 12, 1);
    SgShape clipped = line.clip(new SgShapeEnvelope(2, 3, 20, 8));
    assertArrayEquals(new double[] { 5, 8, 40, 10, 3, 90 }, SgShapeOverlayTest.coords(clipped), 1e-6);

    SgShape points = SgShape.create(ref);
    // (20,20) lies outside the 6 x 6 envelope and drops out; the other two points are kept in
    // order.
    points.generatePoint(3, SgShapeBuildTest.points(1, 1, 20, 20, 5, 5), null, null);
    assertArrayEquals(new double[] { 1, 1, 5, 5 },
        SgShapeOverlayTest.coords(points.clip(new SgShapeEnvelope(0, 0, 6, 6))), 1e-6);
  }
}
