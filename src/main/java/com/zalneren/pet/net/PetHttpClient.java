/*
 * Sends POST requests through one shared asynchronous HTTP client, either to a path under the
 * server URL from string resources or to a full URL. Responses arrive through the handler the
 * caller passes in.
 */
package com.zalneren.pet.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalneren.pet.R;
import com.zalneren.pet.app.PetApplication;

/**
 * 网络请求; 服务器地址在字符串资源 pet_server_url 中, 设置了 http.proxyHost 时经过该代理
 */
public class PetHttpClient {

	/**
	 * Built once when the class loads, so proxy properties set later are not picked up.
	 */
	private static AsyncHttpClient client = createClient();

	private static AsyncHttpClient createClient() {
		AsyncHttpClient client = new AsyncHttpClient();
		String proxyHost = System.getProperty("http.proxyHost");
		if (proxyHost != null && proxyHost.length() > 0) {
			// The port defaults to 80 when http.proxyPort is not set.
			client.setProxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
		return client;
	}

	/** 向宠物服务器的 path 发请求 */
	public static void httpPost(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		// Joined by plain concatenation, with no separator added between the base URL and the
		// path.
		httpPost2(PetApplication.getInstance().getString(R.string.pet_server_url) + path, params, handler);
	}

	/** 向完整的 url 发请求 */
	public static void httpPost2(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}
}
