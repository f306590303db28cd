/*
 * Converts a stored envelope to plane coordinates on demand. Each getter passes one bound, that
 * axis's false origin, the XY units and the XY rounding values from the coordinate reference to
 * Sgs.valueToPlane. Both setters must run before any getter.
 */
package com.esri.sde.sdk.geom;

import com.esri.sde.sdk.sg.ENVELOPE;
import com.esri.sde.sdk.sg.SgCoordRef;
import com.esri.sde.sdk.sg.Sgs;

/**
 * A shape's extent in storage units, read in plane units through the shape's coordinate reference.
 */
class SeEnvelope
{
	private ENVELOPE envelope;
	private SgCoordRef ref;

	void setFromEnvelope(ENVELOPE envelope)
	{
		this.envelope = envelope;
	}

	void setShapeCoordRef(SgCoordRef ref)
	{
		this.ref = ref;
	}

	double getMinX()
	{
		// X and Y use their own false origins but share the XY units and rounding values.
		return Sgs.valueToPlane(ref.getFalseX(), ref.getXYUnits(), ref.getXYCRound(), ref.getXYHalfSU(), envelope.getMinX());
	}

	double getMinY()
	{
		return Sgs.valueToPlane(ref.getFalseY(), ref.getXYUnits(), ref.getXYCRound(), ref.getXYHalfSU(), envelope.getMinY());
	}

	double getMaxX()
	{
		return Sgs.valueToPlane(ref.getFalseX(), ref.getXYUnits(), ref.getXYCRound(), ref.getXYHalfSU(), envelope.getMaxX());
	}

	double getMaxY()
	{
		return Sgs.valueToPlane(ref.getFalseY(), ref.getXYUnits(), ref.getXYCRound(), ref.getXYHalfSU(), envelope.getMaxY());
	}
}
