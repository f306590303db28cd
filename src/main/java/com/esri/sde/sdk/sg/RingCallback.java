/*
 * Two entry points for the same visit, one for each point container type, so a walk can pass
 * whichever form of points it holds.
 */
package com.esri.sde.sdk.sg;

/**
 * Receives each ring a ring walk finds, with the data object, the points, their count and the
 * ring's area; a nonzero result ends the walk and is returned by it.
 */
interface RingCallback
{
    int evaluatePointCursor( Object data, PointCursor points, int numPoints, double value );

    int evaluatePointList( Object data, IntPointList points, int numPoints, double value );
} // interface RingCallback
