package com.velvilia.gui.widgets.isontree.isonitem.extractors;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.views.cometconfiguration.items.PageTemplateItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.ison.IsonUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A rough model for finding {@link IsonInfo} items by a specific extends of {@link IsonItem} type.
 *
 * @param <T1> {@link IsonItem} type
 * @param <T2> {@link IsonInfo} type
 */
public interface IsonInfoExtractor<T1 extends IsonItem, T2 extends IsonInfo> {

	/**
	 * A field in an interface is implicitly static, and lookupClass() here is the interface
	 * itself, so every implementation logs under this interface's name.
	 */
	public static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Extracts all related {@link IsonInfo}s from the given {@link IsonItem} and puts
	 * them in the list of {@link IsonInfo}s.
	 *
	 * @param isonItem {@link IsonItem}
	 * @param result list of {@link IsonInfo}s
	 */
	void extract(T1 isonItem, Set<T2> result);

	/**
	 * Static {@link IsonInfoExtractor} which extracts all possible {@link IsonInfo}s for the {@link IsonFolderItem}.
	 * @param isonItem {@link IsonFolderItem}
	 * @param result list of all {@link IsonInfo}s
	 */
	static void extractAllIsonInfo(IsonFolderItem isonItem, Set<? super IsonFileInfo> result) {
		extractMetadata(isonItem, result);
	}

	static void extractMetadata(IsonFolderItem isonItem, Set<? super IsonFileInfo> result) {
		extractPageTemplateMetadata(isonItem, result);
	}

	/**
	 * Only a PageTemplateItem adds anything; other folder items leave result unchanged. Lookup
	 * failures are logged and not rethrown, so the caller only sees that the metadata entry is
	 * missing.
	 */
	static void extractPageTemplateMetadata(IsonFolderItem isonItem, Set<? super IsonFileInfo> result) {
		if (isonItem instanceof PageTemplateItem) {
			PageTemplateItem pageTemplateItem = (PageTemplateItem) isonItem;
			IsonFileInfo isonFileInfo = pageTemplateItem.getIsonFileInfo();
			try {
				Optional<IsonFileInfo> metadataIsonFileInfo = IsonUtils.findMetadata4CometPageTemplate(isonFileInfo);
				if (metadataIsonFileInfo.isPresent()) {
					result.add(metadataIsonFileInfo.get());
				}
			} catch (CreateCometServer4ApiException | ProjectPropertyFileException | IsonClientNotConnectedException
					| DocumentManagerException | WebServiceFaultException | IsonFileNotExist | JAXBException
					| SQLException | IsonClientApi.NoServerException | IOException | WrongTypeOfConfigException
					| com.velvilia.pubserver.webclient.exception.IsonFileNotExist e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
	}

	@SafeVarargs
	static <T1 extends IsonItem, T2 extends IsonInfo> List<T2> defaultExtractIsonInfos(T1 isonItem,
			IsonInfoExtractor<T1, T2>... extractors) {
		// The item's own info is always added first. It goes through a raw Set because
		// getIsonInfo() is not typed as T2. The HashSet drops duplicates that extractors add.
		var result = new HashSet<T2>();

		((Set) result).add(isonItem.getIsonInfo());

		for (var extractor : extractors) {
			extractor.extract(isonItem, result);
		}

		// The list order comes from the HashSet and is not the order in which items were added.
		return new ArrayList<>(result);
	}
}
