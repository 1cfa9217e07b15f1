/*
 * Stand-in (stubs/) for the cloud speech SDK com.iflytek.cloud, which can not be had here.
 * Only the members the app calls; the project README lists the stand-ins.
 */
package com.iflytek.cloud;

public interface InitListener {
	/** code 0: the engine is ready */
	void onInit(int code);
}
