/*
 * A mutable integer x,y point that package code reads and writes directly. The static booleans are
 * not assigned in this class, so they keep Java's default value, false.
 */
package com.esri.sde.sdk.sg;

/**
 * A point in integer system units; the class also holds the engine's static switches, all false.
 */
public class SgSimpleIntPoint implements Cloneable
{
    /**
     * These switches are shared across the whole package; ShapeAllocator reads flowFlag to decide
     * whether a failed check returns early.
     */
    static boolean flowFlag;
    static boolean stop;
    static boolean guard;
    static boolean controlFlag;
    static boolean c;
    static boolean altFlow;
    static boolean doWrap;
    static boolean debug;
    static boolean breakLoops;
    static boolean traceOn;
    static boolean loopGuard;
    static boolean reversed;
    static boolean stopEarly;

    long x;
    long y;

    public SgSimpleIntPoint()
    {
    }

    public SgSimpleIntPoint(long x, long y)
    {
        this.x = x;
        this.y = y;
    }

    public Object clone()
    {
        try {
            // A shallow copy is enough because x and y are primitives. ShapePartEditor.copyPoints
            // clones through this method so that the target gets point objects of its own.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    public long getX()
    {
        return x;
    }

    public long getY()
    {
        return y;
    }

    public void setX(long x)
    {
        this.x = x;
    }

    public void setY(long y)
    {
        this.y = y;
    }
}
