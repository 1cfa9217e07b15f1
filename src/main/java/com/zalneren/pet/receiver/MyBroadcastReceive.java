/*
 * On any broadcast it receives, starts AlarmService1, which schedules the stored alarms, and
 * replaces the small floating window with the big one.
 */
package com.zalneren.pet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalneren.pet.manager.MyWindowManager;
import com.zalneren.pet.service.AlarmService1;
import com.zalneren.pet.util.Consts;
import com.zalneren.pet.util.LogHelper;

public class MyBroadcastReceive extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		Intent intent2 = new Intent(context, AlarmService1.class);
		context.startService(intent2);
		
		//参数设置
		Consts.isShowSmall = false;
		MyWindowManager.getInstance().removeSmallWindow();
		MyWindowManager.getInstance().createBigWindow();
		
		LogHelper.d("applunchstart", "===========MyBroadcastReceive=============");
	}
	
}
