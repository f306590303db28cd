/*
 * Holds a polygon's shape points plus optional Z and measure arrays, and only the presence of
 * those arrays decides is3D and isMeasured. Each of boundary, convexhull, buffer and envelope
 * converts this geometry to a library shape with toShape, runs the library call and wraps the
 * result with fromShape. Any SgException along the way becomes a SeGeometryException carrying its
 * code.
 */
package com.esri.sde.sdk.geom;

import com.esri.sde.sdk.sg.SgException;
import com.esri.sde.sdk.sg.SgShape;
import com.esri.sde.sdk.sg.SgShapeEnvelope;
import com.esri.sde.sdk.sg.SgSimpleShapePoint;

import java.io.Serializable;

/**
 * A two-dimensional geometry of one outer ring and its holes, as the shape operations return it
 * (see SeGeometry.fromShape). The points are those of the shape, ring separators included.
 */
public class SePolygon extends SeGeometry implements Cloneable, Serializable
{
	protected SgSimpleShapePoint[] points;
	protected double[] zValues;
	protected double[] measures;

	SePolygon(SgSimpleShapePoint[] points)
	{
		this.points = points;
	}

	SePolygon(SgSimpleShapePoint[] points, double[] measures)
	{
		// The constructors chain, so the three-array form sets points, then measures, then
		// zValues.
		this(points);
		this.measures = measures;
	}

	/** With measures null the polygon has Z only. */
	SePolygon(SgSimpleShapePoint[] points, double[] zValues, double[] measures)
	{
		this(points, measures);
		this.zValues = zValues;
	}

	public int dimension()
	{
		return 2;
	}

	public String geometryType()
	{
		return "Polygon";
	}

	public boolean is3D()
	{
		return zValues != null;
	}

	public boolean isMeasured()
	{
		return measures != null;
	}

	public boolean isEmpty()
	{
		// Emptiness depends only on points being null, so an empty array counts as non-empty.
		return points == null;
	}

	public int numPoints()
	{
		// pointCount is inherited from SeGeometry, not counted from points here.
		return pointCount;
	}

	/**
	 * The shape operations build only simple polygons.
	 */
	public boolean isSimple()
	{
		return true;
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

	/**
	 * @return the rings as lines.
	 */
	public Geometry boundary() throws SeGeometryException
	{
		try {
			return fromShape(toShape().asLine());
		} catch (SgException se) {
			throw new SeGeometryException(se.getCode());
		}
	}

	public Geometry convexhull() throws SeGeometryException
	{
		try {
			return fromShape(toShape().generateConvexHull());
		} catch (SgException se) {
			throw new SeGeometryException(se.getCode());
		}
	}

	public Geometry buffer(double distance) throws SeGeometryException
	{
		try {
			// The distance goes to the library together with a fixed second argument of 125000.
			return fromShape(toShape().generateBuffer(distance, 125000));
		} catch (SgException se) {
			throw new SeGeometryException(se.getCode());
		}
	}

	public Geometry envelope() throws SeGeometryException
	{
		try {
			// The rectangle uses the shape's coordinate reference and the inherited minX, minY,
			// maxX and maxY, so the result is this polygon's bounding box as a geometry.
			SgShape env = SgShape.create(toShape().getCoordRef());
			env.generateRectangle(new SgShapeEnvelope(minX, minY, maxX, maxY));
			return fromShape(env);
		} catch (SgException se) {
			throw new SeGeometryException(se.getCode());
		}
	}
}
