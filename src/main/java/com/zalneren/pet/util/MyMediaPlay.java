package com.zalneren.pet.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.zalneren.pet.R;
import com.zalneren.pet.baidu.OffLineBaiduTts;

public class MyMediaPlay {

	private MediaPlayer mp;

	private boolean isPlaying = false;

	private static MyMediaPlay mInstance = null;

	private String audioPath;

	private Context mContext;

	private boolean isBellSong = false;

	/**
	 * Created lazily on first call; every caller shares this one player state.
	 */
	public static MyMediaPlay getInstance() {
		if (mInstance == null) {
			mInstance = new MyMediaPlay();
		}
		return mInstance;

	}

	/**
	 * A null path falls back to the default bell. A path that parses as an int is played as a
	 * raw resource id through MediaPlayer.create; anything else goes to setDataSource and is
	 * prepared synchronously. A path that cannot be played starts nothing.
	 */
	public void startMusic(Context mContext, String path) {
		/* 默认铃声 */
		if (path == null) {
			path = R.raw.default_alarm + "";
		}

		audioPath = path;
		this.mContext = mContext;
		
		
		// The previous player is stopped and released first, so only one plays at a time.
		if (mp != null) {
			/* 停掉歌曲 */
			mp.stop();
			/* 释放资源 MediaPlayer */
			mp.release();
			mp = null;
		}

		LogHelper.d("mediamusic", "path = " + path);
		try {
			int resource = Integer.valueOf(path);
			mp = MediaPlayer.create(mContext, resource);
		} catch (NumberFormatException e) {

			// mp is set only once the path is prepared; a player that fails is released.
			MediaPlayer player = new MediaPlayer();
			try {
				player.setDataSource(path);
				player.prepare();
				mp = player;
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (mp == null) {
				player.release();
			}
		}

		// create returns null for a resource it cannot play; nothing is started then.
		if (mp == null) {
			isPlaying = false;
			return;
		}

		mp.start();
		/*
		 * 让歌曲重头播放，使用seekTo函数可以较好的控制歌曲从什么地方开始播放，单位为毫秒，
		 * 如果使用start函数，将会从暂停处开始播放，而reset或重新prepare将会从头播放
		 */
		mp.seekTo(0);

		isPlaying = true;

		/* 监听播放是否完成 */
		mp.setOnCompletionListener(new CompletionListener());

	}

	public void startInternetMusic(Context mContext, String path) {
		/* 默认铃声 */
		if (path == null) {
			path = R.raw.default_alarm + "";
		}
		audioPath = path;
		this.mContext = mContext;
		if (mp != null) {
			/* 停掉歌曲 */
			mp.stop();
			/* 释放资源 MediaPlayer */
			mp.release();
			mp = null;
		}

		LogHelper.d("mediamusic", "path = " + path);
		try {
			
			// Any exception here, including the one from start() when create returns null, is
			// answered with a spoken message rather than thrown.
			mp = MediaPlayer.create(mContext, Uri.parse(path));
	
			mp.start();
			/*
			 * 让歌曲重头播放，使用seekTo函数可以较好的控制歌曲从什么地方开始播放，单位为毫秒，
			 * 如果使用start函数，将会从暂停处开始播放，而reset或重新prepare将会从头播放
			 */
			mp.seekTo(0);

			isPlaying = true;

			/* 监听播放是否完成 */
			mp.setOnCompletionListener(new CompletionListener());
			
		} catch (Exception e) {
			OffLineBaiduTts.getInstance(mContext).speak("对不起，主人，大白没有找到该歌曲");
			e.printStackTrace();
		}
	}

	public boolean isBellSong() {
		return isBellSong;
	}

	public void setBellSong(boolean isBellSong) {
		this.isBellSong = isBellSong;
	}

	public void stopMusic() {
		if (mp != null) {
			/* 停掉歌曲 */
			mp.stop();
			/* 释放资源 MediaPlayer */
			mp.release();
			mp = null;
			isPlaying = false;
			
		}

	}

	public boolean isPlaying() {
		return isPlaying;

	}

	/**
	 * audioPath and mContext are kept so that, with isBellSong set, the bell restarts from the
	 * beginning each time it finishes and loops until stopMusic; otherwise the player is just
	 * released.
	 */
	private class CompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			stopMusic();
			if (isBellSong) {
				startMusic(mContext, audioPath);
			} else {
				isPlaying = false;
			}
		}
	}
}
