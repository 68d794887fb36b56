/*
 * Supplies the briefing configuration through the custom-capable provider base and always reports
 * PluginConfigType.BRIEFING_CONFIG, whether or not an entity is given. Making a custom copy is
 * handed to the inherited createNewFile, and initializeCometEntity leaves the entity unchanged and
 * returns true.
 */
package com.velvilia.pluginconfigprovider.providers;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.pluginconfigprovider.PluginConfigWithCustomProvider;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.werkii.planning.ejb.briefing.BriefingConfiguration;

import java.util.Optional;

public class BriefingConfigProvider extends PluginConfigWithCustomProvider<BriefingConfiguration> {

	public BriefingConfigProvider(final IsonFileInfo isonFileInfo, final boolean lock) throws Exception {
		// The superclass always gets false here; the caller's lock flag takes effect only through
		// the init call that follows.
		super(isonFileInfo, false);
		init(lock);
	}

	@Override
	protected PluginConfigType getPluginConfigType(final Optional<BriefingConfiguration> cometEntity) { return PluginConfigType.BRIEFING_CONFIG; }

	@Override
	protected BriefingConfiguration createNewCustomConfigFile(final BriefingConfiguration originalCometEntity, final IsonFileInfo customIsonFileInfo, final boolean lock) throws Exception {
		return createNewFile(originalCometEntity, customIsonFileInfo, lock);
	}

	@Override
	protected boolean initializeCometEntity(final BriefingConfiguration cometEntity) throws Exception { return true; }

	@Override
	protected String getDescription() { return ""; }

}
