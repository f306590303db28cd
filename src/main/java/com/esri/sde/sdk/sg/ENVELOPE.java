/*
 * Four bounds with getters and a copy method; nothing here checks that each min is at most its
 * max, so callers keep that order.
 */
package com.esri.sde.sdk.sg;

/**
 * A rectangle in integer storage units, such as the extent of a shape, part or segment.
 */
public class ENVELOPE
{
    long minX;
    long minY;
    long maxX;
    long maxY;

    public ENVELOPE() {
    }

    public ENVELOPE(long minX, long minY, long maxX, long maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public long getMinX() {
        return minX;
    }

    public long getMinY() {
        return minY;
    }

    public long getMaxX() {
        return maxX;
    }

    public long getMaxY() {
        return maxY;
    }

    /**
     * Builds a new envelope from the four bounds instead of calling Object.clone, so no Cloneable
     * is needed.
     */
    protected Object clone() {
        return new ENVELOPE(minX, minY, maxX, maxY);
    }
}
