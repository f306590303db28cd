package com.esri.sde.sdk.client;

import com.esri.sde.sdk.pe.PeGeogTransformations;
import com.esri.sde.sdk.sg.SgCoordRef;
import com.esri.sde.sdk.sg.SgException;
import com.esri.sde.sdk.sg.SgRotationType;
import com.esri.sde.sdk.sg.SgShape;
import com.esri.sde.sdk.sg.SgShapeBuildMode;
import com.esri.sde.sdk.sg.SgShapeAccessor;
import com.esri.sde.sdk.sg.SgShapeEnvelope;
import com.esri.sde.sdk.sg.SgShapePoint;
import com.esri.sde.sdk.sg.SgSimpleIntPoint;
import com.esri.sde.sdk.sg.SgSimpleShapePoint;
import com.esri.sde.sdk.sg.Sgs;

import java.awt.geom.GeneralPath;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * NOTE: Most operations that edit the shape geometry are not allowed on a CAD shape.
 */
public class SeShape extends SeBaseObject implements Cloneable {

  /**
   * nil
   */
  public static final int TYPE_NIL = 0;
  /**
   * point
   */
  public static final int TYPE_POINT = 1;
  /**
   * line
   */
  public static final int TYPE_LINE = 2;
  /**
   * simple line
   */
  public static final int TYPE_SIMPLE_LINE = 4;
  /**
   * polygon
   */
  public static final int TYPE_POLYGON = 8;
  /**
   * multi point
   */
  public static final int TYPE_MULTI_POINT = 257;
  /**
   * multi line
   */
  public static final int TYPE_MULTI_LINE = 258;
  /**
   * multi simple line
   */
  public static final int TYPE_MULTI_SIMPLE_LINE = 260;
  /**
   * multi polygon
   */
  public static final int TYPE_MULTI_POLYGON = 264;

  /**
   * default turn
   */
  public static final int TURN_DEFAULT = 0;
  /**
   * turn left
   */
  public static final int TURN_LEFT = 1;
  /**
   * turn right
   */
  public static final int TURN_RIGHT = 2;

  /**
   * build polygons of all rings
   */
  public static final int SE_BUILD_POLYGONS_FROM_ALL_RINGS = 2;
  /**
   * build polygons from counter-clockwise rings
   */
  public static final int SE_BUILD_POLYGONS_FROM_COUNTERCLOCKWISE_RINGS = 4;
  /**
   * build polygons from clockwise rings
   */
  public static final int SE_BUILD_POLYGONS_FROM_CLOCKWISE_RINGS = 5;
  /**
   * build simple lines
   */
  public static final int SE_BUILD_SIMPLELINES = 1;

  /**
   * z-values
   */
  public static final int SE_MATCH_ZEDS = 1;
  /**
   * measures
   */
  public static final int SE_MATCH_MEASURES = 2;
  /**
   * zed's and measures.
   */
  public static final int SE_MATCH_ZEDS_AND_MEASURES = 3;

  /**
   * the lines cross
   */
  public static final int RM_LINE_CROSS = 0x1;
  /**
   * the shapes have points in common
   */
  public static final int RM_COMMON_POINT = 0x2;
  /**
   * embedded point
   */
  public static final int RM_EMBEDDED_POINT = 0x4;
  /**
   * primary and secondary boundaries are the same
   */
  public static final int RM_CBOUND_SAME = 0x8;
  /**
   * primary and secondary boundaries differ
   */
  public static final int RM_CBOUND_DIFF = 0x10;
  /**
   * lines run parallel and overlap
   */
  public static final int RM_PARALLEL_OVERLAPPING = 0x20;
  /**
   * shapes are identical
   */
  public static final int RM_IDENTICAL = 0x40;
  /**
   * area intersection
   */
  public static final int RM_AREA_INTERSECT = 0x80;

  /**
   * The two shapes' interiors intersect
   */
  public static final int RM_INTERIOR_INTERSECT = 0x80;
  /**
   * boundaries intersect
   */
  public static final int RM_BOUNDARY_INTERSECT = 0x100;
  /**
   * Primary shape's line end point in secondary shape's interior.
   */
  public static final int RM_PRIM_LEP_INTERIOR = 0x200;
  /**
   * Secondary shape's line end point in primary shape's interior.
   */
  public static final int RM_SEC_LEP_INTERIOR = 0x400;
  /**
   * Primary shape entirely contained by the secondary shape.
   */
  public static final int RM_PRIM_CONTAINED = 0x800;
  /**
   * Secondary shape entirely contained by the primary shape.
   */
  public static final int RM_SEC_CONTAINED = 0x1000;
  /**
   * Mask indicating that the relation tests were performed.
   */
  public static final int RM_TESTS_PERFORMED = 0x8000;

  private int flags;
  private int annoFlags;
  private byte[] buffer;
  private int offset = 0;
  private String text;
  private SgShape shape;
  private SeShapeCad cad;
  private SeShapeAnno anno;
  private boolean annoSet = false, cadSet = false;
  // the server's release, chooses the coordinate form in writeWithRef
  int serverVersion;

