/*
 * Starts AlarmService1 both when it is created and when it is destroyed; because AlarmService1
 * starts this service in the same places, each one brings the other back.
 */
package com.zalneren.pet.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalneren.pet.util.LogHelper;

public class AlarmService2 extends Service {
  
  public AlarmService2() {
    
    super();
  
  }
  
  /**
   * 由于这个Service没有想要和它连接的组建，因此返回了一个null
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
	  // Starting AlarmService1 while it is already running only delivers another onStartCommand,
	  // and that does not create a second timer.
	  startService1();
      super.onCreate();  
  }
  
  /**
   * 当Service执行onDestroy方法之后，Service就不复存在了，手机又只有多任务managed memory来管理内存，
   * 因此这个Service随时会被销毁，
   * 该方法执行到这里时会“自杀+重启”，让这个Service一直存在后台
   */
  @Override  
  public void onDestroy() {
	  startService1();
      super.onDestroy();  
  }

	private void startService1() {
		Intent intent = new Intent(this, AlarmService1.class);
		startService(intent);

		LogHelper.d("alarmservice", "===startService1======");

	}
	
}
