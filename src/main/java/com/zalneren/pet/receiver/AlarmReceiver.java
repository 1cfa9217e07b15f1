/*
 * Receives the alarm broadcasts scheduled in AlarmUtil and starts AlarmBellService, passing the
 * alarm id along.
 */
package com.zalneren.pet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalneren.pet.service.AlarmBellService;
import com.zalneren.pet.util.LogHelper;

public class AlarmReceiver extends BroadcastReceiver {

	private int alarmid=0;

	@Override
    public void onReceive(Context context, Intent intent) {
    	
		LogHelper.d("xxxxxx", "----action------");
		Intent intent2 = new Intent(context,
				AlarmBellService.class);
		// A missing id, or one stored under a type other than long, reads as 0.
		intent2.putExtra("alarmid", intent.getLongExtra("alarmid", 0));
		LogHelper.d("alarmservice", "===startService2======");
		context.startService(intent2);
		
    }

}
