package com.esri.sde.sdk.sg;

/**
 * Mutable long box that lets a callee hand back a value; it starts at 0.
 */
class LongHolder
{
	long value = 0;
}

; // ----- end of class LongHolder -----
