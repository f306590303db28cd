package com.esri.sde.sdk.sg;

/**
 * The two staged shapes of an overlay, the events found where they meet and the state of each
 * vertex.
 */
class OverlayInfo
{
	ShapeState2		first = new ShapeState2();
	ShapeState2		second = new ShapeState2();
	OverlayEvent[]	events;
	int				eventCount;
	int[]			pointStates;
	int[]			firstStates;
	int[]			secondStates;
	int[]			firstCounts;
	int[]			secondCounts;
	int[]			firstPointFlags;
	boolean			intersects;
	boolean			hasZ;
	int				status;
}
