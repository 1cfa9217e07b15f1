/*
 * Read-only holder of the raw text and the results array; neither field has a setter.
 */
package com.zalneren.pet.bean;

/**
 * 百度语义解析结果
 */
public class BaiDuAnalytical {

	private String raw_text;
	private BaiDuResult[] results;

	public String getRaw_text() {
		return raw_text;
	}

	public BaiDuResult[] getResults() {
		return results;
	}
}
