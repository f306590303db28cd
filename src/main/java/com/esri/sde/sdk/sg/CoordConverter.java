/*
 * Converts coordinates between doubles and the integer grid set by an SgCoordRef's false origins
 * and units, for single values, point arrays with optional Z and M, and envelopes. Forward
 * conversions go through toScaledLong, which shifts by the false origin, multiplies by the units,
 * rounds and range-checks. Inverse conversions go through scaleCoordinate, which divides by the
 * units, snaps to the cRound step and adds the origin back. NaN on the double side and
 * SgConstants.NULL_VALUE on the integer side mark missing single values and M values, and are
 * mapped to each other instead of being scaled. A range failure returns toScaledLong's status at
 * once; otherwise methods return 0.
 */
package com.esri.sde.sdk.sg;

class CoordConverter {
    /**
     * Uses Java's % remainder, whose sign follows the dividend, e.g. 0.0125 % 0.001 is about
     * 0.0005; when SgConstants.enabled is false it yields 0.
     */
    static double ieeeRemainder(double dividend, double divisor) {
        return SgConstants.enabled ? dividend % divisor : 0.0D;
    }

    static double clampIfEnabled(double value) {
        return SgConstants.enabled ? value : 0.0D;
    }

    /**
     * Computes (coord - falseOrigin) * units + 0.5 and truncates it, which rounds positive results
     * to nearest; e.g. falseOrigin 100, units 1000, coord 100.0123 gives 12.3 + 0.5 = 12.8, stored
     * as 12. A result at or below 0 or above maxValue returns -2021 and leaves result untouched,
     * so a coord half a step or more below the origin is rejected. A NaN coord fails both
     * comparisons and is stored as 0, so callers that must keep NaN apart test for it first.
     */
    static int toScaledLong(double falseOrigin, double units, double coord, LongHolder result, DoubleHolder scaled, long maxValue) {
        scaled.value = (coord - falseOrigin) * units + 0.5D;
        if (scaled.value <= 0.0D || scaled.value > (double)maxValue) {
            return -2021;
        }

        result.value = (long) scaled.value;
        return 0;
    }

    /**
     * When SgConstants.enabled is set, this takes value / units + halfSU, subtracts its remainder
     * by cRound and adds falseOrigin; e.g. value 12, units 1000, halfSU 0.0005, cRound 0.001,
     * falseOrigin 100 gives 0.0125 - 0.0005 + 100 = 100.012. unrounded receives the value before
     * snapping, without the origin.
     */
    static void scaleCoordinate(double falseOrigin, double units, double cRound, double halfSU, double value, DoubleHolder result, DoubleHolder unrounded) {
        boolean fallThrough = SgSimpleIntPoint.c;
        if (SgConstants.enabled) {
            unrounded.value = value / units + clampIfEnabled(halfSU);
            result.value = unrounded.value - ieeeRemainder(unrounded.value, cRound) + falseOrigin;
            // Returns here unless SgSimpleIntPoint.c is set; in that case the plain formula below
            // overwrites both outputs.
            if (!fallThrough) {
                return;
            }
        }

        // Plain inverse with no snapping; unrounded gets the same value.
        result.value = value / units + falseOrigin;
        unrounded.value = result.value;
    }

    /**
     * Converts one value within the SgConstants.longLimit bound. NaN becomes NULL_VALUE with
     * status 0; any other value returns toScaledLong's status and leaves result unchanged on
     * failure.
     */
    static int convertCoordinate(double falseOrigin, double units, double coord, LongHolder result) {
        DoubleHolder scaled = new DoubleHolder();
        if (SgConstants.isNaN(coord)) {
            result.value = SgConstants.NULL_VALUE;
            if (!SgSimpleIntPoint.c) {
                return 0;
            }
        }

        int status = toScaledLong(falseOrigin, units, coord, result, scaled, SgConstants.longLimit);
        if (status != 0) {
            return status;
        } else {
            return 0;
        }
    }

    /**
     * Converts one integer back to a double: NULL_VALUE becomes NaN, and any other value goes
     * through scaleCoordinate. It cannot fail, so envelopeToInt ignores its status.
     */
    static int convertWithSentinel(double falseOrigin, double units, double cRound, double halfSU, long value, DoubleHolder result) {
        DoubleHolder unrounded = new DoubleHolder();
        if (value == SgConstants.NULL_VALUE) {
            SgConstants.setNaN(result);
            if (!SgSimpleIntPoint.c) {
                return 0;
            }
        }

        scaleCoordinate(falseOrigin, units, cRound, halfSU, value, result, unrounded);
        return 0;
    }

