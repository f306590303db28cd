/*
 * Checks intersect, union, difference, symmetricalDifference and overlay on squares, holed
 * polygons, lines with and without measures or heights, and multipoints. Results are compared
 * through areas, lengths and flat coordinate lists. The ref, square, line and coords helpers serve
 * the clip, measure and edit tests too. overlay returns an ArrayList whose slots the tests read by
 * index: 1 and 3 hold the pieces of the first shape outside and inside the second.
 */
package com.esri.sde.sdk.sg;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * Intersection, union, difference, symmetric difference and overlay of shapes through
 * SgShape's public methods.
 */
class SgShapeOverlayTest
{
  /**
   * Sets x, y and m with origin -1000 and 1000, the same as SgShapeBuildTest.ref but with no z
   * range.
   */
  static SgCoordRef ref() throws Exception
  {
    SgCoordRef ref = SgCoordRef.create();
    ref.setXY(-1000.0, -1000.0, 1000.0);
    ref.setM(-1000.0, 1000.0);
    return ref;
  }

  /**
   * Fills a new shape in ref with the rectangle (minX, minY)-(maxX, maxY).
   */
  static SgShape square(SgCoordRef ref, double minX, double minY, double maxX, double maxY) throws Exception
  {
    SgShape square = SgShape.create(ref);
    square.generateRectangle(new SgShapeEnvelope(minX, minY, maxX, maxY));
    return square;
  }

  /**
   * A one-part line through the xy pairs. measures may be null for an unmeasured line, or one
   * value per point.
   */
  static SgShape line(SgCoordRef ref, double[] measures, double... xy) throws Exception
  {
    SgShape line = SgShape.create(ref);
    line.generateLine(xy.length / 2, 1, new int[] { 0 }, SgShapeBuildTest.points(xy), null, measures);
    return line;
  }

  /**
   * The x, y (and m, when measured) of every point, separators left out.
   */
  static double[] coords(SgShape shape) throws Exception
  {
    // Counts every point of the shape across all parts.
    int count = shape.getNumPoints(0, 0);
    SgSimpleShapePoint[] points = new SgSimpleShapePoint[count];
    double[] z = new double[count];
    double[] m = new double[count];
    // The part and ring offset arrays are sized from getNumParts; only the points and measures are
    // read afterwards.
    shape.getAllPoints(new SgRotationType(0), new int[shape.getNumParts()[0]], new int[shape.getNumParts()[1]], points,
        z, m);
    boolean measured = shape.isMeasured();
    // Three values per point when measured, for example 5, 8, 40 for (5,8) with measure 40, and
    // two otherwise.
    double[] values = new double[count * (measured ? 3 : 2)];
    for (int i = 0, k = 0; i < count; i++)
    {
      values[k++] = points[i].getX();
      values[k++] = points[i].getY();
      if (measured)
        values[k++] = m[i];
    }
    return values;
  }

  @Test
  void overlappingSquares() throws Exception
  {
    SgCoordRef ref = ref();
    // 10 x 10 squares overlapping in the 5 x 5 square (5,5)-(10,10).
    SgShape a = square(ref, 0, 0, 10, 10);
    SgShape b = square(ref, 5, 5, 15, 15);

    SgShape[] common = SgShape.intersect(a, b);
    // Two overlapping squares give one piece of 5 x 5.
    assertEquals(1, common.length);
    assertEquals(25.0, common[0].getArea(0), 1e-6);
    SgShapeEnvelope extent = common[0].getExtent(0);
    assertEquals(5.0, extent.getMinX(), 1e-6);
    assertEquals(10.0, extent.getMaxY(), 1e-6);
    // 100 + 100 - 25 = 175, and each difference keeps 100 - 25 = 75.
    assertEquals(175.0, SgShape.union(a, b).getArea(0), 1e-6);
    assertEquals(75.0, SgShape.difference(a, b).getArea(0), 1e-6);
    assertEquals(75.0, SgShape.difference(b, a).getArea(0), 1e-6);
    SgShape both = SgShape.symmetricalDifference(a, b);
    // Two L-shaped pieces of 75 each.
    assertEquals(150.0, both.getArea(0), 1e-6);
    assertEquals(2, both.getNumParts()[0]);
    // The inputs are left as they were.
    assertEquals(100.0, a.getArea(0), 1e-6);
    assertEquals(10.0, a.getExtent(0).getMaxX(), 1e-6);
  }

