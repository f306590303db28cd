/*
 * Every edit keeps the points, the Z array (pointIds) and the measure array (pointFlags) in step.
 * The usual path is: validate, grow capacity with ShapeFlags.ensureCapacity, move existing points
 * with ShapeOps.shiftPoints, write cloned points, adjust numPoints, and return the code from
 * RingTopologyBuilder.prepareShape. For every kind except points, parts are divided by separator
 * points, so the index arithmetic counts one separator between neighbouring parts. The conversions
 * all go through convert, which either copies rings or clones the shape.
 */
package com.esri.sde.sdk.sg;

import java.util.Arrays;

/**
 * Static part-editing and type-conversion entry points. Parts are 1-based; the shape that is read
 * comes first and the shape that is written last. Each returns 0 on success or a negative code:
 * invalid shape -2001, flagged target -2036, missing part -2005, other kind -2007, other
 * coordinate reference -2020.
 */
class ShapePartEditor
{
  /**
   * Adds the parts of part to target, after its last part when appendNext is set, otherwise
   * before its first.
   */
  static int addPart(SgShape part, SgShape target, boolean appendNext)
  {
    if (!ShapeOps.isValid(part) || !ShapeOps.isValid(target)) {
      return -2001;
    }
    if (ShapeOps.isFlagged(target)) {
      return -2036;
    }
    // Prepending to a non-empty target becomes an insert before part 1. An empty target takes the
    // append path whatever appendNext says.
    if (!appendNext && target.numPoints > 0) {
      return insertPart(part, 1, target);
    }
    // appendShape leaves the measures of target's own points 0 when only part has measures.
    boolean noMeasures = part.pointFlags != null && target.pointFlags == null;
    // count is taken before the append so that the fill covers only target's original points. With
    // a 5-point target and a 3-point part, indices 0..4 get NULL_VALUE and 5..7 keep part's
    // measures.
    int count = target.numPoints;
    int err = ShapeFlags.appendShape(part, target);
    if (err != 0) {
      return err;
    }
    if (noMeasures) {
      Arrays.fill(target.pointFlags, 0, count, SgConstants.NULL_VALUE);
    }
    // The result is prepareShape's code, so a topology failure shows up after the points have
    // already been appended.
    return RingTopologyBuilder.prepareShape(target);
  }

  /**
   * Puts the parts of part in front of part number partNumber of target.
   */
  static int insertPart(SgShape part, int partNumber, SgShape target)
  {
    int err = checkPart(part, target);
    if (err != 0) {
      return err;
    }
    // findPartStart returns the index of the part's first point, or a negative value if partNumber
    // does not exist.
    int start = ShapeFlags.findPartStart(target, partNumber);
    if (start < 0) {
      return -2005;
    }
    // This step runs before capacity is grown, so target's existing points already carry
    // NULL_VALUE measures when the new points are written.
    err = addMeasures(part, target);
    if (err != 0) {
      return err;
    }
    // Points are not separated; other kinds get a separator after the inserted points.
    int gap = (target.flags & 1) != 0 ? part.numPoints : part.numPoints + 1;
    // Example: a 3-point line part gives a gap of 4, so the capacity asked for is numPoints + 4. Z
    // and measure arrays are sized when part has them.
    err = ShapeFlags.ensureCapacity(target, target.numPoints + gap, part.pointIds != null, part.pointFlags != null);
    if (err != 0) {
      return err;
    }
    // The shift must come before copyPoints, so that target's points from start onward are moved
    // out of the way before those slots are overwritten.
    ShapeOps.shiftPoints(target, start, gap);
    copyPoints(part, target, start);
    if (gap > part.numPoints) {
      // The separator lands right after the inserted points, between them and the old part that
      // now follows.
      target.points[start + part.numPoints] = new SgSimpleIntPoint();
      SgConstants.setSentinelZero(target.points[start + part.numPoints]);
    }
    // numPoints is raised only after the points are in place; any earlier error returns with
    // numPoints unchanged.
    target.numPoints += gap;
    return RingTopologyBuilder.prepareShape(target);
  }

