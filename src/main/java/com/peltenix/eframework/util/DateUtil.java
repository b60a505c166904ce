/*
 * Static helpers that give the current time in milliseconds or seconds, and turn a millisecond
 * duration or timestamp into text.
 */
package com.peltenix.eframework.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtil {

	public static long getCurrentTimeMillis() {
		return Calendar.getInstance().getTimeInMillis();
	}

	public static String formatDuration(long duration) {
		int minutes = (int) (duration / 60 / 1000);
		// Seconds are truncated, not rounded: 125500 ms gives minutes 2, then 5500 / 1000.0 = 5.5,
		// which becomes 5, so the result is "02:05".
		int seconds = (int) ((duration - minutes * 60 * 1000) / 1000.0f);
		if (seconds == 60) {
			seconds = 0;
			minutes++;
		}
		return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
	}

	public static String formatTime(long time, String format) {
		// Uses the default locale. A malformed pattern makes SimpleDateFormat throw
		// IllegalArgumentException.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(time);
	}

	public static long getCurrentTimeSeconds() {
		return Calendar.getInstance().getTimeInMillis() / 1000L;
	}
}
