package com.zalneren.pet.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalneren.pet.R;
import com.zalneren.pet.manager.MyWindowManager;

/**
 * 显示网页的悬浮窗
 */
public class FloatWindowWebView extends BaseFloatWindowView {

	private WebView web_view;
	private Button btn_close;

	public FloatWindowWebView(Context context) {
		super(context);
		setContentLayout(R.layout.float_window_web);
	}

	@Override
	public void findViewById() {
		web_view = (WebView) findViewById(R.id.web_view);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MyWindowManager.getInstance().removeBaseViewWindow();
			}
		});
	}

	@Override
	public void initWidgets() throws Exception {
		// 链接在窗口中打开, 不跳到浏览器
		web_view.setWebViewClient(new WebViewClient());
		web_view.getSettings().setJavaScriptEnabled(true);
	}

	public void setUrl(String url) {
		web_view.loadUrl(url);
	}
}
