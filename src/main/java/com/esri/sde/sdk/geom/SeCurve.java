package com.esri.sde.sdk.geom;

/**
 * A one-dimensional geometry; SeLinestring is the only kind.
 */
abstract class SeCurve extends SeGeometry
{
}
