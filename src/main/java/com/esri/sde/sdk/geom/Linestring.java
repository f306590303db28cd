package com.esri.sde.sdk.geom;

/**
 * A one-dimensional geometry of one path: SeLinestring.
 */
public interface Linestring extends Geometry
{
}
