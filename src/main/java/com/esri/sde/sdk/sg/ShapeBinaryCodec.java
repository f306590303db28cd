/*
 * Converts SgShape objects to and from two byte layouts: a typed binary layout with a bounding
 * box, counts, part offsets and optional z and m blocks, and WKB. Readers validate the shape and
 * arguments, reset it, read a leading type code and dispatch to helpers that fill shape.points,
 * pointIds (z) and pointFlags (m) through CoordConverter, then set shape.flags and run the
 * RingTopologyBuilder steps. Writers read flags and counts, reject a buffer shorter than the size
 * estimate, turn stored points into doubles with ShapeUtils.transformPoints and emit them through
 * writeInt, writeDoubles and writePoints. Every primitive advances a shared ByteCursor position,
 * and a ByteOrderState picks the byte order: state 1 always decodes and encodes little-endian,
 * state 0 big-endian. Status is an int, 0 on success and negative otherwise.
 */
package com.esri.sde.sdk.sg;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * All methods are static and keep nothing between calls; each top-level read or write builds a
 * fresh ByteCursor over the caller's array, so data always starts at offset 0.
 */
class ShapeBinaryCodec {

  /**
   * Uses byte order state 1, so every value is little-endian whatever ByteOrderState.littleEndian
   * holds, matching what writeEsriBinary produces.
   */
  static int readEsriBinary(
      byte[] bytes,
      SgESRIBinaryShapeType type,
      SgShape shape) {

    ByteOrderState byteOrderState = new ByteOrderState();
    byteOrderState.state = 1;

    return readEsriBinaryWithOrder(bytes, type, shape, byteOrderState);

  }


  /**
   * Passes a freshly constructed ByteOrderState unchanged, so the byte order depends on whatever
   * state that constructor leaves.
   */
  static int readEsriBinaryDefault(
      byte[] bytes,
      SgESRIBinaryShapeType type,
      SgShape shape) {

    return readEsriBinaryWithOrder(bytes, type, shape, new ByteOrderState());

  }

  // read the binary array with the flag for byte order stipulation.
  static int readEsriBinaryWithOrder (
      byte[] bytes,
      SgESRIBinaryShapeType type,
      SgShape shape, ByteOrderState byteOrderState) {

    int sts = 0;

    // One-element array because readInts only fills an int[]; it receives the leading type code.
    int[] shapeType = new int[1];

    // The checks run in this order, so an invalid shape yields -2001 even if it is also flagged,
    // and null bytes or a null type give -2002 before the shape is touched.
    if (!ShapeOps.isValid(shape)) {
      return -2001;
    }

    if (ShapeOps.isFlagged(shape)) {
      return -2036;
    }

    if (bytes == null) {
      return -2002;
    }

    if (type == null) {
      return -2002;
    }

    // The reset comes only after every check passes, so a rejected call leaves the shape as it
    // was.
    ShapeFlags.reset(shape);

    // The type code fills bytes 0 to 3, which is why the retries below rewind the cursor to
    // position 4 instead of 0.
    ByteCursor binaryCursor = new ByteCursor(bytes);

    readInts(binaryCursor, byteOrderState, 1, shapeType);

    // Line types are read as line (4) first and re-read as simple line (2) if that fails;
    // polygon types are read without part markers and checked as polygon (8).
    switch (shapeType[0]) {
      // Code 0 reads nothing further and returns 0, leaving the shape as just reset and setting
      // type.value to 0.
      case 0:
        break;

      // The two booleans are (haveZ, haveM): 1 has neither, 21 only m, 9 only z and 11 both;
      // writeEsriBinary picks these same codes for flags 1.
      case 1:
        sts = readEsriZmArraysAlt(false, false, binaryCursor, shape, byteOrderState);
        break;

      case 21:
        sts = readEsriZmArraysAlt(false, true, binaryCursor, shape, byteOrderState);
        break;

      case 9:
        sts = readEsriZmArraysAlt(true, false, binaryCursor, shape, byteOrderState);
        break;

      case 11:
        sts = readEsriZmArraysAlt(true, true, binaryCursor, shape, byteOrderState);
        break;

      // Same (haveZ, haveM) pattern for point lists: 8 neither, 28 m only, 20 z only, 18 both;
      // readEsriZmArrays sets flags 257 on success.
      case 8:
        sts = readEsriZmArrays(false, false, binaryCursor, shape, byteOrderState);
        break;

      case 28:
        sts = readEsriZmArrays(false, true, binaryCursor, shape, byteOrderState);
        break;

      case 20:
        sts = readEsriZmArrays(true, false, binaryCursor, shape, byteOrderState);
        break;

      case 18:
        sts = readEsriZmArrays(true, true, binaryCursor, shape, byteOrderState);
        break;

      // Part markers are on here, so each part is followed by a sentinel point. The first read
      // moved the cursor to the end of the data, so before the second attempt with flags 2 it is
      // rewound past the type code and the same bytes are decoded again, overwriting what the
      // first attempt stored.
      case 3:
      case 536870962:
        sts = readEsriPartsWithZm(false, false, true, binaryCursor, shape, byteOrderState);
        if (sts == 0) {
          shape.flags = 4;
          sts = RingTopologyBuilder.prepareShape(shape);
          if (sts != 0) {
            binaryCursor.pos = 4;
            sts = readEsriPartsWithZm(false, false, true, binaryCursor, shape, byteOrderState);
            if (sts == 0) {
              shape.flags = 2;
              sts = RingTopologyBuilder.prepareShape(shape);
            }
          }
        }
        break;

      // Without part markers each part is normalized on its own inside readEsriPartsWithZm;
      // normalizeRings and prepareShape then run in turn, each only when the step before returned
      // 0, and there is no retry.
      case 5:
      case 536870963:
        sts = readEsriPartsWithZm(false, false, false, binaryCursor, shape, byteOrderState);
        if (sts == 0) {
          shape.flags = 8;
          sts = RingTopologyBuilder.normalizeRings(shape);
          if (sts == 0) {
            sts = RingTopologyBuilder.prepareShape(shape);
          }
        }
        break;

      // Same read-and-retry flow as code 3, with m values and no z.
      case 23:
        sts = readEsriPartsWithZm(false, true, true, binaryCursor, shape, byteOrderState);
        if (sts == 0) {
          shape.flags = 4;
          sts = RingTopologyBuilder.prepareShape(shape);
          if (sts != 0) {
            binaryCursor.pos = 4;
            sts = readEsriPartsWithZm(false, true, true, binaryCursor, shape, byteOrderState);
            if (sts == 0) {
              shape.flags = 2;
              sts = RingTopologyBuilder.prepareShape(shape);
            }
          }
        }
        break;

      // Same flow as code 5, with m values and no z.
      case 25:
        sts = readEsriPartsWithZm(false, true, false, binaryCursor, shape, byteOrderState);
        if (sts == 0) {
          shape.flags = 8;
          sts = RingTopologyBuilder.normalizeRings(shape);
          if (sts == 0) {
            sts = RingTopologyBuilder.prepareShape(shape);
          }
        }
        break;

      // Same read-and-retry flow as code 3, with z values and no m.
      case 10:
        sts = readEsriPartsWithZm(true, false, true, binaryCursor, shape, byteOrderState);
        if (sts == 0) {
          shape.flags = 4;
          sts = RingTopologyBuilder.prepareShape(shape);
          if (sts != 0) {
            binaryCursor.pos = 4;
            sts = readEsriPartsWithZm(true, false, true, binaryCursor, shape, byteOrderState);
            if (sts == 0) {
              shape.flags = 2;
              sts = RingTopologyBuilder.prepareShape(shape);
            }
          }
        }
        break;

      // Same flow as code 5, with z values and no m.
      case 19:
        sts = readEsriPartsWithZm(true, false, false, binaryCursor, shape, byteOrderState);
        if (sts == 0) {
          shape.flags = 8;
          sts = RingTopologyBuilder.normalizeRings(shape);
          if (sts == 0) {
            sts = RingTopologyBuilder.prepareShape(shape);
          }
        }
        break;

      // Same read-and-retry flow as code 3, with both z and m.
      case 13:
        sts = readEsriPartsWithZm(true, true, true, binaryCursor, shape, byteOrderState);
        if (sts == 0) {
          shape.flags = 4;
          sts = RingTopologyBuilder.prepareShape(shape);
          if (sts != 0) {
            binaryCursor.pos = 4;
            sts = readEsriPartsWithZm(true, true, true, binaryCursor, shape, byteOrderState);
            if (sts == 0) {
              shape.flags = 2;
              sts = RingTopologyBuilder.prepareShape(shape);
            }
          }
        }
        break;

      // Same flow as code 5, with both z and m.
      case 15:
        sts = readEsriPartsWithZm(true, true, false, binaryCursor, shape, byteOrderState);
        if (sts == 0) {
          shape.flags = 8;
          sts = RingTopologyBuilder.normalizeRings(shape);
          if (sts == 0) {
            sts = RingTopologyBuilder.prepareShape(shape);
          }
        }
        break;

      // An unknown code returns -2006; the shape stays as reset and type is not changed.
      default:
        sts = -2006;
        break;
    }

    // type.value is assigned only on success, so on failure the caller's type keeps its earlier
    // value.
    if (sts == 0) {
      type.value = shapeType[0];
    }
    return sts;
  }

  /**
   * On success serSize receives the size computed by estimateEsriSize; a len below that size
   * returns -2039 before any byte is written.
   */
  static int writeEsriBinary(
      SgShape shape,
      int len,
      IntHolder serSize,
      byte[] bytes) {

    int sts = 0;

    // Little-endian, as readEsriBinary reads it.
    ByteOrderState byteOrderState = new ByteOrderState();
    byteOrderState.state = 1;
    sts = writeEsriBinaryWithOrder(shape, len, serSize, bytes, byteOrderState);

    return sts;

  }

  /**
   * Same as writeEsriBinary but with a default ByteOrderState, so the byte order comes from that
   * constructor's state.
   */
  static int writeEsriBinaryDefault(
      SgShape shape,
      int len,
      IntHolder serSize,
      byte[] bytes) {

    int sts = 0;

    sts = writeEsriBinaryWithOrder(shape, len, serSize, bytes, new ByteOrderState());

    return sts;
  }

