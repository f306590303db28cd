/*
 * A plain event record for overlay processing. clone makes a copy whose cursor is independent, so
 * moving one event's points index leaves the other copy where it was.
 */
package com.esri.sde.sdk.sg;

/**
 * A point where the segments of two overlaid shapes meet, on the segment given by points and
 * vertex.
 */
class OverlayEvent
{
	QuadKey			point = new QuadKey();
	PointCursor		points = new PointCursor();
	OverlayEvent	link;
	int				vertex;
	int				segment;
	int				source;
	byte			kind;
	short			count;

	/**
	 * The copy has its own cursor over the same points array and shares the point.
	 */
	public Object clone()
	{
		OverlayEvent event = new OverlayEvent();
		event.point = point;
		event.points.set(points.items, points.index);
		// Only the reference is copied, so the original and the copy point to the same next event
		// in the chain.
		event.link = link;
		event.vertex = vertex;
		event.segment = segment;
		event.source = source;
		event.kind = kind;
		event.count = count;
		return event;
	}
}
