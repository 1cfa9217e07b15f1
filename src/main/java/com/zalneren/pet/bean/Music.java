/*
 * Local song with a title, file path, artist and selection flag, all fixed by the constructor.
 */
package com.zalneren.pet.bean;

/**
 * 本地歌曲
 */
public class Music {

	private String title;
	private String path;
	private String artist;
	private boolean isSelected;

	public Music(String title, String path, String artist, boolean isSelected) {
		this.title = title;
		this.path = path;
		this.artist = artist;
		this.isSelected = isSelected;
	}
}
