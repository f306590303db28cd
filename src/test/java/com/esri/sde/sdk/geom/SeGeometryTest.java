/*
 * Tests geometries built on a coordinate reference whose false origin is (-50, 300), writing every
 * shape in small local offsets that point, line and assertEnvelope shift by FX and FY. Each test
 * builds its shapes through ref(), point() and line() and then checks one area of behaviour:
 * description, relational predicates, overlay, derived shapes, measure location, moved points,
 * distance, and WKT or binary output. Expected values come from plain geometry on the local
 * offsets, and the numeric checks allow a small tolerance for rounding of stored coordinates.
 */
package com.esri.sde.sdk.geom;

import static org.junit.jupiter.api.Assertions.*;

import com.esri.sde.sdk.sg.SgCoordRef;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

/**
 * Points, lines and their multi forms on a coordinate reference whose false X and Y
 * differ, described, related, buffered, measured and written out.
 */
class SeGeometryTest
{
  /**
   * The false X and Y differ, so swapping the X and Y origins would shift every expected envelope
   * and fail the checks.
   */
  static final double FX = -50.0, FY = 300.0;

  /**
   * Each call returns a new reference with identical settings, so geometries built by separate
   * calls can still be related and combined.
   */
  static SeCoordRef ref() throws Exception
  {
    SgCoordRef ref = SgCoordRef.create();
    ref.setXY(FX, FY, 1000.0);
    ref.setZ(-100.0, 1000.0);
    ref.setM(-1000.0, 1000.0);
    SeCoordRef coordRef = new SeCoordRef();
    coordRef.setSgCoordRef(ref);
    return coordRef;
  }

  static SePoint point(double x, double y) throws Exception
  {
    // x and y are offsets from the false origin; point(5, 5) lies at (-45, 305), which is what the
    // WKT test expects.
    return new SePoint(ref(), FX + x, FY + y);
  }

  static SeLinestring line(double... xy) throws Exception
  {
    // The varargs are read as X,Y pairs, so line(1, 1, 9, 9) gives two points; integer division
    // drops an odd trailing value.
    SePoint[] points = new SePoint[xy.length / 2];
    for (int i = 0; i < points.length; i++)
      points[i] = point(xy[2 * i], xy[2 * i + 1]);
    return new SeLinestring(ref(), points);
  }

  static void assertEnvelope(SeGeometry g, double minX, double minY, double maxX, double maxY) throws Exception
  {
    // The expected corners are local values moved by the origin, and the 2e-3 tolerance absorbs
    // rounding of stored coordinates.
    assertArrayEquals(new double[] { FX + minX, FY + minY, FX + maxX, FY + maxY },
        new double[] { g.getMinX(), g.getMinY(), g.getMaxX(), g.getMaxY() }, 2e-3);
  }

  @Test
  void describe() throws Exception
  {
    SeCoordRef ref = ref();
    assertEquals(FX, ref.getFalseX());
    assertEquals(FY, ref.getFalseY());

    // The four-argument constructor takes Z and then M, which is why the point reports both is3D
    // and isMeasured.
    SePoint zm = new SePoint(ref, FX + 6, FY + 7, 3.0, 4.0);
    assertEquals("Point", zm.geometryType());
    assertEquals(0, zm.dimension());
    assertTrue(zm.is3D() && zm.isMeasured() && !zm.isEmpty());
    assertEnvelope(zm, 6, 7, 6, 7);
    assertEquals(3.0, zm.getZ());
    assertEquals(4.0, zm.getM());

    SeLinestring line = line(1, 1, 9, 9);
    assertEquals("Linestring", line.geometryType());
    assertEquals(1, line.dimension());
    assertEquals(2, line.numPoints());
    assertEnvelope(line, 1, 1, 9, 9);
    // The diagonal from (1, 1) to (9, 9) has length sqrt(64 + 64) = 8 * sqrt(2).
    assertEquals(8 * Math.sqrt(2), line.length(), 1e-6);
    assertEquals(FX + 1, ((SePoint) line.startPoint()).X(), 1e-6);
    // Start and end points follow the given vertex order, not sorted coordinates.
    SeLinestring back = line(9, 9, 1, 5);
    assertEquals(FX + 9, ((SePoint) back.startPoint()).X(), 1e-6);
    assertEquals(FY + 5, ((SePoint) back.endPoint()).Y(), 1e-6);

    SeMultiPoint mp = new SeMultiPoint(ref, new SePoint[] { point(2, 3), point(4, 8), point(7, 2) });
    assertEquals("MultiPoint", mp.geometryType());
    assertEquals(3, mp.numGeometries());
    // The minimum Y of 2 comes from (7, 2) and the maximum Y of 8 from (4, 8).
    assertEnvelope(mp, 2, 2, 7, 8);
    // geometryN counts from 1, so index 2 is the second point, (4, 8).
    assertEnvelope((SeGeometry) mp.geometryN(2), 4, 8, 4, 8);

    SeMultiLinestring ml = new SeMultiLinestring(ref, new SeLinestring[] { line, line(1, 5, 3, 6, 4, 9) });
    assertEquals("MultiLineString", ml.geometryType());
    assertEquals(2, ml.numGeometries());
    // numPoints adds up its parts: 2 points plus 3 points gives 5.
    assertEquals(5, ml.numPoints());
    // The second part adds sqrt(4 + 1) for (1,5)-(3,6) and sqrt(1 + 9) for (3,6)-(4,9).
    assertEquals(8 * Math.sqrt(2) + Math.sqrt(5) + Math.sqrt(10), ml.length(), 1e-6);
    assertEquals(3, ((SeGeometry) ml.geometryN(2)).numPoints());

    SePolygon circle = (SePolygon) point(5, 5).buffer(2.0);
    assertEquals("Polygon", circle.geometryType());
    assertEquals(2, circle.dimension());
    assertEnvelope(circle, 3, 3, 7, 7);
    // Half-unit buffers around points at least sqrt(13) apart stay separate, so the result is a
    // MultiPolygon.
    assertEquals("MultiPolygon", ((SeGeometry) mp.buffer(0.5)).geometryType());

    assertTrue(new SePoint().isEmpty());
    assertEquals(0, new SeMultiLinestring().numPoints());
  }

