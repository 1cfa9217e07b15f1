/*
 * Reports whether the keyguard is not showing, by negating KeyguardManager.isKeyguardLocked.
 */
package com.zalneren.pet.util;

import android.app.KeyguardManager;
import android.content.Context;

public class PetUtil {

	/**
	 * 屏幕是否已解锁
	 */
	public static boolean getIsUnlocked(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return !km.isKeyguardLocked();
	}
}
