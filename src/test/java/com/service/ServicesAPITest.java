/*
 * Checks the service helpers while a local API server runs and after it stops. Unknown schedule or
 * news queries come back as an empty list or an empty string, and without the server the banner
 * list is empty.
 */
package com.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import apiserver.ApiServer;

import com.quasavel.Api;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicesAPITest {

	@Test
	public void failuresGiveEmptyBodiesAndShorteningThrows() throws Exception {
		ApiServer server = Api.start();
		BitlyAndroid bitly = new BitlyAndroid("login", "key");
		assertTrue(bitly.getShortUrl("http://www.youchannel.example/a").startsWith("http://bit.ly/"));
		assertEquals("[]", ServicesAPI.getScheduleList("ไม่มีรายการนี้"));
		assertEquals("", ServicesAPI.getNewsList("unknown"));
		server.stop();

		// After the server stops, the banner call returns an empty string, but shortening an
		// address throws IOException instead.
		assertEquals("", ServicesAPI.getBannerList());
		try {
			bitly.getShortUrl("http://www.youchannel.example/a");
			fail("no server, no short address");
		} catch (IOException expected) {
		}
	}
}
