/*
 * Exposes an Entity config through the simple no-custom provider base. File info and lock flag are
 * passed straight to the superclass, and the type is always ENTITY, with or without an entity.
 */
package com.velvilia.pluginconfigprovider.providers;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.pluginconfigprovider.SimplePluginConfigWithNoCustomProvider;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pubserver.entity.Entity;

import java.util.Optional;

public class EntityProvider extends SimplePluginConfigWithNoCustomProvider<Entity> {

	public EntityProvider(final IsonFileInfo isonFileInfo, final boolean lock) throws Exception {
		super(isonFileInfo, lock);
	}

	@Override
	protected PluginConfigType getPluginConfigType(final Optional<Entity> cometEntity) {
		return PluginConfigType.ENTITY;
	}

}
