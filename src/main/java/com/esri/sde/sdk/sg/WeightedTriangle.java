/*
 * Pairs a new Triangle with a weight starting at 0.0, the key WeightComparator sorts on.
 */
package com.esri.sde.sdk.sg;

class WeightedTriangle
{
  Triangle triangle;
  double weight;

  WeightedTriangle()
  {
    triangle = new Triangle();
    weight = 0.0;
  }
}
