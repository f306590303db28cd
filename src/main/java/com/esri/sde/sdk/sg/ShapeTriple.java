/*
 * Holds three SgShape references, all null until assigned.
 */
package com.esri.sde.sdk.sg;

class ShapeTriple
{
  SgShape first;
  SgShape second;
  SgShape third;

  ShapeTriple()
  {
    first = null;
    second = null;
    third = null;
  }
}
