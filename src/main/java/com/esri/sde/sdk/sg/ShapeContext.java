package com.esri.sde.sdk.sg;

/**
 * Scratch state whose crossingCount starts at 0 and whose sink, target and holder start null.
 */
class ShapeContext {
    IntBuffer edgeMarks = new IntBuffer();
    RangeList crossings = new RangeList();
    int crossingCount = 0;
    ShapeState2 clipState;
    ShapeState2 subjectState = new ShapeState2();
    ShapeNode sink = null;
    SgShape target = null;
    ObjectHolder holder = null;

    ShapeContext() {
        this.clipState = new ShapeState2();
    }
}
