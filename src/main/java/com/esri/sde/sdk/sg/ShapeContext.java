package com.esri.sde.sdk.sg;

/**
 * Scratch state whose depth starts at 0 and whose node, shape and holder start null.
 */
class ShapeContext {
    IntBuffer intRange = new IntBuffer();
    RangeList rangeList = new RangeList();
    int depth = 0;
    ShapeState2 shapeHolder;
    ShapeState2 shapeHolderCopy = new ShapeState2();
    ShapeNode node = null;
    SgShape shape = null;
    ObjectHolder objectHolder = null;

    ShapeContext() {
        this.shapeHolder = new ShapeState2();
    }
}
