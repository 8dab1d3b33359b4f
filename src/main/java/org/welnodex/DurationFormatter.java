/*
 * Formats a count of seconds as localised text from string resources, picking the largest non-zero
 * unit.
 */
package org.welnodex;

import android.content.Context;

import java.util.concurrent.TimeUnit;

/**
 * Time left as text: hours and minutes, minutes alone under an hour, seconds under a minute.
 */
class DurationFormatter {

    static String formatDuration(Context context, long seconds) {
        long hours = TimeUnit.SECONDS.toHours(seconds);
        // Minutes within the hour: 3725 s gives 1 hour, then 62 - 60 = 2 minutes. Leftover seconds
        // are dropped whenever hours or minutes are shown.
        long minutes = TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.HOURS.toMinutes(hours);

        if (hours > 0) {
            return context.getString(R.string.welnodex_duration_hours_minutes, hours, minutes);
        } else if (minutes > 0) {
            return context.getString(R.string.welnodex_duration_minutes, minutes);
        }
        return context.getString(R.string.welnodex_duration_seconds, seconds);
    }
}
