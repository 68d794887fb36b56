/*
 * Stand-in for the publishing server's SDK (not served by any registry): the password hashing of the server's
 * user management.
 */
package com.velvilia.pubserver.plugin.authentication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class UserManagerUtils {

	private UserManagerUtils() {
	}

	/**
	 * @param password the plain password (null counts as empty)
	 * @return the SHA-256 hash of the UTF-8 password, as 64 lowercase hex digits; the form stored as a user's
	 *         password hash and compared at login
	 */
	public static String encrypt(String password) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest((password == null ? "" : password).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// every Java runtime provides SHA-256
			throw new IllegalStateException(e);
		}
	}
}
