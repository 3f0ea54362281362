/*
 * Robolectric tests of AsyncHttpRequest and GameData against the JDK's built-in HTTP server. The
 * handler queues every request, can hold the /slow path until it is released, and answers with the
 * current status and answer fields. Tests change those fields from their own thread while the
 * server thread reads them, so both are volatile. await idles the main looper while it polls, so
 * that callbacks posted to the main thread can run. The results list gathers request callbacks and
 * GameData callbacks in the order they arrive.
 */
package com.torrono.analytics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * AsyncHttpRequest and GameData against a server on 127.0.0.1 that records each request (method,
 * path, body) and answers with status and answer, sent in 1 KB chunks.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

	private HttpServer server;
	private String url;
	/**
	 * Filled on the server thread and drained with take(), which blocks until the next request
	 * arrives, so the checks follow the order of requests.
	 */
	private final BlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();
	/**
	 * Holds the /slow handler until a test releases it. stopServer also counts it down, so a test
	 * that fails early never leaves the server thread waiting.
	 */
	private final CountDownLatch releaseSlow = new CountDownLatch(1);
	private volatile int status = 200;
	/**
	 * The default answer has code 0 and data [1]. getPropList's callback gets only the data part,
	 * so the GameData test expects [1] for that call.
	 */
	private volatile String answer = "{\"code\":0,\"data\":[1]}";
	private final List<String> results = new ArrayList<String>();

	private final AsyncHttpRequest.RequestCallback callback = new AsyncHttpRequest.RequestCallback() {
		@Override
		public void requestDidFinished(String response) {
			results.add(response);
		}

		@Override
		public void requestDidFailed() {
			results.add("failed");
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			received.add(new String[] { exchange.getRequestMethod(), path,
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) });
			try {
				// Blocking here keeps this request in flight, so a second request waits behind it.
				if (path.equals("/slow")) {
					releaseSlow.await();
				}
				byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
				// A length of 0 makes the server use chunked encoding, so the client must read
				// until the stream ends.
				exchange.sendResponseHeaders(status, 0);
				OutputStream out = exchange.getResponseBody();
				for (int i = 0; i < bytes.length; i += 1024) {
					out.write(bytes, i, Math.min(1024, bytes.length - i));
					out.flush();
					// The pause spreads the body over several reads.
					Thread.sleep(5);
				}
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Releasing first lets a handler still waiting on /slow finish before the server stops.
		releaseSlow.countDown();
		server.stop(0);
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1000 times, about 10 ms apart, before the final assert fails.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void requestPostsJsonAndDeliversTheWholeBody() throws Exception {
		// The body is about 9011 bytes, which needs nine 1 KB chunks (eight give only 8192 bytes),
		// so the callback must gather the whole stream.
		answer = "{\"data\":\"" + "x".repeat(9000) + "\"}";
		final AsyncHttpRequest request = new AsyncHttpRequest();
		request.doRequest(url + "/send", "{\"a\":1}", false, callback);
		await(() -> results.size() == 1);
		assertEquals(answer, results.get(0));
		assertArrayEquals(new String[] { "POST", "/send", "{\"a\":1}" }, received.take());
		// A request object runs only once; calling doRequest again throws IllegalStateException.
		assertThrows(IllegalStateException.class, () -> request.doRequest(url, "{}", false, callback));

		AsyncHttpRequest get = new AsyncHttpRequest();
		get.setMethod("GET");
		// With GET no body is sent, so the server records an empty string even though JSON was
		// passed.
		get.doRequest(url + "/get", "{\"a\":1}", false, callback);
		await(() -> results.size() == 2);
		assertArrayEquals(new String[] { "GET", "/get", "" }, received.take());
	}

	@Test
	public void requestFailsOnOtherStatusOrNoServer() throws Exception {
		// A 500 reply counts as a failure, and so does a refused connection once the server has
		// stopped.
		status = 500;
		new AsyncHttpRequest().doRequest(url + "/send", "{}", false, callback);
		await(() -> results.size() == 1);
		server.stop(0);
		new AsyncHttpRequest().doRequest(url + "/send", "{}", false, callback);
		await(() -> results.size() == 2);
		assertEquals(List.of("failed", "failed"), results);
	}

	@Test
	public void requestDecodesTheBodyWhenAsked() throws Exception {
		// The server sends Base64 text, and with decode set to true the callback must get the
		// original UTF-8 text back.
		answer = Base64.encodeToString("金币 100".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
		new AsyncHttpRequest().doRequest(url + "/send", "{}", true, callback);
		await(() -> results.size() == 1);
		assertEquals("金币 100", results.get(0));
	}

	@Test
	public void cancelBeforeTheConnectionOpensFiresNoCallback() throws Exception {
		// Requests run one at a time, so the second waits behind the first until it is cancelled.
		new AsyncHttpRequest().doRequest(url + "/slow", "{}", false, callback);
		AsyncHttpRequest request = new AsyncHttpRequest();
		request.doRequest(url + "/send", "{}", false, callback);
		request.cancel(true);
		await(request::isCanceled);

		// Once /slow is released, only its callback arrives. The order of received requests, /slow
		// and then /last, shows that the cancelled request never reached the server.
		releaseSlow.countDown();
		await(() -> results.size() == 1);
		new AsyncHttpRequest().doRequest(url + "/last", "{}", false, callback);
		await(() -> results.size() == 2);
		assertEquals("/slow", received.take()[1]);
		assertEquals("/last", received.take()[1]);
	}

	@Test
	public void gameDataCallsPostTheirPathAndKeys() throws Exception {
		GameData.apiService = url + "/api";
		GameData.userId = "u1";
		GameData.gameCode = "g1";
		GameData.channel = "c1";
		GameData.Callback gameCallback = new GameData.Callback() {
			@Override
			public void responseText(String data) {
				results.add(data);
			}
		};
		GameData.getUserInfo(gameCallback);
		GameData.getGoldCoin(gameCallback);
		GameData.saveOrUpdateGameScore(90, gameCallback);
		GameData.getGameScoreList(10, gameCallback);
		GameData.saveGameData("slot", "d1", gameCallback);
		GameData.saveOrUpdateGameData("slot", "d2", gameCallback);
		GameData.getGameData("slot", gameCallback);
		GameData.getPropList(gameCallback);
		GameData.savePropOrder("p1", gameCallback);
		// Nine calls give nine callbacks; the loop below expects the requests in the same order as
		// the calls.
		await(() -> results.size() == 9);

		// Each row holds the path and then the key/value pairs the JSON body must hold, with no
		// others. getGameScoreList sends its count under score, and saveOrUpdateGameData adds
		// level 1.
		String[][] expected = { { "/api/user/get", "userId", "u1" }, { "/api/user/getGoldCoin", "userId", "u1" },
				{ "/api/usergame/saveOrUpdateGameScore", "userId", "u1", "gameCode", "g1", "score", "90" },
				{ "/api/usergame/getGameScoreList", "userId", "u1", "gameCode", "g1", "score", "10" },
				{ "/api/usergame/saveGameData", "userId", "u1", "gameCode", "g1", "cmd", "slot", "data", "d1" },
				{ "/api/usergame/saveOrUpdateGameData", "userId", "u1", "gameCode", "g1", "cmd", "slot", "data", "d2",
						"level", "1" },
				{ "/api/usergame/getGameData", "userId", "u1", "gameCode", "g1", "cmd", "slot" },
				{ "/api/prop/getPropFee", "channelId", "c1", "gameCode", "g1" },
				{ "/api/prop/savePropOrder", "userId", "u1", "gameCode", "g1", "propCode", "p1" } };
		for (String[] call : expected) {
			String[] request = received.take();
			assertEquals("POST", request[0]);
			assertEquals(call[0], request[1]);
			JSONObject json = new JSONObject(request[2]);
			// Counts the expected keys: the saveOrUpdateGameScore row has 7 entries, so (7 - 1) /
			// 2 = 3 keys.
			assertEquals(call[0], (call.length - 1) / 2, json.length());
			for (int i = 1; i < call.length; i += 2) {
				// toString lets a number value such as score 90 match its expected string "90".
				assertEquals(call[0], call[i + 1], json.get(call[i]).toString());
			}
		}
		for (int i = 0; i < 9; i++) {
			// Index 7 is getPropList, whose callback gets only the data array; every other call
			// gets the raw answer.
			assertEquals(i == 7 ? "[1]" : answer, results.get(i));
		}

		// A prop list whose code is not 0 reaches no callback; the request after it shows it has run.
		answer = "{\"code\":1,\"data\":[1]}";
		GameData.getPropList(gameCallback);
		new AsyncHttpRequest().doRequest(url + "/last", "{}", false, callback);
		await(() -> results.size() == 10);
		assertEquals(answer, results.get(9));
	}
}
