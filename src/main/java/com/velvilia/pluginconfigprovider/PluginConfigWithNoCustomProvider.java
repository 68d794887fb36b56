/*
 * Backs the config with a single file. The file is either given up front or, when the Optional is
 * empty, created by the subclass's createNewFile, and the created file's info then replaces the
 * empty Optional. After init, the file info, locking and save all refer to the same file.
 */
package com.velvilia.pluginconfigprovider;

import com.velvilia.api.treeview.IsonFileInfo;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public abstract class PluginConfigWithNoCustomProvider<T extends Serializable> extends PluginConfigProvider<T> {

	private Optional<IsonFileInfo> isonFileInfo;

	public PluginConfigWithNoCustomProvider(Optional<IsonFileInfo> isonFileInfo) {
		this.isonFileInfo = isonFileInfo;
	}

	public IsonFileInfo getIsonFileInfo() {
		// Throws NoSuchElementException if no file was given and init has not yet created one.
		return isonFileInfo.get();
	}

	@Override
	protected T loadOrCreate(boolean lock) throws Exception {
		if (isonFileInfo.isPresent()) {
			return loadFromFile(isonFileInfo.get(), lock);
		} else {
			CometEntityAndIsonFileInfo ceaifi = createNewFile(lock);
			// The generated file info is stored so that later locking and save calls use it.
			isonFileInfo = Optional.of(ceaifi.isonFileInfo);
			return ceaifi.cometEntity;
		}
	}

	protected abstract CometEntityAndIsonFileInfo createNewFile(boolean lock) throws Exception;

	@Override
	protected List<IsonFileInfo> getFileInfosToBeLocked() {
		return Arrays.asList(isonFileInfo.get());
	}

	@Override
	public boolean save() throws Exception {
		return saveToFile(get(), isonFileInfo.get());
	}
}
