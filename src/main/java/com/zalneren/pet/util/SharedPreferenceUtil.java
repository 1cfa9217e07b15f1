/*
 * Typed getters and setters over one private SharedPreferences file whose name the caller chooses.
 * Each getter supplies its own default when the key is absent.
 */
package com.zalneren.pet.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalneren.pet.R;

/**
 * 配置文件
 */
public class SharedPreferenceUtil {

	private SharedPreferences sp;

	public SharedPreferenceUtil(Context context, String file) {
		// Two instances given the same file name read and write the same stored values.
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	/** 语音设置是否打开 */
	public boolean getIsOpenVoice() {
		return sp.getBoolean("isopenvoice", true);
	}

	public String getLocationLat() {
		return sp.getString("lat", "");
	}

	public String getLocationlng() {
		return sp.getString("lng", "");
	}

	public String getLoctionCity() {
		// Falls back to a fixed city when no location has been saved.
		return sp.getString("city", "北京市");
	}

	/** 宠物大小 1 小号, 2 中号, 3 大号 */
	public int getPetSize() {
		return sp.getInt("petsize", 2);
	}

	public boolean getIsOpenPet() {
		return sp.getBoolean("isopenpet", false);
	}

	public void setIsOpenPet(boolean isOpenPet) {
		// apply writes to disk in the background, but the in-memory value changes at once, so a
		// getter called right after sees it.
		sp.edit().putBoolean("isopenpet", isOpenPet).apply();
	}

	/** 宠物窗口创建时播放的动画 */
	public int getImgDraw() {
		// The default is a drawable resource id, so the stored value is also a resource id.
		return sp.getInt("imgdraw", R.drawable.anim_dabai_daiji);
	}

	public void setImgDraw(int draw) {
		sp.edit().putInt("imgdraw", draw).apply();
	}

	public boolean getIsUpdateAlarm() {
		return sp.getBoolean("isupdatealarm", false);
	}

	public void setIsUpdateAlarm(boolean isUpdateAlarm) {
		sp.edit().putBoolean("isupdatealarm", isUpdateAlarm).apply();
	}
}
