/*
 * Gives indexed access into a ShapeState array held by reference, so every holder of the array
 * sees changes made through current().
 */
package com.esri.sde.sdk.sg;

/**
 * Cursor over a shared array of shape states (not a copy); callers move it by writing index.
 */
class ShapeStateBuffer
{
  ShapeState[] states;
  int index;

  void set( ShapeState[] states, int index )
  {
    this.states = states;
    this.index = index;
  }

  ShapeState current()
  {
    return states[index];
  }

  ShapeState relative( int k )
  {
    // k may be negative to look back. index + k must stay inside the array, or an
    // ArrayIndexOutOfBoundsException follows.
    return states[index + k];
  }
}
