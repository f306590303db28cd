package com.esri.sde.sdk.geom;

/**
 * A geometry of the geom package; every one is an SeGeometry.
 */
public interface Geometry
{
}
