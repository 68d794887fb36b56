/*
 * Represents one entity configuration file as a node in the entity explorer tree and builds the
 * context menu for it. Plain "add" entries run a wizard on the entity and then call saveChanges,
 * which writes the entity back to the node's local file as XML. "Add new" entries first check out
 * the relevant entity config on the server, mark it EDITED in ConfigStatusCache, run a wizard and
 * then refresh the tree from the enclosing EntityModelNode. The delete entry starts a background
 * Job that gathers dependent configurations and then opens DeleteEntityDialog on the UI thread.
 * Every entry defined here is enabled only when no editor is open on the node's file and the
 * server reports the file UNLOCKED.
 */
package com.velvilia.gui.views.entityexplorer.items;

import static com.velvilia.gui.views.entityexplorer.items.ConfigFilePropertiesDeleteCreators.createCometPlaceholders;
import static com.velvilia.gui.views.entityexplorer.items.ConfigFilePropertiesDeleteCreators.createCometTableInsertMethods;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.isonclientapi.IsonClientApi.NoServerException;
import com.velvilia.api.isonclientapi.IsonDataBase.LOCK_STATE;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.DeleteEntityDialog;
import com.velvilia.gui.dialogs.deleteentity.model.ConfigFilePropertiesDelete;
import com.velvilia.gui.dialogs.deleteentity.model.ConfigFilePropertiesDelete.MANDATORY;
import com.velvilia.gui.editors.entityeditor.EntityEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByRegexAsPluginConfigItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByTimeAsPluginConfigItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFileWithIdItemDecorator;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.entities.addnewsubentity.AddNewContentEntityWizard;
import com.velvilia.gui.wizards.entities.addnewsubentity.AddNewContentMetaDataEntityWizard;
import com.velvilia.gui.wizards.entities.addnewsubentity.AddNewCordsEntityWizard;
import com.velvilia.gui.wizards.entities.addnewsubentity.AddNewSubentitiesEntityWizard;
import com.velvilia.gui.wizards.entities.addsubentity.AddContentEntityWizard;
import com.velvilia.gui.wizards.entities.addsubentity.AddContentMetaDataEntityWizard;
import com.velvilia.gui.wizards.entities.addsubentity.AddCordsEntityWizard;
import com.velvilia.gui.wizards.entities.addsubentity.AddSubentitiesEntityWizard;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityContentMetaData;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonBaseSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.Decorators;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverGetters;
import com.velvilia.utils.pubserver.PubserverLockException;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.pubserver.PubserverProjectUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EntityItem extends IsonItemWithDecoratorInfo {

	/**
	 * Shared by the static nested menu classes below through EntityItem.logger. lookupClass()
	 * resolves to EntityItem, so all entries log under that name.
	 */
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Icon path returned by every AddEntityMenuItemBase entry.
	 */
	static final String IMAGE_ADD_OBJECT = "icons/add_obj.gif"; //$NON-NLS-1$

	/**
	 * Icon path returned by every AddNewEntityMenuItemBase entry.
	 */
	static final String IMAGE_NEW_CONNECTION = "icons/new_con.gif"; //$NON-NLS-1$

	/**
	 * Icon path returned by the delete entry.
	 */
	static final String IMAGE_DELETE_OBJ = "icons/delete_obj.gif"; //$NON-NLS-1$

	/**
	 * Read by open, getID, the decorator and every menu action through getEntity. Replace it only
	 * through setEntity, so that the tree label stays in step with it.
	 */
	protected Entity entity;

	public EntityItem(IsonItem parent, IsonFileInfo isonFileInfo, Entity entity, String imageName) {
		super(parent, isonFileInfo, imageName);
		this.entity = entity;
	}

	/**
	 * Builds a fresh array of entries on each call, with the superclass entries first. The delete,
	 * content meta data and XML search entries are always present. The subentity, content and cord
	 * entries are added only for an EntityBucket, because their actions cast the entity to
	 * EntityBucket.
	 */
	@Override
	public AbstractIsonPopupItem[] getMenuItems() {

		AbstractIsonPopupItem deleteItem = createDeleteItem();

		AbstractIsonPopupItem addContentMetaData = createAddContentMetaDataItem();
		AbstractIsonPopupItem addNewContentMetaData = createAddNewContentMetaDataItem();

		// The two search entries are shared singletons, unlike the other entries, which are
		// created anew on every call.
		AbstractIsonPopupItem searchXmlItem = SearchXmlByRegexAsPluginConfigItem.getInstance();
		AbstractIsonPopupItem recentXmlsItem = SearchXmlByTimeAsPluginConfigItem.getInstance();

		AbstractIsonPopupItem[] menuItems = { deleteItem, addContentMetaData, addNewContentMetaData, searchXmlItem,
				recentXmlsItem };

		if (this.getEntity() instanceof EntityBucket) {
			AbstractIsonPopupItem addSubentityItem = createAddSubentityItem();
			AbstractIsonPopupItem addNewSubentityItem = createAddNewSubentityItem();
			AbstractIsonPopupItem addContentItem = createAddContentItem();
			AbstractIsonPopupItem addNewContentItem = createAddNewContentItem();
			AbstractIsonPopupItem addCordItem = createAddCordsItem();
			AbstractIsonPopupItem addNewCordItem = createAddNewCordsItem();

			AbstractIsonPopupItem[] entityBucketMenuItems = { addNewSubentityItem, addNewContentItem, addNewCordItem,
					addSubentityItem, addContentItem, addCordItem, deleteItem };

			// Appends the bucket-only entries after the common ones. Where each entry is shown
			// still depends on its category and position.
			menuItems = ArrayUtils.join(new AbstractIsonPopupItem[][] { menuItems, entityBucketMenuItems });
		}

		return ArrayUtils.join(new AbstractIsonPopupItem[][] { super.getMenuItems(), menuItems });
	}

	@Override
	protected void open(boolean editable) {
		EntityEditor.open(entity, getIsonFileInfo(), editable);
	}

	public Entity getEntity() {
		return entity;
	}

	/**
	 * Climbs getParentItem() from this node until it reaches an EntityModelNode. It returns null
	 * when no ancestor is one, for example on a detached node. This node itself counts if it is an
	 * EntityModelNode.
	 */
	public EntityModelNode getEntityModelNode() {
		IsonItem item = this;
		while (item != null && !(item instanceof EntityModelNode)) {
			item = item.getParentItem();
		}
		if (item == null) {
			return null;
		}
		return (EntityModelNode) item;
	}

	/**
	 * Uses the same upward walk as getEntityModelNode but returns that node's EntityModel. It is
	 * null when no EntityModelNode ancestor exists, and the add-new wizards receive this value as
	 * their model.
	 */
	public EntityModel getEntityModel() {
		IsonItem item = this;
		while (item != null && !(item instanceof EntityModelNode)) {
			item = item.getParentItem();
		}
		if (item == null) {
			return null;
		}
		return ((EntityModelNode) item).getEntityModel();
	}

	/**
	 * Recomputes the display name from the new entity, so a changed identifier or label shows in
	 * the tree.
	 */
	public void setEntity(Entity entity) {
		this.entity = entity;
		setName(Decorators.generateLabel4Entity(entity));
	}

	/**
	 * Base class for the entries that attach existing entities. Each subclass supplies a label, a
	 * position within the ADD category and a wizard, and calls saveChanges only when the wizard
	 * ends with OK.
	 */
	private static abstract class AddEntityMenuItemBase //
			extends IsonSinglePopupItem<EntityItem, IsonFileInfo> {

		@Override
		public String getImage() {
			return IMAGE_ADD_OBJECT;
		}

		/**
		 * Enabled only if no editor reference opens this node's file and the server lock state is
		 * exactly UNLOCKED. Any state other than UNLOCKED disables the entry. A database or server
		 * lookup failure is logged and also disables it rather than propagating.
		 */
		@Override
		public boolean isEnabled(IsonPopupItemEntry<EntityItem, IsonFileInfo> entry) {
			if (!Editors.findIsonEditorReferencesOpeningFile(entry.isonItem.getIsonFileInfo(), false).isEmpty()) {
				return false;
			}
			try {
				IsonClientApi isonClientApi = IsonClientApi.getApi(entry.isonItem.getEclipseProjectName());
				LOCK_STATE lockState = isonClientApi.getLockState(entry.isonItem.getIsonFileInfo().getRepositoryPath());
				return lockState == LOCK_STATE.UNLOCKED;
			} catch (SQLException | NoServerException e) {
				EntityItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				return false;
			}
		}

		@Override
		public boolean showWhenMultiSelect() {
			return false;
		}

		@Override
		public IsonPopupItemCategory getCategory() {
			return IsonPopupItemCategory.ADD;
		}
	}

	/**
	 * Base class for the entries that create new entities, grouped under the NEW category. Its
	 * enablement check is stricter than the add base, as described on isEnabled.
	 */
	private static abstract class AddNewEntityMenuItemBase //
			extends IsonSinglePopupItem<EntityItem, IsonFileInfo> {

		@Override
		public String getImage() {
			return IMAGE_NEW_CONNECTION;
		}

		/**
		 * Besides the add rules, the enclosing EntityModelNode must exist and its own file must
		 * also be UNLOCKED, because the wizards are handed that model. The check short-circuits: a
		 * locked entity file returns false before the model's lock state is queried.
		 */
		@Override
		public boolean isEnabled(IsonPopupItemEntry<EntityItem, IsonFileInfo> entry) {
			if (!Editors.findIsonEditorReferencesOpeningFile(entry.isonItem.getIsonFileInfo(), false).isEmpty()) {
				return false;
			}
			try {
				IsonClientApi isonClientApi = IsonClientApi.getApi(entry.isonItem.getEclipseProjectName());
				LOCK_STATE lockState = isonClientApi.getLockState(entry.isonItem.getIsonFileInfo().getRepositoryPath());
				if (lockState != LOCK_STATE.UNLOCKED) {
					return false;
				}
				EntityModelNode entityModelNode = entry.isonItem.getEntityModelNode();
				if (entityModelNode == null) {
					return false;
				}
				lockState = isonClientApi
						.getLockState(entityModelNode.getIsonFileInfo().getRepositoryPath());
				return lockState == LOCK_STATE.UNLOCKED;
			} catch (SQLException | NoServerException e) {
				EntityItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				return false;
			}
		}

		@Override
		public boolean showWhenMultiSelect() {
			return false;
		}

		@Override
		public IsonPopupItemCategory getCategory() {
			return IsonPopupItemCategory.NEW;
		}
	}

	/**
	 * The wizard receives this node's file info, project and entity. Only when it returns OK does
	 * saveChanges serialize whatever state the entity object now holds into the local file.
	 */
	private static AbstractIsonPopupItem createAddSubentityItem() {
		return new AddEntityMenuItemBase() {
			@Override
			public String getLabel() {
				return "Add subentity";
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<EntityItem, IsonFileInfo> entry) {
				EntityItem isonItem = entry.isonItem;
				String eclipseProjectName = isonItem.getEclipseProjectName();
				try {
					Wizard wizard = new AddSubentitiesEntityWizard(entry.isonInfo, eclipseProjectName,
							(EntityBucket) isonItem.getEntity(), true);

					wizard.getStartingPage();

					WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);
					// Cancelling leaves both the entity file and the config status untouched.
					if (wd.open() == WizardDialog.OK) {
						isonItem.saveChanges();
					}
				} catch (Exception e) {
					EntityItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
			}

			@Override
			public int getPosition() {
				return 1;
			}
		};
	}

	/**
	 * Same flow as the subentity entry, with AddContentEntityWizard working on the bucket.
	 */
	private static AbstractIsonPopupItem createAddContentItem() {
		return new AddEntityMenuItemBase() {
			@Override
			public String getLabel() {
				return "Add content entity";
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<EntityItem, IsonFileInfo> entry) {

				EntityItem isonItem = entry.isonItem;
				String eclipseProjectName = isonItem.getEclipseProjectName();
				try {
					Wizard wizard = new AddContentEntityWizard(entry.isonInfo, eclipseProjectName,
							(EntityBucket) isonItem.getEntity(), true);

					wizard.getStartingPage();

					WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);
					if (wd.open() == WizardDialog.OK) {
						isonItem.saveChanges();
					}
				} catch (Exception e) {
					EntityItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
			}

			@Override
			public int getPosition() {
				return 2;
			}
		};
	}

	/**
	 * Same flow as the subentity entry, with AddCordsEntityWizard working on the bucket.
	 */
	private static AbstractIsonPopupItem createAddCordsItem() {
		return new AddEntityMenuItemBase() {
			@Override
			public String getLabel() {
				return "Add cord";
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<EntityItem, IsonFileInfo> entry) {
				EntityItem isonItem = entry.isonItem;
				String eclipseProjectName = isonItem.getEclipseProjectName();

				try {
					Wizard wizard = new AddCordsEntityWizard(entry.isonInfo, eclipseProjectName,
							(EntityBucket) isonItem.getEntity(), true);

					wizard.getStartingPage();

					WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);
					if (wd.open() == WizardDialog.OK) {
						isonItem.saveChanges();
					}
				} catch (Exception e) {
					EntityItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
			}

			@Override
			public int getPosition() {
				return 3;
			}
		};
	}

	/**
	 * Unlike the other add entries, this one takes any Entity without a cast, so it is offered for
	 * non-bucket nodes too. It also refreshes the clicked tree item afterwards.
	 */
	private static AbstractIsonPopupItem createAddContentMetaDataItem() {
		return new AddEntityMenuItemBase() {

			@Override
			public String getLabel() {
				return "Add content meta data";
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<EntityItem, IsonFileInfo> entry) {
				TreeItem treeItem = entry.treeItem;
				EntityItem isonItem = entry.isonItem;
				String eclipseProjectName = isonItem.getEclipseProjectName();
				IsonTree isonTree = parent;
				try {
					Wizard wizard = new AddContentMetaDataEntityWizard(entry.isonInfo, eclipseProjectName,
							isonItem.getEntity(), true);

					wizard.getStartingPage();

					WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);
					if (wd.open() == WizardDialog.OK) {
						isonItem.saveChanges();
					}
					// The refresh runs whether the wizard ended with OK or was cancelled, whenever
					// a tree item was supplied.
					if (treeItem != null) {
						isonItem.refresh(treeItem, isonTree);
					}
				} catch (Exception e) {
					EntityItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
			}

			@Override
			public int getPosition() {
				return 4;
			}
		};
	}

	/**
	 * Checks out the bucket's config on the server before any local change. If the lock fails, the
	 * error is shown and the action stops before the status cache is touched or the wizard opens.
	 */
	private static AbstractIsonPopupItem createAddNewSubentityItem() {
		return new AddNewEntityMenuItemBase() {
			@Override
			public String getLabel() {
				return "Add new subentity";
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<EntityItem, IsonFileInfo> entry) {
				TreeItem treeItem = entry.treeItem;
				EntityItem entityItem = entry.isonItem;
				IsonTree isonTree = parent;

				String eclipseProjectName = entityItem.getEclipseProjectName();
				EntityBucket bucketEntity = (EntityBucket) entityItem.getEntity();

				try {
					String bucketEntityRespositoryPath = PubserverPathUtils
							.generateEntityRepositoryPath(bucketEntity);

					PubserverLocks.checkoutConfig(eclipseProjectName, bucketEntityRespositoryPath);
				} catch (PubserverLockException e) {
					EntityItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
					return;
				}

				// Marks the bucket folder EDITED and repaints the decorators straight after
				// checkout. The mark stays even if the wizard is then cancelled, which reflects
				// the checkout that has already happened.
				ConfigStatusCache.set(makeIsonFolderInfo(eclipseProjectName, bucketEntity),
						ConfigStatusCache.ConfigStatus.EDITED);
				IsonTreeDecorator.refresh();

				// The wizard receives the model found by walking up the tree. That walk may yield
				// null, but isEnabled has already required an EntityModelNode to exist.
				Wizard wizard = new AddNewSubentitiesEntityWizard(eclipseProjectName, entityItem.getEntityModel(),
						(EntityBucket) entityItem.getEntity());
				WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);

				if (wd.open() == WizardDialog.OK) {
					// refresh the tree from the enclosing entity model node downwards
					IsonItem isonItem = entityItem;
					// Climbs the model tree and the SWT tree in lockstep, so the TreeItem stays
					// the widget for the current IsonItem. For example, a node two levels below
					// its EntityModelNode takes two steps in both trees. If either chain runs out
					// first, no refresh happens.
					while (isonItem != null && treeItem != null && !(isonItem instanceof EntityModelNode)) {
						isonItem = isonItem.getParentItem();
						treeItem = treeItem.getParentItem();
					}
					if (isonItem != null && treeItem != null) {
						isonItem.refresh(treeItem, isonTree);
					}
				}

			}

			@Override
			public int getPosition() {
				return 1;
			}
		};
	}

	/**
	 * Same checkout, mark, wizard and refresh sequence as the new subentity entry, using
	 * AddNewContentEntityWizard.
	 */
	private static AbstractIsonPopupItem createAddNewContentItem() {
		return new AddNewEntityMenuItemBase() {
			@Override
			public String getLabel() {
				return "Add new content";
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<EntityItem, IsonFileInfo> entry) {
				TreeItem treeItem = entry.treeItem;
				EntityItem entityItem = entry.isonItem;
				IsonTree isonTree = parent;

				String eclipseProjectName = entityItem.getEclipseProjectName();
				EntityBucket bucketEntity = (EntityBucket) entityItem.getEntity();

				try {
					String bucketEntityRespositoryPath = PubserverPathUtils
							.generateEntityRepositoryPath(bucketEntity);

					PubserverLocks.checkoutConfig(eclipseProjectName, bucketEntityRespositoryPath);
				} catch (PubserverLockException e) {
					EntityItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
					return;
				}

				ConfigStatusCache.set(makeIsonFolderInfo(eclipseProjectName, bucketEntity),
						ConfigStatusCache.ConfigStatus.EDITED);
				IsonTreeDecorator.refresh();

				Wizard wizard = new AddNewContentEntityWizard(eclipseProjectName, entityItem.getEntityModel(),
						bucketEntity);
				WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);

				if (wd.open() == WizardDialog.OK) {
					// refresh the tree from the enclosing entity model node downwards
					IsonItem isonItem = entityItem;
					while (isonItem != null && treeItem != null && !(isonItem instanceof EntityModelNode)) {
						isonItem = isonItem.getParentItem();
						treeItem = treeItem.getParentItem();
					}
					if (isonItem != null && treeItem != null) {
						isonItem.refresh(treeItem, isonTree);
					}
				}

			}

			@Override
			public int getPosition() {
				return 2;
			}
		};
	}

	/**
	 * Same checkout, mark, wizard and refresh sequence as the new subentity entry, using
	 * AddNewCordsEntityWizard.
	 */
	private static AbstractIsonPopupItem createAddNewCordsItem() {
		return new AddNewEntityMenuItemBase() {
			@Override
			public String getLabel() {
				return "Add new cord";
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<EntityItem, IsonFileInfo> entry) {
				TreeItem treeItem = entry.treeItem;
				EntityItem entityItem = entry.isonItem;
				IsonTree isonTree = parent;

				String eclipseProjectName = entityItem.getEclipseProjectName();
				EntityBucket bucketEntity = (EntityBucket) entityItem.getEntity();

				try {
					String bucketEntityRespositoryPath = PubserverPathUtils
							.generateEntityRepositoryPath(bucketEntity);

					PubserverLocks.checkoutConfig(eclipseProjectName, bucketEntityRespositoryPath);
				} catch (PubserverLockException e) {
					EntityItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
					return;
				}

				ConfigStatusCache.set(makeIsonFolderInfo(eclipseProjectName, bucketEntity),
						ConfigStatusCache.ConfigStatus.EDITED);
				IsonTreeDecorator.refresh();

				Wizard wizard = new AddNewCordsEntityWizard(eclipseProjectName, entityItem.getEntityModel(),
						(EntityBucket) entityItem.getEntity());
				WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);

				if (wd.open() == WizardDialog.OK) {
					// refresh the tree from the enclosing entity model node downwards
					IsonItem isonItem = entityItem;
					while (isonItem != null && treeItem != null && !(isonItem instanceof EntityModelNode)) {
						isonItem = isonItem.getParentItem();
						treeItem = treeItem.getParentItem();
					}
					if (isonItem != null && treeItem != null) {
						isonItem.refresh(treeItem, isonTree);
					}
				}

			}

			@Override
			public int getPosition() {
				return 3;
			}
		};
	}

	/**
	 * Checks out this entity's own config path rather than a bucket's, since it works on any
	 * entity type. A lock failure again aborts before the cache or the wizard are touched.
	 */
	private static AbstractIsonPopupItem createAddNewContentMetaDataItem() {
		return new AddNewEntityMenuItemBase() {
			@Override
			public String getLabel() {
				return "Add new content meta data";
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<EntityItem, IsonFileInfo> entry) {
				TreeItem treeItem = entry.treeItem;
				EntityItem entityItem = entry.isonItem;
				IsonTree isonTree = parent;

				String eclipseProjectName = entityItem.getEclipseProjectName();
				Entity entityLocal = entityItem.getEntity();

				try {
					String entityRespositoryPath = PubserverPathUtils.generateEntityRepositoryPath(entityLocal);

					PubserverLocks.checkoutConfig(eclipseProjectName, entityRespositoryPath);
				} catch (PubserverLockException e) {
					EntityItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
					return;
				}

				ConfigStatusCache.set(makeIsonFolderInfo(eclipseProjectName, entityLocal),
						ConfigStatusCache.ConfigStatus.EDITED);
				IsonTreeDecorator.refresh();

				Wizard wizard = new AddNewContentMetaDataEntityWizard(eclipseProjectName,
						entityItem.getEntityModel(), entityItem.getEntity());
				WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);

				// The walk variables start at this node. On cancel they stay there, so the refresh
				// below covers only this node. On OK they climb to the EntityModelNode, so the
				// refresh covers the whole model subtree.
				IsonItem isonItem = entityItem;
				if (wd.open() == WizardDialog.OK) {
					while (isonItem != null && treeItem != null && !(isonItem instanceof EntityModelNode)) {
						isonItem = isonItem.getParentItem();
						treeItem = treeItem.getParentItem();
					}
				}
				if (isonItem != null && treeItem != null) {
					isonItem.refresh(treeItem, isonTree);
				}

			}

			@Override
			public int getPosition() {
				return 4;
			}
		};

	}

	/**
	 * Delete entry in the DELETE category. Its enablement rule matches the add entries: no open
	 * editor and the file UNLOCKED. The actual deletion is left to DeleteEntityDialog; this action
	 * only collects what the dialog should list.
	 */
	private static AbstractIsonPopupItem createDeleteItem() {

		return new IsonSinglePopupItem<EntityItem, IsonFileInfo>() {

			@Override
			public String getLabel() {
				return "Delete Entity";
			}

			@Override
			public String getImage() {
				return IMAGE_DELETE_OBJ;
			}

			@Override
			public boolean isEnabled(IsonPopupItemEntry<EntityItem, IsonFileInfo> entry) {
				if (!Editors.findIsonEditorReferencesOpeningFile(entry.isonItem.getIsonFileInfo(), false).isEmpty()) {
					return false;
				}
				try {
					IsonClientApi isonClientApi = IsonClientApi.getApi(entry.isonItem.getEclipseProjectName());
					LOCK_STATE lockState = isonClientApi
							.getLockState(entry.isonItem.getIsonFileInfo().getRepositoryPath());
					return lockState == LOCK_STATE.UNLOCKED;
				} catch (SQLException | NoServerException e) {
					EntityItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					return false;
				}
			}

			@Override
			public boolean showWhenMultiSelect() {
				return false;
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<EntityItem, IsonFileInfo> entry) {
				EntityItem isonItem = entry.isonItem;

				// Dependency lookup makes server calls, so it runs in a background Job rather than
				// blocking the UI thread.
				Job job = new Job("Delete entity") {

					@Override
					protected IStatus run(IProgressMonitor monitor) {
						monitor.beginTask("Serching for dependencies", 2);

						String eclipseProjectName = isonItem.getEclipseProjectName();

						List<ConfigFilePropertiesDelete<?>> cfps = new ArrayList<>();

						// Each parent entity's server properties are wrapped as an ENTITY_PARENT
						// dependency. A fetch failure for one parent is logged and that parent is
						// left out, so the dialog still opens with the rest.
						List<Entity> parentEntities = PubserverGetters.getParentEntities(isonItem.getEntity());

						if (parentEntities != null) {
							for (Entity parentEntity : parentEntities) {
								String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(parentEntity);
								try {
									ConfigFileProperties cfp = CometServer4ApiUtils.getAPI(eclipseProjectName, true)
											.getClient().getProperties(repositoryPath);
									ConfigFilePropertiesDelete<?> cfpd = new ConfigFilePropertiesDelete<>(
											eclipseProjectName, cfp, //
											parentEntity.getEntityModel().getIdentifier(), //
											parentEntity.getIdentifier(), //
											MANDATORY.ENTITY_PARENT);
									cfps.add(cfpd);
								} catch (IsonClientNotConnectedException | DocumentManagerException
										| CreateCometServer4ApiException | IsonFileNotExist | WebServiceFaultException
										| ProjectPropertyFileException e) {
									EntityItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								}
							}
						}

						List<ConfigFilePropertiesDelete<?>> cometDependencies = new ArrayList<>();

						// Looks up the Comet projects tied to this entity's model, then gathers
						// placeholders and table insert methods referencing the entity across all
						// of them. A null result from either creator is skipped.
						List<CometProject> cometProjects = PubserverProjectUtils.getCometProjects(eclipseProjectName,
								isonItem.getEntity().getEntityModel().getIdentifier());
						for (CometProject cometProject : cometProjects) {
							List<ConfigFilePropertiesDelete<CometPlaceholder>> placeholders = createCometPlaceholders(
									eclipseProjectName, cometProject.getLabel(),
									isonItem.getEntity().getEntityModel().getClient().getLabel(), isonItem.getEntity());
							if (placeholders != null) {
								cometDependencies.addAll(placeholders);
							}
						}

						for (CometProject cometProject : cometProjects) {
							List<ConfigFilePropertiesDelete<CometTableInsertMethod>> tableInsertMethods = createCometTableInsertMethods(
									eclipseProjectName, cometProject.getLabel(),
									isonItem.getEntity().getEntityModel().getClient().getLabel(), isonItem.getEntity());
							if (tableInsertMethods != null) {
								cometDependencies.addAll(tableInsertMethods);
							}
						}

						// For a content meta data entity, its own config properties are also
						// added, tagged ENTITY_PARENT.
						if (isonItem.getEntity() instanceof EntityContentMetaData) {

							Entity contentEntity = isonItem.getEntity();

							String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(contentEntity);
							try {

								ConfigFileProperties cfp = CometServer4ApiUtils.getAPI(eclipseProjectName, true)
										.getClient().getProperties(repositoryPath);
								ConfigFilePropertiesDelete<?> cfpd = new ConfigFilePropertiesDelete<>(eclipseProjectName,
										cfp, //
										contentEntity.getEntityModel().getIdentifier(), //
										contentEntity.getIdentifier(), //
										MANDATORY.ENTITY_PARENT);
								cfps.add(cfpd);
							} catch (IsonClientNotConnectedException | DocumentManagerException
									| CreateCometServer4ApiException | IsonFileNotExist | WebServiceFaultException
									| ProjectPropertyFileException e) {
								EntityItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

							}
						}

						// For a bucket, each non-null child entity's properties are added as
						// ENTITY_CHILD. Failures are logged and skipped, as with parents.
						if (isonItem.getEntity() instanceof EntityBucket) {

							EntityBucket entityBucket = (EntityBucket) isonItem.getEntity();
							List<Entity> childEntities = PubserverGetters.getChildEntities(entityBucket);

							if (childEntities != null) {
								for (Entity childEntity : childEntities) {
									if (childEntity != null) {
										String repositoryPath = PubserverPathUtils
												.generateEntityRepositoryPath(childEntity);
										try {
											ConfigFileProperties cfp = CometServer4ApiUtils
													.getAPI(eclipseProjectName, true).getClient()
													.getProperties(repositoryPath);
											ConfigFilePropertiesDelete<?> cfpd = new ConfigFilePropertiesDelete<>(
													eclipseProjectName, cfp, //
													childEntity.getEntityModel().getIdentifier(), //
													childEntity.getIdentifier(), //
													MANDATORY.ENTITY_CHILD);
											cfps.add(cfpd);
										} catch (IsonClientNotConnectedException | DocumentManagerException
												| CreateCometServer4ApiException | IsonFileNotExist
												| WebServiceFaultException | ProjectPropertyFileException e) {
											EntityItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
										}
									}

								}
							}
						}

						// Final list order: parents, the meta data entity itself, children, Comet
						// placeholders, then Comet table insert methods.
						cfps.addAll(cometDependencies);

						// open the dialog on the UI Thread; otherwise it will be opened on some
						// eclipse "WorkspaceThread"
						Display.getDefault().asyncExec(() -> {
							// The lambda captures cfps, which the job does not modify after
							// asyncExec is called.
							new DeleteEntityDialog(EclipseGetters.getShell(), cfps, isonItem.getEntity(),
									eclipseProjectName).open();
						});

						// Returns right after posting the dialog, so the job reports OK before the
						// user has answered the dialog.
						return Status.OK_STATUS;
					}
				};

				// schedule() returns at once, so executeAction finishes before any dependency has
				// been found.
				job.schedule();
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.DELETE;
			}

			@Override
			public int getPosition() {
				return 4;
			}

		};
	}

	/**
	 * Persists the in-memory entity to this node's local file. It first calls getConfigFromServer
	 * with true; a false result means nothing is written and no error is shown. It then flags the
	 * config as changed on the server, writes the XML, and marks the file CHANGED in the cache.
	 * Database, server, serialization and file errors are logged and reported in a generic error
	 * dialog.
	 */
	private void saveChanges() {
		try {
			IsonClientApi isonClientApi = IsonClientApi.getApi(getEclipseProjectName());

			if (!isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), true)) {
				return;
			}
			isonClientApi.updateConfigChanged(getIsonFileInfo().getRepositoryPath(), true);

			File file = getIsonFileInfo().getFile();
			// Serializes through toPluginConfig, passing the SOAP client's custom config classes
			// to the XML conversion.
			String xmlConfig = getEntity().toPluginConfig().toXML(IsonBaseSOAPClient.getCustomConfigClasses());
			FileUtils.saveTextToFile(file, xmlConfig);
			// Sets the cached status before the decorator refresh, so the repaint shows CHANGED.
			ConfigStatusCache.set(getIsonFileInfo(), ConfigStatusCache.ConfigStatus.CHANGED);
			IsonTreeDecorator.refresh();
		} catch (SQLException | NoServerException | JAXBException | IOException e) {
			EntityItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showError(Messages.Error, Messages.EntityItem_CannotSaveChanges);
		}
	}

	/**
	 * @return the identifier of the entity
	 */
	@Override
	public Object getID() {
		return entity.getIdentifier();
	}

	/**
	 * Builds a folder info holding only the project name and the entity's repository path. It
	 * serves as the ConfigStatusCache key for the EDITED mark the add-new entries set after
	 * checkout.
	 */
	private static IsonFolderInfo makeIsonFolderInfo(String eclipseProjectName, Entity entity) {
		IsonFolderInfo isonFolderInfo = new IsonFolderInfo();
		isonFolderInfo.setEclipseProjectName(eclipseProjectName);
		isonFolderInfo.setRepositoryPath(PubserverPathUtils.generateEntityRepositoryPath(entity));
		return isonFolderInfo;
	}

	/**
	 * Builds a new decorator on each call, and it reads the identifier at decoration time. A later
	 * setEntity is therefore reflected in the label.
	 */
	@Override
	public IsonFileWithIdItemDecorator<EntityItem> getDecorator() {
		return new IsonFileWithIdItemDecorator<EntityItem>() {

			@Override
			protected String getIdentifier() {
				// Uses the same entity identifier that getID returns.
				return isonItem.getEntity().getIdentifier();
			}

		};
	}

}
