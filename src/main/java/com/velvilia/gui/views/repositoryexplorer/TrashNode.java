/*
 * Lists the configuration files held in the repository's trash folder. getChildren fetches the
 * config list for this folder's repository path and builds a shared IsonFileInfo for each entry
 * whose deleted flag is false. It then downloads and parses each file's XML so the node can be
 * labelled with the configuration's own name. A file that cannot be fetched or parsed is reported
 * in a dialog and left out, while the rest are still listed. Results are sorted by name regardless
 * of case, and the menu adds the two XML searches after the inherited entries.
 */
package com.velvilia.gui.views.repositoryexplorer;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByRegexAsXmlItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByTimeAsXmlItem;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrashNode extends IsonFolderItem {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * The folder info must carry a project name and a repository path, as RootNode supplies,
	 * because getChildren builds every server call and file path from them.
	 */
	public TrashNode(IsonItem parent, IsonFolderInfo folderInfo) {
		super(parent, folderInfo); 	
	}	
	
	@Override
	public IsonItem[] getChildren() {
		try {
			// The API is looked up by the project name copied in from the root, not by this node's
			// name.
			CometServer4Api cometServer4Api= CometServer4ApiUtils.getAPI(this.getIsonFolderInfo().getEclipseProjectName(), true);		
			List<ConfigFileProperties> confifiles = null;
			// Any of the three failures is shown and logged, leaving confifiles null. The method
			// then returns null through sortchildren.
			try {
				confifiles = cometServer4Api.getClient().getConfigList(this.getIsonFolderInfo().getRepositoryPath());
				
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
			List<IsonItem> configlist= new ArrayList<IsonItem>();
			if (confifiles != null && !confifiles.isEmpty()) {
				for(ConfigFileProperties configFile :confifiles) {
					// Null entries are skipped, and so are entries whose deleted flag is set.
					if (configFile != null && configFile.isDeleted()==false) {
						
						// The info is keyed by repository path plus file name. For example,
						// "/pubserver/pluginconfig/.trash/" and "a.xml" give
						// "/pubserver/pluginconfig/.trash/a.xml".
						IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(configFile.getName(), getIsonFolderInfo().getRepositoryPath() + configFile.getName(), getIsonFolderInfo().getEclipseProjectName());

						// A null or empty plugin name, type or client skips its setter, so
						// whatever the shared instance already holds is kept.
						if (configFile.getPluginName()!=null && configFile.getPluginName().length()>0)
						{
							isonFileInfo.setPluginName(configFile.getPluginName());
						}
						if (configFile.getType()!=null && configFile.getType().length()>0)
						{
							isonFileInfo.setConfigType(configFile.getType());
						}
						
						if (configFile.getClient()!=null && configFile.getClient().length()>0)
						{
							isonFileInfo.setClientName(configFile.getClient());
						}
						// Creator, updater, dates, revision and lock are copied every time, even
						// when they are null.
						isonFileInfo.setCreatedBy(configFile.getCreatedBy());
						isonFileInfo.setCreatedOn(configFile.getCreatedOn());
						isonFileInfo.setUpdatedBy(configFile.getUpdatedBy());
						
						isonFileInfo.setUpdatedOn(configFile.getUpdatedOn());
						
						isonFileInfo.setRevision(configFile.getRevision());
						
						isonFileInfo.refreshLockInfo(configFile.getLock());
						
						// Any fetch or parse failure for this file shows one dialog, logs the
						// error and moves on. One bad file costs a dialog per refresh, but the
						// remaining entries are still listed.
						try {
							// The API is looked up again for every file. Content is read from
							// configFile.getPath(), not from the path built above.
							String file = CometServer4ApiUtils.getAPI(this.getIsonFolderInfo().getEclipseProjectName(), true)
									.getClient().getConfigFile(configFile.getPath());
							
							try {
								
								// The XML is parsed with ConfigData registered as a known class.
								// The node label comes from the parsed configuration's name, not
								// from the file name.
								PluginConfig pc= PluginConfig.fromXML(file
										, new Class[] {ConfigData.class});
								configlist.add( new TrashElementNode(this,pc.getName(), Images.loadImage(TrashElementNode.iconConfig), isonFileInfo));
							} catch (Exception e) {
								IsonDialogs.showException(e);
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							
							} 
						} catch (IsonFileNotExist e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							IsonDialogs.showException(e);
						} catch (IsonClientNotConnectedException e) {
							
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							IsonDialogs.showException(e);
						} catch (Exception e) {
							
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							IsonDialogs.showException(e);
						}
						
						
						
					}
					
				}
				
			}
			IsonItem[] result =null;
			// With no usable entries the result stays null, and sortchildren then returns null.
			if (configlist != null && !configlist.isEmpty()) {
				result = configlist.toArray(new IsonItem[configlist.size()]);
			}
			return sortchildren(result);			
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return new IsonItem[0];
		}	
	}
	/**
	 * Sorts in place, ignoring case, with the same full double loop as the root. It swaps whenever
	 * children[i] sorts before children[j], so names b, A, c end up as A, b, c. It returns null
	 * for a null or empty array.
	 */
	private IsonItem[] sortchildren(IsonItem[] children) {
		if (children!=null && children.length > 0) {
			   
			   //bubble sort
			   				for(int i=0; i<children.length;i++) {
			   					for(int j=0;j<children.length;j++) {
			   						if (children[i].getName().compareToIgnoreCase(children[j].getName())<0) {
			   							IsonItem cn = children[i];
			   							children[i] = children[j];
			   							children[j] =cn; 
			   						}
			   						
			   					}
			   				}
			   				return children;
			   
		}
		else return null;		
	}
	
	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		AbstractIsonPopupItem searchXmlItem = SearchXmlByRegexAsXmlItem
				.getInstance();
		AbstractIsonPopupItem recentXmlsItem = SearchXmlByTimeAsXmlItem
				.getInstance();

		// Collect menu items
		AbstractIsonPopupItem[] menuItems = { searchXmlItem, recentXmlsItem };
		// The superclass entries come first, followed by the regex and time-based XML searches.
		return ArrayUtils.join(new AbstractIsonPopupItem[][] {
				super.getMenuItems(), menuItems });

	}

	/**
	 * Nothing is cached here, because getChildren refetches the list and every file on each call.
	 */
	@Override
	protected void onRefresh(TreeItem item) {
		// do nothing

	}

	@Override
	public IsonFolderItemDecorator<TrashNode> getDecorator() {
		return new IsonFolderItemDecorator<TrashNode>();
	}
	}
