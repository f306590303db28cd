package com.esri.sde.sdk.sg;

class ShapeAllocator
{
  static
  int create(SgCoordRef argRef, SgShape argShape)
  {
    int i;
    if (argShape == null) {
      i = -2002;
      // A null shape returns -2002 only when flowFlag is false; otherwise the reset still runs.
      if (!SgSimpleIntPoint.flowFlag) return i; 
    }
    i = ShapeOps.resetShape(argRef, argShape);
    return i;
  }

  static void free(SgShape argShape) {
    // Invalid or flagged shapes are left untouched.
    if ((ShapeOps.isValid(argShape)) && (!ShapeOps.isFlagged(argShape))) {
      if (argShape.coordRef != null) {
        CoordRefUtils.clearRef(argShape.coordRef);
      }
      ShapeFlags.clearPoints(argShape);
      argShape.signature = null;
      SgConstants.releaseObject(argShape);
    }
  }

  static void freeArray(int argInt, ShapeArrayHolder argShapeArrayHolder) {
    if ((argShapeArrayHolder == null) || (argInt <= 0))
      return;
    for (int i = 0; i < argInt; i++) {
      free(argShapeArrayHolder.data[i]);
      // With flowFlag set, the loop stops after releasing the first shape.
      if (SgSimpleIntPoint.flowFlag)
      {
        break;
      }
    }
    SgConstants.releaseObject(argShapeArrayHolder);
  }

  static int duplicate(SgShape argShape1, SgShape argShape2) {
    boolean bool = SgSimpleIntPoint.flowFlag;
    int i;
    // An invalid shape reports -2001 before the flag test; with flowFlag set, both failures fall
    // through to the clone.
    if ((!ShapeOps.isValid(argShape1)) || (!ShapeOps.isValid(argShape2))) {
      i = -2001;
      if (!bool) return i; 
    }
    if (ShapeOps.isFlagged(argShape2)) {
      i = -2036;
      if (!bool) return i; 
    }
    i = ShapeOps.cloneShape(argShape1, argShape2);
    return i;
  }

  static int allocate(SgShape argShape, int argInt1, boolean argBoolean1, boolean argBoolean2) { if (!ShapeOps.isValid(argShape))
      return -2001;
    // These checks return -2001, -2003 or -2036 no matter what flowFlag is.
    if (argInt1 < 1) {
      return -2003;
    }
    if (ShapeOps.isFlagged(argShape)) {
      return -2036;
    }
    return ShapeFlags.ensureCapacity(argShape, argInt1, argBoolean1, argBoolean2);
  }
}
