/*
 * Round-trips each shape kind through the binary shape format in both byte orders. Every read is
 * compared as text against the original. TEXTS and TYPES line up by index, pairing each input with
 * the type number expected in the first four bytes. Further tests check that polygon rings are
 * regrouped on reading, that a point with a NaN measure round-trips, and which error codes come
 * from a bad type, reversed byte order, truncated bytes or a short size.
 */
package com.esri.sde.sdk.sg;

import static com.esri.sde.sdk.sg.SgShapeBuildTest.ref;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Shapes written in the binary shape format, little-endian (toBinary) and big-endian
 * (toBinaryByteOrder), and read back through SgShape's public methods.
 */
class SgShapeBinaryTest
{
  static final String[] TEXTS = { "POINT (3.5 4.25)", "POINT ZM (1 2 3 4)", "MULTIPOINT (1 1, 2 5, 7 3)",
      "MULTIPOINT Z (1 1 1, 2 5 2)", "LINESTRING M (0 0 1, 3 4 2, 6 0 3)",
      "MULTILINESTRING ((0 0, 3 4), (10 0, 10 2, 12 2))",
      "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0), (2 2, 2 4, 4 4, 4 2, 2 2))",
      "POLYGON ZM ((0 0 1 5, 10 0 2 6, 10 10 3 7, 0 10 4 8, 0 0 1 5), (2 2 5 9, 2 4 6 9, 4 4 7 9, 4 2 8 9, 2 2 5 9))",
      // Reading regroups polygon rings largest first, so the larger polygon comes first here.
      "MULTIPOLYGON (((0 0, 6 0, 6 6, 0 6, 0 0)), ((10 10, 14 10, 14 14, 10 14, 10 10)))" };
  // The shape type each writes: point 1/11, multipoint 8/20, line 23/3, polygon 5/15.
  static final int[] TYPES = { 1, 11, 8, 20, 23, 3, 5, 15, 5 };

  /**
   * Writes at exactly getBinarySize and checks that the list's first element reports that same
   * size before returning the bytes.
   */
  static byte[] write(SgShape shape, boolean bigEndian) throws Exception
  {
    int size = shape.getBinarySize();
    ArrayList out = bigEndian ? shape.toBinaryByteOrder(size) : shape.toBinary(size);
    assertEquals(size, out.get(0));
    return (byte[]) out.get(1);
  }

  @Test
  void everyKindRoundTripsInBothOrders() throws Exception
  {
    for (int i = 0; i < TEXTS.length; i++)
    {
      SgShape shape = SgShapeTextTest.read(TEXTS[i]);
      String text = SgShapeTextTest.write(shape);

      byte[] little = write(shape, false);
      assertEquals(TYPES[i], ByteBuffer.wrap(little).order(ByteOrder.LITTLE_ENDIAN).getInt(), TEXTS[i]);
      SgShape back = SgShape.create(ref());
      SgESRIBinaryShapeType type = new SgESRIBinaryShapeType();
      back.fromBinary(little, type);
      assertEquals(TYPES[i], type.value);
      assertEquals(text, SgShapeTextTest.write(back));

      // fromBinaryByteOrder reads onto a new default coordinate reference: the big-endian bytes
      // must give what the little-endian ones give on that reference.
      byte[] big = write(shape, true);
      // Read big-endian, the first int of the big-endian bytes gives the same type, and both
      // encodings have the same length.
      assertEquals(TYPES[i], ByteBuffer.wrap(big).getInt(), TEXTS[i]);
      assertEquals(little.length, big.length);
      back = SgShape.fromBinaryByteOrder(big, new SgESRIBinaryShapeType());
      SgShape expected = SgShape.create(SgCoordRef.create());
      expected.fromBinary(little, new SgESRIBinaryShapeType());
      assertEquals(SgShapeTextTest.write(expected), SgShapeTextTest.write(back), TEXTS[i]);
      assertEquals(shape.is3D(), back.is3D());
      assertEquals(shape.isMeasured(), back.isMeasured());
    }
  }

  @Test
  void polygonRingsAreGroupedOnRead() throws Exception
  {
    // The hole comes first in the file; reading puts it after the ring that holds it.
    SgShape polygon = SgShapeTextTest.read(TEXTS[6]);
    byte[] bytes = write(polygon, false);
    ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    // With a 4-byte type and a 32-byte box, the part count sits at 36 and the point count at 40.
    // The two part starts follow at 44 and 48, so the points begin at 52.
    assertEquals(2, in.getInt(36));
    assertEquals(10, in.getInt(40));
    byte[] swapped = bytes.clone();
    // Each ring has 5 points of 16 bytes, or 80 bytes, so this swaps the two rings' point blocks.
    // Because both rings are the same size, the part starts stay valid.
    System.arraycopy(bytes, 52, swapped, 52 + 80, 80);
    System.arraycopy(bytes, 52 + 80, swapped, 52, 80);
    SgShape back = SgShape.create(ref());
    back.fromBinary(swapped, new SgESRIBinaryShapeType());
    // The outer ring's area of 100 minus the 2-by-2 hole gives 96, so the hole was matched to the
    // ring that holds it.
    assertEquals(96.0, back.getArea(0), 1e-6);
    assertEquals(SgShapeTextTest.write(polygon), SgShapeTextTest.write(back));
  }

  @Test
  void pointWithNoValueMeasureRoundTrips() throws Exception
  {
    // The writer stores a no-value measure as NaN; the point reader takes it back as multipoints do.
    SgShape point = SgShape.create(ref());
    point.generatePoint(1, SgShapeBuildTest.points(3, 4), null, new double[] { Double.NaN });
    SgShape back = SgShape.create(ref());
    SgESRIBinaryShapeType type = new SgESRIBinaryShapeType();
    back.fromBinary(write(point, false), type);
    assertEquals(21, type.value);
    assertEquals(SgShapeTextTest.write(point), SgShapeTextTest.write(back));
  }

  @Test
  void badBinaryIsRefused() throws Exception
  {
    SgShape polygon = SgShapeTextTest.read(TEXTS[6]);
    byte[] bytes = write(polygon, false);
    byte[] type = bytes.clone();
    type[0] = 99;
    // Type byte 99 is not a shape type.
    assertEquals(-2006, assertThrows(SgException.class,
        () -> SgShape.create(ref()).fromBinary(type, new SgESRIBinaryShapeType())).getCode());
    // Read in the other byte order, the type is unknown.
    assertEquals(-2006, assertThrows(SgException.class,
        () -> SgShape.fromBinaryByteOrder(bytes, new SgESRIBinaryShapeType())).getCode());
    // Cutting 20 bytes from the 212-byte polygon (52 header bytes plus 10 points of 16) leaves
    // fewer point bytes than the counts need.
    byte[] truncated = Arrays.copyOf(bytes, bytes.length - 20);
    SgException e = assertThrows(SgException.class,
        () -> SgShape.create(ref()).fromBinary(truncated, new SgESRIBinaryShapeType()));
    assertEquals(-2028, e.getCode());
    // 40 bytes is less than the 212 this polygon needs, so writing with that size is refused.
    assertThrows(SgException.class, () -> polygon.toBinary(40));
  }
}
