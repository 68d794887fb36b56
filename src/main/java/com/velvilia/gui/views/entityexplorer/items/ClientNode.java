/*
 * A tree folder node for one client of a project, whose children are that client's entity models
 * read from the server. getChildren fetches the client's list of model config files and loads each
 * model on its own thread into an EntityModelNode. It waits on a shared Counter until every thread
 * has reported, then returns the nodes sorted by name, ignoring case. The context menu puts two
 * new-model wizard items and two XML search items ahead of the inherited entries. Both wizards
 * receive the client's existing models, may open the created model in the editor, and then refresh
 * this node.
 */
package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.entitymodeleditor.EntityModelEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByRegexAsPluginConfigItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByTimeAsPluginConfigItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.entitymodel.NewEntityModelWizard;
import com.velvilia.gui.wizards.entitymodeloutofconnection.NewEntityModelOutOfConnectionWizard;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.DocumentLock;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.Counter;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.Decorators;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientNode extends IsonFolderItem {
	/**
	 * Icon given to every EntityModelNode created in getChildren.
	 */
	private static final String ICONS_RELTOPICS = "icons/reltopics_co.gif"; //$NON-NLS-1$
	/**
	 * Icon passed to the superclass for this client node itself.
	 */
	private static final String ICONS_FOLDER_PENDING = "icons/folder_pending.gif"; //$NON-NLS-1$

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public ClientNode(IsonItem parent, IsonFolderInfo isonFolderInfo) {
		super(parent, isonFolderInfo, ICONS_FOLDER_PENDING);
	}

	/**
	 * Builds the items on each call and hands them to ArrayUtils.join before the superclass's own
	 * menu items.
	 */
	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		AbstractIsonPopupItem newModelItem = createNewEntityModelItem();
		AbstractIsonPopupItem newModelOutOfConnectionItem = createNewEntityModelOutOfConnectionItem();
		
		// The two search items come from getInstance, while the two wizard items are new anonymous
		// objects on every call.
		AbstractIsonPopupItem searchXmlItem = SearchXmlByRegexAsPluginConfigItem.getInstance();
		AbstractIsonPopupItem recentXmlsItem = SearchXmlByTimeAsPluginConfigItem.getInstance();
		
		AbstractIsonPopupItem[] popupItems = new AbstractIsonPopupItem[] {
			newModelItem,
			newModelOutOfConnectionItem,
			searchXmlItem,
			recentXmlsItem
		};

		return ArrayUtils.join(popupItems, super.getMenuItems());
	}

	/**
	 * Menu item in the NEW category at position 1. It is always enabled, is also offered for
	 * multi-selection, and runs newEntityModel on the entry's tree item.
	 */
	private AbstractIsonPopupItem createNewEntityModelItem() {
		return new IsonSinglePopupItem<ClientNode, IsonFolderInfo>() {
			@Override
			public String getLabel() {
				return "New entity model..."; //$NON-NLS-1$
			}
	
			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<ClientNode, IsonFolderInfo> entry) {
				newEntityModel(parent, entry.treeItem);
			}
			
			@Override
			public String getImage() {
				return "icons/newfolder_wiz.gif"; //$NON-NLS-1$
			}
	
			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}
			
			@Override
			public boolean isEnabled(IsonPopupItemEntry<ClientNode, IsonFolderInfo> entry) {
				return true;
			}
	
			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.NEW;
			}
	
			@Override
			public int getPosition() {
				return 1;
			}
		};
	}
	/**
	 * Has the same settings as the plain new-model item, including position 1 in NEW, but its
	 * action runs newEntityModelOutOfConnection instead.
	 */
	private AbstractIsonPopupItem createNewEntityModelOutOfConnectionItem() {
		return new IsonSinglePopupItem<ClientNode, IsonFolderInfo>() {
			@Override
			public String getLabel() {
				return "New entity model out of PublishigHubDB..."; //$NON-NLS-1$
			}
	
			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<ClientNode, IsonFolderInfo> entry) {
				newEntityModelOutOfConnection(parent, entry.treeItem);
			}
			
			@Override
			public String getImage() {
				return "icons/newfolder_wiz.gif"; //$NON-NLS-1$
			}
	
			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}
			
			@Override
			public boolean isEnabled(IsonPopupItemEntry<ClientNode, IsonFolderInfo> entry) {
				return true;
			}
	
			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.NEW;
			}
	
			@Override
			public int getPosition() {
				return 1;
			}
		};
	}	

	/**
	 * Answers true without contacting the server, so the children are only fetched once
	 * getChildren is called, and the list may still turn out empty.
	 */
	@Override
	public boolean hasChildren() {
		return true;
	}

	@Override
	protected void onRefresh(TreeItem item) {
	}

	@Override
	public IsonItem[] getChildren() {
		String eclipseProjectName = getIsonFolderInfo().getEclipseProjectName();

		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
			// One ConfigFileProperties per model of this client; the size of this list becomes the
			// Counter's target.
			List<ConfigFileProperties> modelConfigFiles = cometServer4Api.getClient()
					.getEntityModels(getIsonFolderInfo().getClientName());

			// Models are loaded in parallel, one thread per model; the counter tracks finished threads
			final List<IsonItem> children = Collections.synchronizedList(new ArrayList<IsonItem>());
			// The counter is labelled with the node name and project. For example, three config
			// files give a target of 3, reached once all three threads have incremented.
			final Counter counter = new Counter(getName() + "|" + eclipseProjectName, modelConfigFiles.size());

			for (final ConfigFileProperties configFileProperties : modelConfigFiles) {
				Thread modelThread = new Thread(new Runnable() {
					@Override
					public void run() {
						EntityModel model = null;
						try {
							// Each thread makes its own getEntityModel call through the one client
							// object shared by all threads.
							model = cometServer4Api.getClient().getEntityModel(getIsonFolderInfo().getClientName(),
									configFileProperties.getFilename());
							String repositoryPath = configFileProperties.getPath();
							// The file-info record is obtained by the generated file name,
							// repository path and project name. The setters below then fill in its
							// revision, client, lock state and config type.
							IsonFileInfo childIsonFileInfo = IsonFileInfo.getSharedInstance(
									PubserverPathUtils.generateEntityModelFileName(model), repositoryPath, eclipseProjectName);

							DocumentLock documentLockInfo = configFileProperties.getLock();

							childIsonFileInfo.setRevision(configFileProperties.getRevision());
							childIsonFileInfo.setClientName(getIsonFolderInfo().getClientName());
							childIsonFileInfo.refreshLockInfo(documentLockInfo);
							childIsonFileInfo.setConfigType(PubserverConstants.CONFIG_FILE_TYPES.ENTITY_MODEL.label);

							EntityModelNode modelNode = new EntityModelNode(ClientNode.this, childIsonFileInfo, model,
									ICONS_RELTOPICS);
							// This label replaces the node's default name, and it is the value the
							// final sort compares.
							modelNode.setName(Decorators.generateLabel4EntityModel(model));
							
							children.add(modelNode);
							// The increment comes after the add, so once the target is reached
							// every successfully built node is already in the list.
							counter.increment();
						} catch (Exception e) {
							logger.error("Caught error: ", e); //$NON-NLS-1$
							IsonDialogs.showError(
									Messages.EntityModelViewContentProvider_ErrorOpeningProjectTitle,
									String.format(
											Messages.EntityModelViewContentProvider_ErrorGettingFileForProjectAndClient,
											configFileProperties.getFilename(), eclipseProjectName,
											getIsonFolderInfo().getClientName(), e.getMessage()));
							counter.increment();
						}
					}

				});
				// The threads are never joined; completion is detected only through the counter.
				modelThread.start();
			}
			// Polls on the calling thread every 10 ms until each model thread has counted itself.
			// An interrupt is logged and the loop keeps waiting.
			while (!counter.isMaxCountReached()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}

			// The snapshot is taken only after all threads have reported, so no further adds can
			// race with it.
			IsonItem[] result = children.toArray(new IsonItem[children.size()]);
			// Thread finishing order does not matter because the result is sorted by lower-cased
			// name. For example, "beta" and "Alpha" come out as Alpha, beta.
			Arrays.sort(result, new Comparator<IsonItem>() {
				@Override
				public int compare(IsonItem item1, IsonItem item2) {
					return item1.getName().toLowerCase().compareTo(item2.getName().toLowerCase());
				}
			});
			return result;
		} catch (IsonClientNotConnectedException e) {
			logger.error("Caught error: ", e); //$NON-NLS-1$
			IsonDialogs.showError(
					Messages.EntityModelViewContentProvider_ErrorOpeningProjectTitle,
					String.format(Messages.EntityModelViewContentProvider_ErrorNoModelsForProjectAndClient,
							eclipseProjectName, getIsonFolderInfo().getClientName(), e.getMessage()));
		} catch (WebServiceFaultException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (DocumentManagerException | ProjectPropertyFileException e) {		
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (CreateCometServer4ApiException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		// Reached only after one of the caught exceptions, so the caller gets null rather than an
		// empty array.
		return null;
	}

	/**
	 * Loads each model of the client one after another. A model that does not exist, or fails on
	 * connection, is logged and skipped. If the list call itself fails, the models gathered so far
	 * are returned, so the result can be empty but is not null.
	 */
	private List<EntityModel> findKnownEntityModels(CometServer4Api cometServer4Api) {
		List<EntityModel> knownEntityModels = new ArrayList<EntityModel>();
		try {
			List<ConfigFileProperties> modelConfigFiles = cometServer4Api.getClient()
					.getEntityModels(getIsonFolderInfo().getClientName());
			for (ConfigFileProperties configFileProperty : modelConfigFiles) {
				EntityModel model = null;
				try {
					model = cometServer4Api.getClient().getEntityModel(getIsonFolderInfo().getClientName(),
							configFileProperty.getFilename());
					knownEntityModels.add(model);
				} catch (IsonFileNotExist e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				} catch (IsonClientNotConnectedException e) {
					logger.error("Caught error: ", e); //$NON-NLS-1$
				}
			}
		} catch (IsonClientNotConnectedException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (WebServiceFaultException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (DocumentManagerException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		return knownEntityModels;
	}

	@Override
	public IsonFolderItemDecorator<ClientNode> getDecorator() {
		return new IsonFolderItemDecorator<ClientNode>();
	}

	/**
	 * open() blocks until the wizard closes. The new model's path is computed, the editor
	 * optionally opened and this node refreshed only when the user confirms with OK.
	 */
	private void newEntityModel(IsonTree isonTree, TreeItem treeItem) {
		try {
			String eclipseProjectName = getIsonFolderInfo().getEclipseProjectName();
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);

			List<EntityModel> knownEntityModels = findKnownEntityModels(cometServer4Api);

			NewEntityModelWizard newModelWizard = new NewEntityModelWizard(knownEntityModels, getIsonFolderInfo());
			WizardDialog modelWizardDialog = new WizardDialog(
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), newModelWizard);

			int dialogResult = modelWizardDialog.open();
			if (dialogResult == Window.OK) {
				EntityModel newModel = newModelWizard.getModel();
				String repositoryPath = PubserverPathUtils.generateEntityModelRepositoryPath(newModel);
				// The client name comes from the new model's own client label, not from this
				// node's folder info.
				if (newModelWizard.isForOpen()) {
					IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(newModel.getLabel(), repositoryPath,
							eclipseProjectName);
					isonFileInfo.setClientName(newModel.getClient().getLabel());
					EntityModelEditor.open(newModel, isonFileInfo, true);
				}
				// Refreshes even when the editor was not opened, so the new model appears under
				// this client.
				refresh(treeItem, isonTree);
			}
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}

	/**
	 * Follows the same flow as newEntityModel, differing only in the wizard class it runs.
	 */
	private void newEntityModelOutOfConnection(IsonTree isonTree, TreeItem treeItem) {
		try {
			String eclipseProjectName = getIsonFolderInfo().getEclipseProjectName();
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);

			List<EntityModel> knownEntityModels = findKnownEntityModels(cometServer4Api);

			NewEntityModelOutOfConnectionWizard newModelWizard = new NewEntityModelOutOfConnectionWizard(knownEntityModels, getIsonFolderInfo());
			WizardDialog modelWizardDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), newModelWizard);

			int dialogResult = modelWizardDialog.open();
			if (dialogResult == Window.OK) {
				EntityModel newModel = newModelWizard.getModel();
				String repositoryPath = PubserverPathUtils.generateEntityModelRepositoryPath(newModel);
				if (newModelWizard.isForOpen()) {
					IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(newModel.getLabel(), repositoryPath, eclipseProjectName);
					isonFileInfo.setClientName(newModel.getClient().getLabel());
					EntityModelEditor.open(newModel, isonFileInfo, true);
				}
				refresh(treeItem, isonTree);
			}
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}
}
