/*
 * Answers each named spatial predicate by asking ShapeFlags.overlay for a relation matrix and
 * reading a few of its cells. isOverlapping and isCrossing first compare the shapes' dimensions,
 * taken from the low byte of flags, and may return before any overlay runs. Every predicate builds
 * its own matrix, so testing two relations on one pair runs the overlay twice.
 */
package com.esri.sde.sdk.sg;

/**
 * The named relational tests. Each fills the 3x3 relation matrix through ShapeFlags.overlay
 * (rows the first shape's boundary, interior and exterior, columns the second's; a cell holds the
 * dimension of that intersection or -1 when it is empty) and tests it with the dimensionally
 * extended nine-intersection pattern of the relation. A failing overlay throws SgException.
 */
class ShapeRelations
{
  static final int B = 0, I = 1, E = 2;

  static int[][] matrix(SgShape shape1, SgShape shape2)
  {
    int[][] m = new int[3][3];
    // The IntHolder is made here and never read; only the return code and m matter. Any nonzero
    // code becomes an SgException, so no caller ever sees a partly filled matrix.
    int rc = ShapeFlags.overlay(shape1, shape2, m, new IntHolder());
    if (rc != 0)
      throw new SgException(rc);
    return m;
  }

  // 0 for points, 1 for lines, 2 for polygons.
  static int dimension(SgShape shape)
  {
    // Only the low 8 bits select the kind. Kind 1 gives 0 and kind 8 gives 2. Every other kind,
    // including one not listed here, counts as 1.
    int kind = shape.flags & 0xff;
    return kind == 1 ? 0 : kind == 8 ? 2 : 1;
  }

  static boolean isEqual(SgShape shape1, SgShape shape2)
  {
    int[][] m = matrix(shape1, shape2);
    // The interiors must meet, and no interior or boundary of either shape may reach the other's
    // exterior. The paired I-E/E-I and B-E/E-B tests make the result symmetric.
    return m[I][I] >= 0 && m[I][E] < 0 && m[B][E] < 0 && m[E][I] < 0 && m[E][B] < 0;
  }

  static boolean isDisjoint(SgShape shape1, SgShape shape2)
  {
    int[][] m = matrix(shape1, shape2);
    return m[I][I] < 0 && m[I][B] < 0 && m[B][I] < 0 && m[B][B] < 0;
  }

  static boolean isTouching(SgShape shape1, SgShape shape2)
  {
    int[][] m = matrix(shape1, shape2);
    // The interiors must stay apart while at least one boundary meets. Two fully separate shapes
    // fail the second clause.
    return m[I][I] < 0 && (m[I][B] >= 0 || m[B][I] >= 0 || m[B][B] >= 0);
  }

  static boolean isWithin(SgShape shape1, SgShape shape2)
  {
    int[][] m = matrix(shape1, shape2);
    return m[I][I] >= 0 && m[I][E] < 0 && m[B][E] < 0;
  }

  static boolean isContaining(SgShape shape1, SgShape shape2)
  {
    int[][] m = matrix(shape1, shape2);
    return m[I][I] >= 0 && m[E][I] < 0 && m[E][B] < 0;
  }

  // Shapes of one dimension whose interiors meet in that dimension and each reaches outside the other.
  static boolean isOverlapping(SgShape shape1, SgShape shape2)
  {
    int dim = dimension(shape1);
    if (dim != dimension(shape2))
      return false;
    int[][] m = matrix(shape1, shape2);
    // Example: two partly overlapping polygons give dim 2, so m[I][I] must be exactly 2. Polygons
    // that share only an edge have m[I][I] < 0 and fail.
    return m[I][I] == dim && m[I][E] >= 0 && m[E][I] >= 0;
  }

  // Interiors meet in a lower dimension than the larger shape, and the smaller reaches outside it.
  static boolean isCrossing(SgShape shape1, SgShape shape2)
  {
    int dim1 = dimension(shape1), dim2 = dimension(shape2);
    // Two points or two polygons never cross. Only line with line, dimension 1, reaches the
    // overlay with equal dimensions.
    if (dim1 == dim2 && dim1 != 1)
      return false;
    int[][] m = matrix(shape1, shape2);
    // Two lines cross only where their interiors meet in points (dimension 0). A shared stretch
    // gives 1 and is not a crossing.
    if (dim1 == dim2)
      return m[I][I] == 0;
    // The lower-dimensional shape must leave the other. For example, a line (1) against a polygon
    // (2) needs m[I][E] >= 0.
    if (dim1 < dim2)
      return m[I][I] >= 0 && m[I][E] >= 0;
    return m[I][I] >= 0 && m[E][I] >= 0;
  }
}
