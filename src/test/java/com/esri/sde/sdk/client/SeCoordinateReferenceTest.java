/*
 * Checks how SeCoordinateReference derives envelope maxima and units from a false origin and
 * units, and how it takes a coordinate system from WKT text or from a numeric id. The utm helper
 * builds a fully set reference that the read-back and comparison tests reuse. Other tests check
 * units taken from an extent or a range, and the refused inputs.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * A coordinate reference's false origin, units and coordinate system, set by description
 * or by id, read back and compared.
 */
class SeCoordinateReferenceTest
{
  /**
   * WKT text for the geographic system, which is nested whole inside UTM11.
   */
  static final String NAD83 = "GEOGCS[\"GCS_North_American_1983\",DATUM[\"D_North_American_1983\","
      + "SPHEROID[\"GRS_1980\",6378137.0,298.257222101]],PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";
  static final String UTM11 = "PROJCS[\"NAD_1983_UTM_Zone_11N\"," + NAD83 + ",PROJECTION[\"Transverse_Mercator\"],"
      + "PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",-117.0],"
      + "PARAMETER[\"Scale_Factor\",0.9996],PARAMETER[\"Latitude_Of_Origin\",0.0],UNIT[\"Meter\",1.0]]";
  /** The span of storage units from a false origin. */
  static final double SPAN = 2147483645.0;

  static SeCoordinateReference utm(double units)
  {
    SeCoordinateReference ref = new SeCoordinateReference();
    // Sets the XY origin to (-5000000, -10000000) with the given units. Z and M get their own
    // origins and units.
    ref.setXY(-5000000.0, -10000000.0, units);
    ref.setZ(-100.0, 1000.0);
    ref.setM(0.0, 100.0);
    ref.setCoordSysByDescription(UTM11);
    return ref;
  }

  @Test
  void originUnitsAndSystemByDescription() throws Exception
  {
    SeCoordinateReference ref = utm(1000.0);
    assertEquals(-5000000.0, ref.getFalseX());
    assertEquals(-10000000.0, ref.getFalseY());
    assertEquals(1000.0, ref.getXYUnits());
    assertEquals(-100.0, ref.getFalseZ());
    assertEquals(1000.0, ref.getZUnits());
    assertEquals(0.0, ref.getFalseM());
    assertEquals(100.0, ref.getMUnits());
    assertEquals(UTM11, ref.getCoordSysDescription());
    assertEquals(UTM11, ref.getProjectionDescription());

    SeExtent envelope = ref.getXYEnvelope();
    // Each maximum is the false origin plus SPAN / units. With units 1000 that is -5000000 +
    // 2147483.645 = -2852516.355.
    assertEquals(-5000000.0 + SPAN / 1000.0, envelope.getMaxX(), 1e-6);
    assertEquals(-10000000.0 + SPAN / 1000.0, envelope.getMaxY(), 1e-6);
    assertEquals(-100.0 + SPAN / 1000.0, ref.getMaxZValue(), 1e-6);
    // M's false origin is 0, so its maximum is SPAN / 100 = 21474836.45.
    assertEquals(SPAN / 100.0, ref.getMaxMValue(), 1e-6);
  }

  @Test
  void systemById() throws Exception
  {
    SeCoordinateReference utm = new SeCoordinateReference();
    // With a numeric id, the reference builds the description itself; the assert expects WGS 84
    // UTM zone 11N text for 32611.
    utm.setCoordSysByID(new SeObjectId(32611));
    assertTrue(utm.getCoordSysDescription().startsWith("PROJCS[\"WGS 84 / UTM zone 11N\""));
    // For a projected system, the projection description is the whole WKT, just as UTM11 was
    // returned in full above.
    assertEquals(utm.getProjectionDescription(), utm.getCoordSysDescription());

    SeCoordinateReference geographic = new SeCoordinateReference();
    geographic.setCoordSysByID(new SeObjectId(4326));
    assertTrue(geographic.getCoordSysDescription().startsWith("GEOGCS[\"WGS 84\""));
  }

  @Test
  void compare() throws Exception
  {
    SeCoordinateReference ref = utm(1000.0);
    assertTrue(ref.isEqual(utm(1000.0)));
    // A clone compares equal, while changing only the XY units breaks equality.
    assertTrue(ref.isEqual((SeCoordinateReference) ref.clone()));
    assertFalse(ref.isEqual(utm(100.0)));
    // The same projection on another datum.
    SeCoordinateReference wgs = new SeCoordinateReference();
    wgs.setXY(-5000000.0, -10000000.0, 1000.0);
    wgs.setZ(-100.0, 1000.0);
    wgs.setM(0.0, 100.0);
    wgs.setCoordSysByID(new SeObjectId(32611));
    // The origin and units match utm(1000.0) but the coordinate system differs, so isEqual must
    // also compare the system.
    assertFalse(ref.isEqual(wgs));
  }

  @Test
  void unitsFromExtentAndRanges() throws Exception
  {
    // The wider side sets the units, so the whole 1000 by 500 extent is within the envelope.
    SeCoordinateReference ref = new SeCoordinateReference();
    ref.setXYByEnvelope(new SeExtent(0.0, 0.0, 1000.0, 500.0));
    // The units come from the wider side: SPAN / 1000, about 2147483.645. The 1000 then sits
    // exactly at the top of the envelope, with the origin below zero.
    assertEquals(SPAN / 1000.0, ref.getXYUnits(), 1e-6);
    SeExtent envelope = ref.getXYEnvelope();
    assertTrue(envelope.getMinX() < 0.0 && envelope.getMinY() < 0.0);
    assertEquals(1000.0, envelope.getMaxX(), 1e-6);

    // A range puts its low end one storage step above the false origin.
    ref.setZByRange(0.0, 1000.0);
    assertEquals(SPAN / 1000.0, ref.getZUnits(), 1e-6);
    // With units of SPAN / 1000, one storage step is 1000 / SPAN, so the false origin is 0 minus
    // one step, about -4.66e-7.
    assertEquals(-1000.0 / SPAN, ref.getFalseZ(), 1e-15);
    ref.setMByRange(10.0, 20.0);
    // The 10 to 20 range spans 10, giving units of SPAN / 10 and a maximum that lands back on 20.
    assertEquals(SPAN / 10.0, ref.getMUnits(), 1e-6);
    assertEquals(20.0, ref.getMaxMValue(), 1e-6);
  }

  @Test
  void errors() throws Exception
  {
    SeCoordinateReference ref = utm(1000.0);
    // An unknown id is refused with both an error code and a fixed description.
    SeException e = assertThrows(SeException.class, () -> ref.setCoordSysByID(new SeObjectId(999999)));
    assertEquals(SeError.SE_INVALID_COORDSYS_ID, e.getSeError().getSdeError());
    assertEquals("Invalid coordinate system ID.", e.getSeError().getErrDesc());

    // Text that is no coordinate system leaves none, without an exception.
    ref.setCoordSysByDescription("PROJCS[\"broken\"");
    assertEquals("UNKNOWN", ref.getCoordSysDescription());

    // An extent whose min x equals its max x is refused as an invalid envelope, even though its
    // height is 5.
    e = assertThrows(SeException.class, () -> ref.setXYByEnvelope(new SeExtent(0.0, 0.0, 0.0, 5.0)));
    assertEquals(SeError.SE_INVALID_ENVELOPE, e.getSeError().getSdeError());
  }
}
