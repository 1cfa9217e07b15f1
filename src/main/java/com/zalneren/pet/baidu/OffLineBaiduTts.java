/*
 * Speaks text aloud through one shared TextToSpeech engine, created lazily on the first
 * getInstance call.
 */
package com.zalneren.pet.baidu;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.zalneren.pet.util.LogHelper;

/**
 * 语音播报, 使用系统的 TextToSpeech
 */
public class OffLineBaiduTts {

	private static OffLineBaiduTts mInstance;

	private TextToSpeech tts;

	private OffLineBaiduTts(Context context) {
		// The application context is passed so the long-lived singleton keeps no reference to the
		// caller's Activity.
		tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				LogHelper.d("tts", "onInit status = " + status);
			}
		});
	}

	public static synchronized OffLineBaiduTts getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new OffLineBaiduTts(context);
		}
		return mInstance;
	}

	public void speak(String text) {
		LogHelper.d("tts", "speak " + text);
		// QUEUE_FLUSH drops whatever is still being spoken, so each call replaces the previous
		// sentence.
		tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "pet");
	}

	/** 停止正在播报的话 */
	public void closeBaiduTts() {
		tts.stop();
	}
}
