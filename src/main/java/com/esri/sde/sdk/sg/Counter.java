package com.esri.sde.sdk.sg;

/**
 * A mutable int holder, so a callee can change a count that the caller sees.
 */
class Counter
{
  int value;

  Counter()
  {
    value = 0;
  }
}
