package com.velvilia.api.isonclientapi;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption of the values the plug-in stores for a project, e.g. the password. The values are
 * encrypted with AES and a key of the plug-in, so they are not stored as plain text. The result is
 * Base64 text (as bytes), so it can be kept in a String and in XML.
 */
public final class Utils {

	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String ALGORITHM = "AES";
	private static final int IV_LENGTH = 16;

	private static final SecretKeySpec KEY = new SecretKeySpec(
			"ISON.project.key".getBytes(StandardCharsets.US_ASCII), ALGORITHM);

	private static final SecureRandom RANDOM = new SecureRandom();

	private Utils() {
	}

	/**
	 * @param plain the bytes to encrypt
	 * @return Base64 text bytes of a random IV followed by the cipher text, so encrypting the same
	 *         value twice gives different results
	 */
	public static byte[] crypt(byte[] plain) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			RANDOM.nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
			byte[] encrypted = cipher.doFinal(plain);

			byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
			System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
			return Base64.getEncoder().encode(result);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot encrypt.", e);
		}
	}

	/**
	 * Reverses {@link #crypt(byte[])}.
	 *
	 * @param encrypted Base64 text bytes as returned by crypt
	 * @return the plain bytes
	 * @throws IllegalArgumentException if the bytes were not made by crypt
	 */
	public static byte[] decrypt(byte[] encrypted) {
		byte[] decoded = Base64.getDecoder().decode(encrypted);
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(decoded, 0, IV_LENGTH));
			return cipher.doFinal(decoded, IV_LENGTH, decoded.length - IV_LENGTH);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("The value cannot be decrypted.", e);
		}
	}
}
