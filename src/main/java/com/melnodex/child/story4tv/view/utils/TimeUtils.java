/*
 * Sorts a timestamp into today, yesterday, the past week or earlier using the device's default
 * calendar, and gives each group a Chinese label.
 */
package com.melnodex.child.story4tv.view.utils;

import java.util.Calendar;

public class TimeUtils {
  public static enum TimeTypes {TODAY, YESTERDAY, IN_PAST_WEEK, EARLY;
    public static String getName(TimeTypes type)
    {
      return type == TODAY ? "今天" : type == YESTERDAY ? "昨天" : type == IN_PAST_WEEK ? "一周内" : "更早";
    }
  }

  public static TimeTypes getType(long timeInMillis) {
    // Order matters: times today and yesterday also fall inside the week window, so they must be
    // tested first.
    if (isToday(timeInMillis))
      return TimeTypes.TODAY;
    if (isYesterday(timeInMillis)) {
      return TimeTypes.YESTERDAY;
    }
    if (isWithinLastWeek(timeInMillis)) {
      return TimeTypes.IN_PAST_WEEK;
    }

    return TimeTypes.EARLY;
  }

  public static boolean isToday(long timeInMillis)
  {
    Calendar today = Calendar.getInstance();
    Calendar target = Calendar.getInstance();
    target.setTimeInMillis(timeInMillis);
    // Fields 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH, so any time on the same
    // calendar day matches.
    return (target.get(1) == today.get(1)) && (target.get(2) == today.get(2)) && (target.get(5) == today.get(5));
  }

  public static boolean isYesterday(long timeInMillis)
  {
    Calendar yesterday = Calendar.getInstance();
    // Field 6 is DAY_OF_YEAR, and add rolls across years, so on January 1 yesterday is December 31
    // of the previous year.
    yesterday.add(6, -1);
    Calendar target = Calendar.getInstance();
    target.setTimeInMillis(timeInMillis);
    return (target.get(1) == yesterday.get(1)) && (target.get(2) == yesterday.get(2)) && (target.get(5) == yesterday.get(5));
  }

  public static boolean isWithinLastWeek(long timeInMillis)
  {
    Calendar now = Calendar.getInstance();
    Calendar lastWeek = Calendar.getInstance();
    // The window starts at midnight seven days back (fields 11 to 14 are hour, minute, second and
    // millisecond) and ends now. A future time falls outside it and ends up EARLY.
    lastWeek.add(6, -7);
    lastWeek.set(11, 0);
    lastWeek.set(12, 0);
    lastWeek.set(13, 0);
    lastWeek.set(14, 0);

    long minTime = lastWeek.getTimeInMillis();
    long maxTime = now.getTimeInMillis();
    return (timeInMillis >= minTime) && (timeInMillis <= maxTime);
  }
}
