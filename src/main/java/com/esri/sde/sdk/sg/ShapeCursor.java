package com.esri.sde.sdk.sg;

/**
 * A ShapeArrayHolder under the name SpatialOpsA gives it.
 */
class ShapeCursor extends ShapeArrayHolder
{
}
