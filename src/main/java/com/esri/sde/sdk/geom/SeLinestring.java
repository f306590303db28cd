package com.esri.sde.sdk.geom;

import com.esri.sde.sdk.sg.SgCoordRef;
import com.esri.sde.sdk.sg.SgException;
import com.esri.sde.sdk.sg.SgIntPoint;
import com.esri.sde.sdk.sg.SgShape;
import com.esri.sde.sdk.sg.SgShapeAccessor;
import com.esri.sde.sdk.sg.SgShapeEnvelope;
import com.esri.sde.sdk.sg.SgSimpleIntPoint;
import com.esri.sde.sdk.sg.SgSimpleShapePoint;
import com.esri.sde.sdk.sg.Sgs;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A Linestring is a one-dimensional Geometry whose coordinate sequence
 * describes a path between two points. A Linestring which does not
 * intersect itself is simple; a Linestring whose initial and final
 * points coincide is closed. A closed Linestring which is also simple is a ring.
 */
public class SeLinestring extends SeCurve implements Linestring, Cloneable, Serializable {

  // internal point rep
  protected SgSimpleShapePoint[] points;
  // internal measures rep
  protected double[] measures;
  // internal z rep
  protected double[] zValues;


  /**
   * Constructs an empty SeLinestring, which does not represent any set of linestrings.
   *
   * @exception SeGeometryException if this Linestring cannot be created.
   */
  public SeLinestring() throws SeGeometryException {
    // points is left null, which is what isEmpty(), startPoint(), boundary() and the other empty
    // checks test for. pointCount is set to 0 for convexhull().
    try {
      SgCoordRef sgCoordRefTmp = SgCoordRef.create();
      SeCoordRef coordRefTmp = new SeCoordRef();
      coordRefTmp.setSgCoordRef(sgCoordRefTmp);
      pointCount = 0;
      typeCode = LINESTRING_TYPE;
      SgSimpleShapePoint[] emptyPoints = new SgSimpleShapePoint[0];
      setCoordRef(coordRefTmp);
      readShapeParams(toShape(), true);
    }
    catch (SgException se) {
      throw new SeGeometryException(se);
    }
  }


  /**
   * Constructs a SeLinestring from the specified array of points
   * and coordinate reference.
   *
   * @param coordRef a coord reference value.
   * @param points an array value.
   * @exception SeGeometryException if this Linestring cannot be created.
   */
  public SeLinestring(SeCoordRef coordRef, SePoint[] points)
          throws SeGeometryException {

    SgShape line;

    // The first point alone decides whether Z and M arrays are built for every point, so later
    // points should carry the same dimensions. An empty array throws
    // ArrayIndexOutOfBoundsException here, and a null array throws NullPointerException.
    if (points[0].is3D()) {
      if (points[0].isMeasured()) {
        pointCount = points.length;
        this.points = new SgSimpleShapePoint[pointCount];
        this.zValues = new double[pointCount];
        this.measures = new double[pointCount];
        for (int i = 0; i < pointCount; i++) {
          this.points[i] = new SgSimpleShapePoint(points[i].X(),
                  points[i].Y());
          this.zValues[i] = points[i].zValue;
          this.measures[i] = points[i].mValue;
        }
        try {
          setCoordRef(coordRef);
          line = toShape();
          try {
            // A simple line is always tried first. Any error code other than the one retried below
            // becomes a SeGeometryException that keeps only the code, not the cause.
            line.generateSimpleLine(points.length, 1, null, this.points,
                    this.zValues, this.measures);
          } catch (SgException sge) {
	    // retry as a non-simple line for this error code
            if (sge.getCode() == -2035) {
               line.generateLine (points.length, 1, null, this.points,
                                  this.zValues, this.measures);
            }  else {
               System.out.println ("\nERROR: SeLinestring(), " + sge.getMessage ());
               throw new SeGeometryException (sge.getCode());
            }
           }
           // The shape is stored only after generation has succeeded. A failure in setCoordRef,
           // getShape or the fallback generateLine is caught below and also reduced to its code.
           readShapeParams (line, true);
        } catch (SgException se) {
            System.out.println ("\nERROR: SeLinestring(), " + se.getMessage ());
            throw new SeGeometryException(se.getCode());
        }
      } else {
        // Same sequence with Z only. measures stays null, so isMeasured() reports false.
        pointCount = points.length;
        this.points = new SgSimpleShapePoint[pointCount];
        this.zValues = new double[pointCount];
        for (int i = 0; i < pointCount; i++) {
          this.points[i] = new SgSimpleShapePoint(points[i].X(),
                  points[i].Y());
          this.zValues[i] = points[i].zValue;
        }
        try {
          setCoordRef(coordRef);
          line = toShape();
          try {
            line.generateSimpleLine(points.length, 1, null, this.points,
                    this.zValues, null);
          } catch (SgException sge) {
            if (sge.getCode() == -2035) {
              line.generateLine (points.length, 1, null, this.points, this.zValues, null);
            } else {
               System.out.println ("\nERROR: SeLinestring(), " + sge.getMessage ());
               throw new SeGeometryException (sge.getCode());
            }
           }
           readShapeParams (line, true);
        } catch (SgException se) {
          System.out.println ("\nERROR: SeLinestring(), " + se.getMessage ());
          throw new SeGeometryException(se.getCode());
        }
      }

    } else if (points[0].isMeasured()) {

      // Measures only. zValues stays null, so is3D() reports false.
      pointCount = points.length;
      this.points = new SgSimpleShapePoint[pointCount];
      this.measures = new double[pointCount];
      for (int i = 0; i < pointCount; i++) {
        this.points[i] = new SgSimpleShapePoint(points[i].X(),
                points[i].Y());
        this.measures[i] = points[i].mValue;
      }

      try {
        setCoordRef(coordRef);
        line = toShape();
        try {
          line.generateSimpleLine(points.length, 1, null, this.points,
                  null, this.measures);
        } catch (SgException sge) {
          if (sge.getCode() == -2035) {
            line.generateLine (points.length, 1, null, this.points, null, this.measures);
          } else {
               System.out.println ("\nERROR: SeLinestring(), " + sge.getMessage ());
               throw new SeGeometryException (sge.getCode());
            }
	   }
	    readShapeParams (line, true);
       } catch (SgException se) {
             System.out.println ("\nERROR: SeLinestring(), " + se.getMessage ());
             throw new SeGeometryException (se.getCode());
       }
		} else {
			// Plain XY line, so neither extra array is created.
			pointCount = points.length;
			this.points = new SgSimpleShapePoint[pointCount];
			for (int i = 0; i < pointCount; i++) {
				this.points[i] = new SgSimpleShapePoint(points[i].X(),
						points[i].Y());
			}
			try {
				setCoordRef(coordRef);
				line = toShape();
				try {
					line.generateSimpleLine(points.length, 1, null, this.points,
							null, null);
				} catch (SgException sge) {
					if (sge.getCode() == -2035) {
						line.generateLine(points.length, 1, null, this.points,
								null, null);
					} else {
						System.out.println ("\nERROR: SeLinestring(), " + sge.getMessage ());
						throw new SeGeometryException (sge.getCode());
					}
				}
				readShapeParams(line, true);
			} catch (SgException se) {
				System.out.println ("\nERROR: SeLinestring(), " + se.getMessage ());
				throw new SeGeometryException (se.getCode());
			}
		}
	}

