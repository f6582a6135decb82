/*
 * Hashes text to MD5 hex, as used for the passwords sent when changing a password.
 */
package com.dormedor.app.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Tool {
	/**
	 * 32 lowercase hex digits of the MD5 of the UTF-8 text.
	 */
	public static String string2MD5(String str) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : md5) {
				// The & 0xff maps a negative byte to 0–255 so it formats as two hex digits, e.g.
				// -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is required on every Java platform, so this wrap is not expected to run.
			throw new RuntimeException(e);
		}
	}
}
