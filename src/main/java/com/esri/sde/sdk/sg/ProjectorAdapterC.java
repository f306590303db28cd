package com.esri.sde.sdk.sg;

class ProjectorAdapterC implements ShapeCallback
{
  public int invoke( ShapeQuery q )
  {
    return SpatialOpsA.evaluateSecond( q );
  }
}
