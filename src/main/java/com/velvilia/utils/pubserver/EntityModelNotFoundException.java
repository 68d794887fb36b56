/*
 * The message is the plugin configuration's string form followed by a fixed suffix; unlike its
 * package siblings, the constructor is public.
 */
package com.velvilia.utils.pubserver;

import com.velvilia.exceptions.IsonException;
import com.velvilia.pubserver.config.PluginConfig;

public class EntityModelNotFoundException extends IsonException {

	private static final long serialVersionUID = -1174886068441217112L;

	public EntityModelNotFoundException(PluginConfig pluginConfig) {
		super(pluginConfig + " does not have entity model!");
	}
}
