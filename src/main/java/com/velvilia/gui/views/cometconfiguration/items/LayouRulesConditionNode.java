/*
 * Tree node for one kind of layout-rule condition, frame or text, chosen by CONDITION_TYPE. The
 * enum's path selects the server folder under custom/<project>. getChildren lists that folder,
 * loads each file's XML, skips index.xml, and wraps each file that parses as a
 * LayoutRulesConditionItem, sorted by script sequence. The context menu adds a wizard for a new
 * condition, which gets the same kind. Failures are logged, some are also shown in dialogs, and
 * they lead to fewer or no children.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.views.cometconfiguration.wizards.layoutrule.condition.NewLayoutRuleConditionWizard;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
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

public class LayouRulesConditionNode extends CometConfigurationNode {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	/**
	 * Decides which condition folder this node lists and is passed to the creation wizard.
	 */
	private CONDITION_TYPE conditionType;
	/**
	 * Folder-level info for the wizard; getChildren declares a local variable with the same name
	 * for per-file infos.
	 */
	private IsonFileInfo isonFileInfo;
	private EntityModel em;
	
	/**
	 * Each constant pairs a display label and type name with a folder suffix that is appended
	 * right after the project name, e.g. project demo with FRAME gives
	 * custom/demo/layout/frame/condition/.
	 */
	public enum CONDITION_TYPE {
		FRAME("Frame", "CometFrameLayoutCondition", "/layout/frame/condition/"),
		TEXT("Text", "CometTextLayoutCondition", "/layout/text/condition/");
		
		public final String label;
		public final String type;
		public final String path;

		private CONDITION_TYPE(String label, String type, String path) {
			this.label = label;
			this.type = type;
			this.path = path;
		}
	}

	public LayouRulesConditionNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, CONDITION_TYPE conditionType, EntityModel em) {
		super(parent, isonFileInfo, image);	
		this.conditionType = conditionType;
		this.isonFileInfo = isonFileInfo;
		this.em = em;
	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		// One entry in the NEW category at position 2, always enabled and also shown when several
		// nodes are selected.
		AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[] {
			new IsonSinglePopupItem<LayouRulesConditionNode, IsonFileInfo>() {

				@Override
				public String getLabel() {
					return "New Condition for Layout Rule";
				}

				@Override
				protected void executeAction(IsonTree parent, IsonPopupItemEntry<LayouRulesConditionNode, IsonFileInfo> entry) {
					// The wizard gets both the folder info and the condition kind, so a frame node
					// and a text node open it with different kinds.
					Wizard layoutRulesConditionWizard = new NewLayoutRuleConditionWizard(isonFileInfo, conditionType); 
					layoutRulesConditionWizard.getStartingPage();
					WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), layoutRulesConditionWizard);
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
				public boolean isEnabled(IsonPopupItemEntry<LayouRulesConditionNode, IsonFileInfo> entry) {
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
				files = cometServer4Api.getClient().getConfigList(this.getIsonInfo().getClientName(), "com.velvilia.pubserver.comet.config." +
						"CometConfiguration", "custom/" + this.getIsonInfo().getCometProjectName() +  conditionType.path);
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
						// Content is fetched before the index.xml check; on failure xmlData stays
						// null unless a locally changed copy replaces it below.
						xmlData = cometServer4Api.getClient().getConfigFile(this.getIsonInfo().getClientName(), "com.velvilia.pubserver.comet.config." +
								"CometConfiguration", "custom/" + this.getIsonInfo().getCometProjectName() + conditionType.path, file.getName());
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
					
					// index.xml gets no node; the match is on the exact file name only, and no
					// type filter follows, so every other listed file is tried as a condition.
					if(file.getName().equals("index.xml")) {
						continue;
					}
					
					try {
						
						// Each child gets a new info built from the node's info, set to the file's
						// path, revision, lock and listed config type, so state is tracked per
						// file.
						IsonFileInfo isonFileInfo = new IsonFileInfo(this.getIsonInfo());
						isonFileInfo.setRepositoryPath(file.getPath());
						isonFileInfo.setRevision(file.getRevision());
						isonFileInfo.refreshLockInfo(file.getLock());
						isonFileInfo.setConfigType(file.getType());
						
						// A locally changed copy takes precedence over the server version
						if (isonFileInfo.isChanged()) {
							File xmlFile = isonFileInfo.getFile();
							// If the changed copy has no file on disk, the server XML is kept.
							if(xmlFile.exists()) {
								xmlData = FileUtils.loadTextFromFile(xmlFile);
							}
						}

						// Any exception from parsing or item creation is caught below, so one bad
						// file drops only its own child.
						CometParameterizedScript cometParameterizedScript = PluginConfig.fromXML(xmlData, CometParameterizedScript.class).getCustomConfig(CometParameterizedScript.class);				
						// The name comes straight from the script label, with no fallback to an
						// id, and is set on both the file info and the item.
						isonFileInfo.setName(cometParameterizedScript.getLabel());	
						IsonItem isonItem=new LayoutRulesConditionItem(this, isonFileInfo, cometParameterizedScript);
						isonItem.setName(cometParameterizedScript.getLabel());	
						isonItems.add(isonItem);
					} catch (Exception e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
				}
			}
			
			// The comparator's cast to LayoutRulesConditionItem holds because only those items
			// were added to the list.
			Collections.sort(isonItems, new IsonItemsComparator<LayoutRulesConditionItem>() {
				@Override
				protected CometScript getCometScript(LayoutRulesConditionItem item) {
					return item.getCometParameterizedScript();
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