  /**
   * Only X and Y of each input point are copied into new objects, so later edits to the caller's
   * array do not reach this line. No coordinate reference, shape or pointCount is set here.
   */
  SeLinestring(SgSimpleShapePoint[] pnts) {
    points = new SgSimpleShapePoint[pnts.length];
    // create local copy of the points
    for(int i = 0; i < points.length; i++) {
      points[i] = new SgSimpleShapePoint(pnts[i].getX(), pnts[i].getY());
    }
  }

  /**
   * measures must hold at least pnts.length entries. Any extra entries are ignored.
   */
  SeLinestring(SgSimpleShapePoint[] pnts, double[] measures) {
    points = new SgSimpleShapePoint[pnts.length];
    this.measures =  new double[pnts.length];
    // create local copy of the points
    for (int i = 0; i < points.length; i++) {
      points[i] = new SgSimpleShapePoint(pnts[i].getX(), pnts[i].getY());
      this.measures[i] = measures[i];
    }
  }

  SeLinestring(SgSimpleShapePoint[] pnts, double[] zValues, double[] mValues) {

    // A null mValues selects the Z-only layout. zValues is read in both branches and must not be
    // null.
    if (mValues == null) {
      points = new SgSimpleShapePoint[pnts.length];
      this.zValues =  new double[pnts.length];
      for (int i = 0; i < points.length; i++) {
        points[i] = new SgSimpleShapePoint(pnts[i].getX(), pnts[i].getY());
        this.zValues[i] = zValues[i];
      }
    } else {
      points = new SgSimpleShapePoint[pnts.length];
      this.zValues =  new double[pnts.length];
      this.measures = new double[pnts.length];
      for (int i = 0; i < points.length; i++) {
        points[i] = new SgSimpleShapePoint(pnts[i].getX(), pnts[i].getY());
        this.zValues[i] = zValues[i];
        this.measures[i] = mValues[i];
      }
    }
  }

