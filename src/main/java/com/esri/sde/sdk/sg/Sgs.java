/*
 * Thin static wrappers around CoordConverter. Each one allocates the holder objects the converter
 * writes into, then unwraps the result. A failure code from valueToSystem surfaces as an
 * SgException, while valueToPlane returns whatever value the holder is left with.
 */
package com.esri.sde.sdk.sg;

import java.util.ArrayList;

/**
 * Public conversions between plane values and integer storage units, for the client and geom
 * packages. CoordConverter does the work.
 */
public class Sgs
{
	/** A plane value in storage units, e.g. a distance with false origin 0. */
	public static long valueToSystem(double falseOrigin, double units, double value) throws SgException
	{
		LongHolder result = new LongHolder();
		int rc = CoordConverter.convertCoordinate(falseOrigin, units, value, result);
		// result.value is read only when the conversion returns 0.
		if (rc != 0)
			throw new SgException(rc);
		return result.value;
	}

	/** A stored value in plane units. */
	public static double valueToPlane(double falseOrigin, double units, double cRound, double halfSU, long value)
	{
		DoubleHolder result = new DoubleHolder();
		CoordConverter.convertWithSentinel(falseOrigin, units, cRound, halfSU, value, result);
		return result.value;
	}

	/**
	 * The first count points with their Z and M in plane units, in reverse order if asked: a list
	 * of the points, the Z values and the M values. Missing Z become 0 and missing M NaN.
	 */
	public static ArrayList simplePointsToPlane(SgCoordRef ref, int count, boolean reverse, SgSimpleIntPoint[] points, long[] z, long[] m)
	{
		// Every input cursor starts at index 0, and every output array is allocated with exactly
		// count entries, so count sets how many points are read and returned.
		PointCursor source = new PointCursor();
		source.set(points, 0);
		LongBuffer zSource = new LongBuffer();
		zSource.set(z, 0);
		LongBuffer mSource = new LongBuffer();
		mSource.set(m, 0);
		ShapePointCursor target = new ShapePointCursor();
		target.setArray(new SgSimpleShapePoint[count], 0);
		DoubleArrayHolder zTarget = new DoubleArrayHolder();
		zTarget.set(new double[count], 0);
		DoubleArrayHolder mTarget = new DoubleArrayHolder();
		mTarget.set(new double[count], 0);
		CoordConverter.toShapePoints(ref, count, reverse, source, zSource, mSource, target, zTarget, mTarget);
		// The list order is fixed: index 0 is the SgSimpleShapePoint array, 1 the Z doubles and 2
		// the M doubles. Callers pick each one out by position.
		ArrayList result = new ArrayList(3);
		result.add(target.array);
		result.add(zTarget.array);
		result.add(mTarget.array);
		return result;
	}
}
