/*
 * Lists every launcher activity on the device as a display label and package name.
 */
package com.zalneren.pet.baidu.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机上可以打开的应用
 */
public class AppInfo {

	public String appName;
	public String packageName;

	public static List<AppInfo> getAppInfo(Context context) {
		PackageManager pm = context.getPackageManager();
		// ACTION_MAIN with CATEGORY_LAUNCHER matches only the entries a launcher shows, so
		// services and activities with no launcher entry are skipped.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<AppInfo> list = new ArrayList<AppInfo>();
		for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
			AppInfo appInfo = new AppInfo();
			appInfo.appName = info.loadLabel(pm).toString();
			// An app with several launcher activities appears once per activity, so package names
			// can repeat.
			appInfo.packageName = info.activityInfo.packageName;
			list.add(appInfo);
		}
		return list;
	}
}
