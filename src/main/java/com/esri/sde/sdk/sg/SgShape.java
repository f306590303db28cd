package com.esri.sde.sdk.sg;

import com.esri.sde.sdk.pe.PeGeogTransformations;

import java.util.ArrayList;

/**
 * Class for storing and manipulating vector features that map from a
 * simple point representing a feature with a single coordinate, to a feature
 * such as a line or a polygon.
 */
public class SgShape implements Cloneable {

	/**
	 * The shape signature.
	 */
	String signature = "HiL";

	/**
	 * The ID of the layer this shape is associated with.
	 */
	int layerId;

	/**
	 * The feature ID for this shape.
	 */
	int fid;

	/**
	 * The number of points for this shape.
	 */
	int numPoints;

	/**
	 * The set of flags.
	 */
	short flags;

	/**
	 * An extent describing the two-dimensional extent of this shape.
	 */
	ENVELOPE extent;

	/**
	 * The minimum x coordinate.
	 */
	long xMin;

	/**
	 * The minimum y coordinate.
	 */
	long yMin;

	/**
	 * The maximum x coordinate.
	 */
	long xMax;

	/**
	 * The maximum y coordinate.
	 */
	long yMax;

	/**
	 * The minimum measure.
	 */
	double mMin;

	/**
	 * The maximum measure.
	 */
	double mMax;

	/**
	 * Array of points that make up the shape.
	 */
	SgSimpleIntPoint[] points;

	/**
	 * The point IDs.
	 */
	long[] pointIds;

	/**
	 * The point flags.
	 */
	long[] pointFlags;

	/**
	 * Internal version number.
	 */
	int version;

	/**
	 * The shape state.
	 */
	short state;

	/**
	 * The number of parts.
	 */
	int numParts;

	/**
	 * The number of subparts.
	 */
	int numSubparts;

	/**
	 * The extra flags.
	 */
	int extraFlags;

	/**
	 * CoordRef.
	 */
	SgCoordRef coordRef = new SgCoordRef();

	SgShape() {
		// A new shape starts with an all-zero extent and no point, ID or flag arrays. allocate and
		// the ShapeAllocator calls supply them.
		extent = new ENVELOPE(0L, 0L, 0L, 0L);
		points = null;
		pointIds = null;
		pointFlags = null;
	}

	/**
	 * Method to create a new shape with the given coordinate reference.
	 * @param ref - the coordinate reference of the new shape
	 * @return the new shape
	 * @throws SgException
	 */
	public static SgShape create(SgCoordRef ref) throws SgException {
		// The constructor only makes an empty holder, and ShapeAllocator.create sets it up against
		// ref. Any nonzero return code is raised as an SgException carrying that code, so no
		// half-built shape is returned. Every wrapper below follows the same rule.
		SgShape shape = new SgShape();
		int rc = ShapeAllocator.create(ref, shape);
		if (rc != 0) {
			throw new SgException(rc);
		}
		return shape;
	}

	/**
	 * Method to return the 2D extent of the user-specified part of a
	 * this geometry object.
	 * @param part the part number of the shape for which you want an envelope
	 * @return the extent
	 */
	public SgShapeEnvelope getExtent(int part) throws SgException {
		// The envelope is created here and filled in place by getPartEnvelope.
		SgShapeEnvelope minExtent = new SgShapeEnvelope();
		int rc = ShapeUtils.getPartEnvelope(this, part, minExtent);
		if (rc != 0) {
			throw new SgException(rc);
		}
		return minExtent;
	}

	/**
	 * Method to return the measure range of the given part.
	 * @return the start and end measure
	 */
	public double[] getMRange(int part) throws SgException {
		// Index 0 holds the start measure and index 1 the end measure.
		double[] mrange = new double[2];
		DoubleHolder mStart = new DoubleHolder();
		DoubleHolder mEnd = new DoubleHolder();
		int rc = ShapeUtils.getMRange(this, part, mStart, mEnd);
		if (rc != 0) {
			throw new SgException(rc);
		}
		mrange[0] = mStart.value;
		mrange[1] = mEnd.value;
		return mrange;
	}

	/**
	 * Method to return the z range of the given part.
	 * @return the start and end z value
	 */
	public double[] getZRange(int part) throws SgException {
		// Index 0 holds the start z value and index 1 the end z value.
		double[] zrange = new double[2];
		DoubleHolder zStart = new DoubleHolder();
		DoubleHolder zEnd = new DoubleHolder();
		int rc = ShapeUtils.getZRange(this, part, zStart, zEnd);
		if (rc != 0) {
			throw new SgException(rc);
		}
		zrange[0] = zStart.value;
		zrange[1] = zEnd.value;
		return zrange;
	}

	/**
	 * Method to copy the state of one shape into another, reusing the
	 * arrays of the target where they are large enough.
	 * @param source - the shape to copy from
	 * @param target - the shape to copy into
	 */
	static void copy(SgShape source, SgShape target)
	{
		// The flag is read once into b because it drives two things below: it widens the point
		// count to the full array length, and it cuts the point loop to a single pass.
		boolean b = SgSimpleIntPoint.stopEarly;
		// Copies every field except version and state, which the target keeps as they were.
		target.signature = source.signature;
		target.layerId = source.layerId;
		target.fid = source.fid;
		target.numPoints = source.numPoints;
		target.flags = source.flags;
		// The target gets the result of clone() rather than the source's own extent reference.
		target.extent = (ENVELOPE)source.extent.clone();
		target.xMin = source.xMin;
		target.yMin = source.yMin;
		target.xMax = source.xMax;
		target.yMax = source.yMax;
		target.mMin = source.mMin;
		target.mMax = source.mMax;
		// The count i is the smaller of points.length and numPoints. When stopEarly is set and the
		// array is at least numPoints long, the full array length is used instead. Example:
		// numPoints 5 with a 3-slot array gives 3; numPoints 3 with an 8-slot array gives 3, or 8
		// under stopEarly.
		int i = 0;

		/* figure out how many points to allocate and copy */
		if (source.points == null)
			i = source.numPoints;
		else if (source.points.length < source.numPoints)
			i = source.points.length;
		else
		{
			i = source.numPoints;
			if (b)
				i = source.points.length;
		}

		// With a count of zero nothing is copied, and the target keeps whatever point, ID and flag
		// arrays it already had.
		if (i > 0)
		{
			if (source.points != null)
			{
				// A target array is replaced only when it is missing or shorter than i. A longer
				// one is reused, so entries from index i onward keep their old contents.
				if (target.points == null || target.points.length < i)
					target.points = new SgSimpleIntPoint[i];

				int z = 0;
				while (z < i)
				{
					// A null source slot is skipped. That target slot stays as it was: null in a
					// fresh array, or the old point in a reused one.
					if (source.points[z] != null)
						target.points[z] = new SgSimpleIntPoint(source.points[z].getX(),
							source.points[z].getY());

					z++;
					// Under stopEarly the loop ends after the first slot. At most one point is
					// copied, even though i may be the whole array length.
					if (b)
						break;
				}
			}

			// When the source has no ID array, the target's existing one, if any, is left
			// unchanged.
			if (source.pointIds != null)
			{
				if (target.pointIds == null || target.pointIds.length < i)
					target.pointIds = new long[i];

				// System.arraycopy needs both arrays to hold at least i entries. A source ID array
				// shorter than i throws IndexOutOfBoundsException.
				System.arraycopy(source.pointIds, 0, target.pointIds, 0, i);
			}

			// As with IDs, a source with no flag array leaves the target's flag array untouched.
			if (source.pointFlags != null)
			{
				if (target.pointFlags == null || target.pointFlags.length < i)
					target.pointFlags = new long[i];

				System.arraycopy(source.pointFlags, 0, target.pointFlags, 0, i);
			}

		}

		// The coordinate reference is also cloned rather than shared by reference, and it is the
		// last field set.
		target.coordRef = (SgCoordRef)source.coordRef.clone();
	}