    /**
     * Works like convertWithSentinel on a double input, except that a NULL_VALUE input is copied
     * through unchanged instead of becoming NaN.
     */
    static int convertDouble(double falseOrigin, double units, double cRound, double halfSU, double value, DoubleHolder result) {
        DoubleHolder unrounded = new DoubleHolder();
        if (value == SgConstants.NULL_VALUE) {
            result.value = SgConstants.NULL_VALUE;
            if (!SgSimpleIntPoint.c) {
                return 0;
            }
        }

        scaleCoordinate(falseOrigin, units, cRound, halfSU, value, result, unrounded);
        return 0;
    }

    /**
     * Writes count SgSimpleIntPoints at intPoints.items[intPoints.index + i], then fills the Z and
     * M LongBuffers, all bounded by SgConstants.objectLimit(ref). The first out-of-range
     * coordinate returns its status, and values already written stay in place.
     */
    static int toIntPoints(SgCoordRef ref, int count, ShapePointCursor shapePoints, DoubleArrayHolder zSource, DoubleArrayHolder mSource, PointCursor intPoints, LongBuffer zTarget, LongBuffer mTarget) {
        boolean fallThrough = SgSimpleIntPoint.c;
        DoubleHolder xScaled = new DoubleHolder();
        DoubleHolder yScaled = new DoubleHolder();
        DoubleHolder zScaled = new DoubleHolder();
        DoubleHolder mScaled = new DoubleHolder();
        ExtendedLongHolder xValue = new ExtendedLongHolder();
        ExtendedLongHolder yValue = new ExtendedLongHolder();
        ExtendedLongHolder zValue = new ExtendedLongHolder();
        ExtendedLongHolder mValue = new ExtendedLongHolder();
        Object placeholder = null;
        long maxValue = SgConstants.objectLimit(ref);

        int status;
        int index;
        for (index = 0; index < count; ++index) {
            yValue.value = 0L;
            xValue.value = 0L;
            SgSimpleShapePoint point = shapePoints.get(index);
            status = toScaledLong(ref.falseX, ref.xyUnits, point.x, xValue, xScaled, maxValue);
            if (status != 0) {
                return status;
            }

            status = toScaledLong(ref.falseY, ref.xyUnits, point.y, yValue, yScaled, maxValue);
            if (status != 0) {
                return status;
            }

            // Writing in place at the cursor offset needs items to have room up to index + count.
            intPoints.items[intPoints.index + index] = new SgSimpleIntPoint(xValue.value, yValue.value);
            if (fallThrough) {
                break;
            }
        }

        // Z is scaled only when both sides and their arrays exist. A missing source with a target
        // present gives zeros. If both are given but an array is null, nothing is written.
        if (zSource != null && zTarget != null) {
            if (zSource.array != null && zTarget.items != null) {
                for (index = 0; index < count; ++index) {
                    zValue.value = 0L;
                    status = toScaledLong(ref.falseZ, ref.zUnits, zSource.get(index), zValue, zScaled, maxValue);
                    if (status != 0) {
                        return status;
                    }

                    zTarget.set(zValue.value, index);
                    if (fallThrough) {
                        break;
                    }
                }
            }
        } else if (zTarget != null && zTarget.items != null) {
            for (index = 0; index < count; ++index) {
                zTarget.set(0L, index);
                if (fallThrough) {
                    break;
                }
            }
        }

        if (mSource != null && mTarget != null) {
            if (mSource.array != null && mTarget.items != null) {
                for (index = 0; index < count; ++index) {
                    // A NaN M becomes NULL_VALUE; other M values are scaled and can fail with a
                    // status.
                    if (!SgConstants.isNaN(mSource.get(index))) {
                        mValue.value = SgConstants.NULL_VALUE;
                        status = toScaledLong(ref.falseM, ref.mUnits, mSource.get(index), mValue, mScaled, maxValue);
                        if (status != 0) {
                            return status;
                        }

                        mTarget.set(mValue.value, index);
                        if (fallThrough) {
                            mTarget.set(SgConstants.NULL_VALUE, index);
                        }
                    } else {
                        mTarget.set(SgConstants.NULL_VALUE, index);
                    }

                    if (fallThrough) {
                        break;
                    }
                }
            }
        } else if (mTarget != null && mTarget.items != null) {
            for (index = 0; index < count; ++index) {
                mTarget.set(SgConstants.NULL_VALUE, index);
                if (fallThrough) {
                    break;
                }
            }
        }

        return 0;
    }

