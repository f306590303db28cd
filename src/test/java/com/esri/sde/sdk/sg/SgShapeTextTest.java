/*
 * Writes shapes as well-known text and reads them back, checking kind, measures, areas and errors.
 * read parses text on the shared reference with a type mask of 0; write sizes its buffer with
 * getTextSize and writes in mode 0. polygonWithHole builds the square with a hole directly, so the
 * text writer and reader are checked against a shape that did not come from text. The round trips
 * compare the shapes with isEqual and the texts of a second write.
 */
package com.esri.sde.sdk.sg;

import static com.esri.sde.sdk.sg.SgShapeBuildTest.points;
import static com.esri.sde.sdk.sg.SgShapeBuildTest.ref;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Shapes written as well-known text and read back through SgShape's public methods.
 */
class SgShapeTextTest
{
  /**
   * A type mask of 0 takes every kind here, unlike the mask of 4 at the end of the file; a parse
   * error comes out as an SgException.
   */
  static SgShape read(String text) throws Exception
  {
    SgShape shape = SgShape.create(ref());
    shape.fromText(0, text, null);
    return shape;
  }

  static String write(SgShape shape) throws Exception
  {
    // The buffer size comes from getTextSize, which the round-trip test shows is never less than
    // the text written.
    return shape.toText(shape.getTextSize(), 0);
  }

  static SgShape polygonWithHole(double[] z, double[] m) throws Exception
  {
    SgShape polygon = SgShape.create(ref());
    // One part holds both rings: ten points at offset 0, the closed outer square and then the
    // closed 2 by 2 hole. The optional z and m arrays, when given, hold one value per point in the
    // same order.
    polygon.generatePolygon(10, 1, new int[] { 0 },
        points(0, 0, 10, 0, 10, 10, 0, 10, 0, 0, 2, 2, 2, 4, 4, 4, 4, 2, 2, 2), z, m);
    return polygon;
  }

  @Test
  void polygonWithHoleRoundTrip() throws Exception
  {
    SgShape polygon = polygonWithHole(null, null);
    String text = write(polygon);
    assertTrue(text.startsWith("POLYGON (("), text);
    assertTrue(text.length() <= polygon.getTextSize());

    SgShape back = read(text);
    assertTrue(back.isPolygon());
    assertEquals(96.0, back.getArea(0), 1e-6);
    // Index 1 counts rings, so the hole survives the text form as a second ring of the single
    // part.
    assertEquals(2, back.getNumParts()[1]);
    assertTrue(SgShape.isEqual(polygon, back));
    // The second write must give the first text again, so the output stays the same from one round
    // trip to the next.
    assertEquals(text, write(back));
  }

  @Test
  void everyKindRoundTrips() throws Exception
  {
    String[] texts = { "POINT (3.5 4.25)", "MULTIPOINT (1 1, 2 5, 7 3)", "LINESTRING (0 0, 3 4, 6 0)",
        "MULTILINESTRING ((0 0, 3 4), (10 0, 10 2, 12 2))",
        "MULTIPOLYGON (((0 0, 4 0, 4 4, 0 4, 0 0)), ((10 10, 14 10, 14 14, 10 14, 10 10)))" };
    String[] kinds = { "POINT", "MULTIPOINT", "LINESTRING", "MULTILINESTRING", "MULTIPOLYGON" };
    for (int i = 0; i < texts.length; i++)
    {
      SgShape shape = read(texts[i]);
      String text = write(shape);
      assertTrue(text.startsWith(kinds[i] + " ("), text);
      assertTrue(SgShape.isEqual(shape, read(text)), text);
    }
    // (0 0, 3 4, 6 0) is two 3-4-5 segments, 5 + 5.
    assertEquals(10.0, read(texts[2]).getLength(0), 1e-6);
    assertTrue(read(texts[3]).isMultipart());
    // Two 4 by 4 squares give 16 + 16.
    assertEquals(32.0, read(texts[4]).getArea(0), 1e-6);
  }

  @Test
  void zAndMeasuresRoundTrip() throws Exception
  {
    SgShape polygon = polygonWithHole(new double[] { 1, 2, 3, 4, 1, 5, 6, 7, 8, 5 },
        new double[] { 10, 20, 30, 40, 10, 50, 60, 70, 80, 50 });
    String text = write(polygon);
    assertTrue(text.startsWith("POLYGON ZM"), text);

    SgShape back = read(text);
    assertTrue(back.is3D());
    assertTrue(back.isMeasured());
    // The Z values run from 1 to 8 and the measures from 10 to 80 over both rings.
    assertArrayEquals(new double[] { 1, 8 }, back.getZRange(0), 1e-6);
    assertArrayEquals(new double[] { 10, 80 }, back.getMRange(0), 1e-6);
    assertEquals(text, write(back));

    SgShape point = read("POINT Z (1 2 3)");
    assertTrue(point.is3D());
    assertFalse(point.isMeasured());
    // A single point gives a Z range whose low and high ends are both 3.
    assertArrayEquals(new double[] { 3, 3 }, point.getZRange(0), 1e-6);
    SgShape line = read("LINESTRING M (0 0 5, 10 0 15)");
    assertTrue(line.isMeasured());
    assertArrayEquals(new double[] { 5, 15 }, line.getMRange(0), 1e-6);
  }

  @Test
  void typeCodeAndLengthLimit() throws Exception
  {
    SgShape polygon = polygonWithHole(null, null);
    // The mode names the text's geometry type: 24 writes the polygon as a multipolygon.
    assertTrue(polygon.toText(polygon.getTextSize(), 24).startsWith("MULTIPOLYGON ((("));
    // An unknown mode gives -2041.
    SgException e = assertThrows(SgException.class, () -> polygon.toText(polygon.getTextSize(), 99));
    assertEquals(-2041, e.getCode());
    // A 20-character limit is shorter than the polygon's text, so the write fails.
    assertThrows(SgException.class, () -> polygon.toText(20, 0));
  }

  @Test
  void emptyFormAndTrailingSpace() throws Exception
  {
    // The writer gives an empty shape as the type name and EMPTY, and the reader takes it back.
    String empty = SgShape.create(ref()).toText(100, 4);
    assertEquals("POINT EMPTY", empty);
    assertTrue(read(empty).isNil());
    assertTrue(read("MULTILINESTRING EMPTY").isNil());
    // Coordinates without parentheses are not an empty shape.
    assertEquals(-2046, assertThrows(SgException.class, () -> read("POINT 1 2")).getCode());
    // White space after the text is allowed for every kind.
    String polygon = "POLYGON ((0 0, 10 0, 10 10, 0 0))", lines = "MULTILINESTRING ((0 0, 1 1), (2 2, 3 3))";
    assertEquals(write(read(polygon)), write(read(polygon + " ")));
    assertEquals(write(read(lines)), write(read(lines + "\n")));
  }

  @Test
  void malformedTextIsRefused() throws Exception
  {
    String[] bad = { "POLYGON ((0 0, 10 0", "CIRCLE (1 1)", "POINT (1)", "LINESTRING (0 0, x 1)" };
    for (String text : bad)
      assertThrows(SgException.class, () -> read(text), text);
    // Text cut off before its closing parentheses gives -2045; the other bad texts are only
    // required to fail.
    assertEquals(-2045, assertThrows(SgException.class, () -> read(bad[0])).getCode());

    SgShape shape = SgShape.create(ref());
    // A type mask of 4 takes points only.
    assertEquals(-2044, assertThrows(SgException.class,
        () -> shape.fromText(4, "LINESTRING (0 0, 1 1)", null)).getCode());
  }
}
