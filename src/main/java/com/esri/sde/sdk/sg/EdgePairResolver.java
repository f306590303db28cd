package com.esri.sde.sdk.sg;

/**
 * Callback that resolves a shape query by delegating to
 * ShapeOverlay2.classifyEdgePair.
 */
class EdgePairResolver implements ShapeCallback
{
  /**
   * @param query pass through various parameters.
   * @return the result of ShapeOverlay2.classifyEdgePair for the query
   */
  public int invoke (SplitContext query)
  {
    // The classification result goes back to the caller of invoke unchanged.
    return ShapeOverlay2.classifyEdgePair (query);
  }

}
