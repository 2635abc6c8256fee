package com.bralavio.user.Utils;

import com.bralavio.user.Mode.Data.MainWeekData;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Date and time formatting and parsing with SimpleDateFormat patterns.
 */
public final class DateUtils {
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String[] PARSE_PATTERNS = {DATE_TIME_PATTERN, "yyyy-MM-dd HH:mm", DATE_PATTERN,
            "yyyy.MM.dd HH:mm:ss", "yyyy.MM.dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd"};
    private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};

    private DateUtils() {
    }

    /** millis → text in the given pattern. */
    public static String formatTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** A wall-clock time, yyyy-MM-dd HH:mm:ss. */
    public static String formatTime(long millis) {
        return formatTime(millis, DATE_TIME_PATTERN);
    }

    /** A media position or length in milliseconds as mm:ss (h:mm:ss from one hour on). */
    public static String formatTime(int mediaMillis) {
        return formatDuration(Math.max(mediaMillis, 0) / 1000);
    }

    /** A length in seconds as mm:ss, or h:mm:ss from one hour on. */
    public static String formatDuration(long seconds) {
        long s = Math.max(seconds, 0);
        long h = s / 3600;
        long m = (s % 3600) / 60;
        long sec = s % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, sec);
        }
        return String.format(Locale.US, "%02d:%02d", m, sec);
    }

    /** millis → yyyy-MM-dd. */
    public static String formatDate(long millis) {
        return formatTime(millis, DATE_PATTERN);
    }

    /**
     * A date as yyyy-MM-dd: null means today; a Date, a number of milliseconds or a text of digits
     * (milliseconds) is formatted; other text is parsed with the usual patterns and reformatted,
     * and returned unchanged when it is no date.
     */
    public static String formatDate(Object date) {
        if (date == null) {
            return formatDate(System.currentTimeMillis());
        }
        if (date instanceof Date) {
            return formatDate(((Date) date).getTime());
        }
        if (date instanceof Number) {
            return formatDate(((Number) date).longValue());
        }
        if (date instanceof Calendar) {
            return formatDate(((Calendar) date).getTimeInMillis());
        }
        String text = date.toString().trim();
        if (text.matches("\\d{9,}")) {
            return formatDate(Long.parseLong(text));
        }
        try {
            return formatDate(parseDate(text));
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** A text of milliseconds (as kept with a shared file) → yyyy-MM-dd HH:mm:ss. */
    public static String formatTimestamp(String millisText) {
        try {
            return formatTime(Long.parseLong(millisText.trim()));
        } catch (Exception e) {
            return millisText;
        }
    }

    /** An amount of money with at most two decimals and no trailing zeros: 298.50 → "298.5". */
    public static String formatPrice(double amount) {
        BigDecimal value = new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP);
        if (value.signum() == 0) {
            return "0";
        }
        return value.stripTrailingZeros().toPlainString();
    }

    /** Now as yyyy-MM-dd HH:mm:ss, the cut-off of a paged request. */
    public static String getCurrentTime() {
        return formatTime(System.currentTimeMillis(), DATE_TIME_PATTERN);
    }

    /** This month as yyyy-MM. */
    public static String getCurrentMonth() {
        return formatTime(System.currentTimeMillis(), "yyyy-MM");
    }

    /**
     * Text in one of the usual patterns (yyyy-MM-dd, yyyy-MM-dd HH:mm:ss, yyyy.MM.dd ...) → millis.
     * Throws IllegalArgumentException when the text matches none.
     */
    public static long parseDate(String text) {
        if (text != null) {
            String t = text.trim();
            for (String pattern : PARSE_PATTERNS) {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
                format.setLenient(false);
                try {
                    return format.parse(t).getTime();
                } catch (ParseException ignore) {
                }
            }
        }
        throw new IllegalArgumentException("Unparseable date: " + text);
    }

    /** Text in the given pattern → Date, or null when it does not parse. */
    public static Date parseDate(String pattern, String text) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Text in the given pattern → millis; 0 when it does not parse. */
    public static long parseToMillis(String text, String pattern) {
        Date d = parseDate(pattern, text);
        return d == null ? 0 : d.getTime();
    }

    /** Text in the given pattern → Calendar; now when it does not parse. */
    public static Calendar parseToCalendar(String pattern, String text) {
        Calendar calendar = Calendar.getInstance();
        Date d = parseDate(pattern, text);
        if (d != null) {
            calendar.setTime(d);
        }
        return calendar;
    }

    /** The date of the given day of this week, 1 = Monday ... 7 = Sunday, as yyyy.MM.dd. */
    public static String getDateOfWeek(int dayIndex) {
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        int fromMonday = today == Calendar.SUNDAY ? 6 : today - Calendar.MONDAY;
        calendar.add(Calendar.DAY_OF_MONTH, dayIndex - 1 - fromMonday);
        return formatTime(calendar.getTimeInMillis(), "yyyy.MM.dd");
    }

    /** Number of days in the month of the given date. */
    public static int getDaysOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** First day of the month of the given time, in the given pattern. */
    public static String getMonthFirstDay(long millis, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return formatTime(calendar.getTimeInMillis(), pattern);
    }

    /** Last day of the month of the given time, in the given pattern. */
    public static String getMonthLastDay(long millis, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return formatTime(calendar.getTimeInMillis(), pattern);
    }

    /** The seven days ending today (week-day name and day of month), today last and marked. */
    public static List<MainWeekData> getDefaultWeekData() {
        List<MainWeekData> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -6);
        for (int i = 0; i < 7; i++) {
            String week = WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
            String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            list.add(new MainWeekData(week, day, i == 6));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }
}
