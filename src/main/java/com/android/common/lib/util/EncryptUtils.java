/*
 * Hashes a string's UTF-8 bytes with SHA-1 or MD5 and returns the digest as lower-case hex.
 */
package com.android.common.lib.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtils {

	public static String toSHA1(String text) {
		return digest("SHA-1", text);
	}

	public static String toMD5(String text) {
		return digest("MD5", text);
	}

	/**
	 * Lower-case hex digest of the text's UTF-8 bytes.
	 */
	private static String digest(String algorithm, String text) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(
					text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff makes each byte non-negative so it prints as exactly two hex digits;
				// for example, -1 prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
