/*
 * Stand-in (stubs/) for the cloud speech SDK com.iflytek.cloud, which can not be had here.
 * Only the members the app calls; the project README lists the stand-ins.
 */
package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;

/** The SDK's dictation dialog; the app only builds it, and its engine is ready at once. */
public class RecognizerDialog {

	public RecognizerDialog(Context context, InitListener listener) {
		listener.onInit(0);
	}
}
