/*
 * Shows an alarm that is not yet saved, with its message and first time. Confirm stores it through
 * AlarmDao, arms it with AlarmUtil and removes the window through MyWindowManager. Cancel closes
 * the window and saves nothing.
 */
package com.zalneren.pet.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalneren.pet.R;
import com.zalneren.pet.bean.Alarm;
import com.zalneren.pet.dao.AlarmDao;
import com.zalneren.pet.db.DatabaseHelper;
import com.zalneren.pet.manager.MyWindowManager;
import com.zalneren.pet.util.AlarmUtil;
import com.zalneren.pet.util.StringUtil;

/**
 * 创建提醒的悬浮窗: 确定时保存并设置闹铃
 */
public class FloatWindowAddAlarmView extends BaseFloatWindowView {

	private TextView tv_message, tv_time;
	/**
	 * Kept only in memory until confirm is pressed, so cancelling leaves the database untouched.
	 */
	private Alarm alarm;

	public FloatWindowAddAlarmView(Context context, Alarm alarm) {
		super(context);
		this.alarm = alarm;
		setContentLayout(R.layout.float_window_add_alarm);
		initWindow();
	}

	@Override
	public void findViewById() {
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_time = (TextView) findViewById(R.id.tv_time);
		findViewById(R.id.btn_confirm).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao()).addAlarm(alarm);
				// Armed after the insert, so AlarmUtil works on the stored row. With true, a past
				// time is not armed: it toasts a failure and the row is removed again, as
				// AlarmTest's past-alarm case shows.
				AlarmUtil.setAlarm(getContext(), alarm, true);
				MyWindowManager.getInstance().removeBaseViewWindow();
			}
		});
		closeOnClick(findViewById(R.id.btn_cancel));
	}

	@Override
	public void initWidgets() throws Exception {
		tv_message.setText(alarm.getMessage());
		// ListeningTest expects tomorrow's date, a space and then 09:00:00 here for a 09:00
		// reminder.
		tv_time.setText(StringUtil.longDate2String2(alarm.getFirsttime()));
	}
}
