package com.esri.sde.sdk.sg;

class ShapeState implements Cloneable
{
  int vertexIndex;
  double distance;
  SgSimpleIntPoint point;
  int id;
  short onExtent;
  short kind;

  /**
   * Makes a deep copy. point is cloned, so it must be non-null. The other fields are primitives.
   */
  protected Object clone()
  {
    ShapeState state = new ShapeState();
    state.vertexIndex = this.vertexIndex;
    state.distance = this.distance;
    state.point = (SgSimpleIntPoint) this.point.clone();
    state.id = this.id;
    state.onExtent = this.onExtent;
    state.kind = this.kind;
    return state;
  }
}
