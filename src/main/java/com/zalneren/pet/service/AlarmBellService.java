/*
 * Started with an alarmid extra, it loads that Alarm and plays its bell through the shared
 * MyMediaPlay. It then shows the alarm's message in a general overlay window, which replaces any
 * open content window.
 */
package com.zalneren.pet.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalneren.pet.bean.Alarm;
import com.zalneren.pet.dao.AlarmDao;
import com.zalneren.pet.db.DatabaseHelper;
import com.zalneren.pet.manager.MyWindowManager;
import com.zalneren.pet.util.LogHelper;
import com.zalneren.pet.util.MyMediaPlay;
import com.zalneren.pet.view.FloatWindowGeneralView;

/**
 * 闹铃响起: 循环播放闹铃的铃声并显示它的内容
 */
public class AlarmBellService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A missing extra gives 0. If no row has that id, getAlarmById returns null and the
		// service only logs.
		long alarmid = intent.getLongExtra("alarmid", 0);
		Alarm alarm = new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao()).getAlarmById(alarmid);
		LogHelper.d("alarmservice", "alarmid = " + alarmid + " " + alarm);
		if (alarm != null) {
			MyMediaPlay mediaPlay = MyMediaPlay.getInstance();
			// The bell flag is set on the shared player before startMusic, so that call already
			// sees it.
			mediaPlay.setBellSong(true);
			mediaPlay.startMusic(this, alarm.getBellurl());

			FloatWindowGeneralView generalView = new FloatWindowGeneralView(getApplicationContext());
			generalView.setType(2);
			generalView.setContent(alarm.getMessage());
			// initWindow must run before the view is handed to the window manager, so its widgets
			// are filled first.
			generalView.initWindow();
			MyWindowManager.getInstance().createBaseViewWindow(generalView);
		}
		// START_NOT_STICKY keeps the system from restarting the service after its process is
		// killed.
		return START_NOT_STICKY;
	}
}
