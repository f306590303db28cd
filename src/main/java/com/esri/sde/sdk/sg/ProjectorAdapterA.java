/*
 * ShapeCallback that passes its SplitContext to ShapeOverlay.classifyEdgePair and returns the
 * result unchanged.
 */
package com.esri.sde.sdk.sg;

class ProjectorAdapterA implements ShapeCallback
{
  public int invoke( SplitContext q )
  {
    return ShapeOverlay.classifyEdgePair( q );
  }
}
