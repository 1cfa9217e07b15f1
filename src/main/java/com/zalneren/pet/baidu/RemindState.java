/*
 * Stages of building a reminder by voice, from not started through waiting for a date to finished.
 */
package com.zalneren.pet.baidu;

/**
 * 创建提醒的进度
 */
public enum RemindState {
	NOSTART, START, WAITDATE, PREPARECREATE, FINISH
}
