package com.esri.sde.sdk.sg;

class ProjectorAdapterR implements ShapeCallback
{
  /**
   * Forwards to SpatialOpsA.resolveEdgePair and returns its result unchanged.
   */
  public int invoke( SplitContext q )
  {
    return SpatialOpsA.resolveEdgePair( q );
  }
}
