/*
 * Converts between the device clock and a corrected clock by adding a saved offset, and turns
 * corrected times into relative-time labels, greetings, expiry times and day counts. correctTime
 * works out the offset from a supplied time and saves it through StatePreferenceUtils.
 * getTimeDifference caches it in this class's own field, loading it from storage on first use.
 * Clock fields and greetings use the fixed "GMT+8" zone, while getDayCount divides raw epoch
 * milliseconds.
 */
package net.valdelio.doyou.android.component.utility;

import android.content.Context;
import android.text.format.Time;

import java.util.Date;

import net.valdelio.doyou.android.resource.R;

public class TimeUtils {

    public static final int START_DAY = 15339;

	/**
	 * Separate from the cache in StatePreferenceUtils; correctTime updates both.
	 */
	private static Long timeDifference = null;

	public static long getCorrectTimeMillis() {
		long time = System.currentTimeMillis() + getTimeDifference();

		return time;
	}

	public static Date getCorrectDate() {
		Date date = new Date(getCorrectTimeMillis());
		
		return date;
		
	}
	public static void correctTime(Long timeMillis){
		if(timeMillis != null){
			// Offset is supplied time minus local time: given 1,000,000 when the local clock reads
			// 999,000, the offset is 1,000 and getCorrectTimeMillis adds 1,000.
			timeDifference = timeMillis - System.currentTimeMillis();
			StatePreferenceUtils.setTimeDifference(timeDifference);
		}
	}
	
	public static long getTimeDifference(){
		if(timeDifference == null){
			timeDifference = StatePreferenceUtils.getTimeDifference();
		}
		
		return timeDifference;
	}
	
	/**
	 * @param time
	 *            to be described, pass null to get time description for now
	 * @return the description of time, eg.The minutes that you have played for
	 *         5 'Minutes'
	 */
	public static String getTimeDescription(Context context, Long time) {
		int res = 0;
		if (time == null) {
			time = TimeUtils.getCorrectTimeMillis();
		}

		long re = TimeUtils.getCorrectTimeMillis() - time;

		// A time in the future shows as 1 minute ago.
		if (re < 0) {
			re = 1;
			res = R.string.minutes_before;
		} else if (re < 60 * 60 * 1000) {
			re = re / (60 * 1000);
			res = R.string.minutes_before;
		} else if (re < 24 * 60 * 60 * 1000) {
			re = re / (60 * 60 * 1000);
			res = R.string.hours_before;
		} else if (re < 7L * 24L * 60L * 60L * 1000L) {
			re = re / (24L * 60L * 60L * 1000L);
			res = R.string.days_before;
		} else if (re < 30L * 24 * 60 * 60 * 1000) {
			re = re / (7L * 24L * 60L * 60L * 1000L);
			res = R.string.weeks_before;
		} else if (re < 365L * 24 * 60 * 60 * 1000) {
			re = re / (30L * 24 * 60 * 60 * 1000);
			res = R.string.months_before;
		} else {
			re = re / (365L * 24 * 60 * 60 * 1000);
			res = R.string.years_before;
		}

		// Integer division floors, so 30 seconds would read as 0 minutes; it is raised to 1.
		if (re == 0) {
			re = 1;
		}

		return re + context.getString(res);
	}

	// use GMT+8 instead of default time zone
	public static Time getTime() {
		Time time = new Time("GMT+8");
		time.setToNow();
		return time;
	}

	public static Time getTime(long timeMiliis) {
		Time time = new Time("GMT+8");
		time.set(timeMiliis);
		return time;
	}

	public static long getMillisInDay(long timeMillis) {
		// Adds 28,800,000 ms (8 hours) and then takes the remainder of a 86,400,000 ms day, giving
		// the time of day in GMT+8: 57,600,000 maps to 0. Values of 0 or below return 0.
		return timeMillis > 0 ? (timeMillis + 28800000) % 86400000 : 0;
	}

	public static String getTimeGreet(Context context) {
		String greet = "";

		Time now = TimeUtils.getTime();
		int hour = now.hour;
		int moring_begin = 2;
		int noon_begin = 10;
		int afternoon_begin = 13;
		int evening_begin = 19;
		int night_begin = 23;

		// Hours 2 to 10 give morning, 11 to 13 noon, 14 to 19 afternoon, 20 to 23 evening, and 0
		// to 1 night.
		if (hour >= moring_begin && hour <= noon_begin) {
			greet = context.getString(R.string.good_morning);
		} else if (hour > noon_begin && hour <= afternoon_begin) {
			greet = context.getString(R.string.good_noon);
		} else if (hour > afternoon_begin && hour <= evening_begin) {
			greet = context.getString(R.string.good_afternoon);
		} else if (hour > evening_begin && hour <= night_begin) {
			greet = context.getString(R.string.good_evening);
		} else {
			greet = context.getString(R.string.good_night);
		}

		return greet;
	}

	/**
	 * expires is a count of seconds: "7200" gives the corrected now plus 7,200,000 ms. A null or
	 * unparseable string gives one day from now.
	 */
	public static long getSnsTokenExpiresTime(String expires) {
		long expiresTimeMillis = TimeUtils.getCorrectTimeMillis();
		if (expires != null) {
			try {
				long expiresSeconds = Long.parseLong(expires);
				expiresTimeMillis += (expiresSeconds * 1000);

			} catch (Exception e) {
				expiresTimeMillis += 24L * 60L * 60L * 1000L;
			}
		} else {
			expiresTimeMillis += 24L * 60L * 60L * 1000L;
		}

		return expiresTimeMillis;
	}

	public static boolean isExpired(Long date) {
		boolean isExpired = true;
		if (date != null) {
			long timeMillis = TimeUtils.getCorrectTimeMillis();
			// Null counts as expired; a time equal to now is not yet expired.
			isExpired = !(timeMillis <= date);
		}

		return isExpired;
	}
    
    public static int getTodayDayCount(){
        return getDayCount(getCorrectTimeMillis());        
    }
    
    public static int getDayCount(long time){
        // Whole days since the epoch, by integer division: 172,800,000 gives 2. No zone offset is
        // applied.
        return (int) (time/(24l*60l*60l*1000l));

    }

}
