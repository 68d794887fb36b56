package com.velvilia.projectproperties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

/**
 * The password encoding of ProjectPropertyFile. Its public getters and setters need the eclipse
 * secure storage and workspace of a running workbench, so the test calls the static encoding
 * helpers that setPassword and getPassword use.
 */
class ProjectPropertyFileTest {

	private static final String PREFIX = "{ISON1}::";

	@Test
	void storedPasswordIsEncryptedAndDecryptsToThePlainPassword() throws Exception {
		String password = "s3cret äöü €";

		String stored = (String) method("encrypt").invoke(null, password);

		assertTrue(stored.startsWith(PREFIX));
		assertFalse(stored.contains("s3cret"));
		// Already encrypted values are stored unchanged.
		assertEquals(stored, method("encrypt").invoke(null, stored));
		assertEquals(password, method("decryptOldWay").invoke(null, stored.substring(PREFIX.length())));
	}

	private static Method method(String name) throws NoSuchMethodException {
		Method method = ProjectPropertyFile.class.getDeclaredMethod(name, String.class);
		method.setAccessible(true);
		return method;
	}
}
