/*
 * Stand-in (stubs/) for the cloud speech SDK com.iflytek.cloud, which can not be had here.
 * Only the members the app calls; the project README lists the stand-ins.
 */
package com.iflytek.cloud;

/** One dictation result: the service's JSON text. */
public class RecognizerResult {

	private final String json;

	public RecognizerResult(String json) {
		this.json = json;
	}

	public String getResultString() {
		return json;
	}
}
