/*
 * ShapeCallback that passes its SplitContext to ShapeOverlay.classifyEdgePairWithZ and returns the
 * result unchanged.
 */
package com.esri.sde.sdk.sg;

class ProjectorAdapterB implements ShapeCallback
{

  public int invoke( SplitContext q )
  {
    return ShapeOverlay.classifyEdgePairWithZ( q );
  }

}
