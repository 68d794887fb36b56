package com.velvilia.pluginconfigprovider;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.isonclientapi.IsonClientApi.NoServerException;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.cache.ConfigStatusCache.ConfigStatus;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.sql.SQLException;

/**
 * Holds the lock on one config file so it can be used in try-with-resources. close() asks for an
 * unlock, which is skipped while the file has local changes.
 */
public class PluginConfigLocker implements AutoCloseable {

	private final IsonFileInfo isonFileInfo;

	public PluginConfigLocker(IsonFileInfo isonFileInfo) {
		this.isonFileInfo = isonFileInfo;
	}

	public PluginConfigLocker(IsonFileInfo isonFileInfo, boolean lock)
			throws CreateCometServer4ApiException, ProjectPropertyFileException, IsonClientNotConnectedException,
			DocumentManagerException, SQLException, NoServerException, IsonFileNotExist, IsonFileAlreadyLocked,
			WebServiceFaultException {
		this(isonFileInfo);
		// Only a true flag locks here. Passing false leaves the current lock state as it is.
		if (lock) {
			setLocked(lock);
		}
	}

	public IsonFileInfo getIsonFileInfo() {
		return isonFileInfo;
	}

	public boolean setLocked(boolean locked)
			throws CreateCometServer4ApiException, ProjectPropertyFileException, SQLException, NoServerException,
			IsonClientNotConnectedException, DocumentManagerException, IsonFileNotExist, IsonFileAlreadyLocked,
			WebServiceFaultException {
		return setLocked(isonFileInfo, locked);
	}

	/**
	 * Locks/unlocks the isonFileInfo and updates cache and broadcasts a change event.
	 * Does nothing if the lock status is already the requested one or if an unlock is requested but the file is
	 * changed.
	 * 
	 * @param isonFileInfo The isonFileInfo to act on
	 * @param locked <code>true</code> to get a lock; <code>false</code> to unlock
	 * @return <code>true</code> if the lock status was changed and the cache and a change event were
	 * updated.
	 *         <code>false</code> if nothing was done.
	 * @throws CreateCometServer4ApiException Error creating CometServer4API
	 * @throws ProjectPropertyFileException Error reading from property file
	 * @throws SQLException Error reading from database
	 * @throws NoServerException No server settings in database
	 * @throws IsonClientNotConnectedException Cannot connect to the ISON server
	 * @throws DocumentManagerException Unknown error from DocumentManagerException
	 * @throws IsonFileNotExist isonFileInfo doesn't exists on the ISON server
	 * @throws IsonFileAlreadyLocked Unable to lock isonFileInfo as it is already locked (by someone else)
	 * @throws WebServiceFaultException Error on ISON server while executing WebRequest
	 */
	public static boolean setLocked(IsonFileInfo isonFileInfo, boolean locked)
			throws CreateCometServer4ApiException, ProjectPropertyFileException, SQLException, NoServerException,
			IsonClientNotConnectedException, DocumentManagerException, IsonFileNotExist, IsonFileAlreadyLocked,
			WebServiceFaultException {
		CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), false);
		IsonCachedSOAPClient client = cometServer4Api.getClient();
		IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
		// Both flags are read before acting, so a lock already held locally causes no server call.
		boolean isLockedLocally = isonClientApi.isLockedLocally(isonFileInfo.getRepositoryPath());
		boolean isChanged = isonClientApi.isChanged(isonFileInfo.getRepositoryPath());
		if (locked && !isLockedLocally) {
			client.lock(isonFileInfo.getRepositoryPath());
			// A freshly locked file is always reported as unchanged.
			brodcastChanges(isonFileInfo, true, false);
			return true;
		} else if (!locked && isLockedLocally && !isChanged) {
			client.unLock(isonFileInfo.getRepositoryPath());
			brodcastChanges(isonFileInfo, false, false);
			return true;
		}
		return false;
	}

	public void brodcastChanges(boolean locked, boolean changed) throws SQLException, NoServerException {
		brodcastChanges(isonFileInfo, locked, changed);
	}

	public static void brodcastChanges(IsonFileInfo isonFileInfo, boolean locked, boolean changed)
			throws SQLException, NoServerException {
		// Order matters: the database row and the in-memory flag are updated before the event goes
		// out. Receivers that read either one then see the new state.
		updateLocalDatabase(isonFileInfo, locked, changed);
		isonFileInfo.setChanged(changed);
		sendChangeEvent(isonFileInfo);
		refreshDecorator(isonFileInfo, locked, changed);
	}

	private static void updateLocalDatabase(IsonFileInfo isonFileInfo, boolean locked, boolean changed)
			throws SQLException, NoServerException {
		IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
		// The row is always deleted and is only reinserted while locked, so an unlocked file has
		// no config-info row and no stored changed flag.
		isonClientApi.deleteConfigInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
		if (locked) {
			isonClientApi.insertConfigInfo(isonFileInfo);
			isonClientApi.updateConfigChanged(isonFileInfo.getRepositoryPath(), changed);
		}
	}

	private static void sendChangeEvent(IsonFileInfo isonFileInfo) {
		EventsUtil.getInstance().post2broker("TOPIC_ISONPROJECT/CHANGED",
				new IsonEventInfo(isonFileInfo.getEclipseProjectName(), null));
	}

	private static void refreshDecorator(IsonFileInfo isonFileInfo, boolean locked, boolean changed) {
		ConfigStatus decoratorFlag;
		// CHANGED wins over LOCKED. For example, locked=true with changed=true shows CHANGED, and
		// false/false shows CLEAN.
		if (changed) {
			decoratorFlag = ConfigStatus.CHANGED;
		} else if (locked) {
			decoratorFlag = ConfigStatus.LOCKED;
		} else {
			decoratorFlag = ConfigStatus.CLEAN;
		}
		ConfigStatusCache.set(isonFileInfo, decoratorFlag);
		IsonTreeDecorator.refresh();
	}

	@Override
	public void close() throws Exception {
		setLocked(false);
	}
}
