package com.velvilia.gui.dialogs.searchxml;

import com.velvilia.cscriptanalyzer.utils.multimap.MultiMap;
import com.velvilia.gui.dialogs.searchxml.SearchXmlDialog.SearchResult;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The search behind "Recent XMLs": the config files below the selected items that were updated
 * last, optionally only those a given user updated. The locally changed configs count as the
 * newest ones, updated by the project's user.
 */
public class SearchXmlByTime extends SearchXml {

	private final int maxCount;

	private final Optional<String> user;

	/**
	 * @param isonFolderItemsInProjects the selected items, by Eclipse project name
	 * @param maxCount how many config files at most
	 * @param user only files this user updated last; empty for all users
	 */
	public SearchXmlByTime(MultiMap<String, IsonFolderItem> isonFolderItemsInProjects, int maxCount,
			Optional<String> user) {
		super(isonFolderItemsInProjects);
		this.maxCount = maxCount;
		this.user = user;
	}

	@Override
	protected boolean accept(String repositoryPath, ConfigFileProperties configFileProperties,
			IsonSOAPClient client) {
		return isWantedUser(configFileProperties.getUpdatedBy());
	}

	@Override
	protected boolean accept(LocalConfig localConfig, String userName) {
		return isWantedUser(userName);
	}

	private boolean isWantedUser(String updatedBy) {
		return !user.isPresent() || user.get().equals(updatedBy);
	}

	/**
	 * The newest maxCount results. "Updated on" is compared as the result table sorts it, as
	 * text ("yyyy-MM-dd HH:mm"), in which the local ones come first.
	 */
	@Override
	protected Collection<SearchResult> selectResults(List<SearchResult> results) {
		Comparator<SearchResult> byUpdatedOn = Comparator.comparing(
				result -> Objects.toString(result.getConfigFileProperties().getUpdatedOn(), ""),
				NaturalOrderComparator.getInstance());
		return results.stream()
				.sorted(byUpdatedOn.reversed())
				.limit(maxCount)
				.collect(Collectors.toList());
	}
}
