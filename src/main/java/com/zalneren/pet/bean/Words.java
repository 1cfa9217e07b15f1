/*
 * Server reply to a sentence: an action id, a response id, the reply text and a URL.
 */
package com.zalneren.pet.bean;

/**
 * 服务器对一句话的回答
 */
public class Words {

	private int actionid;
	private int responseid;
	private String response;
	private String url;

	public int getActionid() {
		return actionid;
	}

	public int getResponseid() {
		return responseid;
	}

	public String getResponse() {
		return response;
	}

	public String getUrl() {
		return url;
	}
}
