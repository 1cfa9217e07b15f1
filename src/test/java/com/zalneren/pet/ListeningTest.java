/*
 * Tests how the pet acts on answers from the speech service. hear() queues a JSON answer and lets
 * the pet handle it, and each test checks the resulting windows, playback or speech. The service
 * and operation fields of an rc 0 answer pick the action, while sentences it does not understand
 * go to the server started before each test.
 */
package com.zalneren.pet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zalneren.pet.baidu.util.KMPAlgorithm;
import com.zalneren.pet.util.JsonUtils;
import com.zalneren.pet.util.MyMediaPlay;
import com.zalneren.pet.util.StringUtil;
import com.zalneren.pet.view.FloatWindowAddAlarmView;
import com.zalneren.pet.view.FloatWindowBigView;
import com.zalneren.pet.view.FloatWindowGeneralView;
import com.zalneren.pet.view.FloatWindowWebView;

import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

/** Listening: what the speech service understood, acted on by the pet. */
public class ListeningTest extends PetTestBase {

	private FloatWindowBigView pet;

	@Before
	public void startPetAndServer() throws Exception {
		StandInServer.start();
		pet = startPet();
	}

	@Test
	public void exitPutsPetInSmallWindow() {
		hear(pet, "{\"rc\":0,\"text\":\"退出吧\",\"service\":\"app\",\"operation\":\"EXIT\"}");
		assertNull(window(FloatWindowBigView.class));
		// EXIT removes the big window and leaves two views: the activity's and the small window.
		assertEquals(2, windows().size()); // the activity and the small window
	}

	@Test
	public void musicPlayPlaysFirstSongAndShowsIt() {
		// Only the first result is played, and it is shown as singer and name joined by a space.
		hear(pet, "{\"rc\":0,\"text\":\"播放晴天\",\"service\":\"music\",\"operation\":\"PLAY\",\"data\":{\"result\":["
				+ "{\"singer\":\"周杰伦\",\"name\":\"晴天\",\"downloadUrl\":\"http://music.example/1.mp3\"},"
				+ "{\"singer\":\"某人\",\"name\":\"雨天\",\"downloadUrl\":\"http://music.example/2.mp3\"}]}}");
		assertTrue(MyMediaPlay.getInstance().isPlaying());
		assertEquals("http://music.example/1.mp3", played.get(played.size() - 1));
		FloatWindowGeneralView playing = window(FloatWindowGeneralView.class);
		assertEquals("正在播放", text(playing, R.id.tv_title));
		assertEquals("周杰伦 晴天", text(playing, R.id.tv_content));
	}

	@Test
	public void scheduleCreateShowsReminder() {
		// Built from tomorrow's date so the reminder is always in the future. The second answer
		// uses a fixed past date and gets a spoken refusal instead of a window.
		String tomorrow = StringUtil.longDate2String3(System.currentTimeMillis() + 86400000L);
		hear(pet, "{\"rc\":0,\"text\":\"明天九点提醒我开会\",\"service\":\"schedule\",\"operation\":\"CREATE\","
				+ "\"semantic\":{\"slots\":{\"name\":\"reminder\",\"datetime\":{\"date\":\"" + tomorrow
				+ "\",\"time\":\"09:00:00\"},\"content\":\"开会\"}}}");
		FloatWindowAddAlarmView reminder = window(FloatWindowAddAlarmView.class);
		assertEquals("开会", text(reminder, R.id.tv_message));
		assertEquals(tomorrow + " 09:00:00", text(reminder, R.id.tv_time));

		hear(pet, "{\"rc\":0,\"text\":\"昨天九点提醒我开会\",\"service\":\"schedule\",\"operation\":\"CREATE\","
				+ "\"semantic\":{\"slots\":{\"datetime\":{\"date\":\"2020-01-01\",\"time\":\"09:00:00\"},\"content\":\"开会\"}}}");
		assertEquals("提醒时间是无效时间，不能设置为过去时间。", spoken());
	}

	@Test
	public void queryWithWebPageOpensWebWindow() {
		// An answer carrying webPage.url opens the web window on that URL.
		hear(pet, "{\"rc\":0,\"text\":\"故宫\",\"service\":\"baike\",\"operation\":\"QUERY\","
				+ "\"webPage\":{\"url\":\"http://baike.example/gugong\"}}");
		WebView web = window(FloatWindowWebView.class).findViewById(R.id.web_view);
		assertEquals("http://baike.example/gugong", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void localAnswerGoesToServerAsHandled() throws Exception {
		// handled here (type 1): the server's "sing" answer is not acted on
		hear(pet, "{\"rc\":0,\"text\":\"唱首歌晴天\",\"service\":\"music\",\"operation\":\"PLAY\",\"data\":{\"result\":["
				+ "{\"singer\":\"周杰伦\",\"name\":\"晴天\",\"downloadUrl\":\"http://music.example/1.mp3\"}]}}");
		// The real sleep and the idle pass give the server's reply time to arrive, so the
		// assertion shows the reply was ignored and not merely still pending.
		Thread.sleep(1000);
		idle();
		assertNotEquals("主人，大白马上为你唱歌", spoken());
		// not understood (rc 4, type 2): the server's answer is acted on
		say(pet, "唱首歌晴天");
		idleUntil(() -> "没有找到本地歌曲".equals(spoken()));
	}

	@Test
	public void rules() {
		// matchString(text, pattern) reports whether pattern occurs in text; a pattern longer than
		// the text gives false.
		assertTrue(KMPAlgorithm.matchString("ababcabcabababd", "ababd"));
		assertTrue(KMPAlgorithm.matchString("打开微信", "微信"));
		assertFalse(KMPAlgorithm.matchString("ababcabcababab", "ababd"));
		assertFalse(KMPAlgorithm.matchString("微", "微信"));
		// Malformed JSON gives null rather than an exception.
		assertNull(JsonUtils.json2bean("{not json".getBytes(), Object.class));
	}
}