  @Test
  void relations() throws Exception
  {
    SeLinestring line = line(1, 1, 9, 9);
    SeLinestring cross = line(1, 9, 9, 1);
    SePoint p = point(5, 5);
    SeGeometry circle = (SeGeometry) p.buffer(2.0);

    // The diagonals meet at (5, 5), inside both lines, so they cross and intersect but do not
    // touch.
    assertTrue(line.crosses(cross));
    assertTrue(line.intersect(cross));
    assertFalse(line.touch(cross));
    assertTrue(line.equal(line(1, 1, 9, 9)));
    assertFalse(line.disjoint(p));
    assertTrue(line.disjoint(point(1, 9)));
    // (1, 1) is an end of the line and so lies on its boundary.
    assertTrue(point(1, 1).touch(line));
    // (5, 5) lies inside the diagonal, away from its ends.
    assertTrue(p.within(line));
    assertTrue(circle.contains(p));
    assertTrue(p.within(circle));
    assertTrue(circle.overlap(point(6, 5).buffer(2.0)));
    // (9, 1) is sqrt(32) from the centre, which is more than the radius of 2.
    assertFalse(circle.intersect(point(9, 1)));
  }

  @Test
  void overlay() throws Exception
  {
    SeLinestring line = line(1, 1, 9, 9);
    Geometry[] crossing = line.intersection(line(1, 9, 9, 1));
    assertEquals(1, crossing.length);
    assertEnvelope((SeGeometry) crossing[0], 5, 5, 5, 5);

    Geometry[] chord = ((SeGeometry) point(5, 5).buffer(2.0)).intersection(line);
    assertEquals("Linestring", ((SeGeometry) chord[0]).geometryType());
    // A diagonal through the centre leaves a circle of radius 2 at 5 ± 2/sqrt(2), which is 5 ±
    // sqrt(2) on each axis.
    assertEnvelope((SeGeometry) chord[0], 5 - Math.sqrt(2), 5 - Math.sqrt(2), 5 + Math.sqrt(2), 5 + Math.sqrt(2));

    SeGeometry left = (SeGeometry) point(4, 5).buffer(2.0);
    SeGeometry right = (SeGeometry) point(6, 5).buffer(2.0);
    assertEnvelope((SeGeometry) left.union(right), 2, 3, 8, 7);
    // The left circle spans X 2..6; removing the right circle cuts it back to X 5, where the two
    // circles cross at (5, 5 ± sqrt(3)).
    assertEnvelope((SeGeometry) left.difference(right), 2, 3, 5, 7);
    SeGeometry both = (SeGeometry) left.symmetricDiff(right);
    // The two crescents, one on each side of the lens, make up a MultiPolygon.
    assertEquals("MultiPolygon", both.geometryType());
    assertEnvelope(both, 2, 3, 8, 7);
  }

