/*
 * Stand-in for the publishing server and its client (not served by any registry): conversions the client uses.
 */
package com.velvilia.pubserver.webclients.ison;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IsonSOAPServiceClientConvertUtils {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private IsonSOAPServiceClientConvertUtils() {
	}

	/**
	 * @return the content of the local file, or null when the path is null or the file cannot be read
	 */
	public static byte[] getBytesFromFile(String path) {
		if (path == null) {
			return null;
		}
		Path file = Paths.get(path);
		if (!Files.isRegularFile(file)) {
			return null;
		}
		try {
			return Files.readAllBytes(file);
		} catch (IOException e) {
			logger.error("Cannot read {}", path, e);
			return null;
		}
	}
}
