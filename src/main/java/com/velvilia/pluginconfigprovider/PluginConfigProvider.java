/*
 * Holds one config object of type T, built once by init through the subclass's loadOrCreate, and
 * handles reading, creating, checking in, saving and locking of the server files behind it.
 * Subclasses choose the files through loadOrCreate, getIsonInfo, getFileInfosToBeLocked and save,
 * and choose the reader and writer through getPluginConfigType. The shared helpers here go through
 * a PluginConfigType and the SOAP client, and after each state change they call
 * PluginConfigLocker.brodcastChanges to update the local database, the event broker and the tree
 * decorators. A dirty flag with listeners tracks unsaved edits, and saveToFile clears it. close
 * unlocks every file returned by getFileInfosToBeLocked.
 */
package com.velvilia.pluginconfigprovider;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.isonclientapi.IsonClientApi.NoServerException;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonCheckinFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonInvalidConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverConfigUtils;

import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.JAXBException;

public abstract class PluginConfigProvider<T extends Serializable> implements AutoCloseable {

	/**
	 * Set only by init, so get returns null until init has run.
	 */
	private T cometEntity;

	/**
	 * Pairs a config object with the file info it was read from, for creation paths where the file
	 * info only exists once the file has been created.
	 */
	protected class CometEntityAndIsonFileInfo {
		public T cometEntity;
		public IsonFileInfo isonFileInfo;
	}

	/**
	 * Runs loadOrCreate and stores its result; lock is passed through unchanged.
	 */
	protected void init(boolean lock) throws Exception {
		cometEntity = loadOrCreate(lock);
	}

	public final T get() {
		return cometEntity;
	}

	protected abstract T loadOrCreate(boolean lock) throws Exception;

	protected final T loadFromFile(IsonFileInfo isonFileInfo, boolean lock)
			throws SQLException, NoServerException, CreateCometServer4ApiException,
			IsonClientNotConnectedException, DocumentManagerException, IsonFileNotExist, ProjectPropertyFileException,
			WrongTypeOfConfigException, IsonNoCustomConfigException, WebServiceFaultException, JAXBException,
			IOException {
		// The local changed flag is read before the broadcast so that a file with local edits
		// stays marked locked and changed even when lock is false; for example isChanged=true and
		// lock=false broadcasts locked=true, changed=true, and the decorator shows CHANGED.
		IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
		boolean isChanged = isonClientApi.isChanged(isonFileInfo.getRepositoryPath());
		// The Optional is empty because no config object exists yet at this point.
		PluginConfigType pluginConfigType = getPluginConfigType(Optional.empty());
		PluginConfigLocker.brodcastChanges(isonFileInfo, isChanged || lock, isChanged);

		return pluginConfigType.getCustomConfig(isonFileInfo, lock);
	}