  // write the binary array with the byte order stipulation flag.
  static int writeEsriBinaryWithOrder(
      SgShape shape,
      int len,
      IntHolder serSize,
      byte[] bytes, ByteOrderState byteOrderState) {

    int sts = 0;

    // Single-element arrays reused when there is exactly one part or one point, so the common
    // single case allocates nothing new.
    int[] offsetDefault = {0};

    IntArrayHolder partOffsets = new IntArrayHolder();

    IntHolder simpleId = new IntHolder();
    IntHolder numPoints = new IntHolder();
    IntHolder numGroups = new IntHolder();
    IntHolder numParts = new IntHolder();
    IntHolder byteSize = new IntHolder();

    double[] zDefault = {0.0};
    double[] mDefault = {0.0};

    DoubleArrayHolder zTransformed = new DoubleArrayHolder();
    DoubleArrayHolder mTransformed = new DoubleArrayHolder();

    DoubleHolder zMin = new DoubleHolder();
    DoubleHolder zMax = new DoubleHolder();
    DoubleHolder mMin = new DoubleHolder();
    DoubleHolder mMax = new DoubleHolder();

    // The envelope's min and max corners, written in that order as the 32-byte bounding box of
    // point lists and part-based shapes.
    SgSimpleShapePoint[] pointTemp = new SgSimpleShapePoint[2];
    SgSimpleShapePoint[] pointDefault = new SgSimpleShapePoint[1];

    ShapePointCursor ptTransformed = new ShapePointCursor();

    SgShapeEnvelope shapeEnv = new SgShapeEnvelope();

    ShapePointCursor tmpPoint = new ShapePointCursor();

    if (!ShapeOps.isValid(shape)) {
      return -2001;
    }

    if (bytes == null) {
      return -2002;
    }

    // simpleId receives the shape's flag value, which selects both the size formula and the branch
    // of the write switch below.
    sts = ShapeUtils.getShapeFlags(shape, simpleId);
    if (sts != 0) {
      return sts;
    }

    // Envelope of part 0 supplies the bounding box; an error status here is returned before
    // anything is written.
    sts = ShapeUtils.getPartEnvelope(shape, 0, shapeEnv);
    if (sts != 0) {
      return sts;
    }

    pointTemp[0] = new SgSimpleShapePoint();
    pointTemp[0].x = shapeEnv.minX;
    pointTemp[0].y = shapeEnv.minY;

    pointTemp[1] = new SgSimpleShapePoint();
    pointTemp[1].x = shapeEnv.maxX;
    pointTemp[1].y = shapeEnv.maxY;

    boolean haveM;
    boolean haveZ;

    // For a non-empty shape, z and m presence follow from pointIds and pointFlags being non-null,
    // the same test the readers set up by clearing those arrays. A zero simpleId forces all counts
    // to 0 and both flags off, so only the 4-byte type code is emitted.
    if (simpleId.value != 0) {
      haveM = shape.pointFlags != null;
      haveZ = shape.pointIds != null;

      ShapeFlags.computeCounts(shape, numGroups, numParts);

      // The count returned for arguments 0, 0 is used as the total number of points to transform
      // and write.
      sts = ShapeUtils.getPartVertexCount(shape, 0, 0, numPoints);
      if (sts != 0) {
        return sts;
      }
    } else {
      numGroups.value = 0;
      numParts.value = 0;
      numPoints.value = 0;

      haveZ = false;
      haveM = false;
    }

    // The size is computed before anything is written so that a short buffer is rejected with
    // -2039 and bytes stays untouched. Example: one part of 3 points without z or m needs 4 +
    // (2*3+4)*8 + (2+1)*4 = 96 bytes.
    estimateEsriSize(simpleId.value, numPoints.value, numParts.value, haveZ, haveM, byteSize);

    if (len < byteSize.value) {
      return -2039;
    }

    // Part offsets are only needed when there are parts; with none the holder is left with a null
    // array.
    if (numParts.value > 0) {
      if (numParts.value == 1) {
        partOffsets.set(offsetDefault, 0);
      } else {
        partOffsets.set(new int[numParts.value], 0);
        if (partOffsets.values == null) {
          return -2018;
        }
      }
    } else {
      partOffsets.values = null;
    }

    // Point and measure output arrays are sized to numPoints, or use the single-element defaults
    // when there is one point.
    if (numPoints.value > 0) {
      if (numPoints.value == 1) {
        ptTransformed.setArray(pointDefault, 0);
      } else {
        ptTransformed.setArray(new SgSimpleShapePoint[numPoints.value], 0);
        if (ptTransformed.array == null) {
          return -2018;
        }
      }

      // The z range is written ahead of the z values in point-list and part layouts, so it is
      // fetched here; a failing range lookup is returned as is.
      if (haveZ) {
        int rangeSts = ShapeUtils.getZRange(shape, 0, zMin, zMax);
        if (rangeSts != 0) {
          return rangeSts;
        }
        if (numPoints.value == 1) {
          zTransformed.set(zDefault, 0);
        } else {
          zTransformed.set(new double[numPoints.value], 0);
          if (zTransformed.array == null) {
            return -2018;
          }
        }
      } else {
        // Without z the range is zeroed and zTransformed gets a null array; writeEsriPartsData
        // tests that null to decide whether to emit a z block.
        zMax.value = 0.0;
        zMin.value = 0.0;
        zTransformed.array = null;
      }

      if (haveM) {
        int rangeSts = ShapeUtils.getMRange(shape, 0, mMin, mMax);
        if (rangeSts != 0) {
          return rangeSts;
        }
        if (numPoints.value == 1) {
          mTransformed.set(mDefault, 0);
        } else {
          mTransformed.set(new double[numPoints.value], 0);
          if (mTransformed.array == null) {
            return -2018;
          }
        }
      } else {
        // A null mTransformed array makes writeEsriPartsData skip the m block, so mMin and mMax
        // are never written in this case.
        SgConstants.releaseObject(mMin);
        SgConstants.releaseObject(mMax);
        mTransformed.array = null;
      }

      // Fills ptTransformed with double points and, when present, the z and m arrays, and writes
      // each part's starting index into partOffsets; group offsets are not asked for because this
      // layout has none.
      sts = ShapeUtils.transformPoints(
          shape,
          new SgRotationType(2),
          null,
          partOffsets,
          ptTransformed,
          zTransformed,
          mTransformed);

      if (sts != 0) {
        return sts;
      }
    } else {
      ptTransformed.array = null;
      zTransformed.array = null;
      mTransformed.array = null;
    }

    // Writing starts at offset 0 of the caller's array; every write below advances this cursor's
    // position.
    ByteCursor targetCursor = new ByteCursor(bytes);

    // Each branch first writes a type code chosen from haveZ and haveM, then the body in the order
    // its reader expects.
    switch (simpleId.value) {

      // An empty shape is just the type code 0, matching the 4 bytes the estimate gives for flags
      // 0.
      case 0:
        writeInt(targetCursor, byteOrderState, 1, 0);
        break;

      // A single point is x and y followed by z and then m when present; the estimate of 4 + 16,
      // 24 or 32 bytes counts exactly these values.
      case 1: {
        int shapeCode;

        if (haveZ && haveM) {
          shapeCode = 11;
        } else if (haveZ) {
          shapeCode = 9;
        } else if (haveM) {
          shapeCode = 21;
        } else {
          shapeCode = 1;
        }
        writeInt(targetCursor, byteOrderState, 1, shapeCode);

        tmpPoint.setArray(ptTransformed.array, 0);
        writePoints(targetCursor, byteOrderState, 1, tmpPoint);

        if (haveZ) {
          writeDoubles(targetCursor, byteOrderState, 1, zTransformed);
        }
        if (haveM) {
          writeDoubles(targetCursor, byteOrderState, 1, mTransformed);
        }
        break;
      }

      // Layout read back by readEsriZmArrays: code, box, count, x/y pairs, then for z and for m a
      // min, a max and one value per point. The codes match the reader's (haveZ, haveM) pairs: 18
      // both, 20 z, 28 m, 8 neither.
      case 257: {
        int shapeCodePointTypes;

        if (haveZ && haveM) {
          shapeCodePointTypes = 18;
        } else if (haveZ) {
          shapeCodePointTypes = 20;
        } else if (haveM) {
          shapeCodePointTypes = 28;
        } else {
          shapeCodePointTypes = 8;
        }
        writeInt(targetCursor, byteOrderState, 1, shapeCodePointTypes);

        tmpPoint.setArray(pointTemp, 0);
        writePoints(targetCursor, byteOrderState, 2, tmpPoint);

        writeInt(targetCursor, byteOrderState, 1, numPoints.value);

        tmpPoint.setArray(ptTransformed.array, 0);
        writePoints(targetCursor, byteOrderState, numPoints.value, tmpPoint);

        if (haveZ) {
          writeDouble(targetCursor, byteOrderState, 1, zMin.value);
          writeDouble(targetCursor, byteOrderState, 1, zMax.value);
          writeDoubles(targetCursor, byteOrderState, numPoints.value, zTransformed);
        }
        if (haveM) {
          writeDouble(targetCursor, byteOrderState, 1, mMin.value);
          writeDouble(targetCursor, byteOrderState, 1, mMax.value);
          writeDoubles(targetCursor, byteOrderState, numPoints.value, mTransformed);
        }
        break;
      }

      // These flags share the codes the reader sends through the part-marker path (13, 10, 23, 3);
      // the body layout comes from writeEsriPartsData.
      case 2:
      case 4:
      case 258:
      case 260: {
        int shapeLineCode;

        if (haveZ && haveM) {
          shapeLineCode = 13;
        } else if (haveZ) {
          shapeLineCode = 10;
        } else if (haveM) {
          shapeLineCode = 23;
        } else {
          shapeLineCode = 3;
        }
        writeInt(targetCursor, byteOrderState, 1, shapeLineCode);

        tmpPoint.setArray(pointTemp, 0);
        writeEsriPartsData(
            numPoints.value,
            numParts.value,
            partOffsets,
            tmpPoint,
            zMin.value,
            zMax.value,
            mMin.value,
            mMax.value,
            ptTransformed,
            zTransformed,
            mTransformed,
            targetCursor,
            byteOrderState);
        break;
      }

      // These flags share the codes the reader sends through the normalizing path (15, 19, 25, 5).
      case 8:
      case 264: {
        int shapeMultiLineCode;

        if (haveZ && haveM) {
          shapeMultiLineCode = 15;
        } else if (haveZ) {
          shapeMultiLineCode = 19;
        } else if (haveM) {
          shapeMultiLineCode = 25;
        } else {
          shapeMultiLineCode = 5;
        }

        writeInt(targetCursor, byteOrderState, 1, shapeMultiLineCode);

        tmpPoint.setArray(pointTemp, 0);
        writeEsriPartsData(
            numPoints.value,
            numParts.value,
            partOffsets,
            tmpPoint,
            zMin.value,
            zMax.value,
            mMin.value,
            mMax.value,
            ptTransformed,
            zTransformed,
            mTransformed,
            targetCursor,
            byteOrderState);
        break;
      }

      // Unknown flags write nothing and return -2006, although serSize is still set below.
      default:
        sts = -2006;
        break;
    }

    // serSize reports the estimated size, not a count taken from the cursor.
    serSize.value = byteSize.value;
    return sts;

  }

