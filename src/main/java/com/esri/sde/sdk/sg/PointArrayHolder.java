package com.esri.sde.sdk.sg;

/**
 * A ShapePointList under the name SgShape gives it.
 */
class PointArrayHolder extends ShapePointList
{
}
