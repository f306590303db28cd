package com.esri.sde.sdk.sg;

/**
 * Left and right cursors with short index bounds that start at zero.
 */
class PartBuffer
{
	PointCursor leftPoints  = new PointCursor();
	PointCursor rightPoints = new PointCursor();
	short minIndex = 0;
	short maxIndex = 0;

}
