/*
 * Four-value integer point whose default constructor sets every value to zero.
 */
package com.esri.sde.sdk.sg;

class QuadKey extends SgIntPoint
{
  QuadKey()
  {
    super(0L, 0L, 0L, 0L);
  }

  QuadKey(long x, long y, long z, long m) {
    super(x, y, z, m);
  }
}
