/*
 * Empty Serializable type with a fixed serialVersionUID.
 */
package com.zalneren.pet.bean;

import java.io.Serializable;

/**
 * 闹铃响起时的动作, 随Intent传给AlarmReceiver
 */
public class AlarmAction implements Serializable {

	private static final long serialVersionUID = 1L;
}
