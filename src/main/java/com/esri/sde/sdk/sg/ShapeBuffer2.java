package com.esri.sde.sdk.sg;

/**
 * Holds a raw byte buffer, a shape with its point, Z and M containers, and counters.
 */
class ShapeBuffer2 {
    byte[] buffer;
    int capacity;
    int offset;
    int length;
    SgShape shape = new SgShape();
    PointCursor points;
    LongBuffer zValues;
    LongBuffer mValues;
    Chain fieldInfo;
    EdgeSegmentList envelopeInfo;
    EdgeGroup pointInfo;
    int pointCount;
    int partCount;
    int start;
    int end;
    int count;
    int state;
    ShapeCache cache;

    ShapeBuffer2() {
        this.reset();
    }

    /**
     * Drops the buffer and replaces the containers with fresh ones. Counters, shape, state and
     * cache keep their values.
     */
    void reset() {
        this.buffer = null;
        this.points = new PointCursor();
        this.zValues = new LongBuffer();
        this.mValues = new LongBuffer();
        this.fieldInfo = new Chain();
        this.envelopeInfo = new EdgeSegmentList();
        this.pointInfo = new EdgeGroup();
    }
}
