/*
 * Holds no state, so one instance can serve wherever a ShapeCallback is expected.
 */
package com.esri.sde.sdk.sg;

/**
 * Callback that collects the relation of two overlapping shapes by delegating to
 * ShapeRelator.relateOverlay.
 */
class Collector implements ShapeCallback
{
  public int invoke (SplitContext query)
  {
    return ShapeRelator.relateOverlay (query);
  }
}
