/*
 * Exercises editing the parts of a multipart shape and converting shapes between kinds, with every
 * shape built from well-known text by the shared read helper and checked through coords, lengths
 * and areas. The edit test runs one shape through a chain of steps, so each assertion depends on
 * the part order that the earlier steps left behind. Part numbers used here start at 1. A
 * read-only shape refuses every edit and keeps its parts.
 */
package com.esri.sde.sdk.sg;

import static com.esri.sde.sdk.sg.SgShapeEditTest.code;
import static com.esri.sde.sdk.sg.SgShapeOverlayTest.coords;
import static com.esri.sde.sdk.sg.SgShapeTextTest.read;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Parts added, inserted, replaced and deleted, and shapes turned into other kinds,
 * through SgShape's public methods.
 */
class SgShapePartTest
{
  @Test
  void insertReplaceAndDeletePart() throws Exception
  {
    SgShape lines = read("MULTILINESTRING ((0 0, 3 4), (10 0, 10 2, 12 2))");
    // insertPart is called on the new part and takes the target as its argument; position 2 puts
    // it between the two existing parts, as the coords show.
    read("LINESTRING (20 0, 20 1)").insertPart(2, lines);
    assertEquals(3, lines.getNumParts()[0]);
    assertArrayEquals(new double[] { 0, 0, 3, 4, 20, 0, 20, 1, 10, 0, 10, 2, 12, 2 }, coords(lines));
    // The part lengths are 5 for the 3-4-5 segment, 1 for the inserted part and 2 + 2 for the last
    // part.
    assertEquals(5.0 + 1.0 + 4.0, lines.getLength(0), 1e-9);

    // Replacing part 1 swaps only the first part's points and leaves the other two parts in place.
    read("LINESTRING (5 5, 5 8)").replacePart(1, lines);
    assertArrayEquals(new double[] { 5, 5, 5, 8, 20, 0, 20, 1, 10, 0, 10, 2, 12, 2 }, coords(lines));

    // Part 2 is still the inserted (20 0, 20 1) part, so deleting it brings the shape back to two
    // parts.
    lines.deletePart(2);
    assertEquals(2, lines.getNumParts()[0]);
    assertArrayEquals(new double[] { 5, 5, 5, 8, 10, 0, 10, 2, 12, 2 }, coords(lines));

    // addPart appends at the end, so the new segment becomes part 3 and the old last part moves to
    // position 2.
    SgShape.addPart(read("LINESTRING (30 30, 31 31)"), lines, true);
    assertEquals(3, lines.getNumParts()[0]);
    assertArrayEquals(new double[] { 10, 0, 10, 2, 12, 2 }, coords(lines.generateFromPart(2)));
    assertArrayEquals(new double[] { 30, 30, 31, 31 }, coords(lines.generateFromPart(3)));

    lines.makeNil();
    assertTrue(lines.isNil());
  }

  @Test
  void typeConversion() throws Exception
  {
    SgShape polygon = read("POLYGON ((0 0, 4 0, 4 4, 0 4, 0 0))");
    SgShape line = polygon.asLine();
    assertTrue(line.isLine());
    assertEquals(16.0, line.getLength(0), 1e-9);
    assertEquals(0.0, line.getArea(0), 1e-9);

    SgShape points = polygon.asPoint();
    assertTrue(points.isPoint());
    assertArrayEquals(new double[] { 0, 0, 4, 0, 4, 4, 0, 4 }, coords(points));

    SgShape back = line.asPolygon();
    assertTrue(back.isPolygon());
    assertEquals(16.0, back.getArea(0), 1e-9);

    SgShape simple = read("LINESTRING (0 0, 3 4, 6 0)").asSimpleLine();
    assertTrue(simple.isSimpleLine());
    assertEquals(10.0, simple.getLength(0), 1e-9);
  }

  @Test
  void partsProjectOneByOne() throws Exception
  {
    // Equidistant cylindrical has no horizon, so each part is projected whole.
    SgCoordRef projected = SgShapeProjectTest.ref("PROJCS[\"Plate\"," + SgShapeProjectTest.NAD83
        + ",PROJECTION[\"Equidistant_Cylindrical\"],PARAMETER[\"False_Easting\",0.0],PARAMETER[\"False_Northing\",0.0],"
        + "PARAMETER[\"Central_Meridian\",0.0],PARAMETER[\"Standard_Parallel_1\",0.0],UNIT[\"Meter\",1.0]]", -1e7, 1000.0);
    SgShape lines = SgShape.create(SgShapeProjectTest.ref(SgShapeProjectTest.NAD83, -400.0, 1e9));
    // Four points in two parts: offsets 0 and 2 start the parts at (1 1) and (3 1), with two
    // points each.
    lines.generateLine(4, 2, new int[] { 0, 2 }, SgShapeBuildTest.points(1, 1, 1, 2, 3, 1, 3, 2), null, null);
    SgShape both = lines.changeCoordRef(projected, null);
    assertEquals(2, both.getNumParts()[0]);
    double[] first = coords(lines.generateFromPart(1).changeCoordRef(projected, null));
    double[] second = coords(lines.generateFromPart(2).changeCoordRef(projected, null));
    // Projecting the whole shape must give the concatenation of the parts projected separately, in
    // part order.
    assertArrayEquals(new double[] { first[0], first[1], first[2], first[3], second[0], second[1], second[2], second[3] },
        coords(both), 1e-6);
  }

  @Test
  void errorPaths() throws Exception
  {
    SgShape lines = read("MULTILINESTRING ((0 0, 3 4), (10 0, 10 2, 12 2))");
    SgShape part = read("LINESTRING (20 0, 20 1)");
    // On this two-part shape, inserting at 3 and deleting at 0 both give -2005, while position 2
    // worked above.
    assertEquals(-2005, code(() -> part.insertPart(3, lines)));
    assertEquals(-2005, code(() -> lines.deletePart(0)));
    // Putting a point into a line shape gives its own code, -2007, rather than the position code.
    assertEquals(-2007, code(() -> read("POINT (1 1)").insertPart(1, lines)));
    // From here on every edit gives -2036.
    lines.setReadOnly(true);
    assertEquals(-2036, code(() -> part.replacePart(1, lines)));
    assertEquals(-2036, code(() -> lines.deletePart(1)));
    assertEquals(-2036, code(() -> SgShape.addPart(part, lines, true)));
    assertEquals(-2036, code(() -> lines.makeNil()));
    // None of the refused calls changed the shape: it still has both parts.
    assertEquals(2, lines.getNumParts()[0]);
  }
}
