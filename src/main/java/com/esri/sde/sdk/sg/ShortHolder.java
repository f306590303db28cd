package com.esri.sde.sdk.sg;

/**
 * Mutable box for a short; the no-argument constructor starts at zero.
 */
class ShortHolder
{
  short value;

  ShortHolder() {
    this.value = 0;
  }

  ShortHolder(short value) {
    this.value = value;
  }
}
