package com.velvilia.utils.others;

import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ThreadUtils {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private ThreadUtils() {
	}

	/**
	 * Sleeps without throwing. An interrupt ends the sleep early and is kept as the thread's
	 * interrupt flag.
	 *
	 * @param milliseconds how long to sleep
	 */
	public static void sleepQuietly(int milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			logger.debug("Sleep interrupted", e);
			Thread.currentThread().interrupt();
		}
	}
}