  /**
   * Gives the same size writeEsriBinary would check, but takes shape.flags directly rather than
   * going through ShapeUtils.getShapeFlags; z and m presence are again the non-null pointIds and
   * pointFlags.
   */
  static int computeEsriBinarySize(SgShape shape, IntHolder serSize) {

    int sts = 0;

    IntHolder numGroups = new IntHolder();
    IntHolder numParts = new IntHolder();
    IntHolder numPoints = new IntHolder();

    if (!ShapeOps.isValid(shape)) {
      return -2001;
    }

    if (serSize == null) {
      return -2002;
    }

    ShapeFlags.computeCounts(shape, numGroups, numParts);

    sts = ShapeUtils.getPartVertexCount(shape, 0, 0, numPoints);

    if (sts == 0) {
      estimateEsriSize(
          shape.flags,
          numPoints.value,
          numParts.value,
          shape.pointIds != null,
          shape.pointFlags != null,
          serSize);
    }

    return sts;
  }


  /**
   * Unlike the other readers, the byte order is not supplied: readWkbType takes it from the first
   * data byte and stores it in a local ByteOrderState that every later read uses.
   */
  static int readWkbShape (
      byte[] bytes,
      SgWKBShapeType type,
      SgShape shape) {

      int sts = 0;

      ByteOrderState byteOrderState = new ByteOrderState();
      PointCursor m = new PointCursor();

      if (!ShapeOps.isValid(shape)) {
        return -2001;
      }

      if (ShapeOps.isFlagged(shape)) {
        return -2036;
      }

      if (bytes == null) {
        return -2002;
      }

      if (type == null) {
        return -2002;
      }

      // WKB is read here as x/y only, so existing z and m storage is released before the reset.
      SgConstants.releaseObject(shape.pointIds);
      SgConstants.releaseObject(shape.pointFlags);
      ShapeFlags.reset(shape);

      ByteCursor wkb = new ByteCursor(bytes);

      //read WKB type and byte order
      sts = readWkbType(wkb, byteOrderState, type);

      // Type 1 reads one point in place; 2 and 5 go to readWkbMultiLine, 3 and 6 to
      // readWkbMultiPart, with the boolean true for the codes whose body starts with an element
      // count; 4 goes to readWkbPoints.
      if (sts == 0) {
        switch (type.value) {

          case 1:
            // Capacity for one point with no z or m arrays.
            sts = ShapeFlags.ensureCapacity(shape, 1, false, false);
            if (sts == 0) {
              m.set(shape.points, 0);
              sts = readWkbPointsInto(wkb, byteOrderState, shape.coordRef, 1, m);
              if (sts == 0) {
                shape.numPoints = 1;
                shape.flags = 1;
              }
            }
            break;

          case 2:
            sts = readWkbMultiLine(false, byteOrderState, wkb, shape);
            break;

          case 3:
            sts = readWkbMultiPart(false, byteOrderState, wkb, shape);
            break;

          case 4:
            sts = readWkbPoints(byteOrderState, wkb, shape);
            break;

          case 5:
            sts = readWkbMultiLine(true, byteOrderState, wkb, shape);
            break;

          case 6:
            sts = readWkbMultiPart(true, byteOrderState, wkb, shape);
            break;

          default:
            sts = -2006;
            break;
        }
      }

      return sts;

  }

 /**
  * Writes the shape as WKB with byte order state 1, so every branch starts with the order byte 1
  * and a 4-byte type in little-endian. An empty shape returns -2048 and a buffer shorter than
  * estimateWkbSize returns -2039, both before writing.
  */
 static int writeEsriMultiPointBinary(
      SgShape shape,
      int len,
      IntHolder serSize,
      byte[] bytes) {


    int sts = 0;

    int[] groupDefault = {0};
    int[] partDefault = {0};

    IntArrayHolder groupOffsets = new IntArrayHolder();
    IntArrayHolder partOffsets = new IntArrayHolder();

    IntHolder simpleId = new IntHolder();
    IntHolder numGroups = new IntHolder();
    IntHolder numParts = new IntHolder();

    IntHolder numPoints = new IntHolder();
    IntHolder byteSize = new IntHolder();

    SgSimpleShapePoint[] pointDefault = new SgSimpleShapePoint[1];

    ShapePointCursor ptTransformed = new ShapePointCursor();

    ShapePointCursor tmpPoint = new ShapePointCursor();

    ByteOrderState byteOrderState = new ByteOrderState();

    IntArrayHolder tmpIntArray = new IntArrayHolder();

    if (!ShapeOps.isValid(shape)) {
      return -2001;
    }

    // Here a null serSize is rejected too, since it is assigned at the end.
    if (bytes == null || serSize == null) {
      return -2002;
    }

      sts = ShapeUtils.getShapeFlags(shape, simpleId);
      if (sts != 0) {
        return sts;
      }

      if (simpleId.value == 0) {
        return -2048;
      }

      ShapeFlags.computeCounts(shape, numGroups, numParts);

      sts = ShapeUtils.getPartVertexCount(shape, 0, 0, numPoints);

      if (sts != 0) {
        return sts;
      }
      // Group and part counts both feed the estimate because the multi-polygon layout repeats a
      // header per group and a count per ring.
      estimateWkbSize(simpleId.value, numPoints.value, numGroups.value, numParts.value, byteSize);

      if (len < byteSize.value) {
        return -2039;
      }

      // Offset holders use the single-element defaults when the count is 1 and fresh arrays
      // otherwise.
      if (numGroups.value == 1) {
        groupOffsets.set(groupDefault, 0);
      } else {
        groupOffsets.set(new int[numGroups.value], 0);
        if (groupOffsets.values == null) {
          return -2018;
        }
      }
      if (numParts.value == 1) {
        partOffsets.set(partDefault, 0);
      } else {
        partOffsets.set(new int[numParts.value], 0);
        if (partOffsets.values == null) {
          return -2018;
        }
      }

      if (numPoints.value == 1) {
        ptTransformed.setArray(pointDefault, 0);
      } else {
        ptTransformed.setArray(new SgSimpleShapePoint[numPoints.value], 0);
        if (ptTransformed.array == null) {
          return -2018;
        }
      }
      // Group offsets are requested here, unlike writeEsriBinaryWithOrder, because the group-based
      // branch needs to know where each group's parts start; z and m are not produced.
      sts = ShapeUtils.transformPoints(
          shape,
          new SgRotationType(2),
          groupOffsets,
          partOffsets,
          ptTransformed,
          null,
          null);
      if (sts != 0) {
        return sts;
      }

      // Set before any write so that the order byte and every value after it agree.
      byteOrderState.state = 1;

      ByteCursor targetCursor = new ByteCursor(bytes);

      switch (simpleId.value) {

        // A lone point is 21 bytes: order byte, type 1 and x/y.
        case 1:
          writeWkbPoint(byteOrderState, ptTransformed.get(0), targetCursor);
          break;

        // Header with type 4 and the count, then every point as a full 21-byte WKB point, which is
        // the n*21 + 4 the estimate adds.
        case 257:
          targetCursor.writeByte(new Integer(byteOrderState.state).byteValue());
          targetCursor.advance();
          writeInt(targetCursor, byteOrderState, 1, 4);
          writeInt(targetCursor, byteOrderState, 1, numPoints.value);
          for (int i = 0; i < numPoints.value; i++) {
            writeWkbPoint(byteOrderState, ptTransformed.get(i), targetCursor);
          }
          break;

        // A single line is one type-2 element holding all points.
        case 2:
        case 4:
          tmpPoint.setArray(ptTransformed.array, 0);
          writeWkbPoints(byteOrderState, numPoints.value, tmpPoint, targetCursor);
          break;

        // Type 5 holding one line per part. The size of each part is the gap to the next offset,
        // and for the last part the remainder up to numPoints: offsets {0, 3} with 7 points give
        // parts of 3 and 4.
        case 258:
        case 260:
          targetCursor.writeByte(new Integer(byteOrderState.state).byteValue());
          targetCursor.advance();
          writeInt(targetCursor, byteOrderState, 1, 5);
          writeInt(targetCursor, byteOrderState, 1, numParts.value);
          for (int i = 0; i < numParts.value; i++) {
            int size;
            if (i < numParts.value - 1) {
              size = partOffsets.values[i + 1] - partOffsets.values[i];
            } else {
              size = numPoints.value - partOffsets.values[i];
            }

            tmpPoint.setArray(ptTransformed.array, partOffsets.values[i]);
            writeWkbPoints(byteOrderState, size, tmpPoint, targetCursor);
          }
          break;

        // One polygon whose rings are all the parts, with offsets used from index 0.
        case 8:
          tmpIntArray.set(partOffsets.values, 0);
          tmpPoint.setArray(ptTransformed.array, 0);
          writeWkbParts(byteOrderState, numParts.value, tmpIntArray, numPoints.value, tmpPoint, targetCursor);
          break;

        // Type 6 holding one polygon per group. endPoint is the first point of the next group (or
        // numPoints for the last) and ringCount the gap between group offsets: groupOffsets {0,
        // 2}, partOffsets {0, 5, 10, 15} and 20 points give endPoint 10 with 2 rings, then 20 with
        // 2 rings.
        case 264:
          targetCursor.writeByte(new Integer(byteOrderState.state).byteValue());
          targetCursor.advance();
          writeInt(targetCursor, byteOrderState, 1, 6);
          writeInt(targetCursor, byteOrderState, 1, numGroups.value);
          for (int i = 0; i < numGroups.value; i++) {
            int endPoint;
            int ringCount;
            if (i < numGroups.value - 1) {
              endPoint = partOffsets.values[groupOffsets.values[i + 1]];
              ringCount = groupOffsets.values[i + 1] - groupOffsets.values[i];
            } else {
              endPoint = numPoints.value;
              ringCount = numParts.value - groupOffsets.values[i];
            }

            tmpIntArray.set(partOffsets.values, groupOffsets.values[i]);
            tmpPoint.setArray(ptTransformed.array, partOffsets.values[groupOffsets.values[i]]);
            writeWkbParts(byteOrderState, ringCount, tmpIntArray, endPoint, tmpPoint, targetCursor);
          }
          break;
        default:
          sts = -2006;
          break;
      }

      // Only arrays allocated above (counts over 1) are released; the single-element defaults are
      // left alone.
      if (numGroups.value > 1) {
        SgConstants.releaseObject(groupOffsets);
      }

      if (numParts.value > 1) {
        SgConstants.releaseObject(partOffsets);
      }

      if (numPoints.value > 1) {
        SgConstants.releaseObject(ptTransformed);
      }

      serSize.value = byteSize.value;

      return sts;

  }


