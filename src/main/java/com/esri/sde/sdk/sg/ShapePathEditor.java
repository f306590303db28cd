/*
 * Edits the path of an SgShape through static entry points. Each one checks the shape and its
 * arguments, converts caller coordinates into integer points through the shape's coordRef, and
 * hands the work to ShapeEditor. Every method returns an int status: a negative constant when a
 * check fails, or else the status passed up from CoordConverter, ShapeFlags or ShapeEditor. Where
 * the caller supplies a variable number of points, ShapeFlags.ensureCapacity grows the shape's
 * point storage, and the temporary list is released through SgConstants.releaseObject on the exits
 * that follow its allocation. computeDistance instead measures two shapes that share a coordinate
 * reference.
 */
package com.esri.sde.sdk.sg;

class ShapePathEditor
{
  /**
   * Appends shapePointCnt caller points through ShapeEditor.extendPolyline and needs at least
   * four. Storage is grown before any conversion, so a capacity failure returns before the
   * temporary list exists. For a 10-point shape and 5 new points, capacity 15 is requested with
   * both boolean arguments false, unlike the other methods, which pass whether pointIds and
   * pointFlags exist.
   */
  static int extendPath(SgShape shape, ShapePointList shapePoints, int shapePointCnt)
  {
    IntPointList intPoints = new IntPointList();

    // Checks run in a fixed order (shape validity, null points, count, then the flagged state), so
    // an invalid shape reports -2001 even when other arguments are bad too.
    if (!ShapeOps.isValid(shape)) {
      return -2001;
    }
    if (shapePoints == null) {
      return -2002;
    }
    if (shapePointCnt < 4) {
      return -2003;
    }
    if (ShapeOps.isFlagged(shape)) {
      return -2036;
    }

    int err = 0;

    err = ShapeFlags.ensureCapacity(shape, shape.numPoints + shapePointCnt, false, false);
    if (err != 0) {
      return err;
    }

    intPoints.set(new SgIntPoint[shapePointCnt], 0);
    if (intPoints == null) {
      return -2018;
    }
    // On a conversion failure the temporary list is released before the error is returned.
    err = CoordConverter.toSgIntPoints(shape.coordRef, shapePointCnt, shapePoints, intPoints);
    if (err != 0) {
      SgConstants.releaseObject(intPoints);
      return err;
    }

    err = ShapeEditor.extendPolyline(shape, intPoints, shapePointCnt);
    SgConstants.releaseObject(intPoints);
    return err;
  }

  /**
   * Converts one point through the cursor/buffer form of CoordConverter and passes it to
   * ShapeEditor.cutAtPoint; no capacity is requested here.
   */
  static int extendPathByPoint(SgShape shape, SgSimpleShapePoint shapePoint)
  {
    SgSimpleIntPoint intPoint = new SgSimpleIntPoint();
    PointBuffer pb = new PointBuffer();
    ShapePointCursor spa = new ShapePointCursor();

    if (!ShapeOps.isValid(shape)) {
      return -2001;
    }
    if (shapePoint == null) {
      return -2002;
    }
    if (ShapeOps.isFlagged(shape)) {
      return -2036;
    }

    int err = 0;

    // Wrapping the single point and its target in one-element arrays lets the array-based
    // converter run with a count of 1; pb wraps intPoint, and pb.current() is what is passed on.
    spa.setArray(new SgSimpleShapePoint[] { shapePoint }, 0);
    pb.set(new SgSimpleIntPoint[] { intPoint }, 0);

    err = CoordConverter.toIntPoints(shape.coordRef, 1, spa, null, null, pb, null, null);
    if (err != 0) {
      return err;
    }

    return ShapeEditor.cutAtPoint(shape, pb.current());
  }

