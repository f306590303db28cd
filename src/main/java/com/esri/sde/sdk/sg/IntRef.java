/*
 * A single int field, set explicitly to 0 when constructed.
 */
package com.esri.sde.sdk.sg;

/**
 * A mutable int holder, so a callee can change a count that the caller sees.
 */
class IntRef
{
  int value;

  IntRef()
  {
    value = 0;
  }
}
