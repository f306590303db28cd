/*
 * Checks the kind and state queries of SgShape, together with the normalizing and verifying steps
 * behind them. The kinds helper joins the names of all true queries in a fixed order, so one
 * string states a shape's whole type, including which queries are false. Some tests set fields
 * such as points, numPoints, flags and state directly to reach cases that the public builders do
 * not produce.
 */
package com.esri.sde.sdk.sg;

import static com.esri.sde.sdk.sg.SgShapeBuildTest.points;
import static com.esri.sde.sdk.sg.SgShapeBuildTest.ref;
import static com.esri.sde.sdk.sg.SgShapeTextTest.read;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * Type and state tests and verify through SgShape's public methods.
 */
class SgShapeStateTest
{
  // isPoint, isLine, isSimpleLine, isPolygon, isMultipart, isNil, is3D, isMeasured.
  static String kinds(SgShape shape) throws Exception
  {
    // Queries that are false leave no word, so "simple" alone also shows that isLine is false for
    // a simple line.
    boolean[] held = { shape.isPoint(), shape.isLine(), shape.isSimpleLine(), shape.isPolygon(),
        shape.isMultipart(), shape.isNil(), shape.is3D(), shape.isMeasured() };
    String[] names = { "point", "line", "simple", "polygon", "multipart", "nil", "3D", "measured" };
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < held.length; i++)
      if (held[i])
        out.append(out.length() == 0 ? "" : " ").append(names[i]);
    return out.toString();
  }

  @Test
  void typeTests() throws Exception
  {
    assertEquals("nil", kinds(SgShape.create(ref())));
    assertEquals("point", kinds(read("POINT (1 2)")));
    // The Z in the text makes the points 3D; two points make the shape multipart.
    assertEquals("point multipart 3D", kinds(read("MULTIPOINT Z (1 2 3, 4 5 6)")));
    // Text lines are read as simple lines.
    assertEquals("simple measured", kinds(read("LINESTRING M (0 0 1, 10 10 2)")));
    assertEquals("simple multipart", kinds(read("MULTILINESTRING ((0 0, 1 1), (5 5, 6 6))")));
    assertEquals("polygon 3D measured", kinds(read("POLYGON ZM ((0 0 1 1, 4 0 1 1, 4 4 1 1, 0 0 1 1))")));
    assertEquals("polygon multipart",
        kinds(read("MULTIPOLYGON (((0 0, 4 0, 4 4, 0 4, 0 0)), ((10 10, 14 10, 14 14, 10 14, 10 10)))")));
    // A polygon with a hole is one part.
    assertEquals("polygon", kinds(SgShapeTextTest.polygonWithHole(null, null)));

    SgShape simple = SgShape.create(ref());
    // Three points in one part starting at offset 0; the two segments do not cross.
    simple.generateSimpleLine(3, 1, new int[] { 0 }, points(0, 0, 5, 5, 10, 0), null, null);
    assertEquals("simple", kinds(simple));
    SgShape line = SgShape.create(ref());
    // The same generator call with a measure array also sets the measured flag, while the crossing
    // segments leave it a plain line.
    line.generateLine(4, 1, new int[] { 0 }, points(0, 0, 10, 10, 10, 0, 0, 10), null, new double[] { 1, 2, 3, 4 });
    assertEquals("line measured", kinds(line));
  }

  @Test
  void shapeWithoutPointArrayCopies() throws Exception
  {
    // A new shape has no point array yet; copying it empties the target.
    SgShape target = read("POINT (1 2)");
    // copyShape returns 0 here.
    assertEquals(0, ShapeOps.copyShape(target, new SgShape()));
    assertEquals("nil", kinds(target));
  }

  @Test
  void thirtyTwoBitSafe() throws Exception
  {
    assertTrue(read("POLYGON ((0 0, 10 0, 10 10, 0 0))").is32BitSafe());
    assertTrue(read("POINT ZM (1 2 3 4)").is32BitSafe());
    // With a billion units per metre, 1000 m is 10^12 units.
    SgCoordRef fine = SgCoordRef.create();
    fine.setXY(0, 0, 1e9);
    SgShape point = SgShape.create(fine);
    point.generatePoint(1, points(1000, 1000), null, null);
    // 1000 m at 1e9 units per metre is 1e12 units, far beyond the 2147483647 that a signed 32-bit
    // integer can hold.
    assertFalse(point.is32BitSafe());
  }

  @Test
  void readOnly() throws Exception
  {
    SgShape shape = read("POINT (1 2)");
    assertFalse(shape.isReadOnly());
    shape.setReadOnly(true);
    assertTrue(shape.isReadOnly());
    // Both text and WKB input are refused with -2036 while the flag is set, and the shape keeps
    // the point (1 2).
    assertEquals(-2036, assertThrows(SgException.class, () -> shape.fromText(0, "POINT (3 4)", null)).getCode());
    assertEquals(-2036, assertThrows(SgException.class,
        () -> shape.fromWkb(SgShapeWkbTest.write(read("POINT (3 4)")), new SgWKBShapeType())).getCode());
    shape.setReadOnly(false);
    // Once the flag is cleared, the same text is taken and the extent moves to the new point.
    shape.fromText(0, "POINT (3 4)", null);
    assertEquals(3.0, shape.getExtent(0).getMinX(), 1e-6);
  }

  @Test
  void ringTouchingItselfIsNotConvex() throws Exception
  {
    // The ring runs into itself at (5 10), so its rings are retraced when it is verified.
    SgShape polygon = SgShape.create(ref());
    polygon.generatePolygon(9, 1, new int[] { 0 }, points(0, 0, 10, 0, 10, 10, 5, 10, 7, 5, 3, 5, 5, 10, 0, 10, 0, 0),
        null, null);
    // The notch (5 10, 7 5, 3 5) is a triangle with base 4 and height 5, so the area is 100 - 10.
    assertEquals(90.0, polygon.getArea(0), 1e-9);
    assertEquals(0, polygon.state & SgConstants.CONVEX_FLAG);
  }

  @Test
  void trailingIgnoredPointIsDropped() throws Exception
  {
    // (-1 -1) marks an ignored point; here it is the last slot of the array.
    SgShape line = new SgShape();
    line.points = new SgSimpleIntPoint[] { new SgSimpleIntPoint(0, 0), new SgSimpleIntPoint(5, 5),
        new SgSimpleIntPoint(-1, -1) };
    // numPoints counts the trailing marker, so normalize has to drop it and leave the two real
    // points.
    line.numPoints = 3;
    line.flags = 4;
    assertEquals(0, ShapeNormalizer.normalize(line));
    assertEquals(2, line.numPoints);
  }

  @Test
  void verify() throws Exception
  {
    SgShape polygon = SgShapeTextTest.polygonWithHole(null, null);
    SgShape.verify(polygon);
    // The outer 10 by 10 square less the 2 by 2 hole gives 96.
    assertEquals(96.0, polygon.getArea(0), 1e-6);
    // As read from text, the self-crossing line passes verify without an exception.
    SgShape.verify(read("LINESTRING (0 0, 10 10, 10 0, 0 10)"));

    // A line that crosses itself is no simple line.
    SgShape line = read("LINESTRING (0 0, 10 10, 10 0, 0 10)");
    // Only after flags is set to 4 does verify refuse the same points, with -2035.
    line.flags = 4;
    assertEquals(-2035, assertThrows(SgException.class, () -> SgShape.verify(line)).getCode());
  }
}
