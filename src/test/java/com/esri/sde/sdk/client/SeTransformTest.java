/*
 * Checks that a list of raster transforms survives serialize then deserialize: projected
 * transforms with a coordinate system, a geographic transformation or both, second- and
 * third-order polynomials, a custom blob, and null slots. Each entry is compared field by field
 * after the round trip, and the size header is checked against the buffer length. Other tests
 * clone each kind, feed serialize lists of odd length, feed deserialize cut or altered buffers,
 * and check the error codes the constructors raise for bad arguments.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import com.esri.sde.sdk.pe.PeCoordinateSystem;
import com.esri.sde.sdk.pe.PeGeogTransformations;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Projected, polynomial and custom raster transforms, serialized to the byte layout a
 * raster band stores and read back.
 */
class SeTransformTest
{
  static final String WGS84 = "GEOGCS[\"GCS_WGS_1984\",DATUM[\"D_WGS_1984\",SPHEROID[\"WGS_1984\",6378137.0,298.257223563]],"
      + "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";
  static final String ED50 = "GEOGCS[\"GCS_European_1950\",DATUM[\"D_European_1950\",SPHEROID[\"International_1924\",6378388.0,297.0]],"
      + "PRIMEM[\"Greenwich\",0.0],UNIT[\"Degree\",0.0174532925199433]]";
  static final String UTM33 = "PROJCS[\"WGS_1984_UTM_Zone_33N\"," + WGS84 + ",PROJECTION[\"Transverse_Mercator\"],"
      + "PARAMETER[\"False_Easting\",500000.0],PARAMETER[\"False_Northing\",0.0],PARAMETER[\"Central_Meridian\",15.0],"
      + "PARAMETER[\"Scale_Factor\",0.9996],PARAMETER[\"Latitude_Of_Origin\",0.0],UNIT[\"Meter\",1.0]]";
  static final String ED50_TO_WGS84 = "GEOGTRAN[\"ED_1950_To_WGS_1984\"," + ED50 + "," + WGS84
      + ",METHOD[\"Geocentric_Translation\"],PARAMETER[\"X_Axis_Translation\",-87.0],"
      + "PARAMETER[\"Y_Axis_Translation\",-98.0],PARAMETER[\"Z_Axis_Translation\",-121.0]]";

  /**
   * Gives a fixed sequence that starts at -1 and rises by 0.5, so 12 values run from -1 to 4.5.
   * Each call builds an equal array, so a later call can serve as the expected value.
   */
  static double[] coefficients(int count)
  {
    double[] values = new double[count];
    for (int i = 0; i < count; i++)
      values[i] = 0.5 * i - 1;
    return values;
  }

  @Test
  void serializeAndReadBack() throws Exception
  {
    PeCoordinateSystem utm = PeCoordinateSystem.fromString(UTM33);
    // Eight entries make four pairs, which serialize requires. The nulls at positions 3 and 7
    // check that empty slots come back as null in the same place.
    SeTransform[] list = {
        new SeTransformProjected(utm, PeGeogTransformations.fromString(ED50_TO_WGS84), "to utm"),
        new SeTransformPolynomial(SeTransform.SE_POLYNOMIAL_2ND_ORDER, coefficients(12), "second order"),
        new SeTransformCustom(7, new byte[] { 1, 2, 3, 4, 5 }, "custom"),
        null,
        new SeTransformProjected(utm, "utm only"),
        new SeTransformPolynomial(SeTransform.SE_POLYNOMIAL_3RD_ORDER, coefficients(20), ""),
        new SeTransformProjected(PeGeogTransformations.fromString(ED50_TO_WGS84), "datum only"),
        null };

    // The whole list goes into one buffer whose first four bytes carry its total length.
    byte[] bytes = SeTransform.serialize(list);
    SeTransform[] back = SeTransform.deserialize(bytes);

    assertEquals(8, back.length);
    SeTransformProjected projected = (SeTransformProjected) back[0];
    assertEquals(SeTransform.SE_TRANSFORM_PROJECTIVE, projected.getType());
    assertEquals("to utm", projected.getName());
    assertEquals(UTM33, projected.getCoordSys().toString());
    assertEquals(ED50_TO_WGS84, projected.getGeogTran().toString());
    assertTrue(projected.getCoordSys().isEqual(utm));

    SeTransformPolynomial polynomial = (SeTransformPolynomial) back[1];
    assertEquals("second order", polynomial.getName());
    assertEquals(SeTransform.SE_POLYNOMIAL_2ND_ORDER, polynomial.getPolynomialType());
    assertArrayEquals(coefficients(12), polynomial.getPolynomial());

    SeTransformCustom custom = (SeTransformCustom) back[2];
    assertEquals(SeTransform.SE_TRANSFORM_CUSTOM, custom.getType());
    assertEquals(7, custom.getCustomType());
    assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, custom.getCustomData());

