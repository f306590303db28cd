/*
 * Shape point created at (0.0, 0.0).
 */
package com.esri.sde.sdk.sg;

class ZeroShapePoint extends SgSimpleShapePoint
{
  ZeroShapePoint()
  {
    super(0.0D, 0.0D);
  }
}
