/*
 * Holds a multi-part line geometry as flat arrays. Every part's XY vertices sit back to back in
 * points, partStarts gives each part's first index, and zValues and mValues run parallel to points
 * when present and are null otherwise. Constructors fill these arrays either from SeLinestring
 * parts or from a packed point array with separator slots, and the public constructors then pass
 * them to an SgShape built by toShape. Most queries rebuild an SgShape through toShape and
 * delegate to it, printing any SgException message and rethrowing it as SeGeometryException with
 * the same code.
 */
package com.esri.sde.sdk.geom;

import com.esri.sde.sdk.sg.SgCoordRef;
import com.esri.sde.sdk.sg.SgException;
import com.esri.sde.sdk.sg.SgShape;
import com.esri.sde.sdk.sg.SgShapeAccessor;
import com.esri.sde.sdk.sg.SgShapeEnvelope;
import com.esri.sde.sdk.sg.SgSimpleIntPoint;
import com.esri.sde.sdk.sg.SgSimpleShapePoint;

import java.io.Serializable;

public class SeMultiLinestring extends com.esri.sde.sdk.geom.SeMultiCurve
    implements MultiLinestring, Cloneable, Serializable
{
  /**
   * Index into points of each part's first vertex; entry 0 is 0 and the length equals the part
   * count. For parts of 3, 2 and 4 points it holds {0, 3, 5}.
   */
  protected int partStarts[];
  /**
   * One measure per vertex, parallel to points; a null array is what makes isMeasured return
   * false.
   */
  protected double mValues[];
  /**
   * One Z per vertex, parallel to points; a null array is what makes is3D return false.
   */
  protected double zValues[];

  /**
   * Builds an empty multi-line string with zero points and a newly created coordinate reference,
   * then reads shape parameters back from the resulting SgShape.
   */
  public SeMultiLinestring()
    throws SeGeometryException
  {
    try {
      SgCoordRef sgcoordref = SgCoordRef.create();
      SeCoordRef secoordref = new SeCoordRef();
      secoordref.setSgCoordRef(sgcoordref);
      pointCount = 0;
      typeCode = MULTILINESTRING_TYPE;
      SgSimpleShapePoint asgsimpleshapepoint[] = new SgSimpleShapePoint[0];
      // The coordinate reference is set before toShape so the shape is built in it.
      setCoordRef(secoordref);
      SgShape sgshape = toShape();
      readShapeParams(sgshape, true);
    }
    catch(SgException sgexception) {
      throw new SeGeometryException(sgexception);
    }
  }

  /**
   * Concatenates the given linestrings into one flat point list. The first linestring alone
   * decides whether Z and M are copied, so every element is read with the same getZs and getMs
   * calls as the first; an empty array fails at aseLinestring[0].
   */
  public SeMultiLinestring(SeCoordRef secoordref, com.esri.sde.sdk.geom.SeLinestring aseLinestring[])
    throws SeGeometryException
  {
    // Ends as the total point count, which is handed to generateSimpleLine or generateLine as the
    // number of points.
    int i = 0;
    if(aseLinestring[0].is3D() && aseLinestring[0].isMeasured())
    {
      int l1 = aseLinestring.length;
      partStarts = new int[l1];
      partStarts[0] = 0;
      // Running sum of part sizes: part j+1 starts where part j ends. For parts of 3, 2 and 4
      // points, i goes 3, 5, 9 and partStarts becomes {0, 3, 5}.
      for(int j = 0;  j < l1 ; j++) {
        i += aseLinestring[j].numPoints();
        if(j + 1 < l1)
          partStarts[j + 1] = i;
        // Loops throughout this class also stop early whenever GeometryException.flag is nonzero.
        if(GeometryException.flag != 0)
          break;
      }
      pointCount = i;
      points = new SgSimpleShapePoint[i];
      zValues = new double[i];
      mValues = new double[i];
      int k1 = 0;
      // Second pass copies XY, Z and M with k1 as the shared write index, so slot k1-1 gets the Z
      // and M of the same vertex as its point.
      for(int j1 = 0;  j1 < l1 ; j1++) {
        com.esri.sde.sdk.geom.SePoint asepoint[] = aseLinestring[j1].getXYs();
        double ad1[] = aseLinestring[j1].getZs();
        double ad2[] = aseLinestring[j1].getMs();
        int i2 = 0;
        while(i2 < asepoint.length) 
        {
          points[k1++] = new SgSimpleShapePoint(asepoint[i2].X(), asepoint[i2].Y());
          zValues[k1 - 1] = ad1[i2];
          mValues[k1 - 1] = ad2[i2];
          i2++;
          if(GeometryException.flag != 0)
            break;
        }
        if(GeometryException.flag != 0)
          break;
      }

    }
    else
    if(aseLinestring[0].isMeasured())
    {
      // Measured-only case: the same two passes without Z, so zValues stays null and is3D reports
      // false.
      int k = 0;
      int l = aseLinestring.length;
      partStarts = new int[l];
      partStarts[0] = 0;
      int i1 = 0;
      for(int k1 = 1;  i1 < l ; k1++)
      {
        k += aseLinestring[i1].numPoints();
        if(k1 < l)
          partStarts[k1] = k;
        i1++;
        if(GeometryException.flag != 0)
          break;
      }
      pointCount = k;
      i = k;
      points = new SgSimpleShapePoint[k];
      mValues = new double[k];
      int l1 = 0;
      for(int j2 = 0;  j2 < l ; j2++) {
        com.esri.sde.sdk.geom.SePoint asepoint1[] = aseLinestring[j2].getXYs();
        double ad3[] = aseLinestring[j2].getMs();
        int j1 = 0;
        while(j1 < asepoint1.length)  {
          points[l1++] = new SgSimpleShapePoint(asepoint1[j1].X(), asepoint1[j1].Y());
          mValues[l1 - 1] = ad3[j1];
          j1++;
          if(GeometryException.flag != 0)
            break;
        }
        if(GeometryException.flag != 0)
          break;
      }
    } else
    if(aseLinestring[0].is3D()) {
      // Z-only case: the same two passes without M, so mValues stays null.
      int i1 = 0;
      int k2 = aseLinestring.length;
      partStarts = new int[k2];
      partStarts[0] = 0;
      int k1 = 0;
      for(int i3 = 1; k1 < k2 ; i3++) {
        i1 += aseLinestring[k1].numPoints();
        if(i3 < k2)
          partStarts[i3] = i1;
        k1++;
        if(GeometryException.flag != 0)
          break;
      }
      pointCount = i1;
      i = i1;
      points = new SgSimpleShapePoint[i1];
      zValues = new double[i1];
      int j3 = 0;
      for(int l3 = 0;  l3 < k2 ; l3++) {
        com.esri.sde.sdk.geom.SePoint asepoint2[] = aseLinestring[l3].getXYs();
        double ad5[] = aseLinestring[l3].getZs();
        int l2 = 0;
        while(l2 < asepoint2.length)  {
          points[j3++] = new SgSimpleShapePoint(asepoint2[l2].X(), asepoint2[l2].Y());
          zValues[j3 - 1] = ad5[l2];
          l2++;
          if(GeometryException.flag != 0)
            break;
        }
        if(GeometryException.flag != 0)
          break;
      }
    } else {
      // Plain XY case: neither Z nor M arrays are created, so the shape is built two-dimensional.
      int i2 = 0;
      int k3 = aseLinestring.length;
      partStarts = new int[k3];
      partStarts[0] = 0;
      int i4 = 0;
      for(int j4 = 1; i4 < k3 ; j4++) {
        i2 += aseLinestring[i4].numPoints();
        if(j4 < k3)
          partStarts[j4] = i2;
        i4++;
        if(GeometryException.flag != 0)
          break;
      }
      pointCount = i2;
      i = i2;
      points = new SgSimpleShapePoint[i2];
      int j5 = 0;
      for(int i6 = 0;  i6 < k3 ; i6++) {
        com.esri.sde.sdk.geom.SePoint asepoint3[] = aseLinestring[i6].getXYs();
        int k5 = 0;
        // The j5 < i2 test stops writing once the counted total is reached.
        while(k5 < asepoint3.length && j5 < i2) 
        {
          points[j5++] = new SgSimpleShapePoint(asepoint3[k5].X(), asepoint3[k5].Y());
          k5++;
          if(GeometryException.flag != 0)
            break;
        }
        if(GeometryException.flag != 0)
          break;
      }
    }
    // setCoordRef must precede toShape, which builds the SgShape that receives the arrays filled
    // above.
    try {
      setCoordRef(secoordref);
      SgShape sgshape = toShape();
      try {
        // generateSimpleLine is tried first; only error code -2035 leads to a second attempt with
        // generateLine, and any other code is printed and rethrown as SeGeometryException.
        sgshape.generateSimpleLine(i, partStarts.length, partStarts, points, zValues, mValues);
      }
      catch(SgException sgexception2) {
        if(sgexception2.getCode() == -2035) {
          sgshape.generateLine(i, partStarts.length, partStarts, points, zValues, mValues);
          if(GeometryException.flag == 0) {
            // After generateLine, shape parameters are read and the constructor returns, skipping
            // the readShapeParams call below.
            readShapeParams(sgshape, true);
            return;
          }
        }
        System.out.println("\nERROR: SeMultiLinestring(), " + sgexception2.getMessage());
        throw new SeGeometryException(sgexception2.getCode());
      }
      readShapeParams(sgshape, true);
    }
    catch(SgException sgexception) {
      System.out.println("\nERROR: SeMultiLinestring(), " + sgexception.getMessage());
      throw new SeGeometryException(sgexception.getCode());
    }
  }

  /**
   * Unpacks a point array in which consecutive parts are separated by one extra slot; ai holds the
   * packed index of each part's first point. The separator slots are dropped, so the real point
   * count is the packed length minus one per gap between parts.
   */
  SeMultiLinestring(int ai[], SgSimpleShapePoint asgsimpleshapepoint[])
  {
    // Example: ai = {0, 4, 7} over 10 packed slots gives 10 - 2 = 8 real points.
    int i = asgsimpleshapepoint.length - (ai.length - 1);
    partStarts = new int[ai.length];
    int l = 0;
    // Subtracting the part number removes the separators lying before each part: {0, 4, 7} becomes
    // {0, 3, 5}.
    for(int i1 = 0; l < ai.length ; i1++) {
      partStarts[l] = ai[l] - i1;
      l++;
      if(GeometryException.flag != 0)
        break;
    }
    points = new SgSimpleShapePoint[i];
    i = asgsimpleshapepoint.length;
    int j = 0;
    for(int j1 = 0;  j1 < ai.length ; j1++) {
      int k;
      // The last part is copied to the end of the packed array; other parts stop one slot before
      // the next start, skipping the separator. With ai = {0, 4, 7}, part 0 copies indices 0 to 2,
      // part 1 copies 4 and 5, and part 2 copies 7 to 9.
      if(j1 == ai.length - 1) {
        k = asgsimpleshapepoint.length;
        if(GeometryException.flag != 0) {
          k = ai[j1 + 1] - 1;
        }
      } else {
        k = ai[j1 + 1] - 1;
      }
      int k1 = ai[j1];
      do  {
        if(k1 >= k) {
          break;
        }
        points[j++] = new SgSimpleShapePoint(asgsimpleshapepoint[k1].getX(), asgsimpleshapepoint[k1].getY());
        k1++;
        if(GeometryException.flag != 0)
          break;
      } while(true);
      if(GeometryException.flag != 0)
        return;
    }
  }

  /**
   * Same unpacking as the XY-only constructor, with ad supplying one measure per packed slot.
   * Measures are read at the same packed index as their point, so ad must be at least as long as
   * the point array.
   */
  SeMultiLinestring(int ai[], SgSimpleShapePoint asgsimpleshapepoint[], double ad[])
  {
    int i = asgsimpleshapepoint.length - (ai.length - 1);
    partStarts = new int[ai.length];
    int k = 0;
    for(int l = 0; k < ai.length ; l++) {
      partStarts[k] = ai[k] - l;
      k++;
      if(GeometryException.flag != 0)
        break;
    }
    points = new SgSimpleShapePoint[i];
    mValues = new double[i];
    i = asgsimpleshapepoint.length;
    int j = 0;
    for(int i1 = 0;  i1 < ai.length ; i1++) {
      int j1;
      if(i1 == ai.length - 1) {
        j1 = asgsimpleshapepoint.length;
        if(GeometryException.flag != 0) {
          j1 = ai[i1 + 1] - 1;
        }
      } else {
        j1 = ai[i1 + 1] - 1;
      }
      int k1 = ai[i1];
      do  {
        if(k1 >= j1) {
          break;
        }
        points[j] = new SgSimpleShapePoint(asgsimpleshapepoint[k1].getX(), asgsimpleshapepoint[k1].getY());
        mValues[j++] = ad[k1];
        k1++;
        if(GeometryException.flag != 0)
          break;
      } while(true);
      if(GeometryException.flag != 0)
        return;
    }
  }

  /**
   * With ad1 null, ad is taken as Z values and mValues stays null; otherwise ad is Z and ad1 is M,
   * both indexed like the packed point array.
   */
  SeMultiLinestring(int ai[], SgSimpleShapePoint asgsimpleshapepoint[], double ad[], double ad1[])
  {
    if(ad1 == null)
    {
      int i = asgsimpleshapepoint.length - (ai.length - 1);
      partStarts = new int[ai.length];
      int l = 0;
      for(int j1 = 0; l < ai.length ; j1++) {
        partStarts[l] = ai[l] - j1;
        l++;
        if(GeometryException.flag != 0)
          break;
      }
      points = new SgSimpleShapePoint[i];
      zValues = new double[i];
      i = asgsimpleshapepoint.length;
      int j = 0;
      for(int k1 = 0;  k1 < ai.length ; k1++) {
        int l1;
        if(k1 == ai.length - 1) {
          l1 = asgsimpleshapepoint.length;
          if(GeometryException.flag != 0) {
            l1 = ai[k1 + 1] - 1;
          }
        } else {
          l1 = ai[k1 + 1] - 1;
        }
        int i2 = ai[k1];
        do  {
          if(i2 >= l1) {
            break;
          }
          points[j] = new SgSimpleShapePoint(asgsimpleshapepoint[i2].getX(), asgsimpleshapepoint[i2].getY());
          zValues[j++] = ad[i2];
          i2++;
          if(GeometryException.flag != 0)
            break;
        } while(true);
        if(GeometryException.flag != 0)
          break;
      }

    } else {
      int j;
      // Same separator-free count as the other packed constructors, e.g. 10 slots in 3 parts give
      // 8 points.
      int k = asgsimpleshapepoint.length - (ai.length - 1);
      System.out.println("SeMultiLinesringM: numpts = " + k);
      partStarts = new int[ai.length];
      int i1 = 0;
      for(int j2 = 0; i1 < ai.length ; j2++) {
        partStarts[i1] = ai[i1] - j2;
        i1++;
        if(GeometryException.flag != 0)
          break;
      }
      points = new SgSimpleShapePoint[k];
      zValues = new double[k];
      mValues = new double[k];
      j = asgsimpleshapepoint.length;
      int l = 0;
      for(int k1 = 0;  k1 < ai.length ; k1++) {
        int l1;
        if(k1 == ai.length - 1) {
          l1 = asgsimpleshapepoint.length;
          if(GeometryException.flag != 0) {
            l1 = ai[k1 + 1] - 1;
          }
        } else {
          l1 = ai[k1 + 1] - 1;
        }
        int i2 = ai[k1];
        do  {
          if(i2 >= l1) {
            break;
          }
          points[l] = new SgSimpleShapePoint(asgsimpleshapepoint[i2].getX(), asgsimpleshapepoint[i2].getY());
          zValues[l] = ad[i2];
          mValues[l++] = ad1[i2];
          i2++;
          if(GeometryException.flag != 0)
            break;
        } while(true);
        if(GeometryException.flag != 0)
          break;
      }

    }
  }

  /**
   * Total length comes from getLength(0) on the SgShape built by toShape.
   */
  public double length()
    throws SeGeometryException
  {
    double d = 0.0D;
    try {
      SgShape sgshape = toShape();
      return sgshape.getLength(0);
    }
    catch(SgException sgexception) {
      System.out.println("\nERROR: SeMultiLinestring.length(), " + sgexception.getMessage());
      throw new SeGeometryException(sgexception.getCode());
    }
  }

  /**
   * Returns true only when every part's last vertex equals its first in X, Y and, when Z values
   * exist, Z, and the shape then passes isSimpleLine. Comparison uses the integer coordinates
   * stored in the shape, not the double points array. No points, or fewer than three, returns
   * false.
   */
  public boolean isRing()
    throws SeGeometryException
  {
    boolean flag = true;

    double d = 0.0D;
    if(points == null)
      return false;
    if(points.length < 3)
      return false;
    try {
      SgShape sgshape = toShape();
      int i = SgShapeAccessor.getPointCount(sgshape);
      SgSimpleIntPoint asgsimpleintpoint[] = SgShapeAccessor.getIntPoints(sgshape);
      long al[] = SgShapeAccessor.getZValues(sgshape);
      SgShapeAccessor.getMValues(sgshape);
      // These hold the first vertex and first Z of the part currently being scanned.
      SgSimpleIntPoint sgsimpleintpoint = asgsimpleintpoint[0];
      if(al != null) {
        d = al[0];
      }
      int i1 = 0;
      do  {
        if(i1 >= i)
          break;
        // A separator entry marks a part boundary: the entry before it is the previous part's last
        // vertex and the entry after it is the next part's first vertex.
        if(SgShapeAccessor.isPartSeparator(asgsimpleintpoint[i1])) {
          if(asgsimpleintpoint[i1 - 1].getX() != sgsimpleintpoint.getX() || asgsimpleintpoint[i1 - 1].getY() != sgsimpleintpoint.getY()) {
            flag = false;
            if(GeometryException.flag == 0) {
              break;
            }
          }
          if(al != null && al[i1 - 1] != d) {
            flag = false;
            if(GeometryException.flag == 0) {
              break;
            }
          }
          // Moves the reference start to the vertex just after the separator, the first vertex of
          // the next part.
          sgsimpleintpoint = asgsimpleintpoint[i1 + 1];
          if(al != null)
            d = al[i1 + 1];
        }
        i1++;
        if(GeometryException.flag != 0)
          break;
      } while(true);
      // After the loop i1 equals the point count, so i1 - 1 is the final part's last vertex,
      // checked against that part's start since no separator follows it.
      if(flag) {
        if(asgsimpleintpoint[i1 - 1].getX() != sgsimpleintpoint.getX() || asgsimpleintpoint[i1 - 1].getY() != sgsimpleintpoint.getY()) {
          flag = false;
        }
        if(al != null && al[i1 - 1] != d) {
          flag = false;
        }
        if(flag) {
          // Closed parts must also form a simple line; any failed check falls through to return
          // false.
          boolean flag2 = sgshape.isSimpleLine();
          if(GeometryException.flag == 0)
            return flag2;
        }
      }
    }
    catch(SgException sgexception) {
      System.out.println("\nERROR: SeMultiLinestring.isRing(), " + sgexception.getMessage());
      throw new SeGeometryException(sgexception.getCode());
    }
    boolean flag3 = false;
    return flag3;
  }

  /**
   * Runs the same per-part endpoint comparison as isRing but without the simplicity test, so a
   * closed line that crosses itself still returns true.
   */
  public boolean isClosed()
    throws SeGeometryException
  {
    boolean flag = true;
    double d = 0.0D;
    if(points == null)
      return false;
    if(points.length < 3)
      return false;
    try {
      SgShape sgshape = toShape();
      int i = SgShapeAccessor.getPointCount(sgshape);
      SgSimpleIntPoint asgsimpleintpoint[] = SgShapeAccessor.getIntPoints(sgshape);
      long al[] = SgShapeAccessor.getZValues(sgshape);
      SgShapeAccessor.getMValues(sgshape);
      SgSimpleIntPoint sgsimpleintpoint = asgsimpleintpoint[0];
      if(al != null) {
        d = al[0];
      }
      int i1 = 0;
      do  {
        if(i1 >= i)
          break;
        if(SgShapeAccessor.isPartSeparator(asgsimpleintpoint[i1])) {
          if(asgsimpleintpoint[i1 - 1].getX() != sgsimpleintpoint.getX() || asgsimpleintpoint[i1 - 1].getY() != sgsimpleintpoint.getY()) {
            flag = false;
            if(GeometryException.flag == 0) {
              break;
            }
          }
          if(al != null && al[i1 - 1] != d) {
            flag = false;
            if(GeometryException.flag == 0) {
              break;
            }
          }
          sgsimpleintpoint = asgsimpleintpoint[i1 + 1];
          if(al != null) {
            d = al[i1 + 1];
          }
        }
        i1++;
        if(GeometryException.flag != 0)
          break;
      } while(true);
      if(flag) {

        // The final part has no trailing separator, so its closure is tested here after the loop.
        if(asgsimpleintpoint[i1 - 1].getX() != sgsimpleintpoint.getX() || asgsimpleintpoint[i1 - 1].getY() != sgsimpleintpoint.getY()) {
          flag = false;
        }
        if(al != null && al[i1 - 1] != d) {
          flag = false;
        }
      }
    }
    catch(SgException sgexception) {
      System.out.println("\nERROR: SeMultiLinestring.isClosed(), " + sgexception.getMessage());
      throw new SeGeometryException(sgexception.getCode());
    }
    return flag;
  }

  /**
   * Returns the bounding box minX..maxX, minY..maxY as a new geometry in the shape's coordinate
   * reference, or null when there are no points.
   */
  public Geometry envelope()
    throws SeGeometryException
  {
    Geometry ageometry[] = new Geometry[1];
    ageometry[0] = null;
    if(points == null)
      return null;
    try {
      SgShape sgshape1 = toShape();
      SgShape sgshape = SgShape.create(sgshape1.getCoordRef());
      // A zero-width or zero-height box cannot form a rectangle, so it becomes a two-point line
      // between the min and max corners; a horizontal extent from (0,5) to (4,5) yields that
      // segment.
      if(minX == maxX || minY == maxY)
      {
        SgSimpleShapePoint asgsimpleshapepoint[] = new SgSimpleShapePoint[2];
        asgsimpleshapepoint[0] = new SgSimpleShapePoint(minX, minY);
        asgsimpleshapepoint[1] = new SgSimpleShapePoint(maxX, maxY);
        sgshape.generateSimpleLine(2, 1, null, asgsimpleshapepoint, null, null);
      } else {
        sgshape.generateRectangle(new SgShapeEnvelope(minX, minY, maxX, maxY));
      }
      ageometry[0] = fromShape(sgshape);
    }
    catch(SgException sgexception) {
      System.out.println("\nERROR: SeMultiLinestring.envelope(), " + sgexception.getMessage());
      throw new SeGeometryException(sgexception.getCode());
    }
    return ageometry[0];
  }

  /**
   * Distance d goes to generateBuffer unchanged with a fixed second argument; the resulting shape
   * is wrapped by fromShape, or null is returned when there are no points.
   */
  public Geometry buffer(double d)
    throws SeGeometryException
  {
    Geometry ageometry[] = new Geometry[1];
    ageometry[0] = null;
    if(points == null)
      return null;
    try {
      SgShape sgshape = toShape();
      sgshape = sgshape.generateBuffer(d, 0x1e848);
      ageometry[0] = fromShape(sgshape);
    }
    catch(SgException sgexception) {
      System.out.println("\nERROR: SeMultiLinestring.buffer(), " + sgexception.getMessage());
      throw new SeGeometryException(sgexception.getCode());
    }
    return ageometry[0];
  }

  /**
   * Chooses boundaryShape flags from the shape's own state: the first flag follows is3D and the
   * second follows isMeasured.
   */
  public Geometry boundary()
    throws SeGeometryException
  {
    Geometry ageometry[] = new Geometry[1];
    ageometry[0] = null;
    if(points == null)
      return null;
    try {
      SgShape sgshape = toShape();
      SgShape sgshape1 = null;
      if(sgshape.is3D() && sgshape.isMeasured())
        sgshape1 = com.esri.sde.sdk.geom.SeLinestring.boundaryShape(sgshape, true, true);
      else
      if(sgshape.isMeasured())
        sgshape1 = com.esri.sde.sdk.geom.SeLinestring.boundaryShape(sgshape, false, true);
      else
      if(sgshape.is3D())
        sgshape1 = com.esri.sde.sdk.geom.SeLinestring.boundaryShape(sgshape, true, false);
      else
        sgshape1 = com.esri.sde.sdk.geom.SeLinestring.boundaryShape(sgshape, false, false);
      ageometry[0] = fromShape(sgshape1);
    }
    catch(SgException sgexception) {
      System.out.println("\nERROR: SeMultiLinestring.boundary(), " + sgexception.getMessage());
      throw new SeGeometryException(sgexception.getCode());
    }
    return ageometry[0];
  }

  /**
   * A geometry with no points counts as simple; otherwise the answer is isSimpleLine of the built
   * shape.
   */
  public boolean isSimple()
    throws SeGeometryException
  {
    boolean flag = true;
    if(points == null)
      return true;
    try {
      SgShape sgshape = toShape();
      flag = sgshape.isSimpleLine();
    }
    catch(SgException sgexception) {
      System.out.println("\nERROR: SeMultiLinestring.isRing(), " + sgexception.getMessage());
      throw new SeGeometryException(sgexception.getCode());
    }
    return flag;
  }

  /**
   * Measured whenever mValues exists, regardless of its contents.
   */
  public boolean isMeasured()
  {
    if(mValues != null)
      return true;
    else
      return false;
  }

  /**
   * Three-dimensional whenever zValues exists, regardless of its contents.
   */
  public boolean is3D()
  {
    if(zValues != null)
      return true;
    else
      return false;
  }

  /**
   * Parts are numbered from 1. An index below 1 or above partStarts.length, no points, or a zero
   * point count returns null; otherwise generateFromPart extracts that single part and fromShape
   * wraps it.
   */
  public Geometry geometryN(int i)
    throws SeGeometryException
  {
    Geometry ageometry[] = new Geometry[1];
    ageometry[0] = null;
    if(points == null)
      return null;
    if(i < 1)
      return null;
    if(pointCount == 0)
      return null;
    if(i > partStarts.length)
      return null;
    try {
      SgShape sgshape = toShape();
      sgshape = sgshape.generateFromPart(i);
      ageometry[0] = fromShape(sgshape);
    }
    catch(SgException sgexception) {
      System.out.println("\nERROR: SeMultiLinestring.geometryN(), " + sgexception.getMessage());
      throw new SeGeometryException(sgexception.getCode());
    }
    return ageometry[0];
  }

  /**
   * The part count is the first element of the array returned by getNumParts.
   */
  public int numGeometries()
    throws SeGeometryException
  {
    int i = 0;
    try {
      SgShape sgshape = toShape();
      i = sgshape.getNumParts()[0];
    }
    catch(SgException sgexception) {
      System.out.println("\nERROR: SeMultiLinestring.numGeometries(), " + sgexception.getMessage());
      throw new SeGeometryException(sgexception.getCode());
    }
    return i;
  }

  /**
   * Lists each part and its vertices by flat index; a part ends at the next part's start or, for
   * the last part, at points.length. With partStarts {0, 3} and 5 points, Part0 prints indices 0
   * to 2 and Part1 prints 3 and 4.
   */
  public String toString()
  {
    StringBuffer stringbuffer = new StringBuffer(256);
    if(points == null) {
      stringbuffer.append("SeMultiLinestring Empty");

    } else {
      stringbuffer.append("SeMultiLinestring:\n");
      // The branch taken decides whether z= and m= fields are appended, reading zValues and
      // mValues at the same index as the point.
      if(is3D() && isMeasured())
      {
        for(int j2 = 0; j2 < partStarts.length; j2++)
        {
          stringbuffer.append("Part").append(j2).append(":\n");
          int i1 = points.length;
          if(j2 < partStarts.length - 1)
            i1 = partStarts[j2 + 1];
          for(int l = partStarts[j2]; l < i1; l++) {
            stringbuffer.append("(SePoint : ").append(l).append(" dx=").append(points[l].getX()).append(",dy=").append(points[l].getY()).append(",z=").append(zValues[l]).append(",m=").append(mValues[l]).append(")\n");
            if(GeometryException.flag != 0) {
              break;
            }
          }
          if(GeometryException.flag != 0) {
            break;
          }
        }

      } else
      if(isMeasured()) {
        for(int k2 = 0; k2 < partStarts.length; k2++)
        {
          stringbuffer.append("Part").append(k2).append(":\n");
          int j1 = points.length;
          if(k2 < partStarts.length - 1)
            j1 = partStarts[k2 + 1];
          for(int l1 = partStarts[k2]; l1 < j1; l1++) {
            stringbuffer.append("(SePoint : ").append(l1).append(" dx=").append(points[l1].getX()).append(",dy=").append(points[l1].getY()).append(",m=").append(mValues[l1]).append(")\n");
            if(GeometryException.flag != 0) {
              break;
            }
          }
          if(GeometryException.flag != 0) {
            break;
          }
        }

      } else
      if(is3D()) {
        for(int l2 = 0; l2 < partStarts.length; l2++)
        {
          stringbuffer.append("Part").append(l2).append(":\n");
          int k1 = points.length;
          if(l2 < partStarts.length - 1)
            k1 = partStarts[l2 + 1];
          for(int i2 = partStarts[l2]; i2 < k1 ; i2++) {
            stringbuffer.append("(SePoint : ").append(i2).append(" dx=").append(points[i2].getX()).append(",dy=").append(points[i2].getY()).append(",z=").append(zValues[i2]).append(")\n");
            if(GeometryException.flag != 0) {
              break;
            }
          }
          if(GeometryException.flag != 0) {
            break;
          }
        }

      } else {
        for(int i3 = 0; i3 < partStarts.length; i3++)
        {
          stringbuffer.append("Part").append(i3).append(":\n");
          int i2 = points.length;
          if(i3 < partStarts.length - 1) {
            i2 = partStarts[i3 + 1];
          }
          for(int j3 = partStarts[i3]; j3 < i2; j3++) {
            stringbuffer.append("(SePoint : ").append(j3).append(" dx=").append(points[j3].getX()).append(",dy=").append(points[j3].getY()).append(")\n");
            if(GeometryException.flag != 0) {
              break;
            }
          }
          if(GeometryException.flag != 0) {
            break;
          }
        }
      }
    }
    return new String(stringbuffer);
  }

  /**
   * Fixed type name, independent of the geometry's contents.
   */
  public String geometryType()
  {
    return "MultiLineString";
  }

  /**
   * Reports one dimension whether or not Z or M values are present.
   */
  public int dimension()
  {
    return 1;
  }
}
