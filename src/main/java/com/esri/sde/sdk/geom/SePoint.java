package com.esri.sde.sdk.geom;

import com.esri.sde.sdk.sg.SgCoordRef;
import com.esri.sde.sdk.sg.SgException;
import com.esri.sde.sdk.sg.SgShape;
import com.esri.sde.sdk.sg.SgSimpleShapePoint;

import java.io.Serializable;

/**
 * A SePoint is a zero-dimensional geometry, representing the location of a single
 * coordinate in the x,y plane. The coordinates may or may not have Z or M values:
 * <UL>
 *   <LI>2D, which is (X, Y)
 *   <LI>3D, which is (X, Y, Z)
 *   <LI>Linear referenced 2D, which is (X, Y, M)
 *   <LI>Linear referenced 3D, which is (X, Y, Z, M)
 * </UL>
 * @see SeGeometry
 */
public class SePoint extends SeGeometry implements Point, Cloneable,
                                                    Serializable
{
    protected double                   zValue;
    protected double                   mValue;
    protected boolean                  hasZ          = false;
    protected boolean                  hasM          = false;
    protected SgSimpleShapePoint       point;

    /**
     * Create an empty point. An <tt>empty</tt> point contains no information.
     *
     * @exception SeGeometryException
     */
    public SePoint() throws SeGeometryException
    {
      try
      {
        // No coordinate reference is supplied by the caller, so a new one is built for the empty
        // point.
        SgCoordRef lSgCoordRef = SgCoordRef.create();
        SeCoordRef lSeCoordRef = new SeCoordRef(); 
        lSeCoordRef.setSgCoordRef(lSgCoordRef);

        // set number of points in the shape
        pointCount = 0;
        typeCode = POINT_TYPE;
        // point stays null on this path. Every method that checks point == null treats this object
        // as empty.
        SgSimpleShapePoint[] spoints = new SgSimpleShapePoint[0];

        setCoordRef(lSeCoordRef);

        SgShape s = toShape();

        // Flag as an "empty" shape
        readShapeParams(s, true);
      }
      catch (SgException e)
      {
        throw new SeGeometryException(e);
      }
    }

    /**
     * The package-private constructors fill only the cached coordinate and the Z/M fields. They
     * never set a coordinate reference or generate a shape.
     */
    SePoint(double inX, double inY)
    {
      point = new SgSimpleShapePoint(inX, inY);
      // set number of points in the shape
      this.pointCount = 1;
    }

    SePoint(double inX, double inY, double inM)
    {
      point = new SgSimpleShapePoint(inX, inY);
      mValue = inM;
      hasM = true;

      // set number of points in the shape
      this.pointCount = 1;
    }

    SePoint(double inX, double inY, double inZ, double inM)
    {
      // NaN cannot be detected with ==, so isNaN is the only test that works here. A NaN M keeps Z
      // but leaves hasM false and mValue at 0.0.
      if (Double.isNaN(inM))
      {
        point = new SgSimpleShapePoint(inX, inY);
        zValue = inZ;
        hasZ = true;
        hasM = false;

        // set number of points in the shape
        this.pointCount = 1;
      }
      else
      {
        point = new SgSimpleShapePoint(inX, inY);
        zValue = inZ;
        mValue = inM;
        hasZ = true;
        hasM = true;

        // set number of points in the shape
        this.pointCount = 1;
      }
    }

    /**
     * Creates a new SePoint in a coordinate system with the parameters.
     * The new point will have no Z or M values.
     * @param inSeCoordRef The coordinate reference for this point.
     * @param inX The x coordinate.
     * @param inY The y coordinate.
     * @exception SeGeometryException The point could not be generated.
     */
    public SePoint(SeCoordRef inSeCoordRef, double inX, double inY)
                                                   throws SeGeometryException
    {
      // set number of points in the shape
      this.pointCount = 1;

      // point caches x and y apart from the shape. X(), Y(), envelope() and toString() read this
      // copy, not the generated shape; setX and setY change both.
      point      = new SgSimpleShapePoint(inX, inY);

      SgSimpleShapePoint[] spoints = new SgSimpleShapePoint[1];
      spoints[0] = new SgSimpleShapePoint(inX, inY);

      try
      {
        // Set the coordinate reference for this point.
        setCoordRef(inSeCoordRef);

        SgShape s = toShape();

        // The count of 1 matches spoints.length. The null Z and M arrays leave the shape 2D with
        // no measures.
        s.generatePoint(1, spoints, null, null);
        readShapeParams(s, true);
      }
      catch (SgException e)
      {
        System.out.println("\nERROR: SePoint(), " + e.getMessage());
        // Only the error code is carried into the new exception. The message reaches the caller
        // only through the line printed above.
        throw new SeGeometryException(e.getCode());
      }
    }

    /**
     * Create a new SePoint with x, y and m values.
     * @param inSeCoordRef The coordinate reference for this point.
     * @param inX The x coordinate.
     * @param inY The y coordinate.
     * @param inM The m coordinate.
     * @exception SeGeometryException The point could not be generated.
     */
    public SePoint(SeCoordRef inSeCoordRef, double inX, double inY,
                                            double inM)
                                            throws SeGeometryException
    {
      // set number of points in the shape
      this.pointCount = 1;

      point      = new SgSimpleShapePoint(inX, inY);
      mValue     = inM;
      hasM       = true;
      hasZ       = false;

      SgSimpleShapePoint[] spoints = new SgSimpleShapePoint[1];
      spoints[0] = new SgSimpleShapePoint(inX, inY);

      double[] mvals = new double[1];
      mvals[0] = inM;

      try
      {
        // Set the coordinate reference for this point.
        setCoordRef(inSeCoordRef);

        SgShape s = toShape();

        // The M values are passed as the fourth argument.
        s.generatePoint(1, spoints, null, mvals);
        readShapeParams(s, true);
      }
      catch (SgException e)
      {
        System.out.println("\nERROR: SePoint(), " + e.getMessage());
        throw new SeGeometryException(e.getCode());
      }
    }

    /**
     * Create a new SePoint with x, y, z and m values.
     * @param inSeCoordRef The coordinate reference for this point.
     * @param inX The x coordinate.
     * @param inY The y coordinate.
     * @param inZ The z coordinate.
     * @param inM The m coordinate -- pass NaN for no M coordinate.
     * @exception SeGeometryException The point could not be generated.
     * @remarks Using NaN for the m parameter means there will be no m value
     * in the geometry.
     */
    public SePoint(SeCoordRef inSeCoordRef, double inX, double inY,
                   double inZ, double inM) throws SeGeometryException
    {
      // A NaN M selects the Z-only branch. Z is always stored and is always passed to
      // generatePoint, while M is passed only when it is a number.
      if (Double.isNaN(inM))
      {
        // set number of points in the shape
        this.pointCount = 1;

        point      = new SgSimpleShapePoint(inX, inY);
        zValue     = inZ;
        hasM       = false;
        hasZ       = true;

        SgSimpleShapePoint[] spoints = new SgSimpleShapePoint[1];
        spoints[0] = new SgSimpleShapePoint(inX, inY);

        double[] zvals = new double[1];
        zvals[0] = inZ;

        try
        {
          // Set the coordinate reference for this point.
          setCoordRef(inSeCoordRef);

          SgShape s = toShape();

          // The Z array goes third and the M slot stays null, which makes this shape 3D with no
          // measures.
          s.generatePoint(1, spoints, zvals, null);
          readShapeParams(s, true);
        }
        catch (SgException e)
        {
          System.out.println("\nERROR: SePoint(), " + e.getMessage());
          throw new SeGeometryException(e.getCode());
        }
      }
      else
      {
        // set number of points in the shape
        this.pointCount = 1;

        point      = new SgSimpleShapePoint(inX, inY);
        zValue     = inZ;
        mValue     = inM;
        hasZ       = true;
        hasM       = true;

        SgSimpleShapePoint[] spoints = new SgSimpleShapePoint[1];
        spoints[0] = new SgSimpleShapePoint(inX, inY);

        double[] zvals = new double[1];
        zvals[0] = inZ;

        double[] mvals = new double[1];
        mvals[0] = inM;

        try
        {
          // Set the coord ref for this point.
          setCoordRef(inSeCoordRef);

          SgShape s = toShape();

          s.generatePoint(1, spoints, zvals, mvals);
          readShapeParams(s, true);
        }
        catch (SgException e)
        {
          System.out.println("\nERROR: SePoint(), " + e.getMessage());
          throw new SeGeometryException(e.getCode());
        }
      }
    }

    /**
     * Returns the x coordinate for this point.
     * @return The x coordinate.
     */
	  public double X()
    {
	    // This fails with NullPointerException on an empty point, because point is null.
	    return this.point.getX();
    }

    /**
     * Returns the y coordinate for this point.
     * @return The y coordinate.
     */
	  public double Y()
    {
      return this.point.getY();
    }

    /**
     * Returns the M value for this point.
     * @return The M coordinate.
     */
	  public double getM()
    {
      // On a point without M this returns 0.0 unless setM was called. Check isMeasured() first.
      return mValue;
    }

    /**
     * Returns the z value for this point.
     * @return The z coordinate.
     */
	  public double getZ()
    {
      // On a point without Z this returns 0.0 unless setZ was called. Check is3D() first.
      return zValue;
    }

    /**
     * Sets the x value of this point.
     * @param value The x value to assign to this point.
     */
	  public void setX(double value)
    {
      // The shape is rebuilt at the new coordinate before the cached coordinate changes; a
      // coordinate that no shape can hold changes neither.
      if (rebuildShape(value, point.getY()))
        point.setX(value);
    }

    /**
     * Sets the y value of this point.
     * @param value The y value to assign to this point.
     */
    public void setY(double value)
    {
      if (rebuildShape(point.getX(), value))
        point.setY(value);
    }

    private boolean rebuildShape(double x, double y)
    {
      SgSimpleShapePoint[] spoints = new SgSimpleShapePoint[1];
      spoints[0] = new SgSimpleShapePoint(x, y);
      double[] zvals = null;
      double[] mvals = null;
      if (hasZ)
      {
        zvals = new double[1];
        zvals[0] = zValue;
      }
      if (hasM)
      {
        mvals = new double[1];
        mvals[0] = mValue;
      }
      try
      {
        SgShape s = toShape();
        s.generatePoint(1, spoints, zvals, mvals);
        readShapeParams(s, true);
        return true;
      }
      catch (SgException | SeGeometryException e)
      {
        System.out.println("\nERROR: SePoint.rebuildShape(), " + e.getMessage());
        return false;
      }
    }

    /**
     * Sets the M value of this point.
     * @param value The M value to assign to this point.
     */
    public void setM(double value)
    {
      // hasM is left unchanged, so on an unmeasured point isMeasured() and toString() ignore this
      // value.
      mValue = value;
    }

    /**
     * Sets the z value of this point.
     * @param value The z value to assign to this point.
     */
    public void setZ(double value)
    {
      // hasZ is left unchanged, so on a point without Z is3D() and toString() ignore this value.
      zValue = value;
    }

    /*
     * Returns the default M value for points; always 0.
     * @return always 0.
     */
    public double getDefaultM()
    {
      return 0.0d;
    }

    /**
     * Returns the interior of this geometry.
     * @notes This method always returns <tt>null</tt>.
     */
    public Geometry interior()
    {
        return null;
    }

    /**
     * Returns the exterior of this geometry.
     * @notes This method always returns <tt>null</tt>.
     */
    public Geometry exterior()
    {
        return null;
    }

    /**
     * Returns the boundary of this geometry or nil if one doesn't exist.
     * @notes The boundary of a Point is a nil (empty) shape.
     */
    public Geometry boundary() throws SeGeometryException
    {
        Geometry[] ngeometry = new Geometry[1];
        ngeometry[0] = null;

        // A null boundary means an empty point. A non-empty point gets a nil shape as its
        // boundary.
        if (point == null)
        {
          return null;
        }

      try
      {
          SgShape s = toShape();
      s.makeNil();

          ngeometry[0] = fromShape(s);
      }
      catch (SgException e)
        {
          throw new SeGeometryException(e.getCode());
        }

      return ngeometry[0];
    }

    /**
     * Create a new geometry that is the buffered point.
     *
     * @param distance The buffer distance.
     * @exception SeGeometryException The buffer could not be generated.
     */
    public Geometry buffer(double distance) throws SeGeometryException
    {
      Geometry[] ngeometry = new Geometry[1];
      ngeometry[0] = null;

      // An empty point has no buffer, so null is returned instead of a geometry.
      if( point == null)
      {
        return null;
      }

      try 
          {
        SgShape bufferShape = toShape().generateBuffer(distance, 125000);

        ngeometry[0] = fromShape(bufferShape);
          }
          catch (SgException e)
          {
        System.out.println("\nERROR: SePoint.buffer(), " + e.getMessage());
            throw new SeGeometryException(e.getCode());
          }

          return ngeometry[0];
    }

    /**
     * Is this geometry <i>Simple?</i> A <i>Simple</i> geometry does not
     * contain any self intersections.
     *
     * A point is by definition <i>Simple</i>. This method returns true.
     */
    public boolean isSimple()
    {
      return true;
    }

    /**
     * Does this object contain any geometry?
     */
    public boolean isEmpty()
    {
      boolean b = false;

          // Emptiness depends only on the cached coordinate, not on pointCount or on the shape.
          if (point == null)
          {
              b = true;
          }

          return b;
    }

    /**
     * How many points (nodes) make up this geometry?
     */
    public int numPoints()
    {
      // This is 0 for the no-argument constructor and 1 for every other constructor.
      return this.pointCount;
    }

    /**
     * Return the smallest geometry which completely bounds this geometry.
     * @return The smallest geometry which completely bounds this geometry.
     * 
     * @exception SeGeometryException The envelope could not be generated.
     */
    public Geometry envelope() throws SeGeometryException
    {
      Geometry[] ngeometry = new Geometry[1];
      ngeometry[0] = null;

      if (point == null)
      {
        return null;
      }

      SgShape temp_shp = null;

      try
      {
          SgShape s = toShape();
        // The envelope shape shares this shape's coordinate reference.
        temp_shp = SgShape.create(s.getCoordRef());

        // An envelope of a single point is the point itself.
        int npoints = 1;
        SgSimpleShapePoint[] spoints = new SgSimpleShapePoint[npoints];
        // Only x and y are copied, so the envelope never carries Z or M even when this point has
        // them.
        spoints[0] = new SgSimpleShapePoint(point.getX(), point.getY());

        temp_shp.generatePoint(npoints, spoints, null, null);

        ngeometry[0] = fromShape(temp_shp);
      }
      catch (SgException e)
            {
        System.out.println("\nERROR: SePoint.envelope(), " + e.getMessage());
        throw new SeGeometryException(e.getCode());
            }

            return ngeometry[0];
    }

    /**
     * Returns 0 for a SePoint.
     */
    public int dimension()
    {
        return 0;
    }

    /**
     * Is this geometry 3D?
     */
    public boolean is3D()
    {
      return this.hasZ;
    }

    /**
     * Return the name of the geometry type in a standard readable format.
     * @return The name of the geometry type in a standard readable format.
     */
    public String geometryType()
    {
      return "Point";
    }

    /**
     * Return the convex hull of this feature.
     * @notes Returns null when there are fewer than three points.
     */
    public Geometry convexhull() throws SeGeometryException
    {
      Geometry [] ngeometry = new Geometry[1];
      ngeometry[0] = null;

      // The constructors of this class set pointCount to 0 or 1. For those points this returns
      // null before any shape work is done.
      if ( pointCount < 3 )
      {
        return ngeometry[0];
      }

      try
      {
        SgShape s = toShape();

        SgShape temp_shp = s.generateConvexHull();
        temp_shp.getType();
        SePoint gp = new SePoint();
        gp.typeCode = 4;

        fromShape(temp_shp);

        ngeometry[0] = gp;
      }
      catch (SgException e)
      {
          System.out.println("\nERROR: SePoint.convexhull(), " + e.getMessage());
          throw new SeGeometryException(e.getCode());
      }

      return ngeometry[0];
    }

    /**
     * Find a geometry representing the location along this measured geometry.
     * @param measure A measure to search for.
     * @return A geometry or nil.  The returned nil is not a return error.
     * @exception SeGeometryException An invalid shape error or an invalid
     * measure argument.
     */
    public Geometry locateAlong(double measure) throws SeGeometryException
    {
      Geometry[] ngeometry = new Geometry[1];
      ngeometry[0] = null;

      try
      {
        SgShape s = toShape();

        SgShape[] gShapes = s.findAlong(measure);

        // A null result from findAlong is passed straight through, the same as finding no match.
        if (gShapes == null)
        {
          return null;
        }

        SgShape gtarget = null;

        // The first shape that matches either bit wins. With no match, the last shape in the array
        // is used. An empty array leaves gtarget null, so null is returned.
        for (int i = 0; i < gShapes.length; i++)
        {
          int type = gShapes[i].getType();

          // Prefer the first shape whose type has bit 2 or bit 4 set.
          if (((type & 2) != 0) ||
             ((type & 4) != 0))
          {
            gtarget = gShapes[i];
            break;
          }
          else
          {
            gtarget = gShapes[i];
          }
        }

        if (gtarget != null)
        {
          ngeometry[0] = fromShape(gtarget);
        }
      }
      catch (SgException e)
      {
        System.out.println("\nERROR: SePoint.locateAlong(), " + e.getMessage());
        throw new SeGeometryException(e.getCode());
      }

      return ngeometry[0];
    }

    /**
     * Find a portion of this shape between two measure values.
     * @param fromMeasure The search start position.
     * @param toMeasure The search end position.
     * @return A geometry or nil.  The returned nil is not a return error.
     * @exception SeGeometryException An invalid shape error or an invalid
     * measure argument.
     */
    public Geometry locateBetween(double fromMeasure, double toMeasure)
                                                throws SeGeometryException
    {
      Geometry[] ngeometry = new Geometry[1];
      ngeometry[0] = null;

      try
      {
        SgShape s = toShape();

        // A null result from findBetween is passed straight through, the same as finding no match.
        SgShape[] gShapes = s.findBetween(fromMeasure, toMeasure);

        if (gShapes == null)
        {
          return null;
        }

        SgShape gtarget = null;

        if (gShapes.length > 0)
        {
          // The selection rule is the same as in locateAlong: first shape with bit 2 or 4 set,
          // else the last shape.
          for (int i = 0; i < gShapes.length; i++)
          {
            int type = gShapes[i].getType();

            // Prefer the first shape whose type has bit 2 or bit 4 set.
            if (((type & 2) != 0) ||
               ((type & 4) != 0))
            {
              gtarget = gShapes[i];
              break;
            }
            else
            {
              gtarget = gShapes[i];
            }
          }
        }

        if (gtarget != null)
        {
          ngeometry[0] = fromShape(gtarget);
        }
      }
      catch (SgException e)
      {
        System.out.println("\nERROR: SePoint.locateBetween(), " + e.getMessage());
        throw new SeGeometryException(e.getCode());
      }

      return ngeometry[0];
    }

    /**
     * Does this geometry have measure values?
     */
    public boolean isMeasured()
    {
      return this.hasM;
    }

    /**
     * Returns a string representation of this Point.
     */
    public String toString()
    {
      StringBuffer buff = new StringBuffer(256);

      if (point == null)
      {
        buff.append("SePoint Empty");
      }
      else
      {
        buff.append("SePoint:\n");

          // Both flags are tested first. Testing hasM or hasZ alone first would drop the other
          // value from the output.
          if (hasM && hasZ)
        {
          buff.append("(dx=").append(point.getX())
              .append(",dy=").append(point.getY())
              .append(",z=").append(this.zValue)
              .append(",m=").append(this.mValue)
              .append(")");
        }
          else if (hasM)
          {
          buff.append("(dx=").append(point.getX())
              .append(",dy=").append(point.getY())
              .append(",m=").append(this.mValue)
              .append(")");
        }
          else if (hasZ)
        {
            buff.append("(dx=").append(point.getX())
                .append(",dy=").append(point.getY())
                .append(",z=").append(this.zValue)
                .append(")");
          }
          else
          {
          buff.append("(dx=").append(point.getX())
              .append(",dy=").append(point.getY())
              .append(")");
        }
      }

      return new String(buff);
    }

}  // End of class SePoint
