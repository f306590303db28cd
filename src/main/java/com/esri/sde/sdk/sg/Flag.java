/*
 * Mutable boolean holder that starts false.
 */
package com.esri.sde.sdk.sg;

class Flag
{

  boolean value;

  Flag()
  {
    value = false;
  }
}