  /**
   * Instantiates a new shape object. This empty shape starts out without a coordinate reference.
   *
   * @throws SeException
   *           if this shape cannot be instantiated
   */
  public SeShape() throws SeException {
    try {
      shape = SgShape.create(null);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    cad = null;
    cadSet = false;
    anno = null;
    annoSet = false;
  }

  /**
   * Instantiates a new shape with the specified coordinate reference.
   *
   * @param coordref
   *          the specified coordinate reference
   * @throws SeException
   *           if this shape cannot be instantiated
   */
  public SeShape(SeCoordinateReference coordref) throws SeException {
    if (coordref == null) {
      throw new SeException(-141, "");
    }

    try {
      shape = SgShape.create(coordref.getCoordRef());
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Returns the total area of the shape.
   *
   * @return the area of the shape
   * @throws SeException
   *           if the area cannot be returned
   */
  public double getArea() throws SeException {
    double area = 0d;

    try {
      area = shape.getArea(0);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return area;
  }

  /**
   * Returns the area of the part specified by partIndex.
   *
   * @return the area of the specified part
   * @throws SeException
   *           if the area cannot be returned
   * @param partIndex
   *          the part for which the area is returned
   */
  public double getArea(int partIndex) throws SeException {
    double area = 0d;

    try {
      area = shape.getArea(partIndex);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return area;
  }

  /**
   * Returns the extent of the shape.
   *
   * @throws SeException
   *           if the extent cannot be returned
   */
  public SeExtent getExtent() throws SeException {
    SeExtent extent = null;

    try {
      extent = new SeExtent();
      extent.envelope = shape.getExtent(0);
      extent.setCoordRef(shape.getCoordRef());
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return extent;
  }

  /**
   * Returns the extent of the specified part of the shape.
   *
   * @throws SeException
   *           if the extent cannot be returned
   */
  public SeExtent getExtent(int partIndex) throws SeException {
    SeExtent extent = null;

    try {
      extent = new SeExtent();
      extent.envelope = shape.getExtent(partIndex);
      extent.setCoordRef(shape.getCoordRef());
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return extent;
  }

  /**
   * Returns the length of the shape.
   *
   * @throws SeException
   *           if the length cannot be returned
   */
  public double getLength() throws SeException {
    double length = 0d;

    if (shape == null) {
      throw new SeException(-134, "");
    }
    try {
      length = shape.getLength(0);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return length;
  }

  /**
   * Returns the measure range of the shape.
   *
   * @throws SeException
   *           if the measure range cannot be returned
   */
  public double[] getMRange() throws SeException {
    double[] mRange = null;

    if (shape == null) {
      throw new SeException(-134, "");
    }
    try {
      mRange = shape.getMRange(0);
      if (mRange == null) {
        mRange = new double[2];
        mRange[0] = 0.d;
        mRange[1] = 0.d;
      }
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return mRange;
  }

  /**
   * Returns the measure range of a specified part.
   *
   * @param partIndex
   *          the specified part for which the measure range is returned
   * @throws SeException
   *           if the measure range cannot be returned
   */
  public double[] getMRange(int partIndex) throws SeException {
    double[] mRange = null;

    if (shape == null) {
      throw new SeException(-134, "");
    }
    try {
      mRange = shape.getMRange(partIndex);
      if (mRange == null) {
        mRange = new double[2];
        mRange[0] = 0d;
        mRange[1] = 0d;
      }
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return mRange;
  }

  /**
   * Returns the number of parts of the shape.
   *
   * @throws SeException
   *           if the number of parts cannot be returned
   */
  public int getNumParts() throws SeException {
    int numParts = 0;

    try {
      numParts = shape.getNumParts()[0];
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return numParts;
  }

  /**
   * Returns the number of sub_parts for a specified part.
   *
   * @param partIndex
   *          the part whose sub_parts are being counted
   * @throws SeException
   *           if the number of sub_parts cannot be returned
   */
  public int getNumSubParts(int partIndex) throws SeException {
    int numSubParts = 0;

    try {
      numSubParts = shape.getNumSubParts(partIndex);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return numSubParts;
  }

  /**
   * Returns the number of points of the specified sub_part of the specified part.
   *
   * @param partIndex
   *          the specified part
   * @param subPartIndex
   *          the specified sub_part
   * @throws SeException
   *           if the number of points cannot be returned
   */
  public int getNumPoints(int partIndex, int subPartIndex) throws SeException {
    int numPoints = 0;

    try {
      numPoints = shape.getNumPoints(partIndex, subPartIndex);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return numPoints;
  }

  /**
   * Returns all the points of this shape. The <code>ArrayList</code> that is returned contains:
   *
   * <pre>
   * locArrayList.get(0) = the points (as an <code>SDEPoint[]</code>)
   * locArrayList.get(1) = the parts (as an <code>int[]</code>)
   * locArrayList.get(2) = the sub-parts (as an <code>int[]</code>), only if requested
   * </pre>
   *
   * @param orientation
   *          a rotation constant (see <code>SgRotationType</code>)
   * @param calcSubParts
   *          <code>true</code> to calculate sub-parts <code>false</code> otherwise
   * @throws SeException
   *           if any of the points, parts or sub-parts cannot be returned
   * @return an <code>ArrayList</code> with the points, parts and/or sub-parts
   * @see com.esri.sde.sdk.sg.SgRotationType
   */
  public ArrayList getAllPoints(int orientation, boolean calcSubParts) throws SeException {
    final ArrayList locArrayList = new ArrayList(3);
    SDEPoint[] sdePoints = null;
    int[] parts = null;
    int[] subParts = null;

    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      SgRotationType sgorient = new SgRotationType(orientation);

      int numSubParts = shape.getNumSubParts(0);
      if (calcSubParts) {
        subParts = new int[numSubParts];
      } else {
        subParts = null;
      }

      int[] numParts = shape.getNumParts();
      parts = new int[numParts[0]];
      int numAllPoints = shape.getNumPoints(0, 0);

      SgSimpleShapePoint[] points = new SgSimpleShapePoint[numAllPoints];
      double zs[] = null;
      double ms[] = null;

      final boolean is3D = shape.is3D();
      final boolean isM = shape.isMeasured();
      if (is3D) {
        zs = new double[numAllPoints];
      }

      if (isM) {
        ms = new double[numAllPoints];
      }

      shape.getAllPoints(sgorient, parts, subParts, points, zs, ms);
      sdePoints = new SDEPoint[points.length];
      if (!is3D && !isM) {
        for (int i = 0; i < points.length; i++) {
          sdePoints[i] = new SDEPoint();
          sdePoints[i].shape = new SgSimpleShapePoint(points[i].getX(), points[i].getY());
        }
      }

      if (isM && is3D) {
        for (int i = 0; i < points.length; i++) {
          sdePoints[i] = new SDEPoint();
          sdePoints[i].has3D = true;
          sdePoints[i].hasM = true;
          sdePoints[i].shape = new SgSimpleShapePoint(points[i].getX(), points[i].getY());
          sdePoints[i].z = zs[i];
          sdePoints[i].m = ms[i];
        }
      }

      if (!isM && is3D) {
        for (int i = 0; i < points.length; i++) {
          sdePoints[i] = new SDEPoint();
          sdePoints[i].has3D = true;
          sdePoints[i].shape = new SgSimpleShapePoint(points[i].getX(), points[i].getY());
          sdePoints[i].z = zs[i];
        }
      }

      if (isM && !is3D) {
        for (int i = 0; i < points.length; i++) {
          sdePoints[i] = new SDEPoint();
          sdePoints[i].hasM = true;
          sdePoints[i].shape = new SgSimpleShapePoint(points[i].getX(), points[i].getY());
          sdePoints[i].m = ms[i];
        }
      }

      locArrayList.add(0, sdePoints);
      locArrayList.add(1, parts);
      if (calcSubParts) {
        locArrayList.add(2, subParts);
      }

      locArrayList.trimToSize();
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return locArrayList;
  }

  /**
   * Returns the points of the specified part.
   *
   * @param orientation
   *          a rotation constant (see <code>SgRotationType</code>)
   * @param envelope
   *          the part whose points are returned
   * @return an <code>ArrayList</code> containing:
   *
   * <pre>
   * locArrayList.get(0) = the points (as an <code>SDEPoint[]</code>)
   * locArrayList.get(1) = the parts (as an <code>int[]</code>)
   * </pre>
   *
   * @throws SeException
   *           if the points cannot be retrieved
   * @see com.esri.sde.sdk.sg.SgRotationType
   */
  public ArrayList getPoints(int orientation, int envelope) throws SeException {
    final ArrayList locArrayList = new ArrayList(3);
    SDEPoint[] sdePoints = null;
    int[] parts = null;

    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      SgRotationType sgorient = new SgRotationType(orientation);

      final ArrayList sgData = shape.getPoints(envelope, sgorient);
      SgSimpleShapePoint[] points = (SgSimpleShapePoint[]) sgData.get(0);
      sdePoints = new SDEPoint[points.length];
      final double zs[] = (double[]) sgData.get(1);
      final double ms[] = (double[]) sgData.get(2);
      parts = (int[]) sgData.get(3);

      for (int i = 0; i < points.length; i++) {
        sdePoints[i] = new SDEPoint();
        sdePoints[i].shape = new SgSimpleShapePoint(points[i].getX(), points[i].getY());
        if (zs != null) {
          sdePoints[i].z = zs[i];
          sdePoints[i].has3D = true;
        }
        if (ms != null) {
          sdePoints[i].m = ms[i];
          sdePoints[i].hasM = true;
        }
      }

      locArrayList.add(0, sdePoints);
      locArrayList.add(1, parts);
      locArrayList.trimToSize();
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return locArrayList;
  }

  /**
   * Returns the 3D length of this shape
   *
   * @throws SeException
   *           if the length cannot be returned
   * @see #getLength
   */
  public double get3DLength() throws SeException {
    double length = 0d;

    if (shape == null) {
      throw new SeException(-134, "");
    }
    try {
      length = shape.get3DLength(0);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return length;
  }

  /**
   * Returns the 3D length of the specified part.
   *
   * @throws SeException
   *           if the length cannot be returned
   * @param partIndex
   *          the index of the part for which to return the length
   * @see #getLength
   * @see #get3DLength()
   */
  public double get3DLength(int partIndex) throws SeException {
    double length = 0d;

    if (shape == null) {
      throw new SeException(-134, "");
    }
    try {
      length = shape.get3DLength(partIndex);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return length;
  }

  /**
   * Returns the range of this shape's Z-values.
   *
   * @throws SeException
   *           if the range cannot be returned
   * @return the z-range of this shape, {0,0} if no range is available
   */
  public double[] getZRange() throws SeException {
    double[] zRange = null;

    if (shape == null) {
      throw new SeException(-134, "");
    }
    try {
      zRange = shape.getZRange(0);
      if (zRange == null) {
        zRange = new double[2];
        zRange[0] = 0d;
        zRange[1] = 0d;
      }
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return zRange;
  }

  /**
   * Return the range of Z-values for the given part.
   *
   * @param partIndex
   *          the part whose z-range is returned
   * @return the z-range for the specified part, {0,0} if no range is available
   * @throws SeException
   *           if the z-range cannot be returned
   */
  public double[] getZRange(int partIndex) throws SeException {
    double[] zRange = null;

    if (shape == null) {
      throw new SeException(-134, "");
    }
    try {
      zRange = shape.getZRange(partIndex);
      if (zRange == null) {
        zRange = new double[2];
        zRange[0] = 0d;
        zRange[1] = 0d;
      }
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return zRange;
  }

  /**
   * Appends an island to the shape.
   *
   * @param pointArray
   *          the <code>SDEPoint[]</code> describing the island
   * @throws SeException
   *           if the island cannot be added
   * @see #addPart
   */
  public void addIsland(SDEPoint[] pointArray) throws SeException {
    if (pointArray == null) {
      throw new SeException(-66, "");
    }
    if (shape == null) {
      throw new SeException(-134, "");
    }
    if (cadSet) {
      throw new SeException(-84, "");
    }

    try {
      int index;
      int count = pointArray.length;
      SgShapePoint[] sgPoints = new SgShapePoint[count];
      for (index = 0; index < count; index++) {
        sgPoints[index] = new SgShapePoint(pointArray[index].getX(), pointArray[index].getY());
      }
      shape.addIsland(sgPoints, count);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Adds a part defined by <code>inShape</code> to the shape.
   *
   * @param inShape
   *          the <code>SeShape</code> to add to this shape
   * @throws SeException
   *           if the part cannot be added
   * @see #addIsland
   */
  public void addPart(SeShape inShape) throws SeException {

    if (shape == null || inShape == null) {
      throw new SeException(-134, "");
    }

    if (cadSet) {
      throw new SeException(-84, "");
    }

    try {
      SgShape.addPart(inShape.shape, shape, true);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Builds a new shape from this line shape using the passed build mode.
   *
   * @param buildType
   *          mode of operation
   * @param useZValues
   *          true if the Z values should be used for geometry construction
   * @param matchDimension
   *          SE_MATCH_ZEDS, SE_MATCH_MEASURES, or SE_MATCH_ZEDS_AND_MEASURES
   * @return the built shape
   * @throws SeException
   *           if the shape cannot be built
   */
  public SeShape build(int buildType, boolean useZValues, int matchDimension) throws SeException {
    SeShape lineShape = new SeShape();

    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      if (!shape.isLine()) {
        throw new SeException(-29, "");
      }

      switch (buildType) {
      case SE_BUILD_SIMPLELINES:
      case SE_BUILD_POLYGONS_FROM_ALL_RINGS:
      case SE_BUILD_POLYGONS_FROM_COUNTERCLOCKWISE_RINGS:
      case SE_BUILD_POLYGONS_FROM_CLOCKWISE_RINGS:
        break;
      default:
        throw new SeException(-66, "");
      }

      switch (matchDimension) {
      case SE_MATCH_ZEDS:
      case SE_MATCH_MEASURES:
      case SE_MATCH_ZEDS_AND_MEASURES:
        break;
      default:
        throw new SeException(-66, "");
      }

      final SgShapeBuildMode sgMode = new SgShapeBuildMode(buildType);
      SgShape newShape = shape.build(sgMode, useZValues, matchDimension);
      lineShape.setSgShape(newShape);

      if (annoSet) {
        lineShape.anno = (SeShapeAnno) anno.duplicate();
        lineShape.annoSet = true;
      }

      return lineShape;
    } catch (SeException sge) {
      throw sge;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return lineShape;
  }

  /**
   * Converts the coordinates of this shape to match the specified coordinate reference.
   *
   * @param inRef
   *          the coordinate reference to convert to
   * @param transform
   *          the transformation(s) to use or <code>null</code>
   * @return the SeShape, converted to the new coordinate reference
   * @throws SeException
   *           if the shape cannot be converted to use the new coordinate reference
   */
  public SeShape changeCoordRef(SeCoordinateReference inRef, PeGeogTransformations transform) throws SeException {

    if (shape == null) {
      throw new SeException(-134, "");
    }
    if (cadSet) {
      throw new SeException(-84, "");
    }
    if (inRef == null) {
       throw new SeException(-66,"SE_INVALID_PARAM_VALUE");
    }

    SeShape cloneShape = new SeShape();
    try {
      cloneShape.setSgShape(shape.changeCoordRef(inRef.getCoordRef(), transform));
      if (anno != null) {
        cloneShape.anno = (SeShapeAnno) anno.duplicate();
        cloneShape.annoSet = true;
        if (cloneShape.anno != null) {
          SeShape points = new SeShape();
          updateAnnoGeometry(cloneShape, inRef, transform, points);
          if (cloneShape.getAnno().getPlacement() != null) {
            changeCoordRefInto(cloneShape.getAnno().getPlacement().getSgShape(), inRef, transform, points);
            cloneShape.getAnno().setPlacement(points);
          }
          if (cloneShape.anno.getLeader() != null) {
            SeShape leader = new SeShape();
            changeCoordRefInto(cloneShape.anno.getLeader().getSgShape(), inRef, transform, leader);
            cloneShape.anno.setLeader(leader);
          }
        }
      }
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return cloneShape;

  }

  /**
   * Changes the path of this shape.
   *
   * @param startPoint
   *          the start of the path
   * @param controlPoint
   *          the control point of the arc (optional)
   * @param endPoint
   *          the end of the path
   * @param inBetweenPoints
   *          any points between the start and end of the path
   * @see #deletePath
   * @see #replacePathWithArc
   */
  public void changePath(SDEPoint startPoint, SDEPoint controlPoint, SDEPoint endPoint, SDEPoint[] inBetweenPoints) throws SeException {
    if (shape == null) {
      throw new SeException(-134, "");
    }
    if (cadSet) {
      throw new SeException(-84, "");
    }
    if ((startPoint == null) || (endPoint == null)) {
      throw new SeException(-66, "");
    }

    try {
      SgShapePoint sg_StartPoint = new SgShapePoint(startPoint.getX(), startPoint.getY());
      SgShapePoint sg_EndPoint;
      SgShapePoint sg_ControlPoint = null;

      if (controlPoint != null) {
        sg_ControlPoint = new SgShapePoint(controlPoint.getX(), controlPoint.getY());
      }

      sg_EndPoint = new SgShapePoint(endPoint.getX(), endPoint.getY());

      if (inBetweenPoints != null) {
        int index;
        int count = inBetweenPoints.length;
        SgShapePoint[] sg_InBetweenPoints = new SgShapePoint[count];
        for (index = 0; index < count; index++) {
          sg_InBetweenPoints[index] = new SgShapePoint(inBetweenPoints[index].getX(), inBetweenPoints[index].getY());
        }

        shape.changePath(sg_StartPoint, sg_ControlPoint, sg_EndPoint, sg_InBetweenPoints, count);
      } else {
        shape.changePath(sg_StartPoint, sg_ControlPoint, sg_EndPoint, null, 0);
      }
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Deletes an island from the shape. The island is specified by one point that falls inside that island.
   *
   * @param pointInHole
   *          an <code>SDEPoint</code> inside the hole to delete
   * @throws SeException
   *           if the island cannot be deleted
   * @see #addIsland
   */
  public void deleteIsland(SDEPoint pointInHole) throws SeException {

    if (shape == null) {
      throw new SeException(-134, "");
    }
    if (cadSet) {
      throw new SeException(-84, "");
    }
    if (pointInHole == null) {
      throw new SeException(-66, "");
    }

    try {
      final SgSimpleShapePoint sgPoint = new SgSimpleShapePoint(pointInHole.getX(), pointInHole.getY());
      shape.deleteIsland(sgPoint);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Deletes the specified part from the shape.
   *
   * @param partIndex
   *          the index of the part to delete, starting at 1
   * @throws SeException
   *           if the part cannot be deleted
   * @see #deleteIsland
   */
  public void deletePart(int partIndex) throws SeException {
    if (shape == null) {
      throw new SeException(-134, "");
    }

    if (cadSet) {
      throw new SeException(-84, "");
    }

    if (partIndex < 1) {
      throw new SeException(-66, "");
    }

    try {
      shape.deletePart(partIndex);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Deletes the path of this shape between the given points.
   *
   * @param startPoint
   *          the starting <code>SDEPoint</code> of the path to delete
   * @param inBetweenPoint
   *          an intermediate <code>SDEPoint</code> of the path to delete
   * @param endPoint
   *          the endpoint of the path to delete
   * @throws SeException
   *           if the path cannot be deleted
   * @see #changePath
   * @see #replacePathWithArc
   */
  public void deletePath(SDEPoint startPoint, SDEPoint inBetweenPoint, SDEPoint endPoint) throws SeException {
    if (shape == null) {
      throw new SeException(-134, "");
    }

    if (cadSet) {
      throw new SeException(-84, "");
    }
    if ((startPoint == null) || (endPoint == null)) {
      throw new SeException(-66, "");
    }

    try {
      final SgShapePoint sg_StartPoint = new SgShapePoint(startPoint.getX(), startPoint.getY());
      final SgShapePoint sg_InBetweenPoint = new SgShapePoint(inBetweenPoint.getX(), inBetweenPoint.getY());
      final SgShapePoint sg_EndPoint = new SgShapePoint(endPoint.getX(), endPoint.getY());
      shape.deletePath(sg_StartPoint, sg_InBetweenPoint, sg_EndPoint);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Deletes the point at the specified <code>SDEPoint</code>.
   *
   * @param aPoint
   *          the <code>SDEPoint</code> to delete
   * @throws SeException
   *           if the point cannot be deleted
   * @see #deletePath
   * @see #movePoint
   */
  public void deletePoint(SDEPoint aPoint) throws SeException {

    if (shape == null) {
      throw new SeException(-134, "");
    }
    if (cadSet) {
      throw new SeException(-84, "");
    }
    if (aPoint == null) {
      throw new SeException(-66, "");
    }

    try {
      final SgShapePoint sg_Pt = new SgShapePoint(aPoint.getX(), aPoint.getY());
      shape.deletePoint(sg_Pt);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Adds new points to the end of the line defined by the supplied endNode.
   *
   * @param endNode
   *          the existing end point to which the new points will be added
   * @param pointsToAdd
   *          a <code>SDEPoint[]</code> containing the new points to add to the line
   * @throws SeException
   *           if the points cannot be added to the line
   * @see #deletePoint
   */
  public void extendLine(SDEPoint endNode, SDEPoint[] pointsToAdd) throws SeException {

    if (shape == null) {
      throw new SeException(-134, "");
    }
    if (cadSet) {
      throw new SeException(-84, "");
    }
    if ((endNode == null) || (pointsToAdd == null)) {
      throw new SeException(-66, "");
    }

    try {
      int index;
      final SgShapePoint sgStartPoint = new SgShapePoint(endNode.getX(), endNode.getY());
      final int count = pointsToAdd.length;
      final SgShapePoint[] sgPoints = new SgShapePoint[count];
      for (index = 0; index < count; index++) {
        sgPoints[index] = new SgShapePoint(pointsToAdd[index].getX(), pointsToAdd[index].getY());
      }

      shape.extendLine(sgStartPoint, sgPoints, count);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Filters the geometry to eliminate redundant coordinates, using tolerance as the minimum distance between vertices.
   *
   * @param tolerance
   *          the minimum distance between vertices.
   * @return the filtered shape
   * @throws SeException
   *           if the tolerance could not be applied
   */
  public SeShape filterCoordinates(double tolerance) throws SeException {
    SeShape filteredShape = new SeShape();

    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      filteredShape = new SeShape();
      filteredShape.setSgShape(shape.filterCoordinates(tolerance));
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return filteredShape;
  }

  /**
   * Inserts a shape as a part of this shape.
   *
   * @param partIndex
   *          the index of the part to insert the shape
   * @param inShape
   *          the shape which will be inserted as the partIndex
   * @throws SeException
   *           if the part cannot be inserted
   */
  public void insertPart(int partIndex, SeShape inShape) throws SeException {
    if ((shape == null) || (inShape == null)) {
      throw new SeException(-134, "");
    }

    if (cadSet) {
      throw new SeException(-84, "");
    }

    if (partIndex < 1) {
      throw new SeException(-135, "");
    }

    try {
      inShape.getSgShape().insertPart(partIndex, shape);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Moves a point on the shape
   *
   * @param fromPoint
   *          the point
   * @param toPoint
   *          the location to move the point
   * @throws SeException
   *           if can't be moved.
   * @see #addPart
   * @see #insertPart
   */
  public void movePoint(SDEPoint fromPoint, SDEPoint toPoint) throws SeException {
    if (shape == null) {
      throw new SeException(-134, "");
    }

    if (fromPoint == null || toPoint == null) {
      throw new SeException(-66, "");
    }

    if (cadSet) {
      throw new SeException(-84, "");
    }

    try {
      SgShapePoint pFrom = new SgShapePoint(fromPoint.getX(), fromPoint.getY());
      SgShapePoint pTo = new SgShapePoint(toPoint.getX(), toPoint.getY());

      shape.movePoint(pFrom, pTo);

    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Replaces the specified part with another shape.
   *
   * @param partIndex
   *          the index of the part to replace
   * @param inShape
   *          the new shape
   * @throws SeException
   *           if the part cannot be replaced
   */
  public void replacePart(int partIndex, SeShape inShape) throws SeException {
    if ((shape == null) || (inShape == null)) {
      throw new SeException(-134, "");
    }

    if (cadSet) {
      throw new SeException(-84, "");
    }

    if (partIndex < 1) {
      throw new SeException(-135, "");
    }

    try {
      inShape.getSgShape().replacePart(partIndex, shape);
      if (inShape.hasAnno()) {
        anno = (SeShapeAnno) inShape.getAnno().duplicate();
        annoSet = inShape.annoSet;
      }
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Replaces a region in a line between startPoint and endPoint with an arc defined by the interior angle.
   *
   * @param startPoint
   *          the beginning of the arc
   * @param controlPoint
   *          a control point for the arc (optional)
   * @param endPoint
   *          the end of the arc
   * @param angle
   *          the angle for the arc
   * @param turn
   *          the direction to turn, either <code>TURN_DEFAULT</code>, <code>TURN_LEFT</code>, or <code>TURN_RIGHT</code>
   * @throws SeException
   *           if the path cannot be replaced
   * @see #changePath
   * @see #deletePath
   */
  public void replacePathWithArc(SDEPoint startPoint, SDEPoint controlPoint, SDEPoint endPoint, double angle, int turn) throws SeException {

    if (shape == null) {
      throw new SeException(-134, "");
    }

    if (cadSet) {
      throw new SeException(-84, "");
    }

    if ((startPoint == null) || (endPoint == null)) {
      throw new SeException(-66, "");
    }

    try {
      SgShapePoint sg_StartPoint, sg_EndPoint, sg_ControlPoint = null;

      sg_StartPoint = new SgShapePoint(startPoint.getX(), startPoint.getY());
      sg_EndPoint = new SgShapePoint(endPoint.getX(), endPoint.getY());

      if (controlPoint != null) {
        sg_ControlPoint = new SgShapePoint(controlPoint.getX(), controlPoint.getY());
      }

      shape.replacePathWithArc(sg_StartPoint, sg_ControlPoint, sg_EndPoint, angle, turn);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Converts this shape into a line shape.
   *
   * @return a new SeShape that is a Line
   * @throws SeException
   *           if the coordinates cannot be converted
   * @see #asPoint
   * @see #asLine
   * @see #asPolygon
   * @see #asSimpleLine
   */
  public SeShape asLine() throws SeException {
    SeShape lineShape = null;

    if (shape == null) {
      throw new SeException(-134, "");
    }

    lineShape = new SeShape();
    try {
      SgShape newShape = shape.asLine();
      lineShape.setSgShape(newShape);

      if (anno != null) {
        lineShape.anno = (SeShapeAnno) anno.duplicate();
        lineShape.annoSet = true;
      }
      lineShape.cad = null;
      lineShape.cadSet = false;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return lineShape;
  }

  /**
   * Converts this shape into a point shape.
   *
   * @return a new SeShape that is a Point
   * @throws SeException
   *           if the shape cannot be converted
   * @see #asPoint
   * @see #asLine
   * @see #asPolygon
   * @see #asSimpleLine
   */
  public SeShape asPoint() throws SeException {
    SeShape pointShape = null;

    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      pointShape = new SeShape();
      SgShape newShape = shape.asPoint();
      pointShape.setSgShape(newShape);

      if (anno != null) {
        pointShape.anno = (SeShapeAnno) anno.duplicate();
        pointShape.annoSet = true;
      }
      pointShape.cad = null;
      pointShape.cadSet = false;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return pointShape;
  }

  /**
   * Converts this shape into a polygon shape.
   *
   * @return a new SeShape that is a Polygon
   * @throws SeException
   *           if the shape cannot be converted
   * @see #asPoint
   * @see #asLine
   * @see #asPolygon
   * @see #asSimpleLine
   */
  public SeShape asPolygon() throws SeException {
    SeShape polyShape = null;

    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      polyShape = new SeShape();
      SgShape newShape = shape.asPolygon();
      polyShape.setSgShape(newShape);

      if (anno != null) {
        polyShape.anno = (SeShapeAnno) anno.duplicate();
        polyShape.annoSet = true;
      }
      polyShape.cad = null;
      polyShape.cadSet = false;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return polyShape;
  }

  /**
   * Converts this shape into a simple line shape.
   *
   * @return a new SeShape that is a SimpleLine
   * @throws SeException
   *           if the shape cannot be converted
   * @see #asPoint
   * @see #asLine
   * @see #asPolygon
   * @see #asSimpleLine
   */
  public SeShape asSimpleLine() throws SeException {
    SeShape simpleLine = null;

    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      simpleLine = new SeShape();
      SgShape newShape = shape.asSimpleLine();
      simpleLine.setSgShape(newShape);

      if (anno != null) {
        simpleLine.anno = (SeShapeAnno) anno.duplicate();
        simpleLine.annoSet = true;
      }
      simpleLine.cad = null;
      simpleLine.cadSet = false;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return simpleLine;
  }

  /**
   * Calculates the distance between this shape and a reference shape.
   *
   * @param refShape
   *          the shape to compute the distance for
   * @param onlyEndNodes
   *          <code>true</code> if only endpoints should be considered
   * @throws SeException
   *           if calculation could not be performed
   * @see #getLength()
   */
  public double calculateDistance(SeShape refShape, boolean onlyEndNodes) throws SeException {
    double distance = 0d;

    if ((shape == null) || (refShape == null)) {
      throw new SeException(-134, "");
    }

    try {
      distance = SgShape.calculateDistance(shape, refShape.getSgShape(), onlyEndNodes);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return distance;
  }

  /**
   * Returns the feature id associated with this shape.
   *
   * @throws SeException
   *           if the feature id cannot be retrieved
   */
  public SeObjectId getFeatureId() throws SeException {
    SeObjectId id = null;

    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      id = new SeObjectId(shape.getFid());
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return id;
  }

  /**
   * Returns this shape's type, one of the <code>TYPE_*</code> constants.
   *
   * @throws SeException
   *           if the type cannot be retrieved
   */
  public int getType() throws SeException {
    int type = 0;

    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      type = shape.getType();
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return type;
  }

  /**
   * Returns the number of points contained in this shape.
   *
   * @throws SeException
   *           if the number of points cannot be retrieved
   * @see #getAllPoints
   */
  public int getNumOfPoints() throws SeException {

    int numOfPoints = 0;

    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      numOfPoints = shape.getNumPoints(0, 0);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return numOfPoints;
  }

  /**
   * Returns the minimum Z value of the shape.
   *
   * @throws SeException
   *           if the minimum z-value cannot be returned
   * @see SeShape#getMinZValue
   */
  public int getMinZ() throws SeException {
    if (shape == null) {
      throw new SeException(-134, "");
    }

    int minZ = 0;

    try {

      minZ = (int) SgShapeAccessor.getMinZ(shape);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return minZ;
  }

  /**
   * Returns the minimum Z value of the shape.
   *
   * @throws SeException
   *           if the minimum z-value cannot be returned
   * @see SeShape#getMaxZValue
   */
  public long getMinZValue() throws SeException {
    if (shape == null) {
      throw new SeException(-134, "");
    }

    long minZ = 0;

    try {

      minZ = SgShapeAccessor.getMinZ(shape);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return minZ;
  }

  /**
   * Returns the maximum Z value of the shape.
   *
   * @throws SeException
   *           if the maximum z-value cannot be returned
   * @see SeShape#getMaxZValue
   */
  public int getMaxZ() throws SeException {
    if (shape == null) {
      throw new SeException(-134, "");
    }

    int maxZ = 0;

    try {
      maxZ = (int) SgShapeAccessor.getMaxZ(shape);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return maxZ;
  }

  /**
   * Returns the maximum Z value of the shape.
   *
   * @throws SeException
   *           if the maximum z-value cannot be returned
   * @see SeShape#getMinZValue
   */
  public long getMaxZValue() throws SeException {
    if (shape == null) {
      throw new SeException(-134, "");
    }

    long maxZ = 0;

    try {
      maxZ = SgShapeAccessor.getMaxZ(shape);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return maxZ;
  }

  /**
   * Returns the minimum M value of the shape.
   *
   * @throws SeException
   *           if the minimum m-value cannot be returned
   * @see SeShape#getMinMValue
   */
  public int getMinM() throws SeException {
    if (shape == null) {
      throw new SeException(-134, "");
    }

    int minM = 0;

    try {
      minM = (int) SgShapeAccessor.getMinM(shape);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return minM;
  }

  /**
   * Returns the minimum M value of the shape.
   *
   * @throws SeException
   *           if the minimum m-value cannot be returned
   * @see SeShape#getMaxMValue
   */
  public long getMinMValue() throws SeException {
    if (shape == null) {
      throw new SeException(-134, "");
    }

    long minM = 0;

    try {
      minM = SgShapeAccessor.getMinM(shape);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return minM;
  }

  /**
   * Returns the maximum M value of the shape.
   *
   * @throws SeException
   *           if the maximum m-value cannot be returned
   * @see SeShape#getMaxMValue
   */
  public int getMaxM() throws SeException {
    if (shape == null) {
      throw new SeException(-134, "");
    }

    int maxM = 0;

    try {
      maxM = (int) SgShapeAccessor.getMaxM(shape);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return maxM;
  }

  /**
   * Returns the maximum M value of the shape.
   *
   * @throws SeException
   *           if the maximum m-value cannot be returned
   * @see SeShape#getMinMValue
   */
  public long getMaxMValue() throws SeException {
    if (shape == null) {
      throw new SeException(-134, "");
    }

    long maxM = 0;

    try {
      maxM = SgShapeAccessor.getMaxM(shape);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return maxM;
  }

  /**
   * Returns the coordinate reference information for this shape.
   *
   * @throws SeException
   *           if the coordinate reference cannot be retrieved
   * @see #setCoordRef
   */
  public SeCoordinateReference getCoordRef() throws SeException {

    SeCoordinateReference coordRef = null;

    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      coordRef = new SeCoordinateReference();
      coordRef.setCoordRef(shape.getCoordRef());
      coordRef.loadCoordSys();
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return coordRef;
  }

  /**
   * Sets the coordinate reference for this shape. The coordinate reference does not modify the actual shape's coordinates. It simply describes how they are interpreted.
   *
   * @param inRef
   *          the coordinate reference to set
   * @throws SeException
   *           if the coordinate reference cannot be set
   */
  public void setCoordRef(SeCoordinateReference inRef) throws SeException {

    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      SgCoordRef sgRef = inRef.getCoordRef();

      shape.setCoordRef(sgRef);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Gets the annotation information for this shape. Returns <code>null</code> if there is none.
   *
   * @throws SeException
   *           should not occur
   * @see #setAnno
   */
  public SeShapeAnno getAnno() throws SeException {
    return this.anno;
  }

  /**
   * Sets the annotation information for this shape.
   *
   * @param inAnno
   *          the annotation information to set
   * @throws SeException
   *           if the annotation information cannot be set
   * @see #getAnno
   */
  public void setAnno(SeShapeAnno inAnno) throws SeException {
    try {
      if (inAnno != null) {

        SgCoordRef inRef = shape.getCoordRef();

        if (inAnno.getPlacement() != null) {
          if (!inRef.isEqual(inAnno.getPlacement().getCoordRef().getCoordRef())) {
            throw new SeException(-138, "");
          }
        }

        if (inAnno.getLeader() != null) {
          if (!inRef.isEqual(inAnno.getLeader().getCoordRef().getCoordRef())) {
            throw new SeException(-138, "");
          }
        }

        this.anno = inAnno;
        if (anno == null) {
          return;
        }

        annoSet = true;
        text = inAnno.getText();
        return;
      }
      this.anno = null;
      annoSet = false;
      text = new String("");

    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Gets the computer-aided design (CAD) information for this shape.
   *
   * @see #setCad
   */
  public SeShapeCad getCad() throws SeException {
    return cad;
  }

  /**
   * Sets the computer-aided design (CAD) information for this shape.
   *
   * @param inCad
   *          the cad information to set
   * @see #getCad
   */
  public void setCad(SeShapeCad inCad) throws SeException {
    if (inCad != null) {
      cad = inCad;
      cadSet = true;
      return;
    }
    cad = null;
    cadSet = false;
  }

  /**
   * Indicates if there is annotation information for this shape.
   *
   * @return <code>true</code> if there is an <code>SeShapeAnno</code> for this shape
   */
  public boolean hasAnno() {
    if (annoSet) {
      return true;
    }
    return false;
  }

  /**
   * Indicates if there is computer-aided design (CAD) information for this shape.
   *
   * @return <code>true</code> if there is a <code>SeShapeCad</code> for this shape
   */
  public boolean hasCad() {
    if (cadSet) {
      return true;
    }
    return false;
  }

  /**
   * Generates a polygon within the specified distance from the source shape.
   *
   * @param bufferDist
   *          the distance from the source shape to create the buffer
   * @param numPointsPerQuarterCircle
   *          the number of points per quarter-circle
   * @return the buffered shape
   * @throws SeException
   *           if the buffer cannot be created
   */
  public SeShape generateBuffer(double bufferDist, int numPointsPerQuarterCircle) throws SeException {

    SeShape newShape = null;
    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      newShape = new SeShape();
      SgShape sgShape = shape.generateBuffer(bufferDist, numPointsPerQuarterCircle);
      newShape.setSgShape(sgShape);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return newShape;

  }

  /**
   * Creates the smallest convex area that encloses the current shape.
   *
   * @throws SeException
   *           if the convex hull cannot be generated
   */
  public SeShape generateConvexHull() throws SeException {

    SeShape newShape = null;
    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      newShape = new SeShape();
      SgShape sgShape = shape.generateConvexHull();
      newShape.setSgShape(sgShape);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return newShape;

  }

  /**
   * Gets the specified part from the shape
   *
   * @param partIndex
   *          the part to retrieve
   * @return the specified part
   * @throws SeException
   *           if the part cannot be retrieved
   */
  public SeShape generateFromPart(int partIndex) throws SeException {

    SeShape newShape = null;
    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      newShape = new SeShape();
      SgShape sgShape = shape.generateFromPart(partIndex);
      newShape.setSgShape(sgShape);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return newShape;

  }

  /**
   * Returns a point that is within the shape.
   *
   * @throws SeException
   *           if the labelpoint cannot be generated
   */
  public SDEPoint generateLabelPoint() throws SeException {

    SDEPoint labelPoint = new SDEPoint();
    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      final SgSimpleShapePoint sgPoint = shape.generateLabelPoint();
      labelPoint = new SDEPoint(sgPoint.getX(), sgPoint.getY());
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return labelPoint;
  }

  /**
   * Generates a line from an array of points. If the shape already exists, the shape is redefined.
   *
   * @param numPoints
   *          the number of points in pntArray
   * @param numParts
   *          the number of parts in the shape
   * @param partOffsets
   *          the offsets for the parts
   * @param pntArray
   *          the sde points to form lines
   * @throws SeException
   *           if the line cannot be generated
   * @see #generateSimpleLine(int, int, int[], SDEPoint[])
   */
  public void generateLine(int numPoints, int numParts, int[] partOffsets, SDEPoint[] pntArray) throws SeException {

    double[] zArray = null;
    double[] mArray = null;
    try {
      final SgSimpleShapePoint[] points = new SgSimpleShapePoint[numPoints];

      if (pntArray[0].is3D()) {
        zArray = new double[numPoints];
      }
      if (pntArray[0].isMeasured()) {
        mArray = new double[numPoints];
      }

      for (int i = 0; i < numPoints; i++) {
        points[i] = new SgSimpleShapePoint(pntArray[i].getX(), pntArray[i].getY());
        if (zArray != null) {
          zArray[i] = pntArray[i].getZ();
        }
        if (mArray != null) {
          mArray[i] = pntArray[i].getM();
        }
      }
      shape.generateLine(numPoints, numParts, partOffsets, points, zArray, mArray);

      // the new geometry drops any annotation and CAD data of the old one
      anno = null;
      cad = null;
      annoSet = false;
      cadSet = false;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Generates a point shape from an array of points. If the shape already exists, the shape is redefined.
   *
   * @param pointCount
   *          the number of points in sdePoints
   * @param sdePoints
   *          the points that the point shape will be generated from.
   * @throws SeException
   *           if there is an error generating the point.
   */
  public void generatePoint(int pointCount, SDEPoint[] sdePoints) throws SeException {

    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      double[] zArray = null;
      double[] mArray = null;

      final SgSimpleShapePoint[] points = new SgSimpleShapePoint[pointCount];

      if (sdePoints[0].is3D()) {
        zArray = new double[pointCount];
      }
      if (sdePoints[0].isMeasured()) {
        mArray = new double[pointCount];
      }

      for (int i = 0; i < pointCount; i++) {
        points[i] = new SgSimpleShapePoint(sdePoints[i].getX(), sdePoints[i].getY());
        if (zArray != null) {
          zArray[i] = sdePoints[i].getZ();
        }
        if (mArray != null) {
          mArray[i] = sdePoints[i].getM();
        }
      }
      shape.generatePoint(pointCount, points, zArray, mArray);

      // the new geometry drops any annotation and CAD data of the old one
      anno = null;
      cad = null;
      annoSet = false;
      cadSet = false;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Generates a polygon or multipolygon from numPoints defined by partOffsets and pntArray. If the shape already exists, the shape is redefined.
   *
   * @param numPoints
   *          the number of points in pntArray
   * @param numParts
   *          the number of parts in the shape
   * @param partOffsets
   *          the offsets for the parts
   * @param pntArray
   *          the sde points to form lines
   * @throws SeException
   *           if the polygon cannot be generated
   */
  public void generatePolygon(int numPoints, int numParts, int[] partOffsets, SDEPoint[] pntArray) throws SeException {

    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      double[] zValues = null;
      double[] mValues = null;

      final SgSimpleShapePoint[] points = new SgSimpleShapePoint[numPoints];

      if (pntArray[0].is3D()) {
        zValues = new double[numPoints];
      }
      if (pntArray[0].isMeasured()) {
        mValues = new double[numPoints];

      }

      for (int i = 0; i < numPoints; i++) {
        points[i] = new SgSimpleShapePoint(pntArray[i].getX(), pntArray[i].getY());
        if (zValues != null) {
          zValues[i] = pntArray[i].getZ();
        }
        if (mValues != null) {
          mValues[i] = pntArray[i].getM();
        }
      }
      shape.generatePolygon(numPoints, numParts, partOffsets, points, zValues, mValues);

      // the new geometry drops any annotation and CAD data of the old one
      anno = null;
      cad = null;
      annoSet = false;
      cadSet = false;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Generates a rectangle from the given extent. If the shape already exists, the shape is redefined.
   *
   * @param inExt
   *          the extent for this rectangle
   * @throws SeException
   *           if the rectangle cannot be generated
   */
  public void generateRectangle(SeExtent inExt) throws SeException {
    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {

      if (inExt.envelope == null) {
        inExt.setCoordRef(shape.getCoordRef());
      }

      shape.generateRectangle(inExt.envelope);

      // the new geometry drops any annotation and CAD data of the old one
      anno = null;
      cad = null;
      annoSet = false;
      cadSet = false;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Generates an ellipse centered at the specified point with the specified x-radius and y-radius. If the shape already exists, the shape is redefined.
   *
   * @param centerPoint
   *          the center of the ellipse
   * @param xAxisRadius
   *          the radius along the x-axis
   * @param yAxisRadius
   *          the radius along the y-axis
   * @param rotation
   *          the angle to rotate the facing of the axes
   * @param numPointsPerQuarterEllipse
   *          the number of points to use to interpolate a fourth of the ellipse
   * @throws SeException
   *           if the ellipse cannot be generated
   */
  public void generateEllipse(SDEPoint centerPoint, double xAxisRadius, double yAxisRadius, double rotation, int numPointsPerQuarterEllipse) throws SeException {
    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      final SgSimpleShapePoint sgPoint = new SgSimpleShapePoint(centerPoint.getX(), centerPoint.getY());
      shape.generateEllipse(sgPoint, xAxisRadius, yAxisRadius, rotation, numPointsPerQuarterEllipse);

      // the new geometry drops any annotation and CAD data of the old one
      anno = null;
      cad = null;
      annoSet = false;
      cadSet = false;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Generates a simple line from numPoints defined by partOffsets and pntArray. If the shape already exists, the shape is redefined.
   *
   * @param numPoints
   *          the number of points in pntArray
   * @param numParts
   *          the number of parts in the shape
   * @param partOffsets
   *          the offsets for the parts
   * @param pntArray
   *          the sde points to form lines
   * @throws SeException
   *           if the line cannot be generated
   */
  public void generateSimpleLine(int numPoints, int numParts, int[] partOffsets, SDEPoint[] pntArray) throws SeException {
    if (shape == null) {
      throw new SeException(-134, "");
    }

    try {
      double[] zValues = null;
      double[] mValues = null;

      final SgSimpleShapePoint[] points = new SgSimpleShapePoint[numPoints];

      if (pntArray[0].is3D()) {
        zValues = new double[numPoints];
      }

      if (pntArray[0].isMeasured()) {
        mValues = new double[numPoints];
      }

      for (int i = 0; i < numPoints; i++) {
        points[i] = new SgSimpleShapePoint(pntArray[i].getX(), pntArray[i].getY());
        if (zValues != null) {
          zValues[i] = pntArray[i].getZ();
        }
        if (mValues != null) {
          mValues[i] = pntArray[i].getM();
        }
      }
      shape.generateSimpleLine(numPoints, numParts, partOffsets, points, zValues, mValues);

      // the new geometry drops any annotation and CAD data of the old one
      anno = null;
      cad = null;
      annoSet = false;
      cadSet = false;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  /**
   * Interpolates this shape by measures into a copy of it.
   *
   * @param distance
   *          the interpolation distance
   * @return the interpolated copy
   * @throws SeException
   *           if the shape could not be interpolated
   */
  public SeShape interpolateByMeasures(double distance) throws SeException {
    SeShape outShape = new SeShape();
    try {
      outShape.setSgShape(shape.duplicate());

      shape.interpolateByMeasures(distance, outShape.getSgShape());

      if (annoSet) {
        outShape.setAnno((SeShapeAnno) anno.duplicate());
        outShape.annoSet = annoSet;
      }
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return outShape;
  }

  public GeneralPath toGeneralPath() throws SeException {
    return toGeneralPath(0);
  }

  public GeneralPath toGeneralPath(int rotationFlag) throws SeException {
    int xPointsCount = 0;
    boolean isClosed = false;
    if (shape == null) {
      throw new SeException(-134, "");
    }
    try {
      xPointsCount = SgShapeAccessor.getPointCount(shape);
      isClosed = isPolygon();
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    final double[][][] allCoords = getAllCoords(rotationFlag);

    final GeneralPath gp = new GeneralPath(GeneralPath.WIND_EVEN_ODD, xPointsCount);

    /*
     * our getAllCoords() objects looks like double[a][b][c]; a=number of MULTI parts b=number of parts, (one for normal, two for donutHole, etc...) c=x,y coords pairs....
     */

    int a, b, c;
    a = allCoords.length;
    for (int ai = 0; ai < a; ai++) {
      b = allCoords[ai].length;
      for (int bi = 0; bi < b; bi++) {
        double[] currCoords = allCoords[ai][bi];
        c = currCoords.length / 2;
        // add the first one with a MoveTo....
        gp.moveTo((float) currCoords[0], (float) currCoords[1]);
        for (int ci = 1; ci < (c - 1); ci++) {
          gp.lineTo((float) currCoords[2 * ci], (float) currCoords[2 * ci + 1]);
        }
        if (isClosed) {
          gp.closePath();
          if (SeException.controlFlag != 0) {
            gp.lineTo((float) currCoords[2 * (c - 1)], (float) currCoords[2 * (c - 1) + 1]);
          }
        } else { // no closePath call, and finish it off...
          gp.lineTo((float) currCoords[2 * (c - 1)], (float) currCoords[2 * (c - 1) + 1]);
        }
      }
    }

    return gp;
  }

  public double[][][] getAllCoords() throws SeException {
    return getAllCoords(0);
  }

  // double a[][][]
  // where:
  // 1st [] is the index of the shape in a MULTI (or 0 for normal
  // 2nd [] is the index of the part in the multi shape
  // 3rd [] is the xCoord,yCoord pair
  /**
   * Helper function to get only:
   * <li>points</li>
   * <li>parts</li>
   * <li>sub-parts</li>
   * with possible rotation....
   *
   * @throws SeException
   */
  public double[][][] getAllCoords(int rotationFlag) throws SeException {
    int[] allOfPartsNumbers = null;
    int[] allOfSub_partsNumbers = null;
    double[] allOfTheCoords = null;
    int numPointsTotal = 0;
    try {
      final int[] arrayLenOfParts = shape.getNumParts();
      if (!(arrayLenOfParts[0] == 0)) {
        allOfPartsNumbers = new int[arrayLenOfParts[0]];
      }
      if (!(arrayLenOfParts[1] == 0)) {
        allOfSub_partsNumbers = new int[arrayLenOfParts[1]];
      }

      numPointsTotal = getNumPoints(0, 0);
      if (numPointsTotal == 0) {
        throw new SeException(-134, "");
      }
      allOfTheCoords = new double[numPointsTotal * 2]; // [*2] for x,y pairs

      final SgRotationType rotator = new SgRotationType(rotationFlag);

      final SgSimpleShapePoint allOfThePoints[] = new SgSimpleShapePoint[allOfTheCoords.length / 2];
      shape.getAllPoints(rotator, allOfPartsNumbers, allOfSub_partsNumbers, allOfThePoints, null, null);

      // copy it out...
      for (int i = 0, h = 0; (i < allOfThePoints.length) && (h < allOfTheCoords.length); i++, h = h + 2) {
        allOfTheCoords[h] = allOfThePoints[i].getX();
        allOfTheCoords[h + 1] = allOfThePoints[i].getY();
      }
    } catch (SeException se) {
      throw se;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    final int numParts_Subs = allOfPartsNumbers.length;
    int numSub_Subs = 1;
    if (allOfSub_partsNumbers != null) {
      numSub_Subs = allOfSub_partsNumbers.length;
    }

    // now divy it all up into a 3 dimensional array
    final int[] tmparrayPNums = new int[numParts_Subs + 1];
    System.arraycopy(allOfPartsNumbers, 0, tmparrayPNums, 0, numParts_Subs);
    tmparrayPNums[numParts_Subs] = numSub_Subs > 0 ? numSub_Subs : 1;
    final int[] arrayPNums = tmparrayPNums;

    final int[] tmparraySubNums = new int[numSub_Subs + 1];
    if (allOfSub_partsNumbers != null) {
      System.arraycopy(allOfSub_partsNumbers, 0, tmparraySubNums, 0, numSub_Subs);
    }
    tmparraySubNums[numSub_Subs] = numPointsTotal;
    final int[] arraySubNums = tmparraySubNums;

    final double[][][] allCoords = new double[numParts_Subs == 0 ? 1 : numParts_Subs][][];

    int currSub = 0;
    for (int currPart = 0; currPart < allCoords.length; ++currPart) {
      currSub = arrayPNums[currPart]; // index of the first sub_part of this part
      allCoords[currPart] = new double[arrayPNums[currPart + 1] - arrayPNums[currPart]][]; // fill out this dimension
      // alright now for the sub_parts
      for (int currSubIndex = 0; currSubIndex < allCoords[currPart].length; ++currSubIndex) {
        // get the number of points in this current sub
        int sub_start = arraySubNums[currSub + currSubIndex];
        int sub_end = arraySubNums[currSub + currSubIndex + 1];
        int length = sub_end - sub_start;
        allCoords[currPart][currSubIndex] = new double[length * 2]; // [*2] for x,y pairs
        // copy the points over
        System.arraycopy(allOfTheCoords, (sub_start) * 2, allCoords[currPart][currSubIndex], 0, length * 2);
      }
    }
    return allCoords;
  }

  /*
   * METHODS USED FOR ENCODE AND DECODE ***************************************************
   */
  private int swapIntBytes(int i) {
    return ((i & 0xFF) << 24) + ((i & 0xFF00) << 8) + ((i & 0xFF0000) >> 8) + ((i & 0xFF000000) >>> 24);
  }

  private short swapShortBytes(short s) {
    return (short) (((s & 0xFF) << 8) + ((s & 0xFF00) >> 8));
  }

  private int readVarInt() throws IOException {
    return readCheckedVarInt(false);
  }

  // variable length integer: 6 bits plus sign in the first byte, 7 bits in each following byte
  private int readCheckedVarInt(boolean checkLength) throws IOException {

    int l = 6;
    int o = offset;
    int n = buffer[offset] & 0x3F;
    while ((buffer[offset] & 0x80) != 0) {

      if (checkLength && (l > 27)) {
        throw new IOException("Invalid Shape Object");
      }

      ++offset;
      int temp = buffer[offset] & 0x7F;

      if (checkLength && (l == 27) && ((temp & 0xF0) != 0)) {
        throw new IOException("Invalid Shape Object");
      }

      n += temp << l;
      l += 7;
      if (SeException.controlFlag != 0) {
        break;
      }
    }
    if ((buffer[o] & 0x40) != 0) {
      n = -n;
    }
    ++offset;
    return n;
  }

  private long readVarLong() {
    long n;
    int l;
    int o = offset;
    n = buffer[offset] & 0x3FL;
    l = 6;
    while ((buffer[offset] & 0x80) != 0) {
      ++offset;
      n += (long) (buffer[offset] & 0x7F) << l;
      l += 7;
      if (SeException.controlFlag != 0) {
        break;
      }
    }
    if ((buffer[o] & 0x40) != 0) {
      n = -n;
    }
    ++offset;
    return n;
  }

  private void writeVarInt(int n) {
    if (n < 0) {
      buffer[offset] = 0x40;
      n = -n;
    }
    if (n > 0x3F) {
      buffer[offset] |= 0x80;
    }
    buffer[offset] |= n & 0x3F;
    n >>= 6;
    ++offset;
    for (; n > 0; n = n >> 7) {
      if (n > 0x7F) {
        buffer[offset] = (byte) 0x80;
        buffer[offset] |= n & 0x7F;
        if (SeException.controlFlag != 0) {
          buffer[offset] = (byte) n;
        }
      } else {
        buffer[offset] = (byte) n;
      }
      ++offset;
      if (SeException.controlFlag != 0) {
        break;
      }
    }
  }

  private void writeVarLong(long n) {
    if (n < 0) {
      buffer[offset] = 0x40;
      n = -n;
    }
    if (n > 0x3F) {
      buffer[offset] |= 0x80;
    }
    buffer[offset] |= n & 0x3F;
    n >>= 6;
    ++offset;
    for (; n > 0; n = n >> 7) {
      if (n > 0x7F) {
        buffer[offset] = (byte) 0x80;
        buffer[offset] |= n & 0x7F;
        if (SeException.controlFlag != 0) {
          buffer[offset] = (byte) n;
        }
      } else {
        buffer[offset] = (byte) n;
      }
      ++offset;
      if (SeException.controlFlag != 0) {
        break;
      }
    }
  }

  private double readReversedDouble(byte[] rDouble) throws IOException {

    final byte rRaw[] = new byte[8];
    rRaw[0] = rDouble[7];
    rRaw[1] = rDouble[6];
    rRaw[2] = rDouble[5];
    rRaw[3] = rDouble[4];
    rRaw[4] = rDouble[3];
    rRaw[5] = rDouble[2];
    rRaw[6] = rDouble[1];
    rRaw[7] = rDouble[0];

    final ByteArrayInputStream baInStream = new ByteArrayInputStream(rRaw);
    final DataInputStream dis = new DataInputStream(baInStream);
    double value = dis.readDouble();
    return value;
  }

  private void writeAnno() throws IOException, SeException {
    final SeShapeAnno theAnno = anno;

    writeVarInt(theAnno.getLevel());
    writeVarInt(theAnno.getSymbol());
    writeVarInt(theAnno.getJustification());

    final ByteArrayOutputStream baOutStream = new ByteArrayOutputStream(8);
    final DataOutputStream dos = new DataOutputStream(baOutStream);

    final ByteArrayOutputStream bufferStream = new ByteArrayOutputStream(buffer.length - offset);
    final DataOutputStream buffDos = new DataOutputStream(bufferStream);
    byte[] bBuffer;

    final SeAnnoData symbolData = theAnno.getSymbolData();

    int symbolDataFlag = 0;
    if (symbolData != null) {
      symbolDataFlag = 1;
    }

    writeVarInt(symbolDataFlag);

    if (symbolDataFlag == 1) {
      buffDos.writeInt(swapIntBytes(symbolData.getFirstValue()));
      buffDos.writeInt(swapIntBytes(symbolData.getSecondValue()));
      short[] s = symbolData.getFirstValues();

      for (byte i = 0; i < 20; ++i) {
        buffDos.writeShort(swapShortBytes(s[i]));
        if (SeException.controlFlag != 0) {
          break;
        }
      }

      s = symbolData.getSecondValues();

      for (byte i = 0; i < 20; ++i) {
        buffDos.writeShort(swapShortBytes(s[i]));
        if (SeException.controlFlag != 0) {
          break;
        }
      }

      dos.writeDouble(symbolData.getFirstDouble());
      buffDos.writeDouble(readReversedDouble(baOutStream.toByteArray()));
      baOutStream.reset();

      dos.writeDouble(symbolData.getSecondDouble());
      buffDos.writeDouble(readReversedDouble(baOutStream.toByteArray()));
      baOutStream.reset();
    }

    dos.writeDouble(theAnno.getHeight());
    buffDos.writeDouble(readReversedDouble(baOutStream.toByteArray()));
    baOutStream.reset();

    dos.writeDouble(theAnno.getGapRatio());
    buffDos.writeDouble(readReversedDouble(baOutStream.toByteArray()));
    baOutStream.reset();

    dos.writeDouble(theAnno.getXOffset());
    buffDos.writeDouble(readReversedDouble(baOutStream.toByteArray()));
    baOutStream.reset();

    dos.writeDouble(theAnno.getYOffset());
    buffDos.writeDouble(readReversedDouble(baOutStream.toByteArray()));
    baOutStream.reset();

    bBuffer = bufferStream.toByteArray();
    System.arraycopy(bBuffer, 0, buffer, offset, bufferStream.size());
    offset += bufferStream.size();

    SeShape points = null;

    points = theAnno.getLeader();
    if (points != null) {
      annoFlags |= 1;
      boolean[] pntsInfo = writePoints(points);

      if (pntsInfo[0]) {
        annoFlags |= 0x2;
      }

      if (pntsInfo[1]) {
        annoFlags |= 0x4;
      }
    }

    points = theAnno.getPlacement();
    if (points != null) {
      annoFlags |= 0x8;
      boolean[] pntsInfo = writePoints(points);

      if (pntsInfo[0]) {
        annoFlags |= 0x10;
      }

      if (pntsInfo[1]) {
        annoFlags |= 0x20;
      }
    }
  }

  private boolean[] writePoints(SeShape points) {
    SDEPoint pnts[];
    boolean pntsInfo[] = new boolean[2];
    int i;

    int shpFlags = points.getShapeFlags();
    writeVarInt(shpFlags);
    pnts = points.getPoints2();
    int numPnts = points.getPointCount();

    writeVarInt(numPnts);

    pntsInfo[0] = false;
    pntsInfo[1] = false;

    if (pnts != null) {
      pntsInfo[0] = pnts[0].is3D();
      pntsInfo[1] = pnts[0].isMeasured();
    }

    // store every point as the difference to its predecessor
    for (i = numPnts - 1; i > 0; --i) {
      long x = pnts[i].getIntX();
      long y = pnts[i].getIntY();
      x = x - pnts[i - 1].getIntX();
      y = y - pnts[i - 1].getIntY();

      pnts[i].setIntX(x);
      pnts[i].setIntY(y);

      if (pntsInfo[0]) {
        x = pnts[i].getIntZ();
        x = x - pnts[i - 1].getIntZ();
        pnts[i].setIntZ(x);
      }

      if (pntsInfo[1]) {
        x = pnts[i].getIntM();
        x = x - pnts[i - 1].getIntM();
        pnts[i].setIntM(x);
      }
      if (SeException.controlFlag != 0) {
        break;
      }
    }

    for (i = 0; i < numPnts; ++i) {
      writeVarLong(pnts[i].getIntX());
      writeVarLong(pnts[i].getIntY());
      if (SeException.controlFlag != 0) {
        break;
      }
    }

    if (pntsInfo[0]) {
      for (i = 0; i < numPnts; ++i) {
        writeVarLong(pnts[i].getIntZ());
        if (SeException.controlFlag != 0) {
          break;
        }
      }
    }
    if (pntsInfo[1]) {
      for (i = 0; i < numPnts; ++i) {
        writeVarLong(pnts[i].getIntM());
        if (SeException.controlFlag != 0) {
          break;
        }
      }
    }

    return pntsInfo;
  }

  private void readPoints(boolean is3D, boolean isM, SeShape points) throws IOException {
    SDEPoint[] pnts = null;
    long x, y, z, m;
    int subPartCount, numPnts, i;

    subPartCount = readVarInt();
    points.setSubPartCount(subPartCount);

    numPnts = readVarInt();
    points.setPartCount(numPnts);

    if (numPnts > 0) {
      pnts = new SDEPoint[numPnts];
    }

    for (i = 0; i < numPnts; ++i) {
      x = readVarLong();
      y = readVarLong();

      pnts[i] = new SDEPoint();

      pnts[i].setIntX(x);
      pnts[i].setIntY(y);
      if (SeException.controlFlag != 0) {
        break;
      }
    }

    if (is3D) {
      for (i = 0; i < numPnts; ++i) {
        z = readVarLong();
        pnts[i].setIntZ(z);
        if (SeException.controlFlag != 0) {
          break;
        }
      }
    }

    if (isM) {
      for (i = 0; i < numPnts; ++i) {
        m = readVarLong();
        pnts[i].setIntM(m);
        if (SeException.controlFlag != 0) {
          break;
        }
      }
    }

    // turn the stored differences back into absolute values
    for (i = 1; i < numPnts; ++i) {
      x = pnts[i - 1].getIntX();
      y = pnts[i].getIntX();
      y += x;

      x = pnts[i - 1].getIntY();
      z = pnts[i].getIntY();
      z += x;

      pnts[i].setIntX(y);
      pnts[i].setIntY(z);

      if (is3D) {
        x = pnts[i - 1].getIntZ();
        y = pnts[i].getIntZ();
        y += x;

        pnts[i].setIntZ(y);
      }

      if (isM) {
        x = pnts[i - 1].getIntM();
        y = pnts[i].getIntM();
        y += x;

        pnts[i].setIntM(y);
      }

      if (SeException.controlFlag != 0) {
        break;
      }
    }

    points.setPoints(pnts);
  }

  private void readAnno(boolean encoding) throws IOException, SeException {
    SeShapeAnno theAnno;
    SeAnnoData aData;
    byte[] bufData = new byte[8];

    if (annoSet) {
      try {
        int i, symbolDataFlag;
        theAnno = new SeShapeAnno();
        theAnno.setText(text);

        theAnno.setLevel(readCheckedVarInt(false));
        theAnno.setSymbol(readCheckedVarInt(false));
        theAnno.setJustification(readCheckedVarInt(false));
        symbolDataFlag = readCheckedVarInt(false);
        aData = theAnno.getSymbolData();
        ByteArrayInputStream baInStream = new ByteArrayInputStream(buffer, offset, buffer.length - offset);
        DataInputStream dis = new DataInputStream(baInStream);
        if (symbolDataFlag == 1) {
          if (aData == null) {
            aData = new SeAnnoData();
          }
          aData.setFirstValue(swapIntBytes(dis.readInt()));
          aData.setSecondValue(swapIntBytes(dis.readInt()));
          offset += 8;
          short[] values, valuesOne;

          values = new short[20];
          valuesOne = new short[20];

          for (i = 0; i < 20; ++i) {
            values[i] = swapShortBytes(dis.readShort());
            if (SeException.controlFlag != 0) {
              break;
            }
          }

          for (i = 0; i < 20; ++i) {
            valuesOne[i] = swapShortBytes(dis.readShort());
            if (SeException.controlFlag != 0) {
              break;
            }
          }

          aData.setFirstValues(values);
          aData.setSecondValues(valuesOne);
          offset += 80;

          dis.read(bufData, 0, 8);
          aData.setFirstDouble(readReversedDouble(bufData));
          offset += 8;

          dis.read(bufData, 0, 8);
          aData.setSecondDouble(readReversedDouble(bufData));
          offset += 8;

          theAnno.setSymbolData(aData);
        } else if (aData != null) {
          theAnno.setSymbolData(null);
        }

        dis.read(bufData, 0, 8);
        theAnno.setHeight(readReversedDouble(bufData));
        offset += 8;

        dis.read(bufData, 0, 8);
        theAnno.setGapRatio(readReversedDouble(bufData));
        offset += 8;

        dis.read(bufData, 0, 8);
        theAnno.setXOffset(readReversedDouble(bufData));
        offset += 8;

        dis.read(bufData, 0, 8);
        theAnno.setYOffset(readReversedDouble(bufData));
        offset += 8;

        SeShape points;
        boolean is3D = false, isM = false;
        if ((annoFlags & 0x1) != 0) {
          if ((annoFlags & 0x2) != 0) {
            is3D = true;
          }

          if ((annoFlags & 0x4) != 0) {
            isM = true;
          }

          points = new SeShape();
          points.setSgShape(SgShape.create(shape.getCoordRef()));
          readPoints(is3D, isM, points);
          theAnno.setLeader(points);
          if (SeException.controlFlag != 0) {
            theAnno.setLeader(null);
          }
        } else {
          theAnno.setLeader(null);
        }

        is3D = false;
        isM = false;
        if ((annoFlags & 0x8) != 0) {
          if ((annoFlags & 0x10) != 0) {
            is3D = true;
          }

          if ((annoFlags & 0x20) != 0) {
            isM = true;
          }

          points = new SeShape();
          points.setSgShape(SgShape.create(shape.getCoordRef()));
          readPoints(is3D, isM, points);
          theAnno.setPlacement(points);
          if (SeException.controlFlag != 0) {
            theAnno.setPlacement(null);
          }
        } else {
          theAnno.setPlacement(null);
        }

        anno = theAnno;
      } catch (SgException sge) {
        throw new IOException();
      }
    } else {
      if (encoding) {
        int cLevel, cSymbol, cJust;
        int iDataFlag;

        // skip the annotation data
        cLevel = readCheckedVarInt(false);
        cSymbol = readCheckedVarInt(false);
        cJust = readCheckedVarInt(false);
        iDataFlag = readCheckedVarInt(false);

        if (iDataFlag == 1) {
          offset += 8;
          offset += 80;

          offset += 16;
        }

        offset += 32;

        // skip the leader and placement points
        if ((annoFlags & 0x1) != 0) {
          readPoints((annoFlags & 0x2) != 0, (annoFlags & 0x4) != 0, new SeShape());
        }
        if ((annoFlags & 0x8) != 0) {
          readPoints((annoFlags & 0x10) != 0, (annoFlags & 0x20) != 0, new SeShape());
        }
      }
    }
  }

  void encode(int fields) throws IOException, SeException {
    int i;
    long x, y, z, m;
    flags = 0;
    annoFlags = 0;
    try {
      SDEPoint[] pnts = getPoints2();
      int numPnts = getPointCount();
      boolean is3D = false, isM = false;
      if (pnts != null) {
        is3D = pnts[0].is3D();
        isM = pnts[0].isMeasured();
      }
      // store every point as the difference to its predecessor
      for (i = numPnts - 1; i > 0; --i) {
        x = pnts[i].getIntX();
        y = pnts[i].getIntY();
        x = x - pnts[i - 1].getIntX();
        y = y - pnts[i - 1].getIntY();

        pnts[i].setIntX(x);
        pnts[i].setIntY(y);

        if (is3D) {
          z = pnts[i].getIntZ();
          z = z - pnts[i - 1].getIntZ();
          pnts[i].setIntZ(z);
        }
        if (isM) {
          m = pnts[i].getIntM();
          m = m - pnts[i - 1].getIntM();
          pnts[i].setIntM(m);
        }
        if (SeException.controlFlag != 0) {
          break;
        }
      }
      offset = 8;
      for (i = 0; i < numPnts; ++i) {
        writeVarLong(pnts[i].getIntX());
        writeVarLong(pnts[i].getIntY());
        if (SeException.controlFlag != 0) {
          break;
        }
      }
      if (is3D) {
        if ((fields & 0x10000) > 0) {
          flags |= 1;
          for (i = 0; i < numPnts; ++i) {
            writeVarLong(pnts[i].getIntZ());
            if (SeException.controlFlag != 0) {
              break;
            }
          }
        }
      }
      if (isM) {
        if ((fields & 0x80000) > 0) {
          flags |= 2;
          for (i = 0; i < numPnts; ++i) {
            writeVarLong(pnts[i].getIntM());
            if (SeException.controlFlag != 0) {
              break;
            }
          }
        }
      }
      if (annoSet) {
        if ((fields & 0x200000) > 0) {
          flags |= 4;
          writeAnno();
        }
      }
      if (cadSet) {
        if ((fields & 0x400000) > 0) {
          flags |= 8;
          writeVarInt(cad.getDataLength());
          if (cad.getDataLength() > 0)
            System.arraycopy(cad.getData(), 0, buffer, offset, cad.getDataLength());
          offset += cad.getDataLength();
        }
      }
      int cflags = 0;
      if (SgShapeAccessor.hasExtraFlags(shape)) {
        flags |= 16;
        cflags = SgShapeAccessor.getExtraFlags(shape);
      }
      int tmpBuff = offset - 8;
      if (tmpBuff < 0) {
        throw new IOException("Invalid Shape Object");
      }
      // header: data length at 0, flags at 5, annotation flags at 6, extra flags at 7
      offset = 0;
      writeVarInt(tmpBuff);
      offset = 5;
      writeVarInt(flags);
      offset = 6;
      writeVarInt(annoFlags);
      offset = 7;
      buffer[offset] = (byte) cflags;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  void decode(boolean encoding) throws IOException, SeException {

    // encoded data length (offset 0)
    readCheckedVarInt(false);
    offset = 5; // flags from encode
    flags = readCheckedVarInt(false);
    offset = 6; // flags to know what type of data is written out
    annoFlags = readCheckedVarInt(false);
    offset = 8;

    long x, y; // read the next two longs from the buffer
    int numPnts = getPointCount();
    long z = 0, m = 0;

    SDEPoint[] pnts = null;

    if (numPnts > 0) {
      pnts = new SDEPoint[numPnts];
    }

    for (int i = 0; i < numPnts; ++i) {
      x = readVarLong();
      y = readVarLong();

      pnts[i] = new SDEPoint();
      pnts[i].setIntX(x);
      pnts[i].setIntY(y);
      if (SeException.controlFlag != 0) {
        break;
      }
    }
    boolean is3D = false;

    if ((flags & 1) != 0) {
      is3D = true;
    }

    boolean isM = false;

    if ((flags & 2) != 0) {
      isM = true;
    }

    boolean isCad = false;

    if (((flags & 8) != 0) && !encoding) {
      isCad = true;
    }

    boolean isAnno = false;

    if (((flags & 4) != 0) && !encoding) {
      isAnno = true;
    }

    if (is3D) {
      for (int i = 0; i < numPnts; ++i) {
        z = readVarLong();
        pnts[i].setIntZ(z);
        if (SeException.controlFlag != 0) {
          break;
        }
      }
    }

    if (isM) {
      for (int i = 0; i < numPnts; ++i) {
        m = readVarLong();
        pnts[i].setIntM(m);
        if (SeException.controlFlag != 0) {
          break;
        }
      }
    }

    // re-offset the cooridnates for the shape
    for (int i = 1; i < numPnts; ++i) {
      x = pnts[i - 1].getIntX();
      y = pnts[i].getIntX();
      y += x;

      x = pnts[i - 1].getIntY();
      z = pnts[i].getIntY();
      z += x;

      pnts[i].setIntX(y);
      pnts[i].setIntY(z);

      if (is3D) {
        x = pnts[i - 1].getIntZ();
        y = pnts[i].getIntZ();
        y += x;

        pnts[i].setIntZ(y);
      }

      if (isM) {
        x = pnts[i - 1].getIntM();
        y = pnts[i].getIntM();
        y += x;

        pnts[i].setIntM(y);
      }
      if (SeException.controlFlag != 0) {
        break;
      }
    }

    setPoints(pnts);

    if (isAnno) {
      readAnno(isCad);
      if (SeException.controlFlag != 0) {
        annoSet = false;
      }
    } else {
      annoSet = false;
    }

    if (isCad) {
      int cadBufLen;
      cadBufLen = readCheckedVarInt(false);
      if ((cadBufLen < 0) || (cadBufLen > buffer.length - offset)) {
        throw new IOException("Invalid Shape Object");
      }
      if (cad == null) {
        cad = new SeShapeCad();
      }
      cad.setDataLength(cadBufLen);
      byte[] cadBuf = cad.getData();
      if ((cadBuf == null) || (cadBuf.length < cadBufLen)) {
        cadBuf = new byte[cadBufLen];
      }
      ByteArrayInputStream baInStream = new ByteArrayInputStream(buffer, offset, buffer.length - offset);
      DataInputStream dis = new DataInputStream(baInStream);
      dis.read(cadBuf, 0, cadBufLen);
      cad.setData(cadBuf);
      if (SeException.controlFlag != 0) {
        cadSet = false;
      }
    } else {
      cadSet = false;
    }
    if ((flags & 16) != 0) {

      offset = 7;
      int cflags = readCheckedVarInt(false);
      try {
        setFlagsInternal(cflags << 8);
      } catch (SgException e) {
        // ignored
      }
    }

  }

  void write(SeDataOutput out, int fields) throws IOException {
    int i;
    try {
      out.writeInt(shape.getFid());
      out.writeInt(SgShapeAccessor.getPointCount(shape));
      out.writeInt(shape.getType());
      if (annoSet) {
        String raText = anno.getText();
        out.writeInt(raText.length());
        out.writeString(raText);
        if (SeException.controlFlag != 0 && text != null) {
          out.writeInt(text.length());
          out.writeString(text);
        }
      } else if (text != null) {
        out.writeInt(text.length());
        out.writeString(text);
      }
      i = computeDataLength();
      out.writeInt(i);
      out.writeBytes(buffer, 0, i);
    } catch (SgException sge) {
      throw new IOException();
    }
  }

  void read(SeDataInput in, int fields) throws IOException {
    int length;
    byte[] buf = null;
    try {
      SgShapeAccessor.setFid(shape, in.readInt());// int fid
      SgShapeAccessor.setPointCount(shape, in.readInt());// int ptcnt
      SgShapeAccessor.setRawType(shape, in.readInt());// type
      if (annoSet) {
        in.readInt();
        text = in.readString();
      }
      length = in.readInt(); // length of the buffer
      if (length < 0) {
        throw new IOException("Invalid Shape Object");
      }

      // Create the buffers
      buf = new byte[length];
      buffer = new byte[length];
      offset = 0;
      in.readBlock(buf, length).read(buffer, 0, length);

    } catch (SgException sge) {
      throw new IOException();
    }
  }

  /*
   * END READ/WRITE DETAILS *******************
   */

  int estimateSize(int constraints) {
    int x = 0;
    x += 16; // 4 ints

    if (buffer != null) {
      x += buffer.length;
    }
    if (annoSet) {
      x += 4;
      if (text != null) {
        x += PacketStream.computeWireSize(text);
      }
    }
    return x;
  }

  void readFrom(SeDataInput in) throws IOException {
    int length;
    byte[] buf = null;
    try {
      SgShapeAccessor.setFid(shape, in.readInt());// int fid
      SgShapeAccessor.setPointCount(shape, in.readInt());// int ptcnt
      SgShapeAccessor.setRawType(shape, in.readInt());// type

      length = in.readInt(); // length of the buffer
      if (length < 0) {
        throw new IOException("Invalid Shape Object");
      }

      // Create the buffers
      buf = new byte[length];
      buffer = new byte[length];
      offset = 0;
      in.readBlock(buf, length).read(buffer, 0, length);
      if (annoSet) {
        text = in.readString();
      }
      return;
    } catch (SgException sge) {
      throw new IOException();
    }
  }

  void writeTo(SeDataOutput out) throws IOException {
    int i;
    try {
      out.writeInt(shape.getFid());
      out.writeInt(getPointCount());
      out.writeInt(shape.getType());

      i = computeDataLength();
      out.writeInt(i);
      out.writeBytes(buffer, 0, i);

      if (annoSet) {
        out.writeString(anno.getText());
        if (SeException.controlFlag != 0 && text != null) {
          out.writeString(text);
        }
      } else if (text != null) {
        out.writeString(text);
      }
    } catch (SgException sge) {
      throw new IOException();
    }
  }

  void writeIntCoords(SeDataOutput out) throws IOException, SeException {
    try {
      out.writeInt(shape.getLayerId());
      out.writeInt(shape.getFid());
      final int num_coords = SgShapeAccessor.getPointCount(shape);
      out.writeInt(num_coords);
      out.writeInt(shape.getType());
      out.writeInt((int) SgShapeAccessor.getMinX(shape));
      out.writeInt((int) SgShapeAccessor.getMinY(shape));
      out.writeInt((int) SgShapeAccessor.getMaxX(shape));
      out.writeInt((int) SgShapeAccessor.getMaxY(shape));
      out.writeInt((int) SgShapeAccessor.getMinZ(shape));
      out.writeInt((int) SgShapeAccessor.getMaxZ(shape));
      out.writeInt((int) SgShapeAccessor.getMinM(shape));
      out.writeInt((int) SgShapeAccessor.getMaxM(shape));
      out.writeDouble(SgShapeAccessor.getArea(shape));
      out.writeDouble(SgShapeAccessor.getLength(shape));
      out.writeInt(1);
      int zFlag = is3D() ? 1 : 0;
      if (SeException.controlFlag != 0) {
        zFlag = 0;
      }
      out.writeInt(zFlag);

      int mFlag = isMeasured() ? 1 : 0;
      if (SeException.controlFlag != 0) {
        mFlag = 0;
      }
      out.writeInt(mFlag);

      if (getCoordRef() != null) {
        out.writeInt(1);
        if (SeException.controlFlag != 0) {
          out.writeInt(0);
        }
      } else {
        out.writeInt(0);
      }

      if (num_coords > 0) {
        long[] partsAndSubs = getPartInfo();
        int ii = 0;
        for (; ii < partsAndSubs.length; ii += 2) {
          out.writeInt((int) partsAndSubs[ii]);
          out.writeInt((int) partsAndSubs[ii + 1]);
          if (SeException.controlFlag != 0) {
            break;
          }
        }

        if (zFlag == 1) {
          partsAndSubs = getZValues();
          ii = 0;
          for (; ii < partsAndSubs.length; ++ii) {
            out.writeInt((int) partsAndSubs[ii]);
            if (SeException.controlFlag != 0) {
              break;
            }
          }
        }

        if (mFlag == 1) {
          partsAndSubs = getMValues();

          for (ii = 0; ii < partsAndSubs.length; ++ii) {
            out.writeInt((int) partsAndSubs[ii]);
            if (SeException.controlFlag != 0) {
              break;
            }
          }
        }
      }

    } catch (SgException sge) {
      try {
        throwForErrorCode(sge.getCode());
      } catch (SeException e) {
        throw new IOException(e.getMessage());
      }
    }
  }

  void writeDoubleCoords(SeDataOutput out) throws IOException {
    try {
      out.writeInt(shape.getLayerId());
      out.writeInt(shape.getFid());
      final int num_coords = SgShapeAccessor.getPointCount(shape);
      out.writeInt(num_coords);
      out.writeInt(shape.getType());
      out.writeLong(SgShapeAccessor.getMinX(shape));
      out.writeLong(SgShapeAccessor.getMinY(shape));
      out.writeLong(SgShapeAccessor.getMaxX(shape));
      out.writeLong(SgShapeAccessor.getMaxY(shape));
      out.writeLong(SgShapeAccessor.getMinZ(shape));
      out.writeLong(SgShapeAccessor.getMaxZ(shape));
      out.writeLong(SgShapeAccessor.getMinM(shape));
      out.writeLong(SgShapeAccessor.getMaxM(shape));
      out.writeDouble(SgShapeAccessor.getArea(shape));
      out.writeDouble(SgShapeAccessor.getLength(shape));

      out.writeInt(1);
      int zFlag = shape.is3D() ? 1 : 0;
      if (SeException.controlFlag != 0) {
        zFlag = 0;
      }
      out.writeInt(zFlag);

      int mFlag = shape.isMeasured() ? 1 : 0;
      if (SeException.controlFlag != 0) {
        mFlag = 0;
      }
      out.writeInt(mFlag);

      if (shape.getCoordRef() != null) {
        out.writeInt(1);
        if (SeException.controlFlag != 0) {
          out.writeInt(0);
        }
      } else {
        out.writeInt(0);
      }

      out.writeInt(SgShapeAccessor.getShortAttribute(shape));
      if (num_coords > 0) {
        long[] partsAndSubs = SgShapeAccessor.getCoordinates(shape);
        int ii = 0;
        for (; ii < partsAndSubs.length; ii += 2) {
          out.writeLong(partsAndSubs[ii]);
          out.writeLong(partsAndSubs[ii + 1]);
          if (SeException.controlFlag != 0) {
            break;
          }
        }

        if (zFlag == 1) {
          partsAndSubs = SgShapeAccessor.getZValues(shape);
          ii = 0;
          for (; ii < partsAndSubs.length; ++ii) {
            out.writeLong(partsAndSubs[ii]);
            if (SeException.controlFlag != 0) {
              break;
            }
          }
        }

        if (mFlag == 1) {
          partsAndSubs = SgShapeAccessor.getMValues(shape);

          for (ii = 0; ii < partsAndSubs.length; ++ii) {
            out.writeLong(partsAndSubs[ii]);
            if (SeException.controlFlag != 0) {
              break;
            }
          }
        }
      }

    } catch (SgException sge) {
      try {
        throwForErrorCode(sge.getCode());
      } catch (SeException e) {
        throw new IOException(e.getMessage());
      }
    }
  }

  void writeWithRef(SeDataOutput out, int type) throws IOException {
    try {
      // servers before version 89001 take integer coordinates
      if (serverVersion < 89001) {
        writeIntCoords(out);
        if (SeException.controlFlag != 0) {
          writeDoubleCoords(out);
        }
      } else {
        writeDoubleCoords(out);
      }
      SeCoordinateReference cr = new SeCoordinateReference();
      cr.setCoordRef(shape.getCoordRef());
      out.writeCoordRef(cr, type);

    } catch (SgException sge) {
      throw new IOException(sge.getMessage());
    } catch (SeException sge) {
      throw new IOException(sge.getMessage());
    }

  }

  int computeSize() throws SeException {
    int x = 0;
    try {
      x = computeDataLength();
    } catch (IOException e) {
      throw new SeException(-1, e.getMessage());
    }
    x += 20; // 5 * 4 integers

    if (annoSet) {

      String theString = anno.getText();
      if (theString != null) {
        x += (theString.length() + 4 + 4);
      }
    }

    return x;
  }

  int computeDataLength() throws IOException {
    int x = 0;
    if (buffer == null) {
      // do nothing length = 0
    } else {
      offset = 0;
      x = readVarInt();
      x = x + 8; // include the 8 header bytes
    }
    return x;
  }

  public String toString() {
    final StringBuffer myString = new StringBuffer();
    try {
      myString.append("fid:" + shape.getFid() + ",");
      myString.append("numOfPts:" + shape.getNumPoints(0, 0) + ",");

      int whatType = shape.getType();

      myString.append("Shape Type:");
      switch (whatType) {
      case 0: {
        myString.append("Nil,");
        break;
      }
      case 1: {
        myString.append("Point,");
        break;
      }
      case 2: {
        myString.append("Line,");
        break;
      }
      case 4: {
        myString.append("Simple Line,");
        break;
      }
      case 8: {
        myString.append("Polygon,");
        break;
      }

      case 257: {
        myString.append("Multi Point,");
        break;
      }
      case 258: {
        myString.append("Multi Line,");
        break;
      }
      case 260: {
        myString.append("Multi Simple Line,");
        break;
      }
      case 264: {
        myString.append("Multi Polygon,");
        break;
      }
      } // end switch
      myString.append("Layer Id:" + getLayerId() + ";");
    } // end try
    catch (SgException sge) {
    }
    return new String(myString);
  }

  SgShape getSgShape() {
    return shape;
  }

  void setSgShape(SgShape inShape) {
    this.shape = inShape;
  }

  // override Object clone
  public Object clone() throws CloneNotSupportedException {
    SeShape newShape = null;

    newShape = (SeShape) super.clone();

    try {
      if (shape != null) {
        newShape.setSgShape(shape.duplicate());
      }

      if (cad != null) {
        newShape.setCad((SeShapeCad) cad.duplicate());
      }

      if (anno != null) {
        newShape.setAnno((SeShapeAnno) anno.duplicate());
      }

    } catch (SgException sge) {
      throw new CloneNotSupportedException();
    } catch (SeException sge) {
      throw new CloneNotSupportedException();
    }

    return newShape;
  }

  public SeShape[] findAlong(double tolerance) throws SeException {
    SeShape[] siblings = null;
    try {
      SgShape[] foundShapes = shape.findAlong(tolerance);
      if (foundShapes == null) {
        return null;
      }
      int ms = foundShapes.length;
      siblings = new SeShape[ms];
      for (int i = 0; i < ms; i++) {
        siblings[i] = new SeShape();
        siblings[i].setSgShape(foundShapes[i]);
      }
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return siblings;
  }

  public SeShape[] findBetween(double startVertex, double endVertex) throws SeException {
    SeShape[] siblings = null;
    try {
      SgShape[] foundShapes = shape.findBetween(startVertex, endVertex);
      if (foundShapes == null) {
        return null;
      }
      int ms = foundShapes.length;
      siblings = new SeShape[ms];
      for (int i = 0; i < ms; i++) {
        siblings[i] = new SeShape();
        siblings[i].setSgShape(foundShapes[i]);
      }

    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return siblings;
  }

  public boolean isContaining(SeShape otherShape) throws SeException {
    boolean isIt = false;
    if (otherShape == null) {
      throw new SeException(-134, "");
    }
    try {
      isIt = SgShape.isContaining(shape, otherShape.getSgShape());
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return isIt;
  }

  public boolean isCrossing(SeShape otherShape) throws SeException {
    boolean isIt = false;
    if (otherShape == null) {
      throw new SeException(-134, "");
    }
    try {
      isIt = SgShape.isCrossing(shape, otherShape.getSgShape());
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return isIt;
  }

  public boolean isDisjoint(SeShape otherShape) throws SeException {
    boolean isIt = false;
    if (otherShape == null) {
      throw new SeException(-134, "");
    }
    try {
      isIt = SgShape.isDisjoint(shape, otherShape.getSgShape());
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return isIt;
  }

  public boolean isEqual(SeShape otherShape) throws SeException {
    boolean isIt = false;

    if (otherShape == null) {
      throw new SeException(-134, "");
    }

    try {
      isIt = SgShape.isEqual(shape, otherShape.getSgShape());
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return isIt;
  }

  public boolean isLine() throws SeException {
    boolean isIt = false;
    try {
      isIt = shape.getType() == 2 || shape.getType() == 258;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return isIt;
  }

  public boolean isMeasured() throws SeException {
    boolean isIt = false;
    try {
      isIt = shape.isMeasured();
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return isIt;
  }

  public boolean isMultiPart() throws SeException {
    boolean isIt = false;
    try {
      isIt = (shape.getType() == 256) || shape.getType() == 257 || shape.getType() == 258 || shape.getType() == 260
             || shape.getType() == 264;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return isIt;
  }

  public boolean isNil() throws SeException {
    boolean isIt = false;
    try {
      isIt = shape.getType() == 0;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return isIt;
  }

  public boolean isOverlapping(SeShape otherShape) throws SeException {
    boolean isIt = false;
    if (otherShape == null) {
      throw new SeException(-134, "");
    }
    try {
      isIt = SgShape.isOverlapping(shape, otherShape.shape);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return isIt;
  }

  public boolean isPoint() throws SeException {
    boolean isIt = false;
    try {
      isIt = shape.getType() == 1 || shape.getType() == 257;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return isIt;
  }

  public boolean isPolygon() throws SeException {
    boolean isIt = false;
    try {
      isIt = shape.getType() == 8 || shape.getType() == 264;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return isIt;
  }

  public boolean isSimpleLine() throws SeException {
    boolean isIt = false;
    try {
      isIt = shape.getType() == 4 || shape.getType() == 260;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return isIt;
  }

  public boolean is3D() throws SeException {
    boolean isIt = false;
    try {
      isIt = shape.is3D();
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return isIt;
  }

  public boolean isTouching(SeShape otherShape) throws SeException {
    boolean isIt = false;
    if (otherShape == null) {
      throw new SeException(-134, "");
    }
    try {
      isIt = SgShape.isTouching(shape, otherShape.getSgShape());
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return isIt;
  }

  public boolean isWithin(SeShape otherShape) throws SeException {
    boolean isIt = false;
    if (otherShape == null) {
      throw new SeException(-134, "");
    }
    try {
      isIt = SgShape.isWithin(shape, otherShape.getSgShape());
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return isIt;
  }

  boolean is32BitSafe() throws SeException {
    boolean isIt = false;
    try {
      isIt = shape.is32BitSafe();
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return isIt;
  }

  short getShortAttribute() throws SeException {
    short numShapes = 0;
    try {
      numShapes = SgShapeAccessor.getShortAttribute(shape);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return numShapes;
  }

  void verifyShape() throws SeException {
    try {
      SgShape.verify(shape);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  // simple: sg verifies a copy of the shape without error
  boolean isSimple() {
    try {
      SgShape.verify(shape.duplicate());
    } catch (SgException sge) {
      return false;
    }
    return true;
  }

  // clears the read-only bit (0x40) of the shape state
  void resetState() throws SeException {
    try {
      shape.setReadOnly(false);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  public void makeNil() throws SeException {
    try {
      shape.makeNil();
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
  }

  public long findRelation(SeShape otherShape) throws SeException {

    long thisLong = 0;
    if (otherShape == null) {
      throw new SeException(-134, "");
    }
    try {
      thisLong = SgShape.findRelation(shape, otherShape.shape);
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return thisLong;
  }

  public SeShape[] overlay(SeShape otherShape) throws SeException {
    SeShape thisShapes[] = null;
    int n;
    try {
      SgShape otherSgShape = null;
      SgShape sgShape = shape;
      otherSgShape = otherShape.getSgShape();
      ArrayList theArrayList = (ArrayList) SgShape.overlay(sgShape, otherSgShape);
      // the first entry holds the number of overlay shapes
      int count = ((Integer) theArrayList.get(0)).intValue();
      n = count == 0 ? 3 : count + 2;
      thisShapes = new SeShape[n];
      int index;
      for (index = 0; index < n; ++index) {
        thisShapes[index] = new SeShape();
        if (SeException.controlFlag != 0) {
          break;
        }
      }
      thisShapes[0].setSgShape((SgShape) theArrayList.get(1));
      thisShapes[1].setSgShape((SgShape) theArrayList.get(2));
      if (count > 0) {
        // handle the overlay array
        SgShape newShapes[] = (SgShape[]) theArrayList.get(3);
        int sgCount = newShapes.length;
        if (sgCount > 0) {
          // copy out the SeShapes for the returned SgShapes
          for (int jj = 0; jj < sgCount; ++jj) {
            thisShapes[jj + 2] = new SeShape();
            thisShapes[jj + 2].setSgShape(newShapes[jj]);
          }
        }
        return thisShapes;
      }
      thisShapes[2] = new SeShape();
      thisShapes[2].setSgShape(SgShape.create(shape.getCoordRef()));
      return thisShapes;
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return thisShapes;
  }

  public SeShape[] intersect(SeShape otherShape) throws SeException {
    SeShape siblings[] = null;
    try {
      SgShape otherSgShape = null;
      SgShape sgShape = shape;
      otherSgShape = otherShape.getSgShape();
      final SgShape[] newShapes = SgShape.intersect(sgShape, otherSgShape);
      int sgCount = newShapes.length;
      if (sgCount > 0) {
        siblings = new SeShape[newShapes.length];
        for (int i = 0; i < newShapes.length; ++i) {
          siblings[i] = new SeShape();
          siblings[i].setSgShape(newShapes[i]);
          if (SeException.controlFlag != 0) {
            break;
          }
        }
      }
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return siblings;
  }

  public SeShape difference(SeShape otherShape) throws SeException {
    SeShape siblings = null;
    try {
      siblings = new SeShape();
      siblings.setSgShape(SgShape.difference(shape, otherShape.getSgShape()));
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return siblings;
  }

  public SeShape symmetricalDifference(SeShape otherShape) throws SeException {
    SeShape siblings = new SeShape();
    try {
      siblings.setSgShape(SgShape.symmetricalDifference(shape, otherShape.getSgShape()));
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return siblings;
  }

  public SeShape union(SeShape otherShape) throws SeException {
    SeShape siblings = new SeShape();
    try {
      siblings.setSgShape(SgShape.union(shape, otherShape.shape));
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }
    return siblings;
  }

  public SeShape clip(SeExtent extent) throws SeException {
    SeShape clippedShape = null;

    try {
      clippedShape = new SeShape();
      final SgShapeEnvelope sgEnvelope = new SgShapeEnvelope(extent.getMinX(), extent.getMinY(), extent.getMaxX(), extent.getMaxY());
      clippedShape.setSgShape(shape.clip(sgEnvelope));
      if (annoSet) {
        clippedShape.anno = (SeShapeAnno) anno.duplicate();
        clippedShape.annoSet = true;
      }
    } catch (SgException sge) {
      throwForErrorCode(sge.getCode());
    }

    return clippedShape;
  }

  void reserveData(int fields) throws SeException {

    SeShapeAnno leadAnno;
    SeShape points;

    int pc = getPointCount();

    if (annoSet) {
      if ((fields & 0x200000) > 0) {

        leadAnno = anno;
        points = leadAnno.getLeader();

        if (points != null) {
          pc += points.getPointCount();
          if (points.is3D()) {
            fields |= 0x10000;
          }
          if (points.isMeasured()) {
            fields |= 0x80000;
          }

        }

        points = leadAnno.getPlacement();
        if (points != null) {
          pc += points.getPointCount();

          if (points.is3D()) {
            fields |= 0x10000;
          }
          if (points.isMeasured()) {
            fields |= 0x80000;

          }
        }
      }
    }

    allocateData(pc, fields, true);
  }

  void allocateData(int npts, int fields, boolean is32bitSafe) throws SeException {

    int nSize;

    if (is32bitSafe) {

      if ((fields & 0x10000) > 0) {
      }

      if ((fields & 0x80000) > 0) {
      }
    }

    nSize = npts * 2 * 10; // Space for X and Y values

    if ((fields & 0x10000) > 0) {
      nSize += npts * 10;
    }

    if ((fields & 0x80000) > 0) {
      nSize += npts * 10;
    }

    if ((fields & 0x200000) > 0) {
      nSize += 112;
      SeAnnoData symbolData = null;
      if (anno != null) {
        symbolData = anno.getSymbolData();
      }
      if (symbolData != null) {
        nSize += 28;
      }
    }

    if ((fields & 0x400000) > 0) {
      if (cad != null)
        nSize += cad.getDataLength();
      nSize += 5;
    }

    nSize += 8; // header bytes of the encoded data

    buffer = new byte[nSize];

  }

  void markAnnoSet() {
    annoSet = true;
  }

  void markCadSet() {
    cadSet = true;
  }

  void ensureText() {
    if (text == null) {
      text = new String("");
    }
  }

  // maps an SgException code to the matching SeException code
  static void throwForErrorCode(int err) throws SeException {
    new SeError();
    switch (err) {
    case -2999:
      throw new SeException(-83, "");
    case -2049:
      throw new SeException(-217, "");
    case -2048:
      throw new SeException(-208, "");
    case -2047:
      throw new SeException(-205, "");
    case -2046:
      throw new SeException(-204, "");
    case -2045:
      throw new SeException(-207, "");
    case -2044:
      throw new SeException(-206, "");
    case -2043:
      throw new SeException(-197, "");
    case -2042:
      throw new SeException(-203, "");
    case -2041:
      throw new SeException(-199, "");
    case -2040:
      throw new SeException(-198, "");
    case -2039:
      throw new SeException(-202, "");
    case -2038:
      throw new SeException(-201, "");
    case -2037:
      throw new SeException(-200, "");
    case -2036:
      throw new SeException(-157, "");
    case -2035:
      throw new SeException(-155, "");
    case -2034:
      throw new SeException(-154, "");
    case -2033:
      throw new SeException(-153, "");
    case -2032:
      throw new SeException(-152, "");
    case -2031:
      throw new SeException(-151, "");
    case -2030:
      throw new SeException(-150, "");
    case -2029:
      throw new SeException(-149, "");
    case -2028:
      throw new SeException(-148, "");
    case -2027:
      throw new SeException(-147, "");
    case -2026:
      throw new SeException(-145, "");
    case -2025:
      throw new SeException(-143, "");
    case -2024:
      throw new SeException(-142, "");
    case -2023:
      throw new SeException(-141, "");
    case -2022:
      throw new SeException(-58, "");
    case -2021:
      throw new SeException(-139, "");
    case -2020:
      throw new SeException(-138, "");
    case -2019:
      throw new SeException(-137, "");
    case -2017:
      throw new SeException(-94, "");
    case -2016:
      throw new SeException(-123, "");
    case -2015:
      throw new SeException(-81, "");
    case -2014:
      throw new SeException(-72, "");
    case -2013:
      throw new SeException(-67, "");
    case -2012:
      throw new SeException(-36, "");
    case -2011:
      throw new SeException(-76, "");
    case -2010:
      throw new SeException(-75, "");
    case -2009:
      throw new SeException(-30, "");
    case -2008:
      throw new SeException(-82, "");
    case -2007:
      throw new SeException(-136, "");
    case -2006:
      throw new SeException(-29, "");
    case -2005:
      throw new SeException(-135, "");
    case -2004:
      throw new SeException(-27, "");
    case -2003:
      throw new SeException(-66, "");
    case -2002:
      throw new SeException(-65, "");
    case -2001:
      throw new SeException(-134, "");
    case -2000:
      throw new SeException(-1, "");
    case 0:
      return;
    default:
      throw new SeException(-1, "");
    }
  }

  int getLayerId() throws SgException {
    return shape.getLayerId();

  }

  int getPointCount() {
    int num_points = 0;
    try {
      num_points = SgShapeAccessor.getPointCount(shape);
    } catch (SgException sge) {
      // fall back to 0
    }
    return num_points;
  }

  long[] getPartInfo() throws SgException {
    return SgShapeAccessor.getCoordinates(shape);
  }

  long[] getMValues() throws SgException {
    return SgShapeAccessor.getMValues(shape);
  }

  long[] getZValues() throws SgException {
    return SgShapeAccessor.getZValues(shape);
  }

  void setFlagsInternal(int flags) throws SgException {
    SgShapeAccessor.setExtraFlags(shape, flags);
  }

  void setPartCount(int parts) {
    try {
      SgShapeAccessor.setPointCount(shape, parts);
    } catch (SgException sge) {
      // ignored
    }
  }

  void setSubPartCount(int parts) {
    try {
      SgShapeAccessor.setRawType(shape, parts);
    } catch (SgException sge) {
      // ignored
    }
  }

  int getShapeFlags() {
    int flags = 0;
    try {
      flags = SgShapeAccessor.getRawType(shape);
    } catch (SgException sge) {
      // fall back to 0
    }
    return flags;

  }

  SDEPoint[] getPoints2() {
    SDEPoint pnts[] = null;
    try {
      SgSimpleIntPoint points[] = SgShapeAccessor.getIntPoints(shape);

      if ((points == null) || (points.length <= 0)) {
        return null;
      }

      pnts = new SDEPoint[SgShapeAccessor.getPointCount(shape)];
      long[] zValues = SgShapeAccessor.getZValues(shape);
      long[] mValues = SgShapeAccessor.getMValues(shape);
      boolean is3D = false;
      boolean isM = false;

      if ((zValues != null) && (zValues.length > 0)) {
        is3D = true;
      }

      if ((mValues != null) && (mValues.length > 0)) {
        isM = true;
      }
      for (int i = 0; i < pnts.length; ++i) {
        pnts[i] = new SDEPoint();
        pnts[i].intPoint = (SgSimpleIntPoint) points[i].clone();
        if (is3D) {
          pnts[i].setIntZ(zValues[i]);
        }

        if (isM) {
          pnts[i].setIntM(mValues[i]);
        }
        if (SeException.controlFlag != 0) {
          break;
        }
      }

    } catch (SgException sge) {
      // return what was read so far
    }

    return pnts;
  }

  void setPoints(SDEPoint pnts[]) {

    int i;

    if (pnts == null) {
      return;
    }

    SgSimpleIntPoint points[] = new SgSimpleIntPoint[pnts.length];
    long zArray[] = null;
    long mArray[] = null;

    if (pnts[0].is3D()) {
      zArray = new long[pnts.length];
    }

    if (pnts[0].isMeasured()) {
      mArray = new long[pnts.length];
    }

    for (i = 0; i < pnts.length; ++i) {
      points[i] = pnts[i].getIntPoint();
      if (pnts[i].is3D()) {
        zArray[i] = pnts[i].getIntZ();
      }

      if (pnts[i].isMeasured()) {
        mArray[i] = pnts[i].getIntM();
      }
      if (SeException.controlFlag != 0) {
        break;
      }
    }

    try {
      SgShapeAccessor.setIntPoints(shape, points);
      if (zArray != null) {
        SgShapeAccessor.setZValues(shape, zArray);
      }
      if (mArray != null) {
        SgShapeAccessor.setMValues(shape, mArray);
      }
    } catch (SgException sge) {
      // ignored
    }

  }

  void changeCoordRefInto(SgShape thisShape, SeCoordinateReference coordRef, PeGeogTransformations geogTransforms, SeShape newShape) throws SgException {
    if (thisShape != null) {
      newShape.setSgShape(thisShape.changeCoordRef(coordRef.getCoordRef(), geogTransforms));
    }
  }

  void updateAnnoGeometry(SeShape cloneShape, SeCoordinateReference coordRef, PeGeogTransformations geogTransforms, SeShape newShape) throws SgException, SeException {

    SgSimpleShapePoint[] points = new SgSimpleShapePoint[2];
    SgSimpleIntPoint[] int_points = new SgSimpleIntPoint[2];

    SgShape thisShape = null;

    // the annotation is anchored at the placement, else at this shape
    if (anno.getPlacement() != null) {
      thisShape = anno.getPlacement().getSgShape();
    } else if (!shape.isNil()) {
      thisShape = shape;
    }

    if (thisShape != null) {

      SgShape.create(SgCoordRef.create());

      newShape.shape.allocate(2, false, false);
      long height = Sgs.valueToSystem(0.0, shape.getCoordRef().getXYUnits(), anno.getHeight());
      SgShapeAccessor.setPointCount(newShape.shape, 2);// 2 points
      SgShapeAccessor.setRawType(newShape.shape, 4);// simple line
      SgShapeAccessor.setStatus(newShape.shape, 0);
      int_points = new SgSimpleIntPoint[2];
      SgSimpleIntPoint intpoints[] = SgShapeAccessor.getIntPoints(thisShape);
      int_points[0] = new SgSimpleIntPoint();
      int_points[0].setX(intpoints[0].getX());
      int_points[0].setY(intpoints[0].getY());
      int_points[1] = new SgSimpleIntPoint();
      int_points[1].setX(intpoints[0].getX());
      int_points[1].setY(intpoints[0].getY() + height);
      SgShapeAccessor.setIntPoints(newShape.shape, int_points);
      newShape.shape.setCoordRef(shape.getCoordRef());
      SgShape tempNewShape = newShape.shape.changeCoordRef(coordRef.getCoordRef(), geogTransforms);
      int num = tempNewShape.getNumPoints(1, 1);

      if (num != 2) {
        throwForErrorCode(-2000);
      }

      ArrayList theArrayList = (ArrayList) tempNewShape.getPoints(1, new SgRotationType(0));
      SgSimpleShapePoint sgPoints[] = (SgSimpleShapePoint[]) theArrayList.get(0);

      // the height is the length of the transformed vertical segment, whatever its direction
      double widthDelta = sgPoints[1].getX() - sgPoints[0].getX();
      double heightDelta = sgPoints[1].getY() - sgPoints[0].getY();
      double adjustedHeight = Math.sqrt(widthDelta * widthDelta + heightDelta * heightDelta);

      cloneShape.anno.setHeight(adjustedHeight);

      if ((anno.getXOffset() != 0.0) || (anno.getYOffset() != 0.0)) {

        long xoffset = Sgs.valueToSystem(0.0, shape.getCoordRef().getXYUnits(), anno.getXOffset());
        long yoffset = Sgs.valueToSystem(0.0, shape.getCoordRef().getXYUnits(), anno.getYOffset());

        SgShapeAccessor.setPointCount(newShape.shape, 2);// 2 points
        SgShapeAccessor.setRawType(newShape.shape, 4);// simple line
        SgShapeAccessor.setStatus(newShape.shape, 0);

        int_points = new SgSimpleIntPoint[2];
        intpoints = SgShapeAccessor.getIntPoints(thisShape);
        int_points[0] = new SgSimpleIntPoint();
        int_points[0].setX(intpoints[0].getX());
        int_points[0].setY(intpoints[0].getY());
        int_points[1] = new SgSimpleIntPoint();
        int_points[1].setX(intpoints[0].getX() + xoffset);
        int_points[1].setY(intpoints[0].getY() + yoffset);
        SgShapeAccessor.setIntPoints(newShape.shape, int_points);

        tempNewShape = newShape.shape.changeCoordRef(coordRef.getCoordRef(), geogTransforms);

        num = tempNewShape.getNumPoints(1, 1);

        if (num != 2) {
          throwForErrorCode(-2000);
        }

        theArrayList = (ArrayList) tempNewShape.getPoints(1, new SgRotationType(0));
        sgPoints = (SgSimpleShapePoint[]) theArrayList.get(0);

        double xDelta, yDelta;

        // the offsets are the components of the transformed offset segment
        xDelta = sgPoints[1].getX() - sgPoints[0].getX();
        yDelta = sgPoints[1].getY() - sgPoints[0].getY();
        cloneShape.anno.setXOffset(xDelta);
        cloneShape.anno.setYOffset(yDelta);
      }
      tempNewShape.free();
    }
  }

}
