/*
 * Single-method callback that takes a SplitContext and returns an int.
 */
package com.esri.sde.sdk.sg;

interface ShapeCallback {
    int invoke(SplitContext context);
}
