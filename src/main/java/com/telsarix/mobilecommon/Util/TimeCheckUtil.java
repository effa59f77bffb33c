/*
 * Converts between formatted date strings and epoch milliseconds with SimpleDateFormat, and counts
 * the days between two dates. A parse failure in getTimeLong yields 0, so changeTimeFormat then
 * formats the epoch start rather than failing.
 */
package com.telsarix.mobilecommon.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeCheckUtil {
	
	public static long getTimeLong(String aFormat, String stringTime) {
	    
		long timeToLong = 0L;
		
		try {
		    DateFormat formatter = new SimpleDateFormat(aFormat);
		    Date date = formatter.parse(stringTime);
		    timeToLong = date.getTime();
		} catch (Exception e)     {}
		return timeToLong;
	}
	

	public static String getStringDateTime(String aFormat, long aTime) {
		
		SimpleDateFormat sdf = new SimpleDateFormat(aFormat);
		String time = sdf.format(new Date(aTime));
		
		return time;
	}
	
	
	public static String changeTimeFormat(String aCurFormat, String aTime, String aNewFormat) {
		
		long timeValue = getTimeLong(aCurFormat, aTime);

		return getStringDateTime(aNewFormat, timeValue);
	}
	
	
	public static int calcDaysLeft(String dateFormat, String endDay, String crtDay) {
		
		int result = 0;
		// This starts at -1 so that equal dates give 0, because the first pass raises it to 0
		// before a day is added. If crtDay is one day before endDay, the loop passes twice and
		// returns 1. A crtDay already after endDay returns -1, while a parse failure leaves result
		// at 0.
		int days = -1;
		
		Calendar endCal = Calendar.getInstance();
		Calendar crtCal = Calendar.getInstance();

		try {
		    DateFormat formatter = new SimpleDateFormat(dateFormat);
		    endCal.setTime(formatter.parse(endDay));
		    crtCal.setTime(formatter.parse(crtDay));
		    
		    boolean bempty = false;
		    
		    while(!bempty) {

				if ( crtCal.after(endCal) ) {
					bempty = true;
					result = days;
					break;
				}
				
		    	days++;
		    	crtCal.add(Calendar.DAY_OF_MONTH, 1);
		    }		    	
		} catch (Exception e)     {
		}
		
		return result;
	}	
}
