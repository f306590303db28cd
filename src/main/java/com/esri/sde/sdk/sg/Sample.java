package com.esri.sde.sdk.sg;

/**
 * An index with a min and a max value, all zero by default.
 */
class Sample
{
	int index ;
	double min ;
	double max ;
}

; // ----- end of class Sample -----
