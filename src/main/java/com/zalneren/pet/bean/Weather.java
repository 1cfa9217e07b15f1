/*
 * Weather fields kept as strings, plus one method that joins them into a sentence to speak.
 */
package com.zalneren.pet.bean;

public class Weather {

	private String city;
	private String weather;
	/** 当前温度 */
	private String temp;
	private String l_tmp;
	private String h_tmp;
	/** 风向 */
	private String WD;
	/** 风力 */
	private String WS;

	public String getCity() {
		return city;
	}

	public String getWeather() {
		return weather;
	}

	public String getTemp() {
		return temp;
	}

	public String getL_tmp() {
		return l_tmp;
	}

	public String getH_tmp() {
		return h_tmp;
	}

	public String getWD() {
		return WD;
	}

	public String getWS() {
		return WS;
	}

	/** 播报的天气 */
	public String getJointWeather() {
		// A null field appears as the text null, because string concatenation does not skip it.
		return city + "今天" + weather + "，" + l_tmp + "到" + h_tmp + "度，现在" + temp + "度，" + WD + WS;
	}
}
