/*
 * Predicates that read an SgShape's fields without changing them. The kind tests mask flags with
 * 0xff, so a multipart shape with flags 0x102 still counts as a line. isNil, by contrast, compares
 * the whole of flags with 0.
 */
package com.esri.sde.sdk.sg;

/**
 * Type and state tests on a shape. The low byte of flags is the kind: 1 point, 2 line, 4 simple
 * line, 8 polygon; 0x100 marks several parts and flags 0 a nil shape. Z values live in pointIds and
 * measures in pointFlags.
 */
class ShapeProperties
{
  static boolean isPoint(SgShape shape)
  {
    return (shape.flags & 0xff) == 1;
  }

  static boolean isLine(SgShape shape)
  {
    return (shape.flags & 0xff) == 2;
  }

  static boolean isSimpleLine(SgShape shape)
  {
    return (shape.flags & 0xff) == 4;
  }

  static boolean isPolygon(SgShape shape)
  {
    return (shape.flags & 0xff) == 8;
  }

  static boolean isMultipart(SgShape shape)
  {
    return (shape.flags & 0x100) != 0;
  }

  static boolean isNil(SgShape shape)
  {
    // isNil and isEmpty differ: a shape with its kind set but no points is empty but not nil.
    return shape.flags == 0;
  }

  static boolean isEmpty(SgShape shape)
  {
    return shape.numPoints == 0;
  }

  static boolean hasZ(SgShape shape)
  {
    return shape.pointIds != null;
  }

  static boolean isMeasured(SgShape shape)
  {
    return shape.pointFlags != null;
  }

  // True when the extent and the Z and measure ranges (xMin..yMax) all fit in an int; a range
  // a shape does not have holds NULL_VALUE and is skipped.
  static boolean is32BitSafe(SgShape shape)
  {
    // The eight values are the extent followed by the Z range (xMin, yMin) and the M range (xMax,
    // yMax).
    long[] values = { shape.extent.minX, shape.extent.minY, shape.extent.maxX, shape.extent.maxY,
        shape.xMin, shape.yMin, shape.xMax, shape.yMax };
    for (long value : values)
    {
      // Any single value out of range decides the result. For example, a maxX of 3000000000
      // exceeds 2147483647, so the method returns false.
      if (value != SgConstants.NULL_VALUE && (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE))
        return false;
    }
    return true;
  }
}
