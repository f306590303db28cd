package com.esri.sde.sdk.sg;

/**
 * Two point cursors, each with its own short flag; both flags start at 0.
 */
class ClipPair
{
	PointCursor first = new PointCursor() ;
	PointCursor second = new PointCursor() ;
	short firstFlag = 0 ;
	short secondFlag = 0 ;
}

; // ----- end of class ClipPair -----
