/*
 * A package-private holder of one mutable static int, shared across the package.
 */
package com.esri.sde.sdk.geom;

/**
 * Holds the control flag that SeMultiLinestring's loops read; it stays 0.
 */
class GeometryException
{
	static int flag = 0;
}
