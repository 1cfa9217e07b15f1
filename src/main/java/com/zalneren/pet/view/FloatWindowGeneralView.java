/*
 * Shows a titled block of text. setType and setContent only store values, and initWidgets copies
 * them into the views; the close button closes the window.
 */
package com.zalneren.pet.view;

import android.content.Context;
import android.widget.TextView;

import com.zalneren.pet.R;

/**
 * 显示一段文字的悬浮窗: 1 笑话, 2 闹铃提醒, 3 正在播放, 4 信息
 */
public class FloatWindowGeneralView extends BaseFloatWindowView {

	/**
	 * Indexed directly by type. Type 0, the default, gives an empty title, 1 to 4 pick the four
	 * titles, and any other value throws ArrayIndexOutOfBoundsException from initWidgets.
	 */
	private static final String[] TITLES = { "", "笑话", "闹铃提醒", "正在播放", "信息" };

	private TextView tv_title, tv_content;
	private int type;
	private String content;

	public FloatWindowGeneralView(Context context) {
		super(context);
		setContentLayout(R.layout.float_window_general);
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		closeOnClick(findViewById(R.id.btn_close));
	}

	@Override
	public void initWidgets() throws Exception {
		tv_title.setText(TITLES[type]);
		tv_content.setText(content);
	}
}
