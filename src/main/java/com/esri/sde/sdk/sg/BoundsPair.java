package com.esri.sde.sdk.sg;

/**
 * Start and end edge cursors plus an envelope, all created fresh.
 */
class BoundsPair
{
	EdgeCursor edgeStart = new EdgeCursor() ;
	EdgeCursor edgeEnd = new EdgeCursor() ;
	ENVELOPE envelope = new ENVELOPE() ;
}

; // ----- end of class BoundsPair -----