  /**
   * Replaces part of the shape using up to three single anchor points and an optional run of
   * shapePointCnt new points. shapePoints1 and shapePoints3 are required, and shapePoints4 may be
   * null only when the count is 0. shapePoints2 is read without a null check but may carry null
   * items, meaning no second anchor.
   */
  static int replaceSection(SgShape shape, ShapePointList shapePoints1, ShapePointList shapePoints2, ShapePointList shapePoints3, ShapePointList shapePoints4, int shapePointCnt)
  {
    IntPointList intPoints1 = new IntPointList();
    IntPointList intPoints2 = new IntPointList();
    IntPointList intPoints3 = new IntPointList();
    IntPointList intPoints4 = new IntPointList();
    ShapeSink sink1 = new ShapeSink();
    ShapeSink sink2 = new ShapeSink();
    ShapeSink sink3 = new ShapeSink();

    if (!ShapeOps.isValid(shape)) {
      return -2001;
    }
    if ((shapePoints1 == null) || (shapePoints3 == null) || ((shapePoints4 == null) && (shapePointCnt != 0)))
    {
      return -2002;
    }
    if (shapePointCnt < 0) {
      return -2003;
    }
    if (ShapeOps.isFlagged(shape)) {
      return -2036;
    }

    int err = 0;

    intPoints1.set(new SgIntPoint[] { new SgIntPoint() }, 0);
    err = CoordConverter.toSgIntPoints(shape.coordRef, 1, shapePoints1, intPoints1);
    if (err != 0) {
      return err;
    }

    if (shapePoints2.items != null) {
      intPoints2.set(new SgIntPoint[] { new SgIntPoint() }, 0);
      err = CoordConverter.toSgIntPoints(shape.coordRef, 1, shapePoints2, intPoints2);
      if (err != 0) {
        return err;
      }
    }

    intPoints3.set(new SgIntPoint[] { new SgIntPoint() }, 0);
    err = CoordConverter.toSgIntPoints(shape.coordRef, 1, shapePoints3, intPoints3);
    if (err != 0) {
      return err;
    }
    // The run is converted only for a positive count; with 0, intPoints4 stays empty and
    // shapePoints4 is never read.
    if (shapePointCnt > 0) {
      intPoints4.set(new SgIntPoint[shapePointCnt], 0);
      if (intPoints4.items == null) {
        return -2018;
      }
      err = CoordConverter.toSgIntPoints(shape.coordRef, shapePointCnt, shapePoints4, intPoints4);
      if (err != 0) {
        SgConstants.releaseObject(intPoints4);
        return err;
      }
    }

    // Capacity grows by the number of new points while keeping pointIds and pointFlags in step
    // with whether the shape already has them; 20 points plus 3 new asks for 23.
    err = ShapeFlags.ensureCapacity(shape, shape.numPoints + shapePointCnt, null != shape.pointIds, null != shape.pointFlags);
    if (err != 0) {
      SgConstants.releaseObject(intPoints4);
      return err;
    }

    // sink2 is left with null items when there is no second anchor or when
    // SgSimpleIntPoint.reversed is set.
    sink1.set(intPoints1.items, 0);
    if (shapePoints2.items != null) {
      sink2.set(intPoints2.items, 0);
      if (SgSimpleIntPoint.reversed)
        sink2.items = null;
    }
    else {
      sink2.items = null;
    }

    sink3.set(intPoints3.items, 0);

    // The count goes in an IntHolder, and intPoints4 is released whatever the result.
    err = ShapeEditor.replaceSegment(shape, sink1, sink2, sink3, intPoints4, new IntHolder(shapePointCnt));

    SgConstants.releaseObject(intPoints4);
    return err;
  }

  /**
   * Forwards with no new points and a count of 0, the one case where a null fourth list is
   * accepted. startPoint becomes the second anchor, so the null check here protects
   * replaceSection's read of its items.
   */
  static int replaceSectionSimple(SgShape shape, ShapePointList oldSection, ShapePointList startPoint, ShapePointList endPoint) {
    if (!ShapeOps.isValid(shape)) {
      return -2001;
    }
    if (startPoint == null) {
      return -2002;
    }
    if (ShapeOps.isFlagged(shape)) {
      return -2036;
    }

    return replaceSection(shape, oldSection, startPoint, endPoint, (ShapePointList)null, 0);
  }

