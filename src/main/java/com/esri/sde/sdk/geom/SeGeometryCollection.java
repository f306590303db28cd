/*
 * Gives collection geometries shared answers for point count, emptiness, convex hull and the ring
 * accessors. It relies on pointCount and on the toShape and fromShape conversions of SeGeometry.
 */
package com.esri.sde.sdk.geom;

import com.esri.sde.sdk.sg.SgException;
import com.esri.sde.sdk.sg.SgSimpleShapePoint;

/**
 * A geometry made of several parts; the members every collection answers the same way.
 */
abstract class SeGeometryCollection extends SeGeometry
{
	/** The points of a multi-point. */
	protected SgSimpleShapePoint[] shapePoints;

	/**
	 * @return the convex hull of all parts, or null for fewer than 3 points.
	 */
	public Geometry convexhull() throws SeGeometryException
	{
		// A hull needs at least three points, so two points return null.
		if (pointCount < 3)
			return null;
		try {
			return fromShape(toShape().generateConvexHull());
		} catch (SgException se) {
			// Only the shape-library error code is kept, not the exception itself.
			throw new SeGeometryException(se.getCode());
		}
	}

	public int numPoints()
	{
		return pointCount;
	}

	/**
	 * @return always null.
	 */
	public Geometry exterior()
	{
		return null;
	}

	/**
	 * @return always null.
	 */
	public Geometry interior()
	{
		return null;
	}

	public boolean isEmpty()
	{
		return pointCount == 0;
	}
}
