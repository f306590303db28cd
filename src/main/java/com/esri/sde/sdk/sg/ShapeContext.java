package com.esri.sde.sdk.sg;

/**
 * Scratch state whose crossingCount starts at 0 and whose sink, target and holder start null.
 */
class ShapeContext {
    IntBuffer edgeMarks = new IntBuffer();
    RangeList crossings = new RangeList();
    int crossingCount = 0;
    StagedShape clipState;
    StagedShape subjectState = new StagedShape();
    ShapeNode sink = null;
    SgShape target = null;
    ObjectHolder holder = null;

    ShapeContext() {
        this.clipState = new StagedShape();
    }
}
