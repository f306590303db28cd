package com.esri.sde.sdk.sg;

class TypeCounter
{
  int value = 0;

  /**
   * Resets value to zero, matching the field initializer.
   */
  TypeCounter() {
    this.value = 0;
  }
}
