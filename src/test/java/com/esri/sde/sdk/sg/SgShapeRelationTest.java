/*
 * Parses WKT through SgShapeTextTest.read and checks the seven SgShape predicates, reporting the
 * ones that hold as a space-joined list so each case states the exact set. Further tests check the
 * relation bits of findRelation masked by 0x18c0, the boundary, interior and exterior matrix from
 * ShapeRelations, agreement between the predicates and SpatialRelate codes, one tokenizer case,
 * ring splitting, and the error codes for refused shapes.
 */
package com.esri.sde.sdk.sg;

import static com.esri.sde.sdk.sg.SgShapeTextTest.read;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * The relational tests between two shapes through SgShape's public methods.
 */
class SgShapeRelationTest
{
  static final String SQUARE = "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))";
  /**
   * The same square as SQUARE with a 2 by 2 hole spanning 2..4 on both axes.
   */
  static final String HOLE = "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2))";

  // isEqual, isWithin, isContaining, isTouching, isOverlapping, isCrossing, isDisjoint.
  static String tests(String first, String second) throws Exception
  {
    // The order of the results must match the names array below.
    SgShape a = read(first), b = read(second);
    boolean[] held = { SgShape.isEqual(a, b), SgShape.isWithin(a, b), SgShape.isContaining(a, b),
        SgShape.isTouching(a, b), SgShape.isOverlapping(a, b), SgShape.isCrossing(a, b), SgShape.isDisjoint(a, b) };
    StringBuilder out = new StringBuilder();
    String[] names = { "equal", "within", "contains", "touches", "overlaps", "crosses", "disjoint" };
    for (int i = 0; i < held.length; i++)
      if (held[i])
        out.append(out.length() == 0 ? "" : " ").append(names[i]);
    return out.toString();
  }

  @Test
  void pointAndPolygon() throws Exception
  {
    assertEquals("within", tests("POINT (3 7)", SQUARE));
    assertEquals("contains", tests(SQUARE, "POINT (3 7)"));
    assertEquals("touches", tests("POINT (10 5)", SQUARE));
    // (3 3) lies in the hole.
    assertEquals("disjoint", tests("POINT (3 3)", HOLE));
    // (6, 6) lies inside the square and outside the hole.
    assertEquals("within", tests("POINT (6 6)", HOLE));
  }

  @Test
  void polygons() throws Exception
  {
    // The same square, started at another corner and run the other way.
    assertEquals("equal within contains", tests(SQUARE, "POLYGON ((10 10, 10 0, 0 0, 0 10, 10 10))"));
    assertEquals("touches", tests(SQUARE, "POLYGON ((10 0, 20 0, 20 10, 10 10, 10 0))"));
    // Sharing only the corner (10, 10) still counts as touching.
    assertEquals("touches", tests(SQUARE, "POLYGON ((10 10, 20 10, 20 20, 10 20, 10 10))"));
    assertEquals("overlaps", tests(SQUARE, "POLYGON ((5 5, 15 5, 15 15, 5 15, 5 5))"));
    assertEquals("disjoint", tests(SQUARE, "POLYGON ((100 100, 110 100, 110 110, 100 110, 100 100))"));
    assertEquals("contains", tests(HOLE, "POLYGON ((5 5, 8 5, 8 8, 5 8, 5 5))"));
    // This square covers part of the hole and part of the solid ring, so it overlaps.
    assertEquals("overlaps", tests(HOLE, "POLYGON ((1 1, 3 1, 3 3, 1 3, 1 1))"));
  }

  @Test
  void lines() throws Exception
  {
    assertEquals("crosses", tests("LINESTRING (0 0, 10 10)", "LINESTRING (0 10, 10 0)"));
    assertEquals("touches", tests("LINESTRING (0 0, 5 5)", "LINESTRING (5 5, 10 0)"));
    // The collinear segments share X 4..6, and each also runs past the other.
    assertEquals("overlaps", tests("LINESTRING (0 0, 6 0)", "LINESTRING (4 0, 10 0)"));
    assertEquals("equal within contains", tests("LINESTRING (0 0, 6 0)", "LINESTRING (6 0, 0 0)"));
    assertEquals("disjoint", tests("LINESTRING (0 0, 6 0)", "LINESTRING (0 1, 6 1)"));
    // A line across the square's corners, one through it and one along its edge.
    assertEquals("within", tests("LINESTRING (0 0, 10 10)", SQUARE));
    assertEquals("crosses", tests("LINESTRING (-5 5, 5 5)", SQUARE));
    assertEquals("crosses", tests(SQUARE, "LINESTRING (-5 5, 15 5)"));
    // The line runs along the square's edge at X 0 and past it, meeting only the boundary.
    assertEquals("touches", tests("LINESTRING (0 -5, 0 15)", SQUARE));
    // The line passes through the hole between X 2 and 4, so it is partly outside the polygon.
    assertEquals("crosses", tests("LINESTRING (1 3, 5 3)", HOLE));
    // Through the hole's corners: partly in the hole, so not within.
    assertEquals("crosses", tests("LINESTRING (0 0, 10 10)", HOLE));
    assertEquals("crosses", tests(HOLE, "LINESTRING (1 1, 9 9)"));
  }