    assertNull(back[3]);
    // A projected transform built from a coordinate system alone comes back with no geographic
    // transformation, and one built from a transformation alone (index 6) comes back with no
    // coordinate system.
    assertNull(((SeTransformProjected) back[4]).getGeogTran());
    assertEquals(UTM33, ((SeTransformProjected) back[4]).getCoordSys().toString());
    assertArrayEquals(coefficients(20), ((SeTransformPolynomial) back[5]).getPolynomial());
    // An empty name round-trips as the empty string, not as null.
    assertEquals("", back[5].getName());
    assertNull(((SeTransformProjected) back[6]).getCoordSys());
    assertEquals(ED50_TO_WGS84, ((SeTransformProjected) back[6]).getGeogTran().toString());
    assertNull(back[7]);

    // the header holds the total size, which is the buffer's length
    assertEquals(bytes.length, ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16) | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff));
  }

  @Test
  void cloneCopiesEachKind() throws Exception
  {
    SeTransform[] list = {
        new SeTransformProjected(PeCoordinateSystem.fromString(UTM33), "p"),
        new SeTransformProjected(PeGeogTransformations.fromString(ED50_TO_WGS84), "g"),
        new SeTransformPolynomial(0, coefficients(6), "q"),
        new SeTransformCustom(1, new byte[] { 9 }, "c") };
    for (SeTransform transform : list)
    {
      // Compares toString output, so the copy must carry the same state while being a distinct
      // object.
      SeTransform copy = (SeTransform) transform.clone();
      assertNotSame(transform, copy);
      assertEquals(transform.toString(), copy.toString());
    }
  }

  @Test
  void oddListsAndCorruptBytesAreRejected() throws Exception
  {
    SeTransform one = new SeTransformPolynomial(0, coefficients(6), "");
    // One entry and three entries are both refused because they do not form whole pairs.
    assertThrows(IllegalArgumentException.class, () -> SeTransform.serialize(new SeTransform[] { one }));
    assertThrows(IllegalArgumentException.class, () -> SeTransform.serialize(new SeTransform[] { one, one, one }));

    byte[] bytes = SeTransform.serialize(new SeTransform[] { new SeTransformCustom(1, new byte[] { 1, 2 }, "c"), null });

    // a size larger than the buffer
    assertThrows(IllegalArgumentException.class, () -> SeTransform.deserialize(Arrays.copyOf(bytes, bytes.length - 1)));

    // a pair count the bytes cannot hold
    byte[] count = bytes.clone();
    // Sets the last byte of the four-byte count that ends before offset 12 to 200 pairs, far more
    // than the few hundred bytes that follow can hold.
    count[11] = (byte) 200;
    assertThrows(IllegalArgumentException.class, () -> SeTransform.deserialize(count));

    // a custom data length past the end: flag, tag, type, name, custom type, then the length
    byte[] length = bytes.clone();
    // Offset 12 + 1 + 4 + 4 + 256 + 4 = 281 starts the custom data length, and +3 reaches its last
    // byte. That puts the length at 100, although only 2 data bytes follow.
    length[12 + 1 + 4 + 4 + 256 + 4 + 3] = 100;
    assertThrows(IllegalArgumentException.class, () -> SeTransform.deserialize(length));

    // a truncated stream
    byte[] shortStream = Arrays.copyOf(bytes, 40);
    // Rewrites the header to say 40 so that the size check passes on the 40-byte copy. The parse
    // then runs out of bytes partway through, which raises SeException instead of
    // IllegalArgumentException.
    shortStream[2] = 0;
    shortStream[3] = 40;
    assertThrows(SeException.class, () -> SeTransform.deserialize(shortStream));
  }

  @Test
  void invalidArguments()
  {
    // One character more than the 256 bytes the name field takes in the serialized layout.
    char[] longName = new char[257];
    Arrays.fill(longName, 'n');
    assertEquals(-66, assertThrows(SeException.class,
        () -> new SeTransformCustom(1, new byte[] { 1 }, new String(longName))).getSeError().getSdeError());
    // The tests expect polynomial type 3 to be refused even with 20 coefficients, and type 1 to be
    // refused with 11 where 12 are used above.
    assertEquals(-66, assertThrows(SeException.class,
        () -> new SeTransformPolynomial(3, coefficients(20), "")).getSeError().getSdeError());
    assertEquals(-66, assertThrows(SeException.class,
        () -> new SeTransformPolynomial(1, coefficients(11), "")).getSeError().getSdeError());
    // A null argument is refused with a different code from the out-of-range cases above.
    assertEquals(-65, assertThrows(SeException.class,
        () -> new SeTransformPolynomial(0, null, "")).getSeError().getSdeError());
    assertEquals(-65, assertThrows(SeException.class,
        () -> new SeTransformProjected((PeCoordinateSystem) null, "")).getSeError().getSdeError());
  }
}
