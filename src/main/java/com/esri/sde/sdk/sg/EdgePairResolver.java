package com.esri.sde.sdk.sg;

/**
 * Callback that resolves a shape query by delegating to
 * LinePolygonOverlay.classifyEdgePair.
 */
class EdgePairResolver implements ShapeCallback
{
  /**
   * @param query pass through various parameters.
   * @return the result of LinePolygonOverlay.classifyEdgePair for the query
   */
  public int invoke (SplitContext query)
  {
    // The classification result goes back to the caller of invoke unchanged.
    return LinePolygonOverlay.classifyEdgePair (query);
  }

}
