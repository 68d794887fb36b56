/*
 * Backs the config with two server files: the original, and a sibling whose last path segment
 * carries the "custom_" prefix. The object it presents is ConfigMergeUtility's merge of the two.
 * Both file infos are derived from the given path, whichever of the two it names. Loading reads
 * the original, locked only when both lock and lockOriginal hold, and reads the custom file, or
 * creates it from the original when locking and it is missing. Saving writes only the custom file,
 * and locking first creates the custom file if it is missing.
 */
package com.velvilia.pluginconfigprovider;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.config.ConfigMergeUtility;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public abstract class PluginConfigWithCustomProvider<T extends Serializable> extends PluginConfigProvider<T> {

	private static final String CUSTOM_PREFIX = "custom_";

	private final IsonFileInfo originalIsonFileInfo;
	private final IsonFileInfo customIsonFileInfo;
	private final boolean lockOriginal;
	private T originalCometEntity;

	public PluginConfigWithCustomProvider(IsonFileInfo isonFileInfo, boolean lockOriginal) {
		this.originalIsonFileInfo = makeOriginalIsonFileInfo(isonFileInfo);
		this.customIsonFileInfo = makeCustomIsonFileInfo(originalIsonFileInfo);
		this.lockOriginal = lockOriginal;
	}

	/**
	 * Removes the prefix from the last path segment only; for example "a/b/custom_x.xml" becomes
	 * "a/b/x.xml", "a/b/x.xml" is left as it is, and a folder named "custom_..." is never changed.
	 */
	private static IsonFileInfo makeOriginalIsonFileInfo(IsonFileInfo isonFileInfo) {
		String oldRepositoryPath = isonFileInfo.getRepositoryPath();
		String[] splitedRepositoryPath = oldRepositoryPath.split("/");
		int index = splitedRepositoryPath.length - 1;
		if (splitedRepositoryPath[index].startsWith(CUSTOM_PREFIX)) {
			splitedRepositoryPath[index] = splitedRepositoryPath[index].substring(CUSTOM_PREFIX.length());
		}
		String newRepositoryPath = String.join("/", splitedRepositoryPath);
		return isonFileInfo.makeIsonFileInfo(newRepositoryPath);
	}

	/**
	 * Always prepends the prefix to the last segment; for example "a/b/x.xml" becomes
	 * "a/b/custom_x.xml".
	 */
	private static IsonFileInfo makeCustomIsonFileInfo(IsonFileInfo originalIsonFileInfo) {
		String oldRepositoryPath = originalIsonFileInfo.getRepositoryPath();
		String[] splitedRepositoryPath = oldRepositoryPath.split("/");
		int index = splitedRepositoryPath.length - 1;
		splitedRepositoryPath[index] = CUSTOM_PREFIX + splitedRepositoryPath[index];
		String newRepositoryPath = String.join("/", splitedRepositoryPath);
		return originalIsonFileInfo.makeIsonFileInfo(newRepositoryPath);
	}

	public IsonFileInfo getOriginalIsonFileInfo() {
		return originalIsonFileInfo;
	}

	public IsonFileInfo getCustomIsonFileInfo() {
		return customIsonFileInfo;
	}

	@Override
	public IsonInfo getIsonInfo() {
		// The original file info supplies the project used by the checkin and creation helpers.
		return originalIsonFileInfo;
	}

	@Override
	protected T loadOrCreate(boolean lock) throws Exception {
		originalCometEntity = loadFromFile(originalIsonFileInfo, lock && lockOriginal);
		T customCometEntity;
		if (configExists(customIsonFileInfo)) {
			customCometEntity = loadFromFile(customIsonFileInfo, lock);
		} else if (lock) {
			// When locking and no custom file exists, one is created from the original object,
			// checked in and loaded locked, so edits have a file to be saved to.
			customCometEntity = createNewFile(originalCometEntity, customIsonFileInfo, lock);
		} else {
			// Without a lock and without a custom file, the merge receives null as the custom
			// part.
			customCometEntity = null;
		}
		return (T) ConfigMergeUtility.mergeConfigs(originalCometEntity, customCometEntity);
	}

	protected abstract T createNewCustomConfigFile(T cometEntity, IsonFileInfo isonFileInfo, boolean lock)
			throws Exception;

	private boolean configExists(IsonFileInfo isonFileInfo) throws CreateCometServer4ApiException,
			ProjectPropertyFileException, IsonClientNotConnectedException, DocumentManagerException,
			WebServiceFaultException {
		CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);
		IsonCachedSOAPClient client = cometServer4Api.getClient();
		return client.exist(isonFileInfo.getRepositoryPath());
	}

	@Override
	protected List<IsonFileInfo> getFileInfosToBeLocked() {
		// With lockOriginal, the original file is locked first and then the custom file.
		if (lockOriginal) {
			return Arrays.asList(originalIsonFileInfo, customIsonFileInfo);
		}
		return Arrays.asList(customIsonFileInfo);
	}

	@Override
	public boolean save() throws Exception {
		T customConfig = get();
		// The merged object from get is written to the custom file only; the original file is
		// never written here.
		return saveToFile(customConfig, customIsonFileInfo);
	}

	@Override
	public boolean setLocked(boolean locked) throws Exception {
		if (locked && !configExists(customIsonFileInfo)) {
			// The custom file is created unlocked, and super.setLocked then locks it;
			// originalCometEntity is null until loadOrCreate has run.
			createNewCustomConfigFile(originalCometEntity, customIsonFileInfo, false);
		}
		return super.setLocked(locked);
	}
}
