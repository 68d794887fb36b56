/*
 * Gives the refresh handler a string id equal to its class's canonical name.
 */
package com.velvilia.constants.pluginids;

import com.velvilia.gui.views.handlers.RefreshHandler;

public enum HandlerId {
	REFRESH(RefreshHandler.class);
	
	public final Class<?>clazz;
	
	public final String ID;
	
	private HandlerId (Class<?> clazz) {
		this.clazz=clazz;
		this.ID=clazz.getCanonicalName();
	}
}
