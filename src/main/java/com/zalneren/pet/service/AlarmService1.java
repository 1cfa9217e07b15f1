/*
 * Keeps alarms scheduled in the background by calling AlarmUtil.setAllAlarm once on creation and
 * then every 100 seconds from a Timer, clearing the update-alarm preference flag each time. It
 * pairs with AlarmService2: each starts the other in onCreate and onDestroy, so destroying one
 * starts the other again. On destroy the timer stops and the flag is set back to true.
 */
package com.zalneren.pet.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalneren.pet.util.AlarmUtil;
import com.zalneren.pet.util.Consts;
import com.zalneren.pet.util.LogHelper;
import com.zalneren.pet.util.SharedPreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmService1 extends Service {
	
	private Timer timer;
	
	SharedPreferenceUtil sp;
    
	public AlarmService1() {

		super();

	}

	/**
	 * 由于这个Service没有想要和它连接的组件，因此返回了一个null
	 * 
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Service第一次被创建的时候调用
	 */
	@Override
	public void onCreate() {
		// sp must be set before addAlarm runs, because addAlarm writes the flag through it.
		sp = new SharedPreferenceUtil(this, Consts.SPFILE);
		
		startService2();
		addAlarm();
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// onStartCommand can run many times for one instance; the null check keeps a single timer.
		// Its first run has no delay, so addAlarm also runs right after onCreate.
		if(timer == null){
			timer = new Timer();
			timer.scheduleAtFixedRate(new RefreshTask(), 0, 100000);
		}
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	/**
	 * 当Service执行onDestroy方法之后，Service就不复存在了，手机又只有多任务managed memory来管理内存，
	 * 因此这个Service随时会被销毁，
	 * 该方法执行到这里时会“自杀+重启”，让这个Service一直存在后台
	 */
	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		sp.setIsUpdateAlarm(true);
		startService2();
		super.onDestroy();
	}
	
	private void startService2() {
		Intent intent = new Intent(AlarmService1.this,
				AlarmService2.class);
		LogHelper.d("alarmservice", "===startService2======");
		startService(intent);
	}
	
	private void addAlarm(){
		LogHelper.d("alarmservice", "===addAlarm======");
		AlarmUtil.setAllAlarm(AlarmService1.this);
		sp.setIsUpdateAlarm(false);
	}
	
	private class RefreshTask extends TimerTask {
		public void run() {
			// 每隔100秒执行一次
			addAlarm();
		}
	}
}
