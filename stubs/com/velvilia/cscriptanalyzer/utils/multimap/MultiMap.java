/*
 * Stand-in for the cScript analyzer library (not served by any registry): a map with several values for a
 * key.
 */
package com.velvilia.cscriptanalyzer.utils.multimap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collector;

/**
 * A map that keeps, for each key, the values put under it in the order they were put. Keys keep
 * the order they first came in.
 */
public class MultiMap<K, V> {

	private final Map<K, List<V>> values = new LinkedHashMap<>();

	public void put(K key, V value) {
		values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	/**
	 * @return the values put under the key (empty if none), not to be changed
	 */
	public List<V> get(K key) {
		List<V> list = values.get(key);
		return list == null ? Collections.emptyList() : Collections.unmodifiableList(list);
	}

	public Set<K> keySet() {
		return Collections.unmodifiableSet(values.keySet());
	}

	/**
	 * Collects stream items into a MultiMap, each under the key and as the value the functions
	 * give for it.
	 */
	public static <T, K, V> Collector<T, ?, MultiMap<K, V>> collector(Function<? super T, ? extends K> keyFunction,
			Function<? super T, ? extends V> valueFunction) {
		return Collector.of(MultiMap::new, (map, item) -> map.put(keyFunction.apply(item), valueFunction.apply(item)),
				(left, right) -> {
					right.values.forEach((key, list) -> list.forEach(value -> left.put(key, value)));
					return left;
				});
	}
}
