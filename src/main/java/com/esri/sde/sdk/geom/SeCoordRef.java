/*
 * Forwards coordinate-reference queries to the wrapped SgCoordRef, turning the two lookups that
 * can fail into fallback values. setSgCoordRef must be called first, because every getter reads
 * ref.
 */
package com.esri.sde.sdk.geom;

import com.esri.sde.sdk.sg.SgCoordRef;
import com.esri.sde.sdk.sg.SgException;

/**
 * The coordinate reference of a geometry: wraps the shape library's SgCoordRef and gives the
 * values SeGeometry keeps.
 */
public class SeCoordRef
{
	private SgCoordRef ref;

	public void setSgCoordRef(SgCoordRef ref)
	{
		this.ref = ref;
	}

	/** The spatial reference id, or 0 when the reference has none. */
	public int getSrid()
	{
		try {
			// Any SgException from the lookup ends up as 0, so a caller sees the same value for a
			// failed lookup as for an id of 0.
			return ref.getSrId();
		} catch (SgException e) {
			return 0;
		}
	}

	public double getFalseX()
	{
		return ref.getFalseX();
	}

	public double getFalseY()
	{
		return ref.getFalseY();
	}

	public double getXYUnits()
	{
		return ref.getXYUnits();
	}

	public double getFalseZ()
	{
		return ref.getFalseZ();
	}

	public double getZUnits()
	{
		return ref.getZUnits();
	}

	public double getFalseM()
	{
		return ref.getFalseM();
	}

	public double getMUnits()
	{
		return ref.getMUnits();
	}

	/** The coordinate system as text, or null when the reference has none. */
	public String getProjectionStr()
	{
		try {
			// As with the id, a lookup failure is absorbed here instead of reaching the caller.
			return ref.getDescription();
		} catch (SgException e) {
			return null;
		}
	}
}
