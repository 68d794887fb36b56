/*
 * Provides an "Export..." context-menu action that gathers server-side properties of the selected
 * config files and folders and opens an export dialog listing them. executeAction dispatches on
 * each item's type. File items fetch their own properties, while catalog folders fetch their
 * direct config list and then walk every subfolder through getConfigRecursive. All results go into
 * one map keyed by project name and path, so duplicates collapse. The values are sorted by
 * sortConfigs before the dialog opens. Fetch failures are shown or logged per item, and the export
 * continues with whatever was collected.
 */
package com.velvilia.gui.views.repositoryexplorer.isonpopupitem;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.IsonMultiPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemEntries;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.views.isonprojectexplorer.items.ConfigItem;
import com.velvilia.gui.views.repositoryexplorer.CatalogNode;
import com.velvilia.gui.views.repositoryexplorer.ConfigFileItem;
import com.velvilia.gui.views.repositoryexplorer.DataProviderFileItem;
import com.velvilia.gui.views.repositoryexplorer.RepositoryFileItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.export.Data.ConfigFilePropertiesExport;
import com.velvilia.gui.wizards.export.ExportDialog;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportConfigItem extends IsonMultiPopupItem<IsonItem, IsonInfo> {

	
	 static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	 /**
	  * Shared instance returned by get(); the protected constructor limits other instances to
	  * subclasses and this package.
	  */
	 private static final ExportConfigItem instance = new ExportConfigItem();

	 protected ExportConfigItem() {
	 }

     @Override
	 public String getLabel() {
		return "Export...";
	 }
	 public static ExportConfigItem get() {
		return instance;
	 }

     @Override
	 public boolean isEnabled(IsonPopupItemEntry<IsonItem, IsonInfo> entry) {
		// Enabled for every entry. Items matching none of the handled types are simply skipped
		// during execution.
		return true;
	 }

	 @Override
	 protected void executeAction(IsonTree isonTree, IsonPopupItemEntries<IsonItem, IsonInfo> entries) {
			// Keyed by "project|path": project P and path X give "P|X". A file reached both
			// directly and through a selected folder is therefore exported once, and the last put
			// wins.
			HashMap<String, ConfigFilePropertiesExport> dpHash = new HashMap<String, ConfigFilePropertiesExport>();

		    for (IsonPopupItemEntry<IsonItem, IsonInfo> entry : entries) {
				IsonItem isonItem = entry.isonItem;
				if (isonItem != null) {
					// Config-file branch: properties are fetched by repository path from the
					// project's server API. Any caught failure leaves configFileProp null, so the
					// entry is skipped.
					if (isonItem instanceof ConfigItem) {
						ConfigFileItem cItem = (ConfigFileItem) isonItem;

						ConfigFileProperties configFileProp = null;
						try {
							CometServer4Api api = CometServer4ApiUtils.getAPI(cItem.getIsonFileInfo().getEclipseProjectName(), true);
							configFileProp = api.getClient().getProperties(cItem.getIsonFileInfo().getRepositoryPath());
						} catch (IsonClientNotConnectedException | ProjectPropertyFileException e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						} catch (IsonFileNotExist e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						} catch (WebServiceFaultException e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						} catch (DocumentManagerException e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}catch (CreateCometServer4ApiException e) {
							// A failure to create the API is only logged, with no dialog shown to
							// the user.
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}

						// Only successfully fetched properties are added. Unlike folder listings,
						// directly selected files are not checked for the deleted flag.
						if (configFileProp != null) {
							ConfigFilePropertiesExport cfp = new ConfigFilePropertiesExport(cItem.getIsonFileInfo().getEclipseProjectName(), "", configFileProp);
							dpHash.put(cfp.getEclipseProjectName() + "|" + configFileProp.getPath(), cfp);
						}
					} else if (isonItem instanceof RepositoryFileItem) {
						// Repository files follow the same fetch-and-add steps as the config
						// branch, with the same per-exception handling.
						RepositoryFileItem cItem = (RepositoryFileItem) isonItem;

						ConfigFileProperties configFileProp = null;
						try {
							CometServer4Api api = CometServer4ApiUtils.getAPI(cItem.getIsonFileInfo().getEclipseProjectName(), true);
							configFileProp = api.getClient().getProperties(cItem.getIsonFileInfo().getRepositoryPath());
						} catch (IsonClientNotConnectedException e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						} catch (IsonFileNotExist e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						} catch (WebServiceFaultException | ProjectPropertyFileException e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						} catch (DocumentManagerException e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						} catch (CreateCometServer4ApiException e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}

						if (configFileProp != null) {
							ConfigFilePropertiesExport cfp = new ConfigFilePropertiesExport(cItem.getIsonFileInfo().getEclipseProjectName(), "", configFileProp);
							dpHash.put(cfp.getEclipseProjectName() + "|" + configFileProp.getPath(), cfp);
						}
					} else if (isonItem instanceof DataProviderFileItem) {
						// Data-provider files also repeat the config branch's fetch-and-add steps.
						DataProviderFileItem cItem = (DataProviderFileItem) isonItem;

						ConfigFileProperties configFileProp = null;
						try {
							CometServer4Api api = CometServer4ApiUtils.getAPI(cItem.getIsonFileInfo().getEclipseProjectName(), true);
							configFileProp = api.getClient().getProperties(cItem.getIsonFileInfo().getRepositoryPath());
						} catch (IsonClientNotConnectedException e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						} catch (IsonFileNotExist e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						} catch (WebServiceFaultException | ProjectPropertyFileException e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						} catch (DocumentManagerException e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						} catch (CreateCometServer4ApiException e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}

						if (configFileProp != null) {
							ConfigFilePropertiesExport cfp = new ConfigFilePropertiesExport(cItem.getIsonFileInfo().getEclipseProjectName(), "", configFileProp);
							dpHash.put(cfp.getEclipseProjectName() + "|" + configFileProp.getPath(), cfp);
						}
					} else if (isonItem instanceof CatalogNode) {
						CatalogNode cItem = (CatalogNode) isonItem;

						List<ConfigFileProperties> confifiles = null;
						try {
							// If the API cannot be obtained, the whole catalog including its
							// subfolders is skipped, and the failure is only logged.
							CometServer4Api api = CometServer4ApiUtils.getAPI(cItem.getIsonFolderInfo().getEclipseProjectName(), true);
							try {
								// Configs lying directly in the selected folder.
								// getConfigRecursive covers only descendants, so both calls are
								// needed for a full export.
								confifiles = api.getClient().getConfigList(cItem.getIsonFolderInfo().getRepositoryPath());
							} catch (IsonClientNotConnectedException e) {
								IsonDialogs.showException(e);
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							} catch (WebServiceFaultException e) {
								IsonDialogs.showException(e);
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							} catch (DocumentManagerException e) {
								IsonDialogs.showException(e);
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							}

							if (confifiles != null && !confifiles.isEmpty()) {
								for (ConfigFileProperties configFileProp : confifiles) {
									// Null and deleted entries are dropped from folder listings.
									if (configFileProp != null && !configFileProp.isDeleted()) {
										ConfigFilePropertiesExport cfp = new ConfigFilePropertiesExport(cItem.getIsonFolderInfo().getEclipseProjectName(), "", configFileProp);
										dpHash.put(cfp.getEclipseProjectName() + "|" + configFileProp.getPath(), cfp);
									}
								}
							}
							try {
								// A lost connection anywhere in the walk aborts the whole subtree
								// and is reported once below. Configs already added from the
								// top-level folder are kept.
								HashMap<String, ConfigFilePropertiesExport> recursiVeHash = getConfigRecursive(cItem.getIsonFolderInfo().getEclipseProjectName(), api, cItem.getIsonFolderInfo().getRepositoryPath());
								if (recursiVeHash != null && !recursiVeHash.isEmpty()) {
									for (String subKey : recursiVeHash.keySet()) {
										// Merging overwrites entries with equal keys, so the
										// recursive result wins over a direct listing.
										dpHash.put(subKey, recursiVeHash.get(subKey));
									}
								}

							} catch (IsonClientNotConnectedException e) {
								IsonDialogs.showException(e);
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							}
						} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}

					}
				}
			}
			// The dialog opens only when at least one config was collected; otherwise the action
			// ends without any message.
			if (dpHash != null && !dpHash.isEmpty()) {

				List<ConfigFilePropertiesExport> tableProvider = new ArrayList<ConfigFilePropertiesExport>();

				for (ConfigFilePropertiesExport iinfo : dpHash.values()) {
					tableProvider.add(iinfo);
				}
				String name = "";
				// A single selection passes its item name to the dialog, while multi-selections
				// pass an empty name.
				if (entries.size() == 1) {
					name = entries.get(0).isonItem.getName();
				}

				ExportDialog dialog = new ExportDialog(EclipseGetters.getShell(), sortConfigs(tableProvider), name);
				dialog.open();
			}

		}

	    /**
	     * Reorders the list in place by filename, ignoring case, and returns the same list. Every
	     * (i, j) pair is visited, and positions are swapped when the name at i sorts after the one
	     * at j. Tracing [a, b]: i=1, j=0 swaps it to [b, a]. The result runs from the greatest
	     * name down to the smallest, using n² comparisons.
	     */
	    private List<ConfigFilePropertiesExport> sortConfigs(List<ConfigFilePropertiesExport> list) {
			for (int i = 0; i < list.size(); i++) {
				for (int j = 0; j < list.size(); j++) {
					// Both elements are reread on every inner step because an earlier swap may
					// have changed what sits at i.
					ConfigFilePropertiesExport propI = list.get(i);
					ConfigFilePropertiesExport propJ = list.get(j);
					if (propI.getCfp().getFilename().compareToIgnoreCase(propJ.getCfp().getFilename()) > 0) {
						list.set(i, propJ);
						list.set(j, propI);
					}
				}
			}
			return list;
		}

	    /**
	     * Depth-first walk below catalogPath that returns export entries for every non-deleted
	     * config in all descendant folders, but not in catalogPath itself. Child paths are built
	     * as catalogPath + "/" + name, so "root" and "a" give "root/a". Recursion ends at folders
	     * without subfolders.
	     */
	    private HashMap<String, ConfigFilePropertiesExport> getConfigRecursive(String eclipseProjectname, CometServer4Api api, String catalogPath) throws IsonClientNotConnectedException {
			HashMap<String, ConfigFilePropertiesExport> result = new HashMap<String, ConfigFilePropertiesExport>();

			List<String> subFolders = null;
			try {
				subFolders = api.getClient().getSubFolders(catalogPath);
				if (subFolders != null && !subFolders.isEmpty()) {
					for (String subFolderpath : subFolders) {

						// Descendants are collected before this subfolder's own configs are
						// listed.
						HashMap<String, ConfigFilePropertiesExport> subRes = getConfigRecursive(eclipseProjectname, api, catalogPath + "/" + subFolderpath);

						if (subRes != null && !subRes.isEmpty()) {
							for (String subKey : subRes.keySet()) {
								result.put(subKey, subRes.get(subKey));
							}
						}

						List<ConfigFileProperties> confifiles = null;
						try {
							// A listing error for one subfolder is shown and logged, and the walk
							// continues with the next subfolder.
							confifiles = api.getClient().getConfigList(catalogPath + "/" + subFolderpath);

						} catch (IsonClientNotConnectedException e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						} catch (WebServiceFaultException e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						} catch (DocumentManagerException e) {
							IsonDialogs.showException(e);
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}

						if (confifiles != null && !confifiles.isEmpty()) {
							for (ConfigFileProperties configFileProp : confifiles) {
								if (configFileProp != null && !configFileProp.isDeleted()) {
									ConfigFilePropertiesExport cfp = new ConfigFilePropertiesExport(eclipseProjectname, "", configFileProp);
									result.put(cfp.getEclipseProjectName() + "|" + configFileProp.getPath(), cfp);
								}
							}
						}
					}
				}
			} catch (IsonClientNotConnectedException e) {
				// Not-connected errors from getSubFolders, here or in any nested call, are
				// rethrown and end the whole walk. The top-level caller shows them once.
				throw e;
			} catch (WebServiceFaultException e) {
				// A web-service fault stops this level's loop but still returns the entries
				// gathered so far.
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
			return result;

		}

	    @Override
		public String getImage() {
			return "icons/export.gif";
		}
		@Override
		public IsonPopupItemCategory getCategory() {
		  	return IsonPopupItemCategory.DELETE_EXPORT;		
		}
		@Override
		public int getPosition() {
			// Slot 3 in the delete/export category, after DeleteCatalogItem at slot 2.
			return 3;
		}
}
