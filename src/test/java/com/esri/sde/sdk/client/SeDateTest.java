/*
 * Round-trips SeDate through write and read using an in-memory writer and reader. Each trip checks
 * that the bytes written match getStoredSize and that the value read back gives the same calendar.
 * The second test checks that a Date is read back as GMT calendar fields.
 */
package com.esri.sde.sdk.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

/**
 * Dates taken from a calendar or a date, written as a server stores them and read back.
 */
class SeDateTest
{
  static SeDate wireCopy(SeDate date) throws Exception
  {
    GrowableWriter out = new GrowableWriter(64);
    date.write(out, 0);
    // Checks that write and getStoredSize agree on the length for argument 0.
    assertEquals(date.getStoredSize(0), out.size());
    SeDate read = new SeDate();
    read.read(new ByteArrayReader(out.toByteArray()), 0);
    return read;
  }

  @Test
  void calendarThroughTheWire() throws Exception
  {
    // A leap day tests the February 29 field, and the time has nonzero hours, minutes and seconds.
    Calendar leapDay = new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 13, 5, 7);
    assertEquals(leapDay, wireCopy(new SeDate(leapDay)).toCalendar());
  }

  @Test
  void dateIsTakenInGmt() throws Exception
  {
    // One second past the start of 1970 in GMT: the calendar shows those fields.
    Calendar epoch = wireCopy(new SeDate(new Date(1000L))).toCalendar();
    assertEquals(1970, epoch.get(Calendar.YEAR));
    assertEquals(Calendar.JANUARY, epoch.get(Calendar.MONTH));
    assertEquals(1, epoch.get(Calendar.DAY_OF_MONTH));
    assertEquals(0, epoch.get(Calendar.HOUR_OF_DAY));
    assertEquals(1, epoch.get(Calendar.SECOND));
  }
}
