/*
 * Holds string constants for the ison bundle name and two decorator ids.
 */
package com.velvilia.constants.pluginids;

import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;

public final class IsonIdentifiers {
	
	/**
	 * A literal, unlike CONFIG_DECORATOR_ID, so no class rename changes it.
	 */
	public static final String FILE_DECORATOR_ID = "com.velvilia.gui.decorators.IsonFileDecorator";
	public static final String CONFIG_DECORATOR_ID=IsonTreeDecorator.class.getCanonicalName();

	public static final String ISON_BUNDLE_NAME = "com.velvilia.ison";

}