  /**
   * Get the start Point of the LineString( ie. the first point of
   * LineString ) ; constraint: (Linestring && !Empty)
   * Contract: point.dimension() == 0
   *
   * @return start point of line
   * @exception SeGeometryException if the point can't be determined.
   */
  public Point startPoint() throws SeGeometryException {
    // returns null (no exception) if geometry is empty
    if (points == null) {
      return null;
    }

    try {
      SgShape shape = toShape();
      SgCoordRef coordRef = shape.getCoordRef();

      SgIntPoint sgIntPoint = findStartPoint(shape);

      // The vertex is held in integer storage units. valueToPlane turns each axis back into a
      // plane coordinate using the false origin, XY units and rounding of the shape's coordinate
      // reference. Z and M are dropped from the returned point.
      double sushx = coordRef.getFalseX();
      sushx = Sgs.valueToPlane(sushx, coordRef.getXYUnits(),
      										coordRef.getXYCRound(), coordRef.getXYHalfSU(), sgIntPoint.getX());
      double sushy = coordRef.getFalseY();
      sushy = Sgs.valueToPlane(sushy, coordRef.getXYUnits(),
      										coordRef.getXYCRound(), coordRef.getXYHalfSU(), sgIntPoint.getY());
      SeCoordRef pointRef = new SeCoordRef();
      pointRef.setSgCoordRef(coordRef);
      return new SePoint(pointRef, sushx, sushy);
    } catch (SgException se) {
      System.out.println ("\nERROR: SeLinestring.startPoint(), " + se.getMessage ());
      throw new SeGeometryException();
    }
  }


  /**
   * Get the end Point of the LineString ( ie. the last point of LineString );
   * constraint: (Linestring && !Empty)
   * Contract: point.dimension() == 0
   *
   * @return end point of line
   * @exception SeGeometryException if the point can't be determined.
   */
  public Point endPoint() throws SeGeometryException {
    // returns null (no exception) if geometry is empty
    if (points == null) {
      return null;
    }

    try {

      SgShape shape = toShape();
      SgCoordRef coordRef = shape.getCoordRef();

      SgIntPoint sgIntPoint = findEndPoint(shape);

      // Same conversion as in startPoint(), and again only X and Y reach the result.
      double sushx = coordRef.getFalseX();
      sushx = Sgs.valueToPlane(sushx, coordRef.getXYUnits(),
      										coordRef.getXYCRound(), coordRef.getXYHalfSU(), sgIntPoint.getX());
      double sushy = coordRef.getFalseY();
      sushy = Sgs.valueToPlane(sushy, coordRef.getXYUnits(),
      										coordRef.getXYCRound(), coordRef.getXYHalfSU(), sgIntPoint.getY());
      SeCoordRef pointRef = new SeCoordRef();
      pointRef.setSgCoordRef(coordRef);
      return new SePoint(pointRef, sushx, sushy);
    } catch (SgException se) {
      System.out.println ("\nERROR: SeLinestring.endPoint(), " + se.getMessage ());
      throw new SeGeometryException(se);
    }
  }


  /**
   * Get the n-th ( point ) Geometry in this Linestring;
   * constraint: (Linestring && !Empty)
   * Contract: point.dimension() == 0
   *
   * @param  n the 1-based number of the point to be returned.
   * @return the n-th point.
   * @exception SeGeometryException if the point can't be determined.
   */
  public Geometry pointN(int n) throws SeGeometryException {

    Geometry g[] = new Geometry[1];
    g[ 0 ] = null;

    // returns null (no exception) if geometry is empty
    if (points == null) {
      return g[ 0 ];
    }

    try {

      SgShape shape = toShape();

      SgSimpleIntPoint vertices[] = SgShapeAccessor.getIntPoints(shape);
      long[] zArray = SgShapeAccessor.getZValues(shape);
      long[] mArray = SgShapeAccessor.getMValues(shape);
      // n is 1-based, so n = 1 reads index 0. An n below 1 or beyond the vertex count throws
      // ArrayIndexOutOfBoundsException, which the SgException handler does not catch.
      SgSimpleIntPoint sgSimpleIntPoint = new SgSimpleIntPoint(vertices[n-1].getX(), vertices[n-1].getY());
      vertices = new SgSimpleIntPoint[1];
      vertices[0] = new SgSimpleIntPoint(sgSimpleIntPoint.getX(), sgSimpleIntPoint.getY());

      // The Z and M arrays are cut down to the chosen vertex only when the shape has them.
      // Otherwise they are passed on as returned.
      if(shape.is3D() && shape.isMeasured()) {
        long z = zArray[n-1];
        zArray = new long[1];
        zArray[0] = z;
        long m = mArray[n-1];
        mArray = new long[1];
        mArray[0] = m;
      } else if(shape.isMeasured()) {
       long m = mArray[n-1];
       mArray = new long[1];
       mArray[0] = m;
      } else if(shape.is3D()) {
       long z = zArray[n-1];
       zArray = new long[1];
       zArray[0] = z;
      }

      // The shape obtained above is rewritten to a single vertex, with type 1 and flags 0, before
      // toGeometry converts it.
      SgShapeAccessor.setPointCount(shape, 1);
      SgShapeAccessor.setIntPoints(shape, vertices);
      SgShapeAccessor.setZValues(shape, zArray);
      SgShapeAccessor.setMValues(shape, mArray);
      SgShapeAccessor.setRawType(shape, 1);
      SgShapeAccessor.setStatus(shape, (int)0);

      g[ 0 ] = fromShape(shape);

      System.out.println( "PointN geometry is "+g[0]);

    } catch (SgException e) {
      throw new SeGeometryException(e.getCode());
    }
    return g[ 0 ];
  }


