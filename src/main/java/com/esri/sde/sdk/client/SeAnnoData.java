/*
 * A plain holder with a getter and setter per field. Nothing here reads or writes it on the wire,
 * and the setters store values as given, with no check on array length.
 */
package com.esri.sde.sdk.client;

/**
 * The symbol data of an annotation: two ints, two arrays of 20 shorts and two doubles.
 */
class SeAnnoData {

  private int firstValue;
  private int secondValue;
  private short[] firstValues;
  private short[] secondValues;
  private double firstDouble;
  private double secondDouble;

  int getFirstValue() {
    return firstValue;
  }

  void setFirstValue(int value) {
    firstValue = value;
  }

  int getSecondValue() {
    return secondValue;
  }

  void setSecondValue(int value) {
    secondValue = value;
  }

  /**
   * The array itself is returned, not a copy, so changes made by the caller show in this object;
   * the same holds for the arrays passed to the setters.
   */
  short[] getFirstValues() {
    return firstValues;
  }

  void setFirstValues(short[] values) {
    firstValues = values;
  }

  short[] getSecondValues() {
    return secondValues;
  }

  void setSecondValues(short[] values) {
    secondValues = values;
  }

  double getFirstDouble() {
    return firstDouble;
  }

  void setFirstDouble(double value) {
    firstDouble = value;
  }

  double getSecondDouble() {
    return secondDouble;
  }

  void setSecondDouble(double value) {
    secondDouble = value;
  }
}
