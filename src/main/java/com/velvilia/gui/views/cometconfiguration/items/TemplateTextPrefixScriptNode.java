/*
 * Shows a Comet project's template text prefix scripts as tree children and adds a menu action
 * that creates a new one. getChildren lists the server folder "custom/<project>/template/prefix"
 * and fetches each entry's XML, using a locally changed copy instead when one exists on disk.
 * Entries of the text prefix type are parsed and wrapped as PanelItems, then sorted by sequence.
 * The "New Text Prefix" item runs a wizard and, if the user asked for it, loads the new script
 * from the server and opens it in the panel editor. Failures are logged, some are also shown in a
 * dialog, and they end in fewer or no children rather than a thrown exception.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.editors.paneleditor.PanelEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.cometconfiguration.NewPanelActionWizard;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.comet.entity.template.CometTemplateTextPrefixScript;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplateTextPrefixScriptNode extends CometConfigurationNode {

	private EntityModel entityModel;
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	/**
	 * Kept apart from the superclass copy so the wizard below can be started on this node's file
	 * info.
	 */
	private IsonFileInfo isonFileInfo;

	public TemplateTextPrefixScriptNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, EntityModel entityModel) {
		super(parent, isonFileInfo, image);
		this.entityModel = entityModel;
		this.isonFileInfo = isonFileInfo;
	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		// A single extra entry that is joined in front of the items inherited from the superclass.
		AbstractIsonPopupItem menuItems[] = new AbstractIsonPopupItem[] {
				new IsonSinglePopupItem<TemplateTextPrefixScriptNode, IsonFileInfo>() {

					@Override
					public String getLabel() {
						return "New Text Prefix";
					}

					@Override
					protected void executeAction(IsonTree parent, IsonPopupItemEntry<TemplateTextPrefixScriptNode, IsonFileInfo> entry) {
						// The wizard gets the text prefix type both as its preselected type and as
						// the only type it offers.
						NewPanelActionWizard wizard = new NewPanelActionWizard(isonFileInfo,
								Optional.of(PanelNodeInDesignDesktopPanels.PANEL_TYPE.TEMPLATE_TEXT_PREFIX),
								new PanelNode.IPanelType[] { PanelNodeInDesignDesktopPanels.PANEL_TYPE.TEMPLATE_TEXT_PREFIX });
						wizard.getStartingPage();
						WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);
						// JFace returns Window.OK only when the wizard was finished. A
						// cancelled wizard opens nothing.
						if (wd.open() == Window.OK) {
							// A finished wizard only leads to the editor when its open-in-editor
							// choice is set, so the new script is not read back from the server
							// otherwise.
							if (wizard.getOpenInEditor()) {
								String repositoryPath = wizard.getRepositoryPath();
								IsonCachedSOAPClient client;
								try {
									client = CometServer4ApiUtils.getAPI(getEclipseProjectName(), true).getClient();
									// The new script is read back from the server by the
									// repository path the wizard reports.
									String xmlString = client.getConfigFile(repositoryPath);
									CometScript cometScript = PluginConfig.<CometScript>fromXML(xmlString, CometScript.class)
											.getCustomConfig(CometScript.class);
									// A clone of this node's file info is pointed at the new
									// script's path and handed to the editor.
									IsonFileInfo newIsonFileInfo = getIsonFileInfo().clone();
									newIsonFileInfo.setRepositoryPath(repositoryPath);
									PanelEditor.open(cometScript, newIsonFileInfo, true, PanelNodeInDesignDesktopPanels.PANEL_TYPE.TEMPLATE_TEXT_PREFIX);
								} catch (CreateCometServer4ApiException | IsonClientNotConnectedException |
										DocumentManagerException | IsonFileNotExist | WebServiceFaultException |
										ProjectPropertyFileException e1) {
									// Any failure while loading the new script is shown and logged.
									// The script may already exist on the server without an editor
									// being opened.
									IsonDialogs.showException(e1);
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
								} catch (JAXBException e) {
									IsonDialogs.showException(e);
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								}
							}
						}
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
					public boolean isEnabled(IsonPopupItemEntry<TemplateTextPrefixScriptNode, IsonFileInfo> entry) {
						return true;
					}

					@Override
					public IsonPopupItemCategory getCategory() {
						return IsonPopupItemCategory.NEW;
					}

					@Override
					public int getPosition() {
						// Orders this entry among the other items of the NEW category.
						return 2;
					}

				}
		};
			
		return ArrayUtils.join(menuItems, super.getMenuItems());
	}

	@Override
	public IsonItem[] getChildren() {

		// Failing to create the API or to read project properties jumps past all of this and ends
		// in the empty array at the bottom.
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);

			// Stays null when listing fails, which yields an empty child array instead of an
			// error.
			List<ConfigFileProperties> files = null;
			try {
				files = cometServer4Api.getClient().getConfigList(this.getIsonInfo().getClientName(),
						"com.velvilia.pubserver.comet.config.CometConfiguration",
						"custom/" + this.getIsonInfo().getCometProjectName() + "/template/prefix");
			} catch (IsonClientNotConnectedException e1) {
				// A lost connection is only logged, while server faults and document errors also
				// open a dialog.
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			} catch (WebServiceFaultException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (DocumentManagerException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}

			List<IsonItem> isonItems = new ArrayList<>();
			if (files != null)
				for (ConfigFileProperties file : files) {

					// Stays null when the fetch fails. Unless a local changed copy replaces it,
					// the null reaches the parser, and whatever that raises is caught at the end
					// of this entry.
					String xmlData = null;
					try {
						xmlData = cometServer4Api.getClient().getConfigFile(this.getIsonInfo().getClientName(),
								"com.velvilia.pubserver.comet.config.CometConfiguration",
								"custom/" + this.getIsonInfo().getCometProjectName() + "/template/prefix",
								file.getName());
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
					// The XML is fetched for every listed entry, but only entries of the text
					// prefix type become children.
					if (file.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_TEMPLATE_TEXT_PREFIXT.label)) {

						try {
							// Each child gets its own copy of the node's info, then the path,
							// revision and lock state from the listing.
							IsonFileInfo isonFileInfo = new IsonFileInfo(this.getIsonInfo());
							isonFileInfo.setRepositoryPath(file.getPath());
							isonFileInfo.setRevision(file.getRevision());
							isonFileInfo.refreshLockInfo(file.getLock());
							// prefer the locally changed version if there is one
							if (isonFileInfo.isChanged()) {
								File xmlFile = isonFileInfo.getFile();
								// A changed flag without a file on disk keeps the server XML.
								if (xmlFile.exists()) {
									xmlData = FileUtils.loadTextFromFile(xmlFile);
								}
							}

							CometTemplateTextPrefixScript cometScript = PluginConfig.<CometTemplateTextPrefixScript>fromXML(xmlData,
									CometTemplateTextPrefixScript.class).getCustomConfig(CometTemplateTextPrefixScript.class);
							// A null or empty label falls back to the id, so a script with label
							// "" and id 7 is shown as "7".
							String label = (cometScript.getLabel() != null) && !cometScript.getLabel().isEmpty() ? cometScript.getLabel()
									: "" + cometScript.getId();
							isonFileInfo.setName(label);
							PanelItem isonItem = new PanelItem(this, isonFileInfo, cometScript, PanelNodeInDesignDesktopPanels.PANEL_TYPE.TEMPLATE_TEXT_PREFIX);
							isonItems.add(isonItem);

						} catch (Exception e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
				}

			// sort by sequence, a missing sequence counts as 0
			Collections.sort(isonItems, new Comparator<IsonItem>() {
				@Override
				public int compare(IsonItem o1, IsonItem o2) {
					// The cast holds because only PanelItems are added above. Sequences 5, missing
					// and 2 sort as missing (0), 2, 5, so the order is ascending.
					int sequence1 = ((PanelItem) o1).getCometPanelScript().getSequence() != null
							? ((PanelItem) o1).getCometPanelScript().getSequence().intValue() : 0;
					int sequence2 = ((PanelItem) o2).getCometPanelScript().getSequence() != null
							? ((PanelItem) o2).getCometPanelScript().getSequence().intValue() : 0;
					if (sequence2 > sequence1) {
						return -1;
					} else if (sequence2 < sequence1) {
						return 1;
					} else {
						return 0;
					}

				}
			});

			IsonItem result[] = new IsonItem[isonItems.size()];
			result = isonItems.toArray(result);
			return result;

		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		// Reached only through the outer catch.
		return new IsonItem[0];

	}

	@Override
	public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
		return new IsonFolderItemDecorator<IsonFolderItem>();
	}
}
