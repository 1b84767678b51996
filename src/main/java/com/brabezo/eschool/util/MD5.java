/*
 * Hashes a string's UTF-8 bytes with MD5 into 32 lowercase hex characters.
 */
package com.brabezo.eschool.util;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {

	/** 小写32位十六进制 */
	public static String stringToMD5(String s) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// BigInteger drops leading zero bytes, and %032x pads them back so the result is
			// always 32 characters.
			return String.format("%032x", new BigInteger(1, b));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
