/*
 * Decodes UTF-8 JSON bytes into an object of a given reflective Type using one shared Gson
 * instance.
 */
package com.zalneren.pet.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

public class JsonUtils {

	private static final Gson gson = new Gson();

	/**
	 * json 转成 type 类型的对象, 不能解析时为null
	 */
	public static Object json2bean(byte[] json, Type type) {
		try {
			// Callers must cast the result; a JSON null literal also yields null.
			return gson.fromJson(new String(json, StandardCharsets.UTF_8), type);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
