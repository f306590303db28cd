/*
 * Lets a caller receive a geometry as a sequence of callbacks and build any object it wants,
 * returned at the end by getGeometry. The interface keeps no state, so an implementation must hold
 * whatever it needs between calls.
 */
package com.esri.sde.sdk.geom;

/**
 * A caller's builder of its own geometry object, fed by SeRow.getGeometry: init, the envelope,
 * the part offsets, then each part, its subparts and their points, and last getGeometry.
 */
public interface GeometryFactory
{
	void init(int shapeType, int numParts, int numCoordinates);

	void envelope(double minX, double minY, double maxX, double maxY);

	void partOffsets(int[] partStartOffsets);

	void newPart(int numSubparts);

	void newSubPart(int numCoordinates);

	void newPoint(double x, double y);

	void newPoint(double x, double y, double m);

	/** M comes before Z; a point without M passes NaN. */
	void newPoint(double x, double y, double m, double z);

	Object getGeometry();
}
