/*
 * Stand-in for the publishing server and its client (not served by any registry): sets the
 * properties of a config bean from the text values a client sends (createConfiguration).
 */
package com.velvilia.pubserver.webclients.ison;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class BeanProperties {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/** The date forms a client sends, tried in this order. */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm",
			"dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy HH:mm", "yyyy-MM-dd", "dd.MM.yyyy" };

	private BeanProperties() {
	}

	/**
	 * Sets the property through its setter, or through the field of that name when the bean has no
	 * setter. The text is converted to the property's type (number, boolean, enum constant, date).
	 *
	 * @return false when the bean has no such property or the text does not fit its type
	 */
	static boolean set(Object bean, String property, Object value) {
		if (property == null || property.isEmpty()) {
			return false;
		}
		String setterName = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		try {
			for (Method method : bean.getClass().getMethods()) {
				if (method.getName().equals(setterName) && method.getParameterCount() == 1) {
					Object converted = convert(value, method.getParameterTypes()[0]);
					if (converted != null || value == null) {
						method.invoke(bean, converted);
						return true;
					}
				}
			}
			for (Class<?> type = bean.getClass(); type != null; type = type.getSuperclass()) {
				for (Field field : type.getDeclaredFields()) {
					if (field.getName().equals(property) && !Modifier.isStatic(field.getModifiers())) {
						Object converted = convert(value, field.getType());
						if (converted == null && (value != null || field.getType().isPrimitive())) {
							return false;
						}
						field.setAccessible(true);
						field.set(bean, converted);
						return true;
					}
				}
			}
		} catch (ReflectiveOperationException | RuntimeException e) {
			logger.warn("Cannot set {} of {} to {}", property, bean.getClass().getName(), value, e);
		}
		return false;
	}

	/** @return the value as the type, or null when it does not fit */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object convert(Object value, Class<?> type) {
		if (value == null || type.isInstance(value)) {
			return value;
		}
		String text = value.toString().trim();
		try {
			if (type == String.class || type == Object.class) {
				return value.toString();
			}
			if (type == int.class || type == Integer.class) {
				return Integer.valueOf(text);
			}
			if (type == long.class || type == Long.class) {
				return Long.valueOf(text);
			}
			if (type == double.class || type == Double.class) {
				return Double.valueOf(text);
			}
			if (type == boolean.class || type == Boolean.class) {
				return text.equalsIgnoreCase("true") || text.equals("1") ? Boolean.TRUE
						: text.equalsIgnoreCase("false") || text.equals("0") ? Boolean.FALSE : null;
			}
			if (type.isEnum()) {
				for (Object constant : type.getEnumConstants()) {
					if (((Enum) constant).name().equalsIgnoreCase(text) || constant.toString().equalsIgnoreCase(text)) {
						return constant;
					}
				}
				return null;
			}
			if (type == Date.class) {
				return parseDate(text);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return null;
	}

	private static Date parseDate(String text) {
		if (text.matches("-?\\d{9,}")) {
			return new Date(Long.parseLong(text));
		}
		for (String pattern : DATE_PATTERNS) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern);
				format.setLenient(false);
				return format.parse(text);
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return null;
	}
}
