/*
 * Tests the pet's big floating window. Launch and boot show it with the idle animation and start
 * the alarm services in turn. Taps, double taps, long presses and drags change its animation, menu
 * and position, and the size preference scales it. The menu buttons act, and HomeActivity lists
 * stored alarms.
 */
package com.zalneren.pet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.zalneren.pet.activity.HomeActivity;
import com.zalneren.pet.bean.Alarm;
import com.zalneren.pet.dao.AlarmDao;
import com.zalneren.pet.db.DatabaseHelper;
import com.zalneren.pet.service.AlarmService1;
import com.zalneren.pet.service.AlarmService2;
import com.zalneren.pet.util.MyMediaPlay;
import com.zalneren.pet.view.FloatWindowBigView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Start, gestures, menu, the alarm list. */
public class PetWindowTest extends PetTestBase {

	/**
	 * Animations a single tap may pick from; the test checks only that the shown one is among
	 * them.
	 */
	private static final List<Integer> RANDOM = Arrays.asList(R.drawable.anim_dabai_wuliao,
			R.drawable.anim_dabai_shuijiao2, R.drawable.anim_dabai_tiaowu, R.drawable.anim_dabai_heshui,
			R.drawable.anim_dabai_daiji2, R.drawable.anim_dabai_meigui);

	@Test
	public void launchShowsIdlePetAndStartsAlarmServices() {
		FloatWindowBigView pet = startPet();
		assertNotNull(pet);
		assertEquals(R.drawable.anim_dabai_daiji, anim(pet));
		// HomeActivity starts AlarmService1, and creating AlarmService1 then starts AlarmService2.
		assertEquals(AlarmService1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Robolectric.buildService(AlarmService1.class).create();
		assertEquals(AlarmService2.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootStartsPetAndAlarmService() {
		// Addressed to the app's own package so the app's boot receiver gets it.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		idle();
		assertNotNull(window(FloatWindowBigView.class));
		assertEquals(AlarmService1.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void tapDoubleTapLongPressAndDrag() throws Exception {
		FloatWindowBigView pet = startPet();
		View anim = pet.findViewById(R.id.anim_view);
		View menu = pet.findViewById(R.id.ll_menu);
		View stopRow = pet.findViewById(R.id.ll_stopmusic);

		// The single tap's random animation is checked only after a real 350 ms pause and an idle
		// pass.
		anim.performClick();
		Thread.sleep(350);
		idle();
		assertTrue(RANDOM.contains(anim(pet)));
		assertEquals(View.GONE, menu.getVisibility());

		// Two quick clicks open the menu. The stop-music row appears only while music is playing,
		// as the second pair shows.
		advance(1000); // the random animation ends
		anim.performClick();
		anim.performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.GONE, stopRow.getVisibility());
		// Each real 350 ms sleep separates one group of clicks from the next.
		Thread.sleep(350);
		MyMediaPlay.getInstance().startMusic(app, String.valueOf(R.raw.default_alarm));
		anim.performClick();
		anim.performClick();
		assertEquals(View.VISIBLE, stopRow.getVisibility());
		Thread.sleep(350);

		// A long press shows the recording animation. 400 ms later, with no speech, error 10118 is
		// toasted.
		anim.performLongClick();
		assertEquals(R.drawable.anim_dabai_luyin, anim(pet));
		advance(400);
		assertEquals("您好像没有说话哦(错误码:10118)", ShadowToast.getTextOfLatestToast());

		// Moving from x=100 to x=300 shifts the window's x by the same 200 and shows the move
		// animation; lifting the finger brings back the idle animation.
		anim.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		anim.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 150, 0));
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) pet.getLayoutParams();
		assertEquals(200, params.x);
		assertEquals(R.drawable.anim_dabai_move, anim(pet));
		anim.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 150, 0));
		assertEquals(R.drawable.anim_dabai_daiji, anim(pet));
	}

	@Test
	public void petSizeFollowsPreferences() {
		// Index 0 is unused. Each view is built after writing petsize 1, 2 or 3 to the "pet"
		// preferences, and the width must grow with the size.
		int[] widths = new int[4];
		for (int size = 1; size <= 3; size++) {
			app.getSharedPreferences("pet", Context.MODE_PRIVATE).edit().putInt("petsize", size).commit();
			widths[size] = new FloatWindowBigView(app).findViewById(R.id.anim_view).getLayoutParams().width;
		}
		assertTrue(widths[1] < widths[2] && widths[2] < widths[3]);
	}

	@Test
	public void menuButtons() {
		FloatWindowBigView pet = startPet();
		pet.findViewById(R.id.btn_alarm).performClick();
		// The alarm button opens HomeActivity.
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		MyMediaPlay.getInstance().startMusic(app, String.valueOf(R.raw.default_alarm));
		pet.findViewById(R.id.btn_stopmusic).performClick();
		assertFalse(MyMediaPlay.getInstance().isPlaying());

		pet.findViewById(R.id.btn_yuyin).performClick();
		idle();
		assertEquals("您好像没有说话哦(错误码:10118)", ShadowToast.getTextOfLatestToast());

		pet.findViewById(R.id.btn_hidepet).performClick();
		assertNull(window(FloatWindowBigView.class));
		// Taking away the activity's view leaves exactly one, the small window. Tapping it brings
		// back the big window and removes itself.
		assertEquals(1, windows().size() - 1); // the activity and the small window
		View small = windows().get(windows().size() - 1);
		small.performClick();
		assertNotNull(window(FloatWindowBigView.class));
		assertFalse(windows().contains(small));
	}

	@Test
	public void homeListsSavedAlarms() {
		Alarm alarm = new Alarm();
		alarm.setMessage("起床");
		alarm.setFirsttime(1767225600000L); // 2026-01-01 08:00:00
		alarm.setIsrepeating("1");
		alarm.setRepeatingcycle("31");
		alarm.setEnable("1");
		new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao()).addAlarm(alarm);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Each item is the message, a newline, the first time and the cycle label; mask 31 shows
		// as 工作日.
		ListView list = home.findViewById(R.id.lv_alarm);
		assertEquals(1, list.getCount());
		assertEquals("起床\n2026-01-01 08:00:00 工作日", list.getItemAtPosition(0));
	}
}
