/*
 * Stand-in (stubs/) for the cloud speech SDK com.iflytek.cloud, which can not be had here.
 * Only the members the app calls; the project README lists the stand-ins.
 */
package com.iflytek.cloud;

public class SpeechError {

	private final int code;
	private final String description;

	public SpeechError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? description + "(错误码:" + code + ")" : description;
	}

	@Override
	public String toString() {
		return getPlainDescription(true);
	}
}
