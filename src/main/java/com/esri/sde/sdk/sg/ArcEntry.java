package com.esri.sde.sdk.sg;

/**
 * Pairs an ArcState with a double angle held alongside it.
 */
class ArcEntry
{
	ArcState arc ;
	double	 angle ;
}

; // ----- end of class ArcEntry -----
