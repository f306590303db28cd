package com.esri.sde.sdk.sg;

/**
 * Starts empty, with count at 0 and no parts array until one is assigned.
 */
class PartList
{
	int count = 0 ;
	Sample[] parts = null ;
}

; // ----- end of class PartList -----
