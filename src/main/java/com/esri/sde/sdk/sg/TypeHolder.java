/*
 * A mutable int cell starting at zero, for places where a value must be written back through an
 * argument.
 */
package com.esri.sde.sdk.sg;

class TypeHolder
{
  int value = 0;

  /**
   * Resets value to zero, matching the field initializer.
   */
  TypeHolder() {
    this.value = 0;
  }
}