  @Test
  void findRelationAndTheMatrix() throws Exception
  {
    SgShape square = read(SQUARE), other = read("POLYGON ((5 5, 15 5, 15 15, 5 15, 5 5))");
    // Rows boundary, interior, exterior of the first shape; columns those of the second.
    int[][] overlap = { { 0, 1, 1 }, { 1, 2, 2 }, { 1, 2, 2 } };
    // The boundaries meet only at the points (10 5) and (5 10), which gives dimension 0 in the
    // corner entry.
    assertArrayEquals(overlap, ShapeRelations.matrix(square, other));
    int relation = SgShape.findRelation(square, other);
    // 0x80: the interiors meet; neither lies in the other (0x800, 0x1000) nor are they equal (0x40).
    assertEquals(0x80, relation & 0x18c0);

    // A point inside the square adds 0x800; with the shapes swapped, 0x1000 is set instead.
    assertEquals(0x800 | 0x80, SgShape.findRelation(read("POINT (3 7)"), square) & 0x18c0);
    assertEquals(0x1000 | 0x80, SgShape.findRelation(square, read("POINT (3 7)")) & 0x18c0);
    assertEquals(0x18c0, SgShape.findRelation(square, read(SQUARE)) & 0x18c0);

    // The second line starts on the boundary and ends inside; the first lies outside.
    SgShape lines = read("MULTILINESTRING ((-20 -20, -15 -15), (0 5, 2 5, 3 1, 4 4))");
    // -1 marks an empty meeting: the square's boundary never meets the interior of the lines.
    assertArrayEquals(new int[][] { { 0, -1, 1 }, { 0, 1, 2 }, { 0, 1, 2 } }, ShapeRelations.matrix(square, lines));
  }

  @Test
  void predicatesAgreeWithTheNamedRelationCodes() throws Exception
  {
    String[] shapes = { SQUARE, HOLE, "POINT (3 7)", "POINT (3 3)", "POLYGON ((5 5, 15 5, 15 15, 5 15, 5 5))",
        "POLYGON ((10 10, 10 0, 0 0, 0 10, 10 10))", "LINESTRING (1 1, 9 9)", "LINESTRING (0 0, 10 10)",
        "LINESTRING (50 50, 60 60)" };
    // Every ordered pair is checked, including each shape with itself.
    for (String first : shapes)
      for (String second : shapes)
      {
        SgShape a = read(first), b = read(second);
        String pair = first + " / " + second;
        // The expected values pair code 9 with isWithin, 10 with isContaining, 15 with isEqual and
        // 0 with not disjoint.
        assertEquals(SgShape.isWithin(a, b), relate(a, b, 9), pair);
        assertEquals(SgShape.isContaining(a, b), relate(a, b, 10), pair);
        assertEquals(SgShape.isEqual(a, b), relate(a, b, 15), pair);
        assertEquals(!SgShape.isDisjoint(a, b), relate(a, b, 0), pair);
      }
  }

  @Test
  void notEqualIsOneToken()
  {
    DecodeState state = new DecodeState();
    state.tables = new IntHolder[4];
    // NOT EQUAL is read as a single token, so the offset advances by one and fills only the first
    // table entry.
    assertEquals(0, RelateCompiler.tokenize("NOT EQUAL".toCharArray(), state));
    assertEquals(1, state.offset);
    assertEquals(38, state.tables[0].value);
  }

  static boolean relate(SgShape a, SgShape b, int code)
  {
    StagedShape state = new StagedShape();
    state.shape = a;
    // Wraps a in a StagedShape with a fresh Mask and matrix; a relate result of 0 means the
    // relation holds.
    return SpatialRelate.relate(state, b, code, new Mask(), new int[3][3], true) == 0;
  }

  @Test
  void inclusionBecomesARing() throws Exception
  {
    // The ring touches itself at (5 10), where a notch of area 2 is cut into it.
    SgShape polygon = read("POLYGON ((0 0, 10 0, 10 10, 5 10, 6 8, 4 8, 5 10, 0 10, 0 0))");
    SgShape.inclusionsToRings(polygon);
    assertEquals(2, polygon.getNumParts()[1]);
    // The notch is a triangle with base 2 and height 2, so its area is 2 and the polygon keeps 100
    // - 2 = 98.
    assertEquals(10, polygon.getNumPoints(0, 0));
    assertEquals(98.0, polygon.getArea(0), 1e-9);
  }

  @Test
  void shapesOnOtherReferencesAreRefused() throws Exception
  {
    SgCoordRef other = SgCoordRef.create();
    other.setXY(0, 0, 10);
    SgShape point = SgShape.create(other);
    point.generatePoint(1, SgShapeBuildTest.points(3, 7), null, null);
    // A point on a reference set differently from the square's is refused with -2020; findRelation
    // against a shape that was created but never given geometry fails with -2006.
    assertEquals(-2020, assertThrows(SgException.class, () -> SgShape.isWithin(point, read(SQUARE))).getCode());
    assertEquals(-2006, assertThrows(SgException.class, () -> SgShape.findRelation(read(SQUARE),
        SgShape.create(SgShapeBuildTest.ref()))).getCode());
  }
}
