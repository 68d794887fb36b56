/*
 * A single-file provider whose file must already exist. Its constructor loads the file at once,
 * locking it if asked. The create and initialize hooks throw UnsupportedOperationException, so any
 * path that reaches them fails. Its own file serves as the IsonInfo, and saves use an empty
 * description.
 */
package com.velvilia.pluginconfigprovider;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonInfo;

import java.io.Serializable;
import java.util.Optional;

public abstract class SimplePluginConfigWithNoCustomProvider<T extends Serializable>
		extends PluginConfigWithNoCustomProvider<T> {

	public SimplePluginConfigWithNoCustomProvider(IsonFileInfo isonFileInfo, boolean lock) throws Exception {
		super(Optional.of(isonFileInfo));
		// init runs before the constructor body of any subclass, so a getPluginConfigType override
		// cannot rely on fields that a subclass constructor assigns.
		init(lock);
	}

	@Override
	public IsonInfo getIsonInfo() {
		return getIsonFileInfo();
	}

	@Override
	protected CometEntityAndIsonFileInfo createNewFile(boolean lock) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean initializeCometEntity(T cometEntity) throws Exception {
		throw new UnsupportedOperationException();
	}

	@Override
	protected String getDescription() {
		return "";
	}
}
