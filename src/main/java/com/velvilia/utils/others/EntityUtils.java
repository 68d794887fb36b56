/*
 * Tests whether an entity's semicolon-separated tag string holds a tag as a whole entry.
 */
package com.velvilia.utils.others;

import com.velvilia.pubserver.entity.Entity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EntityUtils {
	private EntityUtils () {}

	public static boolean hasTag(Entity entity, String tag) {
		String tags = entity.getTag();
		// Tag "a" matches "x;a" but not "xa".
		String regex = "(^|;)" + Pattern.quote(tag) + "(;|$)";
		Matcher matcher = Pattern.compile(regex).matcher(tags);
		return matcher.find();
	}
}
