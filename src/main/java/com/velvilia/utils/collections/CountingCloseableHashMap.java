package com.velvilia.utils.collections;

import com.velvilia.constants.LoggerConstants;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A HashMap that counts under how many keys each value is stored, and closes a value that is
 * {@link AutoCloseable} once no key maps to it any more, i.e. when it was removed or replaced
 * through {@link #put}, {@link #remove} or {@link #clear}.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public class CountingCloseableHashMap<K, V> extends HashMap<K, V> {

	private static final long serialVersionUID = 1L;

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Number of keys per value, by identity.
	 */
	private final Map<V, Integer> counts = new IdentityHashMap<>();

	@Override
	public V put(K key, V value) {
		if (value != null) {
			counts.merge(value, 1, Integer::sum);
		}
		V previous = super.put(key, value);
		release(previous);
		return previous;
	}

	@Override
	public V remove(Object key) {
		V previous = super.remove(key);
		release(previous);
		return previous;
	}

	@Override
	public void clear() {
		super.clear();
		for (V value : counts.keySet()) {
			close(value);
		}
		counts.clear();
	}

	/**
	 * Decrements the count of a value that lost one key, and closes it when that was its last key.
	 */
	private void release(V value) {
		if (value == null) {
			return;
		}
		int count = counts.merge(value, -1, Integer::sum);
		if (count <= 0) {
			counts.remove(value);
			close(value);
		}
	}

	private static void close(Object value) {
		if (value instanceof AutoCloseable) {
			try {
				((AutoCloseable) value).close();
			} catch (Exception e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
	}
}
