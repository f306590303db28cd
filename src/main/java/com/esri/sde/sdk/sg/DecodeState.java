/*
 * Plain field holder; its constructor zeroes the counters and nulls the table and byte arrays.
 */
package com.esri.sde.sdk.sg;

class DecodeState
  {
  DecodeState()
    {
    offset = 0;
    bitsRead = 0;
    tables = null;
    data = null;
    status = 0;
    }

  int state;
  int offset;
  int bitsRead;
  IntHolder tables[];
  byte data[];
  int status;
  }