  /**
   * Computes the WKB size that writeEsriMultiPointBinary checks, from shape.flags directly; a
   * shape with no points returns -2048 and serSize is left unchanged.
   */
  static int computeEsriBinarySizeByType (
      SgShape shape,
      IntHolder serSize) {

    int sts = 0;

    IntHolder numGroups = new IntHolder();
    IntHolder numParts = new IntHolder();
    IntHolder numPoints = new IntHolder();

    if (!ShapeOps.isValid(shape)) {
      return -2001;
    }

    if (serSize == null) {
      return -2002;
    }

    ShapeFlags.computeCounts(shape, numGroups, numParts);

    sts = ShapeUtils.getPartVertexCount(shape, 0, 0, numPoints);

    if (sts == 0) {
      if (numPoints.value == 0) {
        return -2048;
      }

      estimateWkbSize(
          shape.flags,
          numPoints.value,
          numGroups.value,
          numParts.value,
          serSize);
    }
    return sts;

  }

  //
  // helper methods
  //

  static int readEsriPartsWithZm(
      boolean haveZ,
      boolean haveM,
      boolean usePartMarker,
      ByteCursor buffer,
      SgShape shape,
      ByteOrderState byteOrderState) {

    // Reads box, part count, point count and part start indexes, then each part's x/y, z and m.
    // With usePartMarker each part is followed by a sentinel point and an extra z and m slot;
    // without it each part is normalized alone in tempShape and any points it gains are spliced
    // back into the shape.
    int sts = 0;

    int numPoints = 0;

    int numParts = 0;
    int totalPoints = 0;

    int pointsLength = 0;
    int perPartZ = 0;
    int perPartM = 0;

    LongArrayCursor tempZ = new LongArrayCursor();
    LongArrayCursor tempM = new LongArrayCursor();

    int[] parts = null;

    PointCursor pointCursor = new PointCursor();

    ByteCursor zValue = new ByteCursor();
    ByteCursor mValue = new ByteCursor();

    SgShape tempShape = null;

    PointCursor tempPoint = new PointCursor();

    LongArrayCursor longBuffer = new LongArrayCursor();

    int[] intTmp = new int[1];

    // The scratch shape exists only on the normalizing path, with flags 8 so the normalizers treat
    // each part as a closed part.
    if(!usePartMarker) {
      tempShape = new SgShape();

      sts = ShapeOps.resetShape((SgCoordRef) null, tempShape);
      if (sts != 0) {
        return sts;
      }
      tempShape.flags = 8;
    }

    // The 32-byte box is four doubles; the reader recomputes geometry rather than trusting it.
    buffer.pos += 32; // skip the bounding box

    readInts(buffer, byteOrderState, 1, intTmp);
    numParts = intTmp[0];
    // Long arithmetic keeps numParts*4 from overflowing; the part index table must fit in what
    // remains, otherwise -2038.
    if (numParts <= 0 || !fits(buffer, numParts * 4L)) {
      sts = -2038;
    } else {
      readInts(buffer, byteOrderState, 1, intTmp);
      numPoints = intTmp[0];
      // Needs the part indexes plus 16 bytes per x/y pair still available, otherwise -2028; z and
      // m blocks are not counted here.
      if (numPoints <= 0 || !fits(buffer, numParts * 4L + numPoints * 16L)) {
        sts = -2028;
      } else {
        parts = new int[numParts];
        if (parts == null) {
          sts = -2018;
        } else {
          readInts(buffer, byteOrderState, numParts, parts);
          int lastPart = 0;

          // Part starts must begin at 0, rise by at least 2 and leave the last part at least 2
          // points. Example: {0, 2, 5} with 7 points passes; {0, 1} fails; {0, 2, 5} with 6 points
          // fails because 6 < 5 + 2. Any failure is -2019.
          if (parts[0] != 0) {
            sts = -2019;
          } else {
            for (int i = 1; i < numParts; i++) {
              if (parts[i] < (lastPart + 2)) {
                sts = -2019;
                break;
              }
              lastPart = parts[i];
            }

            if (sts == 0 && numPoints < (lastPart + 2)) {
              sts = -2019;
            }
          }

          if (sts == 0) {
            // Clearing the arrays for absent measures is what later makes the writers, which test
            // pointIds and pointFlags for null, treat the shape as having no z or m.
            if (haveZ != true) {
              shape.pointIds = null;
            }

            if (haveM != true) {
              shape.pointFlags = null;
            }

            // Capacity is (numPoints/3 + 1)*4, raised to numParts + numPoints when that is larger
            // so every part marker fits. Example: 7 points in 2 parts give (2 + 1)*4 = 12, above
            // 9, so 12.
            pointsLength = (numPoints / 3) + 1;
            pointsLength = 4 * pointsLength;

            if ((numParts + numPoints) > pointsLength) {
              pointsLength = (numParts + numPoints);
            }

            sts = ShapeFlags.ensureCapacity(shape, pointsLength, haveZ, haveM);
          }
        }
      }
    }

    if (sts == 0) {
      // Pre-filling numParts + numPoints slots gives the marker slots a defined z of 0 and an m of
      // NULL_VALUE.
      if (shape.pointIds != null) {
        for (int i = 0; (i < (numParts + numPoints)); i++) {
          shape.pointIds[i] = 0L;
        }
      }

      if (shape.pointFlags != null) {
        for (int i = 0; (i < (numParts + numPoints)); i++) {
          shape.pointFlags[i] = SgConstants.NULL_VALUE;
        }
      }

      pointCursor.set(shape.points, 0);

      // z values lie after all x/y pairs (16 bytes each) and the 16-byte z range, so a second
      // cursor jumps straight there while the main cursor keeps reading x/y per part. With 7
      // points that is 128 bytes past the first pair.
      if (haveZ) {
        // z values follow the points and the z range
        zValue.setBuffer(buffer.bytes, buffer.pos);

        zValue.pos = buffer.pos + (numPoints * 8 * 2) + 16;

        tempZ.set(shape.pointIds, 0);
      }

      // m values lie after the 16-byte m range: with z, past the z values and that range, (7 +
      // 2)*8 = 72 bytes after the first z for 7 points; without z, (7*2 + 2)*8 = 128 bytes after
      // the first pair.
      if (haveM) {
        if (haveZ) {
          mValue.setBuffer(zValue.bytes, zValue.pos);
          mValue.pos = zValue.pos + ((numPoints + 2) * 8);
        } else {
          mValue.setBuffer(buffer.bytes, buffer.pos);
          mValue.pos = buffer.pos + ((numPoints * 2 + 2) * 8);
        }

        tempM.set(shape.pointFlags, 0);
      }

      // Part sizes come from consecutive starts, with the last part running to numPoints: starts
      // {0, 3} and 7 points give 3 and 4. The loop stops at the first non-zero status.
      for (int i = 0; ((i < numParts) && (sts == 0)); i++) {
        if (i == (numParts - 1)) {
          perPartZ = numPoints - parts[i];
        } else {
          perPartZ = parts[i + 1] - parts[i];
        }

        perPartM = perPartZ;

        tempPoint.set(pointCursor.items, pointCursor.index);

        sts = readWkbPointsInto(buffer, byteOrderState, shape.coordRef, perPartZ, tempPoint);

        if (sts == 0) {
          pointCursor.index += perPartZ;

          // A zero sentinel point follows every part, including the last, which is why the final
          // count adds numParts.
          if (usePartMarker) {
            pointCursor.items[pointCursor.index] = new SgSimpleIntPoint();
            SgConstants.setSentinelZero(pointCursor.at(0));
            pointCursor.index += 1;
          } else {
            // The part's points are cloned into the scratch shape so normalizing cannot alter the
            // shape's own points until the result is copied back.
            tempShape.numPoints = perPartZ;

            tempShape.points = new SgSimpleIntPoint[shape.version];

            int base = pointCursor.index - perPartZ;

            for (int j = 0; j < perPartZ; j++) {
              tempShape.points[j] = (SgSimpleIntPoint) pointCursor.items[base + j].clone();
            }

            tempShape.version = shape.version;
          }

          // The z cursor reads from its own position and advances independently of the main
          // cursor.
          if (haveZ) {
            longBuffer.set(tempZ.items, tempZ.index);
            sts = readMeasures(zValue, byteOrderState, shape.coordRef.falseZ, shape.coordRef.zUnits, perPartZ, longBuffer, false);

            tempZ.index += perPartZ;

            // Skipping one slot keeps z aligned with the sentinel point that follows each part.
            if (usePartMarker) {
              tempZ.index += 1;
            } else {
              tempShape.pointIds = new long[perPartZ];

              System.arraycopy(tempZ.items, (tempZ.index - perPartZ), tempShape.pointIds, 0, perPartZ);
            }
          }

          if (sts == 0) {
            if (haveM) {
              longBuffer.set(tempM.items, tempM.index);
              sts = readMeasures(mValue, byteOrderState, shape.coordRef.falseM, shape.coordRef.mUnits, perPartM, longBuffer, true);

              tempM.index += perPartM;

              // The extra m slot keeps m aligned with the sentinel point, as for z.
              if (usePartMarker) {
                tempM.index += 1;
              } else {
                tempShape.pointFlags = new long[perPartM];

                System.arraycopy(tempM.items, (tempM.index - perPartM), tempShape.pointFlags, 0, perPartM);
              }
            }
          }

          // counter becomes the number of points normalization added. When it is non-zero the
          // normalized part overwrites the original and the point, z and m cursors all move on by
          // that gain, so a 4-point part that becomes 5 points shifts every later part by one.
          // With no change the normalized copy is discarded and the original points stay.
          if (sts == 0) {
            if (!usePartMarker) {
              int counter = tempShape.numPoints;

              if ((sts = ShapeNormalizer.normalize(tempShape)) == 0
                  && (sts = RingNormalizer.normalizeReversed(tempShape)) == 0) {
                counter = tempShape.numPoints - counter;

                if (counter != 0) {
                  totalPoints += counter;

                  int base = pointCursor.index - perPartZ;

                  for (int j = 0; j < tempShape.numPoints; j++) {
                    pointCursor.items[base + j] = (SgSimpleIntPoint) tempShape.points[j].clone();
                  }

                  pointCursor.index += counter;

                  if (haveZ) {
                    System.arraycopy(tempShape.pointIds, 0, tempZ.items, (tempZ.index - perPartZ), tempShape.numPoints);

                    tempZ.index += counter;
                  }

                  if (haveM) {
                    System.arraycopy(tempShape.pointFlags, 0, tempM.items, (tempM.index - perPartM), tempShape.numPoints);

                    tempM.index += counter;
                  }
                }
              }
            }
          }
        }
      }

      // Final count: read points plus points gained, plus one marker per part on the marker path,
      // so 7 points in 2 parts with markers give 9.
      if (sts == 0) {
        shape.numPoints = numPoints + totalPoints;

        if (usePartMarker) {
          shape.numPoints += numParts;
        }
      }
    }

    if (parts != null) {
      SgConstants.releaseObject(parts);
    }

    return sts;

  }

