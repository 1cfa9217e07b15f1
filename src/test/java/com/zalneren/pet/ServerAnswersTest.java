/*
 * Tests the pet's replies to sentences the speech service does not understand, which the server
 * started before each test answers, and its handling of Baidu parse results. These answers arrive
 * on other threads, so the checks go through idleUntil: sayAndHear waits for a given spoken reply
 * and nextActivity for the next started activity. Covered are spoken replies with animations,
 * local songs, calls, weather, searches, info windows, opening installed apps and playback through
 * the music service.
 */
package com.zalneren.pet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.zalneren.pet.baidu.AnalyticalListener;
import com.zalneren.pet.bean.BaiDuAnalytical;
import com.zalneren.pet.net.PetHttpClient;
import com.zalneren.pet.util.MyMediaPlay;
import com.zalneren.pet.util.StringUtil;
import com.zalneren.pet.view.FloatWindowBigView;
import com.zalneren.pet.view.FloatWindowGeneralView;
import com.zalneren.pet.view.FloatWindowShowWeather;
import com.zalneren.pet.view.FloatWindowWebView;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;

/** The pet server's answers, the Baidu answers, the weather window. */
public class ServerAnswersTest extends PetTestBase {

	private FloatWindowBigView pet;

	@Before
	public void startPetAndServer() throws Exception {
		StandInServer.start();
		pet = startPet();
		// Launching the pet records started activities, so they are cleared and nextActivity sees
		// only those this test starts.
		shadowOf(app).clearNextStartedActivities();
	}

	private void sayAndHear(String sentence, String reply) {
		say(pet, sentence);
		idleUntil(() -> reply.equals(spoken()));
	}

