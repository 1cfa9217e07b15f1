package com.zalneren.pet.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Appends the speech steps to speech_log.txt in the app's files directory.
 */
public class SpeechLog {

	public static final String FILENAME = "speech_log.txt";

	public static void sendSpeechLog(String text, Context context) {
		LogHelper.d("speechlog", text);
		try (FileOutputStream out = context.openFileOutput(FILENAME, Context.MODE_APPEND)) {
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
