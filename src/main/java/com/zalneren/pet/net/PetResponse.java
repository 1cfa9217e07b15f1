/*
 * Generic reply envelope: an int status code and a payload of type T.
 */
package com.zalneren.pet.net;

/**
 * 服务器的返回, code 为1时成功
 */
public class PetResponse<T> {

	private int code;
	private T data;

	public int getCode() {
		return code;
	}

	public T getData() {
		return data;
	}
}