  /**
   * Reads box, count and x/y pairs, then for z and for m a 16-byte range that is skipped and one
   * value per point; on success sets flags 257 and numPoints.
   */
  static int readEsriZmArrays(
      boolean haveZ,
      boolean haveM,
      ByteCursor buffer,
      SgShape shape,
      ByteOrderState byteOrderState) {

    int sts = 0;

    int numPoints = 0;

    int[] intTmp = new int[1];

    LongArrayCursor values = new LongArrayCursor();

    PointCursor pointCursor = new PointCursor();

    buffer.pos += 32; // skip the bounding box

    readInts(buffer, byteOrderState, 1, intTmp);
    numPoints = intTmp[0];

    // The check covers only the x/y pairs; z and m reads rely on the data being long enough.
    if (numPoints <= 0 || !fits(buffer, numPoints * 16L)) {
      sts = -2028;
    } else {
      if (haveZ != true) {
        shape.pointIds = null;
      }

      if (haveM != true) {
        shape.pointFlags = null;
      }

      sts = ShapeFlags.ensureCapacity(shape, numPoints, haveZ, haveM);

      if (sts == 0) {
        pointCursor.set(shape.points, 0);

        sts = readWkbPointsInto(buffer, byteOrderState, shape.coordRef, numPoints, pointCursor);

        if (sts == 0) {
          if (haveZ) {
            // Skips the z min and max, which are not kept.
            buffer.pos += 16;

            values.set(shape.pointIds, 0);

            sts = readMeasures(buffer, byteOrderState, shape.coordRef.falseZ, shape.coordRef.zUnits, numPoints, values, false);
          }

          if (sts == 0 && haveM) {
            // Skips the m min and max before the m values.
            buffer.pos += 16;

            values.set(shape.pointFlags, 0);

            sts = readMeasures(buffer, byteOrderState, shape.coordRef.falseM, shape.coordRef.mUnits, numPoints, values, true);
          }
        }
      }
    }

    if (sts == 0) {
      shape.numPoints = numPoints;
      shape.flags = 257;
    }

    return sts;
  }

  /**
   * Reads a single point with no box or count: x/y, then z and m when flagged. The shape's extent
   * collapses to that point and flags become 1.
   */
  static int readEsriZmArraysAlt(
      boolean haveZ,
      boolean haveM,
      ByteCursor buffer,
      SgShape shape,
      ByteOrderState byteOrderState) {

    int sts = 0;

    PointCursor cursor = new PointCursor();

    LongArrayCursor zArray = new LongArrayCursor();

    // Absent measure arrays are released rather than set to null as the other readers do.
    if (!haveZ) {
      SgConstants.releaseObject(shape.pointIds);
    }

    if (!haveM) {
      SgConstants.releaseObject(shape.pointFlags);
    }

    sts = ShapeFlags.ensureCapacity(shape, 1, haveZ, haveM);

    if (sts == 0) {
      cursor.set(shape.points, 0);

      sts = readWkbPointsInto(buffer, byteOrderState, shape.coordRef, 1, cursor);

      if (sts == 0) {
        if (haveZ) {
          zArray.set(shape.pointIds, 0);

          sts = readMeasures(buffer, byteOrderState, shape.coordRef.falseZ, shape.coordRef.zUnits, 1, zArray, false);
        }

        if (sts == 0 && haveM) {
          // The same cursor object is repointed at the m array, since the z read is finished.
          zArray.set(shape.pointFlags, 0);

          sts = readMeasures(buffer, byteOrderState, shape.coordRef.falseM, shape.coordRef.mUnits, 1, zArray, true);
        }

        if (sts == 0) {
          shape.numPoints = 1;
          shape.flags = 1;

          shape.extent.minX =
            shape.extent.maxX = shape.points[0].x;

          shape.extent.minY =
            shape.extent.maxY = shape.points[0].y;
        }
      }
    }

    return sts;
  }

  /**
   * Writes the part-based body: box, part count, point count, part start indexes, x/y pairs, then
   * each present measure as min, max and one value per point. This is the layout
   * readEsriPartsWithZm expects after the type code.
   */
  static void writeEsriPartsData(
      int numPoints,
      int numParts,
      IntArrayHolder partOffsets,
      ShapePointCursor extent,
      double zMin,
      double zMax,
      double mMin,
      double mMax,
      ShapePointCursor points,
      DoubleArrayHolder zValues,
      DoubleArrayHolder mValues,
      ByteCursor targetCursor,
      ByteOrderState byteOrderState) {

    writePoints(targetCursor, byteOrderState, 2, extent);
    writeInt(targetCursor, byteOrderState, 1, numParts);
    writeInt(targetCursor, byteOrderState, 1, numPoints);
    writeInts(targetCursor, byteOrderState, numParts, partOffsets);

    // writePoints reads from array[count + i], so count is reset to start at the first point.
    points.count = 0;
    writePoints(targetCursor, byteOrderState, numPoints, points);

    // A null array is the signal for an absent measure, mirroring the reader, which skips the
    // block for the corresponding type code.
    if (zValues.array != null) {
      writeDouble(targetCursor, byteOrderState, 1, zMin);
      writeDouble(targetCursor, byteOrderState, 1, zMax);
      zValues.offset = 0;
      writeDoubles(targetCursor, byteOrderState, numPoints, zValues);
    }

    if (mValues.array != null) {
      writeDouble(targetCursor, byteOrderState, 1, mMin);
      writeDouble(targetCursor, byteOrderState, 1, mMax);
      mValues.offset = 0;
      writeDoubles(targetCursor, byteOrderState, numPoints, mValues);
    }
  }

  /**
   * The base 4 bytes are the type code. A point adds 16 for x/y and 8 per measure. A point list
   * adds 32 for the box, 16 per point and 4 for the count, and each measure adds 8 per point plus
   * 16 for its range: 3 points with z give (9 + 6)*8 + 4 + 4 = 128. Part-based shapes also add two
   * counts and one index per part. Unknown flags get only the 4 bytes.
   */
  static void estimateEsriSize(
      int flags,
      int numPoints,
      int numParts,
      boolean haveZ,
      boolean haveM,
      IntHolder byteSize) {

    byteSize.value = 4;

    switch (flags) {
      case 0:
        return;

      case 1:
        if (haveZ && haveM) {
          byteSize.value += 32;
        } else if (haveM || haveZ) {
          byteSize.value += 24;
        } else {
          byteSize.value += 16;
        }
        return;

      case 257:
        if (haveZ && haveM) {
          byteSize.value += (4 * numPoints + 8) * 8 + 4;
        } else if (haveZ || haveM) {
          byteSize.value += (3 * numPoints + 6) * 8 + 4;
        } else {
          byteSize.value += (2 * numPoints + 4) * 8 + 4;
        }
        return;

      case 2:
      case 4:
      case 8:
      case 258:
      case 260:
      case 264:
        if (haveZ && haveM) {
          byteSize.value += (4 * numPoints + 8) * 8 + (2 + numParts) * 4;
        } else if (haveZ || haveM) {
          byteSize.value += (3 * numPoints + 6) * 8 + (2 + numParts) * 4;
        } else {
          byteSize.value += (2 * numPoints + 4) * 8 + (2 + numParts) * 4;
        }
        return;

      default:
        return;
    }
  }