  /**
   * Returns the length of the polyline as the sum of the lengths of each segment.
   *
   * @return length of the shape.
   * @exception SeGeometryException if the length can't be determined.
   */
  public double length() throws SeGeometryException {
    double d=0;
    try {
      d = toShape().getLength(0);
    } catch (SgException se) {
      System.out.println ("\nERROR: SeLinestring.length(), " + se.getMessage ());
      throw new SeGeometryException(se.getCode());
    }
    return d;
  }


  /**
   * Checks whether the shape is a ring.
   * (A ring is a simple Linestring whose initial and final points coincide)
   * An empty geometry isn't a ring.
   *
   * @return True if this shape is a ring , otherwise false.
   * @exception SeGeometryException if the ring status can't be determined.
   */
  public boolean isRing() throws SeGeometryException {
    // first check if shape is empty
    if (points == null) {
      return false;
    }
    // then check if # of pts < 3
    if (points.length < 3) {
      return false;
    }
    // next we'll check if the shape has closed start & end points
    // if there are 3 or more pts and closed points, then
    // if "int" rep is simple that point seq isn't self-intersecting
    // then the shape should be "closed and simple" == ring
    try {
      SgShape shape = toShape();
      SgSimpleIntPoint vertices[] = SgShapeAccessor.getIntPoints(shape);
      long zArray[] = SgShapeAccessor.getZValues(shape);
      SgShapeAccessor.getMValues(shape);

      SgSimpleIntPoint firstPntTmp = vertices[0];

      double firstZValue = 0;
      if(zArray != null) {
        firstZValue = zArray[0];
      }

      int lastSegIdx = vertices.length - 1;
      // Equality is exact on the integer coordinates from SgShapeAccessor. When Z is present it must
      // match too, while measures are never compared.
      boolean closed = ((vertices[lastSegIdx].getX() == firstPntTmp.getX()) && (vertices[lastSegIdx].getY() == firstPntTmp.getY()));
      if (zArray != null) {
        if(zArray[lastSegIdx] != firstZValue) {
          closed = false;
        }
      }

      if(closed) {
        boolean returnValue = shape.isSimpleLine();
        return returnValue;
      } else {
        return false;
      }
    } catch (SgException se) {
      throw new SeGeometryException(se.getCode());
    }
  }


  /**
   * Checks whether the line's start points and an endpoints are the same.
   * An empty geometry isn't closed.
   *
   * @return True if this line is closed, otherwise false.
   * @exception SeGeometryException if the closed status can't be determined.
   */
  public boolean isClosed() throws SeGeometryException {
    if (points == null) {
      return false;
    }

    // With fewer than 3 points the line is never reported closed, even when both points coincide.
    if (points.length < 3) {
      return false;
    }


    try {
      SgShape shape = toShape();
      SgSimpleIntPoint vertices[] = SgShapeAccessor.getIntPoints(shape);
      long zArray[] = SgShapeAccessor.getZValues(shape);
      SgShapeAccessor.getMValues(shape);

      SgSimpleIntPoint firstPntTmp = vertices[0];

      double firstZValue = 0;
      if( zArray != null ) {
        firstZValue = zArray[0];
      }

      int lastSegIdx = vertices.length - 1;
      boolean closed = ((vertices[lastSegIdx].getX() == firstPntTmp.getX()) && (vertices[lastSegIdx].getY() == firstPntTmp.getY()));
      if ( zArray != null ) {
        if ( zArray[lastSegIdx] != firstZValue ) closed = false;
      }

      return closed;

    } catch (SgException se) {
      throw new SeGeometryException(se.getCode());
    }
  }


  /**
   * Get the boundary of this Linestring. The boundary is a Geometry which represents
   * the set difference of the closure and the interior of the linestring.
   *
   * @return the boundary as a multipoint geometry, or a nil geometry.
   * @exception SeGeometryException if this topology object cannot be determined.
   */
  public Geometry boundary() throws SeGeometryException {

    Geometry g[] = new Geometry[1];
    g[ 0 ] = null;

    // check if geometry is empty
    if (points == null) {
      return null;
    }
    try {
      SgShape shape = toShape();
      SgShape bndShape = null;
      // The four branches only forward the shape's own Z and M flags, so boundaryShape reads
      // exactly the arrays the shape has.
      if (shape.is3D()) {
        if (shape.isMeasured()) {
          bndShape = boundaryShape(shape, true, true);
        } else {
          bndShape = boundaryShape(shape, true, false);
        }
      } else {
        if (shape.isMeasured()) {
          bndShape = boundaryShape(shape, false, true);
        } else {
          bndShape = boundaryShape(shape, false, false);
        }
      }
      g[ 0 ] = fromShape(bndShape);
    } catch (SgException se) {
      throw new SeGeometryException(se);
    }
    return g[ 0 ];
  }