  @Test
  void bufferHullBoundaryEnvelope() throws Exception
  {
    SeLinestring line = line(1, 1, 5, 5, 9, 1);
    SeGeometry buffer = (SeGeometry) line.buffer(0.5);
    assertEquals("Polygon", buffer.geometryType());
    assertEnvelope(buffer, 0.5, 0.5, 9.5, 5.5);

    // The second line's nearest vertex is about 2.8 from the diagonal, so buffers of 0.5 cannot
    // merge.
    SeMultiLinestring lines = new SeMultiLinestring(ref(), new SeLinestring[] { line(1, 1, 9, 9), line(1, 5, 1, 9, 4, 9) });
    SeGeometry buffers = (SeGeometry) lines.buffer(0.5);
    assertEquals("MultiPolygon", buffers.geometryType());
    assertEnvelope(buffers, 0.5, 0.5, 9.5, 9.5);

    SeGeometry hull = (SeGeometry) line.convexhull();
    // The hull of the three vertices is a triangle, and its closed ring repeats the first point: 4
    // points.
    assertEquals(4, hull.numPoints());
    assertEnvelope(hull, 1, 1, 9, 5);
    SeMultiPoint mp = new SeMultiPoint(ref(), new SePoint[] { point(2, 3), point(4, 8), point(7, 2), point(4, 4) });
    // (4, 4) lies inside the triangle of the other three points, so the hull is still 4 points.
    assertEquals(4, ((SeGeometry) mp.convexhull()).numPoints());
    SeGeometry circleHull = (SeGeometry) ((SeGeometry) point(5, 5).buffer(2.0)).convexhull();
    assertEquals(97, circleHull.numPoints());
    assertEnvelope(circleHull, 3, 3, 7, 7);

    SeGeometry ends = (SeGeometry) line.boundary();
    assertEquals("MultiPoint", ends.geometryType());
    assertEnvelope(ends, 1, 1, 9, 1);
    // two lines meeting at (5 5): only their far ends bound them
    SeGeometry joined = (SeGeometry) new SeMultiLinestring(ref(), new SeLinestring[] { line(1, 1, 5, 5), line(5, 5, 9, 1) }).boundary();
    assertEquals(2, joined.numPoints());
    assertEnvelope(joined, 1, 1, 9, 1);
    assertEquals("Linestring", ((SeGeometry) buffer.boundary()).geometryType());
    // A point has no boundary, and the method returns null for it.
    assertNull(point(1, 1).boundary());

    SeGeometry box = (SeGeometry) line.envelope();
    // The box comes back as a closed ring of 5 points.
    assertEquals(5, box.numPoints());
    assertEnvelope(box, 1, 1, 9, 5);
    assertEnvelope((SeGeometry) buffer.envelope(), 0.5, 0.5, 9.5, 5.5);
  }

  @Test
  void locate() throws Exception
  {
    SeCoordRef ref = ref();
    // M runs from 0 to 10 over X 1..9, which is 1.25 per unit of X, so M 5 falls at X 5.
    SeLinestring measured = new SeLinestring(ref, new SePoint[] { new SePoint(ref, FX + 1, FY + 1, 0.0),
        new SePoint(ref, FX + 9, FY + 1, 10.0) });
    SePoint at = (SePoint) measured.locateAlong(5.0);
    assertEquals(FX + 5, at.X(), 2e-3);
    assertEquals(5.0, at.getM(), 2e-3);
    // M 2 falls at X 1 + 2 * 0.8 = 2.6 and M 4 at X 4.2.
    SeLinestring part = (SeLinestring) measured.locateBetween(2.0, 4.0);
    assertEnvelope(part, 2.6, 1, 4.2, 1);
    assertNull(measured.locateAlong(20.0));
  }

  @Test
  void locateOnPoint() throws Exception
  {
    // The three-argument constructor gives a measured point with M 7; only a measure or range that
    // covers 7 returns it.
    SePoint point = new SePoint(ref(), FX + 1.5, FY + 2.25, 7.0);
    assertEquals(FX + 1.5, ((SePoint) point.locateAlong(7.0)).X(), 2e-3);
    assertEquals(7.0, ((SePoint) point.locateBetween(5.0, 9.0)).getM(), 2e-3);
    assertNull(point.locateAlong(8.0));
  }

  @Test
  void movedPoint() throws Exception
  {
    SePoint p = point(5, 5);
    // The setters take absolute coordinates, and buffer and within then use the moved position (8,
    // 6).
    p.setX(FX + 8);
    p.setY(FY + 6);
    assertEnvelope((SeGeometry) p.buffer(2.0), 6, 4, 10, 8);
    assertTrue(p.within(line(8, 0, 8, 10)));
  }

