/*
 * Read-only song record with a singer, a name and a download URL string.
 */
package com.zalneren.pet.bean;

public class MusicData {

	private String singer;
	private String name;
	private String downloadUrl;

	public String getSinger() {
		return singer;
	}

	public String getName() {
		return name;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
