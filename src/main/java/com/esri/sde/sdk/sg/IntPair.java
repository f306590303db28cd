/*
 * Mutable holder for a pair of int values named low and high.
 */
package com.esri.sde.sdk.sg;

class IntPair
{
  int low;
  int high;

}
