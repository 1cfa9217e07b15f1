/*
 * Stand-in (stubs/) for the cloud speech SDK com.iflytek.cloud, which can not be had here.
 * Only the members the app calls; the project README lists the stand-ins.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Dictation. The stand-in has no recorder, so a session ends on the main thread with onError and
 * the SDK's "recording failed" code; parameters and lexicons are kept as the SDK keeps them.
 */
public class SpeechRecognizer {

	/** the SDK's code for a recorder that could not start */
	public static final int ERROR_AUDIO_RECORD = 20006;

	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, String> lexicons = new HashMap<String, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Runnable session;

	private SpeechRecognizer() {
	}

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		listener.onInit(0);
		return new SpeechRecognizer();
	}

	/** key "params" with a null value clears every parameter */
	public boolean setParameter(String key, String value) {
		if ("params".equals(key) && value == null) {
			params.clear();
		} else {
			params.put(key, value);
		}
		return true;
	}

	public int updateLexicon(String name, String content, LexiconListener listener) {
		lexicons.put(name, content);
		listener.onLexiconUpdated(name, null);
		return 0;
	}

	public int startListening(final RecognizerListener listener) {
		cancel();
		session = new Runnable() {
			@Override
			public void run() {
				session = null;
				listener.onError(new SpeechError(ERROR_AUDIO_RECORD, "录音失败"));
			}
		};
		handler.post(session);
		return 0;
	}

	/** drops the session without reporting */
	public void cancel() {
		if (session != null) {
			handler.removeCallbacks(session);
			session = null;
		}
	}

	public boolean destroy() {
		cancel();
		params.clear();
		lexicons.clear();
		return true;
	}
}
