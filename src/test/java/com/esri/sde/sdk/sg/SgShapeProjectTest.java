/*
 * Projects shapes between coordinate references with SgShape.changeCoordRef and checks the results
 * against values worked out by hand. The ref helper builds each reference from a projection
 * description plus a false origin, XY units and an M range; utmPoint puts a point at the UTM
 * zone's false easting. Coordinates are read back through SgShapeOverlayTest.coords. The last test
 * checks that references which cannot be joined are refused with -2020.
 */
package com.esri.sde.sdk.sg;

import static org.junit.jupiter.api.Assertions.*;

import com.esri.sde.sdk.pe.PeGeogTransformations;

import org.junit.jupiter.api.Test;

/**
 * Shapes projected to another coordinate reference through SgShape.changeCoordRef, with
 * and without a datum transformation.
 */
class SgShapeProjectTest
{
  static final String NAD83 = "GEOGCS[\"GCS_North_American_1983\",DATUM[\"D_North_American_1983\","
      + "SPHEROID[\"GRS_1980\",6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";
  static final String WGS84 = "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],"
      + "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";
  static final String UTM11 = "PROJCS[\"NAD_1983_UTM_Zone_11N\"," + NAD83 + ",PROJECTION[\"Transverse_Mercator\"],"
      + "PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",-117.0],"
      + "PARAMETER[\"Scale_Factor\",0.9996],PARAMETER[\"Latitude_Of_Origin\",0.0],UNIT[\"Meter\",1.0]]";
  // A made-up shift of 100 m along the geocentric X axis.
  static final String SHIFT = "GEOGTRAN[\"NAD_1983_To_WGS_1984_Shift\"," + NAD83 + "," + WGS84
      + ",METHOD[\"Geocentric_Translation\"],PARAMETER[\"X_Axis_Translation\",100.0],"
      + "PARAMETER[\"Y_Axis_Translation\",0.0],PARAMETER[\"Z_Axis_Translation\",0.0]]";

  /**
   * The same value is used as both the X and Y false origin; every reference gets the M range
   * -1000 to 1000, so measures such as 3 and 7 stay inside it.
   */
  static SgCoordRef ref(String description, double falseXY, double units) throws Exception
  {
    SgCoordRef ref = SgCoordRef.create();
    ref.setByDescription(description);
    ref.setXY(falseXY, falseXY, units);
    ref.setM(-1000.0, 1000.0);
    return ref;
  }

  /**
   * An easting of 500000 equals the false easting of UTM11, so the point lies on the -117 central
   * meridian.
   */
  static SgShape utmPoint() throws Exception
  {
    SgShape point = SgShape.create(ref(UTM11, 0.0, 1000.0));
    point.generatePoint(1, SgShapeBuildTest.points(500000, 4000000), null, null);
    return point;
  }

  @Test
  void utmToGeographic() throws Exception
  {
    // On the central meridian the longitude is -117 and the latitude the footpoint latitude of
    // the northing: the meridian arc of GRS 1980 reaches 4000000 / 0.9996 m at 36.1447181°.
    SgShape geographic = utmPoint().changeCoordRef(ref(NAD83, -400.0, 1e9), null);
    assertTrue(geographic.isPoint());
    assertArrayEquals(new double[] { -117.0, 36.1447181 }, SgShapeOverlayTest.coords(geographic), 1e-6);

    // And back again, within the centimetre that the intermediate geographic grid allows.
    SgShape back = geographic.changeCoordRef(ref(UTM11, 0.0, 1000.0), null);
    // The looser tolerance of 0.02 covers the rounding picked up on the way through the geographic
    // reference.
    assertArrayEquals(new double[] { 500000, 4000000 }, SgShapeOverlayTest.coords(back), 0.02);
  }

  @Test
  void measuredLineKeepsItsMeasures() throws Exception
  {
    SgShape line = SgShape.create(ref(UTM11, 0.0, 1000.0));
    line.generateLine(2, 1, new int[] { 0 }, SgShapeBuildTest.points(500000, 4000000, 500000, 4100000), null,
        new double[] { 3, 7 });
    // The measures 3 and 7 go through the projection unchanged, while X and Y become degrees.
    SgShape geographic = line.changeCoordRef(ref(NAD83, -400.0, 1e9), null);
    assertTrue(geographic.isLine());
    // A measured line reads back as X, Y, M for each point, so indices 0 to 2 hold the first point
    // and 3 to 5 the second.
    double[] values = SgShapeOverlayTest.coords(geographic);
    assertEquals(-117.0, values[0], 1e-6);
    assertEquals(3.0, values[2], 1e-6);
    assertEquals(-117.0, values[3], 1e-6);
    assertEquals(7.0, values[5], 1e-6);
    // 100 km north is about 0.9 degrees of latitude.
    assertEquals(0.9, values[4] - values[1], 0.01);
  }

  @Test
  void withDatumTransformation() throws Exception
  {
    // Moving the datum 100 m along X at longitude -117 and latitude 36.14 moves the point by
    // 100 sin(117°) / (N cos φ) = 0.00099° east and 100 sin φ cos(117°) / M = 0.00024° north.
    SgShape wgs = utmPoint().changeCoordRef(ref(WGS84, -400.0, 1e9), PeGeogTransformations.fromString(SHIFT));
    // The shift is far smaller than 0.01 degree, so the 1e-5 tolerance checks it alongside the
    // unshifted latitude of the first test.
    double[] values = SgShapeOverlayTest.coords(wgs);
    assertEquals(-117.0 + 0.00099, values[0], 1e-5);
    assertEquals(36.1447181 + 0.00024, values[1], 1e-5);
  }

  @Test
  void errors() throws Exception
  {
    // Both refusals below give the same code, -2020: one for a different datum with no
    // transformation passed, one for a reference without a coordinate system.
    SgShape point = utmPoint();
    // Another datum needs a transformation between the two.
    assertEquals(-2020, assertThrows(SgException.class, () -> point.changeCoordRef(ref(WGS84, -400.0, 1e9), null))
        .getCode());
    // A reference with a coordinate system and one without cannot be joined.
    SgCoordRef plain = SgCoordRef.create();
    plain.setXY(0.0, 0.0, 1000.0);
    assertEquals(-2020, assertThrows(SgException.class, () -> point.changeCoordRef(plain, null)).getCode());
  }
}
