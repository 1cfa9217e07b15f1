/*
 * Stand-in (stubs/) for the three servers the app talks to and that can not be had here: the pet
 * server (POST <pet_server_url>/i/result.php), the music search (POST
 * http://s.music.163.com/api/search/get) and the weather service (GET
 * http://apis.baidu.com/apistore/weatherservice/cityname). One HTTP server on 127.0.0.1: the string
 * resource pet_server_url names it, and the two outside URLs reach it through the JVM's
 * http.proxyHost/http.proxyPort, which the build sets. It answers from its input and small tables.
 */
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

	public static final int PORT = Integer.getInteger("http.proxyPort", 18765);

	private static HttpServer server;

	/** Starts the server once for this class loader. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/i/result.php", new Route() {
			Object answer(Map<String, String> form) {
				return pet(form.get("msg"));
			}
		});
		server.createContext("/api/search/get", new Route() {
			Object answer(Map<String, String> form) {
				return music(form.get("s"), Integer.parseInt(form.getOrDefault("limit", "5")));
			}
		});
		server.createContext("/apistore/weatherservice/cityname", new Route() {
			Object answer(Map<String, String> form) {
				return weather(form.get("cityname"));
			}
		});
		server.start();
	}

	// ---- pet server: the first row whose keyword is in the sentence answers it ----

	private static final Object[][] PET_ROWS = {
			// keywords, responseid, actionid, response ("" : the words after the keyword)
			{ new String[] { "打电话", "打给" }, 4, 14, "" },
			{ new String[] { "唱歌", "唱首歌" }, 3, 3, "" },
			{ new String[] { "跳舞" }, 4, 4, "大白给主人跳个舞" },
			{ new String[] { "生气", "心情不好" }, 2, 2, "主人别生气，大白陪着你" },
			{ new String[] { "天气" }, 5, 5, "" },
			{ new String[] { "几号", "日期" }, 6, 6, "" },
			{ new String[] { "搜索" }, 8, 8, "" },
			{ new String[] { "节日" }, 12, 12, "" },
			{ new String[] { "笑话" }, 13, 13, null },
			{ new String[] { "停止音乐", "别唱了" }, 14, 14, "" },
			{ new String[] { "关闭音乐" }, 7, 11, "" },
			{ new String[] { "玫瑰" }, 7, 12, "送你一朵玫瑰花" },
			{ new String[] { "睡觉", "晚安" }, 7, 13, "晚安，主人" },
			{ new String[] { "打开" }, 7, 15, "" },
			{ new String[] { "再见", "拜拜" }, 7, 16, "再见，主人" },
			{ new String[] { "百科" }, 200000, 1, "" },
			{ new String[] { "介绍" }, 100001, 1, "" },
			{ new String[] { "你好", "早上好" }, 1, 1, "你好，主人，我是大白" },
			{ new String[] { "你是谁", "名字" }, 7, 7, "我是大白，你的私人健康顾问" }, };

	private static final String[] JOKES = { "小明问爸爸：为什么我的作业本是白的？爸爸说：因为你没写。",
			"老师：你为什么迟到？学生：因为路上有个牌子写着：学校前方，慢行。" };

	private static int jokeCount;

	static Map<String, Object> pet(String msg) {
		Map<String, Object> words = new LinkedHashMap<String, Object>();
		words.put("responseid", 0);
		words.put("actionid", 0);
		words.put("response", "");
		words.put("url", null);
		if (msg != null) {
			rows: for (Object[] row : PET_ROWS) {
				for (String keyword : (String[]) row[0]) {
					int index = msg.indexOf(keyword);
					if (index < 0) {
						continue;
					}
					String rest = msg.substring(index + keyword.length()).replaceAll("[，。！？,.!?\\s]", "");
					String response = (String) row[3];
					if (response == null) {
						response = JOKES[jokeCount++ % JOKES.length];
					} else if (response.isEmpty()) {
						response = rest.isEmpty() ? msg : rest;
					}
					words.put("responseid", row[1]);
					words.put("actionid", row[2]);
					words.put("response", response);
					if ((Integer) row[1] == 200000) {
						words.put("url", "https://baike.baidu.com/item/" + encode(response));
					}
					break rows;
				}
			}
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("code", 1);
		answer.put("data", Arrays.asList(words));
		return answer;
	}

	// ---- music search: songs whose name or singer holds every word of s ----

	private static final String[][] SONGS = { { "晴天", "周杰伦" }, { "稻香", "周杰伦" }, { "后来", "刘若英" },
			{ "平凡之路", "朴树" }, { "小幸运", "田馥甄" } };

	/**
	 * Only the five fixed songs can match, and each word of s must occur in a song's name or
	 * singer, so a null or blank s finds nothing; the real music search looks through its whole
	 * catalogue instead.
	 */
	static Map<String, Object> music(String s, int limit) {
		List<Object> songs = new ArrayList<Object>();
		String[] words = s == null ? new String[0] : s.trim().split("\\s+");
		for (int i = 0; i < SONGS.length && songs.size() < limit; i++) {
			boolean match = words.length > 0 && !words[0].isEmpty();
			for (String word : words) {
				match &= SONGS[i][0].contains(word) || SONGS[i][1].contains(word);
			}
			if (match) {
				Map<String, Object> song = new LinkedHashMap<String, Object>();
				song.put("id", i + 1);
				song.put("name", SONGS[i][0]);
				song.put("audio", "http://127.0.0.1:" + PORT + "/music/" + (i + 1) + ".mp3");
				song.put("artists", Arrays.asList(map("name", SONGS[i][1])));
				songs.add(song);
			}
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("songs", songs);
		result.put("songCount", songs.size());
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("result", result);
		answer.put("code", 200);
		return answer;
	}

	// ---- weather: a small city table ----

	private static final String[][] CITIES = {
			// city, weather, temp, l_tmp, h_tmp, WD, WS, sunrise, sunset
			{ "北京", "晴", "3", "-5", "6", "北风", "3-4级", "07:30", "16:52" },
			{ "上海", "多云", "10", "6", "12", "东北风", "微风", "06:45", "16:55" },
			{ "广州", "小雨", "18", "15", "21", "东风", "微风", "06:58", "17:45" } };

	/**
	 * Weather comes from a fixed three-city table, with today's date and time added. Any other
	 * city name, null included, gives errNum -1 and no retData, whereas the real weather service
	 * answers for real cities with live readings.
	 */
	static Map<String, Object> weather(String cityname) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		for (String[] row : CITIES) {
			if (row[0].equals(cityname)) {
				Date now = new Date();
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				String[] keys = { "city", "weather", "temp", "l_tmp", "h_tmp", "WD", "WS", "sunrise", "sunset" };
				for (int i = 0; i < keys.length; i++) {
					data.put(keys[i], row[i]);
				}
				data.put("date", new SimpleDateFormat("yy-MM-dd").format(now));
				data.put("time", new SimpleDateFormat("HH:mm").format(now));
				answer.put("errNum", 0);
				answer.put("errMsg", "success");
				answer.put("retData", data);
				return answer;
			}
		}
		answer.put("errNum", -1);
		answer.put("errMsg", "城市不存在");
		return answer;
	}

	// ---- HTTP ----

	private abstract static class Route implements HttpHandler {
		abstract Object answer(Map<String, String> form);

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String query = exchange.getRequestURI().getRawQuery();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> form = parse(query);
			form.putAll(parse(body));
			byte[] json = new Gson().toJson(answer(form)).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, json.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(json);
			}
		}
	}

	private static Map<String, String> parse(String form) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
		return map;
	}

	private static Map<String, Object> map(String key, Object value) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	private static String encode(String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
