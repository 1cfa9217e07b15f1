/*
 * Wrapper whose only field, retData, holds the Weather payload.
 */
package com.zalneren.pet.bean;

public class BaseWeather {

	private Weather retData;

	public Weather getRetData() {
		return retData;
	}
}
