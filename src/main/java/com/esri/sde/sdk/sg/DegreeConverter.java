/*
 * Holds the degrees-to-radians factor, taken from SgConstants.piValue.
 */
package com.esri.sde.sdk.sg;

class DegreeConverter
{
  static final double DEGREES_TO_RADIANS = SgConstants.piValue / 180.0D;
}
