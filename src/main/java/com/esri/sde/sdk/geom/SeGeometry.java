package com.esri.sde.sdk.geom;

import com.esri.sde.sdk.sg.ENVELOPE;
import com.esri.sde.sdk.sg.SgBinaryShape;
import com.esri.sde.sdk.sg.SgCoordRef;
import com.esri.sde.sdk.sg.SgException;
import com.esri.sde.sdk.sg.SgShape;
import com.esri.sde.sdk.sg.SgShapeAccessor;
import com.esri.sde.sdk.sg.SgShapeEnvelope;
import com.esri.sde.sdk.sg.SgSimpleIntPoint;
import com.esri.sde.sdk.sg.SgSimpleShapePoint;
import com.esri.sde.sdk.sg.SgTextShape;
import com.esri.sde.sdk.sg.Sgs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Keeps the coordinate reference as separate values, the extent and Z and M ranges, and the
 * coordinates as delta-encoded bytes. Every spatial operation rebuilds shapes from these through
 * toShape.
 */
public abstract class SeGeometry implements Geometry, Cloneable, Serializable
{
	protected int srid;
	protected double falseX, falseY, xyUnits;
	protected double falseZ, zUnits;
	protected double falseM, mUnits;
	protected String projectionStr;
	
	/** PointCount of this Geometry. */
	protected int pointCount;
	/** Type Code of this Geometry. */
	protected int typeCode;
	/** Bounding rectangle of the X and Y Coordinate values in this Geometry */
	protected double minX, minY, maxX, maxY;
	/** Range of the Z Coordinate values in this Geometry */
	protected double minZ, maxZ;
	/** Range of the M Coordinate values in this Geometry */
	protected double minM, maxM;
	
	/** Contains the coordinates of this Geometry as delta-encoded bytes. */
	protected byte[] compressedData;

	/** Possible type codes for vector geometry. */
	public static final int UNSPECIFIED_TYPE = 0;
	/**
	 * Each family has a base code. Adding 1 gives the M variant, adding 2 the Z variant and adding
	 * 3 the Z and M variant, e.g. LINESTRING 12, LINESTRINGM 13, LINESTRINGZ 14, LINESTRINGZM 15.
	 */
	public static final int POINT_TYPE = 4;
	public static final int POINTM_TYPE = 5;
	public static final int POINTZ_TYPE = 6;
	public static final int POINTZM_TYPE = 7;
	public static final int MULTIPOINT_TYPE = 8;
	public static final int MULTIPOINTM_TYPE = 9;
	public static final int MULTIPOINTZ_TYPE = 10;
	public static final int MULTIPOINTZM_TYPE = 11;
	public static final int LINESTRING_TYPE = 12;
	public static final int LINESTRINGM_TYPE = 13;
	public static final int LINESTRINGZ_TYPE = 14;
	public static final int LINESTRINGZM_TYPE = 15;
	public static final int POLYGON_TYPE = 16;
	public static final int POLYGONM_TYPE = 17;
	public static final int POLYGONZ_TYPE = 18;
	public static final int POLYGONZM_TYPE = 19;
	public static final int MULTILINESTRING_TYPE = 20;
	public static final int MULTILINESTRINGM_TYPE = 21;
	public static final int MULTILINESTRINGZ_TYPE = 22;
	public static final int MULTILINESTRINGZM_TYPE = 23;
	public static final int MULTIPOLYGON_TYPE = 24;
	public static final int MULTIPOLYGONM_TYPE = 25;
	public static final int MULTIPOLYGONZ_TYPE = 26;
	public static final int MULTIPOLYGONZM_TYPE = 27;

	public void setCoordRef(SeCoordRef coordRef)
	{
		// The coordinate reference is not kept as an object; its parts are stored separately.
		this.srid = coordRef.getSrid();
		this.falseX = coordRef.getFalseX();
		this.falseY = coordRef.getFalseY();
		this.xyUnits = coordRef.getXYUnits();
		this.falseZ = coordRef.getFalseZ();
		this.zUnits = coordRef.getZUnits();
		this.falseM = coordRef.getFalseM();
		this.mUnits = coordRef.getMUnits();
		this.projectionStr = coordRef.getProjectionStr();
	}

	public abstract int dimension()
		throws SeGeometryException;

