package com.esri.sde.sdk.geom;

import com.esri.sde.sdk.sg.SgCoordRef;
import com.esri.sde.sdk.sg.SgException;
import com.esri.sde.sdk.sg.SgIntPoint;
import com.esri.sde.sdk.sg.SgShape;
import com.esri.sde.sdk.sg.SgShapeAccessor;
import com.esri.sde.sdk.sg.SgShapeEnvelope;
import com.esri.sde.sdk.sg.SgSimpleIntPoint;
import com.esri.sde.sdk.sg.SgSimpleShapePoint;

import java.io.Serializable;
import java.util.Arrays;

/**
 *  The <code>SeMultiPoint</code> class represents a collection of
 *  SgSimpleShapePoint objects, commonly called a multi-point.
 *
 *  <P> A multi-point is a geometry that is made up of one or more
 *  points. The points may optionally carry Z values and measures.
 */
public class SeMultiPoint extends SeGeometryCollection implements MultiPoint,
                                                                  Cloneable,
                                                                  Serializable
{
  /**
  * The Z values for a SeMultiPoint. Only populated if
  * the SeMultiPoint is 3d.
  */
  protected double [] zValues;

  /**
  * The Measure values for a SeMultiPoint. Only populated if
  * the SeMultiPoint is Measured.
  */
  protected double [] measures;

  /**
   * Creates an empty <code>SeMultiPoint</code> object.
   */
  public SeMultiPoint() throws SeGeometryException
  {
    try
    {
      SgCoordRef c = SgCoordRef.create();
      SeCoordRef cc = new SeCoordRef();
      cc.setSgCoordRef(c);
      super.pointCount = 0;
      typeCode = MULTIPOINT_TYPE;
      SgSimpleShapePoint[] shapePoints = new SgSimpleShapePoint[0];
      this.setCoordRef(cc);
      readShapeParams(toShape(), true);
    }
    catch (SgException e)
    {
      throw new SeGeometryException(e);
    }
  }

  /**
   * Creates a  <code>SeMultiPoint</code> object
   * based on an <code>SeCoordRef</code> and array of <code>SePoint</code>.
   *
   * @param cr <code>A SeCoordRef</code>
   * @param points <code>An array of SePoints</code>
   */
  public SeMultiPoint(SeCoordRef cr, SePoint points[])
    throws SeGeometryException
  {
    // The dimensions of the whole multi-point are taken from the first point only; an empty array
    // fails here with ArrayIndexOutOfBoundsException.
    if (points[0].is3D() && points[0].isMeasured()) {
      int numPoints = points.length;
      super.pointCount = numPoints;
      super.shapePoints = new SgSimpleShapePoint[numPoints];
      zValues = new double[numPoints];
      measures = new double[numPoints];
      for (int i = 0; i < numPoints; i++) {
	super.shapePoints[i] = new SgSimpleShapePoint(points[i].X(),
						      points[i].Y());
	// If a later point is not 3D or measured, its z or m field is still copied into the array as
	// it stands.
	zValues[i] = points[i].zValue;
	measures[i] = points[i].mValue;
      }
      try {
	setCoordRef(cr);
	SgShape sgShape = toShape();
	// The z and measure arrays must both hold numPoints entries, matching the point array.
	sgShape.generatePoint (super.pointCount, super.shapePoints, zValues, measures);
	readShapeParams(sgShape, true);
      } catch (SgException se) {
	System.out.println("\nERROR: SeMultiPoint(), " + se.getMessage());
	// Only the error code goes into the SeGeometryException; the message is printed to standard
	// output.
	throw new SeGeometryException((se).getCode());
      }	
    } else if (points[0].isMeasured()) {
      int numPoints = points.length;
      super.pointCount = numPoints;
      super.shapePoints = new SgSimpleShapePoint[numPoints];
      measures = new double[numPoints];
      for (int i = 0; i < numPoints; i++) {
	super.shapePoints[i] = new SgSimpleShapePoint(points[i].X(),
						      points[i].Y());
	measures[i] = points[i].mValue;
      }
      try {
	setCoordRef(cr);
	SgShape sgShape = toShape();
	// Null is passed for the absent Z array so the generated shape stays 2D with measures.
	sgShape.generatePoint (super.pointCount, super.shapePoints, null, measures);
	readShapeParams(sgShape, true);
      } catch (SgException se) {
	System.out.println("\nERROR: SeMultiPoint(), " + se.getMessage());
	throw new SeGeometryException((se).getCode());
      }
    } else if (points[0].is3D()) {
      int numPoints = points.length;
      super.pointCount = numPoints;
      super.shapePoints = new SgSimpleShapePoint[numPoints];
      zValues = new double[numPoints];
      for (int i = 0; i < numPoints; i++) {
	super.shapePoints[i] = new SgSimpleShapePoint(points[i].X(),
						      points[i].Y());
	zValues[i] = points[i].zValue;
      }
      try {
	setCoordRef(cr);
	SgShape sgShape = toShape();
	sgShape.generatePoint (super.pointCount, super.shapePoints, zValues, null);
	readShapeParams(sgShape, true);
      } catch (SgException se) {
	System.out.println("\nERROR: SeMultiPoint(), " + se.getMessage());
	throw new SeGeometryException((se).getCode());
      }
    } else {
      int numPoints = points.length;
      super.pointCount = numPoints;
      SgSimpleShapePoint spoints[] = new SgSimpleShapePoint[numPoints];
      super.shapePoints = new SgSimpleShapePoint[numPoints];

      for (int i = 0; i < numPoints; i++) {
	super.shapePoints[i] = new SgSimpleShapePoint(points[i].X(),
						      points[i].Y());
      }

      try {
	setCoordRef(cr);
	SgShape sgShape = toShape();
	// Both Z and measures are null here, so the shape is plain 2D.
	sgShape.generatePoint (super.pointCount, super.shapePoints, null, null);
	readShapeParams(sgShape, true);
      } catch (SgException se) {
	System.out.println("\nERROR: SeMultiPoint(), " + se.getMessage());
	throw new SeGeometryException((se).getCode());
      }
    }
  }

  /**
   * Create a 2D SeMultiPoint object with the specified dx dy pairs.
   */
  SeMultiPoint(SgSimpleShapePoint[] points)
  {
    // This constructor and the two below fill the point and value arrays only; numPoints, the
    // coordinate reference and the shape are not set here.
    int numPoints = points.length;
    super.shapePoints = new SgSimpleShapePoint[numPoints];
    for (int i=0; i < numPoints; i++) {
      super.shapePoints[i] = new SgSimpleShapePoint(points[i].getX(),
                                              points[i].getY());
    }
  }

  /**
   * Create a measured SeMultiPoint object with the specified dx dy pairs
   * and measure values.
   */
  SeMultiPoint(SgSimpleShapePoint[] points, double zValues[])
  {
    int numPoints = points.length;
    super.shapePoints = new SgSimpleShapePoint[numPoints];
    this.measures = new double[numPoints];
    for (int i=0; i < numPoints; i++) {
      super.shapePoints[i] = new SgSimpleShapePoint(points[i].getX(),
                                              points[i].getY());
      // The array argument named zValues is stored as measures, so the result is measured and
      // is3D() returns false.
      this.measures[i] = zValues[i];
    }
  }

  /**
   * Create a 3D or 3D and Linearly Measured SeMultiPoint object with the 
   * specified <code>shapePoints</code>, <code>zValues</code> and 
   * <code>measures</code>.<p>
   *
   * If <code>measures</code> is null, the object is 3D only;
   * <p>if <code>measures</code> is not null, the Geometry object 
   * is 3D and linearly measured.
   */
  SeMultiPoint(SgSimpleShapePoint[] points, double[] zValues, double[] measures)
  {
    // A null measures array gives a 3D-only object; the measures field stays null so isMeasured()
    // returns false.
    if (measures == null) {
      int numPoints = points.length;
      super.shapePoints = new SgSimpleShapePoint[numPoints];
      this.zValues = new double[numPoints];
      for (int i=0; i < numPoints; i++) {
        super.shapePoints[i] = new SgSimpleShapePoint(points[i].getX(),
						      points[i].getY());
        this.zValues[i] = zValues[i];
	}
    } else {
      int numPoints = points.length;
      super.shapePoints = new SgSimpleShapePoint[numPoints];
      this.zValues = new double[numPoints];
      this.measures = new double[numPoints];

      for (int i=0; i < numPoints; i++) {
	super.shapePoints[i] = new SgSimpleShapePoint(points[i].getX(),
						      points[i].getY());
	this.zValues[i] = zValues[i];
	this.measures[i] = measures[i];
      }
    }
  }

  /**
   * Returns <code>true</code> if this is a 3D geometry.
   * @return <code>true</code> if this is a 3D geometry
   */ 
  public boolean is3D()
  {
    // Dimensionality is read only from whether the array is null, so constructors must leave
    // zValues null for 2D geometries.
    if (zValues == null)
      return false;
    return true;
  }

  /**
   * Returns <code>true</code> if this is a measured geometry.
   * @return <code>true</code> if this is a measured geometry
   */
  public boolean isMeasured()
  {
    // As with is3D(), a measured geometry is one whose measures array is not null.
    if (measures == null)
      return false;
    return true;
  }


  /**
   * Returns <code>true</code> if this geometry is simple.
   * A <code>SeMultiPoint</code> is simple if:
   * 1)  there are fewer than two points in the multipoint OR
   * 2)  no duplicate points occur in the multipoint
   *
   * @return  <code>true</code> if this geometry is simple
   * @throws SeGeometryException if there is an error
   */
  public boolean isSimple() throws SeGeometryException
  {
    boolean simple = true;
    try
    {
      SgShape sg = toShape();
      // Zero or one point is always simple.
      if (sg.getNumPoints(0,0) < 2)
        return simple; // fewer than two points
      // hasDuplicatePoints returns true when all points are unique, so its result is the
      // simplicity answer as it stands.
      return hasDuplicatePoints(sg);
    }
    catch (SgException e)
    {
      System.out.println("\nERROR: SeMultiPoint.isSimple(), "
                                         + e.getMessage());
      throw new SeGeometryException((e).getCode());
    }
  }

  /**
   * Returns a Geometry that represents the envelope of this geometry.
   * @return a Geometry that represents the envelope of this geometry
   *
   * Note: This does not work for 3d extents!
   */
  public Geometry envelope() throws SeGeometryException
  {
    Geometry envelopeGeometry = null;
    if (shapePoints == null) {
      return null;
    }
    try
    {
      SgShape sg = toShape();
      SgShape env = SgShape.create(sg.getCoordRef());
      // Degenerate extents give a lower-dimensional envelope instead of a zero-area rectangle.
      if ((minX == maxX) || (minY == maxY))
      {
        // All points share one location, so the first point stands in for the whole set.
        if ((minX == maxX) && (minY == maxY))
        {
          SgSimpleShapePoint simplePoints[] = new SgSimpleShapePoint[1];
          simplePoints[0] = new SgSimpleShapePoint(shapePoints[0].getX(),
                                                   shapePoints[0].getY());
          env.generatePoint(1, simplePoints, null, null);
        }
        else
        {
          // Points on one horizontal or vertical line give a segment from min to max, e.g. (1,2)
          // and (1,5) give the line (1,2)-(1,5).
          SgSimpleShapePoint simplePoints[] = new SgSimpleShapePoint[2];
          simplePoints[0] = new SgSimpleShapePoint(minX, minY);
          simplePoints[1] = new SgSimpleShapePoint(maxX, maxY);
          env.generateSimpleLine(2, 1, null, simplePoints, null, null);
        }
      }
      else
      {
        // Only X and Y are used; Z and measures do not affect the envelope.
        env.generateRectangle(new SgShapeEnvelope(minX, minY, maxX, maxY));
      }
      envelopeGeometry = fromShape(env);
    }
    catch (SgException e)
    {
      System.out.println("\nERROR: SeMultiPoint.envelope(), "
                                        + e.getMessage());
      throw new SeGeometryException((e).getCode());
    }
    return envelopeGeometry;
  }

  /**
   * Returns a Geometry that is the buffer of this MultiPoint with
   * the given distance.
   * @param distance  the distance of the buffer
   * @return a Geometry that is the buffer of this MultiPoint with
   *  the given distance.
   */
  public Geometry buffer(double distance)
    throws SeGeometryException
  {
    Geometry bufferGeometry = null;
    if (shapePoints == null)
    {
      return null;
    }
    try
    {
      SgShape sg = toShape();
      bufferGeometry = fromShape(sg.generateBuffer(distance,
                                            125000));
    }
    catch (SgException e)
    {
      System.out.println("\nERROR: SeMultiPoint.buffer(), "
                                         + e.getMessage());
      throw new SeGeometryException((e).getCode());
    }
    return bufferGeometry;
  }

  /**
   * Returns a Geometry that represents the boundary of this SeMultiPoint.
   * In this case this is the NIL shape.
   *
   * @return a Geometry that represents the boundary of this SeMultiPoint.
   */
  public Geometry boundary() throws SeGeometryException
  {
    Geometry boundaryGeometry = null;
    if (shapePoints == null)
    {
      return null;
    }
    try
    {
      SgShape sg = toShape();
      // The boundary of a point set is empty, so a nil shape is returned.
      sg.makeNil();
      boundaryGeometry = fromShape(sg);
    }
    catch (SgException e)
    {
      throw new SeGeometryException((e).getCode());
    }
    return boundaryGeometry;
  }

  /**
   * Returns the Geometry at <code>n</code>
   * @param n the position
   *
   * @return the geometry at <code>n</code>
   */
  public Geometry geometryN(int n) throws SeGeometryException
  {
    Geometry returnGemetry = null;
    // Indexes are 1-based: n runs from 1 to the number of points, and anything outside gives null
    // instead of an exception.
    if (n < 1)
      return null;

    // An empty multi-point has no geometries at any index.
    if (pointCount == 0)
      return null;  // null geometry

    if (n > shapePoints.length)
      return null; // index out of range
    
    try
    {
      SgShape sg = toShape();
      returnGemetry = fromShape(sg.generateFromPart(n));
    }
    catch (SgException e)
    {
      System.out.println("\nERROR: SeMultiPoint.geometryN(), "
                                                + e.getMessage());
      throw new SeGeometryException((e).getCode());
    }

    return returnGemetry;
  }

  /**
   * Returns the topological dimension of this geometry which is 0
   * @return the topological dimension of this geometry which is 0
   */
  public int dimension()
  {
    return 0;
  }

  /**
   * Returns the name of the instantiable subtype of Geometry.
   * @return the name of the instantiable subtype of Geometry.
   */
  public String geometryType()
  {
    return "MultiPoint";
  }

  /**
   * Returns the number of Geometries in this Multipoint.
   * @return the number of Geometries in this Multipoint.
   */
  public int numGeometries() throws SeGeometryException
  {
    int[] partsList;
    try
    {
      SgShape sg = toShape();
     	partsList = sg.getNumParts();
     	// The first element of the parts list is taken as the geometry count.
     	return partsList[0];
    }
    catch (SgException e)
    {
      System.out.println("\nERROR: SeMultiPoint.numGeometries(), "
                                                  + e.getMessage());
      throw new SeGeometryException((e).getCode());
    }
  }

  /**
   * Generates a string representation of this <code>SeMultiPoint</code>. 
   * 
   * @return a string representation of this <code>SeMultiPoint</code>
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer(256);
    if (shapePoints == null)
    {
      sb.append("SeMultiPoint Empty");
    }
    else
    {
      sb.append("SeMultiPoint:\n");
      // Both arrays are checked first, so a geometry with Z and measures prints both values.
      if (zValues != null && measures != null) {
	for (int i=0; i < shapePoints.length; i++) { 
	  sb.append("(SePoint : ").append(i).append(" dx=")
	    .append(shapePoints[i].getX()).append(",dy=")
	    .append(shapePoints[i].getY()).append(",z=")
	    .append(zValues[i]).append(",m=").append(measures[i]).append(")\n");
	}
      } else if (zValues != null) {
	for (int i=0; i < shapePoints.length; i++) { 
	  sb.append("(SePoint : ").append(i).append(" dx=")
	    .append(shapePoints[i].getX()).append(",dy=")
	    .append(shapePoints[i].getY()).append(",z=")
	    .append(zValues[i]).append(")\n");
	}
      } else if (measures != null) {
	for (int i=0; i < shapePoints.length; i++) { 
	  sb.append("(SePoint : ").append(i).append(" dx=")
	    .append(shapePoints[i].getX()).append(",dy=")
	    .append(shapePoints[i].getY()).append(",m=")
	    .append(measures[i]).append(")\n");
	}
      } else {
	for (int i=0; i < shapePoints.length; i++) {
	  sb.append("(SePoint : ").append(i).append(" dx=")
	    .append(shapePoints[i].getX()).append(",dy=")
	    .append(shapePoints[i].getY()).append(")\n");
	}
      }
    }
    return new String(sb);
  }
  
  /**
   * Checks the points of the shape for duplicates.
   * Two points are considered duplicates if their X & Y ordinates match.
   *
   * @return <code>true</code> if no duplicate points occur,
   *         <code>false</code> otherwise
   */
  static boolean hasDuplicatePoints(SgShape sg) throws SgException
  {
    boolean unique = true;
    // Duplicates are compared on the integer coordinates from SgShapeAccessor, not on the double X and
    // Y of shapePoints.
    int count = SgShapeAccessor.getPointCount(sg);
    SgSimpleIntPoint ip[] = SgShapeAccessor.getIntPoints(sg);
    SgIntPoint p[] = new SgIntPoint[count];
    for (int i=0; i < count; i++) {
      // Z and M are fixed at 0 so that only X and Y decide equality.
      p[i] = new SgIntPoint(ip[i].getX(), ip[i].getY(), 0L, 0L);
    }
    // Fewer than two points cannot contain duplicates, so the result stays true.
    if (count > 1)
    {
      // Sorting with PointOrder lets one pass over neighbouring pairs find duplicates; this relies
      // on equal X,Y points sorting next to each other.
      Arrays.sort(p, 0, count, new PointOrder());
      for (int i=0; i < count-1; i++)
      {
        if ((p[i].getX() == p[i+1].getX()) &&
            (p[i].getY() == p[i+1].getY()))
        {
          unique = false;
          // One matching pair is enough to mark the shape non-simple.
          break;
        }
      }
    }
    return unique;
  }
}
