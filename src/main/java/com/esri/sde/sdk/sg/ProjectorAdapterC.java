/*
 * ShapeCallback that passes its SplitContext to SpatialOpsA.resolveEdgeBoundary and returns the
 * result unchanged.
 */
package com.esri.sde.sdk.sg;

class ProjectorAdapterC implements ShapeCallback
{
  public int invoke( SplitContext q )
  {
    return SpatialOpsA.resolveEdgeBoundary( q );
  }
}
