/*
 * Signs a timestamp, nonce and token; swapping timestamp and nonce gives the same result, since
 * all three strings are sorted before hashing.
 */
package com.fenvemex.skybo.model;

import com.android.common.lib.util.EncryptUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ApiUtils {

	/**
	 * get signature: SHA-1 of the sorted, concatenated parameters.
	 */
	public static String getSignature(long timestamp, long nonce, String token) {
		ArrayList<String> strings = new ArrayList<String>();
		strings.add(String.valueOf(timestamp));
		strings.add(String.valueOf(nonce));
		strings.add(token);

		// Order is by String.compareTo, not numeric, so timestamp 20, nonce 3 and token "abc" join
		// as "203abc"; a null token throws NullPointerException here.
		Collections.sort(strings, new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				return lhs.compareTo(rhs);
			}
		});

		String signature = "";
		for (String string : strings) {
			signature += string;
		}
		return EncryptUtils.toSHA1(signature);
	}

}
