/*
 * Shows a web page in a floating window with JavaScript enabled and a close button; setUrl loads
 * the page into it.
 */
package com.zalneren.pet.view;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalneren.pet.R;

/**
 * 显示网页的悬浮窗
 */
public class FloatWindowWebView extends BaseFloatWindowView {

	private WebView web_view;

	public FloatWindowWebView(Context context) {
		super(context);
		setContentLayout(R.layout.float_window_web);
	}

	@Override
	public void findViewById() {
		web_view = (WebView) findViewById(R.id.web_view);
		closeOnClick(findViewById(R.id.btn_close));
	}

	@Override
	public void initWidgets() throws Exception {
		// 链接在窗口中打开, 不跳到浏览器
		web_view.setWebViewClient(new WebViewClient());
		web_view.getSettings().setJavaScriptEnabled(true);
	}

	public void setUrl(String url) {
		// web_view is set in findViewById, so this needs that method to have run first.
		web_view.loadUrl(url);
	}
}
