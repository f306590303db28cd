/*
 * Checks SeShape geometry operations locally, without a server connection. ref() gives a reference
 * with XY, Z and M settings, so shapes can carry z and m. byId() builds one from a coordinate
 * system id, a shared false origin and units. points() turns flat x,y pairs into SDEPoints, and
 * coords() flattens points back into an array for assertArrayEquals. Tests build shapes with the
 * generate methods and check types, part and sub-part offsets, extents, 3-D length, measure
 * interpolation and projection with annotations. Others encode into a reserved buffer and decode
 * again to check large measures, symbol values and CAD data, and the errors test checks the
 * refusal codes.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The SeShape side of the geometry jobs: SDEPoints in and out, 3-D length, extents and
 * projection to another coordinate reference, interpolation by measures.
 */
class SeShapeTest
{
  static SeCoordinateReference ref()
  {
    SeCoordinateReference ref = new SeCoordinateReference();
    ref.setXY(-1000.0, -1000.0, 1000.0);
    ref.setZ(-1000.0, 1000.0);
    ref.setM(-1000.0, 1000.0);
    return ref;
  }

  static SeCoordinateReference byId(int id, double falseXY, double units) throws Exception
  {
    SeCoordinateReference ref = new SeCoordinateReference();
    ref.setCoordSysByID(new SeObjectId(id));
    ref.setXY(falseXY, falseXY, units);
    return ref;
  }

  static SDEPoint[] points(double... xy)
  {
    // Integer division drops an odd trailing value: five values give two points.
    SDEPoint[] points = new SDEPoint[xy.length / 2];
    for (int i = 0; i < points.length; i++)
      points[i] = new SDEPoint(xy[2 * i], xy[2 * i + 1]);
    return points;
  }

  /** x, y (and z, m where the point has them) of each point. */
  static double[] coords(SDEPoint[] points) throws Exception
  {
    // The array is sized for four values per point and then trimmed to the n actually filled. For
    // example, two 2-D points fill 4 of 8 slots.
    double[] values = new double[points.length * 4];
    int n = 0;
    for (SDEPoint point : points)
    {
      values[n++] = point.getX();
      values[n++] = point.getY();
      if (point.is3D())
        values[n++] = point.getZ();
      if (point.isMeasured())
        values[n++] = point.getM();
    }
    return Arrays.copyOf(values, n);
  }

  @Test
  void pointsWithZAndMInAndOut() throws Exception
  {
    SeShape shape = new SeShape(ref());
    shape.generatePoint(2, new SDEPoint[] { new SDEPoint(1, 2, 3, 4), new SDEPoint(5, 6, 7, 8) });
    // Two points given to generatePoint make a multipoint with one part per point.
    assertEquals(SeShape.TYPE_MULTI_POINT, shape.getType());
    assertTrue(shape.is3D() && shape.isMeasured());

    // Element 0 holds the points and element 1 the offset of each part. With true, element 2 holds
    // the sub-part offsets, as the polygon test reads.
    ArrayList all = shape.getAllPoints(0, true);
    assertArrayEquals(new double[] { 1, 2, 3, 4, 5, 6, 7, 8 }, coords((SDEPoint[]) all.get(0)), 1e-6);
    assertArrayEquals(new int[] { 0, 1 }, (int[]) all.get(1));
    // Part numbers start at 1, so part 2 is the second point.
    assertArrayEquals(new double[] { 5, 6, 7, 8 }, coords((SDEPoint[]) shape.getPoints(0, 2).get(0)), 1e-6);
  }

