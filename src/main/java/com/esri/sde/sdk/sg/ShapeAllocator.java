/*
 * Creates, releases, clones and sizes shapes. Each routine returns 0 or a negative code, and the
 * validity and flag tests come from ShapeOps. create and duplicate read the shared
 * SgSimpleIntPoint.flowFlag to decide whether a failed check ends the call. allocate ignores that
 * flag.
 */
package com.esri.sde.sdk.sg;

class ShapeAllocator
{
  static
  int create(SgCoordRef ref, SgShape shape)
  {
    int i;
    if (shape == null) {
      i = -2002;
      // A null shape returns -2002 only when flowFlag is false; otherwise the reset still runs.
      if (!SgSimpleIntPoint.flowFlag) return i; 
    }
    i = ShapeOps.resetShape(ref, shape);
    return i;
  }

  static void free(SgShape shape) {
    // Invalid or flagged shapes are left untouched.
    if ((ShapeOps.isValid(shape)) && (!ShapeOps.isFlagged(shape))) {
      // The order is: clear the coordinate reference, drop the points and the signature, then
      // release the shape itself.
      if (shape.coordRef != null) {
        CoordRefUtils.clearRef(shape.coordRef);
      }
      ShapeFlags.clearPoints(shape);
      shape.signature = null;
      SgConstants.releaseObject(shape);
    }
  }

  static void freeArray(int count, ShapeArrayHolder shapes) {
    // With a null holder, or a count of 0 or less, the method returns without releasing anything,
    // the holder included.
    if ((shapes == null) || (count <= 0))
      return;
    // count must not exceed shapes.data.length; entries at and beyond count are not freed.
    for (int i = 0; i < count; i++) {
      free(shapes.data[i]);
      // With flowFlag set, the loop stops after releasing the first shape.
      if (SgSimpleIntPoint.flowFlag)
      {
        break;
      }
    }
    SgConstants.releaseObject(shapes);
  }

  static int duplicate(SgShape source, SgShape target) {
    // flowFlag is read only once, so both checks below see the same value.
    boolean bool = SgSimpleIntPoint.flowFlag;
    int i;
    // An invalid shape reports -2001 before the flag test; with flowFlag set, both failures fall
    // through to the clone.
    if ((!ShapeOps.isValid(source)) || (!ShapeOps.isValid(target))) {
      i = -2001;
      if (!bool) return i; 
    }
    if (ShapeOps.isFlagged(target)) {
      i = -2036;
      if (!bool) return i; 
    }
    i = ShapeOps.cloneShape(source, target);
    return i;
  }

  static int allocate(SgShape shape, int required, boolean withZ, boolean withMeasures) { if (!ShapeOps.isValid(shape))
      return -2001;
    // These checks return -2001, -2003 or -2036 no matter what flowFlag is.
    if (required < 1) {
      return -2003;
    }
    if (ShapeOps.isFlagged(shape)) {
      return -2036;
    }
    // Capacity grows only after all three checks pass; withZ and withMeasures decide whether the Z
    // and measure arrays are sized as well.
    return ShapeFlags.ensureCapacity(shape, required, withZ, withMeasures);
  }
}