	public abstract Geometry boundary()
		throws SeGeometryException;

	public abstract boolean is3D()
		throws SeGeometryException;

	public abstract boolean isMeasured()
		throws SeGeometryException;

	public String toString()
	{
		return null;
	}

	/**
	 * Returns the intersection of this geometry and the specified geometry.
	 *
	 * @param geometry the geometry.
	 * @return an array of Geometry objects.
	 */
	public Geometry[] intersection(Geometry geometry)
		throws SeGeometryException
	{
		Geometry geoms[] = null;
		try {
			// The argument must be an SeGeometry, since it is cast to reach its toShape. The
			// result has one geometry per shape returned by the intersection. Shapes that map to
			// no type code appear as null entries.
			SgShape sgShapes[] = SgShape.intersect(toShape(), ((SeGeometry)geometry).toShape());
			int length = sgShapes.length;
			geoms = new Geometry[length];
			for (int idx = 0; idx < length; idx++) {
				geoms[idx] = SeGeometry.fromShape(sgShapes[idx]);
			}
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.intersection(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
		return (Geometry[]) geoms;
	}

	public boolean disjoint(Geometry geometry)
		throws SeGeometryException
	{
		try {
			// Both operands are rebuilt as shapes on every call. Failures are printed and rethrown
			// with the SgException code.
			return SgShape.isDisjoint(toShape(), ((SeGeometry)geometry).toShape());
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.disjoint(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
	}

	public boolean intersect(Geometry geometry)
		throws SeGeometryException {
		try {
			// Defined as the negation of disjoint, so it and disjoint always give opposite answers
			// for the same pair.
			return ! SgShape.isDisjoint(toShape(), ((SeGeometry)geometry).toShape());
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.intersect(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
	}

	public boolean touch(Geometry geometry)
		throws SeGeometryException
	{
		try {
			return SgShape.isTouching(toShape(), ((SeGeometry)geometry).toShape());
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.touch(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
	}

	public boolean overlap(Geometry geometry)
		throws SeGeometryException {
		try {
			return SgShape.isOverlapping(toShape(), ((SeGeometry)geometry).toShape());
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.overlap(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
	}

	public boolean crosses(Geometry geometry)
		throws SeGeometryException {
		try {
			return SgShape.isCrossing(toShape(), ((SeGeometry)geometry).toShape());
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.crosses(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
	}

	public boolean within(Geometry geometry)
		throws SeGeometryException {
		try {
			return SgShape.isWithin(toShape(), ((SeGeometry)geometry).toShape());
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.within(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
	}

	public boolean contains(Geometry geometry)
		throws SeGeometryException {
		try {
			return SgShape.isContaining(toShape(), ((SeGeometry)geometry).toShape());
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.contains(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
	}

	/**
	 * Returns the point-set union of this geometry and
	 * a second Geometry object.
	 *
	 * @param geometry the geometry.
	 * @return a geometry which represents the point-set union of this
	 *		 geometry and a second Geometry object.
	 */
	public Geometry union(Geometry geometry)
		throws SeGeometryException {
		Geometry[] geom = new Geometry[1];
		geom[0] = null;
		try {
			// The result is null when the union shape has type 0 or an unrecognized type.
			SgShape sgShape = SgShape.union(toShape(), ((SeGeometry)geometry).toShape());
			geom[0] = SeGeometry.fromShape(sgShape);
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.union(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
		return geom[0];
	}

	/**
	 * Returns the point-set difference of this geometry and a
	 * second geometry.
	 *
	 * @param geometry the Geometry to subtract.
	 * @return a geometry which represents the point-set difference of this
	 *		 geometry and
	 *		 a second Geometry object.
	 */
	public Geometry difference(Geometry geometry)
		throws SeGeometryException {
		Geometry[] geom = new Geometry[1];
		geom[0] = null;
		try {
			SgShape sgShape  = SgShape.difference(toShape(), ((SeGeometry)geometry).toShape());
			geom[0] = SeGeometry.fromShape(sgShape);
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.difference(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
		return geom[0];
	}

	/**
	 * Returns the symmetric difference of this
	 * and the specified geometry.
	 *
	 * @param geometry the Geometry to do symmetric difference operation between.
	 * @return a Geometry representing the symmetric difference of this
	 *		 geometry and
	 *		 a second Geometry object.
	 */
	public Geometry symmetricDiff(Geometry geometry)
		throws SeGeometryException {
		Geometry[] geom = new Geometry[1];
		geom[0] = null;
		try {
			SgShape sgShape  = SgShape.symmetricalDifference(toShape(), ((SeGeometry)geometry).toShape());
			geom[0] = SeGeometry.fromShape(sgShape);
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.symmetricDiff(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
		return (Geometry) geom[0];
	}


	/**
	 * Returns the convex hull geometry of this geometry.
	 *
	 * @return the convex hull Geometry of this geometry.
	 */
	public abstract Geometry convexhull()
		throws SeGeometryException;

	/**
	 * Returns a Geometry that is within a tolerance
	 * distance of this Geometry.
	 *
	 *   @param distance the planar distance that the result can be from this
	 *				Geometry.
	 *
	 *   @exception SeGeometryException - if an error occurs
	 */
	public abstract Geometry buffer(double distance)
		 throws SeGeometryException;

	/**
	 * Validity is not checked yet; this always returns false.
	 */
	public boolean isValid()
		throws SeGeometryException
	{
		SgShape sgShape = toShape();
		// @TODO: assert the validity somehow....
		int nParts = 1;
		return false;
	}

	public abstract int numPoints()
		throws SeGeometryException;

	public abstract boolean isSimple()
		throws SeGeometryException;

	public abstract Geometry exterior()
		throws SeGeometryException;

	public abstract Geometry interior()
		throws SeGeometryException;

	public abstract boolean isEmpty()
		throws SeGeometryException;

	public abstract Geometry envelope()
		throws SeGeometryException;

	/**
	 * Compares this Geometry with the specified Geometry for spatial equality.
	 *
	 * @param that The Geometry to compare this Geometry with.
	 * @return     <code>true</code> if the Geometries are spatially equal; <code>false</code> otherwise.
	 */
	public boolean equal(Geometry	that)
		throws SeGeometryException
	{
		try {
			return SgShape.isEqual(toShape(), ((SeGeometry)that).toShape());
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.equal(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
	}

	/**
	 * Returns true if this Geometry and a second Geometry
	 * are not disjoint.
	 *
	 * @param  that the second Geometry, could be any valid type.
	 * @return true if the two geometries are not disjoint.
	 *
	 *   @exception SeGeometryException - if an error occurs
	 */
	public boolean envelopesIntersect(Geometry that)
		throws SeGeometryException
	{
		try {
			// Tests the full shapes rather than their envelopes, so it gives the same result as
			// intersect().
			return ! SgShape.isDisjoint(toShape(), ((SeGeometry)that).toShape());
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.envelopesIntersect(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
	}

	public abstract String geometryType()
		throws SeGeometryException;

	/**
	 * Returns the minimum X of the bounding rectangle
	 */
	public double getMinX()
		throws SeGeometryException
	{
		return minX;
	}

	/**
	 * Returns the minimum Y of the bounding rectangle
	 */
	public double getMinY()
		throws SeGeometryException
	{
		return minY;
	}

	/**
	 * Returns the maximum X of the bounding rectangle
	 */
	public double getMaxX()
		throws SeGeometryException
	{
		return maxX;
	}

	/**
	 * Returns the maximum Y of the bounding rectangle
	 */
	public double getMaxY()
		throws SeGeometryException
	{
	   return maxY;
	}

	public int srid()
		throws SeGeometryException
	{
		return srid;
	}

	public ByteArrayOutputStream asBinary()
		throws SeGeometryException
	{
		try {
			SgShape sgShape = toShape();
			// Both binary methods convert through the same call and give identical output.
			// SgException failures become a SeGeometryException carrying the message.
			new SgBinaryShape();
			return SgBinaryShape.shapeToBinary(sgShape);
		} catch (SgException sge) {
			throw new SeGeometryException(sge.getMessage());
		}
	}

	public String asText()
		throws SeGeometryException
	{
		SgShape sgShape = toShape();
		// Unlike the other conversions, no SgException is caught here. An empty geometry's nil
		// shape has no type, so its own type code names it.
		return new SgTextShape().shapeToText(sgShape, pointCount == 0 ? typeCode : 0);
	}

	public ByteArrayOutputStream asBinaryShape()
		throws SeGeometryException
	{
		try {
			SgShape sgShape = toShape();
			new SgBinaryShape();
			return SgBinaryShape.shapeToBinary(sgShape);
		} catch (SgException sge) {
			throw new SeGeometryException(sge.getMessage());
		}
	}

	public Geometry locateAlong(double measure)
		throws SeGeometryException
	{
		return null;
	}

	public Geometry locateBetween(double start, double end)
		throws SeGeometryException
	{
		return null;
	}

	public double distance(Geometry geometry)
		throws SeGeometryException
	{
		double dist = 0.0;
		try {
			SgShape sgShape1 = toShape();
			SgShape sgShape2 = ((SeGeometry)geometry).toShape();
			// A nil shape on either side gives a distance of 0.0 instead of an error.
			if (sgShape1.isNil() || sgShape2.isNil())
				return dist;
			dist = SgShape.calculateDistance(sgShape1, sgShape2, false);
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.distance(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
		return dist;
	}

	/**
	 * Create a SgShape object by converting a Geometry object.
	 *
	 * @return an SgShape object.
	 */
	protected SgShape toShape() throws SeGeometryException
	{
		// A new shape is built on every call from the stored coordinate reference parts and
		// compressedData.
		SgShape sgShape = null;
		SgCoordRef coordRef = null;
		try {
			coordRef = SgCoordRef.create();
			coordRef.setXY(falseX, falseY, xyUnits);
			coordRef.setZ(falseZ, zUnits);
			coordRef.setM(falseM, mUnits);
			coordRef.setByDescription(projectionStr);
			coordRef.setSrId(srid);
			sgShape = SgShape.create(coordRef);
			// An empty geometry becomes a nil shape without reading compressedData.
			if (pointCount == 0) {
				sgShape.makeNil();
				return sgShape;
			}
			// With a nonzero pointCount but no compressedData, the shape is returned holding only
			// its coordinate reference.
			try {
				if (compressedData != null)
					restoreFromBytes(sgShape);
			} catch (java.io.IOException ioex) {
				String errMsg = "\nERROR: SeGeometry.sdeMakeShapeFromArgs(), " + ioex.getMessage();
				System.out.println(errMsg);
				throw new SeGeometryException(errMsg);
			}
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.sdeMakeShapeFromArgs(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
		return sgShape;
	}

	/**
	 * Method to re-construct shape value from compressed bytes
	 */
	private void restoreFromBytes(SgShape sgShape)
		throws java.io.IOException
	{
		ByteArrayInputStream bis = new ByteArrayInputStream(compressedData);
		DataInputStream dis = new DataInputStream(bis);
		long[] zOrdinates = null;
		long[] mOrdinates = null;
		SgSimpleIntPoint sdeSimpleIntPoints[], sdePoint;
		try {
			boolean get3D = false, getMeasured = false;
			SgShapeAccessor.setPointCount(sgShape, dis.readInt());
			SgShapeAccessor.setNumParts(sgShape, dis.readInt());
			// Skips the repeated point count that compressShape writes as the third header int.
			dis.readInt();
			long dFlags = dis.readLong();
			// The shape type long, so the point data starts at byte 28.
			SgShapeAccessor.setRawType(sgShape, (int) dis.readLong());
			// Bit 0 of the flags marks Z values and bit 1 marks M values, matching the bits set in
			// compressShape.
			if ((dFlags & 1) == 1)
				// check if 3D
				get3D = true;
			if (((dFlags >> 1) & 1) == 1)
				// check if measured
				getMeasured = true;
			int picnt = SgShapeAccessor.getPointCount(sgShape);
			sdeSimpleIntPoints = new SgSimpleIntPoint[picnt];
			int ipidx = 0;
			for (ipidx = 0; ipidx < picnt; ipidx++) {
					sdePoint = new SgSimpleIntPoint(dis.readLong(),dis.readLong());
					sdeSimpleIntPoints[ipidx] = sdePoint;
			}
			SgShapeAccessor.setIntPoints(sgShape, sdeSimpleIntPoints);
			// Z values follow all X,Y pairs and come before any M values. Reading them out of this
			// order would misalign every later long.
			if (get3D) {
				zOrdinates = new long[picnt];
				for (ipidx = 0; ipidx < picnt; ipidx++) {
					zOrdinates[ipidx] = dis.readLong();
				}
				SgShapeAccessor.setZValues(sgShape, zOrdinates);
			}
			if (getMeasured) {
				mOrdinates = new long[picnt];
				for (ipidx = 0; ipidx < picnt; ipidx++) {
					mOrdinates[ipidx] = dis.readLong();
				}
				SgShapeAccessor.setMValues(sgShape, mOrdinates);
			}
			// reconstruct true coordinate values from the delta values
			for (ipidx = 1; ipidx < picnt; ipidx++) {
				// Running sums undo the delta encoding, so the first point must stay as stored.
				// Stored X deltas 10, 3, -2 become 10, 13, 11. Because long addition wraps the
				// same way the subtraction in compressShape did, values round-trip even when a
				// delta overflowed.
				sdeSimpleIntPoints[ipidx].setX(sdeSimpleIntPoints[ipidx - 1].getX() + sdeSimpleIntPoints[ipidx].getX());
				sdeSimpleIntPoints[ipidx].setY(sdeSimpleIntPoints[ipidx - 1].getY() + sdeSimpleIntPoints[ipidx].getY());
			}
			SgShapeAccessor.setIntPoints(sgShape, sdeSimpleIntPoints);
			if (zOrdinates != null) {
				for (ipidx = 1; ipidx < picnt; ipidx++) {
					zOrdinates[ipidx] = zOrdinates[ipidx - 1] + zOrdinates[ipidx];
				}
				SgShapeAccessor.setZValues(sgShape, zOrdinates);
			}
			if (mOrdinates != null) {
				for (ipidx = 1; ipidx < picnt; ipidx++) {
					mOrdinates[ipidx] = mOrdinates[ipidx - 1] + mOrdinates[ipidx];
				}
				SgShapeAccessor.setMValues(sgShape, mOrdinates);
			}
			sgShape.getExtent(0);
			sgShape.getArea(0);
			sgShape.getLength(0);
			return;
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.featureCompress(), " + sge.getMessage());
		}
		throw new java.io.IOException();
	}

	/**
	 * Reads type, point count, extent and ranges from the shape
	 * and stores its compressed coordinates.
	 */
	protected void readShapeParams(SgShape sgShape, boolean convert)
		throws SeGeometryException
	{
		try {
			// A shape of type 0 leaves every field of this geometry unchanged.
			if (sgShape.getType() == 0)
				return;
			boolean is3D = sgShape.is3D();
			boolean isMeasured = sgShape.isMeasured();
			typeCode = geomTypeCode(sgShape.getType(), is3D, isMeasured);
			// pointCount is the shape's vertex count, part separators left out as in fromShape, so
			// toShape treats this geometry as empty exactly when the shape had no points.
			pointCount = sgShape.getNumPoints(0, 0);
			// The envelope comes from the shape's raw envelope, passed through SeEnvelope together
			// with the shape's coordinate reference.
			ENVELOPE rawEnv = new ENVELOPE(SgShapeAccessor.getMinX(sgShape), SgShapeAccessor.getMinY(sgShape),
								SgShapeAccessor.getMaxX(sgShape), SgShapeAccessor.getMaxY(sgShape));
			SeEnvelope sdeEnvlope = new SeEnvelope();
			sdeEnvlope.setFromEnvelope(rawEnv);
			sdeEnvlope.setShapeCoordRef(sgShape.getCoordRef());
			double zRanges[] = sgShape.getZRange(0);
			minZ = zRanges[0];
			maxZ = zRanges[1];
			double mRanges[] = sgShape.getMRange(0);
			minM = mRanges[0];
			maxM = mRanges[1];
			minX = sdeEnvlope.getMinX();
			minY = sdeEnvlope.getMinY();
			maxX = sdeEnvlope.getMaxX();
			maxY = sdeEnvlope.getMaxY();
			// Kept after the extent and range reads because compressShape writes delta values back
			// into sgShape's point, Z and M arrays.
			try {
				compressShape(sgShape);
			} catch (java.io.IOException ioe) {
				String errMsg = "\nERROR: SeGeometry.sdeShapeGetParams(), " + ioe.getMessage();
				System.out.println(errMsg);
				throw new SeGeometryException(errMsg);
			}
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.sdeShapeGetParams(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
	}

	/**
	 * Create a Geometry object from an SgShape object.
	 *
	 * @param sgShape an SgShape object.
	 * @return a Geometry object
	 */
	protected static SeGeometry fromShape(SgShape sgShape)
		throws SeGeometryException
	{
		SeGeometry geom[] = new SeGeometry[1];
		geom[0] = null;
		try {
			// A type 0 shape yields null rather than an empty geometry.
			if (sgShape.getType() == 0)
				return geom[0];
			boolean is3D = sgShape.is3D();
			boolean isMeasured = sgShape.isMeasured();
			int shpType = sgShape.getType();
			int typeCode = geomTypeCode(shpType, is3D, isMeasured);
			int pCount = SgShapeAccessor.getPointCount(sgShape);
			SgSimpleShapePoint sp[] = (SgSimpleShapePoint[]) null;
			double zArray[] = (double[]) null;
			double mArray[] = (double[]) null;
			int part = 0;
			sp = new SgSimpleShapePoint[pCount];
			zArray = new double[pCount];
			mArray = new double[pCount];
			int parts[] = new int[sgShape.getNumParts()[0]];
			SgSimpleIntPoint[] ipnts = SgShapeAccessor.getIntPoints(sgShape);
			int ix = 0, offset = 0;
			// record the index of the first point of each part
			while (ix < pCount) {
				parts[offset] = part;
				if (SgShapeAccessor.isPartSeparator(ipnts[ix])) {
					part = ((ix + 1));
					offset++;
				}
				ix++;
			}
			long[] sdeZOrds = SgShapeAccessor.getZValues(sgShape);
			long[] sdeMOrds = SgShapeAccessor.getMValues(sgShape);
			// The returned list holds, in order, the plane points, the Z array and the M array.
			ArrayList alPointSets =
				Sgs.simplePointsToPlane(sgShape.getCoordRef(), pCount, false, ipnts, sdeZOrds, sdeMOrds);
			sp = (SgSimpleShapePoint[]) alPointSets.get(0);
			zArray = (double[]) alPointSets.get(1);
			mArray = (double[]) alPointSets.get(2);
			switch (typeCode) {
				// Point cases read only the first converted point, so the shape must contain at
				// least one point.
				case 4:
					geom[0] = new SePoint(sp[0].getX(), sp[0].getY());
					break;
				case 5:
					geom[0] = new SePoint(sp[0].getX(), sp[0].getY(), mArray[0]);
					break;
				case 6:
					// A Z-only point gets NaN as its measure.
					geom[0] = new SePoint(sp[0].getX(), sp[0].getY(), zArray[0], Double.NaN);
					break;
				case 7:
					geom[0] = new SePoint(sp[0].getX(), sp[0].getY(), zArray[0], mArray[0]);
					break;
				case 8:
					geom[0] = new SeMultiPoint(sp);
					break;
				case 9:
					geom[0] = new SeMultiPoint(sp, mArray);
					break;
				case 10:
					geom[0] = new SeMultiPoint(sp, zArray, null);
					break;
				case 11:
					geom[0] = new SeMultiPoint(sp, zArray, mArray);
					break;
				case 12:
					geom[0] = new SeLinestring(sp);
					break;
				case 13:
					geom[0] = new SeLinestring(sp, mArray);
					break;
				case 14:
					geom[0] = new SeLinestring(sp, zArray, null);
					break;
				case 15:
					geom[0] = new SeLinestring(sp, zArray, mArray);
					break;
				case 16:
					geom[0] = new SePolygon(sp);
					break;
				case 17:
					geom[0] = new SePolygon(sp, mArray);
					break;
				case 18:
					geom[0] = new SePolygon(sp, zArray, null);
					break;
				case 19:
					geom[0] = new SePolygon(sp, zArray, mArray);
					break;
				case 20:
					geom[0] = new SeMultiLinestring(parts, sp);
					break;
				case 21:
					geom[0] = new SeMultiLinestring(parts, sp, mArray);
					break;
				case 22:
					geom[0] = new SeMultiLinestring(parts, sp, zArray, null);
					break;
				case 23:
					geom[0] = new SeMultiLinestring(parts, sp, zArray, mArray);
					break;
				case 24:
					geom[0] = new SeMultiPolygon(parts, sp);
					break;
				case 25:
					geom[0] = new SeMultiPolygon(parts, sp, mArray);
					break;
				case 26:
					geom[0] = new SeMultiPolygon(parts, sp, zArray, null);
					break;
				case 27:
					geom[0] = new SeMultiPolygon(parts, sp, zArray, mArray);
					break;
				// Any unrecognized code yields null. No fields are set and no compression is done
				// for it.
				case 0:
				default:
					geom[0] = null;
					break;
			}
			if (geom[0] != null) {
				// The new geometry takes the shape's coordinate reference, which toShape rebuilds.
				SeCoordRef coordRef = new SeCoordRef();
				coordRef.setSgCoordRef(sgShape.getCoordRef());
				geom[0].setCoordRef(coordRef);
				geom[0].typeCode = typeCode; // the geometry type code mapped from the shape
				// Overwrites pointCount and typeCode that the subclass constructor may have set,
				// using values read from the shape.
				geom[0].pointCount = sgShape.getNumPoints(0, 0);
				SgShapeEnvelope extent = sgShape.getExtent(0);
				double zRanges[] = sgShape.getZRange(0);
				geom[0].minZ = zRanges[0];
				geom[0].maxZ = zRanges[1];
				double mRanges[] = sgShape.getMRange(0);
				geom[0].minM = mRanges[0];
				geom[0].maxM = mRanges[1];
				geom[0].minX = extent.getMinX();
				geom[0].minY = extent.getMinY();
				geom[0].maxX = extent.getMaxX();
				geom[0].maxY = extent.getMaxY();
			}
			// Runs after the extent and range reads because compressShape rewrites sgShape's
			// coordinate arrays as deltas.
			try {
				if (geom[0] != null)
					geom[0].compressShape(sgShape);
			} catch (java.io.IOException ioe) {
				String errMsg = "\nERROR: SeGeometry.sdeShapeGetParams(), " + ioe.getMessage();
				System.out.println(errMsg);
				throw new SeGeometryException(errMsg);
			}
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.sdeShapeGetParams(), " + sge.getMessage());
			throw new SeGeometryException(sge.getCode());
		}
		return geom[0];
	}

	/**
	 * Delta-encodes the shape's coordinates into compressedData.
	 */
	private void compressShape(SgShape sgShape)
		throws java.io.IOException
	{
		long dFlags = 0;
		long drFlags = SgShapeAccessor.getRawType(sgShape);
		// Layout, which restoreFromBytes must read in the same order: int point count, int part
		// count, int point count again, long flags (bit 0 = Z, bit 1 = M), long shape type.
		// Then an X,Y long pair per point, then all Z longs, then all M longs. Three points with Z
		// take 28 + 48 + 24 = 100 bytes.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		try {
			int numParts = SgShapeAccessor.getNumParts(sgShape);
			int pointCount = SgShapeAccessor.getPointCount(sgShape);
			SgSimpleIntPoint sdeSimpleIntPoints[];
			sdeSimpleIntPoints = SgShapeAccessor.getIntPoints(sgShape);
			long[] zOrdinates = SgShapeAccessor.getZValues(sgShape);
			long[] mOrdinates = SgShapeAccessor.getMValues(sgShape);
			// With no integer points, nothing is written and compressedData keeps its previous
			// value.
			if (sdeSimpleIntPoints != null) {
				if (zOrdinates != null)
					dFlags |= 1; // set 3D bit
				if (mOrdinates != null)
					dFlags |= 2; // set measured bit
				// convert to delta x,y,z and m values
				for (int ipidx = pointCount - 1; ipidx > 0; ipidx--) {
					sdeSimpleIntPoints[ipidx].setX(sdeSimpleIntPoints[ipidx].getX() -
											sdeSimpleIntPoints[ipidx - 1].getX());
					sdeSimpleIntPoints[ipidx].setY(sdeSimpleIntPoints[ipidx].getY() -
											sdeSimpleIntPoints[ipidx - 1].getY());
				}
				// The delta arrays are written back into sgShape, so after this method the shape
				// holds deltas rather than absolute coordinates.
				SgShapeAccessor.setIntPoints(sgShape, sdeSimpleIntPoints);
				if (zOrdinates != null) {
					for (int ipidx = pointCount - 1; ipidx > 0; ipidx--) {
						zOrdinates[ipidx] -= zOrdinates[ipidx - 1];
					}
					SgShapeAccessor.setZValues(sgShape, zOrdinates);
				}
				if (mOrdinates != null) {
					for (int ipidx = pointCount - 1; ipidx > 0; ipidx--) {
						mOrdinates[ipidx] -= mOrdinates[ipidx - 1];
					}
					SgShapeAccessor.setMValues(sgShape, mOrdinates);
				}
				// write the header
				dos.writeInt(pointCount);
				dos.writeInt(numParts);
				dos.writeInt(pointCount);
				dos.writeLong(dFlags);
				dos.writeLong(drFlags);
				// write the x and y values
				for (int ipidx = 0; ipidx < pointCount; ipidx++) {
					dos.writeLong(sdeSimpleIntPoints[ipidx].getX());
					dos.writeLong(sdeSimpleIntPoints[ipidx].getY());
				}
				if (zOrdinates != null)
					for (int ipidx = 0; ipidx < pointCount; ipidx++)
						// write the z ordinates
						dos.writeLong(zOrdinates[ipidx]);
				if (mOrdinates != null)
					for (int ipidx = 0; ipidx < pointCount; ipidx++)
						// write the m ordinates
						dos.writeLong(mOrdinates[ipidx]);
				compressedData = bos.toByteArray();
				return;
			}
		} catch (SgException sge) {
			System.out.println("\nERROR: SeGeometry.featureCompress(), " + sge.getMessage());
			throw new java.io.IOException();
		}
	}

	/**
	 * Return the shape type code based on the type and whether there are
	 * ZAware and MAware flags on.
	 */
	private static int geomTypeCode(int type, boolean is3D, boolean isMeasured)
		throws SgException
	{
		// Maps a shape type plus its Z and M flags to one of the type code constants. With neither
		// flag it returns the base code, with Z only the Z code, with M only the M code, and with
		// both the ZM code.
		int typeCode = 0;
		switch (type) {
			// Shape types 0 and 1 both map to the point family. Callers in this class return early
			// on type 0, so they never pass it here.
			case 0:
			case 1:
				if (!is3D && ! isMeasured)
					return POINT_TYPE;
				if (is3D)
					if (isMeasured)
						return POINTZM_TYPE;
					else return POINTZ_TYPE;
				else return POINTM_TYPE;
			case 257:
				typeCode = MULTIPOINT_TYPE;
				if (!is3D && ! isMeasured)
					return MULTIPOINT_TYPE;
				if (is3D)
					if (isMeasured)
						return MULTIPOINTZM_TYPE;
					else return MULTIPOINTZ_TYPE;
				else return MULTIPOINTM_TYPE;
			case 2:
			case 4:
				if (!is3D && ! isMeasured)
					return LINESTRING_TYPE;
				if (is3D)
					if (isMeasured)
						return LINESTRINGZM_TYPE;
					else return LINESTRINGZ_TYPE;
				else return LINESTRINGM_TYPE;
			case 8:
				if (!is3D && ! isMeasured)
					return POLYGON_TYPE;
				if (is3D)
					if (isMeasured)
						return POLYGONZM_TYPE;
					else return POLYGONZ_TYPE;
				else return POLYGONM_TYPE;
			case 258:
			case 260:
				if (!is3D && ! isMeasured)
					return MULTILINESTRING_TYPE;
				if (is3D)
					if (isMeasured)
						return MULTILINESTRINGZM_TYPE;
					else return MULTILINESTRINGZ_TYPE;
				else return MULTILINESTRINGM_TYPE;
			case 264:
				if (!is3D && ! isMeasured)
					return MULTIPOLYGON_TYPE;
				if (is3D)
					if (isMeasured)
						return MULTIPOLYGONZM_TYPE;
					else return MULTIPOLYGONZ_TYPE;
				else return MULTIPOLYGONM_TYPE;
			// Unlisted shape types give UNSPECIFIED_TYPE, which makes fromShape return null.
			default:
				return 0;
		}
	}
}
