/*
 * Stand-in for the publishing server's SDK (not served by any registry): lays a custom config (the "custom_"
 * sibling of a repository file) over its original.
 */
package com.velvilia.pubserver.config;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Document;

public final class ConfigMergeUtility {

	private static final Map<Class<?>, JAXBContext> contexts = new ConcurrentHashMap<>();

	private ConfigMergeUtility() {
	}

	/**
	 * Returns a new config: a copy of the original in which every value the custom config sets (not null) takes
	 * the place of the original's. Nested beans are merged field by field; lists, maps, arrays and plain values
	 * of the custom config replace the original's as a whole. Neither argument is changed.
	 *
	 * @param original the original config, may be null
	 * @param custom the custom config, may be null
	 * @return the merged config; a copy of the other one when one of them is null
	 * @throws JAXBException if a config cannot be copied through JAXB
	 */
	public static Serializable mergeConfigs(Serializable original, Serializable custom) throws JAXBException {
		if (original == null) {
			return copy(custom);
		}
		Serializable merged = copy(original);
		if (custom != null) {
			if (!original.getClass().equals(custom.getClass())) {
				return copy(custom);
			}
			overlay(merged, copy(custom));
		}
		return merged;
	}

	/**
	 * Deep copy through JAXB, so the result shares nothing with the argument.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static <T> T copy(T config) throws JAXBException {
		if (config == null) {
			return null;
		}
		Class<T> clazz = (Class<T>) config.getClass();
		JAXBContext context = contexts.get(clazz);
		if (context == null) {
			context = JAXBContext.newInstance(clazz);
			contexts.put(clazz, context);
		}
		DOMResult result = new DOMResult();
		context.createMarshaller().marshal(new JAXBElement(new QName("config"), clazz, config), result);
		Document document = (Document) result.getNode();
		return context.createUnmarshaller().unmarshal(document.getDocumentElement(), clazz).getValue();
	}

	private static void overlay(Object target, Object source) {
		for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
					continue;
				}
				try {
					field.setAccessible(true);
					Object sourceValue = field.get(source);
					if (sourceValue == null) {
						continue;
					}
					Object targetValue = field.get(target);
					if (targetValue != null && targetValue.getClass() == sourceValue.getClass() && isBean(sourceValue.getClass())) {
						overlay(targetValue, sourceValue);
					} else {
						field.set(target, sourceValue);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("Cannot merge field " + field, e);
				}
			}
		}
	}

	private static boolean isBean(Class<?> clazz) {
		String name = clazz.getName();
		return !clazz.isEnum() && !clazz.isArray() && !name.startsWith("java.") && !name.startsWith("javax.")
				&& !name.startsWith("org.w3c.");
	}
}
