/*
 * Tests alarm scheduling and ringing: AlarmService1 seeding and arming stored alarms,
 * AlarmReceiver starting the bell, confirming a spoken reminder, AlarmUtil's time arithmetic,
 * cycle labels, countdown text and pattern matching, and MyMediaPlay playback. Alarms are stored
 * through AlarmDao. What got armed is read back from Robolectric's ShadowAlarmManager as sorted
 * trigger times, so the assertions compare exact millisecond values.
 */
package com.zalneren.pet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.zalneren.pet.baidu.AnalyticalListener;
import com.zalneren.pet.bean.Alarm;
import com.zalneren.pet.dao.AlarmDao;
import com.zalneren.pet.db.DatabaseHelper;
import com.zalneren.pet.receiver.AlarmReceiver;
import com.zalneren.pet.service.AlarmBellService;
import com.zalneren.pet.service.AlarmService1;
import com.zalneren.pet.util.AlarmUtil;
import com.zalneren.pet.util.MyMediaPlay;
import com.zalneren.pet.util.StringUtil;
import com.zalneren.pet.view.FloatWindowAddAlarmView;
import com.zalneren.pet.view.FloatWindowGeneralView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Alarms and the spoken reminder: the alarm services, AlarmUtil, MyMediaPlay. */
public class AlarmTest extends PetTestBase {

	private static final long HOUR = 3600000L, DAY = 24 * HOUR;

	private AlarmDao dao() {
		return new AlarmDao(DatabaseHelper.getDatabaseHelper().getAlarmDao());
	}

