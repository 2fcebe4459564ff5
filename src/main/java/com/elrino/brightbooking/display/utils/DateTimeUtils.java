/*
 * Formats the current local date, time and UTC offset using the device's locale-specific formats
 * and default time zone.
 */
package com.elrino.brightbooking.display.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {
    public static String getDateTimeWithTimeZone(Context context) {

        return getDateTime(context) + ", " + getTimeZone();
    }

    public static String getDateTime(Context context) {
        // Both formats follow the user's locale and 12/24-hour setting.
        java.text.DateFormat dateFormat = DateFormat.getDateFormat(context);
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(context);
        return dateFormat.format(new Date()) + " " + timeFormat.format(new Date());
    }

    public static String getTimeZone() {
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        long referenceTime = calendar.getTimeInMillis();
        // The offset is taken at the current instant, so daylight saving time is included.
        int offset = TimeZone.getDefault().getOffset(referenceTime);

        String sign = (offset >= 0) ?  "+" : "-";

        // For example, an offset of 19800000 ms gives 19800000/3600000 = 5 hours and
        // (19800000/60000)%60 = 30 minutes, producing "GMT +05:30". For -12600000 ms, Math.abs
        // turns -3 and -30 into "GMT -03:30".
        return "GMT "+ sign + String.format("%02d:%02d", Math.abs(offset/3600000), Math.abs((offset/60000) % 60)) + ", " + TimeZone.getDefault().getDisplayName();
    }
}
