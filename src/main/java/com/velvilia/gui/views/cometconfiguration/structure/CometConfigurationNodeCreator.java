/*
 * Builds the nodes of a Comet configuration tree and the context-menu actions attached to them.
 * CometConfigurationNodeCreator acts as a factory: create wraps a copy of the parent's file info,
 * renamed to the creator's name, in an auto node. Each node kind expands its children in one of
 * two ways: from structure entries returned by getNodes, or by listing configuration files on the
 * publishing server and parsing each one into a script library or script example item. The menu
 * items open wizards and editors, duplicate or delete a project through server plugin methods, and
 * then append the inherited menu items. Server access goes through CometServer4ApiUtils.getAPI
 * keyed by the Eclipse project name, and failures are logged, shown in a dialog, or both, rather
 * than thrown to the caller.
 */
package com.velvilia.gui.views.cometconfiguration.structure;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.cometprojecteditor.CometProjectEditor;
import com.velvilia.gui.editors.scriptexampleeditor.ScriptExampleEditor;
import com.velvilia.gui.editors.scriptlibraryeditor.ScriptLibraryEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.views.cometconfiguration.items.CometConfigurationNode;
import com.velvilia.gui.views.cometconfiguration.items.PanelNode;
import com.velvilia.gui.views.cometconfiguration.items.ScriptExampleItem;
import com.velvilia.gui.views.cometconfiguration.items.ScriptExamplesNode;
import com.velvilia.gui.views.cometconfiguration.items.ScriptLibraryItem;
import com.velvilia.gui.views.cometconfiguration.wizards.layoutrule.condition.NewLayoutRuleConditionWizard;
import com.velvilia.gui.views.cometconfiguration.wizards.layoutrule.rule.NewLayoutRuleWizard;
import com.velvilia.gui.views.cometconfiguration.wizards.scriptlibrary.NewScriptLibraryWizard;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.decorators.IsonVirtualFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItemCreator;
import com.velvilia.gui.wizards.cometconfiguration.DuplicateCometProjectWizard;
import com.velvilia.gui.wizards.cometconfiguration.NewPanelActionWizard;
import com.velvilia.gui.wizards.cometconfiguration.NewScriptExampleWizard;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonUnknownConfigTypeException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.pubserver.comet.entity.statement.CometScriptLibrary;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.exception.PubServerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.PluginMethodCall;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CometConfigurationNodeCreator extends IsonItemCreator {
	/**
	 * Name given to every node that create builds; create ignores the name argument it receives
	 * and uses this value.
	 */
	private final String name;
	/**
	 * Icon path handed to the nodes built by create, in place of the image argument.
	 */
	private final String image;
	/**
	 * Null when the two-argument constructor is used. create does not read this field; it passes
	 * on its own entityModel argument instead.
	 */
	private final EntityModel entityModel;

	/**
	 * Node produced by create: a plain folder whose children come only from structure entries,
	 * with no menu items beyond the inherited ones.
	 */
	protected class IsonConfigurationAutoNode extends CometConfigurationNode {
		private final EntityModel entityModel;

		public IsonConfigurationAutoNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, EntityModel entityModel) {
			super(parent, isonFileInfo, image);
			this.entityModel = entityModel;
		}

		/**
		 * Each structure entry from getNodes becomes one child, created with this node as parent
		 * and a null entity model, in entry order, so three entries give a three-element array. A
		 * null array from getNodes yields null rather than an empty array, and callers must treat
		 * null as no children.
		 */
		@Override
		public IsonItem[] getChildren() {
			final COMET_CONFIGURATION_STRUCTURE[] nodes = getNodes();
			if (null == nodes) {
				return null;
			}

			final IsonItem[] childs = new IsonItem[nodes.length];

			for (int i = 0; i != nodes.length; i++) {
				childs[i] = nodes[i].create(this, name, image, null);
			}

			return childs;
		}

		public EntityModel getEntityModel() {
			return this.entityModel;
		}

		/**
		 * Builds a fresh decorator on every call; nothing is cached between calls.
		 */
		public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
			return new IsonFolderItemDecorator<IsonFolderItem>();
		}

	}

	/**
	 * Node for one Comet project. Its menu edits, duplicates or deletes the project on the server,
	 * offers check-in and unlock, and then adds the inherited items. Its children come from
	 * structure entries, as in the auto node.
	 */
	public class IsonConfigurationProjectNodeNode extends CometConfigurationNode {
		private final EntityModel entityModel;
		/**
		 * Captured at construction. The duplicate and delete actions and both isEnabled checks
		 * read this field rather than the info in the menu entry.
		 */
		private final IsonFileInfo fileInfo;
		/**
		 * Logger named after this nested class, which the lookup in its initializer resolves to.
		 */
		final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

		public IsonConfigurationProjectNodeNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, EntityModel entityModel) {
			super(parent, isonFileInfo, image);
			this.entityModel = entityModel;
			this.fileInfo = isonFileInfo;
		}

		/**
		 * Same expansion as the auto node: one child per structure entry, or null when getNodes
		 * returns null.
		 */
		@Override
		public IsonItem[] getChildren() {
			final COMET_CONFIGURATION_STRUCTURE[] nodes = getNodes();
			if (null == nodes) {
				return null;
			}

			final IsonItem[] childs = new IsonItem[nodes.length];

			for (int i = 0; i != nodes.length; i++) {
				childs[i] = nodes[i].create(this, name, image, null);
			}

			return childs;
		}

		/**
		 * Builds new popup item objects on each call. The node's own items come first and the
		 * superclass items follow, combined by ArrayUtils.join.
		 */
		@Override
		public AbstractIsonPopupItem[] getMenuItems() {

			// Edit (Properties)

			final AbstractIsonPopupItem itemEditProjectProperties = new IsonSinglePopupItem<IsonConfigurationProjectNodeNode, IsonFileInfo>() {

				public String getLabel() {
					return Messages.CometConfigurationNodeCreator_EditProject;
				}

				@Override
				protected void executeAction(IsonTree parent, IsonPopupItemEntry<IsonConfigurationProjectNodeNode, IsonFileInfo> entry) {
					try {
						final IsonFileInfo newIsonFileInfo = entry.isonInfo.clone();
						newIsonFileInfo.setRepositoryPath(entry.isonInfo.getRepositoryPath() + "cometproject.xml");

						CometProjectEditor.open(newIsonFileInfo, true);
					} catch (final Exception e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						IsonDialogs.showException(e);
					}
				}

				public String getImage() {
					return "icons/new_con.gif"; //$NON-NLS-1$
				}

				public boolean showWhenMultiSelect() {
					return true;
				}

				public boolean isEnabled(IsonPopupItemEntry<IsonConfigurationProjectNodeNode, IsonFileInfo> entry) {
					return true;
				}

				@Override
				public IsonPopupItemCategory getCategory() {
					return IsonPopupItemCategory.OPEN_EDIT;
				}

				@Override
				public int getPosition() {
					return 1;
				}
			};

			// Duplicate

			final AbstractIsonPopupItem itemDuplicateCometProject = new IsonSinglePopupItem<IsonConfigurationProjectNodeNode, IsonFileInfo>() {

				public String getLabel() {
					return Messages.CometConfigurationNodeCreator_DuplicateProject;
				}

				@Override
				protected void executeAction(IsonTree parent, IsonPopupItemEntry<IsonConfigurationProjectNodeNode, IsonFileInfo> entry) {
					// The wizard gets the project's info, the tree, the clicked tree item and the
					// node. If it reports no starting page, no dialog is opened.
					final Wizard duplicateCometProjectWizard = new DuplicateCometProjectWizard(fileInfo, parent, entry.treeItem, entry.isonItem);
					if (duplicateCometProjectWizard.getStartingPage() == null) {
						return;
					}
					final WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), duplicateCometProjectWizard);
					wd.open();
				}

				public String getImage() {
					return "icons/editor_area.gif"; //$NON-NLS-1$
				}

				public boolean showWhenMultiSelect() {
					return true;
				}

				// Enabled only when the server client reports the duplicate plugin method as
				// available. If the API cannot be created or the project properties cannot be
				// read, the error is logged and the item is disabled.
				public boolean isEnabled(IsonPopupItemEntry<IsonConfigurationProjectNodeNode, IsonFileInfo> entry) {
					try {
						final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(fileInfo.getEclipseProjectName(), false);
						final IsonCachedSOAPClient isonCachedSOAPClient = cometServer4Api.getClient();
						return isonCachedSOAPClient.isPluginMethodAvailable(PluginMethodCall.DUPLICATE_COMET_CONFIGURATION);
					} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}

					return false;
				}

				@Override
				public IsonPopupItemCategory getCategory() {
					return IsonPopupItemCategory.NEW;
				}

				@Override
				public int getPosition() {
					return 2;
				}
			};

			// Delete

			final AbstractIsonPopupItem itemDeleteCometProject = new IsonSinglePopupItem<IsonConfigurationProjectNodeNode, IsonFileInfo>() {

				public String getLabel() {
					return Messages.CometConfigurationNodeCreator_DeleteProject;
				}

				@Override
				protected void executeAction(IsonTree isonTree, IsonPopupItemEntry<IsonConfigurationProjectNodeNode, IsonFileInfo> entry) {
					// Obtained before the confirmations and captured by the job below, which uses
					// it to run the refresh command.
					final IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);

					// Deletion needs two confirmations in a row. Declining either one returns at
					// once, without scheduling the job or contacting the server.
					final boolean deleteQ = IsonDialogs.showQuestion(Messages.CometConfigurationNodeCreator_DeleteProject,
							"Are you sure that you want to delete the project? All Templates, Placeholders will be deleted and can not be recovered. Please backup the project before you delete the project.");
					if (deleteQ) {

						final boolean delete = IsonDialogs.showQuestion(Messages.CometConfigurationNodeCreator_DeleteProject,
								"Are you REALLY sure, that you want to delete Project?");
						if (delete) {
							// Keys of the event data map and the id of the workbench refresh
							// command that is run after the delete attempt.
							final String ISON_ITEMS = "isonItems";
							final String ITEMS = "items";
							final String COMMAND_ID = "org.eclipse.ui.file.refresh"; //$NON-NLS-1$

							// The server calls run in a background Job, so the menu action returns
							// immediately. The job always ends with OK_STATUS, whatever the
							// outcome of its calls.
							final Job job = new Job("Delete Project") {

								@Override
								protected IStatus run(IProgressMonitor monitor) {
									// The total amount of work is unknown, so progress is shown as
									// indeterminate.
									monitor.beginTask(null, IProgressMonitor.UNKNOWN);
									String xml = null;
									CometProject cp = null;
									if (fileInfo != null) {
										// For client "c1" and project "demo" this is
										// "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/c1/custom/demo/cometproject.xml".
										final String absolutePath = "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/" + fileInfo.getClientName() + "/custom/"
												+ fileInfo.getName() + "/cometproject.xml";
										try {
											// The project descriptor is checked out first so its
											// identifier can be read. On any failure xml stays
											// null, and the error is logged and shown.
											final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(fileInfo.getEclipseProjectName(), true);
											xml = cometServer4Api.getClient().checkout(absolutePath);
										} catch (final Exception e) {
											logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
											IsonDialogs.showException(e);
										}

										// Parses the descriptor as a plugin config whose custom
										// part is a CometProject. On a JAXB error cp stays null.
										try {
											cp = PluginConfig.fromXML(xml, new Class[]{CometProject.class}).getCustomConfig(CometProject.class);
										} catch (final JAXBException e) {
											IsonDialogs.showException(e);
											logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
										}

										// The delete plugin method receives the project's
										// identifier from the descriptor, not the name held in
										// fileInfo. An empty string marks that no project was
										// parsed.
										final String sourceProjectName = null == cp ? "" : cp.getIdentifier();

										// A second API lookup is made here, so the unlock is
										// attempted even when the checkout above failed.
										try {
											final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(fileInfo.getEclipseProjectName(), true);
											final IsonCachedSOAPClient isonCachedSOAPClient = cometServer4Api.getClient();
											// The descriptor path is unlocked whether or not
											// parsing succeeded. The delete plugin method runs
											// only when a project was parsed, with its identifier
											// as the single argument.
											cometServer4Api.getClient().unLock(absolutePath);
											if (null != cp) {
												isonCachedSOAPClient.executePluginMethod(PluginMethodCall.DELETE_COMET_CONFIGURATION, new Object[]{sourceProjectName});
											}

										} catch (final CreateCometServer4ApiException | PubServerException | WebServiceFaultException | IsonFileNotExist | ProjectPropertyFileException e) {
											logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
											IsonDialogs.showException(e);
										}
									}

									// SWT widgets may only be accessed on the display thread, so
									// the refresh is posted there with asyncExec. It runs even
									// when fileInfo is null or a server call failed.
									Display.getDefault().asyncExec(new Runnable() {
										@Override
										public void run() {
											try {
												final Event event = new Event();
												event.widget = isonTree.getTree();

												final HashMap<String, Object> data = new HashMap<String, Object>();

												// Each key maps to a one-element array: the parent
												// of the deleted project's tree item and the parent
												// of its node. This hands the level that contained
												// the project to the refresh command.
												final TreeItem[] parentItem = new TreeItem[1];
												parentItem[0] = entry.treeItem.getParentItem();

												final IsonItem[] parentIsonItems = new IsonItem[1];
												parentIsonItems[0] = entry.isonItem.getParentItem();

												data.put(ITEMS, parentItem);
												data.put(ISON_ITEMS, parentIsonItems);

												event.data = data;

												// Failures of the command are only logged; no dialog
												// is shown.
												handlerService.executeCommand(COMMAND_ID, event);
											} catch (ExecutionException | NotDefinedException | NotEnabledException
													| NotHandledException e1) {
												logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
											}

										}
									});

									monitor.done();
									return Status.OK_STATUS;
								}

							};
							job.schedule();
						}
					}
				}

				public String getImage() {
					return "icons/delete_obj.gif"; //$NON-NLS-1$
				}

				public boolean showWhenMultiSelect() {
					return true;
				}

				// Same rule as for duplicate, checked against the delete plugin method:
				// unavailable, or any API or property error, disables the item.
				public boolean isEnabled(IsonPopupItemEntry<IsonConfigurationProjectNodeNode, IsonFileInfo> entry) {
					try {
						final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(fileInfo.getEclipseProjectName(), false);
						final IsonCachedSOAPClient isonCachedSOAPClient = cometServer4Api.getClient();
						return isonCachedSOAPClient.isPluginMethodAvailable(PluginMethodCall.DELETE_COMET_CONFIGURATION);
					} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
					return false;
				}

				@Override
				public IsonPopupItemCategory getCategory() {
					return IsonPopupItemCategory.DELETE;
				}

				@Override
				public int getPosition() {
					return 1;
				}
			};

			// Array order is edit, duplicate, delete, then the shared check-in and unlock items.
			// The inherited items are appended after these.
			final AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[]{itemEditProjectProperties, itemDuplicateCometProject, itemDeleteCometProject, CheckInItem.get(), UnlockItem.get()};

			return ArrayUtils.join(new AbstractIsonPopupItem[][]{menuItems, super.getMenuItems()});

		}

		public EntityModel getEntityModel() {
			return this.entityModel;
		}

		public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
			return new IsonFolderItemDecorator<IsonFolderItem>();
		}
	}

	/**
	 * Node grouping panels. Its single menu item creates a panel restricted to the configured
	 * panel types and can open the result in the editor that matches its XML.
	 */
	protected class IsonConfigurationPanelsNode extends CometConfigurationNode {
		private final EntityModel entityModel;
		private final IsonFileInfo isonFileInfo;
		/**
		 * Panel types handed unchanged to the new panel wizard.
		 */
		private final PanelNode.IPanelType[] panelTypes;
		final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

		public IsonConfigurationPanelsNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, EntityModel entityModel, PanelNode.IPanelType[] panelTypes) {
			super(parent, isonFileInfo, image);
			this.entityModel = entityModel;
			this.isonFileInfo = isonFileInfo;
			this.panelTypes = panelTypes;
		}

		/**
		 * Same expansion as the auto node: one child per structure entry, or null when getNodes
		 * returns null.
		 */
		@Override
		public IsonItem[] getChildren() {
			final COMET_CONFIGURATION_STRUCTURE[] nodes = getNodes();
			if (null == nodes) {
				return null;
			}

			final IsonItem[] childs = new IsonItem[nodes.length];

			for (int i = 0; i != nodes.length; i++) {
				childs[i] = nodes[i].create(this, name, image, null);
			}

			return childs;
		}

		public EntityModel getEntityModel() {
			return this.entityModel;
		}

		public AbstractIsonPopupItem[] getMenuItems() {
			final AbstractIsonPopupItem itemNewPanel = new IsonSinglePopupItem<IsonConfigurationPanelsNode, IsonFileInfo>() {

				public String getLabel() {
					return "New Panel";
				}

				@Override
				protected void executeAction(IsonTree parent, IsonPopupItemEntry<IsonConfigurationPanelsNode, IsonFileInfo> entry) {
					final NewPanelActionWizard wizard = new NewPanelActionWizard(isonFileInfo, Optional.empty(), panelTypes);

					wizard.getStartingPage();
					final WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);
					// The new file is opened only when the user finished the wizard with OK and
					// also asked for it to be opened in the editor.
					if (wd.open() == Window.OK && wizard.getOpenInEditor()) {
						final String repositoryPath = wizard.getRepositoryPath();

						try {
							// The freshly created file is read back from the server so that
							// PluginConfigType.findByXml can choose the editor from the file's
							// content.
							final IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI(getEclipseProjectName(), true).getClient();
							final String xmlString = client.getConfigFile(repositoryPath);

							final PluginConfigType pluginConfigType = PluginConfigType.findByXml(xmlString);

							// The editor gets an info built from the node's info for the new
							// repository path.
							pluginConfigType.openInEditor(getIsonFileInfo().makeIsonFileInfo(repositoryPath), true);
						} catch (final CreateCometServer4ApiException | IsonClientNotConnectedException | DocumentManagerException | IsonFileNotExist | WebServiceFaultException | JAXBException
								| ProjectPropertyFileException | IsonUnknownConfigTypeException e) {
							// Errors here are only logged; the user sees no dialog, and no editor
							// opens.
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
				}

				public String getImage() {
					return "icons/new_con.gif"; //$NON-NLS-1$
				}

				public boolean showWhenMultiSelect() {
					return true;
				}

				public boolean isEnabled(IsonPopupItemEntry<IsonConfigurationPanelsNode, IsonFileInfo> entry) {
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

			final AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[]{itemNewPanel};

			return ArrayUtils.join(new AbstractIsonPopupItem[][]{menuItems, super.getMenuItems()});
		}

		public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
			return new IsonFolderItemDecorator<IsonFolderItem>();
		}

	}

	/**
	 * Node for layout rules. Both of its menu items open creation wizards and do nothing further
	 * once the dialog closes.
	 */
	public class IsonConfigurationLayoutRuleNode extends CometConfigurationNode {
		private final EntityModel entityModel;

		private IsonFileInfo isonFileInfo;

		public IsonConfigurationLayoutRuleNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, EntityModel entityModel) {
			super(parent, isonFileInfo, image);
			this.entityModel = entityModel;
			this.isonFileInfo = isonFileInfo;
		}

		/**
		 * Same expansion as the auto node: one child per structure entry, or null when getNodes
		 * returns null.
		 */
		@Override
		public IsonItem[] getChildren() {
			final COMET_CONFIGURATION_STRUCTURE[] nodes = getNodes();
			if (null == nodes) {
				return null;
			}

			final IsonItem[] childs = new IsonItem[nodes.length];

			for (int i = 0; i != nodes.length; i++) {
				childs[i] = nodes[i].create(this, name, image, null);
			}

			return childs;
		}

		public EntityModel getEntityModel() {
			return this.entityModel;
		}

		public AbstractIsonPopupItem[] getMenuItems() {
			final AbstractIsonPopupItem itemNewLayoutRule = new IsonSinglePopupItem<IsonConfigurationLayoutRuleNode, IsonFileInfo>() {

				public String getLabel() {
					return "New Layout Rule";
				}

				@Override
				protected void executeAction(IsonTree parent, IsonPopupItemEntry<IsonConfigurationLayoutRuleNode, IsonFileInfo> entry) {
					// The wizard receives the node's info and a null second argument. The dialog
					// result is not inspected.
					final Wizard layoutRulesRuleWizard = new NewLayoutRuleWizard(isonFileInfo, null);

					layoutRulesRuleWizard.getStartingPage();
					final WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), layoutRulesRuleWizard);
					wd.open();

				}

				public String getImage() {
					return "icons/new_con.gif"; //$NON-NLS-1$
				}

				public boolean showWhenMultiSelect() {
					return true;
				}

				public boolean isEnabled(IsonPopupItemEntry<IsonConfigurationLayoutRuleNode, IsonFileInfo> entry) {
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
			final AbstractIsonPopupItem itemNewLayoutRuleCondition = new IsonSinglePopupItem<IsonConfigurationLayoutRuleNode, IsonFileInfo>() {

				public String getLabel() {
					return "New Condition for Layout Rule";
				}

				@Override
				protected void executeAction(IsonTree parent, IsonPopupItemEntry<IsonConfigurationLayoutRuleNode, IsonFileInfo> entry) {
					// Same pattern as the rule wizard, for a condition: node info plus null, and
					// the dialog result is ignored.
					final Wizard layoutRulesConditionWizard = new NewLayoutRuleConditionWizard(isonFileInfo, null);

					layoutRulesConditionWizard.getStartingPage();
					final WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), layoutRulesConditionWizard);
					wd.open();
				}

				public String getImage() {
					return "icons/new_con.gif"; //$NON-NLS-1$
				}

				public boolean showWhenMultiSelect() {
					return true;
				}

				public boolean isEnabled(IsonPopupItemEntry<IsonConfigurationLayoutRuleNode, IsonFileInfo> entry) {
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

			// The rule item comes first and the condition item second, both in category NEW at
			// position 1, followed by the inherited items.
			final AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[]{itemNewLayoutRule, itemNewLayoutRuleCondition};

			return ArrayUtils.join(new AbstractIsonPopupItem[][]{menuItems, super.getMenuItems()});

		}

		public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
			return new IsonFolderItemDecorator<IsonFolderItem>();
		}

	}

	/**
	 * Node listing the script libraries stored in the project's include folder on the server, with
	 * one ScriptLibraryItem per file, plus a menu item to create another library.
	 */
	public class IsonConfigurationEventScriptNode extends CometConfigurationNode {
		final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
		private final EntityModel entityModel;

		/**
		 * Read by the new script library wizard. getChildren declares a local of the same name
		 * that shadows this field.
		 */
		private IsonFileInfo isonFileInfo;

		public IsonConfigurationEventScriptNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, EntityModel entityModel) {
			super(parent, isonFileInfo, image);
			this.entityModel = entityModel;
			this.isonFileInfo = isonFileInfo;
		}

		/**
		 * Returns null rather than an empty array when no library could be listed or parsed, and
		 * also when the server API cannot be created.
		 */
		@Override
		public IsonItem[] getChildren() {
			try {
				final List<IsonItem> resList = new ArrayList<IsonItem>();
				// One API instance serves the listing and every file fetch below.
				final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);
				List<ConfigFileProperties> files = null;

				try {
					// Lists the folder 'custom/<comet project>/include' within the client's
					// CometConfiguration config. If any of the caught errors occurs, files stays
					// null and the method returns null.
					files = cometServer4Api
							.getClient().getConfigList(getIsonInfo().getClientName(),
									"com.velvilia.pubserver.comet.config.CometConfiguration",
									"custom/" + getIsonInfo().getCometProjectName() + "/include");
				} catch (final IsonClientNotConnectedException e1) {
					// The three errors are handled differently: a missing connection is only
					// logged, a web service fault is only shown, and a document manager error is
					// both shown and logged.
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
				} catch (final WebServiceFaultException e) {
					IsonDialogs.showException(e);
				} catch (final DocumentManagerException e) {
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}

				if (files != null) {
					for (final ConfigFileProperties file : files) {
						// A file named index.xml in that folder, in any letter case, is not
						// treated as a library and is skipped.
						if (!file.getFilename().equalsIgnoreCase("index.xml")) {

							String xmlData = null;
							try {
								// If fetching fails, xmlData stays null and still goes to the
								// parse below, unless a changed local copy replaces it first.
								xmlData = cometServer4Api.getClient()
										.getConfigFile(getIsonInfo().getClientName(), "com.velvilia.pubserver.comet.config.CometConfiguration",
												"custom/" + getIsonInfo().getCometProjectName() + "/include", file.getName());
							} catch (final IsonFileNotExist e1) {
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
							} catch (final IsonClientNotConnectedException e1) {
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
							} catch (final WebServiceFaultException e) {
								IsonDialogs.showException(e);
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							} catch (final DocumentManagerException e) {
								IsonDialogs.showException(e);
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							}

							try {
								// A new info per file, built from the node's info. For client c1,
								// project demo and file lib.xml, the path becomes
								// '/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/c1/custom/demo/include/lib.xml'.
								final IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
								isonFileInfo.setRepositoryPath("/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/" + getIsonInfo().getClientName() + "/" + "custom/" + getIsonInfo().getCometProjectName() + "/include/" + file.getName());

								// Lock state and config type are taken from the listing entry
								// before isChanged is consulted.
								isonFileInfo.refreshLockInfo(file.getLock());
								isonFileInfo.setConfigType(file.getType());

								// When the info reports local changes and the local file exists,
								// its text replaces the server XML. Without a local file, the
								// server version is used.
								if (isonFileInfo.isChanged()) {
									final File xmlFile = isonFileInfo.getFile();

									if (xmlFile.exists()) {
										xmlData = FileUtils.loadTextFromFile(xmlFile);
									}

								}

								PluginConfig pluginConfig = new PluginConfig();
								// Only CometScriptLibrary is registered for parsing. The library's
								// label becomes the node name, so a file named lib.xml shows under
								// whatever label it declares.
								pluginConfig = PluginConfig.fromXML(xmlData, new Class[]{CometScriptLibrary.class});
								final CometScriptLibrary cometScript = pluginConfig.getCustomConfig(CometScriptLibrary.class);

								isonFileInfo.setName(cometScript.getLabel());
								isonFileInfo.setRevision(file.getRevision());

								resList.add(new ScriptLibraryItem(this, isonFileInfo, cometScript));

							} catch (final Exception e) {

								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							}
						}
					}
				}

				// resList is never null at this point. The empty case maps to null, the same
				// result as having no children.
				if (resList == null || resList.isEmpty()) {
					return null;
				}
				final IsonItem[] result = resList.toArray(new IsonItem[resList.size()]);

				return result;
			} catch (final CreateCometServer4ApiException | ProjectPropertyFileException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				return null;
			}
		}

		public EntityModel getEntityModel() {
			return this.entityModel;
		}

		/**
		 * A single "New Script Library" item precedes the inherited items. After the wizard, the
		 * new file is read back and opened directly in ScriptLibraryEditor.
		 */
		public AbstractIsonPopupItem[] getMenuItems() {

			final AbstractIsonPopupItem itemNewScriptLibrary = new IsonSinglePopupItem<IsonConfigurationEventScriptNode, IsonFileInfo>() {

				public String getLabel() {
					return "New Script Library";
				}

				@Override
				protected void executeAction(IsonTree parent, IsonPopupItemEntry<IsonConfigurationEventScriptNode, IsonFileInfo> entry) {
					final NewScriptLibraryWizard scriptLibAccessWizard = new NewScriptLibraryWizard(isonFileInfo);

					scriptLibAccessWizard.getStartingPage();
					final WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), scriptLibAccessWizard);
					// The file is read back and opened only after OK, and only when the wizard's
					// open-in-editor choice is set.
					if (wd.open() == Window.OK && scriptLibAccessWizard.getOpenInEditor()) {
						final String repositoryPath = scriptLibAccessWizard.getRepositoryPath();

						try {
							final IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI(getEclipseProjectName(), true).getClient();
							final String xmlString = client.getConfigFile(repositoryPath);

							final CometScriptLibrary cometScriptLibrary = PluginConfig.fromXML(xmlString, new Class[]{CometScriptLibrary.class})
									.getCustomConfig(CometScriptLibrary.class);

							// The editor gets a clone of the node's info pointed at the new file,
							// leaving the node's own info as it was.
							final IsonFileInfo newIsonFileInfo = getIsonFileInfo().clone();

							newIsonFileInfo.setRepositoryPath(repositoryPath);

							ScriptLibraryEditor.open(cometScriptLibrary, newIsonFileInfo, true);
						} catch (final CreateCometServer4ApiException | IsonClientNotConnectedException | DocumentManagerException | IsonFileNotExist | WebServiceFaultException | JAXBException
								| ProjectPropertyFileException e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
				}

				public String getImage() {
					return "icons/new_con.gif"; //$NON-NLS-1$
				}

				public boolean showWhenMultiSelect() {
					return true;
				}

				public boolean isEnabled(IsonPopupItemEntry<IsonConfigurationEventScriptNode, IsonFileInfo> entry) {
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

			final AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[]{itemNewScriptLibrary};

			return ArrayUtils.join(new AbstractIsonPopupItem[][]{menuItems, super.getMenuItems()});
		}

		/**
		 * Unlike the other nodes, the decorator is typed with this node class rather than
		 * IsonFolderItem.
		 */
		public IsonFolderItemDecorator<IsonConfigurationEventScriptNode> getDecorator() {
			return new IsonFolderItemDecorator<IsonConfigurationEventScriptNode>();
		}

	}

	/**
	 * Lists the same include folder as the event script node. It differs in three ways: it copies
	 * getIsonFileInfo, chooses a local override from IsonClientApi's local lock state, and stays
	 * silent when the client is not connected.
	 */
	public class IsonConfigurationScriptLibraryNode extends CometConfigurationNode {
		final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
		private final EntityModel entityModel;

		private IsonFileInfo isonFileInfo;

		public IsonConfigurationScriptLibraryNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, EntityModel entityModel) {
			super(parent, isonFileInfo, image);
			this.entityModel = entityModel;
			this.isonFileInfo = isonFileInfo;
		}

		@Override
		public IsonItem[] getChildren() {
			try {
				final List<IsonItem> resList = new ArrayList<IsonItem>();
				final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);
				List<ConfigFileProperties> files = null;

				try {
					files = cometServer4Api
							.getClient().getConfigList(getIsonInfo().getClientName(),
									"com.velvilia.pubserver.comet.config.CometConfiguration",
									"custom/" + getIsonInfo().getCometProjectName() + "/include");
				} catch (final IsonClientNotConnectedException e) {
				} catch (final WebServiceFaultException e) {
					IsonDialogs.showException(e);
				} catch (final DocumentManagerException e) {
					IsonDialogs.showException(e);
				}

				if (files != null) {
					for (final ConfigFileProperties file : files) {
						if (!file.getFilename().equalsIgnoreCase("index.xml")) {

							String xmlData = null;
							try {
								xmlData = cometServer4Api.getClient()
										.getConfigFile(getIsonInfo().getClientName(), "com.velvilia.pubserver.comet.config.CometConfiguration",
												"custom/" + getIsonInfo().getCometProjectName() + "/include", file.getName());
							} catch (final IsonFileNotExist e) {

							} catch (final IsonClientNotConnectedException e) {

							} catch (final WebServiceFaultException e) {
								IsonDialogs.showException(e);
							} catch (final DocumentManagerException e) {
								IsonDialogs.showException(e);
							}

							try {

								// Copies getIsonFileInfo(), whereas the event script node copies
								// getIsonInfo().
								final IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonFileInfo());

								isonFileInfo.refreshLockInfo(file.getLock());
								isonFileInfo.setConfigType(file.getType());
								// The local file path set here is replaced by the server
								// repository path after parsing.
								isonFileInfo.setRepositoryPath(file.getLocalFilePath());

								// The server XML is parsed first. If a local copy is used below,
								// it is parsed again and cometScript is replaced.
								PluginConfig pluginConfig = PluginConfig.fromXML(xmlData, new Class[]{CometScriptLibrary.class});
								CometScriptLibrary cometScript = pluginConfig.getCustomConfig(CometScriptLibrary.class);

								isonFileInfo.setName(cometScript.getLabel());
								isonFileInfo.setRevision(file.getRevision());
								// For client c1, project demo and file lib.xml this gives
								// '/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/c1/custom/demo/include/lib.xml'.
								// isLockedLocally and getFile below both work on this path.
								isonFileInfo.setRepositoryPath("/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/" + getIsonInfo().getClientName() + "/"
										+ "custom/" + getIsonInfo().getCometProjectName() + "/" + "include/"
										+ file.getName());

								final IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());

								// Only a file locked locally has its local text preferred, and
								// only if that file exists. Otherwise the node shows the server
								// content.
								if (isonClientApi.isLockedLocally(isonFileInfo.getRepositoryPath())) {
									File xmlFile = isonFileInfo.getFile();

									if (xmlFile.exists()) {
										xmlData = FileUtils.loadTextFromFile(xmlFile);
										pluginConfig = PluginConfig.fromXML(xmlData, new Class[]{CometScriptLibrary.class});
										cometScript = pluginConfig.getCustomConfig(CometScriptLibrary.class);
									}

								}

								resList.add(new ScriptLibraryItem(this, isonFileInfo, cometScript));

							} catch (final Exception e) {

								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							}
						}
					}
				}

				// Same rule as the event script node: an empty list gives null.
				if (resList == null || resList.isEmpty()) {
					return null;
				}
				final IsonItem[] result = resList.toArray(new IsonItem[resList.size()]);

				return result;
			} catch (final CreateCometServer4ApiException | ProjectPropertyFileException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				return null;
			}
		}

		public EntityModel getEntityModel() {
			return this.entityModel;
		}

		public AbstractIsonPopupItem[] getMenuItems() {

			final AbstractIsonPopupItem itemNewScriptLibrary = new IsonSinglePopupItem<IsonConfigurationScriptLibraryNode, IsonFileInfo>() {

				public String getLabel() {
					return "New Script Library";
				}

				@Override
				protected void executeAction(IsonTree parent, IsonPopupItemEntry<IsonConfigurationScriptLibraryNode, IsonFileInfo> entry) {
					// Identical flow to the event script node's item: wizard, then read back and
					// open in ScriptLibraryEditor after OK with open-in-editor set.
					final NewScriptLibraryWizard scriptLibAccessWizard = new NewScriptLibraryWizard(isonFileInfo);

					scriptLibAccessWizard.getStartingPage();
					final WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), scriptLibAccessWizard);
					if (wd.open() == Window.OK && scriptLibAccessWizard.getOpenInEditor()) {
						final String repositoryPath = scriptLibAccessWizard.getRepositoryPath();

						try {
							final IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI(getEclipseProjectName(), true).getClient();
							final String xmlString = client.getConfigFile(repositoryPath);

							final CometScriptLibrary cometScriptLibrary = PluginConfig.fromXML(xmlString, new Class[]{CometScriptLibrary.class})
									.getCustomConfig(CometScriptLibrary.class);

							final IsonFileInfo newIsonFileInfo = getIsonFileInfo().clone();

							newIsonFileInfo.setRepositoryPath(repositoryPath);

							ScriptLibraryEditor.open(cometScriptLibrary, newIsonFileInfo, true);
						} catch (final CreateCometServer4ApiException | IsonClientNotConnectedException | DocumentManagerException | IsonFileNotExist | WebServiceFaultException | JAXBException
								| ProjectPropertyFileException e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
				}

				public String getImage() {
					return "icons/new_con.gif"; //$NON-NLS-1$
				}

				public boolean showWhenMultiSelect() {
					return true;
				}

				public boolean isEnabled(IsonPopupItemEntry<IsonConfigurationScriptLibraryNode, IsonFileInfo> entry) {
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

			final AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[]{itemNewScriptLibrary};

			return ArrayUtils.join(new AbstractIsonPopupItem[][]{menuItems, super.getMenuItems()});
		}

		public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
			return new IsonFolderItemDecorator<IsonFolderItem>();
		}

	}

	/**
	 * Virtual folder combining static structure children with script examples gathered from one
	 * server folder per script type.
	 */
	protected class IsonConfigurationPanelsScriptExampleNode extends CometConfigurationNode {
		final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
		private final EntityModel entityModel;

		private IsonFileInfo isonFileInfo;
		/**
		 * Empty, one or several types depending on the constructor. With none, getChildren adds no
		 * examples and the new-example item is disabled.
		 */
		private final ScriptExamplesNode.SCRIPT_TYPE[] scriptTypes;

		public IsonConfigurationPanelsScriptExampleNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, EntityModel entityModel) {
			super(parent, isonFileInfo, image);
			this.entityModel = entityModel;
			this.isonFileInfo = isonFileInfo;
			// No script types: only structure children are listed, and the decorator falls back to
			// the node's own path.
			this.scriptTypes = new ScriptExamplesNode.SCRIPT_TYPE[]{};
		}

		public IsonConfigurationPanelsScriptExampleNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, EntityModel entityModel, ScriptExamplesNode.SCRIPT_TYPE scriptType) {
			super(parent, isonFileInfo, image);
			this.entityModel = entityModel;
			this.isonFileInfo = isonFileInfo;
			this.scriptTypes = new ScriptExamplesNode.SCRIPT_TYPE[]{scriptType};
		}

		public IsonConfigurationPanelsScriptExampleNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, EntityModel entityModel, ScriptExamplesNode.SCRIPT_TYPE[] scriptTypes) {
			super(parent, isonFileInfo, image);
			this.entityModel = entityModel;
			this.isonFileInfo = isonFileInfo;
			this.scriptTypes = scriptTypes;
		}

		/**
		 * Structure children come first in getNodes order, followed by the examples of all types
		 * sorted together. Null is returned only when both groups are empty.
		 */
		@Override
		public IsonItem[] getChildren() {
			final COMET_CONFIGURATION_STRUCTURE[] nodes = getNodes();

			final List<IsonItem> resList = new ArrayList<IsonItem>();
			final List<IsonItem> exampleItems = new ArrayList<IsonItem>();
			if (nodes != null && nodes.length > 0) {
				for (int i = 0; i != nodes.length; i++) {
					resList.add(nodes[i].create(this, name, image, null));
				}
			}
			try {
				final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);
				List<ConfigFileProperties> files = null;

				for (final ScriptExamplesNode.SCRIPT_TYPE scriptType : scriptTypes) {
					// do not reuse the listing of the previous script type
					files = null;
					try {
						// Unlike the include-folder nodes, the listing uses an absolute path
						// without the client name. The type's path is appended to the custom root,
						// so if getPath returned '/examples/', the listing would read
						// '.../CometConfiguration/custom/examples/'.
						files = cometServer4Api.getClient()
								.getConfigList("/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/custom" + scriptType.getPath());
					} catch (final IsonClientNotConnectedException e) {
					} catch (final WebServiceFaultException e) {
						IsonDialogs.showException(e);
					} catch (final DocumentManagerException e) {
						IsonDialogs.showException(e);
					}

					if (files != null) {
						for (final ConfigFileProperties file : files) {
							if (!file.getFilename().equalsIgnoreCase("index.xml")) {

								String xmlData = null;
								try {
									// The file name is appended directly after the type's path, so
									// getPath must supply both separators.
									xmlData = cometServer4Api.getClient()
											.getConfigFile("/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/custom" + scriptType.getPath()
													+ file.getName());
								} catch (final IsonFileNotExist e) {

								} catch (final IsonClientNotConnectedException e) {

								} catch (final WebServiceFaultException e) {
									IsonDialogs.showException(e);
								} catch (final DocumentManagerException e) {
									IsonDialogs.showException(e);
								}

								try {
									PluginConfig pluginConfig = new PluginConfig();
									pluginConfig = PluginConfig.fromXML(xmlData, new Class[]{ScriptExample.class});
									final ScriptExample cometScript = pluginConfig.getCustomConfig(ScriptExample.class);

									// Each example info copies the node's info and takes its
									// label, revision and path from this file. No lock or
									// local-copy handling is done for examples.
									final IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());

									isonFileInfo.setName(cometScript.getLabel());
									isonFileInfo.setRevision(file.getRevision());
									isonFileInfo.setRepositoryPath("/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/custom"
											+ scriptType.getPath() + file.getName());

									exampleItems.add(new ScriptExampleItem(this, isonFileInfo, cometScript));

								} catch (final Exception e) {

									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								}
							}
						}
					}

				}

				// Sorting only the examples keeps the structure children at the top. Examples of
				// different types are mixed in a single sorted run.
				Collections.sort(exampleItems, NaturalOrderComparator.getInstance());

				resList.addAll(exampleItems);

			} catch (final CreateCometServer4ApiException | ProjectPropertyFileException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}

			if (resList == null || resList.isEmpty()) {
				return null;
			}
			final IsonItem[] result = resList.toArray(new IsonItem[resList.size()]);

			return result;
		}

		public EntityModel getEntityModel() {
			return this.entityModel;
		}

		public AbstractIsonPopupItem[] getMenuItems() {

			final AbstractIsonPopupItem itemNewScriptExample = new IsonSinglePopupItem<IsonConfigurationPanelsScriptExampleNode, IsonFileInfo>() {

				public String getLabel() {
					return Messages.NewScriptExampleWizard_title;
				}

				@Override
				protected void executeAction(IsonTree parent, IsonPopupItemEntry<IsonConfigurationPanelsScriptExampleNode, IsonFileInfo> entry) {
					// isEnabled allows this item only with exactly one script type, which keeps
					// scriptTypes[0] in range.
					final NewScriptExampleWizard wizard = new NewScriptExampleWizard(isonFileInfo, scriptTypes[0]);

					wizard.getStartingPage();
					final WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);
					// Unlike the script library items, the example object comes from the wizard
					// and is not read back from the server.
					if (wd.open() == Window.OK && wizard.getOpenInEditor()) {
						final String repositoryPath = wizard.getRepositoryPath();
						final ScriptExample scriptExample = wizard.getScriptExample();

						final IsonFileInfo newIsonFileInfo = getIsonFileInfo().clone();

						newIsonFileInfo.setRepositoryPath(repositoryPath);

						ScriptExampleEditor.open(scriptExample, newIsonFileInfo, true);
					}
				}

				public String getImage() {
					return "icons/new_con.gif"; //$NON-NLS-1$
				}

				public boolean showWhenMultiSelect() {
					return true;
				}

				public boolean isEnabled(IsonPopupItemEntry<IsonConfigurationPanelsScriptExampleNode, IsonFileInfo> entry) {
					// Zero types or several types both disable the item, because the wizard needs
					// a single type.
					return scriptTypes.length == 1;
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

			// The inherited items come first here, then the new-example item, which reverses the
			// order used by the other nodes.
			return ArrayUtils.join(new AbstractIsonPopupItem[][]{super.getMenuItems(), new AbstractIsonPopupItem[]{itemNewScriptExample}});
		}

		/**
		 * Virtual folder decorator whose folder infos are the folders this node lists: one per
		 * script type, or the node's own repository path when it has none.
		 */
		public IsonVirtualFolderItemDecorator<?> getDecorator() {
			return new IsonVirtualFolderItemDecorator<IsonItem>() {

				@Override
				protected List<IsonFolderInfo> getIsonFolderInfos() {
					final IsonFileInfo isonFileInfo = getIsonFileInfo();
					List<String> repositoryPaths;
					if (scriptTypes.length == 0) {
						repositoryPaths = Arrays.asList(isonFileInfo.getRepositoryPath());
					} else {
						// Each type maps to the custom root plus its path, mirroring the folders
						// listed in getChildren; two types yield two folder infos.
						repositoryPaths = Arrays.stream(scriptTypes)
								.map(scriptType -> "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/custom" + scriptType.getPath()).collect(Collectors.toList());
					}
					return repositoryPaths.stream().map(isonFileInfo::makeIsonFolderInfo).collect(Collectors.toList());
				}

			};
		}

	}

	/**
	 * Plain folder node with structure children only and just the inherited menu items.
	 */
	protected class IsonConfigurationScriptExampleNode extends CometConfigurationNode {
		private final EntityModel entityModel;

		private IsonFileInfo isonFileInfo;

		public IsonConfigurationScriptExampleNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, EntityModel entityModel) {
			super(parent, isonFileInfo, image);
			this.entityModel = entityModel;
			this.isonFileInfo = isonFileInfo;
		}

		/**
		 * Same expansion as the auto node: one child per structure entry, or null when getNodes
		 * returns null.
		 */
		@Override
		public IsonItem[] getChildren() {
			final COMET_CONFIGURATION_STRUCTURE[] nodes = getNodes();
			if (null == nodes) {
				return null;
			}

			final IsonItem[] childs = new IsonItem[nodes.length];

			for (int i = 0; i != nodes.length; i++) {
				childs[i] = nodes[i].create(this, name, image, null);
			}

			return childs;
		}

		public EntityModel getEntityModel() {
			return this.entityModel;
		}

		public AbstractIsonPopupItem[] getMenuItems() {

			return super.getMenuItems();
		}

		public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
			return new IsonFolderItemDecorator<IsonFolderItem>();
		}

	}

	/**
	 * Leaves entityModel null.
	 */
	public CometConfigurationNodeCreator(String name, String image) {
		this.name = name;
		this.image = image;
		this.entityModel = null;
	}

	public CometConfigurationNodeCreator(String name, String image, EntityModel entityModel) {
		this.name = name;
		this.image = image;
		this.entityModel = entityModel;
	}

	/**
	 * Uses the creator's own name and image; the name and image arguments are not read, while
	 * entityModel is passed on to the node. The parent must be a CometConfigurationNode, or the
	 * cast throws ClassCastException. A creator named "Panels" yields an auto node whose info
	 * copies the parent's, renamed "Panels".
	 */
	@Override
	public IsonItem create(IsonItem parent, final String name, final String image, final EntityModel entityModel) {
		final IsonFileInfo isonFileInfo = new IsonFileInfo(((CometConfigurationNode) parent).getIsonInfo());

		isonFileInfo.setName(this.name);

		return new IsonConfigurationAutoNode(parent, isonFileInfo, this.image, entityModel);
	}

	/**
	 * The base implementation returns null, meaning no structure entries.
	 */
	public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
		return null;
	}

	public String getName() {
		return this.name;
	}

	public String getImage() {
		return this.image;
	}

	public EntityModel getEntityModel() {
		return this.entityModel;
	}

}
