/*
 * Schedules, cancels and describes alarms through AlarmManager; each one fires a broadcast to
 * AlarmReceiver, with the alarm id as the PendingIntent request code. setAllAlarm inserts festival
 * reminders when none exist and then schedules every enabled alarm from the database.
 * getNextAlarmTime turns a weekday bit mask and a time of day into the next fire time. Also lists
 * device audio, formats the time left or a weekday mask as text, and does loose regex matching.
 */
package com.zalneren.pet.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zalneren.pet.R;
import com.zalneren.pet.app.PetApplication;
import com.zalneren.pet.bean.Alarm;
import com.zalneren.pet.bean.AlarmAction;
import com.zalneren.pet.bean.Music;
import com.zalneren.pet.dao.AlarmDao;
import com.zalneren.pet.db.DatabaseHelper;
import com.zalneren.pet.receiver.AlarmReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 闹铃设置
 * 
 */
public class AlarmUtil {

	/**
	 * 设置每30秒重复的闹铃
	 * @param mContext
	 * @param firstTime 第一次响铃时间
	 * @param alarmid
	 * @param intervalTime 未使用
	 * @param action
	 */
	public static void setAlarm(Context mContext, long firstTime, int alarmid, long intervalTime, AlarmAction action) {


		// FLAG_CANCEL_CURRENT replaces any pending broadcast with the same request code, so a
		// second call for one alarmid reschedules instead of adding.
		Intent intent = new Intent(mContext, AlarmReceiver.class);
		intent.putExtra("action", action);
		intent.putExtra("alarmid", (long) alarmid);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
				alarmid, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		int INTERVAL_ONSCREEN = 30 * 1000;
		AlarmManager alarmManager = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime,
				INTERVAL_ONSCREEN, pendingIntent);

