/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context can
 * reach it.
 */
package com.zalneren.pet.app;

import android.app.Application;

public class PetApplication extends Application {

	private static PetApplication mInstance;

	public static PetApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}
}