  @Test
  void disjointSquares() throws Exception
  {
    SgCoordRef ref = ref();
    SgShape a = square(ref, 0, 0, 10, 10);
    SgShape far = square(ref, 50, 50, 60, 60);

    // Disjoint shapes intersect in an empty array.
    assertEquals(0, SgShape.intersect(a, far).length);
    SgShape union = SgShape.union(a, far);
    // Two separate squares of 100 each, with an extent reaching x = 60.
    assertEquals(200.0, union.getArea(0), 1e-6);
    assertEquals(60.0, union.getExtent(0).getMaxX(), 1e-6);
    // The union's extent is its own: a keeps its extent.
    assertEquals(10.0, a.getExtent(0).getMaxX(), 1e-6);
    assertEquals(100.0, SgShape.difference(a, far).getArea(0), 1e-6);
  }

  @Test
  void squareWithHole() throws Exception
  {
    SgCoordRef ref = ref();
    // 10 x 10 square with a 6 x 6 hole (area 64); the other square covers (5,0)-(10,5) of it,
    // 9 of which lie in the hole.
    SgShape holed = SgShape.create(ref);
    holed.generatePolygon(10, 1, new int[] { 0 },
        SgShapeBuildTest.points(0, 0, 10, 0, 10, 10, 0, 10, 0, 0, 2, 2, 2, 8, 8, 8, 8, 2, 2, 2), null, null);
    SgShape b = square(ref, 5, -5, 15, 5);

    assertEquals(16.0, SgShape.intersect(holed, b)[0].getArea(0), 1e-6);
    // 64 - 16 = 48.
    assertEquals(48.0, SgShape.difference(holed, b).getArea(0), 1e-6);
    // 48 from the holed square plus b's 100 - 16 = 84.
    assertEquals(132.0, SgShape.symmetricalDifference(holed, b).getArea(0), 1e-6);
  }

  @Test
  void lineSplitBySquare() throws Exception
  {
    SgCoordRef ref = ref();
    // The line x + y = 13 enters the square (0,0)-(10,10) at (3,10) and leaves it at (10,3);
    // its measures run from 0 to 110, so they are 20 and 90 there.
    SgShape line = line(ref, new double[] { 0, 110 }, 1, 12, 12, 1);
    SgShape square = square(ref, 0, 0, 10, 10);

    // The line is split against the square's boundary; slot 0 holds the Integer 1.
    ArrayList result = SgShape.overlay(line, square);
    assertEquals(1, ((Integer) result.get(0)).intValue());
    SgShape outside = (SgShape) result.get(1);
    // The two outside pieces are (1,12)-(3,10) and (10,3)-(12,1), with crossing measures added.
    assertEquals(2, outside.getNumParts()[0]);
    assertArrayEquals(new double[] { 1, 12, 0, 3, 10, 20, 10, 3, 90, 12, 1, 110 }, coords(outside), 1e-6);
    SgShape inside = ((SgShape[]) result.get(3))[0];
    assertArrayEquals(new double[] { 3, 10, 20, 10, 3, 90 }, coords(inside), 1e-6);
    // From (3,10) to (10,3): √(49 + 49).
    assertEquals(Math.sqrt(98), inside.getLength(0), 1e-6);
    // Slot 2 is an empty shape here.
    assertEquals(0, ((SgShape) result.get(2)).getNumPoints(0, 0));

    assertEquals(Math.sqrt(98), SgShape.intersect(line, square)[0].getLength(0), 1e-6);
    // The two outside pieces are √(4 + 4) each.
    assertEquals(2 * Math.sqrt(8), SgShape.difference(line, square).getLength(0), 1e-6);
  }

