/*
 * Decorates a project folder with the host of its configured URL in brackets. The superclass then
 * adds the folder's changed-file count and status icon after it.
 */
package com.velvilia.gui.widgets.isontree.decorators;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.projectproperties.ProjectPropertyFileException;

import java.lang.invoke.MethodHandles;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.viewers.IDecoration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsonProjectItemDecorator extends IsonFolderItemDecorator<IsonFolderItem> {

	final private static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private static final Pattern endpointPattern = Pattern.compile("^https?://([^/]+)/");

	@Override
	protected void doDecorate(IDecoration decoration) {
		addUrlSuffix(decoration);
		super.doDecorate(decoration);
	}

	private void addUrlSuffix(IDecoration decoration) {
		String endpoint = getEndpoint();
		decoration.addSuffix(" [" + endpoint + "]");
	}

	/**
	 * The pattern captures the authority between an http or https scheme and the next slash, for
	 * example host:8080. A URL without that scheme or slash does not match and is returned whole.
	 * If the property file cannot be read, the error is logged and the suffix becomes " []".
	 */
	private String getEndpoint() {
		try {
			String url = ProjectPropertyFile.getExisting(isonItem.getIsonInfo().getEclipseProjectName()).getUrl();
			Matcher matcher = endpointPattern.matcher(url);
			if (!matcher.find()) {
				return url;
			} else {
				return matcher.group(1);
			}
		} catch (ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return "";
		}
	}

}