    /**
     * Reverses toIntPoints: it creates a new SgSimpleShapePoint at
     * shapePoints.array[shapePoints.count + i] for each point, then fills Z and M. With reverse
     * set, the output index counts up while the source index counts down, so for count 3 outputs
     * 0, 1 and 2 take sources 2, 1 and 0; Z and M use the same mapping. Nothing here can fail, and
     * it returns 0.
     */
    static int toShapePoints(SgCoordRef ref, int count, boolean reverse, PointCursor intPoints, LongBuffer zSource, LongBuffer mSource, ShapePointCursor shapePoints, DoubleArrayHolder zTarget, DoubleArrayHolder mTarget) {
        boolean fallThrough = SgSimpleIntPoint.c;
        DoubleHolder xUnrounded = new DoubleHolder();
        DoubleHolder yUnrounded = new DoubleHolder();
        DoubleHolder zUnrounded = new DoubleHolder();
        DoubleHolder mUnrounded = new DoubleHolder();
        DoubleHolder xValue = new DoubleHolder();
        DoubleHolder yValue = new DoubleHolder();
        DoubleHolder mValue = new DoubleHolder();
        DoubleHolder zValue = new DoubleHolder();
        Object placeholder = null;
        Object otherPlaceholder = null;
        int start;
        int step;
        if (reverse) {
            start = count - 1;
            step = -1;
            if (fallThrough) {
                start = 0;
                step = 1;
            }
        } else {
            start = 0;
            step = 1;
        }

        SgSimpleShapePoint[] converted = new SgSimpleShapePoint[count];

        int index;
        int source;
        for (index = 0, source = start; index < count; ++index, source += step) {
            yValue.value = 0.0D;
            xValue.value = 0.0D;
            SgSimpleIntPoint point = intPoints.at(source);
            scaleCoordinate(ref.falseX, ref.xyUnits, ref.xyCRound, ref.xyHalfSU, point.x, xValue, xUnrounded);
            scaleCoordinate(ref.falseY, ref.xyUnits, ref.xyCRound, ref.xyHalfSU, point.y, yValue, yUnrounded);
            shapePoints.array[shapePoints.count + index] = new SgSimpleShapePoint(xValue.value, yValue.value);
            if (fallThrough) {
                break;
            }
        }

        // Z is scaled when both sides and their arrays exist. A target whose source has no items
        // gets zeros. A null zSource leaves zTarget untouched.
        if (zTarget != null && zSource != null) {
            if (zTarget.array != null && zSource.items != null) {
                for (index = 0, source = start; index < count; ++index, source += step) {
                    zValue.value = 0.0D;
                    scaleCoordinate(ref.falseZ, ref.zUnits, ref.zCRound, ref.zHalfSU, zSource.get(source), zValue, zUnrounded);
                    zTarget.set(zValue.value, index);
                    if (fallThrough) {
                        break;
                    }
                }
            } else if (zTarget.array != null) {
                for (index = 0; index < count; ++index) {
                    zTarget.set(0.0D, index);
                    if (fallThrough) {
                        break;
                    }
                }
            }
        }

        if (mTarget != null && mSource != null) {
            if (mTarget.array != null && mSource.items != null) {
                for (index = 0, source = start; index < count; ++index, source += step) {
                    // Only values greater than NULL_VALUE are scaled; NULL_VALUE and anything
                    // below it become NaN.
                    if (mSource.get(source) > SgConstants.NULL_VALUE) {
                        mValue.value = 0.0D;
                        scaleCoordinate(ref.falseM, ref.mUnits, ref.mCRound, ref.mHalfSU, mSource.get(source), mValue, mUnrounded);
                        mTarget.set(mValue.value, index);
                        if (fallThrough) {
                            SgConstants.setNaN(mValue);
                            mTarget.set(mValue.value, index);
                        }
                    } else {
                        SgConstants.setNaN(mValue);
                        mTarget.set(mValue.value, index);
                    }

                    if (fallThrough) {
                        break;
                    }
                }

                // Returning here skips the NaN fill below, which runs only when the M source has
                // no items.
                return 0;
            }

            if (mTarget.array != null) {
                for (index = 0; index < count; ++index) {
                    SgConstants.setNaN(mValue);
                    mTarget.set(mValue.value, index);
                    if (fallThrough) {
                        break;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Converts count SgShapePoints with X, Y, Z and M into new SgIntPoints under
     * SgConstants.objectLimit(ref). Z has no NaN check, while a NaN M becomes NULL_VALUE.
     */
    static int toSgIntPoints(SgCoordRef ref, int count, ShapePointList shapePoints, IntPointList intPoints) {
        boolean fallThrough = SgSimpleIntPoint.c;
        DoubleHolder scaled = new DoubleHolder();
        ExtendedLongHolder xValue = new ExtendedLongHolder();
        ExtendedLongHolder yValue = new ExtendedLongHolder();
        ExtendedLongHolder zValue = new ExtendedLongHolder();
        ExtendedLongHolder mValue = new ExtendedLongHolder();
        new SgShapePoint();
        SgIntPoint[] converted = new SgIntPoint[count];
        long maxValue = SgConstants.objectLimit(ref);

        for (int index = 0; index < count; ++index) {
            zValue.value = 0L;
            yValue.value = 0L;
            xValue.value = 0L;
            mValue.value = SgConstants.NULL_VALUE;
            SgShapePoint point = shapePoints.get(index);
            int status = toScaledLong(ref.falseX, ref.xyUnits, point.x, xValue, scaled, maxValue);
            if (status != 0) {
                return status;
            }

            status = toScaledLong(ref.falseY, ref.xyUnits, point.y, yValue, scaled, maxValue);
            if (status != 0) {
                return status;
            }

            status = toScaledLong(ref.falseZ, ref.zUnits, point.z, zValue, scaled, maxValue);
            if (status != 0) {
                return status;
            }

            converted[index] = new SgIntPoint();
            converted[index].x = xValue.value;
            converted[index].y = yValue.value;
            converted[index].z = zValue.value;
            if (SgConstants.isNaN(point.m)) {
                converted[index].m = SgConstants.NULL_VALUE;
            } else {
                mValue.value = SgConstants.NULL_VALUE;
                status = toScaledLong(ref.falseM, ref.mUnits, point.m, mValue, scaled, maxValue);
                if (status != 0) {
                    return status;
                }

                converted[index].m = mValue.value;
            }

            if (fallThrough) {
                break;
            }
        }

        // The copy runs only after every point succeeded, so a failing coordinate returns its
        // status with intPoints unchanged. The destination needs room for count entries from pos.
        System.arraycopy(converted, 0, intPoints.items, intPoints.pos, count);
        return 0;
    }

    /**
     * Fills the existing SgShapePoints returned by shapePoints.get(i) in place, so the list must
     * already hold count objects. With reverse set, output i reads intPoints.at(count - 1 - i). X,
     * Y and Z are always scaled, and M becomes NaN when the stored m equals NULL_VALUE. It returns
     * 0.
     */
    static int toShapePointsFromInt(SgCoordRef ref, int count, boolean reverse, IntPointList intPoints, ShapePointList shapePoints) {
        boolean fallThrough = SgSimpleIntPoint.c;
        DoubleHolder xUnrounded = new DoubleHolder();
        DoubleHolder yUnrounded = new DoubleHolder();
        DoubleHolder zUnrounded = new DoubleHolder();
        DoubleHolder mUnrounded = new DoubleHolder();
        DoubleHolder xValue = new DoubleHolder();
        DoubleHolder yValue = new DoubleHolder();
        DoubleHolder zValue = new DoubleHolder();
        DoubleHolder mValue = new DoubleHolder();
        Object placeholder = null;
        Object otherPlaceholder = null;
        int start;
        int step;
        if (reverse) {
            start = count - 1;
            step = -1;
            if (fallThrough) {
                start = 0;
                step = 1;
            }
        } else {
            start = 0;
            step = 1;
        }

        int index;
        int source;
        for (index = 0, source = start; index < count; ++index, source += step) {
            zValue.value = 0.0D;
            yValue.value = 0.0D;
            xValue.value = 0.0D;
            SgShapePoint target = shapePoints.get(index);
            SgIntPoint point = intPoints.at(source);
            scaleCoordinate(ref.falseX, ref.xyUnits, ref.xyCRound, ref.xyHalfSU, point.x, xValue, xUnrounded);
            scaleCoordinate(ref.falseY, ref.xyUnits, ref.xyCRound, ref.xyHalfSU, point.y, yValue, yUnrounded);
            scaleCoordinate(ref.falseZ, ref.zUnits, ref.zCRound, ref.zHalfSU, point.z, zValue, zUnrounded);
            target.x = xValue.value;
            target.y = yValue.value;
            target.z = zValue.value;
            if (intPoints.at(source).m == SgConstants.NULL_VALUE) {
                SgConstants.setNaN(mValue);
                target.m = mValue.value;
                if (fallThrough) {
                    mValue.value = 0.0D;
                    scaleCoordinate(ref.falseM, ref.mUnits, ref.mCRound, ref.mHalfSU, point.m, mValue, mUnrounded);
                    target.m = mValue.value;
                }
            } else {
                mValue.value = 0.0D;
                scaleCoordinate(ref.falseM, ref.mUnits, ref.mCRound, ref.mHalfSU, point.m, mValue, mUnrounded);
                target.m = mValue.value;
            }

            if (fallThrough) {
                break;
            }
        }

        return 0;
    }

    /**
     * Maps the four corners onto the integer grid through convertCoordinate, using the x origin
     * for minX and maxX and the y origin for minY and maxY. A NaN corner becomes NULL_VALUE. Each
     * field is assigned from the shared holder before its status is checked, and a failed
     * conversion leaves the holder untouched, so a failing field receives the previous field's
     * value; e.g. a bad minY copies minX's result.
     */
    static int envelopeToDouble(SgCoordRef ref, SgShapeEnvelope source, ENVELOPE target) {
        ExtendedLongHolder value = new ExtendedLongHolder();
        if (SgConstants.SG_IS_EMPTY_ENVELOPE(source)) {
            SgConstants.SG_MAKE_EMPTY_ENVELOPE(target);
            return 0;
        }

        int status = convertCoordinate(ref.falseX, ref.xyUnits, source.minX, value);
        target.minX = value.value;
        if (status != 0) {
            return status;
        }

        status = convertCoordinate(ref.falseY, ref.xyUnits, source.minY, value);
        target.minY = value.value;
        if (status != 0) {
            return status;
        }

        status = convertCoordinate(ref.falseX, ref.xyUnits, source.maxX, value);
        target.maxX = value.value;
        if (status != 0) {
            return status;
        }

        status = convertCoordinate(ref.falseY, ref.xyUnits, source.maxY, value);
        target.maxY = value.value;
        if (status != 0) {
            return status;
        }

        return 0;
    }

    /**
     * Converts an integer envelope back to doubles; NULL_VALUE corners become NaN and an empty
     * envelope stays empty.
     */
    static int envelopeToInt(SgCoordRef ref, ENVELOPE source, SgShapeEnvelope target) {
        DoubleHolder value = new DoubleHolder();
        if (SgConstants.SG_IS_EMPTY_ENVELOPE(source)) {
            SgConstants.SG_MAKE_EMPTY_ENVELOPE(target);
            return 0;
        }

        convertWithSentinel(ref.falseX, ref.xyUnits, ref.xyCRound, ref.xyHalfSU, source.minX, value);
        target.minX = value.value;
        convertWithSentinel(ref.falseY, ref.xyUnits, ref.xyCRound, ref.xyHalfSU, source.minY, value);
        target.minY = value.value;
        convertWithSentinel(ref.falseX, ref.xyUnits, ref.xyCRound, ref.xyHalfSU, source.maxX, value);
        target.maxX = value.value;
        convertWithSentinel(ref.falseY, ref.xyUnits, ref.xyCRound, ref.xyHalfSU, source.maxY, value);
        target.maxY = value.value;
        return 0;
    }

    /**
     * Units of exactly 1 give a scale of 1. Otherwise the scale is 10 to the minus integer part of
     * ln(units - 1) + 1, using the natural log; e.g. units 1000: ln 999 is about 6.91, plus 1 is
     * 7.91, truncated to 7, giving a scale of 1e-7. Units below 1 make the log NaN, which casts to
     * 0 and gives 1.
     */
    static void computeScale(double units, DoubleHolder result) {
        if (units == 1.0D) {
            result.value = 1.0D;
            if (!SgSimpleIntPoint.c) {
                return;
            }
        }

        result.value = Math.pow(10.0D, -((double) ((int) (Math.log(units - 1.0D) + 1.0D))));
    }

    static void halve(double value, DoubleHolder result) {
        result.value = value / 2.0D;
    }
}
