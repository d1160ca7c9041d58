/*
 * Checks that NetworkClient runs requests one at a time, in the order they were sent. A local
 * HttpServer on a free port records each query, counts how many handlers run at once and delays
 * every reply by 150 ms, so any overlap would push maxRunning above 1. Three RequestTasks are
 * sent, and the main looper is idled until six listener events arrive.
 */
package com.quavotro.lib.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
	private HttpServer server;

	@After
	public void stopServer() {
		// Null when the test failed before creating the server; stop(0) closes it without waiting.
		if (server != null) server.stop(0);
	}

	@Test
	public void runsOneRequestAtATimeInOrder() throws Exception {
		final List<String> served = Collections.synchronizedList(new ArrayList<String>());
		final AtomicInteger running = new AtomicInteger();
		final AtomicInteger maxRunning = new AtomicInteger();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Four threads let the server handle requests in parallel, so any serialisation it sees
		// comes from the client.
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(4));
		server.createContext("/", exchange -> {
			// Keeps the highest number of handlers that were running at the same moment.
			maxRunning.set(Math.max(maxRunning.get(), running.incrementAndGet()));
			String query = exchange.getRequestURI().getQuery();
			served.add(query);
			// Keeps each request in flight long enough for a second one to overlap it if the
			// client sent it early.
			try { Thread.sleep(150); } catch (InterruptedException e) { }
			byte[] body = ("ok " + query).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			running.decrementAndGet();
		});
		server.start();
		final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";

		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		ResponseListener listener = new ResponseListener() {
			@Override
			public void onSuccess(int requestId, int statusCode, Header[] headers, byte[] responseBody) {
				events.add(requestId + ":" + new String(responseBody));
			}

			@Override
			public void onFinish(int requestId) {
				events.add(requestId + ":finish");
			}
		};
		Context context = RuntimeEnvironment.getApplication();
		NetworkClient client = new NetworkClient(context);
		for (int id = 1; id <= 3; id++) {
			// Only the first send returns true; the second and third return false yet are still
			// served later.
			assertEquals(id == 1, client.send(task(context, id, url), listener));
		}

		long end = System.currentTimeMillis() + 10000;
		// Six events are one success and one finish for each of the three requests; the loop gives
		// up after 10 s.
		while (events.size() < 6 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(java.util.Arrays.asList("n=1", "n=2", "n=3"), served);
		assertEquals(1, maxRunning.get());
		// Each request finishes before the next one's success arrives.
		assertEquals(java.util.Arrays.asList("1:ok n=1", "1:finish", "2:ok n=2", "2:finish", "3:ok n=3", "3:finish"), events);
	}

	/**
	 * Each task's parameters carry n=id, which the server records as the queries n=1, n=2 and n=3.
	 */
	private static RequestTask task(Context context, final int id, final String url) {
		return new RequestTask(context, id, url, null) {
			@Override
			public RequestParams buildRequest() {
				RequestParams params = new RequestParams();
				params.put("n", String.valueOf(id));
				return params;
			}

			@Override
			public String getRequestUrl() {
				return url;
			}
		};
	}
}
