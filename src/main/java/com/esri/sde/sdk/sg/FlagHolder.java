/*
 * Lets a callee return a short through an argument.
 */
package com.esri.sde.sdk.sg;

/**
 * Mutable box for a short; the no-argument constructor starts at zero.
 */
class FlagHolder
{
  short value;

  FlagHolder() {
    this.value = 0;
  }

  FlagHolder(short value) {
    this.value = value;
  }
}
