/*
 * Joins dictation words from a JSON result into one string.
 */
package com.zalneren.pet.baidu.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 听写结果的解析
 */
public class JsonParser {

	/**
	 * 把 {"ws":[{"cw":[{"w":"..."}]}]} 中每个词的第一个候选连成一句话
	 */
	public static String parseIatResult(String json) {
		StringBuffer ret = new StringBuffer();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				// Only index 0 of each cw array is used. On a JSONException the loop stops and the
				// words gathered so far are returned.
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