  @Test
  void lineSplitByLine() throws Exception
  {
    SgCoordRef ref = ref();
    SgShape first = line(ref, null, 0, 0, 10, 0);
    SgShape second = line(ref, null, 5, 0, 15, 0);

    // The lines share (5,0)-(10,0).
    SgShape[] common = SgShape.intersect(first, second);
    assertArrayEquals(new double[] { 5, 0, 10, 0 }, coords(common[0]), 1e-6);
    assertArrayEquals(new double[] { 0, 0, 5, 0 }, coords(SgShape.difference(first, second)), 1e-6);
    // 5 on each side of the shared stretch; the union runs from 0 to 15.
    assertEquals(10.0, SgShape.symmetricalDifference(first, second).getLength(0), 1e-6);
    assertEquals(15.0, SgShape.union(first, second).getLength(0), 1e-6);

    // A crossing line gives the crossing point (5,5).
    SgShape crossing = line(ref, null, 0, 5, 10, 5);
    SgShape upright = line(ref, null, 5, 0, 5, 10);
    SgShape[] point = SgShape.intersect(crossing, upright);
    assertEquals(1, point.length);
    assertTrue(point[0].isPoint());
    assertArrayEquals(new double[] { 5, 5 }, coords(point[0]), 1e-6);
  }

  @Test
  void linesWithZ() throws Exception
  {
    // Crossing segments meet at (5,5), where both have z 5.
    SgShape[] cross = SgShape.intersect(SgShapeTextTest.read("LINESTRING Z (0 0 0, 10 10 10)"),
        SgShapeTextTest.read("LINESTRING Z (0 10 5, 10 0 5)"));
    assertEquals("POINT Z ( 5. 5. 5.)", SgShapeTextTest.write(cross[0]));
    // A segment lying inside another keeps its own heights at both ends, also when the
    // containing segment is not the line's first.
    for (String line : new String[] { "LINESTRING Z (0 0 0, 10 0 10)", "LINESTRING Z (-5 5 7, 0 0 0, 10 0 10)" })
    {
      SgShape[] inside = SgShape.intersect(SgShapeTextTest.read(line),
          SgShapeTextTest.read("LINESTRING Z (2 0 2, 6 0 6)"));
      assertEquals("LINESTRING Z ( 2. 0. 2., 6. 0. 6.)", SgShapeTextTest.write(inside[0]));
    }
    // A steep segment running up and right holds (0 2)-(0 3) on the grid, as it does run down.
    SgShape[] steep = SgShape.intersect(SgShapeTextTest.read("LINESTRING Z (0 0 0, 0.001 10 0)"),
        SgShapeTextTest.read("LINESTRING Z (0 2 0, 0 3 0)"));
    assertEquals(1, steep.length);
    assertEquals("LINESTRING Z ( 0. 2. 0., 0. 3. 0.)", SgShapeTextTest.write(steep[0]));
  }

