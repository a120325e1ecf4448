package com.quasavel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import apiserver.ApiServer;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Starts the API replacement on the test data and points the app at it. */
public class Api {

	public static ApiServer start() throws Exception {
		return start("src/test/resources/api/data.json");
	}

	public static ApiServer start(String dataFile) throws Exception {
		ApiServer server = ApiServer.start(new File(dataFile));
		// Both point at the same server, so bit.ly shortening also hits the replacement.
		AppConfig.URL_API = server.url();
		AppConfig.URL_BITLY = server.url();
		return server;
	}

	/** Runs the main looper until the condition holds; the screens load on real threads. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 tries of 50 ms give about ten seconds before failing.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		// One last check, so a timeout fails with a message.
		assertTrue("timed out", condition.getAsBoolean());
	}
}
