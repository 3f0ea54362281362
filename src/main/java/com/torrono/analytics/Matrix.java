package com.torrono.analytics;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Decodes a response body sent encoded: Base64 of UTF-8 text.
 */
public class Matrix {

	/**
	 * Base64.DEFAULT accepts line breaks; malformed input throws IllegalArgumentException.
	 */
	public static String decode(String data) {
		return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
	}
}
