package com.tormevex.base.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** The date texts and day boundaries that word reviews, sign-ins and lists rest on (local time). */
public class TimeUtilTest {

  private static long at(int year, int month, int day, int hour, int minute) {
    Calendar c = Calendar.getInstance();
    c.clear();
    c.set(year, month - 1, day, hour, minute);
    return c.getTimeInMillis();
  }

  @Test
  public void datesAreFormattedWithZeroPadding() {
    long t = at(2024, 3, 5, 8, 30);
    assertEquals("2024-03-05", TimeUtil.getDate(t));
    assertEquals("2024-03-05 08:30", TimeUtil.getDateStr(t));
    assertEquals("05", TimeUtil.getDayDate(t));
    assertArrayEquals(TimeUtil.getToday().split("-"), TimeUtil.getTodayStr());
    assertEquals(TimeUtil.getDate(System.currentTimeMillis()), TimeUtil.getToday());
  }

  @Test
  public void dayBoundaries() {
    long end = TimeUtil.getDateEndTime(at(2024, 3, 5, 8, 30));
    assertEquals("2024-03-05", TimeUtil.getDate(end));
    assertEquals("2024-03-06", TimeUtil.getDate(end + 1));

    Date today = new Date(at(2024, 3, 5, 0, 5));
    assertTrue(TimeUtil.isTheDay(new Date(at(2024, 3, 5, 23, 59)), today));
    assertFalse(TimeUtil.isTheDay(new Date(at(2024, 3, 4, 23, 59)), today));
    // "yesterday": a day later it is today
    assertTrue(TimeUtil.isTheDay(at(2024, 3, 4, 12, 0) + TimeUtil.oneDayTime, today));
  }

  @Test
  public void leftTimeShowsHoursOnlyWhenThereAreAny() {
    assertEquals("01:30", TimeUtil.getLeftTime(90_000));
    assertEquals("00:00", TimeUtil.getLeftTime(999));
    assertEquals("01:00:05", TimeUtil.getLeftTime(3_605_000));
  }
}
