/*
 * Static helpers that format Dates as text, parse text back into Dates, shift or set single
 * calendar fields, measure the gap between two instants and decide when a rating popup may appear.
 * Each call builds its own SimpleDateFormat or Calendar, so no formatter or calendar is shared
 * between calls. The only shared state is Constant.TIME_SESSION_POPUP, which setCurrentSeconds
 * fills with epoch seconds for a later checkThanOneMinute call. Formatting uses Locale.US except
 * in the day and month name helpers, which take their locale from getLocale.
 */
package com.garrano.utils;

import com.garrano.api.datamanager.WebCMSDataManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtil {
    
	//convert date to string
	public static String dateToString(Date date, String dateformatting) {
		// A null pattern falls back to minute precision with no seconds; any other pattern is used
		// as given.
		String dateFormat = null;
		if(dateformatting == null) {
			dateFormat = "yyyy-MM-dd HH:mm";
		} else 
			dateFormat = dateformatting;
		
		SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
		return sdf.format(date);
	}

	//get hour and minute
	public static String getHourStr(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
		return sdf.format(date);
	}
	
	/**
	 * Truncates the current local time to the start of its hour, so 14:37:52.123 becomes
	 * 14:00:00.000 on the same day.
	 */
	public static Date getCurrentHour() {
		Calendar c = new GregorianCalendar();
		c.setTime(new Date());
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}
	
	/**
	 * add() carries into larger fields, so 23:00 plus 2 gives 01:00 on the next day; a negative
	 * count moves backward.
	 */
	public static Date appendHour(Date currentHour, int appendHours) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentHour);
        cal.add(Calendar.HOUR_OF_DAY, appendHours);
        return cal.getTime();
	}
	
	public static Date appendMinute(Date currentHour, int appendMinute) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentHour);
        cal.add(Calendar.MINUTE, appendMinute);
        return cal.getTime();
	}
	
	/**
	 * Only the hour changes and the minutes and seconds are kept; because Calendar is lenient by
	 * default, a value such as 25 spills into 01:00 of the next day.
	 */
	public static Date setHour(Date currentHour, int hours) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentHour);
        cal.set(Calendar.HOUR_OF_DAY, hours);
        return cal.getTime();
	}

	public static Date setMinute(Date currentHour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentHour);
		cal.set(Calendar.MINUTE, minute);
		return cal.getTime();
	}
	
	public static Date setSecond(Date currentHour, int second) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentHour);
		cal.set(Calendar.SECOND, second);
		return cal.getTime();
	}
	
	/**
	 * Adding to DAY_OF_WEEK moves the date by whole days and crosses week and month boundaries, as
	 * DAY_OF_MONTH would.
	 */
	public static Date appendDay(Date currentHour, int appendDay) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(currentHour);
		cal.add(Calendar.DAY_OF_WEEK, appendDay);
		return cal.getTime();
	}
	
	//get datestring from seconds with formatter
	public static String getDate(long seconds, String timeFormat) {
		// Date takes milliseconds, so the seconds are multiplied by 1000; 90 becomes 90000 ms
		// after the epoch, formatted in the default time zone.
		timeFormat = (timeFormat == null) ? "yyyy-MM-dd HH:mm:ss" : timeFormat;
		Date date = new Date(1000L * seconds);
		SimpleDateFormat sdf = new SimpleDateFormat(timeFormat, Locale.US);  
		return sdf.format(date);
	}
	
	//get date object from string
	public static Date getDateFormat(String strDate, String timeFormat) {
		timeFormat = (timeFormat == null)?"yyyy-MM-dd HH:mm:ss":timeFormat;
		SimpleDateFormat fmt = new SimpleDateFormat(timeFormat, Locale.US);
		Date thisDate = null;
		// Unparseable text only prints a stack trace and leaves the result null, so callers must
		// check for null.
		try {
			thisDate = fmt.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return thisDate;
	} 
	
	//calculate diff 2 dates
	//use Constant.CALCULATE_TWO_DATES
	public static long calculateBetween2Dates(Date date1, Date date2, Constant.CALCULATE_TWO_DATES unitType) {
		long milis1 = date1.getTime();
		long milis2 = date2.getTime();
		// The difference is positive when date2 is later, and each unit uses integer division that
		// truncates toward zero: 150000 ms is 2 minutes and 86399999 ms is 0 days. A unit not
		// listed returns 0.
		long diff = milis2 - milis1;
		if(unitType == Constant.CALCULATE_TWO_DATES.DATE_SECONDS){ 
			return diff / 1000;//seconds
		} else if(unitType == Constant.CALCULATE_TWO_DATES.DATE_MINUTES) {
			return diff / (60 * 1000);//minutes
		} else if(unitType == Constant.CALCULATE_TWO_DATES.DATE_HOURS) { 
			return diff / (60 * 60 * 1000);//hours
		} else if(unitType == Constant.CALCULATE_TWO_DATES.DATE_DAYS) { 
			return diff / (60 * 60 * 1000 * 24); //days
		} else {
			return 0;
		}
	}
	
	public static String getDayInMonth(Date date) {
		SimpleDateFormat ft = new SimpleDateFormat("d", getLocale());
		return ft.format(date);
	}
	
	public static String getDayInWeek(Date date) {
		SimpleDateFormat ft = new SimpleDateFormat("EEE", getLocale());
		return ft.format(date);
	}
	
	public static String getMonthInYear(Date date) {
		SimpleDateFormat ft = new SimpleDateFormat("MMM", getLocale());
		return ft.format(date);
	}
	
	public static Locale getLocale() {
		// Initialize for default language is US.
		Locale locale = Locale.US;
		// If language is HU then use the Hungarian locale.
		if(Constant.SELECTED_LANG.equalsIgnoreCase("hu_hu")) {
			locale = new Locale("hu","HU");
		}
		return locale;
	}
	
    public static boolean compareDate(Date date1, Date date2){
        	Calendar c = Calendar.getInstance(); 
        	c.setTime(date1);
        	Calendar cc = Calendar.getInstance(); 
        	cc.setTime(date2);

        	// Only month and day of month are compared and the year is ignored, so the same
        	// calendar day in different years counts as a match.
        	return (c.get(Calendar.MONTH) == cc.get(Calendar.MONTH) && c.get(Calendar.DAY_OF_MONTH) == cc.get(Calendar.DAY_OF_MONTH));
        }

    /*
    * set current time in seconds for alarm popup rating
    * */
    public static void setCurrentSeconds(){
        Constant.TIME_SESSION_POPUP = (new Date().getTime())/1000;
    }

    /*
    * check having enough time to show popup rating
    * */
    public static boolean checkThanOneMinute(long beforeTimeSet){
        boolean checkStatus = false;
        // A zero timestamp means it was never set and always gives false. Otherwise the elapsed
        // seconds must be strictly greater than the CMS setting: set at 1000, now 1061, setting 60
        // gives 61 > 60, which is true.
        if(beforeTimeSet != 0) {
            long currentTime = (new Date().getTime()) / 1000;
            long spendTime = currentTime - beforeTimeSet;
            int showAfterSeconds = WebCMSDataManager.getInstance().getConfig().ratingMytvPopupShowAfterSeconds;
            if (spendTime > showAfterSeconds){
                checkStatus = true;
            }
        }
        return checkStatus;
    }
}
