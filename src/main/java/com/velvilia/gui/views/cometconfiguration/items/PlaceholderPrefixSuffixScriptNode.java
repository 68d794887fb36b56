/*
 * Backs the tree folder for placeholder prefix/suffix scripts. getChildren asks the server for the
 * config list under custom/<comet project>/panel/placeholder/prepostfix and downloads each listed
 * file. It keeps the files typed as placeholder pre/post-fix scripts, prefers a locally changed
 * draft over the server text, and wraps each parsed script in a PanelItem, sorted by sequence.
 * getMenuItems adds a "New Prefix/Suffix Script" entry that runs NewPanelActionWizard limited to
 * that panel type and, if the user chooses to, opens the created script in PanelEditor.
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
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.cometconfiguration.NewPanelActionWizard;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholderPrePostFixScript;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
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

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaceholderPrefixSuffixScriptNode extends CometConfigurationNode {

	@SuppressWarnings("unused")
	private EntityModel				entityModel;
	final static Logger				logger	= LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	/**
	 * Given to the wizard as the context for new scripts; it is set from the same constructor
	 * argument that is handed to the superclass.
	 */
	private IsonFileInfo			isonFileInfo;

	public PlaceholderPrefixSuffixScriptNode(IsonItem parent, final IsonFileInfo isonFileInfo, String image, EntityModel entityModel) {
        super(parent, isonFileInfo, image);
        this.entityModel = entityModel;
		this.isonFileInfo = isonFileInfo;
    }

    @SuppressWarnings("unchecked")
	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		// Holds only the new-script entry, which is passed ahead of the inherited items to
		// ArrayUtils.join at the end of the method.
		AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[1];
		menuItems[0] = new IsonSinglePopupItem<PlaceholderPrefixSuffixScriptNode,IsonFileInfo>() {
			@Override
			public String getLabel() {
				return "New Prefix/Suffix Script";
			}


			@Override
			protected void executeAction(IsonTree parent,
					IsonPopupItemEntry<PlaceholderPrefixSuffixScriptNode, IsonFileInfo> entry) {

				// Both the preselected type and the allowed-types array hold only
				// PLACEHOLDER_PREFIX_SUFFIX, so the wizard offers no other panel type.
				NewPanelActionWizard wizard = new NewPanelActionWizard(isonFileInfo, Optional.of(PanelNodeInDesignDesktopPanels.PANEL_TYPE.PLACEHOLDER_PREFIX_SUFFIX),
						new PanelNode.IPanelType[] { PanelNodeInDesignDesktopPanels.PANEL_TYPE.PLACEHOLDER_PREFIX_SUFFIX });

				wizard.getStartingPage();
				WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);

				// Nothing is fetched or opened unless the dialog closes with OK and the wizard's
				// open-in-editor choice is set, so cancelling leaves everything as it was.
				if (wd.open() == Dialog.OK) {
					if (wizard.getOpenInEditor()) {

						String repositoryPath = wizard.getRepositoryPath();
						try {
							IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI(getEclipseProjectName(), true).getClient();

							// Reads back the file the wizard created at its repository path, so
							// the editor shows what the server stored.
							String xmlString = client.getConfigFile(repositoryPath);

							// The XML is bound with CometScript as the only custom class, and that
							// CometScript is then taken out of the plugin config for the editor.
							PluginConfig pluginConfig = PluginConfig.fromXML(xmlString, new Class[] { CometScript.class });
							CometScript cometScript = pluginConfig.getCustomConfig(CometScript.class);

							// A clone of this node's file info gets the new script's path, so the
							// folder's own info keeps its repository path.
							IsonFileInfo newIsonFileInfo = getIsonFileInfo().clone();
							newIsonFileInfo.setRepositoryPath(repositoryPath);
							PanelEditor.open(cometScript, newIsonFileInfo, true, PanelNodeInDesignDesktopPanels.PANEL_TYPE.PLACEHOLDER_PREFIX_SUFFIX);
						} catch (CreateCometServer4ApiException | IsonClientNotConnectedException
								| DocumentManagerException | IsonFileNotExist | WebServiceFaultException | ProjectPropertyFileException e1) {
							// Every failure while fetching or parsing the new script is only
							// logged; the user sees no dialog and no editor opens.
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
						} catch (JAXBException e) {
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
			public boolean isEnabled(IsonPopupItemEntry<PlaceholderPrefixSuffixScriptNode, IsonFileInfo> entry) {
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
		};
		return ArrayUtils.join(menuItems, super.getMenuItems());
	}

	@Override
    public IsonItem[] getChildren() {
		try {
			// If the API cannot be created or the project properties cannot be read, the outer
			// catch returns an empty array and the folder shows no children.
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);

			List<ConfigFileProperties> files = null;
			// A lost connection is only logged, while server faults and document-manager errors
			// are also shown in a dialog; in each of these cases files stays null and the loop
			// below is skipped.
			try {
				files = cometServer4Api.getClient().getConfigList(getIsonInfo().getClientName(),
						"com.velvilia.pubserver.comet.config.CometConfiguration", "custom/" + getIsonInfo().getCometProjectName() + "/panel/placeholder/prepostfix");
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
						// Each listed file is downloaded before its type is checked; a failed
						// download is handled like the list call and leaves xmlData null for this
						// file.
						xmlData = cometServer4Api.getClient().getConfigFile(getIsonInfo().getClientName(), "com.velvilia.pubserver.comet.config.CometConfiguration",
								"custom/" + getIsonInfo().getCometProjectName() + "/panel/placeholder/prepostfix", file.getName());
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
					// Only files whose type equals the placeholder pre/post-fix script label
					// become children; other types in the folder are skipped.
					if (file.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_PLACEHOLDER_PREPOSTFIX_SCRIPT.label)) {
						try {
							// Each child gets its own file info built from this node's info,
							// carrying the listed file's path, revision and lock state.
							IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
							isonFileInfo.setRepositoryPath(file.getPath());
							isonFileInfo.setRevision(file.getRevision());
				            isonFileInfo.refreshLockInfo(file.getLock());
				            // a locally changed draft takes precedence over the server version
				            if(isonFileInfo.isChanged()){
				                File xmlFile = isonFileInfo.getFile();
				                if(xmlFile.exists()){
				                    xmlData = FileUtils.loadTextFromFile(xmlFile);
				                }
				            }

							CometPlaceholderPrePostFixScript cometPlaceholderPrePostFixScript = PluginConfig
									.fromXML(xmlData, new Class[] { CometPlaceholderPrePostFixScript.class })
									.getCustomConfig(CometPlaceholderPrePostFixScript.class);

							// A null or empty label falls back to the id, so a script with label
							// "" and id 42 is shown as "42".
							String label = (cometPlaceholderPrePostFixScript.getLabel() != null) && (!cometPlaceholderPrePostFixScript.getLabel().isEmpty())
									? cometPlaceholderPrePostFixScript.getLabel() : ("" + cometPlaceholderPrePostFixScript.getId());

							isonFileInfo.setName(label);

							PanelItem isonItem = new PanelItem(this, isonFileInfo, cometPlaceholderPrePostFixScript, PanelNodeInDesignDesktopPanels.PANEL_TYPE.PLACEHOLDER_PREFIX_SUFFIX);
							isonItems.add(isonItem);
						} catch (Exception e) {
							// A failure while parsing or wrapping one file is logged and only that
							// file is left out; the remaining files are still listed.
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
				}
			}
            
            // Sorts by sequence in ascending order, with a null sequence counted as 0. For
            // example, o1 at 3 and o2 at 5 gives -1, so o1 comes first. Equal sequences keep their
            // list order because Collections.sort is stable. The casts hold because only PanelItem
            // instances are added above.
            Collections.sort(isonItems, new Comparator<IsonItem>() {

                @Override
                public int compare(IsonItem o1, IsonItem o2) {
                    if ((((PanelItem) o2).getCometPanelScript().getSequence() != null ? ((PanelItem) o2).getCometPanelScript().getSequence() : 0) > (((PanelItem) o1)
                            .getCometPanelScript().getSequence() != null ? ((PanelItem) o1).getCometPanelScript().getSequence() : 0))
                        return -1;
                    if ((((PanelItem) o2).getCometPanelScript().getSequence() != null ? ((PanelItem) o2).getCometPanelScript().getSequence() : 0) < (((PanelItem) o1)
                            .getCometPanelScript().getSequence() != null ? ((PanelItem) o1).getCometPanelScript().getSequence() : 0))
                        return 1;
                    return 0;
                }
                
            });
            
            IsonItem[] result = isonItems.toArray(new IsonItem[isonItems.size()]);
            return result;
		} catch (CreateCometServer4ApiException  | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return new IsonItem[0];
		}

	}
	/**
	 * Each call returns a new folder decorator.
	 */
	@Override
	public IsonFolderItemDecorator<PlaceholderPrefixSuffixScriptNode> getDecorator() {
		return new IsonFolderItemDecorator<PlaceholderPrefixSuffixScriptNode>();
	}
}