	protected Object clone() {
		try {
			// Object.clone has already copied every field shallowly, state included. The
			// assignments below repeat that for plain fields. The array, extent and coordRef
			// fields are then replaced with new arrays and clones, so the copy does not share them
			// with this shape.
			SgShape shape = (SgShape) super.clone();
			shape.signature = signature;
			shape.layerId = layerId;
			shape.fid = fid;
			shape.numPoints = numPoints;
			shape.flags = this.flags;
			shape.extent = (ENVELOPE) extent.clone();
			shape.xMin = xMin;
			shape.yMin = yMin;
			shape.xMax = this.xMax;
			shape.yMax = yMax;
			shape.mMin = mMin;
			shape.mMax = mMax;
			// The new point array holds exactly numPoints slots, dropping any spare capacity.
			// points must hold at least numPoints entries, and each one visited must be non-null
			// because it is cloned. With numPoints 0 all three arrays come out empty.
			shape.points = new SgSimpleIntPoint[numPoints];
			int i = 0;
			while (i < numPoints) {
				shape.points[i] = (SgSimpleIntPoint) points[i].clone();
				i++;
				// Under stopEarly only the first point is cloned, and the remaining slots of the
				// new array stay null.
				if (SgSimpleIntPoint.stopEarly) {
					break;
				}
			}
			// ID and flag arrays stay null in the copy when this shape has none. Otherwise they
			// are trimmed to numPoints, and arraycopy needs at least that many source entries.
			if (pointIds != null) {
				shape.pointIds = new long[numPoints];
				System.arraycopy(pointIds, 0, shape.pointIds, 0, numPoints);
			}
			if (pointFlags != null) {
				shape.pointFlags = new long[numPoints];
				System.arraycopy(pointFlags, 0, shape.pointFlags, 0, numPoints);
			}
			shape.version = version;
			shape.coordRef = (SgCoordRef) coordRef.clone();
			return shape;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Method to build a new shape from this one using the given build mode.
	 * @param mode - the build mode
	 * @param unique - build option flag
	 * @param segThreshold - build threshold
	 * @return the built shape
	 * @throws SgException
	 */
	public SgShape build(SgShapeBuildMode mode, boolean unique, int segThreshold) throws SgException
	{
		// The output shape is created on this shape's coordinate reference before the build. If
		// the build fails, only the exception leaves this method.
		SgShape shape = create(this.coordRef);
		int rc = ShapeBuilder.buildFromMode(this, mode, unique, segThreshold, shape);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return shape;
	}

	/**
	 * Method to change the coordinate reference of a shape object.
	 * @param coordref - the coordinate reference to change to
	 * @param projParams - the geographic transformations to apply
	 * @return a returned shape
	 */
	public SgShape changeCoordRef(SgCoordRef coordref, PeGeogTransformations projParams) throws SgException
	{
		// The result starts out on this shape's current coordinate reference. projectShape is the
		// call that moves it to coordref, using projParams for the geographic transformation.
		SgShape shape = create(this.coordRef);
		int rc = ShapeOps.projectShape(this, coordref, projParams, shape);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return shape;
	}

	/**
	 * Method to allocate shape data points and support arrays.
	 * @param numPoints - the number of points to allocate
	 * @param allocId - whether to allocate point IDs
	 * @param allocPointFlags - whether to allocate point flags
	 */
	public void allocate(int numPoints, boolean allocId, boolean allocPointFlags) throws SgException {
		// allocate works on this shape in place. The two flags decide whether ID and flag arrays
		// are set up alongside the points.
		int rc = ShapeAllocator.allocate(this, numPoints, allocId, allocPointFlags);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to return the number of points in a shape object.
	 * @return number of points
	 */
	public int getNumPoints(int partId, int mode) throws SgException
	{
		// mode is passed through unchanged to the vertex count.
		IntHolder numPoints = new IntHolder();
		int rc = ShapeUtils.getPartVertexCount(this, partId, mode, numPoints);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return numPoints.value;
	}

	/**
	 * Method to return the number of parts and sub-parts of this shape.
	 * @return the number of parts and the number of sub-parts
	 */
	public int[] getNumParts() throws SgException
	{
		int[] parts = new int[2];
		IntHolder numParts = new IntHolder();
		IntHolder numSubParts = new IntHolder();
		int rc = ShapeUtils.getNumPoints(this, numParts, numSubParts);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		parts[0] = numParts.value;
		parts[1] = numSubParts.value;
		return parts;
	}

	/**
	 * Method to duplicate this shape object into a separate shape
	 * object.
	 * @return duplicated shape object
	 */
	public SgShape duplicate() throws SgException {
		SgShape shape = create(coordRef);
		int rc = ShapeAllocator.duplicate(this, shape);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return shape;
	}

	/**
	 * Method to  add a vertex list to a polyline or polygon.
	 * @param p0 - the point to extend from
	 * @param pointArray2 - the points to add
	 * @param discard - extend option
	 */
	public void extendLine(SgShapePoint p0, SgShapePoint[] pointArray2, int discard) throws SgException {
		int rc;
		PointArrayHolder start = new PointArrayHolder();
		PointArrayHolder end = new PointArrayHolder();

		// The holders take arrays, so p0 is wrapped in a one-element array. pointArray2 is passed
		// as given, starting at offset 0.
		start.set(new SgShapePoint[]{p0}, 0);
		end.set(pointArray2, 0);

		rc = ShapePathEditor.extendPathSegment(this, start, end, discard);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to generate a label point for this shape.
	 * @return the label point
	 * @throws SgException
	 */
	public SgSimpleShapePoint generateLabelPoint()
		throws SgException
	{
		// One pre-made point is handed over so getInteriorPoint has a slot to fill. The method
		// returns whatever the holder's slot 0 holds after the call.
		SgSimpleShapePoint[] pointArray = new SgSimpleShapePoint[1];
		pointArray[0] = new SgSimpleShapePoint();
		SimplePointArrayHolder output = new SimplePointArrayHolder();
		output.setArray(pointArray, 0);
		int rc = ShapeOps.getInteriorPoint(this, output);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return output.array[0];
	}

	/**
	 * Method to get a double value of the length of a given part currently in the shape.
	 * @param partId - which part to retrieve
	 * @return length of the specified part
	 * @throws SgException
	 */
	public double getLength(int partId)
		throws SgException
	{
		DoubleHolder length = new DoubleHolder();
		int rc = ShapeUtils.getPartLength(this, partId, length);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return length.value;
	}

	/**
	 * Method that gets the 3D length of a given part.
	 * @param partId - which part to retrieve
	 * @return 3D length
	 * @throws SgException
	 */
	public double get3DLength(int partId)
		throws SgException
	{
		DoubleHolder length = new DoubleHolder();
		int rc = ShapeUtils.getPartSurfaceArea(this, partId, length);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return length.value;
	}

	/**
	 * Method to calculate the distance between two shapes.
	 * @param source1  shape1
	 * @param source2  shape 2
	 * @param flag - distance option
	 * @return the distance
	 * @throws SgException
	 */
	public static double calculateDistance(SgShape source1, SgShape source2, boolean flag)
		throws SgException
	{
		DoubleHolder distance = new DoubleHolder();
		int rc = ShapePathEditor.computeDistance(source1, source2, distance, flag);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return distance.value;
	}


	/**
	 * Method to get an outgoing array of points from a shape.
	 * @param rotation - for returning points in any order
	 * @param vertexCount - output part offsets
	 * @param isPart - output sub-part offsets
	 * @param pointList - output point list
	 * @param xarray - output array of z values
	 * @param yarray - output array of measures
	 * @throws SgException
	 */
	public void getAllPoints(SgRotationType rotation, int[] vertexCount, int[] isPart,
									 SgSimpleShapePoint[] pointList, double[] xarray, double[] yarray)
		throws SgException
	{
		// Results go into the caller's five arrays through these holders, each starting at offset
		// 0.
		IntArrayHolder part1 = new IntArrayHolder();
		IntArrayHolder part2 = new IntArrayHolder();
		SimplePointArrayHolder output = new SimplePointArrayHolder();
		DoubleArrayHolder x = new DoubleArrayHolder();
		DoubleArrayHolder y = new DoubleArrayHolder();

		part1.set(vertexCount, 0);
		part2.set(isPart, 0);
		output.setArray(pointList, 0);
		x.set(xarray, 0);
		y.set(yarray, 0);

		int rc = ShapeUtils.transformPoints(this, rotation, part1, part2, output, x, y);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to create a Shape object from a binary WKB geometry representation.
	 * @param wkbShape - a byte array to use as input
	 * @param fromOgisType - style of geometry representation
	 * @throws SgException
	 */
	public void fromWkb(byte[] wkbShape, SgWKBShapeType fromOgisType)
		throws SgException
	{
		int rc = ShapeBinaryCodec.readWkbShape(wkbShape, fromOgisType, this);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to return the number of sub-parts for the user-specified part.
	 * @param target - the part
	 * @return the number of sub-parts
	 */
	public int getNumSubParts(int target) throws SgException
	{
		int output = 0;
		// The part number travels in a holder, and the sub-part count comes back through count.
		IntHolder partId = new IntHolder(target);
		IntHolder count = new IntHolder();
		int rc = ShapeUtils.getPartSize(this, partId, count);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return count.value;
	}

	/**
	 * Method to clip out the specified portions of a shape.
	 * @param extent - area to clip to
	 */
	public SgShape clip(SgShapeEnvelope extent) throws SgException
	{
		SgShape shape = create(coordRef);
		int rc = ShapeOverlay.clip(this, extent, shape);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return shape;
	}

	/**
	 * Method to get the points of the given part.
	 * @param targetPoint - the part
	 * @param modifier - the order in which to return the points
	 * @return the points, z values, measures and sub-part offsets
	 * @throws SgException
	 */
	public ArrayList getPoints(int targetPoint, SgRotationType modifier) throws SgException
	{
		ArrayList output = new ArrayList(4);
		IntHolder target = new IntHolder(targetPoint);
		SimplePointArrayHolder pointList = new SimplePointArrayHolder();
		DoubleArrayHolder xList = new DoubleArrayHolder();
		DoubleArrayHolder yList = new DoubleArrayHolder();
		IntArrayHolder isPart = new IntArrayHolder();
		// The offset array is sized by a separate getNumSubParts call first. That call can throw
		// for a bad part number before projectPoints runs.
		int[] piles = new int[getNumSubParts(targetPoint)];
		isPart.set(piles, 0);
		int rc = ShapeUtils.projectPoints(this, target, modifier, isPart, pointList, xList, yList);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		// List layout is fixed by position: 0 the point array, 1 xList values, 2 yList values, 3
		// the sub-part offsets.
		output.add(0, pointList.array);
		output.add(1, xList.array);
		output.add(2, yList.array);
		output.add(3, isPart.values);
		return output;
	}

	/**
	 * Method to create a new Shape object from a byte array in an Esri binary
	 * format. Format is one of SgESRIBinaryShapeType.
	 * @param esriShape - a byte array to use as input
	 * @param fromEsriType - style of geometry representation
	 * @throws SgException
	 */
	public void fromBinary(byte[] esriShape, SgESRIBinaryShapeType fromEsriType)
		throws SgException
	{
		int rc = ShapeBinaryCodec.readEsriBinary(esriShape, fromEsriType, this);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to create a new Shape object from a byte array in an Esri binary
	 * format with byte order.
	 * @param esriShape - a byte array to use as input
	 * @param fromEsriType - style of geometry representation
	 * @return the new shape
	 * @throws SgException
	 */
	public static SgShape fromBinaryByteOrder(byte[] esriShape, SgESRIBinaryShapeType fromEsriType)
		throws SgException
	{
		// Unlike fromBinary, this is static. It builds its own shape on a freshly created
		// coordinate reference rather than decoding into an existing one.
		SgShape shape = create(SgCoordRef.create());
		int rc = ShapeBinaryCodec.readEsriBinaryDefault(esriShape, fromEsriType, shape);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return shape;
	}

	/**
	 * Method to return the coordinate reference of this object.
	 * @return the coord reference
	 */
	public SgCoordRef getCoordRef() throws SgException
	{
		// This returns a new object filled by ShapeUtils.copyCoordRef, not the coordRef field.
		// Changing the result does not reach this shape through that reference.
		SgCoordRef coordref = SgCoordRef.create();
		int rc = ShapeUtils.copyCoordRef(this, coordref);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return coordref;
	}

	/**
	 * Method to return the feature ID of this shape.
	 * @return the feature ID
	 */
	public int getFid() throws SgException
	{
		// Read straight from the field; nothing here throws despite the throws clause.
		return fid;
	}

	/**
	 * Method to return the layer ID of this shape.
	 * @return the layer ID
	 */
	public int getLayerId() throws SgException
	{
		return layerId;
	}

	/**
	 * Method to return the type of this shape.
	 *
	 * @return the type of this shape
	 */
	public int getType()
		throws SgException
	{
		IntHolder type = new IntHolder();
		int rc = ShapeUtils.getShapeFlags(this, type);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return type.value;
	}

	/**
	 * tests equality between the two shapes
	 * @param shape1   a shape
	 * @param shape2   a shape
	 * @return true if equal
	 */
	public static boolean isEqual(SgShape shape1, SgShape shape2)
		throws SgException
	{
		return ShapeRelations.isEqual(shape1, shape2);
	}

	/**
	 * Method to return the intersection of the first input shape with the
	 * second input shape.
	 * @param shape1   a shape
	 * @param shape2   a shape
	 * @return the intersection of these two shapes, or an empty array if there is none
	 */
	public static SgShape[] intersect(SgShape shape1, SgShape shape2)
		throws SgException
	{
		ShapeArrayHolder results = new ShapeArrayHolder();
		IntHolder nshapes = new IntHolder();
		int rc = ShapeOverlay.intersect(shape1, shape2, nshapes, results);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		// A count of zero or less returns a new empty array rather than whatever the holder
		// carries.
		if (nshapes.value > 0)
		{
			return results.data;
		} else
		{
			return new SgShape[0];
		}
	}

	/**
	 * tests shape relationships
	 * @param shape1   a shape
	 * @param shape2   a shape
	 * @return the relationship
	 */
	public static int findRelation(SgShape shape1, SgShape shape2)
		throws SgException
	{
		// The 3 by 3 matrix is passed to findRelation, but only the single relation code is
		// returned.
		int[][] dem = new int[3][3];
		IntHolder relation = new IntHolder();
		int rc = ShapeFlags.overlay(shape1, shape2, dem, relation);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return relation.value;
	}

	/**
	 * Method to return a new shape with the coordinates of this shape
	 * filtered by the given tolerance.
	 * @param tolerance   the filter tolerance
	 * @return the result
	 */
	public SgShape filterCoordinates(double tolerance)
		throws SgException
	{
		SgShape result = create(coordRef);
		// The filtering is done by ShapeOps.offsetShape with the given tolerance, writing into
		// result.
		int rc = ShapeOps.offsetShape(this, tolerance, result);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return result;
	}

	/**
	 * Returns the result of the "difference" topological operator, which
	 * constructs the shape of the portion of the first shape that does not
	 * spatially intersect the second shape.
	 * @param shape1   shape1
	 * @param shape2   shape2
	 * @return a new shape
	 * @throws SgException
	 */
	public static SgShape difference(SgShape shape1, SgShape shape2)
		throws SgException
	{
		// The result takes shape1's coordinate reference.
		SgShape result = create(shape1.coordRef);
		int rc = ShapeOverlay.difference(shape1, shape2, result);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return result;
	}

	/**
	 * Method to interpolate this shape at the given measure.
	 * @param measure - the measure
	 * @param shape - the output shape
	 * @throws SgException
	 */
	public void interpolateByMeasures(double measure, SgShape shape)
		throws SgException
	{
		// This shape is the input, and the result is written into the caller's shape.
		int rc = ShapeOverlay.interpolateByMeasures(this, measure, shape);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to add the parts of one shape to another.
	 * @param source1 - the shape to be added
	 * @param source2 - the shape to add to
	 * @param appendNext - add option
	 * @throws SgException
	 */
	public static void addPart(SgShape source1, SgShape source2, boolean appendNext)
		throws SgException
	{
		// source2 is the shape that receives the parts of source1.
		int rc = ShapePartEditor.addPart(source1, source2, appendNext);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to convert this shape to a line.
	 * @return the line shape
	 * @throws SgException
	 */
	public SgShape asLine() throws SgException
	{
		SgShape shape = create(coordRef);
		int rc = ShapePartEditor.toLine(this, shape);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return shape;
	}

	/**
	 * Method to convert this shape to a point.
	 * @return the point shape
	 * @throws SgException
	 */
	public SgShape asPoint() throws SgException
	{
		SgShape shape = create(coordRef);
		int rc = ShapePartEditor.toPoint(this, shape);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return shape;
	}

	/**
	 * Method to convert this shape to a polygon.
	 * @return the polygon shape
	 * @throws SgException
	 */
	public SgShape asPolygon() throws SgException
	{
		SgShape shape = create(coordRef);
		int rc = ShapePartEditor.toPolygon(this, shape);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return shape;
	}

	/**
	 * Method to convert this shape to a simple line.
	 * @return the simple line shape
	 * @throws SgException
	 */
	public SgShape asSimpleLine() throws SgException
	{
		SgShape shape = create(coordRef);
		int rc = ShapePartEditor.toSimpleLine(this, shape);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return shape;
	}

	/**
	 * Method to return the shapes at a given distance along this shape.
	 * @param distance - distance along the shape
	 * @throws SgException
	 */
	public SgShape[] findAlong(double distance)
		throws SgException
	{
		IntHolder n = new IntHolder();
		ShapeArrayHolder results = new ShapeArrayHolder();
		int rc = ShapeOverlay.findAlong(this, distance, n, results);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		// The count n is not consulted; the holder's array is returned as it stands.
		return results.data;
	}

	/**
	 * Method to find the portion within the specified interval.
	 * @param startDistance - beginning distance along the shape
	 * @param endDistance - ending distance along the shape
	 * @throws SgException
	 */
	public SgShape[] findBetween(double startDistance, double endDistance)
		throws SgException
	{
		IntHolder n = new IntHolder();
		ShapeArrayHolder results = new ShapeArrayHolder();
		int rc = ShapeOverlay.findBetween(this, startDistance, endDistance, n, results);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		// As in findAlong, n is ignored and the holder's array is returned directly.
		return results.data;
	}

	/**
	 * Method that inserts a new part at a specified target part.
	 * @param targetPart - the part index
	 * @param shapePart - the shape to be added
	 * @throws SgException
	 */
	public void insertPart(int targetPart, SgShape shapePart)
		throws SgException
	{
		int rc = ShapePartEditor.insertPart(this, targetPart, shapePart);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to overlay two shapes.
	 * @param target - the first shape
	 * @param offcut - the second shape
	 * @return the number of shapes, the two result shapes and the result shape array
	 * @throws SgException
	 */
	public static ArrayList overlay(SgShape target, SgShape offcut)
		throws SgException
	{
		ArrayList output = new ArrayList(4);
		IntHolder nShapes = new IntHolder();
		// remainder starts on target's coordinate reference and outShape on offcut's.
		SgShape remainder = create(target.coordRef);
		SgShape outShape = create(offcut.coordRef);
		ShapeArrayHolder cutOff = new ShapeArrayHolder();

		int rc = ShapeOverlay.overlay(target, offcut, nShapes, remainder, cutOff, outShape);

		if (rc != 0)
		{
			throw new SgException(rc);
		}
		// List layout is fixed by position: 0 the shape count as an Integer, 1 remainder, 2
		// outShape, 3 the cut-off shape array.
		output.add(0, new Integer(nShapes.value));
		output.add(1, remainder);
		output.add(2, outShape);
		output.add(3, cutOff.data);
		return output;
	}

	/**
	 * Method to replace the path between the given points with an arc.
	 * @param p0 - first of three points used to define the arc
	 * @param p1 - second of three points used to define the arc; may be null
	 * @param p2 - third of three points used to define the arc
	 * @param radius - the arc radius
	 * @param maxSeg - arc option
	 * @throws SgException
	 */
	public void replacePathWithArc(SgShapePoint p0, SgShapePoint p1, SgShapePoint p2, double radius, int maxSeg)
		throws SgException
	{
		PointArrayHolder start = new PointArrayHolder();
		PointArrayHolder mid = new PointArrayHolder();
		PointArrayHolder end = new PointArrayHolder();

		start.set(new SgShapePoint[]{p0}, 0);
		// With p1 null the mid holder is left unset, and replacePathWithArc receives it without a
		// point.
		if (p1 != null)
		{
			mid.set(new SgShapePoint[]{p1}, 0);
		}
		end.set(new SgShapePoint[]{p2}, 0);

		int rc = ShapePathEditor.smoothPath(this, start, mid, end, radius, maxSeg);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to convert the inclusions of a shape into rings.
	 * @throws SgException
	 */
	public static void inclusionsToRings(SgShape shape)
		throws SgException
	{
		int rc = InclusionRingBuilder.buildRings(shape);
		if (rc != 0)
			throw new SgException(rc);
	}

	/**
	 * Method to verify a shape.
	 * @param shape - the shape to verify
	 * @throws SgException
	 */
	public static void verify(SgShape shape)
		throws SgException
	{
		int rc = RingTopologyBuilder.prepareShape(shape);
		if (rc != 0)
			throw new SgException(rc);
	}

	/**
	 * Method to determine if the source one shape is within the source two shape.
	 * @param source1  shape1
	 * @param source2  shape 2
	 * @return true if shape1 is within shape2
	 * @throws SgException
	 */
	public static boolean isWithin(SgShape source1, SgShape source2)
		throws SgException
	{
		return ShapeRelations.isWithin(source1, source2);
	}

	/**
	 * Method to determine if two shapes overlap.
	 * @param source1  shape1
	 * @param source2  shape 2
	 * @return - if true, two shapes overlap
	 */
	public static boolean isOverlapping(SgShape source1, SgShape source2)
		throws SgException
	{
		return ShapeRelations.isOverlapping(source1, source2);
	}

	/**
	 * Method to determine if a source one shape contains source two.
	 * @param source1  shape1
	 * @param source2  shape 2
	 * @return - if true then source1 shape contains source2
	 */
	public static boolean isContaining(SgShape source1, SgShape source2)
		throws SgException
	{
		return ShapeRelations.isContaining(source1, source2);
	}

	/**
	 * Method to determine if two shapes touch.
	 * @param source1  shape1
	 * @param source2  shape 2
	 * @return - if true, the two source shapes touch
	 */
	public static boolean isTouching(SgShape source1, SgShape source2)
		throws SgException
	{
		return ShapeRelations.isTouching(source1, source2);
	}

	/**
	 * Method to determine if two shapes are disjoint.
	 * @param source1  shape1
	 * @param source2  shape 2
	 * @return - true if shape1 is disjoint from shape2
	 */
	public static boolean isDisjoint(SgShape source1, SgShape source2)
		throws SgException
	{
		return ShapeRelations.isDisjoint(source1, source2);
	}

	/**
	 * Method to determine if two shapes cross.
	 * @param source1  shape1
	 * @param source2  shape 2
	 * @return - true if shape1 crosses shape2
	 */
	public static boolean isCrossing(SgShape source1, SgShape source2)
		throws SgException
	{
		return ShapeRelations.isCrossing(source1, source2);
	}

	/**
	 * Method to return the symmetrical difference of the two shapes.
	 * @param source1  shape1
	 * @param source2  shape 2
	 * @return - the symmetrical difference
	 * @throws SgException
	 */
	public static SgShape symmetricalDifference(SgShape source1, SgShape source2)
		throws SgException
	{
		// The result takes source1's coordinate reference.
		SgShape output = create(source1.coordRef);
		int rc = ShapeOverlay.symmetricalDifference(source1, source2, output);

		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return output;
	}

	/**
	 * Method to return the union of the two shapes.
	 * @param source1  shape1
	 * @param source2  shape 2
	 * @return - the union
	 * @throws SgException
	 */
	public static SgShape union(SgShape source1, SgShape source2)
		throws SgException
	{
		// The union takes source1's coordinate reference.
		SgShape output = create(source1.coordRef);
		int rc = ShapeOverlay.union(source1, source2, output);

		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return output;
	}

	/**
	 * Method to replace a part of this shape.
	 * @param targetPart - the part to replace
	 * @param shapePart - the replacement
	 * @throws SgException
	 */
	public void replacePart(int targetPart, SgShape shapePart)
		throws SgException
	{
		int rc = ShapePartEditor.replacePart(this, targetPart, shapePart);
		if (rc != 0)
		{
			throw new SgException(rc);
		}

	}

	/**
	 * Method to replace an existing path with a new path.
	 * @param p0 - start of the path
	 * @param p1 - middle of the path; may be null
	 * @param p2 - end of the path
	 * @param pointArray2 - the new path points
	 * @param discard - change option
	 */
	public void changePath(SgShapePoint p0, SgShapePoint p1,
									 SgShapePoint p2, SgShapePoint[] pointArray2, int discard)
		throws SgException
	{

		PointArrayHolder start = new PointArrayHolder();
		PointArrayHolder mid = new PointArrayHolder();
		PointArrayHolder end = new PointArrayHolder();
		PointArrayHolder end2 = new PointArrayHolder();

		start.set(new SgShapePoint[]{p0}, 0);
		// With p1 null the mid holder stays unset. The replacement points in pointArray2 go in
		// end2, starting at offset 0.
		if (p1 != null)
		{
			mid.set(new SgShapePoint[]{p1}, 0);
		}
		end.set(new SgShapePoint[]{p2}, 0);
		end2.set(pointArray2, 0);

		int rc = ShapePathEditor.replaceSection(this, start, mid, end, end2, discard);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to move a vertex.
	 * @param p0   the point to be moved
	 * @param p1   the new location
	 */
	public void movePoint(SgShapePoint p0, SgShapePoint p1)
		throws SgException
	{

		PointArrayHolder start = new PointArrayHolder();
		PointArrayHolder end = new PointArrayHolder();

		start.set(new SgShapePoint[]{p0}, 0);
		end.set(new SgShapePoint[]{p1}, 0);
		int rc = ShapePathEditor.joinPaths(this, start, end);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to change the read-only state of the shape.
	 * @param flag The value to set the flag to.
	 */
	public void setReadOnly(boolean flag) throws SgException {
		// The read-only state is set through ShapeOps.setFlag and read back through
		// ShapeProperties.isReadOnly.
		int rc = ShapeOps.setFlag(this, flag);
		if (rc != 0) {
			throw new SgException(rc);
		}
	}

	/**
	 * Method to return read-only status.
	 */
	public boolean isReadOnly() throws SgException {
		return ShapeOps.isFlagged(this);
	}

	/**
	 * Method to delete a point.
	 * @param p0 the point to remove.
	 */
	public void deletePoint(SgShapePoint p0)
		throws SgException
	{

		PointArrayHolder start = new PointArrayHolder();
		start.set(new SgShapePoint[]{p0}, 0);
		int rc = ShapePathEditor.setPath(this, start);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to delete a part from a multipart shape.
	 * @param part - number of part to delete
	 */
	public void deletePart(int part)
		throws SgException
	{
		int rc = ShapePartEditor.deletePart(this, part);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to delete a vertex path.
	 * @param p0 - start of the path
	 * @param p1 - middle of the path; may be null
	 * @param p2 - end of the path
	 */
	public void deletePath(SgShapePoint p0,
									 SgShapePoint p1, SgShapePoint p2)
		throws SgException
	{
		PointArrayHolder start = new PointArrayHolder();
		PointArrayHolder mid = new PointArrayHolder();
		PointArrayHolder end = new PointArrayHolder();

		start.set(new SgShapePoint[]{p0}, 0);
		// With p1 null the mid holder stays unset, so only the start and end points are passed.
		if (p1 != null)
		{
			mid.set(new SgShapePoint[]{p1}, 0);
		}
		end.set(new SgShapePoint[]{p2}, 0);
		int rc = ShapePathEditor.replaceSectionSimple(this, start, mid, end);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to delete an island.
	 * @param compositePolygon A point identifying the island.
	 */
	public void deleteIsland(SgSimpleShapePoint compositePolygon)
		throws SgException
	{
		int rc = ShapePathEditor.extendPathByPoint(this, compositePolygon);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to add an island.
	 * @param t The points of the island.
	 * @param discardExisting Island option.
	 */
	public void addIsland(SgShapePoint[] t, int discardExisting)
		throws SgException
	{

		PointArrayHolder started = new PointArrayHolder();
		started.set(t, 0);
		int rc = ShapePathEditor.extendPath(this, started, discardExisting);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to turn the shape into a nil shape.
	 */
	public void makeNil()
		throws SgException
	{
		int rc = ShapePartEditor.makeNil(this);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to set this shape from its text representation.
	 * @param coord - text option
	 * @param input - the text
	 * @param offset - not used
	 * @throws SgException
	 */
	public void fromText(int coord, String input, Integer offset)
		throws SgException
	{
		// The offset argument is not read. A separate holder receives the offset from
		// validateWktType and is dropped after the call.
		IntHolder targetOffset = new IntHolder();

		int rc = WktText.validateWktType(coord, input, targetOffset, this);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to get the size of the text representation of this shape.
	 * @throws SgException
	 */
	public int getTextSize()
		throws SgException
	{
		IntHolder size = new IntHolder();
		int rc = WktText.estimateWktSize(this, size);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return size.value;
	}

	/**
	 * Method to get the text representation of this shape.
	 * @param length - the text length
	 * @param mode - text option
	 * @return the text
	 * @throws SgException
	 */
	public String toText(int length, int mode)
		throws SgException
	{
		StringBuffer buffer = new StringBuffer();
		// mode is the text's geometry type code (0 takes it from the shape), length bounds the text.
		int rc = WktText.toWkt(this, new IntHolder(mode), length, buffer);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return buffer.toString();
	}

	/**
	 * Method to get the size of the binary representation of this shape.
	 * @throws SgException
	 */
	public int getBinarySize()
		throws SgException
	{
		IntHolder size = new IntHolder();
		int rc = ShapeBinaryCodec.computeEsriBinarySize(this, size);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return size.value;
	}

	/**
	 * Method to get the size of the WKB representation of this shape.
	 * @throws SgException
	 */
	public int getWkbSize()
		throws SgException
	{
		IntHolder size = new IntHolder();
		int rc = ShapeBinaryCodec.computeEsriBinarySizeByType(this, size);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return size.value;
	}

	/**
	 * Method to free an array of shapes.
	 */
	public static void freeArray(int number, SgShape[] shapes) throws SgException {
		ShapeArrayHolder holder = new ShapeArrayHolder();
		// The array is wrapped at offset 0, and number is passed to the allocator alongside it.
		holder.set(shapes, 0);
		ShapeAllocator.freeArray(number, holder);
	}

	/**
	 * Method to free the shape resources.
	 */
	public void free()
		throws SgException
	{
		ShapeAllocator.free(this);
	}


	/**
	 * Method to change the coord ref of a shape object.
	 * @param coord - coord to change to 
	 * @throws SgException
	 */
	public void setCoordRef(SgCoordRef coord)
		throws SgException
	{
		int rc = ShapeOps.setCoordRef(this, coord);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to get the Esri binary representation of this shape.
	 * @param maxLength - the size of the output buffer
	 * @return the result length and the byte array
	 * @throws SgException
	 */
	public ArrayList toBinary(int maxLength)
		throws SgException
	{
		ArrayList output = new ArrayList(2);
		IntHolder resultLength = new IntHolder();
		// The buffer is allocated at maxLength bytes up front. A negative maxLength throws
		// NegativeArraySizeException before any encoding starts.
		byte[] esriShape = new byte[maxLength];

		int rc = ShapeBinaryCodec.writeEsriBinary(this, maxLength, resultLength, esriShape);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		// Index 0 gives how many leading bytes of the array at index 1 hold the encoding.
		output.add(0, new Integer(resultLength.value));
		output.add(1, esriShape);
		return output;
	}

	/**
	 * Method to get the Esri binary representation of this shape with byte order.
	 * @param maxLength - the size of the output buffer
	 * @return the result length and the byte array
	 * @throws SgException
	 */
	public ArrayList toBinaryByteOrder(int maxLength)
		throws SgException
	{
		ArrayList output = new ArrayList(2);
		IntHolder resultLength = new IntHolder();
		// The buffer is sized and laid out as in toBinary: index 0 is the used length, index 1 the
		// byte array.
		byte[] esriShape = new byte[maxLength];

		int rc = ShapeBinaryCodec.writeEsriBinaryDefault(this, maxLength, resultLength, esriShape);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		output.add(0, new Integer(resultLength.value));
		output.add(1, esriShape);
		return output;
	}

	/**
	 * Method to get the WKB representation of this shape.
	 * @param maxLength - the size of the output buffer
	 * @return the result length and the byte array
	 * @throws SgException
	 */
	public ArrayList toWkb(int maxLength)
		throws SgException
	{
		ArrayList output = new ArrayList(2);
		IntHolder resultLength = new IntHolder();
		// The buffer is sized and laid out as in toBinary: index 0 is the used length, index 1 the
		// byte array.
		byte[] wkbShape = new byte[maxLength];

		int rc = ShapeBinaryCodec.writeEsriMultiPointBinary(this, maxLength, resultLength, wkbShape);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		output.add(0, new Integer(resultLength.value));
		output.add(1, wkbShape);
		return output;
	}

	/**
	 * Method to create a buffer around this shape.
	 * @param distance - the buffer distance
	 * @param quality - buffer option
	 */
	public SgShape generateBuffer(double distance, int quality)
		throws SgException
	{
		// The buffer result is a new shape on this shape's coordinate reference; this shape is
		// only read.
		SgShape shape = create(coordRef);
		int rc = ShapeBuilder.buffer(this, distance, quality, shape);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return shape;
	}

	/**
	 * Method to set this shape to a circle.
	 * @param center is the center of the circle,
	 * @param radius is the circle's radius, and
	 * @param quality is a circle option.
	 * @throws SgException
	 */
	public void generateCircle(SgSimpleShapePoint center, double radius, int quality)
		throws SgException
	{
		// The circle is built into this shape itself; no new shape is returned.
		int rc = ShapeBuilder.buildEnvelope(center, radius, quality, this);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to return the convex hull of this shape.
	 * @throws SgException
	 */
	public SgShape generateConvexHull()
		throws SgException
	{
		SgShape shape = create(coordRef);
		int rc = ShapeBuilder.unionInto(this, shape);
		if (rc != 0)
		{
			throw new SgException(rc);
		}

		return shape;
	}

	/**
	 * Method to set this shape to an ellipse.
	 * @param center is the center of the ellipse,
	 * @param major gives the semi-major axis of the ellipse,
	 * @param minor gives the semi-minor axis of the ellipse,
	 * @param angle is the rotation of the ellipse, and
	 * @param quality is an ellipse option.
	 * @throws SgException
	 */
	public void generateEllipse(SgSimpleShapePoint center, double major, double minor,
										 double angle, int quality)
		throws SgException
	{
		// The ellipse is built into this shape itself; no new shape is returned.
		int rc = ShapeBuilder.buildArc(center, major, minor, angle, quality, this);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to create a new geometry from a specific part.
	 * @param target - the specified part
	 * @throws SgException
	 */
	public SgShape generateFromPart(int target)
		throws SgException
	{
		// The new geometry takes this shape's coordinate reference, and target selects the part.
		SgShape result = create(this.coordRef);
		int rc = ShapeBuilder.copySubset(this, target, result);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
		return result;
	}

	/**
	 * Method to create a line geometry object.
	 * @param numParts - number of parts
	 * @param numPoints - total number of points for all parts
	 * @param pointList - the part offsets
	 * @param points - a list of points that make up the shape
	 * @param z - array of z values
	 * @param m - array of m values
	 * @throws SgException
	 */
	public void generateLine(int numPoints, int numParts, int[] pointList,
									 SgSimpleShapePoint[] points, double[] z, double[] m)
		throws SgException
	{
		IntArrayHolder parts = new IntArrayHolder();
		SimplePointArrayHolder pointList2 = new SimplePointArrayHolder();
		DoubleArrayHolder z2 = new DoubleArrayHolder();
		DoubleArrayHolder m2 = new DoubleArrayHolder();

		// numParts and numPoints are passed alongside the arrays. Nothing here checks them against
		// the array lengths.
		parts.set(pointList, 0);
		pointList2.setArray(points, 0);
		z2.set(z, 0);
		m2.set(m, 0);

		int rc = ShapeBuilder.buildSegmentsType2(numPoints, numParts, parts, pointList2, z2, m2, this);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to create a linear sub-shape geometry object.
	 * @param numParts - number of parts
	 * @param numPoints - total number of points for all parts
	 * @param pointList - the part offsets
	 * @param points - a list of points that make up the shape
	 * @param z - array of z values
	 * @param m - array of m values
	 * @param subType - the sub-shape type
	 * @throws SgException
	 */
	public void subGenerateLinearShape(int numPoints, int numParts,
											int[] pointList, SgSimpleShapePoint[] points,
											 double[] z, double[] m, short subType)
		throws SgException
	{
		IntArrayHolder parts = new IntArrayHolder();
		SimplePointArrayHolder pointList2 = new SimplePointArrayHolder();
		DoubleArrayHolder z2 = new DoubleArrayHolder();
		DoubleArrayHolder m2 = new DoubleArrayHolder();

		parts.set(pointList, 0);
		pointList2.setArray(points, 0);
		z2.set(z, 0);
		m2.set(m, 0);

		// subType goes to ShapeOps.setCoords, not to the ShapeBuilder used by generateLine.
		int rc = ShapeOps.setCoords(numPoints, numParts, parts, pointList2, z2, m2, subType, this);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to create a point geometry object.
	 * @param numPoints - number of points
	 * @param points - a list of points that make up the shape
	 * @param z - array of z values
	 * @param m - array of m values
	 * @throws SgException
	 */
	public void generatePoint(int numPoints, SgSimpleShapePoint[] points,
											 double[] z, double[] m)
		throws SgException
	{
		SimplePointArrayHolder pointList2 = new SimplePointArrayHolder();
		DoubleArrayHolder z2 = new DoubleArrayHolder();
		DoubleArrayHolder m2 = new DoubleArrayHolder();

		pointList2.setArray(points, 0);
		z2.set(z, 0);
		m2.set(m, 0);

		int rc = ShapeBuilder.finishShape(numPoints, pointList2, z2, m2, this);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to create a point sub-shape geometry object. The point, z and
	 * m arrays are passed on as generatePoint passes them.
	 * @param numPoints - number of points
	 * @throws SgException
	 */
	public void subShapeGeneratePoint(int numPoints, SgSimpleShapePoint[] points,
												 double[] z, double[] m)
		throws SgException
	{
		SimplePointArrayHolder pointList2 = new SimplePointArrayHolder();
		DoubleArrayHolder z2 = new DoubleArrayHolder();
		DoubleArrayHolder m2 = new DoubleArrayHolder();

		pointList2.setArray(points, 0);
		z2.set(z, 0);
		m2.set(m, 0);

		int rc = ShapeOps.setPoints(numPoints, pointList2, z2, m2, this);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to create a polygon geometry object.
	 * @param numParts - number of parts
	 * @param numPoints - total number of points for all parts
	 * @param pointList - the part offsets
	 * @param points - a list of points that make up the shape
	 * @param z - array of z values
	 * @param m - array of m values
	 * @throws SgException
	 */
	public void generatePolygon(int numPoints, int numParts,
											 int[] pointList, SgSimpleShapePoint[] points, double[] z, double[] m)
		throws SgException
	{
		IntArrayHolder parts = new IntArrayHolder();
		SimplePointArrayHolder pointArray = new SimplePointArrayHolder();
		DoubleArrayHolder z2 = new DoubleArrayHolder();
		DoubleArrayHolder m2 = new DoubleArrayHolder();

		parts.set(pointList, 0);
		pointArray.setArray(points, 0);
		z2.set(z, 0);
		m2.set(m, 0);

		int rc = ShapeBuilder.buildPolyline(numPoints, numParts, parts, pointArray, z2, m2, this);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to create a polygon sub-shape geometry object.
	 * @param numParts - number of parts
	 * @param numPoints - total number of points for all parts
	 * @param pointList - the part offsets
	 * @param points - a list of points that make up the shape
	 * @param z - array of z values
	 * @param m - array of m values
	 * @throws SgException
	 */
	public void subShapeGeneratePolygon(int numPoints, int numParts,
												 int[] pointList, SgSimpleShapePoint[] points, double[] z, double[] m)
		throws SgException
	{
		IntArrayHolder parts = new IntArrayHolder();
		SimplePointArrayHolder pointArray = new SimplePointArrayHolder();
		DoubleArrayHolder z2 = new DoubleArrayHolder();
		DoubleArrayHolder m2 = new DoubleArrayHolder();

		parts.set(pointList, 0);
		pointArray.setArray(points, 0);
		z2.set(z, 0);
		m2.set(m, 0);

		// This goes to buildPolylineRows, not to the buildPolyline used by the non-sub
		// variant.
		int rc = ShapeBuilder.buildPolylineRows(numPoints, numParts, parts, pointArray, z2, m2, this);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to create a polygon geometry object from a rectangle.
	 * @param envelope - a rectangle
	 * @throws SgException
	 */
	public void generateRectangle(SgShapeEnvelope envelope)
		throws SgException
	{
		int rc = ShapeBuilder.buildCircle(envelope, this);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to create a sub-shape geometry object from a rectangle.
	 * @param envelope - a rectangle
	 * @throws SgException
	 */
	public void subShapeGenerateRectangle(SgShapeEnvelope envelope)
		throws SgException
	{
		// This goes to ShapeOps.setEnvelope, not to the ShapeBuilder.buildCircle used by
		// generateRectangle.
		int rc = ShapeOps.setEnvelope(envelope, this);
		if (rc != 0)
		{
			throw new SgException(rc);
		}

	}

	/**
	 * Method to determine if this shape is a simple line.
	 *
	 * @return true if the shape is a simple line, false otherwise
	 */
	public boolean isSimpleLine()
		throws SgException
	{
		return ShapeProperties.isSimpleLine(this);

	}

	/**
	 * Method to create a simple line geometry object.
	 * @param numParts - number of parts
	 * @param numPoints - total number of points for all parts
	 * @param pointList - the part offsets
	 * @param points - a list of points that make up the shape
	 * @param z - array of z values
	 * @param m - array of m values
	 * @throws SgException
	 */
	public void generateSimpleLine(int numPoints, int numParts,
											 int[] pointList, SgSimpleShapePoint[] points, double[] z, double[] m)
		throws SgException
	{
		IntArrayHolder parts = new IntArrayHolder();
		SimplePointArrayHolder pointList2 = new SimplePointArrayHolder();
		DoubleArrayHolder z2 = new DoubleArrayHolder();
		DoubleArrayHolder m2 = new DoubleArrayHolder();

		parts.set(pointList, 0);
		pointList2.setArray(points, 0);
		z2.set(z, 0);
		m2.set(m, 0);

		int rc = ShapeBuilder.buildSegmentsType4(numPoints, numParts, parts, pointList2, z2, m2, this);
		if (rc != 0)
		{
			throw new SgException(rc);
		}
	}

	/**
	 * Method to return the area of the given part.
	 *
	 * @param partOfThisShape - Part of this shape.
	 *
	 * @return area of the part.
	 */
	public double getArea(int partOfThisShape)
		throws SgException
	{
		DoubleHolder area = new DoubleHolder();
		int rc = ShapeUtils.getPartArea(this, partOfThisShape, area);
		if (rc != 0)
			throw new SgException(rc);

		return area.value;
	}

	/**
	 * Method to return whether this shape is 3D.
	 *
	 * @return true if this shape is 3D, else false
	 */
	public boolean is3D()
		throws SgException
	{
		return ShapeProperties.hasZ(this);
	}

	/**
	 * Method to return whether this shape is 32-bit safe.
	 *
	 * @return true if this shape is 32-bit safe, else false
	 */
	public boolean is32BitSafe()
		throws SgException
	{
		return ShapeProperties.is32BitSafe(this);
	}

	/**
	 * Method to return whether this shape has measures.
	 *
	 * @return true if this shape is measured, else false
	 */
	public boolean isMeasured()
		throws SgException
	{
		return ShapeProperties.isMeasured(this);

	}

	/**
	 * Method to return whether this shape has multiple parts.
	 *
	 * @return true if this is a Multipart, else false
	 */
	public boolean isMultipart()
		throws SgException
	{
		return ShapeProperties.isMultipart(this);
	}

	/**
	 * Method to return whether this shape is a nil shape.
	 *
	 * @return true if this is NIL, else false
	 */
	public boolean isNil()
		throws SgException
	{
		return ShapeProperties.isNil(this);

	}

	/**
	 * Method to return a flag as to whether the given shape is a point shape.
	 *
	 * @return true if this is a point, else false
	 */
	public boolean isPoint()
		throws SgException
	{
		return ShapeProperties.isPoint(this);
	}

	/**
	 * Method to return a flag as to whether the given shape is a polygon.
	 *
	 * @return true if this is a polygon, else false
	 */
	public boolean isPolygon()
		throws SgException
	{
		return ShapeProperties.isPolygon(this);
	}

	/**
	 * Method to return a flag as to whether the given shape is a line.
	 *
	 * @return true if this is a line, else false
	 */
	public boolean isLine()
		throws SgException
	{
		return ShapeProperties.isLine(this);
	}
}
