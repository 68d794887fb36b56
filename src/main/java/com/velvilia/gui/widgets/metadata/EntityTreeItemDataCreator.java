/*
 * Builds the entity rows for one tree level by merging two sources. The first is the existing
 * ContentMetaData, grouped by entity id. The second is the entity identifiers that the entity
 * model offers for the plugin config tag under the nearest enclosing entity row. Model order comes
 * first, with each model id replaced by the matching metadata row when one exists. Metadata rows
 * whose ids the model does not know are appended after them.
 */
package com.velvilia.gui.widgets.metadata;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.ison.IsonMissingThingException;
import com.velvilia.utils.ison.IsonUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.viewers.TreeViewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class EntityTreeItemDataCreator {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private EntityTreeItemDataCreator() {
	}

	public static EntityTreeItemData[] fromContentMetaData(TreeViewer treeViewer, Optional<TreeItemData> parent,
			ContentMetaDataComposite.Input contentMetaDataCompositeInput, List<ContentMetaData> metadatas) {

		List<EntityTreeItemData> fromMetadatas = getFromMetadatas(treeViewer, parent, contentMetaDataCompositeInput,
				metadatas);
		List<EntityTreeItemData> fromEntityModel = getFromEntityModel(treeViewer, parent,
				contentMetaDataCompositeInput);

		// Merge EntityTreeItemData from metadatas and EntityTreeItemData from EntityModel
		// If EntityTreeItemData from EntityModel exists already EntityData in metadatas
		// use EntityData from metadatas instead of EntityData from EntityModel
		List<EntityTreeItemData> result = new LinkedList<>();
		for (EntityTreeItemData itemFromEntityModel : fromEntityModel) {

			// Ids are unique within fromMetadatas because of the grouping, so at most one row
			// matches. For example, model [A, B] and metadata {B, C} give [A (empty), B (with
			// metadata), C].
			Optional<EntityTreeItemData> itemFromMetadata = fromMetadatas.stream()
					.filter(item -> itemFromEntityModel.getEntityMetadataId().equals(item.getEntityMetadataId()))
					.findAny();
			if (itemFromMetadata.isPresent()) {
				result.add(itemFromMetadata.get());
				// Matched rows are removed so the append below adds only the unmatched leftovers.
				fromMetadatas.remove(itemFromMetadata.get());
			} else {
				result.add(itemFromEntityModel);
			}
		}

		// The leftovers come from a groupingBy map, so their relative order is unspecified.
		result.addAll(fromMetadatas);

		return result.toArray(new EntityTreeItemData[0]);
	}

	private static List<EntityTreeItemData> getFromMetadatas(TreeViewer treeViewer, Optional<TreeItemData> parent,
			ContentMetaDataComposite.Input contentMetaDataCompositeInput, List<ContentMetaData> metadatas) {
		// groupingBy throws a NullPointerException if any entry's entity id is null.
		Map<String, List<ContentMetaData>> metadatasByIdMap = metadatas.stream()
				.collect(Collectors.groupingBy(ContentMetaData::getEntityContentMetaDataId, Collectors.toList()));

		return metadatasByIdMap.entrySet().stream()
				.map(entry -> new EntityTreeItemData(treeViewer, parent, contentMetaDataCompositeInput,
						entry.getValue(), entry.getKey()))
				.collect(Collectors.toList());

	}

	private static List<EntityTreeItemData> getFromEntityModel(TreeViewer treeViewer, Optional<TreeItemData> parent,
			ContentMetaDataComposite.Input contentMetaDataCompositeInput) {

		try {
			// Without a tag, no model lookup happens and only rows from existing metadata appear.
			if (!contentMetaDataCompositeInput.pluginConfigTag.isPresent()) {
				return Collections.emptyList();
			}

			// The enclosing entity id scopes the model lookup; it is empty at the root level.
			Optional<String> parentMetadataId = getParentMetadataId(parent);

			EntityModel entityModel = IsonUtils
					.getEntityModel4CometConfig(contentMetaDataCompositeInput.cometPageTemplateIsonFileInfo);
			return IsonUtils.getMetaDataByTag(contentMetaDataCompositeInput.pluginConfigTag.get(), entityModel,
					parentMetadataId).stream().map(Entity::getIdentifier)
					.map(entityMetadataIdentifier -> new EntityTreeItemData(treeViewer, parent,
							contentMetaDataCompositeInput, Collections.emptyList(), entityMetadataIdentifier))
					.collect(Collectors.toList());
		} catch (CreateCometServer4ApiException | IsonClientNotConnectedException | DocumentManagerException
				| ProjectPropertyFileException | WebServiceFaultException | JAXBException | IsonFileNotExist
				| IsonMissingThingException e) {
			// Any lookup failure is logged and shown in a dialog. An empty list is then returned,
			// so only metadata rows remain.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			IsonDialogs.showException(e);
		}

		return Collections.emptyList();
	}

	// get parent metadata which is EntityTreeItemData
	// the parent of the EntityTreeItemData could be parent
	// or in case parent is a ValueTreeItemData the parent of the parent
	private static Optional<String> getParentMetadataId(Optional<TreeItemData> parent) {
		// Walks upward until it reaches an entity row. For example, a value row whose parent is
		// entity row X yields X's id; with no entity ancestor the result is empty.
		while (parent.isPresent()) {
			if (parent.get() instanceof EntityTreeItemData) {
				return Optional.of(parent.get().getMetadata());
			} else {
				parent = parent.get().getParent();
			}
		}

		return Optional.empty();
	}
}