  /**
   * Reads one polygon or, when multi, a count followed by polygons, each a ring count and rings of
   * at least 4 points. All rings are appended to shape.points with no separator, then normalize,
   * normalizeReversed, normalizeRings and prepareShape run in that order, stopping at the first
   * failure.
   */
  static int readWkbMultiPart(
      boolean multi,
      ByteOrderState byteOrderState,
      ByteCursor buffer,
      SgShape shape) {

    int sts = 0;
    int numPoints = 0;
    int count = 0;
    int numPolygons = 0;

    int[] intTmp = new int[1];
    SgWKBShapeType type = new SgWKBShapeType();

    PointCursor mPointer = new PointCursor();

    // For the multi form the count is followed by the first polygon's order byte and type, which
    // must be 3; that read may switch the byte order for what follows.
    if (multi) {
      readInts(buffer, byteOrderState, 1, intTmp);
      numPolygons = intTmp[0];

      if (numPolygons < 1) {
        sts = -2038;
      } else {
        sts = readWkbType(buffer, byteOrderState, type);

        if (sts == 0 && type.value != 3) {
          sts = -2006;
        }
      }
    } else {
      numPolygons = 1;
    }

    // Flags are set before reading, so a failed read still leaves 264 or 8 in the shape.
    if (numPolygons > 1) {
      shape.flags = 264;
    } else {
      shape.flags = 8;
    }

    if (sts == 0) {
      for (int i = 0; ((sts == 0) && (i < numPolygons)); i++) {
        readInts(buffer, byteOrderState, 1, intTmp);

        int numRings = intTmp[0];

        if (numRings < 1) {
          sts = -2038;
        }

        for (int j = 0; ((sts == 0) && (j < numRings)); j++) {
          readInts(buffer, byteOrderState, 1, intTmp);
          count = intTmp[0];

          if (count < 4 || !fits(buffer, count * 16L)) {
            sts = -2028;
          } else {
            // shape.numPoints is raised before reading so capacity covers the new total: after
            // rings of 5 and 4 points it is 9 and capacity (9/3 + 1)*4 = 16. The local numPoints
            // trails it and marks where the ring is placed.
            shape.numPoints += count;

            sts = ShapeFlags.ensureCapacity(shape, (shape.numPoints / 3 + 1) * 4, false, false);

            if (sts == 0) {
              mPointer.set(shape.points, numPoints);

              sts = readWkbPointsInto(buffer, byteOrderState, shape.coordRef, count, mPointer);

              numPoints += count;
            }
          }
        }

        // The next polygon's header is read only between polygons, so the cursor ends right after
        // the last ring.
        if (sts == 0 && (i < (numPolygons - 1))) {
          sts = readWkbType(buffer, byteOrderState, type);

          if (sts == 0 && type.value != 3) {
            sts = -2006;
          }
        }
      }

      if (sts == 0) {
        sts = ShapeNormalizer.normalize(shape);
        if (sts != 0) {
          return sts;
        }

        sts = RingNormalizer.normalizeReversed(shape);
        if (sts != 0) {
          return sts;
        }

        sts = RingTopologyBuilder.normalizeRings(shape);
        if (sts != 0) {
          return sts;
        }

        return RingTopologyBuilder.prepareShape(shape);
      }
    }

    return sts;
  }

  /**
   * Reads one line or, when multi, a count then lines of at least 2 points each. Lines are stored
   * one after another with a zero sentinel point between them but not after the last, so lines of
   * 3 and 2 points give 6 stored points. Then flags 4 are tried and, if prepareShape fails, flags
   * 2 on the same points without re-reading.
   */
  static int readWkbMultiLine(
      boolean multi, ByteOrderState byteOrderState, ByteCursor buffer, SgShape shape) {

    int sts = 0;
    int numPoints = 0;
    int count = 0;
    int numLines = 0;

    int[] intTmp = new int[1];
    SgWKBShapeType type = new SgWKBShapeType();

    PointCursor mPointer = new PointCursor();

    // Each line after the count carries its own order byte and type, which must be 2.
    if (multi) {
      readInts(buffer, byteOrderState, 1, intTmp);
      numLines = intTmp[0];

      if (numLines < 1) {
        sts = -2038;
      } else {
        sts = readWkbType(buffer, byteOrderState, type);
        if (sts == 0 && type.value != 2) {
          sts = -2006;
        }
      }
    } else {
      numLines = 1;
    }

    if (sts == 0) {
      for (int i = 0; ((sts == 0) && (i < numLines)); i++) {
        readInts(buffer, byteOrderState, 1, intTmp);
        count = intTmp[0];

        if (count < 2 || !fits(buffer, count * 16L)) {
          sts = -2028;
        } else {
          shape.numPoints += count;

          // One spare slot is reserved for the separator that may follow this line.
          sts = ShapeFlags.ensureCapacity(shape, shape.numPoints + 1, false, false);

          if (sts == 0) {
            mPointer.set(shape.points, numPoints);

            sts = readWkbPointsInto(buffer, byteOrderState, shape.coordRef, count, mPointer);

            if (sts == 0) {
              numPoints += count;

              if (i < (numLines - 1)) {
                // part separator point
                shape.points[numPoints] = new SgSimpleIntPoint();

                SgConstants.setSentinelZero(shape.points[numPoints]);

                shape.numPoints += 1;

                numPoints++;

                sts = readWkbType(buffer, byteOrderState, type);

                if (sts == 0 && type.value != 2) {
                  sts = -2006;
                }
              }
            }
          }
        }
      }

      if (sts == 0) {
        shape.flags = 4;
        sts = RingTopologyBuilder.prepareShape(shape);
        if (sts != 0) {
          shape.flags = 2;
          return RingTopologyBuilder.prepareShape(shape);
        }
      }
    }

    return sts;
  }

  /**
   * Each element carries its own order byte and type, so the check reserves 21 bytes per point and
   * the byte order may change from point to point. Any element whose type is not 1 stops the read
   * with -2006.
   */
  static int readWkbPoints(
      ByteOrderState byteOrderState
      , ByteCursor buffer, SgShape shape
  ) {

    int sts = 0;
    int count = 0;

    int[] intTmp = new int[1];

    SgWKBShapeType type = new SgWKBShapeType();

    PointCursor cursor = new PointCursor();

    readInts(buffer, byteOrderState, 1, intTmp);
    count = intTmp[0];

    if (count <= 0 || !fits(buffer, count * 21L)) {
      sts = -2028;
    }

    if (sts == 0) {
      sts = ShapeFlags.ensureCapacity(shape, count, false, false);

      for (int i = 0; ((sts == 0) && (i < count)); i++) {
        sts = readWkbType(buffer, byteOrderState, type);

        if (sts == 0) {
          if (type.value != 1) {
            sts = -2006;
          } else {
            cursor.set(shape.points, i);

            sts = readWkbPointsInto(buffer, byteOrderState, shape.coordRef, 1, cursor);
          }
        }
      }

      if (sts == 0) {
        shape.numPoints = count;

        // More than one point gives flags 257; a single point gives flags 1, the same as a plain
        // point.
        if (shape.numPoints > 1) {
          shape.flags = 257;
        } else {
          shape.flags = 1;
        }
      }
    }

    return sts;
  }

  /**
   * The first byte may be a raw 0 or 1 or the characters '0' or '1'; either form of 0 sets state 0
   * (big-endian) and either form of 1 sets state 1 (little-endian). The cursor then moves one byte
   * and the type is read in the new order. Any other byte returns -2040 with the cursor and state
   * unchanged.
   */
  static int readWkbType(
    ByteCursor buffer,
    ByteOrderState byteOrderState,
    SgWKBShapeType type) {

    int[] intTmp = new int[1];

    switch (buffer.bytes[buffer.pos]) {
      case 0x00:
        // fall through.

      case '0':
        byteOrderState.state = 0;
        buffer.advance();
        readInts(buffer, byteOrderState, 1, intTmp);
        type.value = intTmp[0];
        return 0;

      case 0x01:
        // fall through.

      case '1':
        byteOrderState.state = 1;
        buffer.advance();
        readInts(buffer, byteOrderState, 1, intTmp);
        type.value = intTmp[0];
        return 0;

      default:
        break;
    }

    return -2040;
  }

  /**
   * Writes one polygon element: order byte, type 3, ring count, then for each ring its point count
   * and points. Ring sizes come from consecutive part starts with the last ending at numPoints,
   * and each part start is an index into the full points array.
   */
  static void writeWkbParts(
      ByteOrderState byteOrderState,
      int numParts,
      IntArrayHolder parts,
      int numPoints, ShapePointCursor points,
      ByteCursor serializer) {

    ShapePointCursor pt = new ShapePointCursor();

    serializer.writeByte(((Integer) byteOrderState.state).byteValue());

    serializer.advance();

    writeInt(serializer, byteOrderState, 1, 3);

    writeInt(serializer, byteOrderState, 1, numParts);

    for (int i = 0; i < numParts; i++) {
      int count = 0;

      if (i < (numParts - 1)) {
        count = parts.get(i + 1) - parts.get(i);
      } else {
        count = numPoints - parts.get(i);
      }

      writeInt(serializer, byteOrderState, 1, count);

      pt.setArray(points.array, parts.get(i));

      writePoints(serializer, byteOrderState, count, pt);
    }
  }

  /**
   * A line element: order byte, type 2, count and the points starting at the cursor's count.
   */
  static void writeWkbPoints(
      ByteOrderState byteOrderState,
      int numPoints,
      ShapePointCursor points, ByteCursor serializer) {

    serializer.writeByte(((Integer) byteOrderState.state).byteValue());

    serializer.advance();

    writeInt(serializer, byteOrderState, 1, 2);

    writeInt(serializer, byteOrderState, 1, numPoints);

    writePoints(serializer, byteOrderState, numPoints, points);
  }

  /**
   * A point element is 21 bytes: order byte, type 1 and one x/y pair.
   */
  static void writeWkbPoint(
      ByteOrderState byteOrderState,
      SgSimpleShapePoint point,
      ByteCursor serializer) {

    ShapePointCursor pArray = new ShapePointCursor();

    serializer.writeByte(((Integer) byteOrderState.state).byteValue());

    serializer.advance();

    writeInt(serializer, byteOrderState, 1, 1);

    pArray.setArray(new SgSimpleShapePoint[]{point}, 0);

    writePoints(serializer, byteOrderState, 1, pArray);
  }

