package com.esri.sde.sdk.sg;

/**
 * Start and end edge cursors plus an envelope, all created fresh.
 */
class BoundsPair
{
	EdgeCursor startCursor = new EdgeCursor() ;
	EdgeCursor endCursor = new EdgeCursor() ;
	ENVELOPE envelope = new ENVELOPE() ;
}

; // ----- end of class BoundsPair -----
