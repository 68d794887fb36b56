/*
 * Loads translations through the custom-capable base, typed TRANSLATIONS, for reading only. False
 * is passed both to the superclass and to init, so callers cannot ask for a lock. Making a custom
 * copy, initializing the entity, the description and save all throw UnsupportedOperationException,
 * which leaves reading the loaded config as the only supported use.
 */
package com.velvilia.pluginconfigprovider.providers;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.pluginconfigprovider.PluginConfigWithCustomProvider;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.werkii.planning.ejb.gui.Translations;

import java.util.Optional;

public class ReadOnlyTranslationsWithCustomProvider extends PluginConfigWithCustomProvider<Translations> {

	public ReadOnlyTranslationsWithCustomProvider(final IsonFileInfo isonFileInfo) throws Exception {
		super(isonFileInfo, false);
		init(false);
	}

	@Override
	protected PluginConfigType getPluginConfigType(final Optional<Translations> cometEntity) {
		return PluginConfigType.TRANSLATIONS;
	}

	@Override
	protected Translations createNewCustomConfigFile(final Translations originalCometEntity, final IsonFileInfo customIsonFileInfo,
			final boolean lock) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean initializeCometEntity(final Translations cometEntity) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	protected String getDescription() { throw new UnsupportedOperationException(); }

	@Override
	public boolean save() throws Exception {
		// Overriding save means any attempt to store these translations through this provider
		// fails with UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

}
