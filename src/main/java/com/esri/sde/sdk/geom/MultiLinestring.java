package com.esri.sde.sdk.geom;

/**
 * A collection of linestrings: SeMultiLinestring.
 */
public interface MultiLinestring extends Geometry
{
}
