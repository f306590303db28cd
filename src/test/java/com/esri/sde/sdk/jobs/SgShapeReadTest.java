/*
 * Reads a three-point line back from WKB and from binary shape bytes in both byte orders, using
 * only methods visible from outside the shape package. Each read fills a type holder created by
 * the test, and the test checks the type number reported along with shape equality.
 */
package com.esri.sde.sdk.jobs;

import static org.junit.jupiter.api.Assertions.*;

import com.esri.sde.sdk.sg.SgCoordRef;
import com.esri.sde.sdk.sg.SgESRIBinaryShapeType;
import com.esri.sde.sdk.sg.SgShape;
import com.esri.sde.sdk.sg.SgSimpleShapePoint;
import com.esri.sde.sdk.sg.SgWKBShapeType;

import org.junit.jupiter.api.Test;

/**
 * Shapes in WKB and binary form as a program outside the library's packages reads them: a line written as WKB and
 * as a binary shape in both byte orders, read back with type holders it makes itself.
 */
class SgShapeReadTest
{
  @Test
  void wkbAndBinaryReadBack() throws Exception
  {
    SgShape line = SgShape.create(SgCoordRef.create());
    // Three points in one part that starts at index 0, with no Z or measure arrays.
    line.generateLine(3, 1, new int[] { 0 }, new SgSimpleShapePoint[] { new SgSimpleShapePoint(0, 0),
        new SgSimpleShapePoint(3, 4), new SgSimpleShapePoint(6, 0) }, null, null);

    SgWKBShapeType wkbType = new SgWKBShapeType();
    SgShape back = SgShape.create(SgCoordRef.create());
    // Element 1 of the returned list holds the encoded bytes.
    back.fromWkb((byte[]) line.toWkb(line.getWkbSize()).get(1), wkbType);
    assertEquals(2, wkbType.getValue());
    assertTrue(SgShape.isEqual(line, back));

    SgESRIBinaryShapeType binaryType = new SgESRIBinaryShapeType();
    back = SgShape.create(SgCoordRef.create());
    back.fromBinary((byte[]) line.toBinary(line.getBinarySize()).get(1), binaryType);
    // The binary type differs from the WKB one for the same line; SgShapeBinaryTest's type table
    // lists 3 for a plain line.
    assertEquals(3, binaryType.getValue());
    assertTrue(SgShape.isEqual(line, back));

    binaryType = new SgESRIBinaryShapeType();
    // This static reader builds its own shape, so no shape or coordinate reference is made
    // beforehand.
    back = SgShape.fromBinaryByteOrder((byte[]) line.toBinaryByteOrder(line.getBinarySize()).get(1), binaryType);
    assertEquals(3, binaryType.getValue());
    assertTrue(SgShape.isEqual(line, back));
  }
}