		LogHelper.d("DrinkWater", "===setDrinkWater repeating===="
				+ StringUtil.longDate2String2(firstTime));

	}

	/**
	 * Schedules one alarm as a single wake-up. A past one-off alarm (isrepeating "0") is rejected;
	 * when isShowToast is true the user is told and the row is deleted. A repeating alarm ("1") is
	 * set for the time from getNextAlarmTime, and a result before now, including its 0 for no
	 * weekdays, is rejected without deleting. A null alarm does nothing.
	 */
	public static void setAlarm(Context mContext, Alarm alarm, boolean isShowToast) {

		if (alarm != null) {
			LogHelper.d("xxxxxx", alarm.toString());
			Intent intent = new Intent(mContext, AlarmReceiver.class);
			intent.putExtra("alarmid", alarm.getAlarmid());
			// The receiver class and request code match cancelAlarm's; extras play no part in
			// PendingIntent matching, so cancelAlarm finds this one.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext,
					(int) alarm.getAlarmid(), intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			
			AlarmManager alarmManager = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);

			// 判断时间是否过去
			if (alarm.getIsrepeating().equals("0") && alarm.getFirsttime() < System.currentTimeMillis()) {
				// Calls from setAllAlarm pass false, so there a past one-off alarm is skipped and
				// kept.
				if (isShowToast) {
					Toast.makeText(PetApplication.getInstance().getApplicationContext(), "设置失败，响铃时间不能为过去时间", Toast.LENGTH_LONG).show();
					
					AlarmDao dao = new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao());
					dao.deleteAlarmById(alarm.getAlarmid());
					
				}
				return;
			} else {
				long firstTime;
				if (alarm.getIsrepeating().equals("1")) {
					long nextTime = AlarmUtil.getNextAlarmTime(alarm.getRepeatingcycle(), alarm.getFirsttime());
					if (nextTime < System.currentTimeMillis()) {
						if (isShowToast) {
							LogHelper.d("getupalarm", "firstTime = " + nextTime
									+ StringUtil.longDate2String2(nextTime)
									+ ", alarm.getFirsttime() = " + alarm.getFirsttime()
									+ " , alarm.getRepeatingcycle() = "
									+ alarm.getRepeatingcycle());
							
							Toast.makeText(
									PetApplication.getInstance().getApplicationContext(),
									"设置失败，响铃时间不能为过去时间"
											+ StringUtil.longDate2String2(nextTime),
									Toast.LENGTH_LONG).show();
						}
						return;
					}
					firstTime = nextTime;
				}else{
					firstTime = alarm.getFirsttime();
				}

				alarmManager.set(AlarmManager.RTC_WAKEUP, firstTime,
						pendingIntent);
				
				if(isShowToast){
					try {
						// getDistanceNowTime returns "-1" when the time is not ahead. The alarm is
						// already set before this, so an error here only loses the toast.
						String shortDistanceNowTime = AlarmUtil.getDistanceNowTime(firstTime);
						Toast.makeText(
								mContext,
								"距响铃时间还有" + shortDistanceNowTime,
								Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				LogHelper.d("DrinkWater",
						"===setDrinkWater===="
								+ StringUtil.longDate2String2(firstTime));
			}
		}
	}

	/**
	 * Alarms are scheduled without toasts, so past one-off alarms are skipped, not deleted.
	 */
	public static void setAllAlarm(Context mContext) {
		addFestival();
		AlarmDao dao = new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao());
		
		List<Alarm> list1 = dao.getAlarmByType(4);
		for (Alarm alarm : list1) {
			LogHelper.d("festivalalarm", alarm.toString());
		}
		
		//设置所有已启用的闹铃
		
		List<Alarm> list = dao.getAlarmByEnable(1);
		LogHelper.d("alarmservice", "===getAlarmByEnable size===="
				+ list.size());
		for (Alarm alarm : list) {
			setAlarm(mContext, alarm, false);
		}
	}
	
	/**
	 * 添加节日提醒（没有节日提醒时）
	 */
	private static void addFestival(){
		
		AlarmDao dao = new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao());
		List<Alarm> list = dao.getAlarmByType(4);
		// The three reminders are added only when no type-4 alarm exists, so they go in once. One
		// Alarm object is passed to all three addAlarm calls, changing only the message, bell name
		// and time.
		if(list == null || list.size() == 0){
			long firstTime = StringUtil.getStringDate2Long("2015-12-25 09:00:00");
			LogHelper.d("festivalalarm", "firstTime = " + firstTime);
			
			Alarm alarm = new Alarm();
			alarm.setFirsttime(firstTime);
			alarm.setAlarmtype(4);
			alarm.setEnable("1");
			alarm.setMessage("主人，大白祝您圣诞节快乐!");
			alarm.setBellname("节日提醒");
			// The raw resource id is stored as decimal text; MyMediaPlay.startMusic plays any path
			// that parses as an int as a raw resource.
			alarm.setBellurl(R.raw.festival_bell + "");
			
			dao.addAlarm(alarm);
			
			firstTime = StringUtil.getStringDate2Long("2016-01-01 09:00:00");
			LogHelper.d("festivalalarm", "firstTime2 = " + firstTime);
			
			
			alarm.setMessage("主人，大白祝您元旦快乐!");
			alarm.setBellname("节日提醒");
			alarm.setFirsttime(firstTime);
			
			dao.addAlarm(alarm);
			
			firstTime = StringUtil.getStringDate2Long("2016-02-08 09:00:00");
			LogHelper.d("festivalalarm", "firstTime3 = " + firstTime);
			
			alarm.setMessage("主人，大白祝您新年快乐，阖家安康!");
			alarm.setBellname("节日提醒");
			alarm.setFirsttime(firstTime);
			
			dao.addAlarm(alarm);
		}
	}

	/**
	 * Only alarms whose enable is "1" are scheduled; the list must not be null.
	 */
	public static void setAlarmList(List<Alarm> list) {

		for (Alarm alarm : list) {
			if(alarm.getEnable().equals("1")){
				setAlarm(PetApplication.getInstance().getApplicationContext(),
						alarm, false);
			}
		}

	}

	public static void cancelAlarmList(List<Alarm> list) {
		if (list != null) {
			for (Alarm alarm : list) {
				if(alarm.getEnable().equals("1")){
					cancelAlarm(PetApplication.getInstance()
							.getApplicationContext(), alarm);
				}
			}
		}
	}

	public static List<Music> getMusicList(Context mContext) {
		// A null cursor yields an empty list; rows come sorted by title key.
		Cursor cursor = mContext.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Audio.Media.TITLE_KEY);

		List<Music> list = new ArrayList<Music>();
		while (cursor != null && cursor.moveToNext()) {

			// 歌曲名称
			String title = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			// 歌曲路径
			String audioPath = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			// 歌手
			String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

			Music music = new Music(title, audioPath, artist, false);
			list.add(music);
		}
		if (cursor != null) {
			cursor.close();
		}

		return list;
	}

	/**
	 * 获取下次定闹的时间
	 * @param repeatcycle 0-1101000 （从右到左为周一到周日）
	 * @param nowBellTime 时间戳
	 * @return 下次响铃时间，没有重复日时为0
	 */
    public static long getNextAlarmTime(String repeatcycle, long nowBellTime) {
    	// dayofweek runs from 0 for Monday to 6 for Sunday, in GMT+8; cha counts days ahead of
    	// today.
    	int dayofweek = getDayOfWeek();
    	int cha = 0;
    	String binaryString = "0";
	    // repeatcycle is a decimal int whose bits 0 to 6 mark Monday to Sunday. An unparsable
	    // value leaves "0", which has no days and returns 0.
	    try {
	    	binaryString =Integer.toBinaryString(Integer.valueOf(repeatcycle));
	    } catch (NumberFormatException e) {
		    e.printStackTrace();
		}
	    // Padding to 7 chars puts Monday last and Sunday at index 0, so today's flag is at length
	    // - dayofweek - 1. Example: "31" becomes "0011111", Monday to Friday.
	    if(binaryString.length() < 7){
	    	int addZeroNum = 7 - binaryString.length();
	    	for(int i = 0; i < addZeroNum; i++){
	    		binaryString = "0" + binaryString;
	    	}
	    }
	    
	    
	    // Today is used only if today's date at the bell's time of day is still ahead of now.
	    if (binaryString.charAt(binaryString.length() - dayofweek - 1) == '1') {
			String bellTime = StringUtil.longDate2String5(nowBellTime);
			String nowDate = StringUtil.longDate2String3(System.currentTimeMillis());
			long alarmFirstTime = StringUtil.getAlarmFirstTime(nowDate + " " + bellTime);
			System.out.println(alarmFirstTime);
			if(alarmFirstTime > System.currentTimeMillis()){
				return alarmFirstTime;
			}
		}
	    boolean isOk = false;
	    
	    //到第一个满足条件的日期的情况
	    for(int i = binaryString.length() - dayofweek - 2; i >= 0; i-- ){
	    	cha++;
	    	if(binaryString.charAt(i) == '1'){
	    		isOk = true;
	    		break;
	    	}
	    }
	    
	    if(!isOk){//本周剩余日期没有时，从下周一开始查找
		    // Wraps to next Monday and goes on up to today's index, so reaching today here means 7
		    // days ahead. In the example, Monday matches with cha 3.
		    for(int i = binaryString.length() - 1; i >= binaryString.length() - dayofweek - 1; i-- ){
		    	cha++;
		    	if(binaryString.charAt(i) == '1'){
		    		isOk = true;
		    		break;
		    	}
		    }
		}
	   
		long firstTime;
		if (isOk) {
			String bellTime = StringUtil.longDate2String5(nowBellTime);
			String nowDate = StringUtil.longDate2String3(System.currentTimeMillis());
			long nextTime = StringUtil.getAlarmFirstTime(nowDate + " " + bellTime);
			// cha is at most 7, and 86,400,000 × 7 = 604,800,000 fits in an int.
			firstTime = nextTime + 24 * 60 * 60 * 1000 * cha;
		}else{
			firstTime = 0;
		}
		return firstTime;
	}
    
	/**
	 * DAY_OF_WEEK gives 1 for Sunday up to 7 for Saturday; Sunday maps to 6 and 2..7 map to 0..5.
	 */
	private static int getDayOfWeek() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8")); //时区设置
		int i = calendar.get(Calendar.DAY_OF_WEEK);
		if (i == 1) {
			i = 6;
		} else {
			i = i - 2;
		}
		return i;

	}
	
	/**
	 * 
	* @Description: 计算给定时间与当前时间的差值,以天,小时,分钟,秒的文字表示.
	* @param  alarmtime :响铃时间
	* @return 差值文字,已过去时返回"-1"
	 */
	public static String getDistanceNowTime(long alarmtime)
    {
		
		// Each unit is the whole count in that unit minus the larger units, using truncating
		// division. Example: 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second, shown as
		// "1天1小时1分".
		long begin = System.currentTimeMillis();
        long between = (alarmtime - begin);//得到两者的毫秒数

        long day = between / (24 * 60 * 60 * 1000);
        long hour = (between / (60 * 60 * 1000) - day * 24);
        long min = ((between / (60 * 1000)) - day * 24 * 60 - hour * 60);
        long s = (between / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
        
        if(day >= 1){
        	return String.valueOf((int)day) + "天" + hour + "小时" + min + "分";
        }else if(hour >= 1){
        	
        	return String.valueOf((int)hour) + "小时" + min + "分";
        }else  if(min >= 1){
        	
        	return String.valueOf((int)min) + "分钟" +  s + "秒";
        }  else if(s > 0){
        	
        	return String.valueOf((int)s) + "秒";
            
        }else{
        	// Reached when less than one second is left or the time is past.
        	return "-1";
        	
        }
    }
	
	
	
	/**
	 * 通过数字得到周几的文字
	 * @param cycle1
	 * @return
	 */
	public static String getAlarmCycle(String cycle1) {
		
		// Unparsable text leaves 0 and an empty result. 127 (all bits), 96 (Saturday and Sunday)
		// and 31 (Monday to Friday) get names. Other masks list each set day, reading from the
		// rightmost bit; for example 5 ("101") gives "周一 周三 ".
		int cycle = 0;
		try {
			cycle = Integer.valueOf(cycle1);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		String cycleTextString;
		if (cycle == 127) {
			cycleTextString = "每天";
		} else if (cycle == 96) {
			cycleTextString = "周末";
		} else if (cycle == 31) {
			
			cycleTextString = "工作日";
		} else {
			
			String cycleStr = Integer.toBinaryString(cycle);
			cycleTextString = "";

			String[] weeks = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
			int j = 0;
			for (int i = cycleStr.length() - 1; i >= 0; i--) {
				if (cycleStr.charAt(i) == '1') {
					cycleTextString += weeks[j] + " ";
				}
				j++;
			}
		}
		
		return cycleTextString;
	}
	
	/**
	 * The receiver class and request code match setAlarm's, so this PendingIntent matches the
	 * scheduled one and cancel removes it.
	 */
	public static void cancelAlarm(Context mContext, Alarm alarm) {
		LogHelper.d("xxxxxx", "========cancelAlarm=========");

		if (alarm != null) {
			Intent intent = new Intent(mContext, AlarmReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(mContext,
					(int)alarm.getAlarmid(), intent, 0);
			AlarmManager am = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
		}
	}
	
	/**
	 * 正则匹配（\b 标记匹配的边界）
	 * 最后一个字符为标点时自动去掉
	 * @param regex
	 * @param input
	 * @return
	 */
	public static boolean matchString(String regex, String input) {
		// \b markers set the anchoring for Pattern.matches. With two or more, only the text
		// between the first and last must match the whole input. One marker after the start keeps
		// the text before it, with any prefix allowed. A marker at the start keeps the rest, with
		// any suffix allowed. With none, the text may appear anywhere. Example: "\b打开\b" matches
		// "打开。". Any exception returns false.
		boolean matched = false;
		try {
			//首先去除符号
			String checkString = checkBiaoDian(input);
			int index1 = regex.indexOf("\\b");
			int index2 = regex.lastIndexOf("\\b");
			if (index1 > -1 && index2 > 0 && index1 != index2) {
				regex = regex.substring(index1 + 2, index2);
			}else if(index1 > 0 && index1 == index2){
				regex = "(.*)" + regex.substring(0, index2);
			} else if(index1 == 0 &&  index2 == 0){
				regex = regex.substring(2) + "(.*)";
			}else {
				regex = "(.*)" + regex + "(.*)";
			}
			LogHelper.d("matchString", "regex = " + regex + " ===== input = " + checkString);
			matched = Pattern.matches(regex, checkString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return matched;
	}
	
	/**
	 * 去除尾部标点
	 * @return
	 */
	private static String checkBiaoDian(String string){

        // Drops at most one trailing mark, ASCII or full-width: "好!!" becomes "好!". Empty input
        // throws on charAt, and matchString catches that.
        char ch[]={'.','。',',','，','!','！','?','？'};// ch数组中存放若干字符元素 
        for (int i = 0; i < ch.length; i++) {// 循环取数组中的字符，进行比较 
              if (ch[i] == string.charAt(string.length() - 1)) {// 判断字符是否在字符串的最后位置出现 
            	  string = string.substring(0, string.length() - 1);
            	  break;
              } 
        } 
		return string;
		
	}

}
