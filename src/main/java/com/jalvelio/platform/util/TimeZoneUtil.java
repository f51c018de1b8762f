/*
 * Resolves time-zone IDs to java.util.TimeZone and caches each result in a static map keyed by the
 * ID as given. Known Java IDs pass straight through. "GMT+"/"GMT-" forms and bare offsets such as
 * "5:30" or "-3" are first checked by parseHourMinute, which throws IllegalArgumentException on a
 * bad hour or minute, and then go to TimeZone.getTimeZone as GMT custom IDs. The static block
 * fills the set of Java IDs once.
 */
package com.jalvelio.platform.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class TimeZoneUtil {

	private static final Map<String, TimeZone> loadedTimeZones;
	private static final Set<String>           javaTimeZoneIds;
	
	static {
		loadedTimeZones = new HashMap<String, TimeZone>();
		javaTimeZoneIds = new HashSet<String>();
		
		for (String id : TimeZone.getAvailableIDs()) {
			javaTimeZoneIds.add(id);
		}
	}
	
	private TimeZoneUtil() {
	}
	
	public static TimeZone getDefaultTimeZone() {
		return TimeZone.getDefault();
	}
	
	public static TimeZone getTimeZone(String timeZoneId) {
		
		TimeZone timeZone = loadedTimeZones.get(timeZoneId);
		
		if (timeZone == null) {
			
			if (javaTimeZoneIds.contains(timeZoneId)) {
				timeZone = getJavaTimeZone(timeZoneId);
			}
			else if (timeZoneId.startsWith("GMT+") || timeZoneId.startsWith("GMT-")) {
				parseHourMinute(timeZoneId.substring(3));
				timeZone = getJavaTimeZone(timeZoneId);
			}
			else {
				
				// A bare offset gets a sign if it has none, so "5:30" becomes "GMT+5:30" and "-3"
				// becomes "GMT-3".
				String hourMinutePart = parseHourMinute(timeZoneId);
				timeZone = getJavaTimeZone("GMT" + hourMinutePart);
			}
			
			// The key is the caller's text, so "5:30" and "GMT+5:30" are cached as separate
			// entries.
			loadedTimeZones.put(timeZoneId, timeZone);
		}
		
		return timeZone;
	}
	
	/**
	 * Splits on ':' into an hour and an optional minute; the hour may be signed and must lie in
	 * -23..23, the minute in 0..59, and more than one ':' is rejected.
	 */
	private static String parseHourMinute(String hourMinuteText) {
		
		String[] hourMinuteParts = hourMinuteText.split(":");
		
		if (hourMinuteParts.length >= 1) {
			Integer hour = null;
			
			try {
				if (hourMinuteParts[0].charAt(0) == '+') {
					hour = Integer.valueOf(hourMinuteParts[0].substring(1));
				}
				else {
					hour = Integer.valueOf(hourMinuteParts[0]);
				}
			}
			catch (Exception ex) {
				throwInvalidTimeZone();
			}
			
			// throwInvalidTimeZone always throws, so hour is non-null when it is unboxed here.
			if (hour <= -24 || hour >= 24) {
				throwInvalidTimeZone();
			}
		}
		
		if (hourMinuteParts.length == 2) {
			Integer minute = null;
			
			try {
				minute = Integer.valueOf(hourMinuteParts[1]);
			}
			catch (Exception ex) {
				throwInvalidTimeZone();
			}
			
			if (minute < 0 || minute > 59) {
				throwInvalidTimeZone();
			}
		}
		
		if (hourMinuteParts.length == 0 || hourMinuteParts.length > 2) {
			throwInvalidTimeZone();
		}
		
		// Returns the text unchanged if it is signed; otherwise it prefixes '+'.
		if (hourMinuteText.charAt(0) == '-' || hourMinuteText.charAt(0) == '+') {
			return hourMinuteText;
		}
		
		return "+" + hourMinuteText;
	}
	
	private static void throwInvalidTimeZone() {
		throw new IllegalArgumentException("Fuso horário inválido.");
	}
	
	private static TimeZone getJavaTimeZone(String timeZoneId) {
		return TimeZone.getTimeZone(timeZoneId);
	}
}
