/*
 * Sorts SgIntPoint values lexicographically. It is a raw Comparator, so an argument of any other
 * type throws ClassCastException.
 */
package com.esri.sde.sdk.geom;

import com.esri.sde.sdk.sg.SgIntPoint;

import java.util.Comparator;

/**
 * Orders integer points by x, then y, z and m.
 */
class PointOrder implements Comparator
{
	public int compare(Object o1, Object o2)
	{
		SgIntPoint p = (SgIntPoint) o1;
		SgIntPoint q = (SgIntPoint) o2;
		// Long.compare avoids the overflow that subtracting two large coordinates could give.
		if (p.getX() != q.getX())
			return Long.compare(p.getX(), q.getX());
		if (p.getY() != q.getY())
			return Long.compare(p.getY(), q.getY());
		if (p.getZ() != q.getZ())
			return Long.compare(p.getZ(), q.getZ());
		return Long.compare(p.getM(), q.getM());
	}
}
