/*
 * Holds process-wide game settings and the user's identity in static fields, and wraps the server
 * API in static methods. Each method puts userId, gameCode or channel plus its own arguments into
 * a map, turns the map into JSON and posts it through a new AsyncHttpRequest, because each request
 * object runs only once. The URL is apiService with the endpoint path appended, so the static
 * fields must be set before any call. On success the response text reaches the caller's Callback
 * on the main thread; on failure the caller hears nothing.
 */
package com.torrono.analytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameData {

	public static String URLGame = "";
	public static String URLLTApiService = "";
	/**
	 * Read when each request is built, so a later change affects only later requests.
	 */
	public static String userId = null;
	public static String userType = null;
	/**
	 * Concatenated directly in front of paths such as /user/get; while it is still null the URL
	 * becomes "null/user/get", which fails to parse, so the request fails without any callback.
	 */
	public static String apiService = null;
	public static String gameCode = null;
	public static String resourceUrl = null;
	public static boolean freeMode = true;
	public static int freeTime = 6;
	public static String channel = null;
	public static String callBack = null;

	/**
	 * The values that userType may hold.
	 */
	public interface UserType {
		// 用户类型
		public static final String free = "free";
		public static final String month = "month";
		public static final String quarter = "quarter";
		public static final String halfyear = "halfyear";
		public static final String year = "year";
	}

	/**
	 * Called on the main thread with the response text; never called when a request fails.
	 */
	public interface Callback {
		void responseText(String data);
	}

	/**
	 * Posts {"userId":...} to /user/get and passes the raw response on.
	 */
	static void getUserInfo(final Callback callback) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", userId);

		String data = new JSONObject(param).toString();
		AsyncHttpRequest request = new AsyncHttpRequest();
		String url = String.format("%s%s", apiService, "/user/get");

		System.out.println(data);

		request.doRequest(url, data, false, new AsyncHttpRequest.RequestCallback() {

			@Override
			public void requestDidFinished(String response) {
				LTGameAgent.log("GameData", response);

				callback.responseText(response);

			}

			// Failures are ignored here and in every method below, so callers get no signal and
			// must not wait for one.
			@Override
			public void requestDidFailed() {

			}
		});

	}

	/**
	 * Sends the same body as getUserInfo to /user/getGoldCoin.
	 */
	static void getGoldCoin(final Callback callback) {
		String url = String.format("%s%s", apiService, "/user/getGoldCoin");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", userId);

		String data = new JSONObject(param).toString();
		AsyncHttpRequest request = new AsyncHttpRequest();
		request.doRequest(url, data, false, new AsyncHttpRequest.RequestCallback() {

			@Override
			public void requestDidFinished(String response) {
				LTGameAgent.log("GameData", response);

				callback.responseText(response);

			}

			@Override
			public void requestDidFailed() {

			}
		});

	}

	/**
	 * Sends userId, gameCode and score to /usergame/saveOrUpdateGameScore.
	 */
	static void saveOrUpdateGameScore(int score, final Callback callback) {
		String url = String.format("%s%s", apiService, "/usergame/saveOrUpdateGameScore");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", userId);
		param.put("gameCode", gameCode);
		param.put("score", score);

		String data = new JSONObject(param).toString();
		AsyncHttpRequest request = new AsyncHttpRequest();
		request.doRequest(url, data, false, new AsyncHttpRequest.RequestCallback() {

			@Override
			public void requestDidFinished(String response) {
				LTGameAgent.log("GameData", response);

				callback.responseText(response);

			}

			@Override
			public void requestDidFailed() {

			}
		});

	}

	static void getGameScoreList(int count, final Callback callback) {
		String url = String.format("%s%s", apiService, "/usergame/getGameScoreList");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", userId);
		param.put("gameCode", gameCode);
		// The count argument goes out under the key score, the same key that saveOrUpdateGameScore
		// uses.
		param.put("score", count);

		String data = new JSONObject(param).toString();
		AsyncHttpRequest request = new AsyncHttpRequest();
		request.doRequest(url, data, false, new AsyncHttpRequest.RequestCallback() {

			@Override
			public void requestDidFinished(String response) {
				LTGameAgent.log("GameData", response);

				callback.responseText(response);

			}

			@Override
			public void requestDidFailed() {

			}
		});

	}

	/**
	 * Sends cmd and data, together with the user and the game, to /usergame/saveGameData.
	 */
	static void saveGameData(String cmd, String data, final Callback callback) {
		String url = String.format("%s%s", apiService, "/usergame/saveGameData");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", userId);
		param.put("gameCode", gameCode);
		param.put("data", data);
		param.put("cmd", cmd);

		// Named dta because the parameter data already holds the caller's payload.
		String dta = new JSONObject(param).toString();
		AsyncHttpRequest request = new AsyncHttpRequest();
		request.doRequest(url, dta, false, new AsyncHttpRequest.RequestCallback() {

			@Override
			public void requestDidFinished(String response) {
				LTGameAgent.log("GameData", response);

				callback.responseText(response);

			}

			@Override
			public void requestDidFailed() {

			}
		});

	}

	static void saveOrUpdateGameData(String cmd, String data, final Callback callback) {
		String url = String.format("%s%s", apiService, "/usergame/saveOrUpdateGameData");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", userId);
		param.put("gameCode", gameCode);
		param.put("data", data);
		param.put("cmd", cmd);
		// level is always sent as 1.
		param.put("level", 1);

		String dta = new JSONObject(param).toString();
		AsyncHttpRequest request = new AsyncHttpRequest();
		request.doRequest(url, dta, false, new AsyncHttpRequest.RequestCallback() {

			@Override
			public void requestDidFinished(String response) {
				LTGameAgent.log("GameData", response);

				callback.responseText(response);

			}

			@Override
			public void requestDidFailed() {

			}
		});

	}

	/**
	 * Asks /usergame/getGameData for the data stored under cmd.
	 */
	static void getGameData(String cmd, final Callback callback) {
		String url = String.format("%s%s", apiService, "/usergame/getGameData");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", userId);
		param.put("gameCode", gameCode);
		param.put("cmd", cmd);

		String data = new JSONObject(param).toString();
		AsyncHttpRequest request = new AsyncHttpRequest();
		request.doRequest(url, data, false, new AsyncHttpRequest.RequestCallback() {

			@Override
			public void requestDidFinished(String response) {
				LTGameAgent.log("GameData", response);

				callback.responseText(response);

			}

			@Override
			public void requestDidFailed() {

			}
		});

	}

	/**
	 * Identifies the request by channel and gameCode instead of userId and, unlike the other
	 * methods, parses the response itself.
	 */
	static void getPropList(final Callback callback) {
		AsyncHttpRequest request = new AsyncHttpRequest();

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("channelId", channel);
		param.put("gameCode", GameData.gameCode);
		JSONObject json = new JSONObject(param);

		String url = String.format("%s%s", GameData.apiService, "/prop/getPropFee");
		request.doRequest(url, json.toString(), false, new AsyncHttpRequest.RequestCallback() {

			@Override
			public void requestDidFinished(String response) {
				try {
					JSONObject jobj = new JSONObject(response);
					ReportPolicy.log(response);
					// Only code 0 reaches the callback, with just the data array as JSON text:
					// {"code":0,"data":[a]} gives "[a]". Any other code, a missing field or
					// unparsable text ends without a callback.
					if (jobj.getInt("code") == 0) {
						JSONArray data = jobj.getJSONArray("data");
						callback.responseText(data.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void requestDidFailed() {

			}
		});

	}

	/**
	 * Posts userId, gameCode and propCode to /prop/savePropOrder.
	 */
	static void savePropOrder(String propCode, final Callback callback) {
		String url = String.format("%s%s", apiService, "/prop/savePropOrder");
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("userId", userId);
		param.put("gameCode", gameCode);
		param.put("propCode", propCode);

		String data = new JSONObject(param).toString();

		AsyncHttpRequest request = new AsyncHttpRequest();
		request.doRequest(url, data, false, new AsyncHttpRequest.RequestCallback() {

			@Override
			public void requestDidFinished(String response) {
				LTGameAgent.log("GameData", response);

				callback.responseText(response);
			}

			@Override
			public void requestDidFailed() {

			}
		});

	}
}
