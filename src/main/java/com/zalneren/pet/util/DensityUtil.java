/*
 * Converts pixels to dp by dividing by the screen density and rounding to the nearest whole
 * number. For example, 100 px at density 3 gives 33.
 */
package com.zalneren.pet.util;

import android.content.Context;

public class DensityUtil {

	/**
	 * 像素转成dp
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
