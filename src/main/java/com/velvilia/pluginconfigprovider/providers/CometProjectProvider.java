/*
 * Exposes a CometProject config through the simple no-custom provider base. File info and lock
 * flag go straight to the superclass, and the reported type is always COMET_PROJECT, whether or
 * not an entity is present.
 */
package com.velvilia.pluginconfigprovider.providers;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.pluginconfigprovider.SimplePluginConfigWithNoCustomProvider;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pubserver.comet.entity.CometProject;

import java.util.Optional;

public class CometProjectProvider extends SimplePluginConfigWithNoCustomProvider<CometProject> {

	public CometProjectProvider(final IsonFileInfo isonFileInfo, final boolean lock) throws Exception {
		super(isonFileInfo, lock);
	}

	@Override
	protected PluginConfigType getPluginConfigType(final Optional<CometProject> cometEntity) {
		return PluginConfigType.COMET_PROJECT;
	}

}
