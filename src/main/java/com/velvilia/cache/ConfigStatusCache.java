/*
 * Keeps a shared, static map from a folder's project name and repository path to a ConfigStatus.
 * get fills the map lazily: on a miss it asks the IsonClientApi for that project about lock and
 * change state, then stores the answer, including ERROR. The contains methods only inspect the
 * map, while getLowest and getHighest go through get and so populate it. Cached entries persist
 * until set overwrites them or clearAll empties the map.
 */
package com.velvilia.cache;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Caches for a given Ison folder whether its underlying repository path
 * has a lock and/or has changes, as a ConfigStatus.
 * */
public final class ConfigStatusCache {

	/**
	 * retrieve only produces CLEAN, LOCKED, CHANGED or ERROR; LOCKEDERR and EDITED reach the cache
	 * only through set.
	 */
	public enum ConfigStatus {
		CLEAN(0), LOCKED(1), LOCKEDERR(2), CHANGED(3), EDITED(4), ERROR(5);

		public final int priority;	// lowest number means lowest priority

		ConfigStatus(final int prio){
			priority = prio;
		}
	}

	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Keys come from makeKey, so two folder objects with the same project name and repository path
	 * share one entry.
	 */
	private static final Map<String, ConfigStatus> configStatuses = new HashMap<>();

	/**
	 * IsonFileInfo arrays can be streamed as IsonFolderInfo, so files are looked up by their
	 * folder key.
	 */
	public static boolean containsAny(final IsonFileInfo... isonFileInfos) {
		return containsAny(Arrays.stream(isonFileInfos));
	}

	public static boolean containsAny(final IsonFolderInfo... isonFolderInfos) {
		return containsAny(Arrays.stream(isonFolderInfos));
	}

	public static boolean containsAny(final Collection<? extends IsonFolderInfo> isonFolderInfos) {
		return containsAny(isonFolderInfos.stream());
	}

	/**
	 * Key presence only, with no retrieval; an empty input gives false here, while containsAll
	 * gives true for an empty input.
	 */
	private static boolean containsAny(final Stream<? extends IsonFolderInfo> isonFolderInfoStream) {
		return isonFolderInfoStream.map(ConfigStatusCache::contains).anyMatch(b -> b);
	}

	public static boolean containsAll(final IsonFileInfo... isonFileInfos) {
		return containsAll(Arrays.stream(isonFileInfos));
	}

	public static boolean containsAll(final IsonFolderInfo... isonFolderInfos) {
		return containsAll(Arrays.stream(isonFolderInfos));
	}

	public static boolean containsAll(final Collection<? extends IsonFolderInfo> isonFolderInfos) {
		return containsAll(isonFolderInfos.stream());
	}

	public static boolean containsAll(final Stream<? extends IsonFolderInfo> isonFolderInfos) {
		return isonFolderInfos.map(ConfigStatusCache::contains).allMatch(b -> b);
	}

	public static boolean contains(final IsonFolderInfo isonFolderInfo) {
		return configStatuses.containsKey(makeKey(isonFolderInfo));
	}

	public static ConfigStatus getLowest(final IsonFileInfo... isonFileInfos) {
		return getLowest(Arrays.stream(isonFileInfos));
	}

	public static ConfigStatus getLowest(final IsonFolderInfo... isonFolderInfos) {
		return getLowest(Arrays.stream(isonFolderInfos));
	}

	public static ConfigStatus getLowest(final Collection<? extends IsonFolderInfo> isonFolderInfos) {
		return getLowest(isonFolderInfos.stream());
	}

	/**
	 * An empty input gives CLEAN; for LOCKED(1) and CHANGED(3) the result is LOCKED, and on equal
	 * priority the earlier element wins.
	 */
	public static ConfigStatus getLowest(final Stream<? extends IsonFolderInfo> isonFolderInfoStream) {
		return isonFolderInfoStream.map(ConfigStatusCache::get).filter(Objects::nonNull).
				reduce((lowest, current) ->
							current.priority < lowest.priority ? current : lowest).orElse(ConfigStatus.CLEAN);
	}

	public static ConfigStatus getHighest(final IsonFileInfo... isonFileInfos) {
		return getHighest(Arrays.stream(isonFileInfos));
	}

	public static ConfigStatus getHighest(final IsonFolderInfo... isonFolderInfos) {
		return getHighest(Arrays.stream(isonFolderInfos));
	}

	public static ConfigStatus getHighest(final Collection<? extends IsonFolderInfo> isonFolderInfos) {
		return getHighest(isonFolderInfos.stream());
	}

	/**
	 * CLEAN is the starting value, so an empty input gives CLEAN; for CLEAN, CHANGED, LOCKED the
	 * result is CHANGED(3).
	 */
	public static ConfigStatus getHighest(final Stream<? extends IsonFolderInfo> isonFolderInfoStream) {
		return isonFolderInfoStream.map(ConfigStatusCache::get).filter(Objects::nonNull).
				reduce(ConfigStatus.CLEAN, (highest, current) ->
							current.priority > highest.priority ? current : highest);
	}

	public static ConfigStatus get(final IsonFolderInfo isonFolderInfo) {
		ConfigStatus configStatus = configStatuses.get(makeKey(isonFolderInfo));
		// A key stored with a null value also counts as a miss and is queried again.
		if (configStatus == null) {
			configStatus = retrieve(isonFolderInfo);
			set(isonFolderInfo, configStatus);
		}
		return configStatus;
	}

	public static void set(final IsonFolderInfo isonFolderInfo, final ConfigStatus configStatus) {
		configStatuses.put(makeKey(isonFolderInfo), configStatus);
	}

	public static void clearAll() {
		configStatuses.clear();
	}

	/**
	 * Change state is only queried when the path is locked locally, so an unlocked path is CLEAN
	 * whatever its changes. Failures become ERROR, which get caches, so they are not retried
	 * before clearAll or set.
	 */
	private static ConfigStatus retrieve(final IsonFolderInfo isonFolderInfo) {
		ConfigStatus configStatus = null;
		try {
			final String repositoryPath = isonFolderInfo.getRepositoryPath();
			final IsonClientApi api = IsonClientApi.getApi(isonFolderInfo.getEclipseProjectName());

			if (api.isLockedLocally(repositoryPath)) {
				if (api.isChanged(repositoryPath)) {
					configStatus = ConfigStatus.CHANGED;
				} else {
					configStatus = ConfigStatus.LOCKED;
				}
			} else {
				configStatus = ConfigStatus.CLEAN;
			}
		} catch (SQLException | IsonClientApi.NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			configStatus = ConfigStatus.ERROR;
		}
		return configStatus;
	}

	private static String makeKey(final IsonFolderInfo isonFolderInfo) {
		// For project "p" and path "/a" the key is "p|/a".
		return isonFolderInfo.getEclipseProjectName() + '|' + isonFolderInfo.getRepositoryPath();
	}
}
