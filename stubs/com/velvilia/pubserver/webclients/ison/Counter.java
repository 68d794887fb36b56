/*
 * Stand-in for the publishing server and its client (not served by any registry): counts finished tasks against an
 * expected number, and limits how many worker threads callers run at once.
 */
package com.velvilia.pubserver.webclients.ison;

import java.util.concurrent.atomic.AtomicInteger;

public class Counter {

	/** How many worker threads may run at the same time. */
	private static final int MAX_THREADS = 10;

	private static final AtomicInteger threadsCount = new AtomicInteger();

	private final String identifier;
	private final int maxCount;
	private final AtomicInteger count = new AtomicInteger();

	/**
	 * @param identifier names what is counted (shown in logs only)
	 * @param maxCount the number of increments after which the count is complete
	 */
	public Counter(String identifier, int maxCount) {
		this.identifier = identifier;
		this.maxCount = maxCount;
	}

	public void increment() {
		count.incrementAndGet();
	}

	public boolean isMaxCountReached() {
		return count.get() >= maxCount;
	}

	public static void incrementThreadsCount() {
		threadsCount.incrementAndGet();
	}

	public static void decrementThreadsCount() {
		threadsCount.decrementAndGet();
	}

	public static boolean isMaxThreadsCountReached() {
		return threadsCount.get() >= MAX_THREADS;
	}

	@Override
	public String toString() {
		return identifier + ": " + count.get() + "/" + maxCount;
	}
}