  /**
   * @return always null.
   */
  public Geometry interior() {
    return null;
  }


  /**
   * @return always null.
   */
  public Geometry exterior() {
    return null;
  }

  /**
   * Get the Geometry entirely covering this shape, and within the specifies
   * distance from the shape.
   *
   * @param distance double value of buffer distance
   * @return the buffer geometry.
   * @exception SeGeometryException if this topology object cannot be determined.
   */
  public Geometry buffer(double distance) throws SeGeometryException {

    Geometry g[] = new Geometry[1];
    g[ 0 ] = null;

    // check if geometry is empty
    if (points == null) {
      return g[ 0 ];
    }
    try {
      SgShape shape = toShape();
      SgShape bufferShape = shape.generateBuffer(distance, 125000);
      g[ 0 ] = fromShape(bufferShape);
    } catch (SgException se) {
      System.out.println ("\nERROR: SeLinestring.buffer(), " + se.getMessage ());
      throw new SeGeometryException(se);
    }
    return g[ 0 ];
  }


  /**
   * Checks whether the shape is simple.
   * (A Linestring which does not intersect itself is simple.)
   *
   * @return true if the shape does not contain self-intersections ;
   *     otherwise return false.
   * @exception SeGeometryException if the simple status can't be determined.
   */
  public boolean isSimple() throws SeGeometryException {
    // first check if shape is empty
    if (points == null) {
      // An empty line counts as simple, whereas isRing() and isClosed() report false for it.
      return true;
    }
    try {
      SgShape shape = toShape();
      return shape.isSimpleLine();
    } catch (SgException se) {
      throw new SeGeometryException(se.getCode());
    }
  }


  /**
   * Checks whether the linestring is empty.
   *
   * @return True if the linestring does not represent any point, i.e. the shape is empty.
   */
  public boolean isEmpty() {
    boolean empty = false;
    if (points == null) empty = true;
    return empty;
  }


  /**
   * Get the number of points of the Linestring.
   *
   * @return number of points (0 when empty).
   * @exception SeGeometryException if the number of points can't
   * be determined.
   */
  public int numPoints() throws SeGeometryException {
    try {
      SgShape shape = toShape();
      return shape.getNumPoints(0, 0);
    } catch (SgException se) {
      System.out.println ("\nERROR: SeLinestring.numPoints(), " + se.getMessage ());
      throw new SeGeometryException(se.getCode());
    }
  }


  /**
   * Get a geometry built from the envelope of the shape.
   *
   * @return A Geometry object as the envelope of the shape.
   * @exception SeGeometryException if the envelope geometry can't be created.
   */
  public Geometry envelope() throws SeGeometryException {

    Geometry g[] = new Geometry[1];
    g[ 0 ] = null;

    // check if geometry is empty
    if (points == null) {
      return g[ 0 ];
    }

    try {

      SgShape shape = toShape();
      SgCoordRef sgCoordRef = shape.getCoordRef();
      shape = SgShape.create(sgCoordRef);

      // Uses the stored minX..maxY bounds, not the points. A rectangle needs extent on both axes,
      // so a horizontal or vertical line, or a single point, gets a two-point line from the
      // minimum to the maximum corner instead. Example: bounds (1,2) to (5,2) give the segment
      // (1,2)-(5,2).
      if (minX != maxX && minY != maxY)
        shape.generateRectangle(new SgShapeEnvelope(minX, minY, maxX, maxY)) ;
      else {
	SgSimpleShapePoint pts[] = new SgSimpleShapePoint[2];
	pts[0] = new SgSimpleShapePoint (minX,minY);
	pts[1] = new SgSimpleShapePoint (maxX,maxY);
	shape.generateSimpleLine (2,1,null,pts,null,null);
      }	

      g[ 0 ] = fromShape(shape);

    } catch (SgException se) {
      System.out.println ("\nERROR: SeLinestring.envelope(), " + se.getMessage ());
      throw new SeGeometryException(se.getCode());
    }
    return g[ 0 ];
  }


  /**
   * This method returns the topological dimension of the geometry.
   * @return topological dimension
   */
  public int dimension() {
    return 1;
  }

  /**
   * This method returns if the geometry has measures.
   * @return isMeasured
   */
  public boolean isMeasured() {
    // Reflects the local arrays set by the constructors, not the stored shape.
    return (measures != null);
  }


  /**
   * This method returns if the geometry contains z values.
   * @return is3D
   */
  public boolean is3D() {
    return (zValues != null);
  }


  /**
   * Get the type of this geometry. The type of a Linestring is "Linestring."
   *
   * @return the string "Linestring".
   */
  public String geometryType() {
    return "Linestring";
  }


