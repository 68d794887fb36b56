/*
 * Shows one folder of panel scripts in a Comet configuration project as a tree node. getChildren
 * asks the server for the config files in a folder built from the project name and the node's
 * panel type path, turns each file of a known script type into a PanelItem, and returns them
 * sorted. getMenuItems always offers a New Panel Action entry that runs a wizard and can open the
 * new script in PanelEditor. For the product pool type it also offers Open, Edit, check-in and
 * unlock, and the first two read the config held in productPanelConfigItem. The nested Decorator
 * removes placeholder prefix/postfix configurations from folder listings, and subclasses supply
 * the panel types the wizard offers.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.editors.cometproductpanelconfigeditor.CometProductPanelConfigEditor;
import com.velvilia.gui.editors.paneleditor.PanelEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.cometconfiguration.NewPanelActionWizard;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateInsertScript;
import com.velvilia.pubserver.comet.entity.planner.CometBookScript;
import com.velvilia.pubserver.comet.entity.planner.CometDocumentPlanningScript;
import com.velvilia.pubserver.comet.entity.planner.CometPublishingManagementScript;
import com.velvilia.pubserver.comet.entity.preview.CometPreviewLinkScript;
import com.velvilia.pubserver.comet.entity.preview.CometPreviewPanelScript;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelScript;
import com.velvilia.pubserver.comet.entity.product.CometProductSelectionScript;
import com.velvilia.pubserver.comet.entity.publication.CometPublicationPanelScript;
import com.velvilia.pubserver.comet.entity.setting.CometSettingPanelScript;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.comet.entity.template.CometTemplatePanelScript;
import com.velvilia.pubserver.comet.entity.whiteboard.CometWhiteboardDocumentScript;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PanelNode extends CometConfigurationNode {
	/**
	 * One logger for the class. Its name comes from the class found through the method-handle
	 * lookup, so it stays right if the class is renamed.
	 */
	final static Logger logger = LoggerFactory
			.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * The panel type this node lists, which may be null. getMenuItems and the New wizard allow
	 * null, but getChildren reads its path to build the server folder and so needs a non-null
	 * value.
	 */
	private IPanelType panelType;
	
	/**
	 * Describes one kind of panel. getPath is appended to "custom/" plus the Comet project name to
	 * form the server folder that getChildren lists, and getScriptExampleType names the matching
	 * entry in ScriptExamplesNode.
	 */
	public interface IPanelType {
		String getLabel();
		String getPath();
		ScriptExamplesNode.SCRIPT_TYPE getScriptExampleType();
	}
	
	/**
	 * Keeps the panel type and the file info after the superclass is set up. The menu actions use
	 * both later: the file info is the base path for Open and Edit and the location passed to the
	 * New wizard.
	 */
	public PanelNode(IsonItem parent, IsonFileInfo isonFileInfo, String image,
			IPanelType panelType) {
		super(parent, isonFileInfo, image);

		this.panelType = panelType;
		this.isonFileInfo = isonFileInfo;
		
	}
	/**
	 * The panel types the New Panel Action wizard may choose from. The node's own panelType is
	 * passed beside them as an Optional.
	 */
	public abstract IPanelType[] getPanelTypes();
	
	/**
	 * The folder's file info, set only by the constructor. The menu actions clone it rather than
	 * changing it, so the node's own path stays as it was.
	 */
	private IsonFileInfo isonFileInfo;
	
	/**
	 * Set from outside the class through the setter and null until then. While it or the config
	 * inside it is null, Open and Edit show an error dialog and open nothing.
	 */
	private PanelNodeInDesignDesktopPanels.ProductPanelConfigItem productPanelConfigItem;

	public PanelNodeInDesignDesktopPanels.ProductPanelConfigItem getProductPanelConfigItem() {
		return productPanelConfigItem;
	}

	public void setProductPanelConfigItem(PanelNodeInDesignDesktopPanels.ProductPanelConfigItem productPanelConfigItem) {
		this.productPanelConfigItem = productPanelConfigItem;
	}
	
	/**
	 * Builds three anonymous popup items and returns the superclass's items followed by the ones
	 * that fit this panel type. The items read the node's fields when they run, not when the menu
	 * is built, so later changes to productPanelConfigItem are seen.
	 */
	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		AbstractIsonPopupItem itemNew = new IsonSinglePopupItem<PanelNode, IsonFileInfo>() {

			@Override
			public String getLabel() {
				return "New Panel Action";
			}

			@Override
			protected void executeAction(IsonTree parent,
					IsonPopupItemEntry<PanelNode, IsonFileInfo> entry) {
				// The wizard gets the node's file info as the place to create the script, the
				// panel type wrapped with ofNullable so a null type becomes an empty Optional, and
				// the list of choosable types.
				NewPanelActionWizard wizard = new NewPanelActionWizard(
						isonFileInfo,
						Optional.ofNullable(panelType),
						getPanelTypes()
				);
				wizard.getStartingPage();
				WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);
				int result = wd.open();
				// A cancelled wizard does nothing. The script is opened only when the wizard asks for it.
				if (result == Window.OK) {

					if (wizard.getOpenInEditor()) {
						// The wizard reports the repository path of the script it created. The new
						// script is then fetched from the server by that path, not from the
						// wizard, so the editor shows what the server holds.
						String repositoryPath = wizard.getRepositoryPath();
						try {
							// PanelNode.this is needed because inside the anonymous item a bare
							// call would look first at the item's own members. The second argument
							// to getAPI is the same true flag that getChildren uses.
							IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI(
								PanelNode.this.getEclipseProjectName(), true ).getClient();
							
							String xmlString = client.getConfigFile(repositoryPath);
							// The XML is read as a plain CometScript and not one of the specific
							// script types, so any kind of panel script created by the wizard can
							// be opened.
							CometScript cometScript = PluginConfig.fromXML(xmlString, new Class[] {CometScript.class})
								.getCustomConfig(CometScript.class);
							// A clone of the node's file info, pointed at the new script's path,
							// gives the editor a file info for the new script and leaves the
							// folder's own file info unchanged.
							IsonFileInfo newIsonFileInfo = PanelNode.this.getIsonFileInfo().clone();
							newIsonFileInfo.setRepositoryPath(repositoryPath);
					      
							PanelEditor.open(cometScript, newIsonFileInfo, true, panelType);
						} catch (CreateCometServer4ApiException | 
								IsonClientNotConnectedException
								| com.velvilia.pubserver.document.exception.DocumentManagerException
								| com.velvilia.pubserver.webclient.exception.IsonFileNotExist
								| com.velvilia.pubserver.webclients.ison.WebServiceFaultException
								| ProjectPropertyFileException e) {
							// These failures are logged and shown in a dialog; no editor opens.
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						} catch (JAXBException e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}					
				}
			}

			// Every item built here is shown even when several nodes are selected, and its
			// isEnabled always returns true.
			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}

			@Override
			public boolean isEnabled(
					IsonPopupItemEntry<PanelNode, IsonFileInfo> entry) {
				return true;
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.NEW;
			}

			@Override
			public int getPosition() {
				// The positions 10, 20 and 30 order New, Open and Edit inside their categories.
				return 10;
			}

			@Override
			public String getImage() {
				return "icons/new_con.gif";
			}
		};
		
		AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<PanelNode, IsonFileInfo>() {

			@Override
			public String getLabel() {
				return "Open";
			}

			@Override
			protected void executeAction(IsonTree parent,
					IsonPopupItemEntry<PanelNode, IsonFileInfo> entry) {
				
				// The product panel config is stored in a file named config.xml inside this
				// folder. For a repository path of "custom/demo/pool/" the clone points to
				// "custom/demo/pool/config.xml", so the path is expected to end with a slash.
				IsonFileInfo newIsonFileInfo = isonFileInfo.clone();
				newIsonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "config.xml");
				
				if( getProductPanelConfigItem() != null && 
						getProductPanelConfigItem().getCometProductPanelConfig() != null ) {
					// Open and Edit differ only in the last argument to
					// CometProductPanelConfigEditor.open: Open passes false and Edit passes true.
					CometProductPanelConfigEditor.open( getProductPanelConfigItem().getCometProductPanelConfig(),
							newIsonFileInfo, false);
				}
				else {
					IsonDialogs.showError("Error", "Object cometProductPanelConfig is null");
				}
			}

			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}

			@Override
			public boolean isEnabled(
					IsonPopupItemEntry<PanelNode, IsonFileInfo> entry) {
				return true;
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.OPEN_EDIT;
			}

			@Override
			public int getPosition() {
				return 20;
			}

			@Override
			public String getImage() {
				return "icons/copy.gif";
			}
		};
		
		AbstractIsonPopupItem itemEdit = new IsonSinglePopupItem<PanelNode, IsonFileInfo>() {

			@Override
			public String getLabel() {
				return "Edit Panel Configuration";
			}

			@Override
			protected void executeAction(IsonTree parent,
					IsonPopupItemEntry<PanelNode, IsonFileInfo> entry) {
				
				// Builds the same config.xml path as Open. The clone keeps the node's own file
				// info unchanged.
				IsonFileInfo newIsonFileInfo = isonFileInfo.clone();
				newIsonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "config.xml");
				if( getProductPanelConfigItem() != null && 
						getProductPanelConfigItem().getCometProductPanelConfig() != null ) {
					CometProductPanelConfigEditor.open( getProductPanelConfigItem().getCometProductPanelConfig(), newIsonFileInfo, true);
				}
				else {
					IsonDialogs.showError("Error", "Object cometProductPanelConfig is null");
				}
			}

			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}

			@Override
			public boolean isEnabled(
					IsonPopupItemEntry<PanelNode, IsonFileInfo> entry) {
				return true;
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.OPEN_EDIT;
			}

			@Override
			public int getPosition() {
				return 30;
			}

			@Override
			public String getImage() {
				return "icons/copy.gif";
			}
		};
		
		// Only the product pool type gets Open, Edit, check-in and unlock, because only that type
		// has a product panel config to work on. Every other type, and a null type, gets only New
		// Panel Action.
		if( panelType != null && panelType.equals(PanelNodeInDesignDesktopPanels.PANEL_TYPE.PRODUCT_POOL) ){
			AbstractIsonPopupItem[] placeholderMenu = {
					itemNew,
					itemOpen,
					itemEdit,
					CheckInItem.get(),
					UnlockItem.get()
			};
			// The superclass's items come first and this node's items follow them in the joined
			// array.
			return ArrayUtils.join(super.getMenuItems(), placeholderMenu);
		} else {
			AbstractIsonPopupItem[] placeholderMenu = {
					itemNew
			};
			return ArrayUtils.join(super.getMenuItems(), placeholderMenu);
		}
	}
	
	/**
	 * Lists the panel scripts in this node's server folder as PanelItems, sorted. It returns an
	 * empty array when the API cannot be created or the project properties cannot be read, and an
	 * item is left out whenever its file cannot be read or parsed.
	 */
	@Override
	public IsonItem[] getChildren() {
		try {
			// getAPI may throw CreateCometServer4ApiException or ProjectPropertyFileException;
			// these are caught only at the end of the method, which then returns an empty array.
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);
			List<ConfigFileProperties> files = null;
			try {
				// The folder is "custom/" + Comet project name + panel type path. With the project
				// "demo" and the path "/panels", the listing asks for "custom/demo/panels".
				files = cometServer4Api.getClient().getConfigList(getIsonInfo().getClientName(),
						"com.velvilia.pubserver.comet.config.CometConfiguration",
						"custom/" + getIsonInfo().getCometProjectName() + panelType.getPath());
			} catch (IsonClientNotConnectedException e1) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			} catch (WebServiceFaultException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (DocumentManagerException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
			List<IsonItem> isonItems = new ArrayList<IsonItem>();
			if (files != null) {
				for (ConfigFileProperties file : files) {
					// xmlData starts as null for each file. If fetching fails and no local copy
					// replaces it, null goes to the parser, and any exception from that is caught
					// by the branch's own catch.
					String xmlData = null;
					try {
						// The server text is fetched for every listed file, even for types that no
						// branch below handles. Those files are then skipped without a log entry.
						xmlData = cometServer4Api.getClient().getConfigFile(
								getIsonInfo().getClientName(),
								"com.velvilia.pubserver.comet.config.CometConfiguration",
								"custom/" + getIsonInfo().getCometProjectName()
										+ panelType.getPath(), file.getName());

					} catch (IsonFileNotExist e1) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
					} catch (IsonClientNotConnectedException e1) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
					} catch (WebServiceFaultException e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					} catch (DocumentManagerException e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
					// Each branch compares the file's type with one label from CONFIG_FILE_TYPES,
					// and only the script class used for parsing differs between branches. A type
					// that matches no branch gets no item.
					if (file.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_PRODUCT_PANEL_SCRIPT.label)) {
						try {
							// A new file info is built from the node's info and filled from the
							// listing: path, revision, lock state and config type. This is done
							// before the changed check, which reads this file info.
							IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
							isonFileInfo.setRepositoryPath(file.getPath());
							isonFileInfo.setRevision(file.getRevision());
							isonFileInfo.refreshLockInfo(file.getLock());
							isonFileInfo.setConfigType(file.getType());
							// When the file info reports a local change and the local file exists,
							// the local text replaces the server text, so local edits are shown.
							if (isonFileInfo.isChanged()) {
								File xmlFile = isonFileInfo.getFile();
								if (xmlFile.exists()) {
									xmlData = FileUtils.loadTextFromFile(xmlFile);
								}
							}
							// The XML is parsed with the product panel script class as the only
							// class allowed, and that config is then taken out of the result. A
							// parse error ends this file's branch in the catch below.
							CometProductPanelScript cometPanel = PluginConfig
									.fromXML(
											xmlData,
											new Class[] { CometProductPanelScript.class })
									.getCustomConfig(
											CometProductPanelScript.class);
							
							// The script's label becomes the name of both the file info and the
							// tree item, so the tree shows labels and not file names.
							isonFileInfo.setName(cometPanel.getLabel());
							// Each PanelItem keeps the parsed script, and the sort below reads it.
							// This node is the item's parent, and each item gets the node's panel
							// type whatever type the file has.
							IsonItem isonItem = new PanelItem(this, isonFileInfo, cometPanel, panelType);
							isonItem.setName(cometPanel.getLabel());
							isonItems.add(isonItem);
						} catch (Exception e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
					else if (file.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_PUBLICATION_PANEL_SCRIPT.label)) {
						try {
							IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
							isonFileInfo.setRepositoryPath(file.getPath());
							isonFileInfo.setRevision(file.getRevision());
							isonFileInfo.refreshLockInfo(file.getLock());
							isonFileInfo.setConfigType(file.getType());
							if (isonFileInfo.isChanged()) {
								File xmlFile = isonFileInfo.getFile();
								if (xmlFile.exists()) {
									xmlData = FileUtils.loadTextFromFile(xmlFile);
								}
							}
							CometPublicationPanelScript cometPanel = PluginConfig
									.fromXML(
											xmlData,
											new Class[] { CometPublicationPanelScript.class })
									.getCustomConfig(
											CometPublicationPanelScript.class);
							
							isonFileInfo.setName(cometPanel.getLabel());
							IsonItem isonItem = new PanelItem(this, isonFileInfo, cometPanel, panelType);
							isonItem.setName(cometPanel.getLabel());
							isonItems.add(isonItem);
						} catch (Exception e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
					else if (file.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_PREVIEW_PANEL_SCRIPT.label)) {
						try {
							IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
							isonFileInfo.setRepositoryPath(file.getPath());
							isonFileInfo.setRevision(file.getRevision());
							isonFileInfo.refreshLockInfo(file.getLock());
							isonFileInfo.setConfigType(file.getType());
							if (isonFileInfo.isChanged()) {
								File xmlFile = isonFileInfo.getFile();
								if (xmlFile.exists()) {
									xmlData = FileUtils.loadTextFromFile(xmlFile);
								}
							}
							CometPreviewPanelScript cometPanel = PluginConfig
									.fromXML(
											xmlData,
											new Class[] { CometPreviewPanelScript.class })
									.getCustomConfig(
											CometPreviewPanelScript.class);
							
							isonFileInfo.setName(cometPanel.getLabel());
							IsonItem isonItem = new PanelItem(this, isonFileInfo, cometPanel, panelType);
							isonItem.setName(cometPanel.getLabel());
							isonItems.add(isonItem);
						} catch (Exception e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
					else if (file.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_SETTING_PANEL_SCRIPT.label)) {
						try {
							IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
							isonFileInfo.setRepositoryPath(file.getPath());
							isonFileInfo.setRevision(file.getRevision());
							isonFileInfo.refreshLockInfo(file.getLock());
							isonFileInfo.setConfigType(file.getType());
							if (isonFileInfo.isChanged()) {
								File xmlFile = isonFileInfo.getFile();
								if (xmlFile.exists()) {
									xmlData = FileUtils.loadTextFromFile(xmlFile);
								}
							}
							CometSettingPanelScript cometPanel = PluginConfig
									.fromXML(
											xmlData,
											new Class[] { CometSettingPanelScript.class })
									.getCustomConfig(
											CometSettingPanelScript.class);
							
							isonFileInfo.setName(cometPanel.getLabel());
							IsonItem isonItem = new PanelItem(this, isonFileInfo, cometPanel, panelType);
							isonItem.setName(cometPanel.getLabel());
							isonItems.add(isonItem);
						} catch (Exception e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
					else if (file
							.getType()
							.equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_PRODUCT_SELECTION_PANEL.label)) {
						try {
							IsonFileInfo isonFileInfo = new IsonFileInfo(
									getIsonInfo());
							isonFileInfo.setRepositoryPath(file.getPath());
							isonFileInfo.setRevision(file.getRevision());
							isonFileInfo.refreshLockInfo(file.getLock());
							isonFileInfo.setConfigType(file.getType());
							if (isonFileInfo.isChanged()) {
								File xmlFile = isonFileInfo.getFile();
								if (xmlFile.exists()) {
									xmlData = FileUtils
											.loadTextFromFile(xmlFile);
								}
							}
							CometProductSelectionScript cometPanel = PluginConfig
									.fromXML(
											xmlData,
											new Class[] { CometProductSelectionScript.class })
									.getCustomConfig(
											CometProductSelectionScript.class);
							
							isonFileInfo.setName(cometPanel.getLabel());
							IsonItem isonItem = new PanelItem(this, isonFileInfo, cometPanel, panelType);
							isonItem.setName(cometPanel.getLabel());
							isonItems.add(isonItem);
						} catch (Exception e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
					else if (file
							.getType()
							.equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_DOCUMENT_PLANING_SCRIPT.label)) {
						try {
							IsonFileInfo isonFileInfo = new IsonFileInfo(
									getIsonInfo());
							isonFileInfo.setRepositoryPath(file.getPath());
							isonFileInfo.setRevision(file.getRevision());
							isonFileInfo.refreshLockInfo(file.getLock());
							isonFileInfo.setConfigType(file.getType());
							if (isonFileInfo.isChanged()) {
								File xmlFile = isonFileInfo.getFile();
								if (xmlFile.exists()) {
									xmlData = FileUtils
											.loadTextFromFile(xmlFile);
								}
							}
							CometDocumentPlanningScript cometPanel = PluginConfig
									.fromXML(
											xmlData,
											new Class[] { CometDocumentPlanningScript.class })
									.getCustomConfig(
											CometDocumentPlanningScript.class);
							
							isonFileInfo.setName(cometPanel.getLabel());
							IsonItem isonItem = new PanelItem(this, isonFileInfo, cometPanel, panelType);
							isonItem.setName(cometPanel.getLabel());
							isonItems.add(isonItem);
						} catch (Exception e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
					else if (file
							.getType()
							.equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_PUBLISHING_MANAGEMENT_SCRIPT.label)) {
						try {
							IsonFileInfo isonFileInfo = new IsonFileInfo(
									getIsonInfo());
							isonFileInfo.setRepositoryPath(file.getPath());
							isonFileInfo.setRevision(file.getRevision());
							isonFileInfo.refreshLockInfo(file.getLock());
							isonFileInfo.setConfigType(file.getType());
							if (isonFileInfo.isChanged()) {
								File xmlFile = isonFileInfo.getFile();
								if (xmlFile.exists()) {
									xmlData = FileUtils
											.loadTextFromFile(xmlFile);
								}
							}
							CometPublishingManagementScript cometPanel = PluginConfig
									.fromXML(
											xmlData,
											new Class[] { CometPublishingManagementScript.class })
									.getCustomConfig(
											CometPublishingManagementScript.class);
							
							isonFileInfo.setName(cometPanel.getLabel());
							IsonItem isonItem = new PanelItem(this, isonFileInfo, cometPanel, panelType);
							isonItem.setName(cometPanel.getLabel());
							isonItems.add(isonItem);
						} catch (Exception e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
					else if (file.getType()
							.equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_BOOK_SCRIPT.label)) {
						try {
							IsonFileInfo isonFileInfo = new IsonFileInfo(
									getIsonInfo());
							isonFileInfo.setRepositoryPath(file.getPath());
							isonFileInfo.setRevision(file.getRevision());
							isonFileInfo.refreshLockInfo(file.getLock());
							isonFileInfo.setConfigType(file.getType());
							if (isonFileInfo.isChanged()) {
								File xmlFile = isonFileInfo.getFile();
								if (xmlFile.exists()) {
									xmlData = FileUtils
											.loadTextFromFile(xmlFile);
								}
							}
							CometBookScript cometPanel = PluginConfig
									.fromXML(
											xmlData,
											new Class[] { CometBookScript.class })
									.getCustomConfig(
											CometBookScript.class);
							
							isonFileInfo.setName(cometPanel.getLabel());
							IsonItem isonItem = new PanelItem(this, isonFileInfo, cometPanel, panelType);
							isonItem.setName(cometPanel.getLabel());
							isonItems.add(isonItem);
						} catch (Exception e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
					else if (file
							.getType()
							.equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_WHITEBOARD_DOCUMENT_SCRIPT.label)) {
						try {
							IsonFileInfo isonFileInfo = new IsonFileInfo(
									getIsonInfo());
							isonFileInfo.setRepositoryPath(file.getPath());
							isonFileInfo.setRevision(file.getRevision());
							isonFileInfo.refreshLockInfo(file.getLock());
							isonFileInfo.setConfigType(file.getType());
							if (isonFileInfo.isChanged()) {
								File xmlFile = isonFileInfo.getFile();
								if (xmlFile.exists()) {
									xmlData = FileUtils
											.loadTextFromFile(xmlFile);
								}
							}
							CometWhiteboardDocumentScript cometPanel = PluginConfig
									.fromXML(
											xmlData,
											new Class[] { CometWhiteboardDocumentScript.class })
									.getCustomConfig(
											CometWhiteboardDocumentScript.class);
							
							isonFileInfo.setName(cometPanel.getLabel());
							IsonItem isonItem = new PanelItem(this, isonFileInfo, cometPanel, panelType);
							isonItem.setName(cometPanel.getLabel());
							isonItems.add(isonItem);
						} catch (Exception e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
					else if (file.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_INSERT_SCRIPT.label))
					{
						try {
						 	IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
						 	isonFileInfo.setRepositoryPath(file.getPath());
						 	isonFileInfo.setRevision(file.getRevision());
	
						 	isonFileInfo.refreshLockInfo(file.getLock());		
						 	isonFileInfo.setConfigType(file.getType());
	
						      if(isonFileInfo.isChanged())
						           {
						        
						         File xmlFile = isonFileInfo.getFile();
						         if(xmlFile.exists())
						         {
						          xmlData = FileUtils.loadTextFromFile(xmlFile);
						         }
						        }
						      
						     // The page template insert script is parsed in the same way and its
						     // label is used for the names below.
						     CometPageTemplateInsertScript cometInsertScript = PluginConfig.fromXML(xmlData, new Class[]{CometPageTemplateInsertScript.class}).getCustomConfig(CometPageTemplateInsertScript.class);
						     
						     isonFileInfo.setName(cometInsertScript.getLabel());
							 IsonItem isonItem = new PanelItem(this, isonFileInfo, cometInsertScript, panelType);
							 isonItem.setName(cometInsertScript.getLabel());
							 isonItems.add(isonItem);
							} 
						catch (Exception e) 
						{
						    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
					else if (file.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_LINK_SCRIPT.label))
					{
						try {
						 	IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
						 	isonFileInfo.setRepositoryPath(file.getPath());
						 	isonFileInfo.setRevision(file.getRevision());

						 	isonFileInfo.refreshLockInfo(file.getLock());		
						 	isonFileInfo.setConfigType(file.getType());

						      if(isonFileInfo.isChanged())
						           {						        
						         File xmlFile = isonFileInfo.getFile();
						         if(xmlFile.exists())
						         {
						          xmlData = FileUtils.loadTextFromFile(xmlFile);
						         }
						        }
						      
						     CometPreviewLinkScript cometPreviewLinkScript = PluginConfig.fromXML(xmlData, new Class[]{CometPreviewLinkScript.class}).getCustomConfig(CometPreviewLinkScript.class);
						     
						     isonFileInfo.setName(cometPreviewLinkScript.getLabel());
							 IsonItem isonItem = new PanelItem(this, isonFileInfo, cometPreviewLinkScript, panelType);
							 isonItem.setName(cometPreviewLinkScript.getLabel());
							 isonItems.add(isonItem);
							} 
						catch (Exception e) 
						{
						    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
					else if (file.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_TEMPLATE_PANEL_SCRIPT.label)) {
						try {
							IsonFileInfo isonFileInfo = new IsonFileInfo(
									getIsonInfo());
							isonFileInfo.setRepositoryPath(file.getPath());
							isonFileInfo.setRevision(file.getRevision());
							isonFileInfo.refreshLockInfo(file.getLock());
							isonFileInfo.setConfigType(file.getType());
							if (isonFileInfo.isChanged()) {
								File xmlFile = isonFileInfo.getFile();
								if (xmlFile.exists()) {
									xmlData = FileUtils
											.loadTextFromFile(xmlFile);
								}
							}
							CometTemplatePanelScript cometTemplatePanelScript = PluginConfig
									.fromXML(
											xmlData,
											new Class[] { CometTemplatePanelScript.class })
									.getCustomConfig(
											CometTemplatePanelScript.class);
							
							isonFileInfo.setName(cometTemplatePanelScript.getLabel());
							IsonItem isonItem = new PanelItem(this, isonFileInfo, cometTemplatePanelScript, panelType);
							isonItem.setName(cometTemplatePanelScript.getLabel());
							isonItems.add(isonItem);
						} catch (Exception e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
				}
			}
			// The comparator gets each item's script through getCometPanelScript. This depends on
			// every element being a PanelItem, which holds because the loop adds nothing else.
			Collections.sort(isonItems, new IsonItemsComparator<PanelItem>() {
		    	@Override
		    	protected CometScript getCometScript(PanelItem item) {
		    		return item.getCometPanelScript();
		    	};
		    });
			// The array is created at the list's size, so toArray fills it and returns that same
			// array.
			IsonItem[] result = new IsonItem[isonItems.size()];
			result = isonItems.toArray(result);
			return result;
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return new IsonItem[0];
		}
	 }

	/**
	 * Used as this node's folder decorator. It takes the file list that the base decorator builds
	 * and removes the placeholder prefix/postfix configurations before it is used.
	 */
	private static class Decorator extends IsonFolderItemDecorator<PanelNode> {
		private final static String cometConfigurationPath =
				"/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/";

		private final static String cometConfigurationPathRegex =
				cometConfigurationPath.replaceAll("\\.", "\\.");
		/**
		 * Matches a path made of the configuration path, one segment, "custom/", one more segment
		 * and "/panel/placeholder/prepostfix". Because matches() needs the whole path to match,
		 * "…/custom/demo/panel/placeholder/prepostfix" is removed while "…/prepostfix/a" is kept.
		 */
		private static final Pattern prepostfixPattern = Pattern.compile(
				"^" + cometConfigurationPathRegex + "[^/]+/" + 
				"custom/[^/]+/panel/placeholder/prepostfix");
	
		
		@Override
		protected java.util.List<IsonFileInfo> getIsonFileInfos(
				IsonClientApi api, IsonFolderInfo isonFolderInfo)
				throws SQLException, IsonClientApi.NoServerException {
			
			// The list from the base decorator is changed in place by removeIf, so it must be a
			// list that allows removal.
			List<IsonFileInfo> isonFileInfos = super.getIsonFileInfos(api, isonFolderInfo);

			// hide the placeholder prefix/postfix configurations
			isonFileInfos.removeIf(isonFileInfo -> {
				return prepostfixPattern.matcher(isonFileInfo.getRepositoryPath()).matches();
			});		
			return isonFileInfos;
		}
	}
	
	@Override
	public IsonFolderItemDecorator<PanelNode> getDecorator() {
		// A new Decorator is made on each call; it holds no state of its own, only static fields.
		return new Decorator();
	}
	
}