  /**
   * Puts the parts of part in the place of part number partNumber of target.
   */
  static int replacePart(SgShape part, int partNumber, SgShape target)
  {
    int err = checkPart(part, target);
    if (err != 0) {
      return err;
    }
    int start = ShapeFlags.findPartStart(target, partNumber);
    if (start < 0) {
      return -2005;
    }
    err = addMeasures(part, target);
    if (err != 0) {
      return err;
    }
    // length counts only the old part's points and no separator, so the separators around it stay
    // where they are.
    int length = ShapeFlags.partLength(target, start);
    // shift is the net change in size. Replacing a 5-point part with 3 points gives -2, so later
    // points move left by 2. A 7-point replacement gives +2 and needs 2 more slots.
    int shift = part.numPoints - length;
    // Capacity grows only when shift is positive; a shrink needs no extra room.
    err = ShapeFlags.ensureCapacity(target, target.numPoints + Math.max(shift, 0), part.pointIds != null, part.pointFlags != null);
    if (err != 0) {
      return err;
    }
    // Points after the old part move first, so copyPoints then fills exactly start through start +
    // part.numPoints - 1.
    ShapeOps.shiftPoints(target, start + length, shift);
    copyPoints(part, target, start);
    target.numPoints += shift;
    return RingTopologyBuilder.prepareShape(target);
  }

  /**
   * Removes part number partNumber and one separator next to it. Removing the only part leaves
   * a nil shape.
   */
  static int deletePart(SgShape shape, int partNumber)
  {
    if (!ShapeOps.isValid(shape)) {
      return -2001;
    }
    if (ShapeOps.isFlagged(shape)) {
      return -2036;
    }
    int start = ShapeFlags.findPartStart(shape, partNumber);
    if (start < 0) {
      return -2005;
    }
    int end = start + ShapeFlags.partLength(shape, start);
    // For every kind except points, one separator goes with the part: the one after it, or, for
    // the last part, the one before it. Example: in A B | C D, deleting part 2 (start 3, end 5)
    // moves start back to 2 and removes | C D.
    if ((shape.flags & 1) == 0) {
      if (end < shape.numPoints) {
        end++;
      } else if (start > 0) {
        start--;
      }
    }
    // A negative shift moves the points from end onward left, to start.
    ShapeOps.shiftPoints(shape, end, start - end);
    shape.numPoints -= end - start;
    // An empty result is reset to nil instead of going through prepareShape.
    if (shape.numPoints == 0) {
      ShapeFlags.reset(shape);
      return 0;
    }
    return RingTopologyBuilder.prepareShape(shape);
  }

  /**
   * Empties the shape; its arrays are kept for reuse.
   */
  static int makeNil(SgShape shape)
  {
    if (!ShapeOps.isValid(shape)) {
      return -2001;
    }
    if (ShapeOps.isFlagged(shape)) {
      return -2036;
    }
    ShapeFlags.reset(shape);
    return 0;
  }

  /**
   * Every vertex of src as a point shape in dst.
   */
  static int toPoint(SgShape src, SgShape dst)
  {
    return convert(src, dst, 1);
  }

  static int toLine(SgShape src, SgShape dst)
  {
    return convert(src, dst, 2);
  }

  static int toSimpleLine(SgShape src, SgShape dst)
  {
    return convert(src, dst, 4);
  }

  static int toPolygon(SgShape src, SgShape dst)
  {
    return convert(src, dst, 8);
  }

