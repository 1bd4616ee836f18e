package com.melnodex.core.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间，精确到毫秒。字符串形式为 "yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm:ss"。
 */
public class DuoDate {
    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String[] PATTERNS = {DATE_TIME, "yyyy-MM-dd HH:mm", DATE};

    private final long mTime;

    public DuoDate() {
        this(System.currentTimeMillis());
    }

    private DuoDate(long time) {
        mTime = time;
    }

    /**
     * Accepts a date or a date-time; null or unparsable text gives the current time.
     */
    public DuoDate(String date) {
        long time = System.currentTimeMillis();
        if (date != null) {
            String s = date.trim();
            for (String p : PATTERNS) {
                SimpleDateFormat f = new SimpleDateFormat(p, Locale.US);
                f.setLenient(false);
                try {
                    time = f.parse(s).getTime();
                    break;
                } catch (ParseException e) {
                    // try the next pattern
                }
            }
        }
        mTime = time;
    }

    public String toFormatString(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(mTime));
    }

    public String toDateString() {
        return toFormatString(DATE);
    }

    public String toDateTimeString() {
        return toFormatString(DATE_TIME);
    }

    /**
     * Returns a new date moved by count units of granuSec seconds (negative count moves back).
     */
    public DuoDate increase(int granuSec, int count) {
        return new DuoDate(mTime + (long) granuSec * count * 1000L);
    }

    public boolean before(DuoDate other) {
        return mTime < other.mTime;
    }

    /**
     * Compares the calendar day with today: negative before today, 0 today, positive after.
     */
    public int compareToToday() {
        long day = dayStart(mTime);
        long today = dayStart(System.currentTimeMillis());
        return day < today ? -1 : (day == today ? 0 : 1);
    }

    /**
     * (this - other) in whole units of unitSec seconds, truncated toward zero.
     */
    public long sub(DuoDate other, int unitSec) {
        return (mTime - other.mTime) / (unitSec * 1000L);
    }

    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
