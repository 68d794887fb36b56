/*
 * Tree node for a Comet project's template ID script folder. When expanded, it asks the Comet
 * server for the config files under custom/<project>/template/idscript and loads each file's XML.
 * Each file of the ID-script type becomes an IDScriptItem child, and the children are sorted by
 * script sequence. Its context menu adds a wizard for a new ID script next to the menu items
 * inherited from the parent node. Server and parse failures are logged, and some are also shown in
 * a dialog; they lead to fewer or no children rather than a thrown exception.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.views.cometconfiguration.wizards.idscript.IDScriptNewWizard;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.comet.entity.template.CometTemplateIdScript;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IDScriptNode extends CometConfigurationNode {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	/**
	 * Entity model handed on unchanged to every IDScriptItem child built in getChildren.
	 */
	private EntityModel entityModel;
	/**
	 * Folder-level file info given to the new-script wizard; getChildren declares a local variable
	 * with the same name for per-file infos, so those never overwrite this field.
	 */
	private IsonFileInfo isonFileInfo;

	public IDScriptNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, EntityModel entityModel) {
		super(parent, isonFileInfo, image);
		this.entityModel = entityModel;
		this.isonFileInfo = isonFileInfo;
	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		// One entry in the NEW category at position 2, always enabled and also shown when several
		// nodes are selected.
		AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[] {
			new IsonSinglePopupItem<IDScriptNode, IsonFileInfo>() {

				@Override
				public String getLabel() {
					return "New Template ID Script";
				}

				@Override
				protected void executeAction(IsonTree parent, IsonPopupItemEntry<IDScriptNode, IsonFileInfo> entry) {
					// The wizard gets this node's folder info, not anything taken from the clicked
					// entry.
					Wizard newIDScriptWizard = new IDScriptNewWizard(isonFileInfo);
					newIDScriptWizard.getStartingPage();
					WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), newIDScriptWizard);
					wd.open();

				}

				@Override
				public String getImage() {
					return "icons/new_con.gif";
				}

				@Override
				public boolean showWhenMultiSelect() {
					return true;
				}

				@Override
				public boolean isEnabled(IsonPopupItemEntry<IDScriptNode, IsonFileInfo> entry) {
					return true;
				}

				@Override
				public IsonPopupItemCategory getCategory() {
					return IsonPopupItemCategory.NEW;
				}

				@Override
				public int getPosition() {
					return 2;
				}
			}
		};

		// The node's own entry is combined with the inherited menu items through ArrayUtils.join.
		return ArrayUtils.join(menuItems, super.getMenuItems());
	}

	@Override
	public IsonItem[] getChildren() {
		try {
			// If the API cannot be created or the project properties fail, control jumps to the
			// outer catch and the node shows no children.
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(this.getIsonInfo().getEclipseProjectName(), true);
			List<ConfigFileProperties> files = null;
			try {
				// A failed listing leaves files null and the loop is skipped; a not-connected
				// client is only logged, while service and document faults also open an error
				// dialog.
				files = cometServer4Api.getClient().getConfigList(this.getIsonInfo().getClientName(), "com.velvilia.pubserver.comet.config.CometConfiguration",
						"custom/" + getIsonInfo().getCometProjectName() + "/template/idscript");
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
					String xmlData = null;
					try {
						// Content is fetched for every listed file before the type check; on
						// failure xmlData stays null unless a locally changed copy replaces it
						// below.
						xmlData = cometServer4Api.getClient().getConfigFile(this.getIsonInfo().getClientName(),
								"com.velvilia.pubserver.comet.config.CometConfiguration",
								"custom/" + getIsonInfo().getCometProjectName() + "/template/idscript", file.getName());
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


					// Only files whose type equals the ID-script label become children; all other
					// types are skipped without a log entry.
					if (file.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_ID_SCRIPT.label)) {
						try {

							// Each child gets a new info built from the node's info, set to that
							// file's repository path, revision and lock, so change and lock state
							// are tracked per file.
							IsonFileInfo isonFileInfo = new IsonFileInfo(this.getIsonInfo());
							isonFileInfo.setRepositoryPath(file.getPath());
							isonFileInfo.setRevision(file.getRevision());
							isonFileInfo.refreshLockInfo(file.getLock());

							// A locally changed copy takes precedence over the server version
							if (isonFileInfo.isChanged()) {
								File xmlFile = isonFileInfo.getFile();
								// If the changed copy has no file on disk, the server XML is kept.
								if (xmlFile.exists()) {
									xmlData = FileUtils.loadTextFromFile(xmlFile);
								}
							}

							// Any exception from parsing or item creation is caught below, so one
							// bad file drops only its own child.
							CometTemplateIdScript cometTemplateIdScript = PluginConfig.fromXML(xmlData, CometTemplateIdScript.class).getCustomConfig(CometTemplateIdScript.class);
							// An empty or missing label falls back to the id as text, e.g. id 42
							// with label "" gives the name "42".
							String label = (cometTemplateIdScript.getLabel() == null || cometTemplateIdScript.getLabel().isEmpty()) ? "" + cometTemplateIdScript.getId()
									: cometTemplateIdScript.getLabel();
							isonFileInfo.setName(label);
							isonItems.add(new IDScriptItem(this,  isonFileInfo, cometTemplateIdScript, entityModel));

						} catch (Exception e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
				}
			}
			
			// The comparator's cast to IDScriptItem holds because only IDScriptItem instances were
			// added to the list.
			Collections.sort(isonItems, new IsonItemsComparator<IDScriptItem>() {
				@Override
				protected CometScript getCometScript(IDScriptItem item) {
					return item.getCometTemplateIdScript();
				}
			});
			
			IsonItem[] result = isonItems.toArray(new IsonItem[0]);
			return result;
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		// Reached only after the outer catch, so any API or project-property failure yields an
		// empty tree level.
		return new IsonItem[] {};
	}

	@Override
	public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
		// A new folder decorator is created on each call.
		return new IsonFolderItemDecorator<IsonFolderItem>();
	}

}