	/**
	 * Stores an alarm with the given first time, repeat flag, weekday mask and enable flag ("1"
	 * on, "0" off, as used below), with the festival bell and a fixed message. The receiver test
	 * reads the id from the returned object after the insert.
	 */
	private Alarm add(long firsttime, String repeating, String cycle, String enable) {
		Alarm alarm = new Alarm();
		alarm.setFirsttime(firsttime);
		alarm.setIsrepeating(repeating);
		alarm.setRepeatingcycle(cycle);
		alarm.setEnable(enable);
		alarm.setBellurl(String.valueOf(R.raw.festival_bell));
		alarm.setMessage("起床");
		dao().addAlarm(alarm);
		return alarm;
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Sorted ascending, so the comparisons do not depend on the order in which alarms were armed.
	 */
	private long[] triggers() {
		return alarms().getScheduledAlarms().stream().mapToLong(a -> a.triggerAtTime).sorted().toArray();
	}

	@Test
	public void service1SeedsFestivalsOnceAndArmsEnabledAlarms() {
		// Of these four, only the enabled future one-shot and the enabled daily one should be
		// armed. The past one-shot and the disabled one must not be.
		long now = System.currentTimeMillis();
		Alarm future = add(now + HOUR, "0", "0", "1");
		add(now - HOUR, "0", "0", "1");
		add(now + 2 * HOUR, "0", "0", "0");
		Alarm daily = add(now - HOUR, "1", "127", "1");
		Robolectric.buildService(AlarmService1.class).create();
		// The service creates three type-4 alarms, and they add no trigger to the armed list here.
		assertEquals(3, dao().getAlarmByType(4).size());
		// 127 sets all seven weekday bits, so the daily alarm fires at its next occurrence after
		// its passed first time, not at that first time.
		long next = AlarmUtil.getNextAlarmTime("127", daily.getFirsttime());
		assertArrayEquals(new long[] { future.getFirsttime(), next }, triggers());
		// A second create must not seed again, so the type-4 count stays at three.
		Robolectric.buildService(AlarmService1.class).create();
		assertEquals(3, dao().getAlarmByType(4).size());
	}

	@Test
	public void receiverRingsBellAndShowsMessage() {
		Alarm alarm = add(System.currentTimeMillis(), "0", "0", "1");
		// The receiver gets only the alarm id. It starts AlarmBellService, which is then created
		// and run by hand, because Robolectric records started services without running them.
		new AlarmReceiver().onReceive(app, new Intent().putExtra("alarmid", alarm.getAlarmid()));
		Intent bell = shadowOf(app).getNextStartedService();
		assertEquals(AlarmBellService.class.getName(), bell.getComponent().getClassName());
		Robolectric.buildService(AlarmBellService.class, bell).create().startCommand(0, 1);
		assertTrue(MyMediaPlay.getInstance().isPlaying() && MyMediaPlay.getInstance().isBellSong());
		// The last opened source ends with the resource id stored as bellurl, so the alarm's own
		// bell is what rings.
		assertTrue(played.get(played.size() - 1).endsWith("/" + R.raw.festival_bell));
		FloatWindowGeneralView message = window(FloatWindowGeneralView.class);
		assertEquals("闹铃提醒", text(message, R.id.tv_title));
		assertEquals("起床", text(message, R.id.tv_content));
	}

	@Test
	public void reminderConfirmStoresAndArmsPastIsRefused() {
		// The listener is bound to the pet's animation view. A Baidu alarm/insert result for
		// tomorrow at 09:00 opens the confirm window.
		AnalyticalListener listener = AnalyticalListener.getInstance(startPet().findViewById(R.id.anim_view));
		String tomorrow = StringUtil.longDate2String3(System.currentTimeMillis() + DAY);
		listener.speechAction(ServerAnswersTest.baidu("明天九点提醒我开会", "alarm", "insert",
				"{'date':'" + tomorrow + "','time':'09:00:00','event':'开会'}"));
		window(FloatWindowAddAlarmView.class).findViewById(R.id.btn_confirm).performClick();
		assertNull(window(FloatWindowAddAlarmView.class));
		List<Alarm> saved = dao().getAllAlarm();
		assertEquals(1, saved.size());
		assertEquals("开会", saved.get(0).getMessage());
		// The saved bell is default_alarm, not the festival bell used by add(), so the reminder
		// path sets its own sound.
		assertEquals(String.valueOf(R.raw.default_alarm), saved.get(0).getBellurl());
		long at = StringUtil.getStringDate2Long(tomorrow + " 09:00:00");
		assertArrayEquals(new long[] { at }, triggers());
		// Arming a future alarm toasts the time left until it rings.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("距响铃时间还有"));

		// A past date is refused with a spoken message before any window opens, so the store still
		// holds one alarm.
		listener.speechAction(ServerAnswersTest.baidu("提醒我开会", "alarm", "insert",
				"{'date':'2020-01-01','time':'09:00:00','event':'开会'}"));
		assertEquals("提醒时间是无效时间，不能设置为过去时间。", spoken());
		assertNull(window(FloatWindowAddAlarmView.class));
		assertEquals(1, dao().getAllAlarm().size());
	}

	@Test
	public void nextAlarmTimeAndCycleText() {
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. Adding 5 modulo 7 maps Monday (2) to 0,
		// Saturday (7) to 5 and Sunday (1) to 6, which is the bit order the cycle masks use.
		int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7; // Monday 0
		long in2min = System.currentTimeMillis() + 120000, ago2min = System.currentTimeMillis() - 120000;
		// The expected times go through the same text round trip as getAlarmFirstTime, so they
		// carry its rounding rather than the raw millisecond values.
		long todayAt = StringUtil.getAlarmFirstTime(StringUtil.longDate2String3(in2min) + " "
				+ StringUtil.longDate2String5(in2min));
		long passedAt = StringUtil.getAlarmFirstTime(StringUtil.longDate2String3(ago2min) + " "
				+ StringUtil.longDate2String5(ago2min));
		String todayBit = String.valueOf(1 << today), tomorrowBit = String.valueOf(1 << (today + 1) % 7);
		// Today's bit with a time still ahead gives today. Tomorrow's bit with a passed time gives
		// one day later. Today's bit with a passed time waits a full week, and mask 0 gives 0.
		assertEquals(todayAt, AlarmUtil.getNextAlarmTime(todayBit, in2min));
		assertEquals(passedAt + DAY, AlarmUtil.getNextAlarmTime(tomorrowBit, ago2min));
		assertEquals(passedAt + 7 * DAY, AlarmUtil.getNextAlarmTime(todayBit, ago2min));
		assertEquals(0, AlarmUtil.getNextAlarmTime("0", in2min));

		// 127 is every day, 96 is bits 5 and 6, and 31 is bits 0 to 4. Other masks list each set
		// day followed by a space: 5 is bits 0 and 2. A non-number gives an empty string.
		assertEquals("每天", AlarmUtil.getAlarmCycle("127"));
		assertEquals("周末", AlarmUtil.getAlarmCycle("96"));
		assertEquals("工作日", AlarmUtil.getAlarmCycle("31"));
		assertEquals("周一 周三 ", AlarmUtil.getAlarmCycle("5"));
		assertEquals("", AlarmUtil.getAlarmCycle("x"));
	}

	@Test
	public void distanceAndMatchString() {
		long now = System.currentTimeMillis();
		// The extra 500 ms keeps each value off a second boundary while the clock moves. Seconds
		// are dropped once hours appear, as in the first two cases, and shown below an hour. A
		// past time gives "-1".
		assertEquals("1天1小时1分", AlarmUtil.getDistanceNowTime(now + DAY + HOUR + 61500));
		assertEquals("2小时3分", AlarmUtil.getDistanceNowTime(now + 2 * HOUR + 3 * 60000 + 30000));
		assertEquals("5分钟10秒", AlarmUtil.getDistanceNowTime(now + 310500));
		assertEquals("30秒", AlarmUtil.getDistanceNowTime(now + 30500));
		assertEquals("-1", AlarmUtil.getDistanceNowTime(now - 1000));

		// A \\b marker here needs the match to touch the text's start or end or a punctuation
		// mark, not another Chinese character. Without markers any substring matches, and empty
		// text gives false.
		assertTrue(AlarmUtil.matchString("\\b好的\\b", "好的。"));
		assertFalse(AlarmUtil.matchString("\\b好的\\b", "好的吧"));
		assertTrue(AlarmUtil.matchString("好的\\b", "那就好的!"));
		assertFalse(AlarmUtil.matchString("好的\\b", "好的吧"));
		assertTrue(AlarmUtil.matchString("\\b好的", "好的吧"));
		assertTrue(AlarmUtil.matchString("好的", "那就好的吧"));
		assertFalse(AlarmUtil.matchString("好的", ""));
	}

	@Test
	public void armingAndCancelling() {
		long now = System.currentTimeMillis();
		// This overload, called with a time, 7, 0 and null, arms a repeating alarm with a 30,000
		// ms interval.
		AlarmUtil.setAlarm(app, now + HOUR, 7, 0, null);
		ScheduledAlarm repeating = alarms().getNextScheduledAlarm();
		assertEquals(30000, repeating.interval);

		Alarm on = add(now + HOUR, "0", "0", "1"), off = add(now + 2 * HOUR, "0", "0", "0");
		// Only the enabled alarm is armed. cancelAlarmList removes it, and setAlarm followed by
		// cancelAlarm on the same alarm also leaves nothing armed.
		AlarmUtil.setAlarmList(java.util.Arrays.asList(on, off));
		assertArrayEquals(new long[] { now + HOUR }, triggers());
		AlarmUtil.cancelAlarmList(java.util.Arrays.asList(on, off));
		assertEquals(0, triggers().length);
		AlarmUtil.setAlarm(app, on, false);
		AlarmUtil.cancelAlarm(app, on);
		assertEquals(0, triggers().length);

		// With true, a past alarm is not armed: a failure toast is shown and the stored row is
		// deleted.
		Alarm past = add(now - HOUR, "0", "0", "1");
		AlarmUtil.setAlarm(app, past, true);
		assertEquals("设置失败，响铃时间不能为过去时间", ShadowToast.getTextOfLatestToast());
		assertNull(dao().getAlarmById(past.getAlarmid()));

		// Rows serves these two rows under the media authority, and getMusicList returns one entry
		// per row.
		Rows.columns = new String[] { "title", "_data", "artist" };
		Rows.rows = new Object[][] { { "a", "/sdcard/a.mp3", "x" }, { "b", "/sdcard/b.mp3", "y" } };
		Robolectric.setupContentProvider(Rows.class, "media");
		assertEquals(2, AlarmUtil.getMusicList(app).size());
	}

	@Test
	public void mediaPlayPlaysStopsAndLoopsBell() {
		// A numeric source plays the raw resource with that id, and a path or URL is opened as
		// given. PetTestBase makes sources containing "bad" or ending in "/0" fail to open, which
		// leaves nothing playing; a failed internet song is also announced by speech.
		MyMediaPlay player = MyMediaPlay.getInstance();
		player.startMusic(app, String.valueOf(R.raw.default_alarm));
		assertTrue(player.isPlaying());
		assertTrue(played.get(played.size() - 1).endsWith("/" + R.raw.default_alarm));
		player.startMusic(app, "/sdcard/a.mp3");
		assertEquals("/sdcard/a.mp3", played.get(played.size() - 1));
		player.startInternetMusic(app, "http://music.example/1.mp3");
		assertEquals("http://music.example/1.mp3", played.get(played.size() - 1));
		player.stopMusic();
		assertFalse(player.isPlaying());

		player.startInternetMusic(app, "http://bad.example/x.mp3");
		assertFalse(player.isPlaying());
		assertEquals("对不起，主人，大白没有找到该歌曲", spoken());

		player.startMusic(app, "/sdcard/a.mp3");
		player.startMusic(app, "/sdcard/bad.mp3"); // a file that can't be opened
		assertFalse(player.isPlaying());
		player.startMusic(app, "0"); // no such resource
		assertFalse(player.isPlaying());

		// Each source lasts 1000 ms, so after 1500 ms an ordinary song has ended. A bell song is
		// reopened, which adds to played, and is still playing.
		player.startMusic(app, "/sdcard/a.mp3");
		advance(1500);
		assertFalse(player.isPlaying());
		player.setBellSong(true);
		player.startMusic(app, String.valueOf(R.raw.festival_bell));
		int opened = played.size();
		advance(1500);
		assertTrue(player.isPlaying());
		assertTrue(played.size() > opened);
	}
}