  static void estimateWkbSize(
      int flags,
      int totalPoints,
      int numGroups,
      int numParts,
      IntHolder byteSize) {

    // byte order and type
    byteSize.value = 1 + 4;

    // Added to the 5-byte header: a point adds 16; a point list adds 4 for the count plus 21 per
    // point; a single line adds a count and 16 per point; 258 and 260 add 9 bytes per group. A
    // polygon adds its ring count plus one count per ring, so 2 rings of 10 points total give 5 +
    // 12 + 160 = 177. For 264 with 2 groups, 3 rings and 20 points: 5 + 4*(1 + 4 + 3) + 2 + 320 =
    // 359. Unknown flags get just the header.
    switch (flags) {
      case 1:
        byteSize.value += 16;
        break;

      case 257:
        byteSize.value += totalPoints * 21 + 4;
        break;

      case 2:
      case 4:
        byteSize.value += 4 + totalPoints * 2 * 8;
        break;

      case 258:
      case 260:
        byteSize.value += 4 + numGroups * 9 + totalPoints * 2 * 8;
        break;

      case 8:
        byteSize.value += (numParts + 1) * 4 + totalPoints * 2 * 8;
        break;

      case 264:
        byteSize.value += 4 * (1 + 2 * numGroups + numParts) + numGroups + totalPoints * 2 * 8;
        break;

      default:
        break;
    }
  }

  // true if the given number of bytes is still available after the cursor position
  private static boolean fits(ByteCursor buffer, long byteCount) {
    // Long arithmetic lets callers pass count*16 without int overflow; the result is the byte
    // count compared with what lies past the cursor.
    return byteCount <= (long) (buffer.bytes.length - buffer.pos);
  }

  /**
   * Reads cnt 4-byte ints into intValues and advances the cursor 4 bytes each. With too few bytes
   * left, ByteBuffer.wrap or the array indexing throws instead of returning a status.
   */
  static int readInts(
      ByteCursor buffer,
      ByteOrderState byteOrderState,
      int cnt,
      int[] intValues) {

    int sts = 0;

    // scratch array for the reversed bytes
    byte[] tmpBytes = new byte[4];

    byte[] byteArray = buffer.bytes;

    if (buffer == null || intValues == null || cnt <= 0) {
      return -2002;
    }

    // Swapping is needed when the requested state and the littleEndian flag disagree. Example:
    // state 1 with littleEndian false turns bytes 01 00 00 00 into 00 00 00 01, which reads
    // big-endian as 1, the same value a direct little-endian read gives, so state 1 always means
    // little-endian.
    boolean swapped = (!byteOrderState.littleEndian && byteOrderState.state == 1)
        || (byteOrderState.littleEndian && byteOrderState.state == 0);

    if (!swapped) {
      for (int i = 0; i < cnt; i++) {

        ByteBuffer mbb = ByteBuffer.wrap(buffer.bytes, buffer.pos, 4);

        if (byteOrderState.littleEndian) {
          mbb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          mbb.order(ByteOrder.BIG_ENDIAN);
        }

        intValues[i] = mbb.getInt();

        buffer.pos += 4;
      }
    } else { //swapped

      for (int i = 0; i < cnt; i++) {

        int arrayPointer = buffer.pos;

        tmpBytes[0] = byteArray[arrayPointer + 3];
        tmpBytes[1] = byteArray[arrayPointer + 2];
        tmpBytes[2] = byteArray[arrayPointer + 1];
        tmpBytes[3] = byteArray[arrayPointer + 0];

        buffer.pos += 4;

        ByteBuffer mbb = ByteBuffer.wrap(tmpBytes);

        if (byteOrderState.littleEndian) {
          mbb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          mbb.order(ByteOrder.BIG_ENDIAN);
        }

        intValues[i] = mbb.getInt();
      }
    }

    return sts;
  }

  /**
   * Same scheme as readInts for 8-byte doubles; an empty remainder or a non-positive count returns
   * -2002 without reading.
   */
  static int readDoubles(
      ByteCursor buffer,
      ByteOrderState byteOrderState,
      int cnt,
      double[] doubleValues) {

    int sts = 0;

    // scratch array for the reversed bytes
    byte[] tmpBytes = new byte[8];

    byte[] byteArray = buffer.bytes;

    if (buffer == null
        || buffer.remaining() == 0
        || doubleValues == null
        || cnt <= 0) {
      return -2002;
    }

    boolean swapped = (!byteOrderState.littleEndian && byteOrderState.state == 1)
        || (byteOrderState.littleEndian && byteOrderState.state == 0);

    if (!swapped) {
      for (int i = 0; i < cnt; i++) {

        ByteBuffer mbb = ByteBuffer.wrap(buffer.bytes, buffer.pos, 8);

        if (byteOrderState.littleEndian) {
          mbb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          mbb.order(ByteOrder.BIG_ENDIAN);
        }

        doubleValues[i] = mbb.getDouble();

        buffer.pos += 8;
      }
    } else { //swapped

      for (int i = 0; i < cnt; i++) {

        int arrayPointer = buffer.pos;

        tmpBytes[0] = byteArray[arrayPointer + 7];
        tmpBytes[1] = byteArray[arrayPointer + 6];
        tmpBytes[2] = byteArray[arrayPointer + 5];
        tmpBytes[3] = byteArray[arrayPointer + 4];
        tmpBytes[4] = byteArray[arrayPointer + 3];
        tmpBytes[5] = byteArray[arrayPointer + 2];
        tmpBytes[6] = byteArray[arrayPointer + 1];
        tmpBytes[7] = byteArray[arrayPointer + 0];

        buffer.pos += 8;

        ByteBuffer mbb = ByteBuffer.wrap(tmpBytes);

        if (byteOrderState.littleEndian) {
          mbb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          mbb.order(ByteOrder.BIG_ENDIAN);
        }

        doubleValues[i] = mbb.getDouble();
      }
    }

    return sts;
  }

  // reads z or m values and converts them to the system units of the shape
  static int readMeasures(
    ByteCursor buffer,
    ByteOrderState byteOrderState,
    double falseOrigin,
    double units,
    int count,
    LongArrayCursor values,
    boolean allowNoValue) {


    int sts = 0;

    // scratch array for the reversed bytes
    byte[] tmpBytes = new byte[8];

    byte[] byteArray = buffer.bytes;

    LongHolder value = new LongHolder();

    // Each value costs 8 bytes, and the cursor moves on even for NaN. For m (allowNoValue) NaN is
    // stored as NULL_VALUE; for z NaN sets -2021, and the loop then ends. Other values go through
    // CoordConverter.convertCoordinate with the false origin and units, and a failing conversion
    // also ends the loop after its value is stored. Index i is relative to the cursor's index.
    boolean swapped = (!byteOrderState.littleEndian && byteOrderState.state == 1)
        || (byteOrderState.littleEndian && byteOrderState.state == 0);

    if (!swapped) {
      for (int i = 0; i < count && sts == 0; i++) {

        ByteBuffer mbb = ByteBuffer.wrap(buffer.bytes, buffer.pos, 8);

        if (byteOrderState.littleEndian) {
          mbb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          mbb.order(ByteOrder.BIG_ENDIAN);
        }

        double rawM = mbb.getDouble();

        buffer.pos += 8;

        if (SgConstants.isNaN(rawM)) {
          if (!allowNoValue) {
            sts = -2021;
          } else {
            values.set(SgConstants.NULL_VALUE, i);
          }

          continue;
        }

        value.value = 0L;
        sts = CoordConverter.convertCoordinate(falseOrigin, units, rawM, value);
        values.set(value.value, i);
      }
    } else { //swapped
      for (int i = 0; i < count && sts == 0; i++) {

        int arrayPointer = buffer.pos;

        tmpBytes[0] = byteArray[arrayPointer + 7];
        tmpBytes[1] = byteArray[arrayPointer + 6];
        tmpBytes[2] = byteArray[arrayPointer + 5];
        tmpBytes[3] = byteArray[arrayPointer + 4];
        tmpBytes[4] = byteArray[arrayPointer + 3];
        tmpBytes[5] = byteArray[arrayPointer + 2];
        tmpBytes[6] = byteArray[arrayPointer + 1];
        tmpBytes[7] = byteArray[arrayPointer + 0];

        buffer.pos += 8;

        ByteBuffer mbb = ByteBuffer.wrap(tmpBytes);
        if (byteOrderState.littleEndian) {
          mbb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          mbb.order(ByteOrder.BIG_ENDIAN);
        }

        double rawM = mbb.getDouble();

        if (SgConstants.isNaN(rawM)) {
          if (!allowNoValue) {
            sts = -2021;
          } else {
            values.set(SgConstants.NULL_VALUE, i);
          }

          continue;
        }

        value.value = 0L;
        sts = CoordConverter.convertCoordinate(falseOrigin, units, rawM, value);
        values.set(value.value, i);
      }
    }

    return sts;
  }

