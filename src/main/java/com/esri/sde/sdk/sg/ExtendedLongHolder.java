package com.esri.sde.sdk.sg;

/**
 * Adds nothing, so it can be used wherever a LongHolder is expected.
 */
class ExtendedLongHolder extends LongHolder
{

}

; // ----- end of class ExtendedLongHolder -----