  @Test
  void partsAndSubPartsOut() throws Exception
  {
    SeShape line = new SeShape(ref());
    // There are five points in two parts starting at offsets 0 and 2, so part 2 is the last three
    // points.
    line.generateLine(5, 2, new int[] { 0, 2 }, points(0, 0, 3, 4, 10, 0, 10, 2, 12, 2));
    assertEquals(SeShape.TYPE_MULTI_LINE, line.getType());
    assertArrayEquals(new int[] { 0, 2 }, (int[]) line.getAllPoints(0, false).get(1));
    assertArrayEquals(new double[] { 10, 0, 10, 2, 12, 2 }, coords((SDEPoint[]) line.getPoints(0, 2).get(0)), 1e-6);

    // One part: a square with a hole, its two rings the sub-parts.
    SeShape polygon = new SeShape(ref());
    polygon.generatePolygon(10, 1, new int[] { 0 }, points(0, 0, 10, 0, 10, 10, 0, 10, 0, 0, 2, 2, 2, 4, 4, 4, 4, 2, 2, 2));
    // The area is the 10 by 10 square minus the 2 by 2 hole: 100 - 4 = 96.
    assertEquals(96.0, polygon.getArea(), 1e-6);
    ArrayList all = polygon.getAllPoints(0, true);
    assertEquals(10, ((SDEPoint[]) all.get(0)).length);
    assertArrayEquals(new int[] { 0 }, (int[]) all.get(1));
    // The two rings start at points 0 and 5, each ring closing back on its first point.
    assertArrayEquals(new int[] { 0, 5 }, (int[]) all.get(2));
  }

  @Test
  void extent() throws Exception
  {
    SeShape line = new SeShape(ref());
    line.generateLine(5, 2, new int[] { 0, 2 }, points(0, 0, 3, 4, 10, 0, 10, 2, 12, 2));
    SeExtent whole = line.getExtent();
    // The whole extent covers both parts: x from 0 to 12, y from 0 to 4, where 4 comes from (3,4)
    // in part 1.
    assertArrayEquals(new double[] { 0, 0, 12, 4 },
        new double[] { whole.getMinX(), whole.getMinY(), whole.getMaxX(), whole.getMaxY() }, 1e-6);
    SeExtent second = line.getExtent(2);
    assertArrayEquals(new double[] { 10, 0, 12, 2 },
        new double[] { second.getMinX(), second.getMinY(), second.getMaxX(), second.getMaxY() }, 1e-6);
    // A shape with no geometry has an empty extent rather than a zero-size one.
    assertTrue(new SeShape().getExtent().isEmpty());
  }

  @Test
  void utmToGeographicAndBack() throws Exception
  {
    SeCoordinateReference utm = byId(32611, 0.0, 1000.0);
    SeCoordinateReference geographic = byId(4326, -400.0, 1e9);

    SeShape point = new SeShape(utm);
    point.generatePoint(1, points(500000, 4000000));
    // On the central meridian: the longitude -117 and the footpoint latitude of the northing.
    SeShape projected = point.changeCoordRef(geographic, null);
    // An easting of 500000 is the UTM false easting, so the point lies on the zone's central
    // meridian.
    assertArrayEquals(new double[] { -117.0, 36.1447181 }, coords((SDEPoint[]) projected.getAllPoints(0, false).get(0)),
        1e-6);
    // The projected shape carries the target reference, not the source one.
    assertEquals(geographic.getCoordSysDescription(), projected.getCoordRef().getCoordSysDescription());

    SeShape back = projected.changeCoordRef(utm, null);
    // The return leg is compared within 0.02 instead of 1e-6, since it has gone through two
    // projections.
    assertArrayEquals(new double[] { 500000, 4000000 }, coords((SDEPoint[]) back.getAllPoints(0, false).get(0)), 0.02);
  }

  /**
   * The leader and the placement of an annotation are projected each on its own; an annotation
   * without a placement keeps none.
   */
  @Test
  void annotationFollowsCoordRefChange() throws Exception
  {
    SeCoordinateReference utm = byId(32611, 0.0, 1000.0);
    SeCoordinateReference geographic = byId(4326, -400.0, 1e9);

    SeShape point = new SeShape(utm);
    point.generatePoint(1, points(500000, 4000000));
    SeShape leader = new SeShape(utm);
    leader.generateSimpleLine(2, 1, new int[] { 0 }, points(500000, 4000000, 500100, 4000000));
    SeShape placement = new SeShape(utm);
    // The leader runs 100 east of the point and the placement 500 north of it, so the two project
    // to different coordinates.
    placement.generateSimpleLine(2, 1, new int[] { 0 }, points(500000, 4000500, 500100, 4000500));
    SeShapeAnno anno = new SeShapeAnno();
    anno.setText("label");
    anno.setHeight(10);
    anno.setLeader(leader);
    anno.setPlacement(placement);
    point.setAnno(anno);

    // The annotation's leader and placement must equal the same shapes projected on their own.
    SeShapeAnno projected = point.changeCoordRef(geographic, null).getAnno();
    assertArrayEquals(coords((SDEPoint[]) leader.changeCoordRef(geographic, null).getAllPoints(0, false).get(0)),
        coords((SDEPoint[]) projected.getLeader().getAllPoints(0, false).get(0)), 1e-6);
    assertArrayEquals(coords((SDEPoint[]) placement.changeCoordRef(geographic, null).getAllPoints(0, false).get(0)),
        coords((SDEPoint[]) projected.getPlacement().getAllPoints(0, false).get(0)), 1e-6);

    anno.setPlacement(null);
    point.setAnno(anno);
    // An annotation without a placement still has none after projection.
    assertNull(point.changeCoordRef(geographic, null).getAnno().getPlacement());
  }

