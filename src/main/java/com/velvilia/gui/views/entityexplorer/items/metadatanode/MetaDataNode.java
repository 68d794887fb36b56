/*
 * Abstract base for explorer folders that each show one category of entity meta data. Subclasses
 * supply only a PluginConfigTag. getChildren asks IsonUtils for the root meta data of this node's
 * entity model that carry that tag, and wraps each one in a HierarchicallyEntityMetaDataItem. The
 * decorator applies the same tag to the folder's listed file infos. It keeps only files whose
 * local entity config carries the tag.
 */
package com.velvilia.gui.views.entityexplorer.items.metadatanode;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.views.entityexplorer.items.EntityNode;
import com.velvilia.gui.views.entityexplorer.items.HierarchicallyEntityMetaDataItem;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.pubserver.config.PluginConfigTag;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityContentMetaData;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.eclipse.Decorators;
import com.velvilia.utils.ison.IsonUtils;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.Images;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This node lists the entity meta data carrying the node's plugin config tag.
 */
abstract class MetaDataNode extends EntityNode {

	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Every child item built by createIsonItem uses this one icon.
	 */
	private final static String ICON_OF_CHILD = "icons/pending16/file_pending.gif";

	public MetaDataNode(IsonItem parent, IsonFileInfo isonFileInfo, EntityModel model,
			Images.IsonImageID imageName) {
		super(parent, isonFileInfo, model, imageName);
	}

	@Override
	public IsonItem[] getChildren() {
		// Children keep the order of the list returned by IsonUtils.
		List<IsonItem> children = new ArrayList<IsonItem>();

		List<EntityContentMetaData> rootMetaDataByTag = IsonUtils.getRootMetaDataByTag(getPluginConfigTag(),
				getEntityModel());

		for (EntityContentMetaData entity : rootMetaDataByTag) {
			children.add(createIsonItem(entity));
		}
		return children.toArray(new IsonItem[children.size()]);
	}

	private IsonItem createIsonItem(EntityContentMetaData entityContentMetaData) {
		String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(entityContentMetaData);
		// The file info comes from getSharedInstance, built from the generated file name, the
		// repository path and this node's Eclipse project name.
		IsonFileInfo childIsonFileInfo = IsonFileInfo.getSharedInstance(
				PubserverPathUtils.generateEntityFileName(entityContentMetaData),
				repositoryPath, getIsonFileInfo().getEclipseProjectName());
		// Marks the child's config type as entity, so it is handled as an entity config.
		childIsonFileInfo.setConfigType(PubserverConstants.CONFIG_FILE_TYPES.ENTITY.label);
		HierarchicallyEntityMetaDataItem item = new HierarchicallyEntityMetaDataItem(this, childIsonFileInfo,
				entityContentMetaData, ICON_OF_CHILD);
		// The name set here replaces the one from construction with a label generated from the
		// meta data.
		item.setName(Decorators.generateLabel4Entity(entityContentMetaData));

		return item;
	}

	@Override
	protected void onRefresh(TreeItem item) {
	}

	@Override
	public boolean hasChildren() {
		// Always true, so an expand arrow appears before any meta data is fetched.
		return true;
	}

	/**
	 * Subclasses return their category tag; getChildren and the decorator both filter on it.
	 */
	public abstract PluginConfigTag getPluginConfigTag();

	@Override
	public IsonFolderItemDecorator<MetaDataNode> getDecorator() {
		// A new decorator is built on every call; isonItem inside it refers to the decorated
		// MetaDataNode.
		return new IsonFolderItemDecorator<MetaDataNode>() {

			@Override
			protected List<IsonFileInfo> getIsonFileInfos(IsonClientApi api, IsonFolderInfo isonFolderInfo)
					throws SQLException, IsonClientApi.NoServerException {
				// The tag string is read once and then compared against every file in the loop
				// below.
				String pluginConfigTag = isonItem.getPluginConfigTag().getTag();
				// The list from super is filtered in place by removeIf, so it must be mutable.
				List<IsonFileInfo> isonFileInfos = super.getIsonFileInfos(api, isonFolderInfo);
				// keep only entities tagged with this node's plugin config tag
				isonFileInfos.removeIf(isonFileInfo -> {
					try {
						// This loads the entity config of every listed file, so the cost grows
						// with the folder size. The listed files are changed local copies, so the
						// local file is read: asking the server from this background thread could
						// meet a check-in halfway and ask the user about a conflict that is none.
						Entity entity = (Entity) PluginConfigType.ENTITY.getCustomConfig(FileUtils.loadTextFromFile(isonFileInfo.getFile()));
						// Returning true removes the file. For example, with tag "planning", an
						// entity tagged ["planning"] is kept and one tagged ["layout"] is dropped.
						return !entity.getTags().contains(pluginConfigTag);
					} catch (WrongTypeOfConfigException | JAXBException | IOException | IsonNoCustomConfigException e) {

						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						// A file that cannot be read or parsed as an entity is logged and dropped,
						// so one bad file does not break the whole list.
						return true;
					}
				});

				return isonFileInfos;
			}

		};
	}
}
