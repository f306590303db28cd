package com.esri.sde.sdk.sg;

class ShapeTriple
{
  SgShape x;
  SgShape y;
  SgShape z;

  /**
   * All three shape slots start as null.
   */
  ShapeTriple()
  {
    x = null;
    y = null;
    z = null;
  }
}
