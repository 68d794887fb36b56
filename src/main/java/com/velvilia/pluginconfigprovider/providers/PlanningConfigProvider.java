/*
 * Supplies the planning configuration through the custom-capable base and always reports
 * PLANNING_CONFIG. Custom copies are delegated to the inherited createNewFile.
 * initializeCometEntity leaves the entity untouched and returns false, the same as the buckets
 * tree provider.
 */
package com.velvilia.pluginconfigprovider.providers;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.pluginconfigprovider.PluginConfigWithCustomProvider;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pubserver.plugins.planningplugin.configs.planning.PlanningConfiguration;

import java.util.Optional;

public class PlanningConfigProvider extends PluginConfigWithCustomProvider<PlanningConfiguration> {

	public PlanningConfigProvider(final IsonFileInfo isonFileInfo, final boolean lock) throws Exception {
		// False goes to the superclass, and the caller's lock flag is applied afterwards through
		// init.
		super(isonFileInfo, false);
		init(lock);
	}

	@Override
	protected PluginConfigType getPluginConfigType(final Optional<PlanningConfiguration> cometEntity) { return PluginConfigType.PLANNING_CONFIG; }

	@Override
	protected PlanningConfiguration createNewCustomConfigFile(final PlanningConfiguration originalCometEntity,
			final IsonFileInfo customIsonFileInfo, final boolean lock) throws Exception {
		return createNewFile(originalCometEntity, customIsonFileInfo, lock);
	}

	@Override
	protected boolean initializeCometEntity(final PlanningConfiguration cometEntity) throws Exception { return false; }

	@Override
	protected String getDescription() { return ""; }

}
