/*
 * Formats millisecond timestamps for display. A time on today's date shows as a 24-hour clock; any
 * other time shows as a relative day span followed by the clock.
 */
package com.fennolor.art.studio.data;

import android.content.Context;
import android.text.format.DateUtils;

import cas2.wild.animal.photo.editor.R;

import java.util.Calendar;

public class DateFormatter {

    public static String formatTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);

        // Gives a zero-padded 24-hour clock in the default time zone of Calendar.getInstance().
        // For example, 9:05 in the morning gives "09:05" and 9:05 in the evening gives "21:05".
        return String.format("%02d:%02d",c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE));
    }

    public static String formatRelativeTime(Context context, long time) {
        long nowTime = System.currentTimeMillis();

        if (DateUtils.isToday(time)) {
            return formatTime(time);
        }

        // DAY_IN_MILLIS as the minimum resolution makes the span count whole days. The span is
        // joined with the R.string.at text and formatTime's clock, each separated by a space.
        return DateUtils.getRelativeTimeSpanString(time, nowTime, DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR).toString()
                + " " + context.getString(R.string.at) + " " + formatTime(time);
    }
}
