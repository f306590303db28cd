/*
 * Takes one of two paths depending on the point bit in flags; each path runs its next step only
 * while the status stays 0 and returns the first failure.
 */
package com.esri.sde.sdk.sg;

/**
 * Clips a shape of any kind to an envelope given in the coordinates of the shape's reference.
 */
class EnvelopeClipper
{
	/**
	 * Writes the part of shape inside envelope into result, which is left empty when nothing is
	 * inside. Points are kept by ShapeOps.clipToEnvelope; lines and polygons are intersected with
	 * the rectangle of the envelope. Returns 0 or a negative code.
	 */
	static int clip(SgShape shape, SgShapeEnvelope envelope, SgShape result)
	{
		// Cleared first so that a failure or an empty clip leaves result reset.
		ShapeFlags.reset(result);
		if((shape.flags & 1) != 0)
		{
			ENVELOPE bounds = new ENVELOPE();
			int status = CoordConverter.envelopeToDouble(shape.coordRef, envelope, bounds);
			if(status == 0)
				status = ShapeOps.clipToEnvelope(shape, bounds, result);
			// Skipped when nothing survives the clip.
			if(status == 0 && result.numPoints > 0)
				status = RingTopologyBuilder.prepareShape(result);
			return status;
		}
		SgShape rectangle = new SgShape();
		IntHolder count = new IntHolder();
		ShapeArrayHolder inside = new ShapeArrayHolder();
		int status = ShapeOps.resetShape(shape.coordRef, rectangle);
		if(status == 0)
			status = ShapeBuilder.buildCircle(envelope, rectangle);
		if(status == 0)
			status = ShapeOverlay.intersect(shape, rectangle, count, inside);
		// Only the first shape of the intersection is copied; when there are none, result stays
		// reset.
		if(status == 0 && count.value > 0)
			status = ShapeOps.cloneShape(inside.data[0], result);
		return status;
	}
}
