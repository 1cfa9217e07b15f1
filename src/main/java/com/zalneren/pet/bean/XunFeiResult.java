/*
 * Generic holder for a semantic understanding result. It keeps the result code, text, service and
 * operation as strings, a payload of type T, and slots of type S nested in Semantic.
 */
package com.zalneren.pet.bean;

/**
 * 讯飞语义理解结果; T 为 data 的类型, S 为 semantic.slots 的类型
 */
public class XunFeiResult<T, S> {

	/** "0" 时理解成功 */
	private String rc;
	private String text;
	private String service;
	private String operation;
	private T data;
	private Semantic<S> semantic;
	private WebPage webPage;

	public String getRc() {
		return rc;
	}

	public String getText() {
		return text;
	}

	public String getService() {
		return service;
	}

	public String getOperation() {
		return operation;
	}

	public T getData() {
		return data;
	}

	public Semantic<S> getSemantic() {
		return semantic;
	}

	public WebPage getWebPage() {
		return webPage;
	}

	/**
	 * Leaves out data, semantic and webPage, so logs show only the string fields.
	 */
	@Override
	public String toString() {
		return "XunFeiResult [rc=" + rc + ", text=" + text + ", service=" + service + ", operation="
				+ operation + "]";
	}

	/**
	 * Static nested class that only wraps the slots value, so it needs no outer instance.
	 */
	public static class Semantic<S> {
		private S slots;

		public S getSlots() {
			return slots;
		}
	}

	public static class WebPage {
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
