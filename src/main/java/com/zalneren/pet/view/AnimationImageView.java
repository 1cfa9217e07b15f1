/*
 * Plays frame animations loaded from drawable resources, either looping or once with start and end
 * callbacks. The end callback is posted on the main thread after the summed frame durations.
 * Starting another animation cancels a pending end callback, so a replaced animation never reports
 * its end.
 */
package com.zalneren.pet.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 播放帧动画 (animation-list) 的 ImageView
 */
public class AnimationImageView extends ImageView {

	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 单次动画结束时执行, 换动画时取消 */
	private Runnable endTask;

	public AnimationImageView(Context context) {
		super(context);
	}

	public AnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 循环播放
	 */
	public void loadAnimation(int resId) {
		start(resId, false);
	}

	/**
	 * 播放一次, 开始时调用 onStart, 所有帧播完后调用 onEnd
	 */
	public void loadAnimation(int resId, final OnFrameAnimationListener listener) {
		AnimationDrawable animation = start(resId, true);
		int duration = 0;
		// The total length is the sum of the frame durations. For example, three 100 ms frames
		// give 300 ms.
		for (int i = 0; i < animation.getNumberOfFrames(); i++) {
			duration += animation.getDuration(i);
		}
		endTask = new Runnable() {
			@Override
			public void run() {
				endTask = null;
				listener.onEnd();
			}
		};
		// onStart runs synchronously, before the end task is posted.
		listener.onStart();
		handler.postDelayed(endTask, duration);
	}

	private AnimationDrawable start(int resId, boolean oneShot) {
		// Cancels the end callback of any one-shot animation still running before loading the new
		// one.
		if (endTask != null) {
			handler.removeCallbacks(endTask);
			endTask = null;
		}
		// mutate gives this view its own drawable state, so setOneShot does not affect other users
		// of the same resource.
		AnimationDrawable animation = (AnimationDrawable) getContext().getDrawable(resId).mutate();
		animation.setOneShot(oneShot);
		setImageDrawable(animation);
		animation.start();
		return animation;
	}

	public interface OnFrameAnimationListener {
		void onStart();

		void onEnd();
	}
}