  /** Get the minimum convex Geometry that encloses all Geometries in this Geometry.
   * @return convex hull area as geometry object, or null for fewer than 3 points
   * @exception SeGeometryException if hull area can't be determined
   */
  public Geometry convexhull() throws SeGeometryException {

    Geometry g[] = new Geometry[1];
    g[ 0 ] = null;

    // Tests pointCount rather than points. Below 3, no hull is requested and null is returned.
    if (pointCount < 3) return g[ 0 ];

    try {
      SgShape shape = toShape();
      SgShape hullShape = shape.generateConvexHull();
      g[ 0 ] = fromShape(hullShape);
    } catch (SgException se) {
      System.out.println ("\nERROR: SeLinestring.convexhull(), " + se.getMessage ());
      throw new SeGeometryException(se.getCode());
    }

    return g[ 0 ];
  }


  /**
   * Locates a point along a measured Linestring.
   *
   * @param m the measure value of the point to be located.
   * @return the first point or multipoint found at the measure, otherwise the
   * last shape found, or <tt>null</tt> if nothing was found.
   * @throws SeGeometryException if the point can't be determined
   *
   */
  public Geometry locateAlong(double m) throws SeGeometryException {

    Geometry g[] = new Geometry[1];
    g[ 0 ] = null;
    SgShape shape;
    SgShape[] side2shapes;
    SgShape returnShape = null;

    try {
      shape = toShape();
      side2shapes = shape.findAlong(m);

      // A null result from findAlong gives null. An empty array leaves g[0] null as well.
      if (side2shapes == null) {
        return null;
      } else {
        // there is no guarantee on order of shapes returned.
        // loop through in order to find first point
        for (int i = 0; i < side2shapes.length; i++) {
          // we need either POINT or MULTIPOINT
          int shapeType = side2shapes[i].getType();
          if ((shapeType & 1) != 0) {
            returnShape = side2shapes[i];
            break;
          } else {
            // Without a point-type match, the last shape in the array is the one converted.
            returnShape = side2shapes[i];
          }
        }

        if (returnShape != null) {
          g[ 0 ] = fromShape(returnShape);
        }

      }
    } catch (SgException se) {
      System.out.println ("\nERROR: SeLinestring.locateAlong(), " + se.getMessage ());
      throw new SeGeometryException(se.getCode());
    }

    return g[ 0 ];
  }


  /**
   * Locates the part of this Linestring between two measures.
   *
   * @param start the start measure value of the point to be located.
   * @param end the end measure value of the point to be located.
   * @return the located geometry, or <tt>null</tt> if nothing was found.
   * @throws SeGeometryException if the point can't be determined
   *
   */
  public Geometry locateBetween(double start, double end) throws SeGeometryException {

    Geometry g[] = new Geometry[1];
    g[ 0 ] = null;
    SgShape shape;
    SgShape[] subshapesBtwnMs = null;
    SgShape returnShape = null;

    try {
      shape = toShape();

      // prepare parameters
      subshapesBtwnMs = shape.findBetween(start, end);

      if (subshapesBtwnMs == null) {
        return null;
      } else {
        // there is no guarantee on order of shapes returned.
        // loop through in order to find first line
        for (int i = 0; i < subshapesBtwnMs.length; i++) {
          // we need a line
          int shapeType = subshapesBtwnMs[i].getType();
          if ((shapeType & 2) != 0 || (shapeType & 4) != 0) {
            returnShape = subshapesBtwnMs[i];
            break;
          } else {
            returnShape = subshapesBtwnMs[i];
          }
        }

        if (returnShape != null) {
          g[ 0 ] = fromShape(returnShape);
        }
      }
    } catch (SgException se) {
      System.out.println ("\nERROR: SeLinestring.locateBetween(), " + se.getMessage ());
      throw new SeGeometryException(se.getCode());
    }

    return g[ 0 ];
  }


  /**
   * Returns the XY coordinates
   * @returns array of XY coordinates
   */
  public SePoint[] getXYs() {
    // Requires a non-empty line, because points is null when empty. Each call returns new SePoint
    // objects.
    SePoint xys[] = new SePoint[points.length];
    for (int i = 0; i < points.length; i++) {
      xys[i] = new SePoint(points[i].getX(), points[i].getY());
    }
    return xys;
  }

  /**
   * Returns the M coordinates
   * @returns array of M coordinates
   */
  public double[] getMs() {
    // Only valid on a measured line, because measures is null otherwise. The returned array is a
    // copy.
    double[] Ms = new double[measures.length];
    for (int i = 0; i < measures.length; i++) {
      Ms[i] = measures[i];
    }
    return Ms;
  }

  /**
   * Returns the Z coordinates
   * @returns array of Z coordinates
   */
  public double[] getZs() {
    // Only valid on a 3D line, because zValues is null otherwise. The returned array is a copy.
    double[] Zs = new double[zValues.length];
    for (int i = 0; i < zValues.length; i++) {
      Zs[i] = zValues[i];
    }
    return Zs;
  }

