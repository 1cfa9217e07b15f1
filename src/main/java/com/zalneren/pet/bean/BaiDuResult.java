/*
 * One result entry: a domain, an intent and an object typed as Object, so callers must cast it.
 */
package com.zalneren.pet.bean;

public class BaiDuResult {

	private String domain;
	private String intent;
	private Object object;

	public String getDomain() {
		return domain;
	}

	public String getIntent() {
		return intent;
	}

	public Object getObject() {
		return object;
	}
}
