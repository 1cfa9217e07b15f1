/*
 * Adds and removes the app's overlay windows through the system WindowManager and holds at most
 * one view of each kind in a field. Each create method either returns early or replaces the
 * current view, and each remove method nulls its field after removeView, so repeated create or
 * remove calls do nothing extra. The single instance is built from the application context, so
 * PetApplication must exist before getInstance is first called.
 */
package com.zalneren.pet.manager;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.zalneren.pet.R;
import com.zalneren.pet.app.PetApplication;
import com.zalneren.pet.util.Consts;
import com.zalneren.pet.view.BaseFloatWindowView;
import com.zalneren.pet.view.FloatWindowBigView;

/**
 * 管理各个悬浮窗: 宠物大窗口, 隐藏时的小窗口, 聆听窗口和一个内容窗口 (BaseFloatWindowView)
 */
public class MyWindowManager {

	private static MyWindowManager mInstance;

	/**
	 * Application context from getInstance, used to inflate layouts and build views.
	 */
	private Context mContext;
	private WindowManager windowManager;

	/**
	 * Each field is set when its view is added and nulled after removal. The null checks depend on
	 * this to avoid adding or removing a view twice.
	 */
	private FloatWindowBigView bigWindow;
	private View smallWindow;
	private View speechWindow;
	private BaseFloatWindowView baseViewWindow;

	private MyWindowManager(Context context) {
		mContext = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static synchronized MyWindowManager getInstance() {
		if (mInstance == null) {
			mInstance = new MyWindowManager(PetApplication.getInstance().getApplicationContext());
		}
		return mInstance;
	}

	/**
	 * 显示宠物, 已显示时不再创建; 位置为屏幕左侧中间
	 */
	public void createBigWindow() {
		// Returning early keeps a second pet window from being stacked over the first.
		if (bigWindow != null) {
			return;
		}
		bigWindow = new FloatWindowBigView(mContext);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		LayoutParams params = newParams(FloatWindowBigView.viewWidth, FloatWindowBigView.viewHeight);
		// y is half the screen height measured from the top, so the window's top edge sits at
		// mid-screen; x stays 0 at the left edge. For example, a 1920-pixel-high screen gives y =
		// 960.
		params.y = outMetrics.heightPixels / 2;
		// The view receives the same params object it is added with.
		bigWindow.setParams(params);
		windowManager.addView(bigWindow, params);
	}

	public void removeBigWindow() {
		if (bigWindow != null) {
			windowManager.removeView(bigWindow);
			// Nulled after removal so the next createBigWindow builds a fresh view.
			bigWindow = null;
		}
	}

	/**
	 * 宠物隐藏时的小窗口, 点击后重新显示宠物
	 */
	public void createSmallWindow() {
		if (smallWindow != null) {
			return;
		}
		// The window sits at the right edge, vertically centered, opposite the pet's left-side
		// position.
		smallWindow = addWindow(R.layout.float_window_small, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		smallWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared first, and the small window is removed before the pet is
				// created, so the two never show at once.
				Consts.isShowSmall = false;
				removeSmallWindow();
				createBigWindow();
			}
		});
	}

	public void removeSmallWindow() {
		if (smallWindow != null) {
			windowManager.removeView(smallWindow);
			smallWindow = null;
		}
	}

	/**
	 * 正在聆听的提示窗口
	 */
	public void createSpeechWindow() {
		if (speechWindow != null) {
			return;
		}
		speechWindow = addWindow(R.layout.float_window_speech, Gravity.CENTER);
	}

	public void removeSpeechWindow() {
		if (speechWindow != null) {
			windowManager.removeView(speechWindow);
			speechWindow = null;
		}
	}

	/**
	 * 显示一个内容窗口, 替换正在显示的那个
	 */
	public void createBaseViewWindow(BaseFloatWindowView view) {
		// Removes the current content window first, so only one is attached at a time.
		removeBaseViewWindow();
		// Uses the size and position the view computed itself, for example in setContentLayout.
		// These fields are still 0 if the view has not set them before this call.
		LayoutParams params = newParams(view.viewWidth, view.viewHeight);
		params.x = view.startX;
		params.y = view.startY;
		baseViewWindow = view;
		windowManager.addView(view, params);
	}

	public void removeBaseViewWindow() {
		if (baseViewWindow != null) {
			windowManager.removeView(baseViewWindow);
			baseViewWindow = null;
		}
	}

	/** 加载布局, 以 gravity 显示在自身大小的窗口中 */
	private View addWindow(int layoutId, int gravity) {
		// Inflated with a null parent, so the root's own layout params are dropped and the window
		// takes its size from WRAP_CONTENT.
		View view = LayoutInflater.from(mContext).inflate(layoutId, null);
		LayoutParams params = newParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Replaces the LEFT|TOP gravity set by newParams. x and y stay 0, so the window sits
		// exactly at that gravity.
		params.gravity = gravity;
		windowManager.addView(view, params);
		return view;
	}

	private LayoutParams newParams(int width, int height) {
		LayoutParams params = new LayoutParams();
		// TYPE_APPLICATION_OVERLAY draws above other apps and requires the overlay permission.
		params.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
		params.format = PixelFormat.RGBA_8888;
		// NOT_FOCUSABLE leaves key input to whatever is underneath, and NOT_TOUCH_MODAL passes
		// touches outside the window through.
		params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
		// With LEFT|TOP gravity, x and y are pixel offsets from the top-left corner of the screen.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.width = width;
		params.height = height;
		return params;
	}
}
