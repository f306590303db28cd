package com.esri.sde.sdk.geom;

/**
 * A zero-dimensional geometry: SePoint.
 */
public interface Point extends Geometry
{
}
