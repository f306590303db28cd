/*
 * Finds points and stretches by measure on a measured line and a measured multipoint, and
 * densifies a line by measure into a caller's shape. The line helper gives measure 0 to 10 along
 * the first segment and 10 to 30 along the second. Each test builds a fresh line, so results
 * depend only on these measures. Errors cover unmeasured input, a step below the measure
 * resolution and a read-only result.
 */
package com.esri.sde.sdk.sg;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Points and stretches found by measure along a measured line, and a line densified by
 * measure, through SgShape's public methods.
 */
class SgShapeMeasureTest
{
  /**
   * Sets only x, y and m; no z range is set.
   */
  static SgCoordRef ref() throws Exception
  {
    SgCoordRef ref = SgCoordRef.create();
    ref.setXY(-1000.0, -1000.0, 1000.0);
    // Measures are stored in hundredths from -50.
    ref.setM(-50.0, 100.0);
    return ref;
  }

  /**
   * (0,0)-(10,0)-(10,10) with measures 0, 10 and 30: one unit of measure per unit of length on
   * the first segment and two on the second.
   */
  static SgShape line() throws Exception
  {
    SgShape line = SgShape.create(ref());
    line.generateLine(3, 1, new int[] { 0 }, SgShapeBuildTest.points(0, 0, 10, 0, 10, 10), null,
        new double[] { 0, 10, 30 });
    return line;
  }

  @Test
  void findAlong() throws Exception
  {
    // On the first segment measure equals x, so 4.5 lies at (4.5,0).
    SgShape[] found = line().findAlong(4.5);
    assertEquals(1, found.length);
    assertTrue(found[0].isPoint());
    assertArrayEquals(new double[] { 4.5, 0, 4.5 }, SgShapeOverlayTest.coords(found[0]), 1e-6);

    // Measure 20 lies halfway up the second segment.
    assertArrayEquals(new double[] { 10, 5, 20 }, SgShapeOverlayTest.coords(line().findAlong(20)[0]), 1e-6);
    // 40 lies beyond the last measure, 30, so nothing is found.
    assertEquals(0, line().findAlong(40).length);
  }

  @Test
  void findBetween() throws Exception
  {
    // From measure 5 at (5,0) round the corner to measure 20 at (10,5); the order of the bounds
    // does not matter.
    SgShape[] found = line().findBetween(20, 5);
    assertEquals(1, found.length);
    assertTrue(found[0].isLine());
    // The corner (10,0) with measure 10 stays in the stretch.
    assertArrayEquals(new double[] { 5, 0, 5, 10, 0, 10, 10, 5, 20 }, SgShapeOverlayTest.coords(found[0]), 1e-6);
    // 5 along the first segment plus 5 up the second.
    assertEquals(10.0, found[0].getLength(0), 1e-6);
  }

  @Test
  void pointsByMeasure() throws Exception
  {
    // A multipoint keeps the points whose measure lies between the two.
    SgShape points = SgShape.create(ref());
    // Measures 3, 6 and 9; only 6 and 9 lie between 5 and 10.
    points.generatePoint(3, SgShapeBuildTest.points(1, 1, 2, 5, 7, 3), null, new double[] { 3, 6, 9 });
    SgShape[] found = points.findBetween(5, 10);
    assertEquals(1, found.length);
    assertArrayEquals(new double[] { 2, 5, 6, 7, 3, 9 }, SgShapeOverlayTest.coords(found[0]), 1e-6);
    // No point has measure 4 exactly, so nothing is found.
    assertEquals(0, points.findAlong(4).length);
  }

  @Test
  void interpolateByMeasures() throws Exception
  {
    // Each segment gets a point every 8 measures from its first vertex: 8 on the first segment,
    // 18 and 26 on the second.
    SgShape result = SgShape.create(ref());
    line().interpolateByMeasures(8, result);
    assertTrue(result.isLine());
    // On the second segment measure 18 lies (18 - 10) / 20 · 10 = 4 up, at (10,4), and 26 lies at
    // (10,8); both vertices stay.
    assertArrayEquals(new double[] { 0, 0, 0, 8, 0, 8, 10, 0, 10, 10, 4, 18, 10, 8, 26, 10, 10, 30 },
        SgShapeOverlayTest.coords(result), 1e-6);
  }

  @Test
  void errors() throws Exception
  {
    // A line with no measures gives -2006 for every measure call.
    SgShape plain = SgShapeOverlayTest.line(SgShapeOverlayTest.ref(), null, 0, 0, 10, 0);
    assertEquals(-2006, assertThrows(SgException.class, () -> plain.findAlong(1)).getCode());
    assertEquals(-2006, assertThrows(SgException.class, () -> plain.findBetween(1, 2)).getCode());
    SgShape result = SgShape.create(ref());
    assertEquals(-2006, assertThrows(SgException.class, () -> plain.interpolateByMeasures(1, result)).getCode());
    // A step smaller than the measure resolution (0.01) would never advance.
    assertEquals(-2002, assertThrows(SgException.class, () -> line().interpolateByMeasures(0.001, result)).getCode());
    // A read-only result shape gives -2036.
    result.setReadOnly(true);
    assertEquals(-2036, assertThrows(SgException.class, () -> line().interpolateByMeasures(8, result)).getCode());
  }
}
