/*
 * Backs the tree folder of preview link scripts. getChildren lists the configs under custom/<comet
 * project>/preview, downloads each one and keeps those typed as Comet link scripts. For each kept
 * file it prefers a locally changed draft over the server text and builds a PreviewItem from the
 * parsed script. The items are sorted by name, and a Link Scripts subfolder of the LINK_SCRIPTS
 * panel type is put in front of them.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.preview.CometPreviewLinkScript;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.config.PluginConfigDataHandler;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreviewNode extends CometConfigurationNode {

	@SuppressWarnings("unused")
	private EntityModel	entityModel;
	final static Logger	logger	= LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public PreviewNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, EntityModel entityModel) {
        super(parent, isonFileInfo, image);
        this.entityModel = entityModel;
    }

	@Override
    public IsonItem[] getChildren() {
		try {
			// Failing to create the API or read the project properties ends in the outer catch,
			// which returns an empty array, so not even the Link Scripts subfolder appears.
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);

			List<ConfigFileProperties> files = null;
			// A lost connection is only logged, while server faults and document-manager errors
			// also open a dialog; files then stays null and only the subfolder is returned.
			try {
				files = cometServer4Api.getClient().getConfigList(getIsonInfo().getClientName(),
						"com.velvilia.pubserver.comet.config.CometConfiguration", "custom/" + getIsonInfo().getCometProjectName() + "/preview");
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
						// Every listed file is fetched before its type is checked, and a failed
						// fetch leaves xmlData null for that file.
						xmlData = cometServer4Api.getClient().getConfigFile(getIsonInfo().getClientName(), "com.velvilia.pubserver.comet.config.CometConfiguration",
								"custom/" + getIsonInfo().getCometProjectName() + "/preview", file.getName());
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

					// Only the Comet link script type becomes a PreviewItem; other file types in
					// the folder are skipped.
					if (file.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_LINK_SCRIPT.label)) {
						try {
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
							// The same XML is read twice: fromXML gives the typed script used for
							// the label and the editor, and PluginConfigDataHandler gives the
							// whole PluginConfig that the item keeps.
							CometPreviewLinkScript cometPreviewLinkScript = PluginConfig.fromXML(xmlData, new Class[] { CometPreviewLinkScript.class })
									.getCustomConfig(CometPreviewLinkScript.class);
							PluginConfigDataHandler data = new PluginConfigDataHandler(xmlData, new Class[] { CometPreviewLinkScript.class } );
							PluginConfig pluginConfig = data.readConfig();
							// A null or empty label falls back to the id, so id 7 with label ""
							// gives the name "7", which is also the key used by the sort below.
							String label = (cometPreviewLinkScript.getLabel() != null) && (!cometPreviewLinkScript.getLabel().isEmpty())
									? cometPreviewLinkScript.getLabel() : ("" + cometPreviewLinkScript.getId());

							isonFileInfo.setName(label);
							isonItems.add(new PreviewItem(this, isonFileInfo, cometPreviewLinkScript, pluginConfig, this.entityModel));
						} catch (Exception e) {
							// A failure for one file is logged and only that file is left out; the
							// remaining files are still added.
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
				}
			}
            
            // Sorts by the display name set above, so a script with an empty label sorts by its id
            // text; only PreviewItem objects are in the list at this point.
            Collections.sort(isonItems, new Comparator<IsonItem>() {

                @Override
                public int compare(IsonItem o1, IsonItem o2) {
                    return o1.getName().compareTo(o2.getName());
                }
                
            });
			// The subfolder's path is this node's path with linkscript/ appended, so a node path
			// of x/ gives x/linkscript/. The node path must end in a slash for linkscript to be a
			// separate segment.
			IsonFileInfo linkScripts = new IsonFileInfo(getIsonFileInfo());
			linkScripts.setRepositoryPath(linkScripts.getRepositoryPath() + "linkscript/");
			linkScripts.setName("Link Scripts");
			
			// Inserted at index 0 after the sort, so the subfolder always stays above the sorted
			// scripts.
			isonItems.add(0, new PanelNodeInDesignDesktopPanels(this, linkScripts, "icons/icon_folder.gif", PanelNodeInDesignDesktopPanels.PANEL_TYPE.LINK_SCRIPTS));
            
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
	public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
		return new IsonFolderItemDecorator<IsonFolderItem>();
	}
}