  /**
   * A maximum measure beyond the int range, as a long like the minimum; symbol values with the
   * top bit set survive encoding and decoding.
   */
  @Test
  void largeValues() throws Exception
  {
    SeCoordinateReference ref = ref();
    // With an M origin of 0 and 1e9 units, measures 1 and 5 are stored as 1e9 and 5e9. The latter
    // exceeds Integer.MAX_VALUE (2147483647), so it can only come back whole as a long.
    ref.setM(0.0, 1e9);
    SeShape line = new SeShape(ref);
    line.generateLine(2, 1, new int[] { 0 }, new SDEPoint[] { new SDEPoint(0, 0, 0, 1), new SDEPoint(1, 1, 0, 5) });
    assertEquals(1000000000L, line.getMinMValue());
    assertEquals(5000000000L, line.getMaxMValue());

    SeShape point = new SeShape(ref());
    point.generatePoint(1, points(1, 2));
    SeShapeAnno anno = new SeShapeAnno();
    anno.setText("label");
    SeAnnoData data = new SeAnnoData();
    // 0x80000001 has the top bit set, so as an int it is negative, and -2 is negative too.
    data.setFirstValue(0x80000001);
    data.setSecondValue(-2);
    data.setFirstValues(new short[20]);
    data.setSecondValues(new short[20]);
    anno.setSymbolData(data);
    point.setAnno(anno);
    point.reserveData(0x200000);
    // encode is given the same value that reserveData sized the buffer for, and decode(false)
    // reads the bytes back into the same shape.
    point.encode(0x200000);
    point.decode(false);
    assertEquals(0x80000001, point.getAnno().getSymbolData().getFirstValue());
    assertEquals(-2, point.getAnno().getSymbolData().getSecondValue());
  }

  /**
   * Decoded without its annotation, a shape skips the annotation's leader and placement points to
   * reach its CAD data, which is empty here.
   */
  @Test
  void cadAfterSkippedAnno() throws Exception
  {
    SeShape point = new SeShape(ref());
    point.generatePoint(1, points(1, 2));
    SeShape leader = new SeShape(ref());
    leader.generateSimpleLine(2, 1, new int[] { 0 }, points(1, 2, 300, 400));
    SeShape placement = new SeShape(ref());
    placement.generateSimpleLine(2, 1, new int[] { 0 }, points(5, 6, 700, 800));
    SeShapeAnno anno = new SeShapeAnno();
    anno.setText("label");
    anno.setLeader(leader);
    anno.setPlacement(placement);
    point.setAnno(anno);
    point.setCad(new SeShapeCad());
    point.reserveData(0x600000);
    point.encode(0x600000);
    SeShape copy = (SeShape) point.clone();
    copy.setAnno(null);
    copy.decode(false);
    // The empty SeShapeCad comes back as a zero-length array, not as null.
    assertEquals(0, copy.getCad().getData().length);
  }