  public String toString() {
    // print out the points of this line
    StringBuffer buf = new StringBuffer(256);
    if (points == null) {
      buf.append("SeLinestring Empty");
    } else {
      buf.append("SeLinestring:\n");
      // The Z and M arrays are indexed with the point index, so they must be as long as points.
      if(zValues != null && measures != null) {
        for (int i = 0; i < points.length; i++) {
          buf.append("(SePoint : ").append(i).append(" dx=").append(points[i].getX()).append(",dy=").append(points[i].getY()).append(",z=").append(zValues[i]).append(",m=").append(measures[i]).append(")\n");
        }
      } else if (measures != null) {
        for (int i = 0; i < points.length; i++) {
          buf.append("(SePoint : ").append(i).append(" dx=").append(points[i].getX()).append(",dy=").append(points[i].getY()).append(",m=").append(measures[i]).append(")\n");
        }
      } else if (zValues != null) {
        for (int i = 0; i < points.length; i++) {
          buf.append("(SePoint : ").append(i).append(" dx=").append(points[i].getX()).append(",dy=").append(points[i].getY()).append(",z=").append(zValues[i]).append(")\n");
        }
      } else {
        for (int i = 0; i < points.length; i++) {
          buf.append("(SePoint : ").append(i).append(" dx=").append(points[i].getX()).append(",dy=").append(points[i].getY()).append(")\n");
        }
      }
    }
    return new String(buf);
  }

  ////////////////////////////////////////////////////////////////////////////
  // Internal methods and classes

  static SgShape boundaryShape(SgShape shape, boolean is3D, boolean isMeasured) throws SgException {
    // pull out the line end points, sort them then keep the ones occurring an odd number of times
    int nBndIndex = 0;
    SgShape bndShape = null;
    SgSimpleIntPoint bndPoints[] = null;
    long bndZValues[] = null;
    long bndMValues[] = null;

    int nLines = shape.getNumParts()[0];
    int nPoints = SgShapeAccessor.getPointCount(shape);
    // There is room for two end points per part, and parts are counted from getNumParts()[0].
    SgIntPoint ptMem[] = new SgIntPoint[2 * nLines];
    int idx = 0;
    int nIdx = 0;
    long[] vertices = SgShapeAccessor.getCoordinates(shape);
    long[] zArray = SgShapeAccessor.getZValues(shape);
    long[] mArray = SgShapeAccessor.getMValues(shape);

    // Walks the flat coordinate array, with X at idx*2 and Y at idx*2+1. Z and M are read at the
    // same index only when the matching flag is set, so the flags must agree with the arrays the
    // shape carries.
    for (int nLineNumber = 0; nLineNumber < nLines; nLineNumber++) {

      ptMem[nIdx] = new SgIntPoint(vertices[idx*2], vertices[idx*2+1], 0, 0);
      if( is3D ) ptMem[nIdx].setZ( zArray[idx] );
      if ( isMeasured) ptMem[nIdx].setM( mArray[idx] );
      // now increment the idx to find the starting point of the next line
      idx++;
      while ((idx < nPoints) && (vertices[idx*2] != -1L)) idx++;

      // whence we push the coords
      int endLocation;
      // The scan stops at the end of the vertex list or on a separator entry, whose X is -1. In
      // the usual case the part's last vertex sits one before where the scan stopped.
      if (idx == nPoints - 1)
        endLocation = idx;
      else
        endLocation = idx - 1;
        
      // A part whose last vertex equals its first in X and Y adds nothing. nIdx is not advanced,
      // so the start point already stored at ptMem[nIdx] is overwritten by the next part's start.
      // A single closed part therefore leaves nIdx at 0 and ends in a nil shape.
      if (ptMem[nIdx].getX() != vertices[endLocation*2] || ptMem[nIdx].getY() != vertices[endLocation*2+1]) {
        nIdx++;
        ptMem[nIdx] = new SgIntPoint(vertices[endLocation*2], vertices[endLocation*2+1], 0, 0);
        if( is3D ) ptMem[nIdx].setZ( zArray[endLocation] );
        if ( isMeasured) ptMem[nIdx].setM( mArray[endLocation] );

        nIdx++;
      }

      // increment idx to get past the separator
      idx++;
    }

    if (nIdx > 0) {
      // Only the filled slots are sorted. The run counting below depends on points with equal X
      // and Y ending up next to each other in PointOrder.
      Arrays.sort(ptMem, 0, nIdx, new PointOrder());
      // the output shape to be a multi-point
      bndShape = SgShape.create(shape.getCoordRef());
      // Sized for every collected end point. The count set below can be smaller once even runs are
      // dropped.
      bndShape.allocate(nIdx, is3D, isMeasured);
      bndPoints = new SgSimpleIntPoint[nIdx];
      if( is3D ) bndZValues = new long[nIdx];
      if( isMeasured ) bndMValues = new long[nIdx];

      int runStart = 0;
      // Example: one open part from A to B gives ptMem [A, B]. At index 1 the run of A has length
      // 1, so A is kept. The run of B ends with the list and has length 1, so B is kept too,
      // giving two boundary points.
      for (int nPntIndex = 1; nPntIndex < nIdx; nPntIndex++) {
        // at the end of a run of equal points, keep the point if the run is odd
        if (ptMem[nPntIndex].getX() != ptMem[nPntIndex-1].getX() || ptMem[nPntIndex].getY() != ptMem[nPntIndex-1].getY()) {
          if ((nPntIndex - runStart) % 2 == 1) {
            bndPoints[nBndIndex] = new SgSimpleIntPoint(ptMem[nPntIndex-1].getX(), ptMem[nPntIndex-1].getY());
            if( is3D ) bndZValues[nBndIndex] = ptMem[nPntIndex-1].getZ();
            if( isMeasured ) bndMValues[nBndIndex] = ptMem[nPntIndex-1].getM();
            nBndIndex++;
          }
          runStart = nPntIndex;
        }
      }
      // the last run ends with the list, and is kept the same way
      if ((nIdx - runStart) % 2 == 1) {
        bndPoints[nBndIndex] = new SgSimpleIntPoint(ptMem[nIdx-1].getX(), ptMem[nIdx-1].getY());
        if( is3D ) bndZValues[nBndIndex] = ptMem[nIdx-1].getZ();
        if( isMeasured ) bndMValues[nBndIndex] = ptMem[nIdx-1].getM();
        nBndIndex++;
      }
      SgShapeAccessor.setPointCount(bndShape, nBndIndex);
      SgShapeAccessor.setIntPoints(bndShape, bndPoints);
      if( is3D ) SgShapeAccessor.setZValues( bndShape, bndZValues);
      if( isMeasured ) SgShapeAccessor.setMValues( bndShape, bndMValues);
    }
    // When nothing is kept, a fresh nil shape replaces the partly built one, so callers always get
    // a shape, never null.
    if (nBndIndex > 0) {
      // the output shape to be a multi-point
      SgShapeAccessor.setPointCount(bndShape, nBndIndex);
      SgShapeAccessor.setRawType(bndShape, 257);
      SgShapeAccessor.setStatus(bndShape, (int)0);
    } else {
      bndShape = SgShape.create(shape.getCoordRef());
      bndShape.makeNil();
    }

    return bndShape;
  }