  /**
   * Copies src into dst as the given kind and prepares it. A polygon's rings become separate
   * parts of a line, and a line or point shape becomes a polygon of the closed loops in its parts.
   * A nil src gives a nil dst.
   */
  private static int convert(SgShape src, SgShape dst, int kind)
  {
    if (!ShapeOps.isValid(src) || !ShapeOps.isValid(dst)) {
      return -2001;
    }
    if (ShapeOps.isFlagged(dst)) {
      return -2036;
    }
    // A nil source returns after the checks, so dst becomes nil whatever kind was asked for.
    if (src.flags == 0) {
      ShapeFlags.reset(dst);
      return 0;
    }
    int err;
    // Rings are copied when the conversion crosses between polygon and non-polygon; a point
    // target, or a conversion on the same side, clones instead. Example: polygon to line (kind 2,
    // src flags 8) compares false with true, so copyRings runs.
    if (kind != 1 && (kind == 8) != ((src.flags & 8) != 0)) {
      // copyRings copies Z and measures only into arrays dst already has, and may add a separator
      // per loop, so dst gets both arrays as src has them and twice the points.
      if (src.pointIds == null) {
        dst.pointIds = null;
      }
      if (src.pointFlags == null) {
        dst.pointFlags = null;
      }
      err = ShapeFlags.ensureCapacity(dst, 2 * src.numPoints, src.pointIds != null, src.pointFlags != null);
      if (err == 0) {
        err = ShapeOps.copyRings(src, dst);
      }
    } else {
      err = ShapeOps.cloneShape(src, dst);
    }
    if (err != 0) {
      return err;
    }
    if (kind == 1) {
      // Separators are left out, and so is the point closing a polygon ring on its first.
      int count = 0;
      SgSimpleIntPoint first = null;
      for (int i = 0; i < dst.numPoints; i++) {
        SgSimpleIntPoint point = dst.points[i];
        // first holds the current part's first point. A separator, or a point that repeats it in a
        // polygon, resets first so the next point starts a new part. The ring P Q R P keeps only P
        // Q R.
        if (SgConstants.isSentinelZero(point) || (first != null && (src.flags & 8) != 0 && point.x == first.x && point.y == first.y)) {
          first = null;
          continue;
        }
        if (first == null) {
          first = point;
        }
        // The compaction is done in place and is safe because count never passes i, so each write
        // goes to a slot that has already been read.
        dst.points[count] = point;
        if (dst.pointIds != null) {
          dst.pointIds[count] = dst.pointIds[i];
        }
        if (dst.pointFlags != null) {
          dst.pointFlags[count] = dst.pointFlags[i];
        }
        count++;
      }
      dst.numPoints = count;
    }
    // flags is replaced by the bare kind, which clears every other bit of it, 0x100 included,
    // before prepareShape runs.
    dst.flags = (short) kind;
    return RingTopologyBuilder.prepareShape(dst);
  }

  private static int checkPart(SgShape part, SgShape target)
  {
    if (!ShapeOps.isValid(part) || !ShapeOps.isValid(target)) {
      return -2001;
    }
    if (ShapeOps.isFlagged(target)) {
      return -2036;
    }
    if (!CoordRefUtils.isSameRef(part.coordRef, target.coordRef)) {
      return -2020;
    }
    // Only the low byte, the kind, has to match; the multipart bit 0x100 may differ.
    if ((part.flags & 0xff) != (target.flags & 0xff)) {
      return -2007;
    }
    return 0;
  }

  /**
   * When part has measures and target none, target's own points get NULL_VALUE measures first;
   * ensureCapacity would leave them 0.
   */
  private static int addMeasures(SgShape part, SgShape target)
  {
    if (part.pointFlags == null || target.pointFlags != null) {
      return 0;
    }
    // The point count stays the same, and only the measure array is requested.
    int err = ShapeFlags.ensureCapacity(target, target.numPoints, false, true);
    if (err == 0) {
      Arrays.fill(target.pointFlags, 0, target.numPoints, SgConstants.NULL_VALUE);
    }
    return err;
  }

  /**
   * Copies part's points to target from index at on. Z and measures target has but part lacks
   * become 0 and NULL_VALUE, as in ShapeFlags.appendShape.
   */
  private static void copyPoints(SgShape part, SgShape target, int at)
  {
    for (int i = 0; i < part.numPoints; i++) {
      // Each point is cloned, so target never shares point objects with part. target's arrays must
      // already hold at + part.numPoints entries.
      target.points[at + i] = (SgSimpleIntPoint) part.points[i].clone();
      if (target.pointIds != null) {
        target.pointIds[at + i] = part.pointIds != null ? part.pointIds[i] : 0L;
      }
      if (target.pointFlags != null) {
        target.pointFlags[at + i] = part.pointFlags != null ? part.pointFlags[i] : SgConstants.NULL_VALUE;
      }
    }
  }
}