  @Test
  void lineSplitAtManyPlaces() throws Exception
  {
    SgCoordRef ref = ref();
    // 5000 vertices zigzagging 0.1 up and down; 1000 of its steps lie in the square.
    double[] xy = new double[10000];
    for (int i = 0; i < 5000; i++)
    {
      xy[2 * i] = i * 0.1;
      xy[2 * i + 1] = (i % 2) * 0.1;
    }
    // Steps with x between 100 and 200 lie in the square: 1000 of them.
    ArrayList result = SgShape.overlay(line(ref, null, xy), square(ref, 100, -5, 200, 5));
    assertEquals(1000 * Math.sqrt(0.02), ((SgShape[]) result.get(3))[0].getLength(0), 1e-6);

    // A comb of ten slots, whose edges each of the 29 legs of a zigzag crosses 22 times.
    StringBuilder comb = new StringBuilder("POLYGON ((0 0, 100 0");
    // The slots are 2 wide, at x 4 to 6, 14 to 16 and so on, from y 10 up to the top at y 50. Each
    // leg crosses x = 0, the slanted edge from (100,0) to (96,50) and both sides of the ten slots.
    for (int k = 9; k >= 0; k--)
      comb.append(", " + (k * 10 + 6) + " 50, " + (k * 10 + 6) + " 10, " + (k * 10 + 4) + " 10, " + (k * 10 + 4) + " 50");
    // Thirty vertices alternating between x = -1 and x = 101, rising 1 per leg from y 11 to 40.
    StringBuilder zigzag = new StringBuilder("LINESTRING (-1 11");
    for (int i = 1; i < 30; i++)
      zigzag.append(", " + (i % 2 == 1 ? 101 : -1) + " " + (11 + i));
    SgShape legs = SgShapeTextTest.read(zigzag + ")");
    result = SgShape.overlay(legs, SgShapeTextTest.read(comb + ", 0 50, 0 0))"));
    double inside = ((SgShape[]) result.get(3))[0].getLength(0);
    // Crossings fall on the 0.001 grid, which changes the lengths a little.
    assertEquals(legs.getLength(0), inside + ((SgShape) result.get(1)).getLength(0), 1e-3);
    // The slots take about a fifth of the width, so most of each leg stays inside.
    assertTrue(inside > 0.7 * legs.getLength(0), "" + inside);

    // A chord from boundary to boundary runs through the inside.
    result = SgShape.overlay(line(ref, null, -5, 5, 0, 5, 10, 5, 15, 5), square(ref, 0, 0, 10, 10));
    assertArrayEquals(new double[] { 0, 5, 10, 5 }, coords(((SgShape[]) result.get(3))[0]), 1e-6);
    assertEquals(10.0, ((SgShape) result.get(1)).getLength(0), 1e-6);
  }

  @Test
  void points() throws Exception
  {
    SgCoordRef ref = ref();
    SgShape points = SgShape.create(ref);
    points.generatePoint(3, SgShapeBuildTest.points(1, 1, 20, 20, 5, 5), null, null);
    SgShape others = SgShape.create(ref);
    others.generatePoint(2, SgShapeBuildTest.points(1, 1, 7, 7), null, null);

    assertArrayEquals(new double[] { 1, 1, 5, 5 }, coords(SgShape.intersect(points, square(ref, 0, 0, 10, 10))[0]),
        1e-6);
    // Three points and two, sharing (1,1), join into four.
    assertEquals(4, SgShape.union(points, others).getNumPoints(0, 0));
  }

  @Test
  void errors() throws Exception
  {
    SgShape a = square(ref(), 0, 0, 10, 10);
    SgCoordRef other = SgCoordRef.create();
    // A different origin and scale from ref(), so operations across the two give -2020.
    other.setXY(-500.0, -500.0, 100.0);
    SgShape b = square(other, 5, 5, 15, 15);

    assertEquals(-2020, assertThrows(SgException.class, () -> SgShape.intersect(a, b)).getCode());
    assertEquals(-2020, assertThrows(SgException.class, () -> SgShape.union(a, b)).getCode());
    assertEquals(-2020, assertThrows(SgException.class, () -> SgShape.overlay(a, b)).getCode());
    SgShape line = line(ref(), null, 0, 0, 10, 0);
    // Only shapes of one kind are joined.
    assertEquals(-2006, assertThrows(SgException.class, () -> SgShape.union(a, line)).getCode());
    assertEquals(-2006, assertThrows(SgException.class, () -> SgShape.symmetricalDifference(a, line)).getCode());
    // A polygon is not split by a line.
    assertEquals(-2006, assertThrows(SgException.class, () -> SgShape.overlay(a, line)).getCode());
    // Intersecting with an empty shape gives an empty array, not an error.
    assertEquals(0, SgShape.intersect(a, SgShape.create(ref())).length);
  }
}