  /**
   * Converts one point and passes it to ShapeEditor.removePoint without requesting capacity.
   */
  static int setPath(SgShape shape, ShapePointList shapePoints)
  {
    IntPointList intPoints = new IntPointList();

    if (!ShapeOps.isValid(shape)) {
      return -2001;
    }
    if (shapePoints == null) {
      return -2002;
    }
    if (ShapeOps.isFlagged(shape)) {
      return -2036;
    }

    int err = 0;

    intPoints.set(new SgIntPoint[] { new SgIntPoint() }, 0);
    err = CoordConverter.toSgIntPoints(shape.coordRef, 1, shapePoints, intPoints);
    if (err != 0) {
      return err;
    }

    return ShapeEditor.removePoint(shape, intPoints.current());
  }

  /**
   * Converts one anchor point and a run of at least one new point, then grows storage by that
   * count before ShapeEditor.extendSegment. Because capacity is requested after conversion, both
   * the conversion and capacity failure paths release the temporary list.
   */
  static int extendPathSegment(SgShape shape, ShapePointList shapePoint, ShapePointList shapePoints, int shapePointCnt)
  {
    IntPointList intPoint = new IntPointList();
    IntPointList intPoints = new IntPointList();

    if (!ShapeOps.isValid(shape)) {
      return -2001;
    }
    if ((shapePoint == null) || (shapePoints == null)) {
      return -2002;
    }
    if (shapePointCnt < 1) {
      return -2003;
    }
    if (ShapeOps.isFlagged(shape)) {
      return -2036;
    }

    int err = 0;

    intPoint.set(new SgIntPoint[] { new SgIntPoint() }, 0);
    err = CoordConverter.toSgIntPoints(shape.coordRef, 1, shapePoint, intPoint);
    if (err != 0) {
      return err;
    }

    intPoints.set(new SgIntPoint[shapePointCnt], 0);
    if (intPoints == null) {
      return -2018;
    }
    err = CoordConverter.toSgIntPoints(shape.coordRef, shapePointCnt, shapePoints, intPoints);
    if (err != 0) {
      SgConstants.releaseObject(intPoints);
      return err;
    }

    err = ShapeFlags.ensureCapacity(shape, shape.numPoints + shapePointCnt, null != shape.pointIds, null != shape.pointFlags);
    if (err != 0) {
      SgConstants.releaseObject(intPoints);
      return err;
    }

    err = ShapeEditor.extendSegment(shape, intPoint, intPoints, shapePointCnt);

    SgConstants.releaseObject(intPoints);
    return err;
  }

  /**
   * Converts two single points and passes both to ShapeEditor.insertPoint; only one-element lists
   * are built, and none goes to releaseObject.
   */
  static int joinPaths(SgShape shape, ShapePointList intPoint, ShapePointList shapePoints)
  {
    IntPointList intPoints1 = new IntPointList();
    IntPointList intPoints2 = new IntPointList();

    if (!ShapeOps.isValid(shape)) {
      return -2001;
    }
    if ((intPoint == null) || (shapePoints == null)) {
      return -2002;
    }
    if (ShapeOps.isFlagged(shape)) {
      return -2036;
    }

    int err = 0;

    intPoints1.set(new SgIntPoint[] { new SgIntPoint() }, 0);
    err = CoordConverter.toSgIntPoints(shape.coordRef, 1, intPoint, intPoints1);
    if (err != 0) {
      return err;
    }

    intPoints2.set(new SgIntPoint[] { new SgIntPoint() }, 0);
    err = CoordConverter.toSgIntPoints(shape.coordRef, 1, shapePoints, intPoints2);
    if (err != 0) {
      return err;
    }

    return ShapeEditor.insertPoint(shape, intPoints1.current(), intPoints2.current());
  }

