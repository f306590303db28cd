package com.esri.sde.sdk.client;

import java.util.Arrays;

/**
 * The computer-aided design (CAD) data of a shape: the first dataLength bytes of data.
 */
public class SeShapeCad {

  private byte[] data;
  private int dataLength;

  public SeShapeCad() {
  }

  public SeShapeCad duplicate() {
    SeShapeCad copy = new SeShapeCad();
    if (data != null) {
      copy.setData(Arrays.copyOf(data, dataLength));
    }
    copy.setDataLength(dataLength);
    return copy;
  }

  public byte[] getData() {
    return data;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public int getDataLength() {
    return dataLength;
  }

  public void setDataLength(int dataLength) {
    this.dataLength = dataLength;
  }
}
