package util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date texts for reports. Times are epoch milliseconds; the default pattern is
 * "yyyy-MM-dd HH:mm:ss".
 */
public final class DateFormatter {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateFormatter() {
    }

    public static String format(TimeZone zone, String pattern, long timeMillis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(zone);
        return format.format(new Date(timeMillis));
    }

    /**
     * In the device's time zone.
     */
    public static String formatDate(String pattern, long timeMillis) {
        return format(TimeZone.getDefault(), pattern, timeMillis);
    }

    public static String formatTimestamp(long timeMillis) {
        return formatDate(PATTERN, timeMillis);
    }

    /**
     * The device's current time, with milliseconds.
     */
    public static String currentTime() {
        return formatDate(PATTERN + ".SSS", System.currentTimeMillis());
    }

    /**
     * The current time in the given zone, with the zone's offset, e.g. "2024-05-01 08:00:00 +0800".
     */
    public static String formatTime(TimeZone zone) {
        return format(zone, PATTERN + " Z", System.currentTimeMillis());
    }

    /**
     * Reformats an HTTP Date header (RFC 1123, GMT) in UTC; null when the header is absent or
     * unreadable.
     */
    public static String formatServerTime(String httpDate) {
        if (httpDate == null) {
            return null;
        }
        try {
            Date date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(httpDate);
            return format(TimeZone.getTimeZone("UTC"), PATTERN + " Z", date.getTime());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The device time zone's current offset from UTC in hours, e.g. 8.0 or 5.5.
     */
    public static double getZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
    }
}
