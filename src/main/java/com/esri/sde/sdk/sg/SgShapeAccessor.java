/*
 * Static pass-throughs that give other packages access to SgShape's package-private fields.
 * Getters return the shape's own arrays, so a write through a returned array changes the shape.
 * Setters store values without any check, so the caller must keep numPoints, points, pointIds and
 * pointFlags consistent with each other. getNumParts counts through ShapeFlags.countMarked rather
 * than reading the numParts field that setNumParts writes.
 */
package com.esri.sde.sdk.sg;

/**
 * Public reads and writes of a shape's stored fields, for the client and geom packages, which
 * cannot reach the package-private fields of SgShape.
 */
public class SgShapeAccessor
{
	public static int getPointCount(SgShape shape)
	{
		return shape.numPoints;
	}

	public static void setPointCount(SgShape shape, int count)
	{
		shape.numPoints = count;
	}

	/** Parts of the shape: one more than the separator points, one per point for point types. */
	public static int getNumParts(SgShape shape)
	{
		return ShapeFlags.countMarked(shape);
	}

	public static void setNumParts(SgShape shape, int count)
	{
		shape.numParts = count;
	}

	public static SgSimpleIntPoint[] getIntPoints(SgShape shape)
	{
		return shape.points;
	}

	public static void setIntPoints(SgShape shape, SgSimpleIntPoint[] points)
	{
		shape.points = points;
	}

	/** The points as x,y pairs in storage units; a part separator has x -1 and y 0. */
	public static long[] getCoordinates(SgShape shape)
	{
		// Flattens the first numPoints points into interleaved pairs. For 3 points the array has 6
		// entries, in the order x0,y0,x1,y1,x2,y2. points must hold at least numPoints entries,
		// none of them null.
		long[] coords = new long[2 * shape.numPoints];
		for (int i = 0; i < shape.numPoints; i++) {
			coords[2 * i] = shape.points[i].x;
			coords[2 * i + 1] = shape.points[i].y;
		}
		return coords;
	}

	/** True for the point that separates two parts, the same marker sg tests. */
	public static boolean isPartSeparator(SgSimpleIntPoint point)
	{
		return SgConstants.isSentinelZero(point);
	}

	public static long[] getZValues(SgShape shape)
	{
		return shape.pointIds;
	}

	public static void setZValues(SgShape shape, long[] values)
	{
		shape.pointIds = values;
	}

	public static long[] getMValues(SgShape shape)
	{
		return shape.pointFlags;
	}

	public static void setMValues(SgShape shape, long[] values)
	{
		shape.pointFlags = values;
	}

	/** The shape type, e.g. 4 for a simple line. */
	public static int getRawType(SgShape shape)
	{
		return shape.flags;
	}

	public static void setRawType(SgShape shape, int type)
	{
		// The int is narrowed to short, so only its low 16 bits are kept.
		shape.flags = (short) type;
	}

	/** The state bits (simple, closed, ...). */
	public static short getShortAttribute(SgShape shape)
	{
		return shape.state;
	}

	public static void setStatus(SgShape shape, int state)
	{
		// The same narrowing applies: only the low 16 bits of state are stored.
		shape.state = (short) state;
	}

	public static void setFid(SgShape shape, int fid)
	{
		shape.fid = fid;
	}

	public static boolean hasExtraFlags(SgShape shape)
	{
		// Any nonzero value of extraFlags counts as having extra flags.
		return shape.extraFlags != 0;
	}

	public static int getExtraFlags(SgShape shape)
	{
		return shape.extraFlags;
	}

	public static void setExtraFlags(SgShape shape, int flags)
	{
		shape.extraFlags = flags;
	}

	/** The extent and the Z and M ranges, in storage units. */
	public static long getMinX(SgShape shape)
	{
		return shape.extent.minX;
	}

	public static long getMinY(SgShape shape)
	{
		return shape.extent.minY;
	}

	public static long getMaxX(SgShape shape)
	{
		return shape.extent.maxX;
	}

	public static long getMaxY(SgShape shape)
	{
		return shape.extent.maxY;
	}

	public static long getMinZ(SgShape shape)
	{
		// The Z range is stored in xMin and yMin and the M range in xMax and yMax, the same fields
		// ShapeProperties.is32BitSafe checks.
		return shape.xMin;
	}

	public static long getMaxZ(SgShape shape)
	{
		return shape.yMin;
	}

	public static long getMinM(SgShape shape)
	{
		return shape.xMax;
	}

	public static long getMaxM(SgShape shape)
	{
		return shape.yMax;
	}

	public static double getArea(SgShape shape)
	{
		// Area and length are read from the double fields mMin and mMax.
		return shape.mMin;
	}

	public static double getLength(SgShape shape)
	{
		return shape.mMax;
	}
}
