package com.zalneren.pet.bean;

/**
 * Generic holder of an array of T read from a result field.
 */
public class Result<T> {

	private T[] result;

	public T[] getResult() {
		return result;
	}
}
