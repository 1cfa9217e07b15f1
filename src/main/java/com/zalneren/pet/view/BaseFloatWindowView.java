/*
 * Base class for content overlay windows. The constructor records the screen size, and subclasses
 * inflate a layout through setContentLayout, which derives the window's size and position. Callers
 * then run initWindow before handing the view to MyWindowManager.createBaseViewWindow. initWindow
 * calls findViewById and then initWidgets, the two steps each subclass supplies.
 */
package com.zalneren.pet.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zalneren.pet.manager.MyWindowManager;

/**
 * 悬浮窗的基类; MyWindowManager 把它放在 (startX, startY), 大小为 viewWidth x viewHeight
 */
public abstract class BaseFloatWindowView extends LinearLayout {

	public WindowManager windowManager;
	public int viewWidth;
	public int viewHeight;
	public int startX;
	public int startY;
	/** 屏幕的宽和高 */
	public int screenW;
	public int screenH;

	public BaseFloatWindowView(Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		screenW = outMetrics.widthPixels;
		screenH = outMetrics.heightPixels;
	}

	/**
	 * 加载布局, 大小取布局根的宽高, 位置为水平居中、屏幕的三分之一高处
	 */
	protected void setContentLayout(int layoutId) {
		LayoutInflater.from(getContext()).inflate(layoutId, this);
		// Width and height come from the inflated root's layout params, so the root must declare
		// fixed sizes. match_parent or wrap_content would give the negative constants -1 or -2.
		ViewGroup.LayoutParams params = getChildAt(0).getLayoutParams();
		viewWidth = params.width;
		viewHeight = params.height;
		// Centers the window horizontally. For example, a 1080-pixel-wide screen and a 600-pixel
		// view give x = 240; y is one third of the screen height.
		startX = (screenW - viewWidth) / 2;
		startY = screenH / 3;
	}

	/** 点击 view 时关闭本窗口 */
	protected void closeOnClick(View view) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes whichever content window is current, which is this view while it is
				// shown.
				MyWindowManager.getInstance().removeBaseViewWindow();
			}
		});
	}

	public void initWindow() {
		findViewById();
		// Exceptions thrown while filling in content are logged and swallowed, so the window can
		// still be shown with partly filled widgets.
		try {
			initWidgets();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 找到各个控件 */
	public abstract void findViewById();

	/** 填入内容 */
	public abstract void initWidgets() throws Exception;
}
