/*
 * Provides translations through the simple no-custom base, with file info and lock flag passed
 * straight to the superclass. The type is always TRANSLATIONS, the same type the read-only
 * custom-capable translations provider reports.
 */
package com.velvilia.pluginconfigprovider.providers;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.pluginconfigprovider.SimplePluginConfigWithNoCustomProvider;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.werkii.planning.ejb.gui.Translations;

import java.util.Optional;

public class TranslationsProvider extends SimplePluginConfigWithNoCustomProvider<Translations> {

	public TranslationsProvider(final IsonFileInfo isonFileInfo, final boolean lock) throws Exception {
		super(isonFileInfo, lock);
	}

	@Override
	protected PluginConfigType getPluginConfigType(final Optional<Translations> cometEntity) {
		return PluginConfigType.TRANSLATIONS;
	}

}
