package com.esri.sde.sdk.geom;

/**
 * A collection of points: SeMultiPoint.
 */
public interface MultiPoint extends Geometry
{
}