  @Test
  void cadDataRoundTrips() throws Exception
  {
    SeShape point = new SeShape(ref());
    point.generatePoint(1, points(1, 2));
    SeShapeCad cad = new SeShapeCad();
    cad.setData(new byte[] { 7, 8, 9 });
    cad.setDataLength(3);
    point.setCad(cad);
    point.reserveData(0x400000);
    point.encode(0x400000);
    SeShape copy = (SeShape) point.clone();
    // Clearing the clone's CAD first means the bytes checked below can only have come from
    // decoding.
    copy.setCad(null);
    copy.decode(false);
    assertArrayEquals(new byte[] { 7, 8, 9 }, copy.getCad().getData());
  }

  @Test
  void threeDLength() throws Exception
  {
    // Part 1 (0,0,1)-(2,3,7)-(2,7,4) is 7 + 5 long, part 2 (10,0,0)-(10,3,4) is 5.
    SeShape line = new SeShape(ref());
    line.generateLine(5, 2, new int[] { 0, 3 }, new SDEPoint[] { new SDEPoint(0, 0, 1), new SDEPoint(2, 3, 7),
        new SDEPoint(2, 7, 4), new SDEPoint(10, 0, 0), new SDEPoint(10, 3, 4) });
    // Part 1 is sqrt(2²+3²+6²) = 7 plus sqrt(0²+4²+3²) = 5; part 2 is sqrt(0²+3²+4²) = 5.
    assertEquals(12.0, line.get3DLength(1), 1e-6);
    assertEquals(5.0, line.get3DLength(2), 1e-6);
    assertEquals(17.0, line.get3DLength(), 1e-6);
  }

  @Test
  void interpolateByMeasures() throws Exception
  {
    // Measures 0, 10 and 30 on (0,0)-(10,0)-(10,10): a point every 8 measures from each
    // segment's first vertex, 8 on the first segment, 18 and 26 on the second.
    SeShape line = new SeShape(ref());
    line.generateLine(3, 1, new int[] { 0 },
        new SDEPoint[] { new SDEPoint(0, 0, 0, 0), new SDEPoint(10, 0, 0, 10), new SDEPoint(10, 10, 0, 30) });
    SeShape copy = line.interpolateByMeasures(8);
    // Each output point reads x, y, z, m. Measure 18 lies 8 of the 20 measures along
    // (10,0)-(10,10), which gives y = 4.
    assertArrayEquals(new double[] { 0, 0, 0, 0, 8, 0, 0, 8, 10, 0, 0, 10, 10, 4, 0, 18, 10, 8, 0, 26, 10, 10, 0, 30 },
        coords((SDEPoint[]) copy.getAllPoints(0, false).get(0)), 1e-6);
    // interpolateByMeasures returns a new shape and leaves the three-point original unchanged.
    assertEquals(3, line.getNumOfPoints());
  }

  @Test
  void errors() throws Exception
  {
    assertEquals(SeError.SE_INVALID_COORDREF_OBJECT,
        assertThrows(SeException.class, () -> new SeShape(null)).getSeError().getSdeError());

    SeShape line = new SeShape(ref());
    // Every point takes the Z of the first, so a point without one cannot follow.
    SeException e = assertThrows(SeException.class,
        () -> line.generateLine(2, 1, new int[] { 0 }, new SDEPoint[] { new SDEPoint(0, 0, 1), new SDEPoint(1, 1) }));
    assertEquals(SeError.SE_INVALID_GEOMETRY_TYPE, e.getSeError().getSdeError());

    line.generateLine(2, 1, new int[] { 0 }, points(0, 0, 1, 1));
    // The line has only one part, so part number 2 is refused.
    assertEquals(SeError.SE_INVALID_PARTNUM,
        assertThrows(SeException.class, () -> line.getExtent(2)).getSeError().getSdeError());

    // Another datum needs a transformation between the two.
    SeCoordinateReference nad83 = new SeCoordinateReference();
    nad83.setCoordSysByDescription(SeCoordinateReferenceTest.UTM11);
    SeShape point = new SeShape(nad83);
    point.generatePoint(1, points(500000, 4000000));
    SeCoordinateReference wgs84 = new SeCoordinateReference();
    wgs84.setCoordSysByID(new SeObjectId(4326));
    assertEquals(SeError.SE_INCOMPATIBLE_COORDREFS,
        assertThrows(SeException.class, () -> point.changeCoordRef(wgs84, null)).getSeError().getSdeError());
  }
}
