package com.velvilia.api.treeview;

/**
 * Equality check of two values of which either may be null, used by the equals methods of the
 * tree view infos.
 */
public final class NullResistantCompare {

	private NullResistantCompare() {
	}

	/**
	 * @return true if both are null or first equals second
	 */
	public static boolean compare(Object first, Object second) {
		if (first == null) {
			return second == null;
		}
		return first.equals(second);
	}
}
