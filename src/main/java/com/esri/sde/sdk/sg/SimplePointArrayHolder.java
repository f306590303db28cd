package com.esri.sde.sdk.sg;

/**
 * A ShapePointCursor under the name SgShape gives it.
 */
class SimplePointArrayHolder extends ShapePointCursor
{
}
