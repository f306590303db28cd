package com.esri.sde.sdk.sg;

/**
 * Start and end cursors with a short direction and edge index that start at zero.
 */
class PartBuffer
{
	PointCursor start = new PointCursor();
	PointCursor end = new PointCursor();
	short direction = 0;
	short edgeIndex = 0;

}
