/*
 * Holds three integer counters named x, y and z, each starting at zero.
 */
package com.esri.sde.sdk.sg;

// ----------------------------------------------------------------------------
// Counts
// ----------------------------------------------------------------------------

class Counts
{
	int x = 0 ;
	int y = 0 ;
	int z = 0 ;

}

; // ----- end of class Counts -----
