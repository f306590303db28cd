/*
 * State shared across one overlay run. Only first and second are created with the object; events
 * and every state and count array stay null until they are assigned.
 */
package com.esri.sde.sdk.sg;

/**
 * The two staged shapes of an overlay, the events found where they meet and the state of each
 * vertex.
 */
class OverlayInfo
{
	StagedShape		first = new StagedShape();
	StagedShape		second = new StagedShape();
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