	/**
	 * Initializes the given object in place, writes it to isonFileInfo, checks the file in and
	 * drops its local database row, then reloads it through loadFromFile so the returned object
	 * and the broadcast state come from the checked-in file.
	 */
	protected final T createNewFile(T cometEntity, IsonFileInfo isonFileInfo, boolean lock) throws Exception {
		PluginConfigType pluginConfigType = getPluginConfigType(Optional.of(cometEntity));

		initializeCometEntity(cometEntity);
		pluginConfigType.saveCustomConfig(isonFileInfo, cometEntity, getDescription());
		// check in the new file and drop its local cache entry
		CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), false);
		IsonCachedSOAPClient client = cometServer4Api.getClient();
		List<ConfigFileProperties> configFileProperties = PubserverConfigUtils
				.convertIIsonFileInfoList2ConfigFileProperties(Arrays.asList(isonFileInfo));
		client.checkinListOfFiles(configFileProperties, false);
		IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonInfo().getEclipseProjectName());
		// Drops the local config row of the checked-in file before loadFromFile rebuilds the local
		// state for it.
		isonClientApi.deleteConfigInfoByRepositoryPath(isonFileInfo.getRepositoryPath());

		return loadFromFile(isonFileInfo, lock);
	}

	/**
	 * The config type creates the file from mappedName and initialValues, so the path is only
	 * known afterwards; the file is then read back (locked if lock is true) and passed to the
	 * subclass initialization.
	 */
	protected final CometEntityAndIsonFileInfo createNewFileWithGeneratedPath(String mappedName,
			List<StringKeyValueData> initialValues, boolean lock) throws Exception {
		CometEntityAndIsonFileInfo ceaifi = new CometEntityAndIsonFileInfo();

		PluginConfigType pluginConfigType = getPluginConfigType(Optional.empty());
		ceaifi.isonFileInfo = pluginConfigType.createConfig(getIsonInfo(),
				mappedName, initialValues);
		ceaifi.cometEntity = pluginConfigType.getCustomConfig(ceaifi.isonFileInfo, lock);
		makeSureCometEntityIsInitialized(ceaifi.cometEntity, ceaifi.isonFileInfo, lock);

		return ceaifi;
	}

	private void makeSureCometEntityIsInitialized(T cometEntity, IsonFileInfo isonFileInfo, boolean lock)
			throws Exception {
		// The file is only written, checked in, relocked and broadcast when initializeCometEntity
		// reports that it changed something; otherwise nothing is sent to the server.
		if (initializeCometEntity(cometEntity)) {
			saveToFile(cometEntity, isonFileInfo);
			checkin(Arrays.asList(isonFileInfo));
			if (lock) {
				CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(),
						false);
				IsonCachedSOAPClient client = cometServer4Api.getClient();
				client.lock(isonFileInfo.getRepositoryPath());
			}
			// Replaces the locked-and-changed state that saveToFile broadcast: the file has just
			// been checked in, so it is not changed, and it is locked only if lock was requested.
			PluginConfigLocker.brodcastChanges(isonFileInfo, lock, false);
		}
	}

	public abstract IsonInfo getIsonInfo();

	/**
	 * 
	 * @param cometEntity
	 * @return true if something was done
	 * @throws Exception
	 */
	protected abstract boolean initializeCometEntity(T cometEntity) throws Exception;

	/**
	 * Checks in the whole list in one server call, then removes each file's local config row.
	 */
	private void checkin(List<IsonFileInfo> fileInfosToCheckin)
			throws CreateCometServer4ApiException, ProjectPropertyFileException, IsonInvalidConfigFileProperties,
			IsonFileAlreadyLocked, IsonCheckinFailed, com.velvilia.pubserver.webclient.exception.IsonFileNotExist,
			IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException, SQLException,
			NoServerException {
		CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), false);
		IsonCachedSOAPClient client = cometServer4Api.getClient();
		List<ConfigFileProperties> configFileProperties = PubserverConfigUtils
				.convertIIsonFileInfoList2ConfigFileProperties(fileInfosToCheckin);
		client.checkinListOfFiles(configFileProperties, false);
		IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonInfo().getEclipseProjectName());
		for (IsonFileInfo isonFileInfo : fileInfosToCheckin) {
			isonClientApi.deleteConfigInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
		}
	}

	public abstract boolean save() throws Exception;

	/**
	 * Unsaved-edit flag; it is changed only through markDirty and clearDirty, which also notify
	 * the listeners.
	 */
	private boolean dirty = false;

	public final boolean isDirty() {
		return dirty;
	}

	/**
	 * The return value is the result of clearDirty, not whether the write happened: it is true
	 * only if the flag was set before the save.
	 */
	protected final boolean saveToFile(T cometEntity, IsonFileInfo isonFileInfo)
			throws JAXBException, IOException, SQLException, NoServerException {
		PluginConfigType pluginConfigType = getPluginConfigType(Optional.of(cometEntity));

		pluginConfigType.saveCustomConfig(isonFileInfo, cometEntity, getDescription());
		PluginConfigLocker.brodcastChanges(isonFileInfo, true, true);
		return clearDirty();
	}

	public final boolean setDirty(boolean dirty) {
		if (dirty) {
			return markDirty();
		}
		return clearDirty();
	}

	/**
	 * Listeners are called on every call, and realChange tells them whether the flag actually
	 * flipped; for example, if the flag is already dirty, the listeners get (true, false) and the
	 * method returns false.
	 */
	public final boolean markDirty() {
		if (dirty) {
			callListeners(true, false);
			return false;
		}
		dirty = true;
		callListeners(true, true);
		return true;
	}

	/**
	 * Mirrors markDirty: if the flag is already clear, the listeners get (false, false) and the
	 * method returns false.
	 */
	public final boolean clearDirty() {
		if (dirty) {
			dirty = false;
			callListeners(false, true);
			return true;
		}
		callListeners(false, false);
		return false;
	}

	protected abstract String getDescription();

	protected abstract PluginConfigType getPluginConfigType(Optional<T> cometEntity);

	public boolean setLocked(boolean locked) throws Exception {
		boolean statusChanged = false;
		// Tries each file even after an earlier one has changed, and returns true if any status
		// changed; an exception from one file stops the loop and leaves the earlier files in their
		// new state.
		for (IsonFileInfo isonFileInfo : getFileInfosToBeLocked()) {
			statusChanged |= PluginConfigLocker.setLocked(isonFileInfo, locked);
		}
		return statusChanged;
	}

	protected abstract List<IsonFileInfo> getFileInfosToBeLocked();

	public static interface DirtyListener {
		public void dirtyChanged(boolean dirty, boolean realChange);
	}

	/**
	 * Listeners are called in registration order; a listener added twice is called twice.
	 */
	private final List<DirtyListener> dirtyListeners = new LinkedList<>();

	public final void addDirtyListener(DirtyListener dirtyListener) {
		dirtyListeners.add(dirtyListener);
	}

	public final boolean removeDirtyListener(DirtyListener dirtyListener) {
		return dirtyListeners.remove(dirtyListener);
	}

	private final void callListeners(boolean dirty, boolean realChange) {
		for (DirtyListener dirtyListener : dirtyListeners) {
			dirtyListener.dirtyChanged(dirty, realChange);
		}
	}

	@Override
	public void close() throws Exception {
		// PluginConfigLocker only unlocks files that have no local changes, so changed files stay
		// locked after close.
		setLocked(false);
	}
}