  // Find the starting point of the LineString
  static SgIntPoint findStartPoint(SgShape shape) throws SgException {

    long[] vertices = SgShapeAccessor.getCoordinates(shape);
    long[] zArray = SgShapeAccessor.getZValues(shape);
    long[] mArray = SgShapeAccessor.getMValues(shape);

    int nPoints = SgShapeAccessor.getPointCount(shape);

    boolean bIs3D = (zArray != null) ? true : false;
    boolean bIsMeasured = (mArray != null) ? true : false;

    SgIntPoint[] ptMem = new SgIntPoint[nPoints];
    // get lists of every vertex
    for (int i=0; i<nPoints; i++) {
      ptMem[i] = new SgIntPoint(vertices[i*2], vertices[i*2+1], 0, 0);
      if( bIs3D ) ptMem[i].setZ( zArray[i] );
      if( bIsMeasured ) ptMem[i].setM( mArray[i] );
    }

    // Separator entries are skipped from the front of the list. At least one non-separator
    // vertex is required, or the index runs past the end.
    int i = 0;
    while (SgShapeAccessor.isPartSeparator(new SgSimpleIntPoint(ptMem[i].getX(), ptMem[i].getY()))) i++;

    return ptMem[i];
  }

  // Find the ending point of the LineString
  static SgIntPoint findEndPoint(SgShape shape) throws SgException {

    long[] vertices = SgShapeAccessor.getCoordinates(shape);
    long[] zArray = SgShapeAccessor.getZValues(shape);
    long[] mArray = SgShapeAccessor.getMValues(shape);

    int nPoints = SgShapeAccessor.getPointCount(shape);

    boolean bIs3D = (zArray != null) ? true : false;
    boolean bIsMeasured = (mArray != null) ? true : false;

    SgIntPoint[] ptMem = new SgIntPoint[nPoints];
    // get lists of every vertices
    for (int i=0; i<nPoints; i++) {
      ptMem[i] = new SgIntPoint(vertices[i*2], vertices[i*2+1], 0, 0);
      if( bIs3D ) ptMem[i].setZ( zArray[i] );
      if( bIsMeasured ) ptMem[i].setM( mArray[i] );
    }

    // The result is the last vertex, with its Z and M set when the shape has them.
    return ptMem[ptMem.length - 1];

  }
}
