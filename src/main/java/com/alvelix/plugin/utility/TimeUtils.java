/*
 * Converts the service's UTC text into local text or epoch milliseconds. It creates a fresh
 * SimpleDateFormat on each call, so no formatter is shared across threads.
 */
package com.alvelix.plugin.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Local time, and the time service's answer: the UTC time as "yyyy-MM-dd HH:mm:ss".
 */
public class TimeUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static TimeUtils instance;

    public static TimeUtils getInstance() {
        if (instance == null) {
            instance = new TimeUtils();
        }
        return instance;
    }

    public long getLocalTimestamp() {
        return System.currentTimeMillis();
    }

    private Date parseUTC(String utcTime) throws ParseException {
        // Locale.US keeps the digits ASCII whatever the device language. The parser has to read
        // the text as UTC, not as device time.
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // trim drops surrounding whitespace. utcTime must not be null, since trim is called on it
        // and the callers catch only ParseException.
        return format.parse(utcTime.trim());
    }

    /** The service's UTC time as the device's local date and time; "" when it can't be read. */
    public String getLocalTimestampByDate(String utcTime) {
        try {
            // This formatter uses the device's time zone, so on a device at UTC+2 the time part
            // 10:00:00 comes out as 12:00:00.
            return new SimpleDateFormat(PATTERN, Locale.US).format(parseUTC(utcTime));
        } catch (ParseException e) {
            return "";
        }
    }

    /** The service's UTC time as a timestamp in milliseconds; "" when it can't be read. */
    public String getLocalTimestampByUTC(String utcTime) {
        try {
            // Epoch milliseconds do not depend on the time zone: the same text gives the same
            // value on every device, and one second later in the text gives 1000 more.
            return String.valueOf(parseUTC(utcTime).getTime());
        } catch (ParseException e) {
            return "";
        }
    }
}
