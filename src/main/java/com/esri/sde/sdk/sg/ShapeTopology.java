/*
 * Bundles a working shape with its coordinate, Z and M buffers, the chains and lists that describe
 * it, and counters that the caller fills in. The constructor calls reset, so a new instance starts
 * with empty containers. reset can be called again to reuse the instance, leaving the counters and
 * the cache for the caller to clear.
 */
package com.esri.sde.sdk.sg;

/**
 * Holds a raw byte buffer, a shape with its point, Z and M containers, and counters.
 */
class ShapeTopology {
    byte[] buffer;
    int nodeSpanCount;
    int groupCount;
    int segmentCount;
    SgShape shape = new SgShape();
    PointCursor points;
    LongBuffer zValues;
    LongBuffer mValues;
    Chain fieldInfo;
    EdgeSegmentList envelopeInfo;
    EdgeGroup pointInfo;
    int pointTotal;
    int partCount;
    int hasDuplicate;
    int flagged;
    int edgeCount;
    int polygonMode;
    ShapeCache cache;

    ShapeTopology() {
        this.reset();
    }

    /**
     * Drops the buffer and replaces the containers with fresh ones. Counters, shape and cache
     * keep their values.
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