  @Test
  void overlayResultTypeCodes() throws Exception
  {
    SeLinestring line = line(1, 1, 9, 9);
    assertEquals(SeGeometry.POINT_TYPE, ((SeGeometry) line.intersection(line(1, 9, 9, 1))[0]).typeCode);
    Geometry[] chord = ((SeGeometry) point(5, 5).buffer(2.0)).intersection(line);
    assertEquals(SeGeometry.LINESTRING_TYPE, ((SeGeometry) chord[0]).typeCode);
  }

  @Test
  void distance() throws Exception
  {
    SePoint p = point(5, 5);
    // (5, 5) lies on the diagonal from (1, 9) to (9, 1).
    assertEquals(0.0, p.distance(line(1, 9, 9, 1)), 1e-6);
    // The nearest member is (4, 8) at sqrt(1 + 9); (2, 3) is sqrt(13) away.
    assertEquals(Math.sqrt(10), p.distance(new SeMultiPoint(ref(), new SePoint[] { point(2, 3), point(4, 8) })), 1e-6);
    // The nearest part of the line is its end (4, 1), sqrt(1 + 16) away.
    assertEquals(Math.sqrt(17), p.distance(line(1, 1, 4, 1)), 1e-6);
  }

  /** Compares WKT word by word, numbers to within a storage unit. */
  static void assertWkt(String expected, String actual)
  {
    // Splitting on spaces, commas and parentheses leaves only words and numbers, so spacing and
    // nesting differences are ignored apart from the number of tokens.
    String[] want = expected.split("[ ,()]+"), got = actual.split("[ ,()]+");
    assertEquals(want.length, got.length, actual);
    for (int i = 0; i < want.length; i++) {
      if (want[i].matches("-?[0-9.]+"))
        assertEquals(Double.parseDouble(want[i]), Double.parseDouble(got[i]), 1e-3, actual);
      else
        assertEquals(want[i], got[i], actual);
    }
  }

  @Test
  void textAndBinary() throws Exception
  {
    assertWkt("POINT ( -45 305)", point(5, 5).asText());
    assertWkt("LINESTRING ( -49 301, -47.5 302.25)", line(1, 1, 2.5, 2.25).asText());
    assertWkt("MULTIPOINT ( -48 303, -46 308)", new SeMultiPoint(ref(), new SePoint[] { point(2, 3), point(4, 8) }).asText());
    assertWkt("MULTILINESTRING (( -49 301, -41 309),( -49 305, -47 306))",
        new SeMultiLinestring(ref(), new SeLinestring[] { line(1, 1, 9, 9), line(1, 5, 3, 6) }).asText());
    assertWkt("POLYGON (( -49 301, -41 301, -41 309, -49 309, -49 301))", ((SeGeometry) line(1, 1, 9, 9).envelope()).asText());
    // Empty geometries must match their WKT text exactly.
    assertEquals("POINT EMPTY", new SePoint().asText());
    assertEquals("MULTILINESTRING EMPTY", new SeMultiLinestring().asText());

    // Little-endian: a point is its type and X and Y; a line adds the box, the part and point
    // counts and the part starts before the points.
    ByteBuffer point = ByteBuffer.wrap(point(5, 5).asBinary().toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
    // A point is 20 bytes: a 4-byte type followed by two 8-byte doubles.
    assertEquals(20, point.capacity());
    assertEquals(1, point.getInt(0));
    assertEquals(FX + 5, point.getDouble(4), 1e-6);
    assertEquals(FY + 5, point.getDouble(12), 1e-6);
    SeLinestring line = line(1, 1, 9, 9);
    ByteBuffer bytes = ByteBuffer.wrap(line.asBinary().toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
    // 80 bytes are the type (4), box (32), part count (4), point count (4), one part start (4) and
    // two points (32); so maxY sits at 28, the point count at 40 and the second X at 64.
    assertEquals(80, bytes.capacity());
    assertEquals(3, bytes.getInt(0));
    assertEquals(FX + 1, bytes.getDouble(4), 1e-6);
    assertEquals(FY + 9, bytes.getDouble(28), 1e-6);
    assertEquals(2, bytes.getInt(40));
    assertEquals(FX + 9, bytes.getDouble(64), 1e-6);
    assertArrayEquals(line.asBinary().toByteArray(), line.asBinaryShape().toByteArray());
  }
}
