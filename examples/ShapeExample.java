/*
 * Builds two closed square polygons in one coordinate reference, intersects them, and prints the
 * area and text form of the first resulting shape. Squares of side 10 at (0,0) and (5,5) overlap
 * in the square from (5,5) to (10,10).
 */
import com.esri.sde.sdk.sg.SgCoordRef;
import com.esri.sde.sdk.sg.SgShape;
import com.esri.sde.sdk.sg.SgSimpleShapePoint;

/**
 * Builds two overlapping squares and prints their intersection's area and text.
 */
public class ShapeExample
{
  static SgShape square(SgCoordRef ref, double x, double y, double size) throws Exception
  {
    SgShape shape = SgShape.create(ref);
    // The fifth point repeats the first corner so the ring is closed; the corners go
    // counter-clockwise from (x, y).
    SgSimpleShapePoint[] points = {
        new SgSimpleShapePoint(x, y), new SgSimpleShapePoint(x + size, y),
        new SgSimpleShapePoint(x + size, y + size), new SgSimpleShapePoint(x, y + size),
        new SgSimpleShapePoint(x, y) };
    shape.generatePolygon(5, 1, new int[] { 0 }, points, null, null);
    return shape;
  }

  public static void main(String[] args) throws Exception
  {
    SgCoordRef ref = SgCoordRef.create();
    ref.setXY(0.0, 0.0, 1000.0);
    SgShape a = square(ref, 0, 0, 10);
    SgShape b = square(ref, 5, 5, 10);
    SgShape common = SgShape.intersect(a, b)[0];
    System.out.println("area " + common.getArea(0));
    System.out.println(common.toText(common.getTextSize(), 0));
  }
}