  // reads x/y pairs and converts them to integer points at the cursor
  static int readWkbPointsInto(
      ByteCursor buffer,
      ByteOrderState byteOrderState,
      SgCoordRef coordinateReference,
      int count, PointCursor points) {

    int sts = 0;

    // scratch array for the reversed bytes
    byte[] tmpBytes = new byte[8];

    byte[] byteArray = buffer.bytes;

    SgSimpleShapePoint pointHolder = new SgSimpleShapePoint();

    ShapePointCursor tmpHolder = new ShapePointCursor();

    // The whole run of pairs is checked up front, so a short buffer returns -2028 without moving
    // the cursor.
    if (!fits(buffer, count * 16L)) {
      return -2028;
    }

    boolean swapped = (!byteOrderState.littleEndian && byteOrderState.state == 1)
        || (byteOrderState.littleEndian && byteOrderState.state == 0);

    if (!swapped) {
      for (int i = 0; i < count && sts == 0; i++) {

        ByteBuffer mbb = ByteBuffer.wrap(buffer.bytes, buffer.pos, 8);

        if (byteOrderState.littleEndian) {
          mbb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          mbb.order(ByteOrder.BIG_ENDIAN);
        }

        pointHolder.x = mbb.getDouble();

        buffer.pos += 8;

        mbb = ByteBuffer.wrap(buffer.bytes, buffer.pos, 8);

        if (byteOrderState.littleEndian) {
          mbb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          mbb.order(ByteOrder.BIG_ENDIAN);
        }

        pointHolder.y = mbb.getDouble();

        buffer.pos += 8;

        tmpHolder.setArray(new SgSimpleShapePoint[]{pointHolder}, 0);
        // Each pair is converted on its own into the slot at points.index; the index then advances
        // one per point, so the caller's cursor has moved by count on return.
        sts = CoordConverter.toIntPoints(coordinateReference, 1, tmpHolder, (DoubleArrayHolder) null, (DoubleArrayHolder) null, points, (LongArrayCursor) null, (LongArrayCursor) null);

        points.index += 1;
      }
    } else { //swapped
      for (int i = 0; i < count && sts == 0; i++) {

        int arrayPointer = buffer.pos;

        tmpBytes[0] = byteArray[arrayPointer + 7];
        tmpBytes[1] = byteArray[arrayPointer + 6];
        tmpBytes[2] = byteArray[arrayPointer + 5];
        tmpBytes[3] = byteArray[arrayPointer + 4];
        tmpBytes[4] = byteArray[arrayPointer + 3];
        tmpBytes[5] = byteArray[arrayPointer + 2];
        tmpBytes[6] = byteArray[arrayPointer + 1];
        tmpBytes[7] = byteArray[arrayPointer + 0];

        ByteBuffer mbb = ByteBuffer.wrap(tmpBytes);

        if (byteOrderState.littleEndian) {
          mbb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          mbb.order(ByteOrder.BIG_ENDIAN);
        }

        pointHolder.x = mbb.getDouble();

        buffer.pos += 8;
        arrayPointer = buffer.pos;

        tmpBytes[0] = byteArray[arrayPointer + 7];
        tmpBytes[1] = byteArray[arrayPointer + 6];
        tmpBytes[2] = byteArray[arrayPointer + 5];
        tmpBytes[3] = byteArray[arrayPointer + 4];
        tmpBytes[4] = byteArray[arrayPointer + 3];
        tmpBytes[5] = byteArray[arrayPointer + 2];
        tmpBytes[6] = byteArray[arrayPointer + 1];
        tmpBytes[7] = byteArray[arrayPointer + 0];

        mbb = ByteBuffer.wrap(tmpBytes);
        if (byteOrderState.littleEndian) {
          mbb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          mbb.order(ByteOrder.BIG_ENDIAN);
        }

        pointHolder.y = mbb.getDouble();

        buffer.pos += 8;

        tmpHolder.setArray(new SgSimpleShapePoint[]{pointHolder}, 0);
        // Same per-point conversion as the unswapped branch, after reversing the bytes of x and y.
        sts = CoordConverter.toIntPoints(coordinateReference, 1, tmpHolder, (DoubleArrayHolder) null, (DoubleArrayHolder) null, points, (LongArrayCursor) null, (LongArrayCursor) null);

        points.index += 1;

      }
    }
    return sts;

  }

  /*
   * helpers for write operations
   */

  static void writeInt(ByteCursor buffer, ByteOrderState byteOrderState, int cnt, int value) {

    // Wraps the value in a one-element holder; all calls in this class pass cnt 1.
    IntArrayHolder intValue = new IntArrayHolder();
    intValue.set(new int[]{value}, 0);

    writeInts(buffer, byteOrderState, cnt, intValue);
  }

  /**
   * Writes cnt ints from the holder with the same swap rule as readInts: the value is encoded in
   * the flag's order, then its bytes are reversed when state and flag disagree. Example: state 1
   * with littleEndian false encodes 5 as 00 00 00 05 and stores 05 00 00 00. There is no bounds
   * check; the writers compare len with the estimate first.
   */
  static void writeInts(
      ByteCursor buffer,
      ByteOrderState byteOrderState,
      int cnt,
      IntArrayHolder value) {

    byte[] scratch = buffer.bytes;

    byte[] writebuffer = new byte[4];

    boolean swapped = (!byteOrderState.littleEndian && byteOrderState.state == 1)
        || (byteOrderState.littleEndian && byteOrderState.state == 0);

    if (swapped) {

      ByteBuffer bb = ByteBuffer.allocate(4);

      for (int i = 0; i < cnt; i++) {
        bb.clear();

        if (byteOrderState.littleEndian) {
          bb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          bb.order(ByteOrder.BIG_ENDIAN);
        }

        bb.putInt(value.get(i));

        writebuffer = bb.array();

        int arrayPointer = buffer.pos;

        scratch[arrayPointer + 0] = writebuffer[3];
        scratch[arrayPointer + 1] = writebuffer[2];
        scratch[arrayPointer + 2] = writebuffer[1];
        scratch[arrayPointer + 3] = writebuffer[0];

        buffer.pos += 4;
      }
    } else {

      ByteBuffer bb = ByteBuffer.allocate(4);

      for (int i = 0; i < cnt; i++) {
        bb.clear();
        if (byteOrderState.littleEndian) {
          bb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          bb.order(ByteOrder.BIG_ENDIAN);
        }

        bb.putInt(value.get(i));

        System.arraycopy(bb.array(), 0, buffer.bytes, buffer.pos, 4);

        buffer.pos += 4;
      }
    }
  }

  static void writeDouble(ByteCursor buffer, ByteOrderState byteOrderState, int cnt, double value) {

    DoubleArrayHolder doubleValue = new DoubleArrayHolder();
    doubleValue.set(new double[]{value}, 0);

    writeDoubles(buffer, byteOrderState, cnt, doubleValue);

  }

  /**
   * Same scheme as writeInts for 8-byte doubles, taken from the holder through get(i).
   */
  static void writeDoubles(ByteCursor buffer, ByteOrderState byteOrderState, int cnt, DoubleArrayHolder value) {

    byte[] scratch = buffer.bytes;

    byte[] writebuffer = new byte[8];

    int arrayPointer = 0;

    boolean swapped = (!byteOrderState.littleEndian && byteOrderState.state == 1)
        || (byteOrderState.littleEndian && byteOrderState.state == 0);

    if (!swapped) {

      ByteBuffer bb = ByteBuffer.allocate(8);

      for (int i = 0; i < cnt; i++) {
        bb.clear();
        if (byteOrderState.littleEndian) {
          bb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          bb.order(ByteOrder.BIG_ENDIAN);
        }

        bb.putDouble(value.get(i));

        System.arraycopy(bb.array(), 0, buffer.bytes, buffer.pos, 8);

        buffer.pos += 8;
      }
    } else { //swapped

      ByteBuffer bb = ByteBuffer.allocate(8);

      for (int i = 0; i < cnt; i++) {
        bb.clear();

        if (byteOrderState.littleEndian) {
          bb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          bb.order(ByteOrder.BIG_ENDIAN);
        }

        bb.putDouble(value.get(i));
        writebuffer = bb.array();

        arrayPointer = buffer.pos;

        scratch[arrayPointer + 0] = writebuffer[7];
        scratch[arrayPointer + 1] = writebuffer[6];
        scratch[arrayPointer + 2] = writebuffer[5];
        scratch[arrayPointer + 3] = writebuffer[4];
        scratch[arrayPointer + 4] = writebuffer[3];
        scratch[arrayPointer + 5] = writebuffer[2];
        scratch[arrayPointer + 6] = writebuffer[1];
        scratch[arrayPointer + 7] = writebuffer[0];

        buffer.pos += 8;
      }
    }
  }

  /**
   * Writes cnt points from value.array starting at index value.count, each as x then y, 16 bytes
   * per point, using the same swap rule as the other primitives.
   */
  static void writePoints(ByteCursor buffer, ByteOrderState byteOrderState, int cnt, ShapePointCursor value) {

    byte[] scratch = buffer.bytes;

    byte[] writebuffer = new byte[8];

    int arrayPointer = 0;

    boolean swapped = (!byteOrderState.littleEndian && byteOrderState.state == 1)
        || (byteOrderState.littleEndian && byteOrderState.state == 0);

    if (!swapped) {

      ByteBuffer bb = ByteBuffer.allocate(8);

      for (int i = 0; i < cnt; i++) {
        bb.clear();

        if (byteOrderState.littleEndian) {
          bb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          bb.order(ByteOrder.BIG_ENDIAN);
        }

        bb.putDouble(value.array[value.count + i].x);
        System.arraycopy(bb.array(), 0, buffer.bytes, buffer.pos, 8);
        buffer.pos += 8;

        bb.clear();

        if (byteOrderState.littleEndian) {
          bb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          bb.order(ByteOrder.BIG_ENDIAN);
        }

        bb.putDouble(value.array[value.count + i].y);
        System.arraycopy(bb.array(), 0, buffer.bytes, buffer.pos, 8);
        buffer.pos += 8;
      }
    } else { //swapped

      ByteBuffer bb = ByteBuffer.allocate(8);
      for (int i = 0; i < cnt; i++) {
        bb.clear();

        if (byteOrderState.littleEndian) {
          bb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          bb.order(ByteOrder.BIG_ENDIAN);
        }

        bb.putDouble(value.array[value.count + i].x);
        writebuffer = bb.array();

        arrayPointer = buffer.pos;

        scratch[arrayPointer + 0] = writebuffer[7];
        scratch[arrayPointer + 1] = writebuffer[6];
        scratch[arrayPointer + 2] = writebuffer[5];
        scratch[arrayPointer + 3] = writebuffer[4];
        scratch[arrayPointer + 4] = writebuffer[3];
        scratch[arrayPointer + 5] = writebuffer[2];
        scratch[arrayPointer + 6] = writebuffer[1];
        scratch[arrayPointer + 7] = writebuffer[0];

        buffer.pos += 8;

        bb.clear();

        if (byteOrderState.littleEndian) {
          bb.order(ByteOrder.LITTLE_ENDIAN);
        } else {
          bb.order(ByteOrder.BIG_ENDIAN);
        }

        bb.putDouble(value.array[value.count + i].y);
        writebuffer = bb.array();

        arrayPointer = buffer.pos;

        scratch[arrayPointer + 0] = writebuffer[7];
        scratch[arrayPointer + 1] = writebuffer[6];
        scratch[arrayPointer + 2] = writebuffer[5];
        scratch[arrayPointer + 3] = writebuffer[4];
        scratch[arrayPointer + 4] = writebuffer[3];
        scratch[arrayPointer + 5] = writebuffer[2];
        scratch[arrayPointer + 6] = writebuffer[1];
        scratch[arrayPointer + 7] = writebuffer[0];

        buffer.pos += 8;
      }
    }
  }

}
