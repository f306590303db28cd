/*
 * Mutable pair with no logic; both coordinates start at 0.0.
 */
package com.esri.sde.sdk.sg;

/**
 * A plain x, y pair in doubles, filled in by a callee.
 */
class DoublePoint
{
    double x;
    double y;
}
