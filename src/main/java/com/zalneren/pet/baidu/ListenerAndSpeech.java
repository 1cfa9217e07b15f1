/*
 * Drives voice control for the pet. After initSpeech, an iFlytek SpeechUnderstander listens once,
 * and its JSON result is parsed into an XunFeiResult and passed with the raw text to the shared
 * AnalyticalListener. initSpeech also creates a SpeechRecognizer (mIat), uploads the device's
 * contact names to it as a lexicon, and keeps it for a dictation path whose partial results are
 * joined by sequence number. A keyword path matches spoken text against installed app names and
 * the groups in modes, then starts the matching app's launcher activity. Both listening paths open
 * and close the floating speech window through MyWindowManager and report progress through one
 * reused Toast.
 */
package com.zalneren.pet.baidu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.LexiconListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUnderstander;
import com.iflytek.cloud.SpeechUnderstanderListener;
import com.iflytek.cloud.UnderstanderResult;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.cloud.util.ContactManager;
import com.zalneren.pet.R;
import com.zalneren.pet.baidu.util.AppInfo;
import com.zalneren.pet.baidu.util.JsonParser;
import com.zalneren.pet.baidu.util.KMPAlgorithm;
import com.zalneren.pet.bean.XunFeiResult;
import com.zalneren.pet.manager.MyWindowManager;
import com.zalneren.pet.util.JsonUtils;
import com.zalneren.pet.util.LogHelper;
import com.zalneren.pet.util.SharedPreferenceUtil;
import com.zalneren.pet.view.AnimationImageView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListenerAndSpeech {

	private static String TAG = "speechlog";
	private Toast mToast;
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	
	private SpeechRecognizer mIat;
	private RecognizerDialog mIatDialog;
	/**
	 * Declared as HashMap but holds a LinkedHashMap, so iterating keys in printResult yields
	 * fragments in the order their sn values first arrived.
	 */
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	private String mEngineType = "cloud";

	private SharedPreferenceUtil sp;
	
	private boolean isfirstspeech = true;

	/**
	 * Runs when the asynchronous contact query started in initSpeech finishes; it forces the cloud
	 * engine and UTF-8 text so the names upload to mIat as the lexicon named contact, with the
	 * outcome sent to mLexiconListener.
	 */
	private ContactManager.ContactListener mContactListener = new ContactManager.ContactListener() {
		@Override
		public void onContactQueryFinish(String contactInfos, boolean changeFlag) {
			mIat.setParameter("engine_type", "cloud");
			mIat.setParameter("text_encoding", "utf-8");
			mIat.updateLexicon("contact", contactInfos, mLexiconListener);
		}
	};

	/**
	 * 上传联系人/词表监听器。
	 */
	private LexiconListener mLexiconListener = new LexiconListener() {
		@Override
		public void onLexiconUpdated(String lexiconId, SpeechError error) {
			// Only failures are shown; a successful upload is silent.
			if (error != null) {
				showTip(error.toString());
			}
		}
	};


	private InitListener mTtsInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			LogHelper.i("xxxx","开始说话。。。");
			Toast.makeText(mContext, "开始说话....", Toast.LENGTH_LONG).show();
			if (code != 0) {
				showTip("初始化失败,错误码："+code);
			} else {
				showTip("开始说话....");
				
			}
		}
	};

	/**
	 * Shared by mIat and mIatDialog; a nonzero code is only reported, never retried.
	 */
	private InitListener mInitListener = new InitListener() {
		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			if (code != 0) {
				showTip("初始化失败，错误码：" + code);
			}
		}
	};
	
	private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
		public void onResult(RecognizerResult results, boolean isLast) {
		}
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
		}
	};

	/**
	 * Keyword groups for speechAction, checked in array order: a spoken word matching any entry
	 * selects its group, and checkAppName tries that group's names against installed apps. Words
	 * such as 京东 and 贴吧 sit in more than one group, so a later group is tried when an earlier one
	 * finds no installed app.
	 */
	private String[][] modes = new String[][]{
			new String[]{"闹钟","时间","闹铃","秒表","时钟"},
			new String[]{"家教","老师","考研","考试"},
			new String[]{"优酷","PPTV","pptv","爱奇艺","搜狐视频","影音","乐视","视频","电视","看片","电影"},
			new String[]{"相机","拍照","照相"},
			new String[]{"美图秀秀","美图","美颜","美颜相机"},
			new String[]{"购物","买东西","淘宝","天猫","聚划算","品牌女装","今日半价","唯品会","京东"},
			new String[]{"京东","京东商城","唯品会","淘宝","天猫"},
			new String[]{"图库","图片","照片","相片"},
			new String[]{"UC","欧朋","浏览器","百度"},
			new String[]{"今日头条","新闻","资讯","手机百度","百度"},
			new String[]{"小说","iReader","阅读","看书","读书","文库"},
			new String[]{"Uber","打车","转车","用车","租车","拼车"},
			new String[]{"美团","大众点评","糯米"},
			new String[]{"饿了么","外卖","点送","麦当劳","肯德基","必胜客"},
			new String[]{"聚美"},
			new String[]{"贴吧"},
			new String[]{"糗事百科","糗百"},
			new String[]{"贴吧","糗事百科","知乎","果壳精选","豆瓣","百思不得姐","哔哩哔哩","无聊","段子","搞笑","好烦"},
			new String[]{"360","清理","优化","杀毒","加速","手机卡","卡死","提速","内存"},
			new String[]{"途牛","携程","旅行","同城","酒店","机票"},
			new String[]{"铁路12306","火车","车票","没票"}
	};
	
	/**
	 * Callbacks for the dictation path started by speech(); the window it opens is removed on end
	 * of speech, on error, and once in printResult.
	 */
	private RecognizerListener mRecognizerListener = new RecognizerListener() {
		@Override
		public void onBeginOfSpeech() {
			showTip("开始说话");
		}

		@Override
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
			MyWindowManager.getInstance().removeSpeechWindow();
		}

		@Override
		public void onEndOfSpeech() {
			showTip("结束说话");
			MyWindowManager.getInstance().removeSpeechWindow();
		}

		// Each partial result goes to printResult, which merges it with earlier pieces by sn;
		// isLast is not used.
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			Log.d(TAG, results.getResultString());
			printResult(results);
			LogHelper.i("xxxx","==================");
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			showTip("当前正在说话，音量大小：" + volume);
			Log.d(TAG, "返回音频数据："+data.length);
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	
	private AnalyticalListener analyticalListener;

	/**
	 * Only stores the context and fetches the AnalyticalListener singleton for the animation view;
	 * no speech engine exists until initSpeech runs.
	 */
	public ListenerAndSpeech(Context context, AnimationImageView anim_view) {
		this.mContext = context;
		sp = new SharedPreferenceUtil(mContext, "pet");
		analyticalListener = AnalyticalListener.getInstance(anim_view);
	}


	public void initSpeech(){
		Toast.makeText(mContext, "开始说话....========", Toast.LENGTH_LONG).show();

		mIat = SpeechRecognizer.createRecognizer(mContext, mInitListener);

		mIatDialog = new RecognizerDialog(mContext, mInitListener);

		// Preferences and mToast are assigned before understanderSpeech below, because
		// setUnderstanderParam reads mSharedPreferences and showTip uses mToast.
		mSharedPreferences = mContext.getSharedPreferences("com.zalneren.pet.xunfei.setting",
				Activity.MODE_PRIVATE);

		mToast = Toast.makeText(mContext, "", Toast.LENGTH_LONG);
		mEngineType = "cloud";
		// The contact query finishes later in mContactListener, possibly after understanding has
		// already started.
		ContactManager mgr = ContactManager.createManager(mContext, mContactListener);
		mgr.asyncQueryAllContactsName();

		understanderSpeech();

	}

	/** 
	 * 使用SpeechRecognizer对象，可根据回调消息自定义界面；
	 */
	private void speech(){

		// The window is opened before listening starts; mRecognizerListener removes it on end or
		// error, and printResult on the first result.
		MyWindowManager.getInstance().createSpeechWindow();
		setParam();
		
		int ret = mIat.startListening(mRecognizerListener);
		if (ret != 0) {
			Log.i(TAG, "听写失败,错误码：" + ret);
			showTip("听写失败,错误码：" + ret);
		} else {
			showTip(mContext.getString(R.string.text_begin));
		}
	}

	/** 
	 * 参数设置
	 * 
	 */
	public void setParam() {
		// Clearing params first drops values left from an earlier session, so only the settings
		// below apply.
		mIat.setParameter("params", null);

		mIat.setParameter("engine_type", mEngineType);

		mIat.setParameter("result_type", "json");

		String lang = mSharedPreferences.getString("iat_language_preference",
				"mandarin");
		mIat.setParameter("domain", "iat");
		mIat.setParameter("nlp_version", "2.0");
		mIat.setParameter("result_type", "json");

		// Any stored value other than en_us is taken as a Chinese accent; the default mandarin
		// gives language zh_cn with accent mandarin.
		if (lang.equals("en_us")) {
			// 设置语言
			mIat.setParameter("language", "en_us");
		} else {
			// 设置语言
			mIat.setParameter("language", "zh_cn");
			// 设置语言区域
			mIat.setParameter("accent", lang);
		}
		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mIat.setParameter("vad_bos",
				mSharedPreferences.getString("iat_vadbos_preference", "4000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
		mIat.setParameter("vad_eos",
				mSharedPreferences.getString("iat_vadeos_preference", "1000"));

		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter("asr_ptt",
				mSharedPreferences.getString("iat_punc_preference", "1"));

		// 设置音频保存路径，保存音频格式支持pcm、wav，设置路径为sd卡请注意WRITE_EXTERNAL_STORAGE权限
		mIat.setParameter("audio_format", "wav");
		// Every dictation session writes to the same fixed path on external storage.
		mIat.setParameter("asr_audio_path", Environment.getExternalStorageDirectory()
				+ "/msc/iat.wav");

		// 设置听写结果是否结果动态修正，为“1”则在听写过程中动态递增地返回结果，否则只在听写结束之后返回最终结果
		mIat.setParameter("asr_dwa", mSharedPreferences.getString("iat_dwa_preference", "0"));

	}

	/**
	 * Turns one JSON result into text with JsonParser and stores it under the result's sn; if the
	 * JSON cannot be parsed, sn stays null and the text goes under the null key. The map is then
	 * joined in insertion order, e.g. sn 1 → 打开 and sn 2 → 淘宝 gives 打开淘宝; a repeated sn replaces
	 * its text but keeps its place. The joined text is only logged.
	 */
	private void printResult(RecognizerResult results) {
		String text = JsonParser.parseIatResult(results.getResultString());

		LogHelper.d("mResultText", "text = " + text);
		
		String sn = null;
		// 读取json结果中的sn字段
		try {
			JSONObject resultJson = new JSONObject(results.getResultString());
			Log.i(TAG,"json = "+resultJson.toString());
			sn = resultJson.optString("sn");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mIatResults.put(sn, text);

		StringBuffer resultBuffer = new StringBuffer();
		for (String key : mIatResults.keySet()) {
			resultBuffer.append(mIatResults.get(key));
		}
		Log.i("mResultText",resultBuffer.toString());
		
		// isfirstspeech is only ever cleared, so this removes the window on the instance's first
		// result and never again.
		if(isfirstspeech){
			isfirstspeech = false;
			MyWindowManager.getInstance().removeSpeechWindow();
		}
	}

	/**
	 * Launches an app for the spoken target in two stages: first the first installed app whose
	 * name matches per KMPAlgorithm.matchString, otherwise the first modes group with a matching
	 * keyword that also yields an installed app. If neither stage matches, nothing happens.
	 */
	private void speechAction(String target){
		Log.i("speechaction",target);

		boolean isOk = false;
		List<AppInfo> appinfos = AppInfo.getAppInfo(mContext);
		for(AppInfo appinfo : appinfos){
			// The spoken text is passed first and the app name second. checkAppName passes them
			// the other way round.
			if(KMPAlgorithm.matchString(target,appinfo.appName)){
				Log.i("speechaction","appinfo.appName = "+appinfo.appName);
				isOk = true;
				doStartApplicationWithPackageName(appinfo.packageName);
				break;
			}
		}

		// Keyword groups are consulted only when no app name matched; returning on the first
		// launch stops scanning further keywords and groups.
		if(!isOk){
			for(int i=0;i<modes.length;i++){
				for(String name : modes[i]){
					if(KMPAlgorithm.matchString(target,name)){
						if(checkAppName(appinfos,modes[i])){
							return;
						}
					}
				}
			}
		}

	}

	/**
	 * Tries each group name in order against every installed app and launches the first app that
	 * matches, so name order sets priority: in the video group an app matching 优酷 wins over one
	 * matching 爱奇艺, whatever their order in the app list. Returns false, launching nothing, when
	 * no app matches.
	 */
	private boolean checkAppName(List<AppInfo> appinfos,String[] names){
		boolean found = false;
		// 只启动第一个匹配到的应用
		search:
		for(String name : names){
			for(AppInfo appinfo : appinfos){
				if(KMPAlgorithm.matchString(appinfo.appName,name)){
					Log.i("speechaction","appinfo.appName = "+appinfo.appName);
					doStartApplicationWithPackageName(appinfo.packageName);
					found = true;
					break search;
				}
			}
		}
		return found;
	}

	/**  
	 * 开启应用  
	 *   
	 */
	private void doStartApplicationWithPackageName(String packagename) {  

		// 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等   

		Log.i("speechaction","packagename = "+ packagename);

		// A package that is not installed leaves packageinfo null and the method returns without
		// launching.
		PackageInfo packageinfo = null;  
		try {  
			packageinfo = mContext.getPackageManager().getPackageInfo(packagename, 0);  
		} catch (PackageManager.NameNotFoundException e) {  
			e.printStackTrace();  
		}  
		if (packageinfo == null) {  
			return;  
		}  

		// 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent   

		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);  
		// A MAIN/LAUNCHER query limited to the package finds its launcher activity; a package with
		// none gives an empty list and nothing starts.
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
		resolveIntent.setPackage(packageinfo.packageName);  

		// 通过getPackageManager()的queryIntentActivities方法遍历   

		List<ResolveInfo> resolveinfoList = mContext.getPackageManager().queryIntentActivities(resolveIntent, 0);  

		// When several launcher activities exist, the first one returned is used.
		ResolveInfo resolveinfo = resolveinfoList.isEmpty() ? null : resolveinfoList.iterator().next();  
		if (resolveinfo != null) {  
			// packagename = 参数packname   

			String packageName = resolveinfo.activityInfo.packageName;  
			// 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]   

			String className = resolveinfo.activityInfo.name;  
			// LAUNCHER Intent   

			Intent intent = new Intent(Intent.ACTION_MAIN);  
			intent.addCategory(Intent.CATEGORY_LAUNCHER);  

			// 设置ComponentName参数1:packagename参数2:MainActivity路径   

			ComponentName cn = new ComponentName(packageName, className);  

			intent.setComponent(cn);  
			// NEW_TASK is required because mContext may not be an Activity, and Android rejects
			// startActivity from a non-Activity context without it.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);  
		}  
	}
	
	/**
	 * Reuses the single Toast from initSpeech so successive tips replace one another; calling this
	 * before initSpeech fails because mToast is still null.
	 */
	private void showTip(final String str) {
		mToast.setText(str);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}
	
	/**
	 * Cancels and releases both engines; it needs initSpeech to have run, since both fields are
	 * null until then.
	 */
	private void closeSpeech(){
		mIat.cancel();
		mIat.destroy();
		
		mSpeechUnderstander.cancel();
		mSpeechUnderstander.destroy();
	}

	/**
	 * Holds the code from the last startUnderstanding call; 0 means the session started.
	 */
	int ret = 0;// 函数调用返回值

	/**
	 * Creates the understander and starts a session at once, so calling initSpeech begins
	 * listening immediately.
	 */
	private void understanderSpeech(){
		// 初始化识别对象
		mSpeechUnderstander = SpeechUnderstander.createUnderstander(mContext, mSpeechUdrInitListener);

		startUnderstander();
	}

	/**
	 * Acts as a toggle after applying parameters: while a session is running it stops recording,
	 * otherwise it starts a new session with mSpeechUnderstanderListener.
	 */
	private void startUnderstander() {

		setUnderstanderParam();
		if (mSpeechUnderstander.isUnderstanding()) {
			mSpeechUnderstander.stopUnderstanding();
			showTip("停止录音");
		} else {
			ret = mSpeechUnderstander.startUnderstanding(mSpeechUnderstanderListener);
			if (ret != 0) {
				showTip("语义理解失败,错误码:" + ret);
			}
		}
	}

    private SpeechUnderstander mSpeechUnderstander;
	private InitListener mSpeechUdrInitListener = new InitListener() {

		@Override
		public void onInit(int code) {
			Log.d(TAG, "speechUnderstanderListener init() code = " + code);
			if (code != 0) {
				showTip("初始化失败,错误码：" + code);
			}
		}
	};

	/**
	 * A non-empty JSON string is deserialized with Gson into XunFeiResult<Object, Object>, the
	 * TypeToken subclass keeping the generic type, and both object and raw text go to
	 * analyticalListener.speechAction. A null result only shows a tip; an empty string is ignored.
	 */
	private SpeechUnderstanderListener mSpeechUnderstanderListener = new SpeechUnderstanderListener() {

		@Override
		public void onResult(final UnderstanderResult result) {
			if (null != result) {
				Log.d(TAG, result.getResultString());
				String text = result.getResultString();

				if (!TextUtils.isEmpty(text)) {

					Type type = new TypeToken<XunFeiResult<Object, Object>>() {}.getType();
					XunFeiResult<Object, Object> xfresult = (XunFeiResult<Object, Object>) JsonUtils.json2bean(text.getBytes(), type);
					Log.d(TAG, "xfresult = " + xfresult.toString());
					analyticalListener.speechAction(xfresult, text);

				}
			} else {
				showTip("识别结果不正确。");
			}
		}

		@Override
		public void onVolumeChanged(int volume, byte[] data) {
			showTip("当前正在说话，音量大小：" + volume);
			Log.d(TAG, data.length + "");
		}

		@Override
		public void onEndOfSpeech() {
			showTip("结束说话");
			MyWindowManager.getInstance().removeSpeechWindow();
		}

		// Unlike the dictation path, here the window opens when the engine reports speech has
		// begun and closes on end or error.
		@Override
		public void onBeginOfSpeech() {
			showTip("开始说话");
			MyWindowManager.getInstance().createSpeechWindow();
		}

		@Override
		public void onError(SpeechError error) {
			showTip(error.getPlainDescription(true));
			MyWindowManager.getInstance().removeSpeechWindow();
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
	
	
	/**
	 * Mirrors setParam for the understander but reads its own understander_* preference keys, with
	 * the same defaults, and does not clear earlier parameters first.
	 */
	public void setUnderstanderParam() {
		// 设置参数
		String lang = mSharedPreferences.getString(
				"understander_language_preference", "mandarin");
		if (lang.equals("en_us")) {
			// 设置语言
			mSpeechUnderstander.setParameter("language", "en_us");
		} else {
			// 设置语言
			mSpeechUnderstander.setParameter("language", "zh_cn");
			// 设置语言区域
			mSpeechUnderstander.setParameter("accent", lang);
		}

		// 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
		mSpeechUnderstander.setParameter("vad_bos",
				mSharedPreferences
				.getString("understander_vadbos_preference", "4000"));

		// 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，
		// 自动停止录音
		mSpeechUnderstander.setParameter("vad_eos",
				mSharedPreferences.getString(
						"understander_vadeos_preference", "1000"));

		// 设置标点符号
		mSpeechUnderstander.setParameter("asr_ptt",
				mSharedPreferences
				.getString("understander_punc_preference", "1"));

		// 设置音频保存路径
		mSpeechUnderstander.setParameter("audio_format", "wav");
		// Audio goes to sud.wav, separate from the dictation file iat.wav.
		mSpeechUnderstander.setParameter("asr_audio_path", Environment
				.getExternalStorageDirectory() + "/msc/sud.wav");

	}

}
