package com.esri.sde.sdk.geom;

import com.esri.sde.sdk.sg.SgSimpleShapePoint;

/**
 * A collection of one-dimensional geometries; SeMultiLinestring is the only kind.
 */
abstract class SeMultiCurve extends SeGeometryCollection
{
	/** The points of all parts, without separators. */
	protected SgSimpleShapePoint[] points;
}
