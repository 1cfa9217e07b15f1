/*
 * Stand-in (stubs/) for the cloud speech SDK com.iflytek.cloud, which can not be had here.
 * Only the members the app calls; the project README lists the stand-ins.
 */
package com.iflytek.cloud;

public interface LexiconListener {
	/** error is null when the lexicon was taken */
	void onLexiconUpdated(String lexiconId, SpeechError error);
}
