/*
 * Turns millisecond timestamps and date strings into display text. Most methods either format
 * directly or split Date.toString() output on spaces and pick fields. That output follows "EEE MMM
 * dd HH:mm:ss zzz yyyy", so index 1 is the month, 2 the day, 3 the time and 5 the year. Relative
 * labels such as "5s ago" measure against the static curTime, which getCurTime and getToday
 * refresh. The one-argument getTimeComment uses the last stored value, which is zero if neither
 * has run.
 */
package com.qualelor.mall.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormateUtils {

	static String[] MONTH = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Aug", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * Shared reference point for relative times. It stays 0 until getCurTime or getToday runs.
	 */
	public static long curTime = 0;

	public static String getNowDate() {
		Calendar c = Calendar.getInstance();
		String times[] = String.valueOf(c.getTime()).split(" ");
		String date = null;
		if (times.length > 0) {
			// Reorders the Date.toString() fields into " dd MMM, yyyy HH:mm:ss", with a leading
			// space.
			date = " " + times[2] + " " + times[1] + ", " + times[5]
					+ " " + times[3];
		}
		return date;
		
	}

	public static String getDateByMill(long s) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		return sdf.format(new Date(s));
	}

	public static String getDateYearDay(long s) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH);
		return sdf.format(new Date(s));
	}

	/**
	 * Maps two-digit month strings "01" to "12" to English abbreviations. Anything else, such as
	 * "1", gives null.
	 */
	public static String changeMonth(String num) {
		String month = null;
		if (num.equals("01")) {
			month = MONTH[0];
		} else if (num.equals("02")) {
			month = MONTH[1];
		} else if (num.equals("03")) {
			month = MONTH[2];
		} else if (num.equals("04")) {
			month = MONTH[3];
		} else if (num.equals("05")) {
			month = MONTH[4];
		} else if (num.equals("06")) {
			month = MONTH[5];
		} else if (num.equals("07")) {
			month = MONTH[6];
		} else if (num.equals("08")) {
			month = MONTH[7];
		} else if (num.equals("09")) {
			month = MONTH[8];
		} else if (num.equals("10")) {
			month = MONTH[9];
		} else if (num.equals("11")) {
			month = MONTH[10];
		} else if (num.equals("12")) {
			month = MONTH[11];
		}
		return month;
	}

	public static String getDate(String date) {
		String times[] = date.split("-");
		if (times.length > 0) {
			// Needs at least three dash-separated parts. A yyyy-MM-dd string becomes "dd MMM,
			// yyyy" with two spaces after the comma; month "03" gives "Mar".
			date = times[2] + " " + changeMonth(times[1]) + ", " + " " + times[0];
		} else {
			date = null;
		}
		return date;
	}

	public static String getDateAgenda(String date) {
		String times[] = date.split("-");
		if (times.length > 0) {
			// A yyyy-MM-dd string becomes "MMM dd". It needs the same three parts.
			date = changeMonth(times[1]) + " " + times[2];
		} else {
			date = null;
		}
		return date;
	}

	public static String getTimeComment(String timeStr) {
		String date = null;
		
		if(timeStr != null){
			long time = Long.valueOf(timeStr);
			// For example, a time 90 000 ms before curTime gives dur 90 000. That is not under 60
			// 000 but is under 3 600 000, so the result is 1 minute, "1min ago".
			long dur = curTime - time;
			if (dur < 60 * 1000) {
				date = dur / 1000 + "s ago";
			} else if (dur < 60 * 60 * 1000) {
				// The singular "min" is used only when the whole-minute count is exactly 1.
				date = dur / (1000*60) == 1 ? dur / (1000*60) + "min ago" : dur / (1000*60) + "mins ago";
			} else {
				date = parseTime(timeStr);
				String times[] = date.split(" ");
				if (times.length > 0) {
					// Picks month, day and time, giving "MMM dd, HH:mm:ss".
					date =  times[1] + " " + times[2] + ", " + times[3];
				}
			}
		}
		
		return date;
	}

	public static String getTimeComment(String timeStr, long curTime) {
		String date = null;

		if (timeStr != null) {
			long time = Long.valueOf(timeStr);
			long dur = curTime - time;

			// A future or equal timestamp gives "Just Now" here. The one-argument form has no such
			// branch.
			if (dur <= 0) {
				date = "Just Now";
			} else if (dur < 60 * 1000) {
				date = dur / 1000 + "s ago";
			} else if (dur < 60 * 60 * 1000) {
				date = dur / (1000 * 60) == 1 ? dur / (1000 * 60) + "min ago"
						: dur / (1000 * 60) + "mins ago";
			} else {
				date = parseTime(timeStr);
				String times[] = date.split(" ");
				if (times.length > 0) {
					// Gives "dd MMM, yyyy  HH:mm:ss", with two spaces before the time.
					date = times[2] + " " + times[1] + ", "
							+ times[5] + "  " + times[3];
				}
			}
		}

		return date;
	}
	
	public static String getTimeCommentAdd(String timeStr) {
		// Ignores its argument and always returns the same label.
		return "Just Now";
	}

	/**
	 * 转换时间
	 * 
	 * @param timeStr
	 * @return
	 */
	public static String getTime(String timeStr) {
		String date = parseTime(timeStr);
		String times[] = date.split(" ");
		if (times.length > 0) {
			// Gives "MMM dd, yyyy".
			date = times[1] + " " + times[2] + ", " + times[5];
		}

		return date;
	}


	public static long getCurTime() {
		Calendar c = Calendar.getInstance();
		curTime = c.getTime().getTime();

		return curTime;
	}

	/**
	 * Combines a yyyy-MM-dd date with an "HH:mm" time in the default time zone. A time without a
	 * colon keeps midnight, and any parse failure returns 0.
	 */
	public static long getSurveysDateTime(String date, String time) {
		long result = 0;

		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date mData = df.parse(date);
			String strs[] = time.split(":");
			if (strs.length > 1) {
				mData.setHours(Integer.parseInt(strs[0])); // 设置小时
				mData.setMinutes(Integer.parseInt(strs[1])); // 设置分钟
			}
			result = mData.getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String getToday() {
		Calendar c = Calendar.getInstance();
		curTime = c.getTime().getTime();

		// Returns the instant just stored in curTime, as a decimal string.
		return String.valueOf(c.getTime().getTime());
	}

	/**
	 * 把毫秒转化成日期
	 * 
	 * @param timeStr
	 *            (毫秒数)
	 * @return
	 */
	public static String parseTime(String timeStr) {
		// timeStr must be a decimal millisecond count. Formatting and then parsing drops the
		// milliseconds. The Date.toString() text returned here is what the callers split on
		// spaces.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String d = format.format(Long.valueOf(timeStr));
		Date date = null;

		try {
			date = format.parse(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date.toString();
	}

	public static String parseMD(String timeStr, String formatStr) {
		// Empty or unparseable input gives an empty string rather than null.
		if (timeStr == null || timeStr.equals("")) {
			return "";
		}
		SimpleDateFormat format = new SimpleDateFormat(formatStr, Locale.ENGLISH);
		java.sql.Date ddDate = string2Date(timeStr);
		if(ddDate == null){
			return "";
		}
		
		String showTime = format.format(ddDate);

		return showTime;
	}

	/**
	 * 将毫秒数按指定格式转换
	 * 
	 * @param ms
	 * @param formatStr
	 * @return
	 */
	public static String msParseMd(long ms, String formatStr) {
		SimpleDateFormat format = new SimpleDateFormat(formatStr, Locale.ENGLISH);
		Date date = new Date(ms);

		LogUtils.i("pic date: " + date.toLocaleString());

		String showTime = format.format(date);

		return showTime;
	}

	public final static java.sql.Date string2Date(String dateString) {

		if(dateString == null || dateString.equals("")){
			return null;
		}
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
		java.sql.Date dateTime = null;
		Date timeDate;

		// Strict parsing rejects values such as month 13 instead of rolling them over; a failed
		// parse returns null.
		dateFormat.setLenient(false);
		try {
			timeDate = dateFormat.parse(dateString);

			dateTime = new java.sql.Date(timeDate.getTime());
		} catch (ParseException pe) {

			pe.printStackTrace();

		}

		return dateTime;
	}

}
