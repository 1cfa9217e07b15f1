/*
 * Turns one recognized utterance into pet behaviour: spoken replies, animations, floating windows,
 * music, phone calls, reminders, app launches and web searches. Each speechAction entry point
 * resets the pet to its idle animation and exits on the word "退出". Otherwise it first tries to
 * handle the recognizer's own parsed result locally, then always posts the raw text to the pet
 * server, flagging whether it was already handled. Only an unhandled utterance lets the server
 * reply drive doAction, which dispatches on responseid and actionid. All paths share the TTS
 * engine, the singleton's actionType/remindState fields and the static animation view, so
 * getInstance should have received a non-null view before any speech arrives.
 */
package com.zalneren.pet.baidu;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.zalneren.pet.R;
import com.zalneren.pet.app.PetApplication;
import com.zalneren.pet.baidu.util.AppInfo;
import com.zalneren.pet.baidu.util.KMPAlgorithm;
import com.zalneren.pet.bean.Alarm;
import com.zalneren.pet.bean.BaiDuAnalytical;
import com.zalneren.pet.bean.BaiDuResult;
import com.zalneren.pet.bean.BaseWeather;
import com.zalneren.pet.bean.ContactInfo;
import com.zalneren.pet.bean.Datetime;
import com.zalneren.pet.bean.MusicData;
import com.zalneren.pet.bean.RemindDate;
import com.zalneren.pet.bean.Result;
import com.zalneren.pet.bean.Schedule;
import com.zalneren.pet.bean.Weather;
import com.zalneren.pet.bean.Words;
import com.zalneren.pet.bean.XunFeiResult;
import com.zalneren.pet.manager.MyWindowManager;
import com.zalneren.pet.net.PetHttpClient;
import com.zalneren.pet.net.PetResponse;
import com.zalneren.pet.util.Consts;
import com.zalneren.pet.util.ContactInfoUtil;
import com.zalneren.pet.util.JsonUtils;
import com.zalneren.pet.util.LogHelper;
import com.zalneren.pet.util.MyMediaPlay;
import com.zalneren.pet.util.PetUtil;
import com.zalneren.pet.util.SharedPreferenceUtil;
import com.zalneren.pet.util.StringUtil;
import com.zalneren.pet.view.AnimationImageView;
import com.zalneren.pet.view.BaseFloatWindowView;
import com.zalneren.pet.view.FloatWindowAddAlarmView;
import com.zalneren.pet.view.FloatWindowGeneralView;
import com.zalneren.pet.view.FloatWindowShowWeather;
import com.zalneren.pet.view.FloatWindowWebView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticalListener {
	/**
	 * Shared by every caller of getInstance and replaced only when a non-null view is passed in,
	 * so a later getInstance(null) keeps the earlier view; setPetAnim animates this view.
	 */
	private static AnimationImageView anim_view;
	/**
	 * Created lazily by getInstance with the application context, and the constructor receives
	 * null for the view, so the static anim_view is the only view source.
	 */
	public static AnalyticalListener mInstance = null;
	public OffLineBaiduTts baiduTts;
	private SharedPreferenceUtil sp;
	private MediaPlayer mp;
	private Context mContext;
	private final String DATABASE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/" + "pet";
	private final String DATABASE_FILENAME = "/pet.db";
	/**
	 * Moves NOSTART → START in checkIsRemind, then to WAITDATE (no date or a past date) or
	 * PREPARECREATE (future date), and to FINISH when createRemindEvent runs.
	 */
	private RemindState remindState = RemindState.NOSTART;
	/**
	 * Records the kind of the last action dispatched; each branch of the dispatch paths overwrites
	 * it and nothing here reads it back.
	 */
	private ActionType actionType = ActionType.NONE;
	/**
	 * 控制时间的index
	 */
	private int startIndex = 0;
	private Toast mToast;
	/** 语音 action的 map集合 */
	private Map<ActionType, String> speechmap;
	/**
	 * Starts empty so callPhone can run before the background contact load finishes; the loader
	 * thread replaces the whole list when it completes.
	 */
	private List<ContactInfo> contactList = new ArrayList<ContactInfo>();

	/**
	 * 各种模式对应的关键词
	 */
	private String[][] modes = {
			new String[] { "闹钟", "时间", "闹铃", "秒表", "时钟" },
			new String[] { "家教", "老师", "考研", "考试" },
			new String[] { "优酷", "PPTV", "pptv", "爱奇艺", "搜狐视频", "影音", "乐视",
					"视频", "电视", "看片", "电影" }, new String[] { "相机", "拍照", "照相" },
			new String[] { "美图秀秀", "美图", "美颜", "美颜相机" },
			new String[] { "购物", "买东西", "淘宝", "天猫", "聚划算", "品牌女装", "今日半价",
					"唯品会", "京东" }, new String[] { "京东", "京东商城", "唯品会", "淘宝", "天猫" },
			new String[] { "贴吧" }, new String[] { "图库", "图片", "照片", "相片" },
			new String[] { "UC", "欧朋", "浏览器", "百度" },
			new String[] { "今日头条", "新闻", "资讯", "手机百度", "百度" },
			new String[] { "小说", "iReader", "阅读", "看书", "读书", "文库" },
			new String[] { "Uber", "打车", "转车", "用车", "租车", "拼车" },
			new String[] { "美团", "大众点评", "糯米" },
			new String[] { "饿了么", "外卖", "点送", "麦当劳", "肯德基", "必胜客" },
			new String[] { "聚美" }, new String[] { "糗事百科", "糗百" },
			new String[] { "贴吧", "糗事百科", "知乎", "果壳精选", "豆瓣", "百思不得姐", "哔哩哔哩",
					"无聊", "段子", "搞笑", "好烦" },
			new String[] { "360", "清理", "优化", "杀毒", "加速", "手机卡", "卡死", "提速",
					"内存" }, new String[] { "途牛", "携程", "旅行", "同城", "酒店", "机票" },
			new String[] { "铁路12306", "火车", "车票", "没票" },
			new String[] { "地图", "百度地图", "高德地图", "谷歌地图" } };

	private String[] remindWords = new String[] { "提醒", "提醒我" };

	/**
	 * The view argument is not stored; only getInstance sets the static view. The contact list is
	 * read on a separate thread so the constructor does not block on the contacts provider.
	 */
	public AnalyticalListener(Context context,
			AnimationImageView anim_view1) {
		mContext = context;
		mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
		sp = new SharedPreferenceUtil(mContext, "pet");
		speechmap = new HashMap<ActionType, String>();

		baiduTts = OffLineBaiduTts.getInstance(mContext);
		new Thread(new Runnable() {

			@Override
			public void run() {
				ContactInfoUtil contactInfoUtil = new ContactInfoUtil(mContext);
				contactList = contactInfoUtil.getContactList();
			}
		}).start();

	}

	/**
	 * Logs whether a view was already held, before the argument is considered; the instance itself
	 * is built once and reused by every later call.
	 */
	public static AnalyticalListener getInstance(AnimationImageView anim_view1) {
		if (anim_view == null) {
			LogHelper.d("AnalyticalListener", "AnimationImageView anim_view==========null");
		}
		else {
			LogHelper.d("AnalyticalListener", "AnimationImageView anim_view==========not null");
		}

		if (anim_view1!=null) {
			anim_view = anim_view1;
		}
		if (mInstance == null) {
			mInstance = new AnalyticalListener(PetApplication.getInstance()
					.getApplicationContext(), null);
		}
		return mInstance;
	}

	/**
	 * The local check result decides the server request type: "1" when checkBaiduAnalytical
	 * already acted and "2" when it did not, and only type "2" lets the server reply trigger
	 * further actions.
	 */
	public void speechAction(BaiDuAnalytical baidu) {
		String target = baidu.getRaw_text();
		Log.i("speechaction", target);
		setPetAnim(R.drawable.anim_dabai_daiji);
		boolean isOk = false;
		if (KMPAlgorithm.matchString(target, "退出")) {
			Consts.isShowSmall = true;
			exitSpeech();
		} else {

			if (!isOk) {
				LogHelper.d("servicespeech", "isOk === " + isOk);
				isOk = checkBaiduAnalytical(baidu);
				LogHelper.d("servicespeech", "isOk === " + isOk);
			}
			requestAnalytical(target, isOk);

		}

	}
	
	
	/**
	 * The json argument is the same reply as xunfei in raw form; checkXunFeiAnalytical re-parses
	 * it with narrower generic types for the music and schedule cases.
	 */
	public void speechAction(XunFeiResult<Object, Object> xunfei,String json) {
		String target = xunfei.getText();
		Log.i("speechaction", target);
		setPetAnim(R.drawable.anim_dabai_daiji);
		boolean isOk = false;
		if (KMPAlgorithm.matchString(target, "退出")) {
			Consts.isShowSmall = true;
			exitSpeech();
		} else {

			if (!isOk) {
				LogHelper.d("servicespeech", "isOk === " + isOk);
				isOk = checkXunFeiAnalytical(xunfei,json);
				LogHelper.d("servicespeech", "isOk === " + isOk);
			}
			requestAnalytical(target, isOk);

		}

	}

	/**
	 * Acts only when rc is "0". Music PLAY plays the first result and shows a type-3 window with
	 * singer and title; schedule CREATE builds a reminder from the semantic slots; a QUERY for any
	 * service other than weather opens its web page URL if present. Every other case, an empty
	 * music result or a music parse failure returns false.
	 */
	private boolean checkXunFeiAnalytical(
			XunFeiResult<Object, Object> xunfei,String json) {
		LogHelper.d("servicespeech", "xunfei.getRc() === " + xunfei.getRc());
		if (xunfei.getRc().equals("0")) {
			if (xunfei.getOperation().equals("PLAY")
					&& xunfei.getService().equals("music")) {
				try {
					
					// The TypeToken captures the nested generic type at runtime so JsonUtils can
					// deserialize the data section as Result<MusicData> rather than a raw map.
					Type type = new TypeToken<XunFeiResult<Result<MusicData>, Object>>() {
					}.getType();
					XunFeiResult<Result<MusicData>, Object> xfresult = (XunFeiResult<Result<MusicData>, Object>) JsonUtils
							.json2bean(json.getBytes(), type);
					if (xfresult.getData().getResult().length > 0) {
						MusicData music = xfresult.getData().getResult()[0];
						MyMediaPlay.getInstance().startInternetMusic(
								mContext, music.getDownloadUrl());
						FloatWindowGeneralView generalView = new FloatWindowGeneralView(
								mContext);
						generalView.setType(3);
						generalView.setContent(music.getSinger() + " "
								+ music.getName());
						generalView.initWindow();
						MyWindowManager.getInstance().createBaseViewWindow(
								generalView);
						return true;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (xunfei.getOperation().equals("CREATE")
					&& xunfei.getService().equals("schedule")) {
				Type type = new TypeToken<XunFeiResult<Object, Schedule>>() {
				}.getType();
				XunFeiResult<Object, Schedule> xfresult = (XunFeiResult<Object, Schedule>) JsonUtils
						.json2bean(json.getBytes(), type);
				Schedule schedule =xfresult.getSemantic().getSlots();
				Datetime datetime = schedule.getDatetime();
				createRemindEvent(datetime.getDate(), datetime.getTime(),
						schedule.getContent());
				return true;
			} else if (xunfei.getOperation().equals("QUERY")
					&& !xunfei.getService().equals("weather")) {
				if (xunfei.getWebPage() != null
						&& xunfei.getWebPage().getUrl() != null) {
					FloatWindowWebView webView = new FloatWindowWebView(
							mContext);
					webView.initWindow();
					webView.setUrl(xunfei.getWebPage().getUrl());
					MyWindowManager.getInstance().createBaseViewWindow(webView);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Only the first result is examined. A match on music/play, alarm/insert, a non-play
	 * player/set, or an app/open that launches something returns true; any exception while reading
	 * the object is logged and yields false.
	 */
	private boolean checkBaiduAnalytical(BaiDuAnalytical baidu) {
		if (baidu.getResults() != null) {
			if (baidu.getResults().length > 0) {
				BaiDuResult result = baidu.getResults()[0];
				try {
					if (result.getDomain().equals("music")
							&& result.getIntent().equals("play")) {
						JSONObject jsonObject = new JSONObject(result
								.getObject().toString());
						LogHelper.d("requestMusic", "---checkBaiduAnalytical---");

						// Both fields start empty and each lookup has its own try, so a missing
						// "byartist" or "name" leaves that part empty; requestMusic is still
						// called and true is still returned.
						String name = "";
						String artist = "";
						try {

							JSONArray jsonArray = jsonObject
									.getJSONArray("byartist");
							if (jsonArray != null && jsonArray.length() > 0) {
								artist = jsonArray.getString(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {

							name = jsonObject.getString("name");
						} catch (Exception e) {
						}
						requestMusic(name, artist);
						return true;
					} else if (result.getDomain().equals("alarm")
							&& result.getIntent().equals("insert")) {
						// The time value is cut out by fixed offsets: 5 characters after the last
						// "time=" up to 8 characters long. With "...time=08:30:00,event=..." time
						// becomes "08:30:00", and s2 resumes one character later, so the separator
						// after the time is dropped too. A text without "time=" gives index -1 and
						// substring throws, which the outer catch turns into false.
						String json = result.getObject().toString();
						int index1 = json.lastIndexOf("time=");
						String s = json.substring(0, index1);
						String s2 = json.substring(index1 + 14);
						String time = json.substring(index1 + 5, index1 + 13);
						LogHelper.d("requestMusic", "---substring---s+s2=" + s + s2
								+ " ;time = " + time);
						// The remainder, without the time entry, is parsed as the object that
						// supplies date and event.
						JSONObject jsonObject = new JSONObject(s + s2);
						LogHelper.d("requestMusic", "--jsonObject-"
								+ jsonObject.toString());
						String date = jsonObject.getString("date");
						String event = jsonObject.getString("event");

						createRemindEvent(date, time, event);

						return true;
					} else if (result.getDomain().equals("player")
							&& result.getIntent().equals("set")) {
						JSONObject jsonObject = new JSONObject(result
								.getObject().toString());

						String action_type = jsonObject
								.getString("action_type");
						if (!action_type.equals("play")) {
							actionType = ActionType.CLOSEMUSIC;
							MyMediaPlay mediaPlay = MyMediaPlay.getInstance();
							mediaPlay.stopMusic();
							return true;
						}

					} else if (result.getDomain().equals("app")
							&& result.getIntent().equals("open")) {
						JSONObject jsonObject = new JSONObject(result
								.getObject().toString());

						String appname = jsonObject.getString("appname");
						return checkLocationApp(appname, false);
					}
				} catch (Exception e) {

					LogHelper.d("requestMusic", "---error---");
					e.printStackTrace();
				}

			}
		}

		return false;
	}

	/**
	 * When "给" occurs after the first character, the text is cut to start at its last occurrence,
	 * including the "给" itself. A phone number found in the text is dialled directly; otherwise
	 * each contact whose name appears in the text, ignoring case, is a candidate.
	 */
	private void callPhone(String target) {

		if (target.lastIndexOf("给") > 0) {
			target = target.substring(target.lastIndexOf("给"), target.length());
		}
		String tel = ContactInfoUtil.checkNum(target);
		if (tel.length() > 0) {
			telPhone(tel, tel);
		} else {
			List<ContactInfo> targetContactList = new ArrayList<ContactInfo>();
			if (contactList != null) {
				for (ContactInfo info : contactList) {
					if (target.toLowerCase().lastIndexOf(
							info.getContactName().toLowerCase()) >= 0) {
						targetContactList.add(info);
					}
				}
			}
			if (targetContactList != null && targetContactList.size() > 0) {
				// Sorts by name length descending so the longest contained name wins: for the text
				// "call Anna", contacts "Ann" and "Anna" both match and "Anna" is dialled.
				Collections.sort(targetContactList, new Comparator<ContactInfo>() {

					@Override
					public int compare(ContactInfo object1,
							ContactInfo object2) {

						return Integer.valueOf(object2.getContactName().length())
								.compareTo(object1.getContactName().length());
					}
				});
				telPhone(targetContactList.get(0).getUserNumber(), targetContactList
						.get(0).getContactName());
			} else {
				baiduTts.speak("对不起，主人。大白不知道你要打电话给谁");
			}

		}

	}

	/**
	 * ACTION_CALL dials without a confirmation screen; FLAG_ACTIVITY_NEW_TASK is required because
	 * mContext may be a non-Activity context.
	 */
	private void telPhone(String userNumber, String userName) {
		baiduTts.speak("好的主人");
		Intent intent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + userNumber));
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);

	}
	
	/**
	 * Returns the file paths of audio on external storage, ordered by title key; a null cursor
	 * yields an empty list, and the cursor is closed after reading.
	 */
	private List<String> getMusicList(){
		// 得到content resolver
	    ContentResolver cr = mContext.getContentResolver();
	    Cursor cursor = cr.query(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
	    null, null, null, MediaStore.Audio.AudioColumns.TITLE_KEY);

	    List<String> list = new ArrayList<String>();
		while (cursor != null && cursor.moveToNext()) {

			String path = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA));
			LogHelper.d("musicdir", path);
			list.add(path);
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return list;
	}

	/**
	 * Goes through the keywords in their listed order and launches the first installed app whose
	 * name matches the current keyword. The launch result is returned at once, so a matched app
	 * that cannot be launched ends the search with false.
	 */
	private boolean checkAppName(List<AppInfo> appinfos, String[] ms) {
		for (String string : ms) {
			for (AppInfo appinfo : appinfos) {
				if (KMPAlgorithm.matchString(appinfo.appName, string)) {
					Log.i("speechaction", "appinfo.appName = " + appinfo.appName);
					actionType = ActionType.STARTAPP;
					return doStartApplicationWithPackageName(appinfo.appName,
							appinfo.packageName);

				}
			}

		}
		return false;
	}

	/**
	 * Returns false when the package is not installed or has no launcher activity. Otherwise it
	 * announces the app, starts its first launcher activity in a new task, and closes speech
	 * unless the voice-open preference is set.
	 */
	private boolean doStartApplicationWithPackageName(String appname,
			String packagename) {

		Log.i("speechaction", "packagename = " + packagename);
		// 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
		PackageInfo packageinfo = null;
		try {
			packageinfo = mContext.getPackageManager().getPackageInfo(
					packagename, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageinfo == null) {
			return false;
		}

		// 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(packageinfo.packageName);

		// 通过getPackageManager()的queryIntentActivities方法遍历
		List<ResolveInfo> resolveinfoList = mContext.getPackageManager()
				.queryIntentActivities(resolveIntent, 0);
		if (resolveinfoList.size() <= 0) {
			return false;
		}

		// The list was just checked to be non-empty, so next() returns its first resolved launcher
		// activity.
		ResolveInfo resolveinfo = resolveinfoList.iterator().next();
		if (resolveinfo != null) {
			baiduTts.speak("好的主人，马上为你打开" + appname);
			String packageName = resolveinfo.activityInfo.packageName;
			// 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
			String className = resolveinfo.activityInfo.name;
			// LAUNCHER Intent
			Intent intent2 = new Intent(Intent.ACTION_MAIN);
			intent2.addCategory(Intent.CATEGORY_LAUNCHER);
			// 设置ComponentName参数1:packagename参数2:MainActivity路径
			ComponentName cn = new ComponentName(packageName, className);
			intent2.setComponent(cn);
			intent2.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent2);

			if (!sp.getIsOpenVoice()) {
				closeSpeech();
			}
			return true;
		} else {

			if (!sp.getIsOpenVoice()) {
				closeSpeech();
			}
			return false;
		}

	}

	public void closeSpeech() {

		baiduTts.closeBaiduTts();
	}

	public void closeTts() {
	}

	/** 关闭语音, 宠物换成小窗口 */
	public void exitSpeech() {
		// Speech is stopped first, then the big pet window is swapped for the small one.
		closeSpeech();
		MyWindowManager.getInstance().removeBigWindow();
		MyWindowManager.getInstance().createSmallWindow();
	}

	/**
	 * Each call creates a fresh MediaPlayer in mp and prepares it synchronously, so the caller
	 * blocks until the data source is ready; seekTo(0) after start plays from the beginning.
	 */
	private void startMusic(String path) {
		mp = new MediaPlayer();
		try {
			mp.setDataSource(path);
			mp.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mp.start();
		mp.seekTo(0);
	}

	/**
	 * A blocking GET, so it must run off the main thread; doAction calls it from a new thread. The
	 * URL is httpUrl + "?" + httpArg with a 30-second read timeout. The body is parsed as
	 * BaseWeather, its joint weather text is spoken and its data is posted to myHandler to be
	 * shown; any exception along the way speaks the apology instead.
	 */
	public void request(String httpUrl, String httpArg) {
		BufferedReader reader = null;
		String result = null;
		StringBuffer sbf = new StringBuffer();
		httpUrl = httpUrl + "?" + httpArg;
		try {
			URL url = new URL(httpUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Accept-Charset", "UTF-8");
			connection.setRequestProperty("apikey",
					"YOUR_API_KEY");
			connection.connect();
			InputStream is = connection.getInputStream();
			reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String strRead = null;
			while ((strRead = reader.readLine()) != null) {
				sbf.append(strRead);
				sbf.append("\r\n");
			}
			reader.close();
			result = sbf.toString();
			LogHelper.d("weathjson", "weath = " + result);

			Type type = new TypeToken<BaseWeather>() {
			}.getType();
			BaseWeather baseWeather = (BaseWeather) JsonUtils.json2bean(
					result.getBytes(), type);
			baiduTts.speak(baseWeather.getRetData().getJointWeather());
			// Code 1002 makes myHandler build the weather window on the handler's thread instead
			// of this worker thread.
			myHandler.sendMessage(myHandler.obtainMessage(
					1002, baseWeather.getRetData()));

		} catch (Exception e) {
			e.printStackTrace();
			baiduTts.speak("对不起，主人，大白没有查到天气");
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Bound to the looper of the thread that constructs this instance. Codes: 1 speaks msg.obj as
	 * text, 1002 shows a weather window from a Weather, and 1003 unpacks an Object[] of {Words,
	 * target text} into doAction.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				String text = (String) msg.obj;
				baiduTts.speak(text);
			} else if (msg.what == 1002) {
				Weather weather = (Weather) msg.obj;
				BaseFloatWindowView view = new FloatWindowShowWeather(mContext,
						weather);
				MyWindowManager.getInstance().createBaseViewWindow(view);
			} else if (msg.what == 1003) {
				Object[] obj = (Object[]) msg.obj;
				Words words = (Words) obj[0];
				String target = (String) obj[1];
				doAction( words, target);
			}
		};
	};

	/**
	 * Speaks an acknowledgement, or an apology when both name and artist are empty, but the search
	 * is sent in both cases with the query "name artist" and a limit of 5 songs.
	 */
	private void requestMusic(String name, String artist) {
		if (name.equals("") && artist.equals("")) {
			baiduTts.speak("对不起，主人，大白没有找到该歌曲");
		} else {
			baiduTts.speak("好的，主人，大白马上为你唱歌");
		}
		RequestParams param = new RequestParams();
		param.put("type", "1");
		param.put("s", name + " " + artist);
		param.put("limit", "5");
		LogHelper
				.d("requestMusic", ("param = " + param.toString()));
		PetHttpClient.httpPost2("http://s.music.163.com/api/search/get", param,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						super.onSuccess(statusCode, headers, responseBody);

						try {
							// Only code 200 with a non-empty songs array plays anything: the first
							// song's audio URL and its first artist are used. Any missing field
							// throws JSONException, which speaks the apology.
							JSONObject jsonObject = new JSONObject(new String(
									responseBody));
							int code = jsonObject.getInt("code");
							if (code == 200) {
								JSONArray jsonArray = jsonObject.getJSONObject(
										"result").getJSONArray("songs");
								if (jsonArray != null && jsonArray.length() > 0) {
									JSONObject song = jsonArray
											.getJSONObject(0);
									String url = song.getString("audio");
									String musicname = song
											.getString("name");
									JSONObject artistobject = song
											.getJSONArray("artists")
											.getJSONObject(0);
									String singer = artistobject
											.getString("name");
									MyMediaPlay.getInstance().startInternetMusic(
											mContext, url);
									FloatWindowGeneralView generalView = new FloatWindowGeneralView(
											mContext);
									generalView.setType(3);
									generalView.setContent(singer + " "
											+ musicname);
									generalView.initWindow();
									LogHelper.d("requestMusic",
											singer + " " + musicname);
									MyWindowManager.getInstance()
											.createBaseViewWindow(generalView);
								} else {
									baiduTts.speak("对不起，主人，大白没有找到该歌曲");
								}

							} else {
								baiduTts.speak("对不起，主人，大白没有找到该歌曲");
							}

						} catch (JSONException e) {
							e.printStackTrace();
							baiduTts.speak("对不起，主人，大白没有找到该歌曲");
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Any failed request, whatever the status code, ends with the same apology
						// as an empty result.
						LogHelper.d("requestMusic", "onFailure = " + responseBody);
						super.onFailure(statusCode, headers, responseBody, error);
						baiduTts.speak("对不起，主人，大白没有找到该歌曲");
					}
				});
	}

	/**
	 * 检查是否是提醒语句
	 * 
	 * @param target
	 * @return
	 */
	private boolean checkIsRemind(String target) {
		// 提醒 提醒我
		for (int i = 0; i < remindWords.length; i++) {
			// Words are tried in order; on a match only the text after the last occurrence is
			// kept, e.g. "ABC提醒DEF" becomes "DEF". That remainder is stored under REMIND and
			// parsed for a date, and the method returns true once any word matches, whatever the
			// date outcome.
			if (KMPAlgorithm.matchString(target, remindWords[i])) {
				// 去掉 提醒 后面的字符串
				target = target.substring(target.lastIndexOf(remindWords[i])
						+ remindWords[i].length());
				RemindDate remindDate = checkInputRemindDate(target);
				speechmap.put(ActionType.REMIND, target);
				remindState = RemindState.START;
				actionType = ActionType.REMIND;
				if (remindDate != null) {
					startIndex = remindDate.getStartIndex();
					LogHelper.d("reminddate",
							"reminddate22 = " + remindDate.getRemindDate());
					long longdate = remindDate.getLongRemindDate();
					// A date already in the past is rejected and the state waits for a new date; a
					// future date moves straight to PREPARECREATE.
					if (longdate < System.currentTimeMillis()) {
						baiduTts.speak(
								"提醒时间" + remindDate.getRemindDate()
										+ "是无效时间,请重新设置时间");
						remindState = RemindState.WAITDATE;
					} else {
						remindState = RemindState.PREPARECREATE;

						LogHelper.d("reminddate",
								"222 = " + remindDate.getRemindDate());
					}
				} else {
					baiduTts.speak("您想什么时候提醒你呢!");
					remindState = RemindState.WAITDATE;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * A null result means no date was found in the text; checkIsRemind then asks the user for one.
	 */
	private RemindDate checkInputRemindDate(String target) {
		return AchieveDate.getLateDay(target);
	}

	/**
	 * Announces the reminder and marks FINISH before checking the time. date and time are joined
	 * with a space and parsed to milliseconds; a past time is only spoken about, while a future
	 * one becomes a one-shot, enabled alarm with the default bell, shown in an add-alarm window
	 * rather than saved directly.
	 */
	private void createRemindEvent(String date, String time, String event) {
		baiduTts.speak("创建提醒：" + event);
		remindState = RemindState.FINISH;
		Alarm alarm = new Alarm();
		long firsttime = StringUtil.getStringDate2Long(date + " " + time);
		if (firsttime < System.currentTimeMillis()) {
			baiduTts.speak("提醒时间是无效时间，不能设置为过去时间。");
		} else {
			alarm.setFirsttime(firsttime);
			alarm.setAlarmtype(0);
			alarm.setIsrepeating("0");
			alarm.setRepeatingcycle("0");
			alarm.setEnable("1");
			alarm.setBellname("默认铃声");
			// The bell is stored as the raw resource id written as a decimal string.
			alarm.setBellurl(R.raw.default_alarm + "");
			alarm.setMessage(event);
			BaseFloatWindowView addAlarmView = new FloatWindowAddAlarmView(
					mContext, alarm);
			MyWindowManager.getInstance().createBaseViewWindow(addAlarmView);
		}
	}

	/**
	 * Posts the device id, a fixed session "0", the text, the stored location and the handled flag
	 * as type. On a reply with code 1 only the first Words entry is used, and only when isOk is
	 * false: positive actionid and responseid run doAction, anything else falls back to launching
	 * a local app or searching the web.
	 */
	private void requestAnalytical(final String msg, final boolean isOk){
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imeistring = tm.getDeviceId();
		RequestParams param = new RequestParams();
		param.put("code", imeistring);
		param.put("session_id", "0");
		param.put("msg", msg);
		param.put("lat", sp.getLocationLat());
		param.put("lng", sp.getLocationlng());
		param.put("location", sp.getLoctionCity());
		param.put("type", isOk ? "1" : "2");
		LogHelper.d("servicespeech", param.toString());
		PetHttpClient.httpPost("/i/result.php", param,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

						super.onSuccess(statusCode, headers, responseBody);
						Type type = new TypeToken<PetResponse<Words[]>>() {
						}.getType();
						PetResponse<Words[]> petResponse = (PetResponse<Words[]>) JsonUtils
								.json2bean(responseBody, type);
						if (petResponse != null && petResponse.getCode() == 1) {
							Words words = petResponse.getData()[0];

							if (!isOk) {
							if (words.getActionid() > 0
									&& words.getResponseid() > 0) {
									
									LogHelper.d("servicespeech", "-----------------");
								doAction(words, msg);
							} else {

								checkLocationApp(msg, true);
								}
							}

						}
					}

				});
	}

	/**
	 * Works in three stages that stop at the first success. First, the first installed app whose
	 * lowercased name appears in the lowercased text is launched, and the search stops there even
	 * if the launch fails. Second, each keyword group with a keyword in the text is handed to
	 * checkAppName, moving on to later keywords and groups until one launches. Third, if nothing
	 * launched and isStartWeb is true, the text is opened as a web search.
	 */
	private boolean checkLocationApp(String target, boolean isStartWeb) {
		boolean isOk = false;
		LogHelper.d("servicespeech", "isok 1 = " + isOk);
		// 开始检索本地APP 有没有该APP
		List<AppInfo> appinfos = AppInfo.getAppInfo(mContext);
		if (!isOk) {
			for (AppInfo appinfo : appinfos) {
				if (KMPAlgorithm.matchString(target.toLowerCase(),
						appinfo.appName.toLowerCase())) {

					Log.i("speechaction", "appinfo.appName = " + appinfo.appName);
					actionType = ActionType.STARTAPP;
					isOk = doStartApplicationWithPackageName(appinfo.appName,
							appinfo.packageName);
					break;
				}
			}
		}
		LogHelper.d("servicespeech", "isok 2 = " + isOk);

		if (!isOk) {
			// The label lets one successful launch end both the group loop and the keyword loop.
			searchModes:
			for (int i = 0; i < modes.length; i++) {
				for (String string : modes[i]) {
					if (KMPAlgorithm.matchString(target, string)) {
						if (checkAppName(appinfos, modes[i])) {
							isOk = true;
							break searchModes;
						}
					}
				}
			}
		}

		LogHelper.d("servicespeech", "isok 3 = " + isOk);
		if (!isOk && isStartWeb) {
			actionType = ActionType.NONE;
			baiduTts.speak("这个问题我帮你在网上搜索一下吧");
			// Uri.encode percent-encodes the whole text so spaces and non-ASCII characters survive
			// as a single query value.
			String url = "https://m.baidu.com/from=101167b/s?word=" + Uri.encode(target);
			Uri uri = Uri.parse(url);
			LogHelper.d("speechlog", uri.toString());
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(it);
			closeSpeech();
		}
		return isOk;
	}

	/**
	 * Branch order matters because several ids overlap. responseid is tested first: 4 with
	 * actionid 4 dances and 4 with actionid 14 calls. The actionid-only branches (11, 12, 13, 15,
	 * 16) are reached only when responseid matched none of the earlier values, and 200000 is
	 * checked before the general >= 100000 case it also satisfies. So 200000 opens words.getUrl()
	 * in a web window, 150000 shows the response in a type-4 window, and any other value is spoken
	 * as chat.
	 */
	private void doAction( Words words, String target) {
		int responseid = words.getResponseid();
		int actionid = words.getActionid();
		String response = words.getResponse();

		if (responseid == 1) {
			// 打招呼
			setPetAnim(R.drawable.anim_dabai_wuliao);
			actionType = ActionType.HELLOW;
			baiduTts.speak(response);
		}else if (responseid == 2
				|| (responseid == 4 && actionid == 4)) {
			// 发脾气或跳舞
			actionType = responseid == 2 ? ActionType.BADMOOD : ActionType.DANCE;
			setPetAnim(R.drawable.anim_dabai_tiaowu);
			baiduTts.speak(response);
		} else if (responseid == 3) {
			// 唱歌跳舞
			baiduTts.speak("主人，大白马上为你唱歌");
			// Plays a random local track chosen from getMusicList and closes speech; with no local
			// audio it only apologizes, but actionType and the dance animation are set in both
			// cases.
			List<String> list = getMusicList();
			Random random = new Random();
			if (list.size()>0) {
				int index = random.nextInt(list.size());
				MyMediaPlay mediaPlay = MyMediaPlay.getInstance();
				mediaPlay.startMusic(mContext,list.get(index));
				closeSpeech();
			}else {
				baiduTts.speak("没有找到本地歌曲");
			}
		
			
			actionType = ActionType.OPENMUSIC;
			setPetAnim(R.drawable.anim_dabai_tiaowu);
		} else if (responseid == 4 && actionid == 14) {
			// 打电话给xx
			if (PetUtil.getIsUnlocked(mContext)) {
				setPetAnim(R.drawable.anim_dabai_tiaowu);
				actionType = ActionType.CALLPHONE;
				callPhone(target);
			}else {
				baiduTts.speak("主人，您还未解锁，请先解锁");
			}
		} else if (responseid == 5) {
			// 天气
			actionType = ActionType.WEATHER;
			new Thread(new Runnable() {

				@Override
				public void run() {

					String httpUrl = "http://apis.baidu.com/apistore/weatherservice/cityname";
					String httpArg = "";
					// Drops the last character of the stored city name before URL-encoding it, so
					// a 3-character value is sent as its first 2 characters; if encoding fails, a
					// fixed pre-encoded city is used.
					String city = sp.getLoctionCity();
					city = city.substring(0, city.length() - 1);
					try {
						city = URLEncoder.encode(city, "UTF-8");
						httpArg = "cityname=" + city;
					} catch (UnsupportedEncodingException e) {
						httpArg = "cityname=%E5%8C%97%E4%BA%AC";
						e.printStackTrace();
					}
					LogHelper.d("weathjson", "httpArg = " + httpArg);
					request(httpUrl, httpArg);
				}
			}).start();

		} else if (responseid == 6) {
			// 日历
			actionType = ActionType.CALENDAR;
			// Speaks the current time formatted by StringUtil.longDate2String.
			String date = StringUtil
					.longDate2String(System.currentTimeMillis());
			baiduTts.speak(date);
		} else if (responseid == 8) {
			// 百度搜索
			if (PetUtil.getIsUnlocked(mContext)) {
				baiduTts.speak("主人，马上打开搜索");
				actionType = ActionType.SEARCH;
				// The search query is the server's response text, not the user's own words.
				String url = "https://m.baidu.com/from=101167b/s?word=" + Uri.encode(response);
				Uri uri = Uri.parse(url);
				LogHelper.d("speechlog", uri.toString());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(it);
			}else {
				baiduTts.speak("主人，您还未解锁，请先解锁");
			}
				
		
		} else if (responseid == 12) {
			// 百度搜索 节日
			if (PetUtil.getIsUnlocked(mContext)) {
				baiduTts.speak("主人，马上打开搜索");
				actionType = ActionType.FESTIVAL;
				String url = "https://m.baidu.com/from=101167b/s?word=" + Uri.encode(response);
				Uri uri = Uri.parse(url);
				LogHelper.d("speechlog", uri.toString());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(it);
			}else {
				baiduTts.speak("主人，您还未解锁，请先解锁");
			}
			
		} else if (responseid == 13) {
			// 讲个笑话
			actionType = ActionType.JOKE;
			FloatWindowGeneralView generalView = new FloatWindowGeneralView(
					mContext);
			generalView.setType(1);
			generalView.setContent(response);
			generalView.initWindow();
			MyWindowManager.getInstance().createBaseViewWindow(generalView);

		} else if (responseid == 14 || actionid == 11) {
			// 退出音乐
			actionType = ActionType.CLOSEMUSIC;
			MyMediaPlay mediaPlay = MyMediaPlay.getInstance();
			mediaPlay.stopMusic();
			closeSpeech();
		} else if (actionid == 12) {
			// 送玫瑰花
			setPetAnim(R.drawable.anim_dabai_meigui);
		} else if (actionid == 13) {
			// 睡觉动画
			setPetAnim(R.drawable.anim_dabai_shuijiao);
		} else if (actionid == 15) {
			// 打开指定的本地APP
			checkLocationApp(target, true);
		} else if (actionid == 16) {
			// 退出
			Consts.isShowSmall = true;
			exitSpeech();
		} else if (responseid == 200000) {
			if (words != null && words.getUrl() != null) {
				FloatWindowWebView webView = new FloatWindowWebView(mContext);
				webView.initWindow();
				webView.setUrl(words.getUrl());
				MyWindowManager.getInstance().createBaseViewWindow(webView);
			}

		} else if (responseid >= 100000) {
			FloatWindowGeneralView generalView = new FloatWindowGeneralView(
					mContext);
			generalView.setType(4);
			generalView.setContent(response);
			generalView.initWindow();
			MyWindowManager.getInstance().createBaseViewWindow(generalView);

		} else {
			// 闲聊
			actionType = ActionType.ONCHAT;
			baiduTts.speak(response);
		}
	}
	/**
	 * Plays resId once on the static view, and the end listener reloads the idle animation, so
	 * every action animation returns to idle by itself.
	 */
	private void setPetAnim(int resId){
		if (anim_view == null) {
			LogHelper.d("AnalyticalListener", "setPetAnim anim_view==========null");
		}
		else {
			LogHelper.d("AnalyticalListener", "setPetAnim anim_view==========not null");
		}
		anim_view.loadAnimation(resId, new AnimationImageView.OnFrameAnimationListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onEnd() {
				anim_view.loadAnimation(R.drawable.anim_dabai_daiji);
			}
		});
	}
	
	

}
