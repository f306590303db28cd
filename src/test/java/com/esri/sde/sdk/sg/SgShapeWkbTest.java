/*
 * Checks that SgShape writes OGC well-known binary and reads it back unchanged. The write helper
 * sizes the output with getWkbSize, calls toWkb with that size and unpacks the list it returns.
 * The read helper parses the bytes into a new shape on the SgShapeBuildTest reference and checks
 * the type code that fromWkb reports. The fixture shapes come from SgShapeTextTest, so the two
 * classes share them.
 */
package com.esri.sde.sdk.sg;

import static com.esri.sde.sdk.sg.SgShapeBuildTest.points;
import static com.esri.sde.sdk.sg.SgShapeBuildTest.ref;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Shapes written as well-known binary (OGC WKB) and read back through SgShape's public
 * methods.
 */
class SgShapeWkbTest
{
  static byte[] write(SgShape shape) throws Exception
  {
    int size = shape.getWkbSize();
    java.util.ArrayList out = shape.toWkb(size);
    // toWkb returns the count of bytes written first and the bytes second; a count other than
    // getWkbSize fails the test.
    assertEquals(size, out.get(0));
    return (byte[]) out.get(1);
  }

  static SgShape read(byte[] wkb, int type) throws Exception
  {
    SgShape shape = SgShape.create(ref());
    SgWKBShapeType read = new SgWKBShapeType();
    shape.fromWkb(wkb, read);
    // The holder receives the geometry type read from the bytes, 1 for a point up to 6 for a
    // multipolygon, as everyKindRoundTrips relies on.
    assertEquals(type, read.value);
    return shape;
  }

  @Test
  void polygonWithHoleRoundTrip() throws Exception
  {
    SgShape polygon = SgShapeTextTest.polygonWithHole(null, null);
    byte[] wkb = write(polygon);
    // Order byte, type 3, two rings of five points.
    ByteBuffer in = ByteBuffer.wrap(wkb).order(ByteOrder.LITTLE_ENDIAN);
    // Order byte 1 means little-endian, which is why the buffer above reads that way.
    assertEquals(1, in.get());
    assertEquals(3, in.getInt());
    assertEquals(2, in.getInt());
    assertEquals(5, in.getInt());
    // Nine header bytes, then per ring a 4-byte count and five 16-byte x,y pairs: 9 + 2 × 84 =
    // 177.
    assertEquals(1 + 4 + 4 + 2 * (4 + 5 * 16), wkb.length);

    SgShape back = read(wkb, 3);
    // 96 is the 10 by 10 outer ring less the 2 by 2 hole, the same rings built by hand in
    // handWrittenWkb.
    assertEquals(96.0, back.getArea(0), 1e-6);
    assertTrue(SgShape.isEqual(polygon, back));
  }