  /**
   * Converts a new point, an optional curve vertex and an end point, turns the tolerance into
   * integer units, and reserves room based on segmentEditOffset before ShapeEditor.smoothCurve.
   * curveVertex must be non-null, but its items may be null to skip it.
   */
  static int smoothPath(SgShape shape, ShapePointList newPoint, ShapePointList curveVertex, ShapePointList endPoint, double tolerance, int segmentEditOffset)
  {
    IntPointList intPoints1 = new IntPointList();
    IntPointList intPoints2 = new IntPointList();
    IntPointList intPoints3 = new IntPointList();
    ExtendedLongHolder toleranceVal = new ExtendedLongHolder();

    if (!ShapeOps.isValid(shape)) {
      return -2001;
    }
    if ((newPoint == null) || (endPoint == null)) {
      return -2002;
    }
    if (ShapeOps.isFlagged(shape)) {
      return -2036;
    }

    int err = 0;

    intPoints1.set(new SgIntPoint[] { new SgIntPoint() }, 0);
    err = CoordConverter.toSgIntPoints(shape.coordRef, 1, newPoint, intPoints1);
    if (err != 0) {
      return err;
    }

    if (curveVertex.items != null) {
      intPoints2.set(new SgIntPoint[] { new SgIntPoint() }, 0);
      err = CoordConverter.toSgIntPoints(shape.coordRef, 1, curveVertex, intPoints2);
      if (err != 0) {
        return err;
      }
    }

    intPoints3.set(new SgIntPoint[] { new SgIntPoint() }, 0);
    err = CoordConverter.toSgIntPoints(shape.coordRef, 1, endPoint, intPoints3);
    if (err != 0) {
      return err;
    }

    // Only the magnitude is converted and the sign is restored afterwards: -2.5 is converted as
    // 2.5, and the resulting long is negated.
    double dTolerance = tolerance;
    if (dTolerance < 0.0)
      dTolerance *= -1.0;
    err = CoordConverter.convertCoordinate(0.0, shape.coordRef.xyUnits, dTolerance, toleranceVal);
    if (err != 0) {
      return err;
    }

    if (tolerance < 0.0) {
      toleranceVal.value *= -1L;
    }

    // The target adds the size of the offset in either direction, so 10 points with offset 3 or -3
    // both give 13. When SgSimpleIntPoint.reversed is set, the offset is added with its sign, so
    // -3 gives 7.
    int shapePointCnt = segmentEditOffset >= 0 ? segmentEditOffset + shape.numPoints : shape.numPoints - segmentEditOffset;

    if (SgSimpleIntPoint.reversed) {
      shapePointCnt = shape.numPoints + segmentEditOffset;
    }

    err = ShapeFlags.ensureCapacity(shape, shapePointCnt, null != shape.pointIds, null != shape.pointFlags);
    if (err != 0) {
      return err;
    }

    return ShapeEditor.smoothCurve(shape, intPoints1, intPoints2, intPoints3, toleranceVal.value, segmentEditOffset);
  }

  /**
   * Shapes whose coordinate references differ return -2020 and leave distance untouched.
   */
  static int computeDistance(SgShape leftShape, SgShape rightShape, DoubleHolder distance, boolean breakOnTest) {
    int err = 0;
    DoubleHolder rawDistance = new DoubleHolder();

    if ((!ShapeOps.isValid(leftShape)) || (!ShapeOps.isValid(rightShape)))
      return -2001;
    if (distance == null)
      return -2002;
    if (!CoordRefUtils.isSameRef(leftShape.coordRef, rightShape.coordRef)) {
      return -2020; } else {
      // Once the references match, distance starts at 0. It stays 0 with status 0 when either
      // shape has zero flags, since no measurement is made then.
      distance.value = 0.0;
    }
    if ((leftShape.flags != 0) && (rightShape.flags != 0)) {
      err = ShapeDistance.distance(leftShape, rightShape, rawDistance, breakOnTest);
      if (err == 0) {
        // The raw result is scaled using the left shape's xyUnits, xyCRound and xyHalfSU, which
        // the isSameRef check has already matched against the right shape's reference.
        CoordConverter.convertDouble(0.0, leftShape.coordRef.xyUnits, leftShape.coordRef.xyCRound, leftShape.coordRef.xyHalfSU, rawDistance.value, distance);
      }

    }

    return err;
  }
}
