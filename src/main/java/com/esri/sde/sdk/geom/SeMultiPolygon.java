/*
 * A polygon subtype that differs only in its reported type name. Each constructor drops partStarts
 * and hands the rest to the matching SePolygon constructor.
 */
package com.esri.sde.sdk.geom;

import com.esri.sde.sdk.sg.SgSimpleShapePoint;

import java.io.Serializable;

/**
 * Several polygons in one geometry, as the shape operations return them (see
 * SeGeometry.fromShape). Its parts are read from the shape, so partStarts is not kept.
 */
public class SeMultiPolygon extends SePolygon implements Cloneable, Serializable
{
	SeMultiPolygon(int[] partStarts, SgSimpleShapePoint[] points)
	{
		super(points);
	}

	SeMultiPolygon(int[] partStarts, SgSimpleShapePoint[] points, double[] measures)
	{
		// Measures only; zValues stays null, so is3D reports false.
		super(points, measures);
	}

	SeMultiPolygon(int[] partStarts, SgSimpleShapePoint[] points, double[] zValues, double[] measures)
	{
		super(points, zValues, measures);
	}

	public String geometryType()
	{
		return "MultiPolygon";
	}
}
