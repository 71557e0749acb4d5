/*
 * Turns a millisecond timestamp into a short Chinese label relative to the device's current day
 * and time zone.
 */
package com.weltemex.onecard_backstage.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	public static String getLastTime(long mTime){
		
		long countDay;
		Calendar cal_day=Calendar.getInstance();
		countDay = cal_day.get(Calendar.DAY_OF_YEAR)-1;
		SimpleDateFormat sDateFormat    =   new    SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		String date    =    sDateFormat.format(new    Date(mTime))    ;
		String   mDataString;
		// The date text is "yyyy年MM月dd日 HH:mm:ss", so 12 to 17 is "HH:mm", 5 to 12 is "MM月dd日 ",
		// and 0 to 4 is the year. Any time from today's midnight onward, future ones too, gets
		// "今天" plus the time.
		if(mTime>=calculateTodayZeroTime()){
			Log.e("TimeUtil", date.substring(12, 17)+"");
			mDataString= "今天"+date.substring(12, 17);
		}
		else if(mTime<calculateTodayZeroTime()&& mTime >=(calculateTodayZeroTime()-24*60*60*1000)){
			mDataString="昨天";
		}
		else if(mTime<calculateTodayZeroTime()-24*60*60*1000&&mTime>=(calculateTodayZeroTime()-(countDay*24*60*60*1000))){
			Log.e("TimeUtil", date.substring(5, 12)+"");
			mDataString= date.substring(5, 12);
			
		}
		else{
			
			mDataString=date.substring(0, 4);
		}
		
		return mDataString;
	}
	
	public static long calculateTodayZeroTime( ) {
		  Calendar calendar = Calendar.getInstance();
		  calendar.set(Calendar.HOUR_OF_DAY, 0);//时
		 calendar.set(Calendar.SECOND,0);//秒
		  calendar.set(Calendar.MINUTE, 0);//分
		  calendar.set(Calendar.MILLISECOND, 0);//毫秒
		   return calendar.getTimeInMillis();
		}
}
