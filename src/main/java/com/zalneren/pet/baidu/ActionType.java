/*
 * Enum of voice command kinds; the values carry no data of their own.
 */
package com.zalneren.pet.baidu;

/**
 * 语音指令的类型
 */
public enum ActionType {
	NONE, REMIND, STARTAPP, HELLOW, BADMOOD, DANCE, OPENMUSIC, CLOSEMUSIC, CALLPHONE, WEATHER, CALENDAR,
	SEARCH, FESTIVAL, JOKE, ONCHAT
}
