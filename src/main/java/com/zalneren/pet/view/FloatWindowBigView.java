/*
 * Shows the pet as a draggable floating window that plays frame animations and opens a small menu.
 * One touch listener records the finger's down and current screen positions. Those positions drag
 * the window through the layout params given to setParams, and the click and long-click listeners
 * use them to tell a tap from a drag. A tap starts a 300 ms timer on another thread that shares
 * static flags with a second tap. A single tap posts message 1001 for a random animation, a second
 * tap inside the window shows the menu, and a long press plays an animation and then starts
 * speech.
 */
package com.zalneren.pet.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalneren.pet.R;
import com.zalneren.pet.activity.HomeActivity;
import com.zalneren.pet.app.PetApplication;
import com.zalneren.pet.baidu.ListenerAndSpeech;
import com.zalneren.pet.manager.MyWindowManager;
import com.zalneren.pet.util.Consts;
import com.zalneren.pet.util.DensityUtil;
import com.zalneren.pet.util.LogHelper;
import com.zalneren.pet.util.MyMediaPlay;
import com.zalneren.pet.util.SharedPreferenceUtil;
import com.zalneren.pet.util.SpeechLog;
import com.zalneren.pet.view.AnimationImageView.OnFrameAnimationListener;

import java.lang.reflect.Field;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class FloatWindowBigView extends LinearLayout {
	/**
	 * Cleared while a non-idle animation plays so taps, long presses and the drag animation are
	 * ignored until it ends and the idle loop resumes.
	 */
	private boolean clickable = true;
	private boolean isSingleClick = true;
	/**
	 * Stays true until a drag first plays the move animation, so that animation starts once per
	 * drag and finger-up knows to restore the idle loop.
	 */
	private boolean isStartMove = true;
	private WindowManager windowManager;
	/**
	 * 记录大悬浮窗的宽度
	 */
	public static int viewWidth;

	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;

	/**
	 * 悬浮窗的布局参数
	 */
	private WindowManager.LayoutParams mParams;

	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float xInScreen;
	/**
	 * 点击位置x坐标
	 */
	private float xDownInScreen;
	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
	 */
	private float yInScreen;
	/**
	 * 点击位置y坐标
	 */
	private float yDownInScreen;
	/**
	 * 记录手指按下时在悬浮窗的X坐标
	 */
	private float xInView;
	/**
	 * 记录手指按下时在悬浮窗的Y坐标
	 */
	private float yInView;
	/**
	 * 记录大悬浮窗的高度
	 */
	public static int viewHeight;

	private View view;
	/**
	 * 记录宠物动画的大小
	 */
	private int viewWH;

	// 菜单
	private Button btn_alarm, btn_yuyin, btn_hidepet, btn_stopmusic;
	private LinearLayout ll_menu, ll_stopmusic;

	// 宠物动画
	private AnimationImageView anim_view;
	// 配置文件
	private SharedPreferenceUtil sp;
	/**
	 * Static and guarded by the class lock, so it is shared by every instance and by the timer
	 * thread; true while a 300 ms tap window is open.
	 */
	private static Boolean isExit = false;
	public static boolean isFirstIn = true;

	// 随机播放的动画
	private int[] anim = { R.drawable.anim_dabai_wuliao, R.drawable.anim_dabai_shuijiao2, R.drawable.anim_dabai_tiaowu, R.drawable.anim_dabai_heshui, R.drawable.anim_dabai_daiji2, R.drawable.anim_dabai_meigui };

	public FloatWindowBigView(final Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_window_big, this);
		view = findViewById(R.id.big_window_layout);
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		anim_view = (AnimationImageView) findViewById(R.id.anim_view);

		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		ll_stopmusic = (LinearLayout) findViewById(R.id.ll_stopmusic);
		ll_menu.setVisibility(View.GONE);

		btn_alarm = (Button) findViewById(R.id.btn_alarm);
		btn_yuyin = (Button) findViewById(R.id.btn_yuyin);
		btn_hidepet = (Button) findViewById(R.id.btn_hidepet);
		btn_stopmusic = (Button) findViewById(R.id.btn_stopmusic);

		sp = new SharedPreferenceUtil(getContext(), "pet");

		setSize(sp.getPetSize(), view);
		LogHelper.d("malarmlog", "===-----------====" + " " + isFirstIn);
		if (isFirstIn) {
			LogHelper.d("malarmlog", "===-----------====");
		}

		// Read once so the onStart check below compares against the same drawable that was loaded.
		final int drawAtStart = getDraw();

		anim_view.loadAnimation(drawAtStart, new OnFrameAnimationListener() {

			@Override
			public void onStart() {
				if (drawAtStart != R.drawable.anim_dabai_daiji) {
					clickable = false;
				} else {
					clickable = true;
				}
			}

			@Override
			public void onEnd() {
				clickable = true;
				loadAnimationLoop(R.drawable.anim_dabai_daiji);
			}
		});

		anim_view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A press whose finger moved 10 px or more from the down point counts as a drag,
				// not a tap.
				if (!(Math.abs(xDownInScreen - xInScreen) < 10 && Math.abs(yDownInScreen - yInScreen) < 10 && clickable)) {
					return;
				}
				// The timer thread shares isExit and isSingleClick, so a second tap and the timer
				// take turns: either the menu opens or the random animation plays.
				synchronized (FloatWindowBigView.class) {
					if (!isExit) {
						isExit = true;
						// 定时结束时isSingleClick仍为false，说明只点击了一次，播放随机动画

						Timer tExit = new Timer();
						// The timer runs on its own thread; it only posts a message, so the
						// animation itself is started through the handler on the thread that built
						// this view.
						tExit.schedule(new TimerTask() {
							@Override
							public void run() {
								synchronized (FloatWindowBigView.class) {
									//根据是否是单击来分别执行操作
									if (!isSingleClick) {
										LogHelper.d("updateviewposition","=====================");
										handler.sendMessage(handler.obtainMessage(1001));
									}

									isExit = false; // 重置点击状态
									isSingleClick = true;
								}
							}
						}, 300);
						//单击事件
						isSingleClick = false;

					} else {
						//双击事件，显示菜单
						isSingleClick = true;
						// Reached only by a second tap inside the 300 ms window, after
						// isSingleClick is set back to true so the pending timer skips the random
						// animation.
						ll_menu.setVisibility(View.VISIBLE);
					
					 
						 LogHelper.d("mediamusic", "isPlaying = "+MyMediaPlay.getInstance().isPlaying());
						 if(MyMediaPlay.getInstance().isPlaying()){
							 ll_stopmusic.setVisibility(View.VISIBLE);
						 }else{
							 ll_stopmusic.setVisibility(View.GONE);
						 }					 
					}
				}
			}
		});

		anim_view.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// Same drag and busy checks as a tap; returning true even when they fail consumes
				// the long press so no click follows.
				if (Math.abs(xDownInScreen - xInScreen) < 10 && Math.abs(yDownInScreen - yInScreen) < 10 && clickable) {
					anim_view.loadAnimation(R.drawable.anim_dabai_luyin, new OnFrameAnimationListener() {

						@Override
						public void onStart() {
							clickable = false;
						}

						@Override
						public void onEnd() {
							clickable = true;
							LogHelper.d("xiaomiyuyin", "--动画结束播放时调用语音类--");
							SpeechLog.sendSpeechLog("\n--动画结束播放时调用语音类--", getContext());
							speech();

						}
					});
				}
				return true;
			}

		});
		anim_view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					LogHelper.d("xxxxxx", "------getIsOpenPet-MotionEvent.ACTION_DOWN-0----" + sp.getIsOpenPet());
					// Any touch turns the stored open-pet flag back on.
					if (!sp.getIsOpenPet()) {
						LogHelper.d("xxxxxx", "------getIsOpenPet-MotionEvent.ACTION_DOWN-----" + sp.getIsOpenPet());
						sp.setIsOpenPet(true);
						LogHelper.d("xxxxxx", "------getIsOpenPet--MotionEvent.ACTION_DOWN2----" + sp.getIsOpenPet());
					}
					if (ll_menu.getVisibility() == View.VISIBLE) {
						// A touch anywhere on the pet closes an open menu.
						ll_menu.setVisibility(View.GONE);

					}
					// 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
					xInView = event.getX();
					yInView = event.getY();

					xDownInScreen = event.getRawX();
					// The status bar height is taken off so the y values match the window's y
					// origin used in updateViewPosition.
					yDownInScreen = event.getRawY() - getStatusBarHeight();

					xInScreen = event.getRawX();
					yInScreen = event.getRawY() - getStatusBarHeight();

					break;
				case MotionEvent.ACTION_MOVE:
					xInScreen = event.getRawX();
					yInScreen = event.getRawY() - getStatusBarHeight();
					// 手指移动的时候更新悬浮窗的位置

					if (Math.abs(xDownInScreen - xInScreen) > 10 || Math.abs(yDownInScreen - yInScreen) > 10) {

						// Moves the window only after the finger leaves a 10 px box around the
						// down point, so small jitter during a tap never drags it.
						updateViewPosition();

						if (isStartMove&&clickable) {
							isStartMove = false;
							anim_view.loadAnimation(R.drawable.anim_dabai_move);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (!isStartMove) {
						isStartMove=true;
						loadAnimationLoop(R.drawable.anim_dabai_daiji);
					}
					break;
				}
				// Returning false leaves the event to the view's own handling, so the click and
				// long-click listeners still fire.
				return false;
			}
		});

		menuEvent();

	}

	private void menuEvent() {
		btn_alarm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), HomeActivity.class);
				// NEW_TASK is required when the context is not an Activity; EXCLUDE_FROM_RECENTS
				// keeps the opened screen out of the recent-apps list.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				getContext().startActivity(intent);

			}
		});
		btn_yuyin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogHelper.d("xiaomiyuyin", "--调用语音类--");
				SpeechLog.sendSpeechLog("\n--调用语音类--", getContext());
				speech();
			}
		});

		btn_hidepet.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hidePet();

			}
		});
		btn_stopmusic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MyMediaPlay.getInstance().stopMusic();
				// Hides the stop row right away, since it is only refreshed when the menu is
				// opened again.
				ll_stopmusic.setVisibility(View.GONE);

			}

		});
	}

	/**
	 * 隐藏宠物
	 */
	private void hidePet() {
		// The flag is set before the windows are swapped, then the big window is removed and the
		// small one created.
		Consts.isShowSmall = true;
		MyWindowManager.getInstance().removeBigWindow();
		MyWindowManager.getInstance().createSmallWindow();
	}

	/**
	 * 根据传入的值来设置宠物的大小
	 * 
	 * @param size 1 小号, 2 中号, 3 大号
	 */
	private void setSize(int size, View view) {
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		// Size 1, 2 or 3 scales 150, 250 or 300 by the screen width over 720 px, both in dp; on a
		// 720 px screen size 2 gives 250. Any other size keeps 150.
		int screenWidth = outMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) anim_view.getLayoutParams();
		int gifW = 150;
		int width = DensityUtil.px2dip(getContext(), 720);
		screenWidth = DensityUtil.px2dip(getContext(), screenWidth);
		if (size == 1) {
			gifW = screenWidth * 150 / width;
		} else if (size == 2) {
			gifW = screenWidth * 250 / width;
		} else if (size == 3) {
			gifW = screenWidth * 300 / width;
		}
		lp.width = gifW;
		lp.height = gifW;
		anim_view.setLayoutParams(lp);
		viewWH = gifW;

	}

	/**
	 * 配置文件中read出来的一个动画
	 */
	private int getDraw() {
		// Returns the drawable last stored in preferences and resets the stored value to the idle
		// animation, so a later construction starts idle unless another drawable is stored first.
		int draw = sp.getImgDraw();
		if (isFirstIn) {
			draw = sp.getImgDraw();
			isFirstIn = false;
		}
		sp.setImgDraw(R.drawable.anim_dabai_daiji);
		return draw;
	}

	/**
	 * 设置mParams参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}

	/**
	 * 更新悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		// Puts the point touched inside the view under the finger: with raw (500, 800), a 50 px
		// status bar and a touch at (40, 60) in the view, the window goes to (460, 690). setParams
		// must have been called first.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;

		mParams.width = viewWidth;
		mParams.height = viewHeight;

		try {
			// Errors from the window manager, such as after the window was removed, are printed
			// and ignored.
			windowManager.updateViewLayout(this, mParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// A cached height of 0 also means the lookup failed, so it is retried on the next call.
		if (statusBarHeight == 0) {
			try {
				// Reads the platform's internal status_bar_height dimension id by reflection and
				// turns it into pixels with this view's resources.
				Class<?> c = Class.forName("com.android.internal.R$dimen");
				Object o = c.newInstance();
				Field field = c.getField("status_bar_height");
				int x = (Integer) field.get(o);
				statusBarHeight = getResources().getDimensionPixelSize(x);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}

	/**
	 * 循环播帧动画
	 */
	private void loadAnimationLoop(int draw) {
		anim_view.loadAnimation(draw);
	}

	/**
	 * Plays the given animation once and then returns to the idle loop; unlike the tap animations
	 * it leaves clickable unchanged.
	 */
	public void setChangeAnimation(int draw) {
		anim_view.loadAnimation(draw, new OnFrameAnimationListener() {

			@Override
			public void onStart() {

			}

			@Override
			public void onEnd() {
				loadAnimationLoop(R.drawable.anim_dabai_daiji);
			}
		});
	}

	// 语音类
	public void speech() {

		// Builds a new speech helper on the application context for each call, handing it the pet
		// view.
		ListenerAndSpeech listenerAndSpeech = new ListenerAndSpeech(
				PetApplication.getInstance(), anim_view);
		listenerAndSpeech.initSpeech();

	}
	//广播接收
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The callbacks are empty, so clickable is not changed and no idle loop is started
			// afterwards.
			anim_view.loadAnimation(R.drawable.anim_dabai_heshui, new OnFrameAnimationListener() {
				@Override
				public void onStart() {
					
				}
				@Override
				public void onEnd() {
					
				}
			});
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 随机播放一个动画
			case 1001: {

				// Picks any one of the six entries of anim with equal chance.
				int index = new Random().nextInt(anim.length);
				LogHelper.d("updateviewposition", "index = " + index);
				anim_view.loadAnimation(anim[index], new OnFrameAnimationListener() {

					@Override
					public void onStart() {
						clickable = false;
					}

					@Override
					public void onEnd() {
						FloatWindowBigView.this.loadAnimationLoop(R.drawable.anim_dabai_daiji);
						clickable = true;
					}
				});
			}
				break;

			}
		}
	};
}
