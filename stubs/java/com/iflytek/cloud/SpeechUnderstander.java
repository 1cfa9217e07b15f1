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
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Understanding: one session hears the next answer queued with {@link #queueAnswer(String)} (the
 * service's JSON, as whoever runs the app would have said it) and reports it on the main thread as
 * a session does: onBeginOfSpeech, onResult, onEndOfSpeech. With nothing queued the session reports
 * onError with the SDK's "no speech" code.
 */
public class SpeechUnderstander {

	public static final int ERROR_NO_SPEECH = 10118;
	public static final int ERROR_BUSY = 21003;

	private static final ConcurrentLinkedQueue<String> ANSWERS = new ConcurrentLinkedQueue<String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<String, String>();
	private Runnable session;

	private SpeechUnderstander() {
	}

	/** Stand-in only: what the next session hears. */
	public static void queueAnswer(String json) {
		ANSWERS.add(json);
	}

	public static SpeechUnderstander createUnderstander(Context context, InitListener listener) {
		listener.onInit(0);
		return new SpeechUnderstander();
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	public boolean isUnderstanding() {
		return session != null;
	}

	public int startUnderstanding(final SpeechUnderstanderListener listener) {
		if (session != null) {
			return ERROR_BUSY;
		}
		session = new Runnable() {
			@Override
			public void run() {
				session = null;
				String answer = ANSWERS.poll();
				if (answer == null) {
					listener.onError(new SpeechError(ERROR_NO_SPEECH, "您好像没有说话哦"));
					return;
				}
				listener.onBeginOfSpeech();
				listener.onResult(new UnderstanderResult(answer));
				listener.onEndOfSpeech();
			}
		};
		handler.post(session);
		return 0;
	}

	/** ends the recording: the session reports at once */
	public void stopUnderstanding() {
		Runnable running = session;
		if (running != null) {
			handler.removeCallbacks(running);
			running.run();
		}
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
		return true;
	}
}
