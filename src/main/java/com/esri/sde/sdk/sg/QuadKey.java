package com.esri.sde.sdk.sg;

class QuadKey extends SgIntPoint
{
  /**
   * The default key passes zero for all four components.
   */
  QuadKey()
  {
    super(0L, 0L, 0L, 0L);
  }

  QuadKey(long argVal1, long argVal2, long argVal3, long argVal4) {
    super(argVal1, argVal2, argVal3, argVal4);
  }
}