	private Intent nextActivity() {
		Intent[] started = new Intent[1];
		// Polls until an activity is recorded. Once one is found it stays in the array, and the
		// short-circuit stops the next call from consuming another.
		idleUntil(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	/**
	 * Registers a package with a launcher activity named pkg + ".Main" and labelled label, so an
	 * app can be opened by its label.
	 */
	private void installApp(String label, String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	@Test
	public void spokenRepliesAndAnimations() {
		sayAndHear("你好", "你好，主人，我是大白");
		assertEquals(R.drawable.anim_dabai_wuliao, anim(pet));
		sayAndHear("我很生气", "主人别生气，大白陪着你");
		assertEquals(R.drawable.anim_dabai_tiaowu, anim(pet));
		// As in PetWindowTest, 1000 ms lets the current animation end.
		advance(1000);
		sayAndHear("给我跳舞吧", "大白给主人跳个舞");
		assertEquals(R.drawable.anim_dabai_tiaowu, anim(pet));
		sayAndHear("你是谁", "我是大白，你的私人健康顾问");
		// The expected reply is today's date as formatted by longDate2String.
		sayAndHear("今天几号", StringUtil.longDate2String(System.currentTimeMillis()));
		say(pet, "送我一朵玫瑰");
		idleUntil(() -> anim(pet) == R.drawable.anim_dabai_meigui);
		say(pet, "我要睡觉了");
		idleUntil(() -> anim(pet) == R.drawable.anim_dabai_shuijiao);
	}

	@Test
	public void singsLocalSongAndStopsMusic() {
		// A single song is served under the media authority, and 唱首歌 plays its _data path.
		Rows.columns = new String[] { "_data", "title", "artist" };
		Rows.rows = new Object[][] { { "/sdcard/Music/a.mp3", "a", "x" } };
		Robolectric.setupContentProvider(Rows.class, "media");
		say(pet, "唱首歌");
		idleUntil(() -> MyMediaPlay.getInstance().isPlaying());
		assertEquals("/sdcard/Music/a.mp3", played.get(played.size() - 1));
		say(pet, "停止音乐");
		idleUntil(() -> !MyMediaPlay.getInstance().isPlaying());
		MyMediaPlay.getInstance().startMusic(app, String.valueOf(R.raw.default_alarm));
		say(pet, "关闭音乐");
		idleUntil(() -> !MyMediaPlay.getInstance().isPlaying());
	}

	@Test
	public void callsNumberOrContactUnlessLocked() {
		Rows.columns = new String[] { "display_name", "data1" };
		// Saying 张三丰 dials the second number, not that of 张三, whose name is contained in it.
		Rows.rows = new Object[][] { { "张三", "13800000000" }, { "张三丰", "13900000000" } };
		Robolectric.setupContentProvider(Rows.class, "com.android.contacts");
		say(pet, "给10086打电话");
		Intent call = nextActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());
		say(pet, "打电话给张三丰");
		assertEquals("tel:13900000000", nextActivity().getDataString());

		// With the keyguard locked, a call and a search are both refused with a spoken request to
		// unlock, and no activity is started.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
		sayAndHear("打电话给张三", "主人，您还未解锁，请先解锁");
		sayAndHear("搜索红烧肉", "主人，您还未解锁，请先解锁");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void weatherSpokenAndShown() {
		// The spoken summary and the window's four fields come from the same weather answer.
		sayAndHear("北京天气怎么样", "北京今天晴，-5到6度，现在3度，北风3-4级");
		idleUntil(() -> window(FloatWindowShowWeather.class) != null);
		FloatWindowShowWeather weather = window(FloatWindowShowWeather.class);
		assertEquals("北京", text(weather, R.id.tv_city));
		assertEquals("晴,-5℃-6℃", text(weather, R.id.tv_weather));
		assertEquals("3℃", text(weather, R.id.tv_nowtemp));
		assertEquals("北风,3-4级", text(weather, R.id.tv_wind));
		weather.findViewById(R.id.img_close).performClick();
		assertNull(window(FloatWindowShowWeather.class));
	}

	@Test
	public void searchesAndWindows() {
		say(pet, "搜索红烧肉");
		Intent search = nextActivity();
		assertEquals(Intent.ACTION_VIEW, search.getAction());
		// For a 搜索 sentence the query carries the encoded term that follows it, while a question
		// sentence is searched whole, as the next case shows.
		assertEquals("https://m.baidu.com/from=101167b/s?word=%E7%BA%A2%E7%83%A7%E8%82%89", search.getDataString());
		say(pet, "圣诞节是什么节日");
		assertEquals("https://m.baidu.com/from=101167b/s?word=" + Uri.encode("圣诞节是什么节日"), nextActivity().getDataString());

		say(pet, "讲个笑话");
		idleUntil(() -> window(FloatWindowGeneralView.class) != null);
		assertEquals("笑话", text(window(FloatWindowGeneralView.class), R.id.tv_title));
		say(pet, "介绍一下故宫");
		// The 介绍 prefix is stripped, and the rest becomes the info window's text.
		idleUntil(() -> "信息".equals(text(window(FloatWindowGeneralView.class), R.id.tv_title)));
		assertEquals("一下故宫", text(window(FloatWindowGeneralView.class), R.id.tv_content));
		say(pet, "故宫百科");
		idleUntil(() -> window(FloatWindowWebView.class) != null);
		WebView web = window(FloatWindowWebView.class).findViewById(R.id.web_view);
		// This sentence opens a baike.baidu.com item page in the web window, not the search page.
		assertEquals("https://baike.baidu.com/item/%E6%95%85%E5%AE%AB%E7%99%BE%E7%A7%91",
				shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void opensAppsSearchesUnknownAndExits() {
		installApp("计算器", "com.example.calc");
		// Both 打开计算器 and the bare label launch the registered app. An unknown question is searched
		// with the whole sentence, and 再见 hides the big window, leaving two views.
		say(pet, "打开计算器");
		assertEquals("com.example.calc.Main", nextActivity().getComponent().getClassName());
		say(pet, "计算器");
		assertEquals("com.example.calc.Main", nextActivity().getComponent().getClassName());
		sayAndHear("红烧肉怎么做", "这个问题我帮你在网上搜索一下吧");
		assertEquals("https://m.baidu.com/from=101167b/s?word=" + Uri.encode("红烧肉怎么做"), nextActivity().getDataString());
		say(pet, "再见");
		idleUntil(() -> window(FloatWindowBigView.class) == null);
		assertEquals(2, windows().size()); // the activity and the small window
	}

	@Test
	public void baiduAnswers() throws Exception {
		AnalyticalListener listener = AnalyticalListener.getInstance(pet.findViewById(R.id.anim_view));
		// A music/play result plays the song whose source ends in /music/1.mp3 and shows singer
		// and name. player/set pause stops it, and an unknown song is announced as not found.
		listener.speechAction(baidu("播放周杰伦的晴天", "music", "play", "{'name':'晴天','byartist':['周杰伦']}"));
		idleUntil(() -> window(FloatWindowGeneralView.class) != null);
		assertEquals("周杰伦 晴天", text(window(FloatWindowGeneralView.class), R.id.tv_content));
		assertTrue(played.get(played.size() - 1).endsWith("/music/1.mp3"));
		listener.speechAction(baidu("暂停", "player", "set", "{'action_type':'pause'}"));
		assertFalse(MyMediaPlay.getInstance().isPlaying());
		listener.speechAction(baidu("播放不存在的歌", "music", "play", "{'name':'不存在的歌'}"));
		idleUntil(() -> "对不起，主人，大白没有找到该歌曲".equals(spoken()));

		installApp("计算器", "com.example.calc");
		listener.speechAction(baidu("打开计算器", "app", "open", "{'appname':'计算器'}"));
		assertEquals("com.example.calc.Main", nextActivity().getComponent().getClassName());

		// Points the shared HTTP client's proxy at a port that was bound and then closed, so
		// requests fail with no body. The finally block restores the server's port so later
		// requests reach it again.
		AsyncHttpClient client = ReflectionHelpers.getStaticField(PetHttpClient.class, "client");
		try (ServerSocket closed = new ServerSocket(0)) {
			client.setProxy("127.0.0.1", closed.getLocalPort());
		}
		try { // the music service is unreachable: the failure has no body
			listener.speechAction(baidu("播放晴天", "music", "play", "{'name':'晴天'}"));
			idleUntil(() -> "对不起，主人，大白没有找到该歌曲".equals(spoken()));
		} finally {
			client.setProxy("127.0.0.1", StandInServer.PORT);
		}
	}

	/**
	 * Builds a parse result with one entry, with object inserted as raw JSON. Gson's fromJson
	 * reads leniently, so the single quotes are accepted.
	 */
	static BaiDuAnalytical baidu(String text, String domain, String intent, String object) {
		return new Gson().fromJson("{'raw_text':'" + text + "','results':[{'domain':'" + domain + "','intent':'"
				+ intent + "','object':" + object + "}]}", BaiDuAnalytical.class);
	}
}
