/*
 * Supplies the buckets tree config through the custom-capable base and always reports
 * BUCKET_TREE_CONFIG. Custom copies are made by the inherited createNewFile. initializeCometEntity
 * returns false without touching the entity, whereas the briefing provider returns true.
 */
package com.velvilia.pluginconfigprovider.providers;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.pluginconfigprovider.PluginConfigWithCustomProvider;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.werkii.planning.ejb.config.BucketsTreeConfig;

import java.util.Optional;

public class PlannedRecordsTreeProvider extends PluginConfigWithCustomProvider<BucketsTreeConfig> {

	public PlannedRecordsTreeProvider(final IsonFileInfo isonFileInfo, final boolean lock) throws Exception {
		// The superclass always gets false, and the caller's lock flag is applied afterwards
		// through init.
		super(isonFileInfo, false);
		init(lock);
	}

	@Override
	protected PluginConfigType getPluginConfigType(final Optional<BucketsTreeConfig> cometEntity) { return PluginConfigType.BUCKET_TREE_CONFIG; }

	@Override
	protected BucketsTreeConfig createNewCustomConfigFile(final BucketsTreeConfig originalCometEntity,
			final IsonFileInfo customIsonFileInfo, final boolean lock) throws Exception {
		return createNewFile(originalCometEntity, customIsonFileInfo, lock);
	}

	@Override
	protected boolean initializeCometEntity(final BucketsTreeConfig cometEntity) throws Exception { return false; }

	@Override
	protected String getDescription() { return ""; }

}
