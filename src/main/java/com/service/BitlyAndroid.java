/*
 * Builds a bit.ly v3 shorten request from the stored login and key and the chosen domain, and
 * returns the short link.
 */
package com.service;

import com.quasavel.AppConfig;

/**
 * Shortens links through bit.ly's shorten call.
 */
public class BitlyAndroid {

	public enum BitlyService {
		BITLY("bit.ly"), JMP("j.mp");

		final String domain;

		BitlyService(String domain) {
			this.domain = domain;
		}
	}

	/** The domain the short links are made on. */
	public static BitlyService service = BitlyService.BITLY;

	private final String login;
	private final String apiKey;

	public BitlyAndroid(String login, String apiKey) {
		this.login = login;
		this.apiKey = apiKey;
	}

	public String getShortUrl(String longUrl) throws Exception {
		// format=txt makes the body the bare link; trim drops the line break after it, and a
		// non-200 answer throws from read.
		return ServicesAPI.read(AppConfig.URL_BITLY + "v3/shorten?format=txt&login=" + ServicesAPI.encode(login)
				+ "&apiKey=" + ServicesAPI.encode(apiKey) + "&domain=" + service.domain
				+ "&longUrl=" + ServicesAPI.encode(longUrl)).trim();
	}
}