  @Test
  void everyKindRoundTrips() throws Exception
  {
    String[] texts = { "POINT (3.5 4.25)", "LINESTRING (0 0, 3 4, 6 0)", "POLYGON ((0 0, 4 0, 4 4, 0 4, 0 0))",
        "MULTIPOINT (1 1, 2 5, 7 3)", "MULTILINESTRING ((0 0, 3 4), (10 0, 10 2, 12 2))",
        "MULTIPOLYGON (((0 0, 4 0, 4 4, 0 4, 0 0)), ((10 10, 14 10, 14 14, 10 14, 10 10), (11 11, 11 12, 12 12, 12 11, 11 11)))" };
    // Each part of a multi shape repeats its own order byte and type: MULTIPOINT is 9 + 3 × 21 =
    // 72 and MULTIPOLYGON is 9 + 93 + 177 = 279.
    int[] sizes = { 21, 57, 93, 72, 107, 279 };
    for (int i = 0; i < texts.length; i++)
    {
      SgShape shape = SgShapeTextTest.read(texts[i]);
      byte[] wkb = write(shape);
      assertEquals(sizes[i], wkb.length, texts[i]);
      // Bytes 1 to 4 hold the type, and the texts are listed in type order, from point 1 to
      // multipolygon 6.
      assertEquals(i + 1, ByteBuffer.wrap(wkb, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
      assertTrue(SgShape.isEqual(shape, read(wkb, i + 1)), texts[i]);
    }
  }

  @Test
  void zAndMeasuresAreDropped() throws Exception
  {
    SgShape line = SgShape.create(ref());
    line.generateLine(3, 1, new int[] { 0 }, points(0, 0, 3, 4, 6, 0), new double[] { 1, 2, 3 },
        new double[] { 4, 5, 6 });
    byte[] wkb = write(line);
    // 57 bytes is a plain two-dimensional three-point line, 9 + 3 × 16, so neither of the extra
    // arrays reached the output.
    assertEquals(57, wkb.length);
    SgShape back = read(wkb, 2);
    assertFalse(back.is3D());
    assertFalse(back.isMeasured());
    // 5 + 5, the lengths of the segments (0,0)-(3,4) and (3,4)-(6,0).
    assertEquals(10.0, back.getLength(0), 1e-6);
  }

  @Test
  void handWrittenWkb() throws Exception
  {
    // A big-endian polygon with a hole, the hole first, then a big-endian multipoint of
    // little-endian points.
    ByteBuffer out = ByteBuffer.allocate(9 + 2 * (4 + 5 * 16));
    // A new ByteBuffer writes big-endian, which matches order byte 0.
    out.put((byte) 0).putInt(3).putInt(2);
    out.putInt(5);
    for (double v : new double[] { 2, 2, 4, 2, 4, 4, 2, 4, 2, 2 })
      out.putDouble(v);
    // The 10 by 10 ring comes second, and the area and equality checks show that the reader still
    // treats it as the outer ring.
    out.putInt(5);
    for (double v : new double[] { 0, 0, 0, 10, 10, 10, 10, 0, 0, 0 })
      out.putDouble(v);
    SgShape polygon = read(out.array(), 3);
    assertTrue(polygon.isPolygon());
    assertEquals(96.0, polygon.getArea(0), 1e-6);
    assertTrue(SgShape.isEqual(polygon, SgShapeTextTest.polygonWithHole(null, null)));

    // The outer header, then two points of 21 bytes each, every point with its own order byte and
    // type.
    out = ByteBuffer.allocate(9 + 2 * 21);
    // order only affects later puts, so the count 2 stays big-endian while each point declares
    // itself little-endian with byte 1.
    out.put((byte) 0).putInt(4).putInt(2).order(ByteOrder.LITTLE_ENDIAN);
    out.put((byte) 1).putInt(1).putDouble(1.5).putDouble(2.5);
    out.put((byte) 1).putInt(1).putDouble(-3).putDouble(4);
    SgShape points = read(out.array(), 4);
    assertTrue(points.isPoint());
    assertTrue(points.isMultipart());
    assertEquals(-3.0, points.getExtent(0).getMinX(), 1e-6);
    assertEquals(4.0, points.getExtent(0).getMaxY(), 1e-6);
  }

  @Test
  void badWkbIsRefused() throws Exception
  {
    byte[] wkb = write(SgShapeTextTest.polygonWithHole(null, null));
    // Cut inside the second ring: its point count no longer fits.
    byte[] truncated = Arrays.copyOf(wkb, wkb.length - 10);
    assertEquals(-2028, assertThrows(SgException.class, () -> read(truncated, 3)).getCode());
    // 13 bytes keeps the order byte, the type and x of a 21-byte point, so y is cut off.
    byte[] point = Arrays.copyOf(write(SgShapeTextTest.read("POINT (1 2)")), 13);
    assertEquals(-2028, assertThrows(SgException.class, () -> read(point, 1)).getCode());
    byte[] order = wkb.clone();
    // 7 is neither 0 nor 1, so no byte order can be chosen.
    order[0] = 7;
    assertEquals(-2040, assertThrows(SgException.class, () -> read(order, 3)).getCode());
    byte[] type = wkb.clone();
    // This is the low byte of a little-endian type, and 7 lies past multipolygon, so fromWkb
    // throws -2006 before read compares the type.
    type[1] = 7;
    assertEquals(-2006, assertThrows(SgException.class, () -> read(type, 7)).getCode());
    // A shape just created has no geometry to size.
    assertEquals(-2048, assertThrows(SgException.class, () -> SgShape.create(ref()).getWkbSize()).getCode());
    SgShape polygon = SgShapeTextTest.polygonWithHole(null, null);
    // 100 bytes is less than the 177 this polygon needs.
    assertEquals(-2039, assertThrows(SgException.class, () -> polygon.toWkb(100)).getCode());
  }
}
