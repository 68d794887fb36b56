/*
 * Builds the top level of the repository tree for one server connection. getChildren asks the
 * server for the sub-folders of /pubserver/pluginconfig/ and wraps each one as a CatalogNode, or
 * as a TrashNode when the folder is named .trash in any letter case. Every child is given the
 * Eclipse project name from this node's folder info, and TrashNode uses that name to reach the
 * server. Children come back sorted by name without regard to case. The popup menu lists check-in
 * first, then the inherited entries, then folder creation, imports and the XML searches.
 */
package com.velvilia.gui.views.repositoryexplorer;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInProjectItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByRegexAsXmlItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByTimeAsXmlItem;
import com.velvilia.gui.views.repositoryexplorer.isonpopupitem.ImportConfigItem;
import com.velvilia.gui.views.repositoryexplorer.isonpopupitem.ImportZipConfigItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonProjectItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.folder.NewFolderWizard;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a node in the repository (the root node)
 */
public class RootNode extends IsonFolderItem {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles
			.lookup().lookupClass());

	/**
	 * A root has no parent item, so null is passed up.
	 */
	public RootNode(IsonFolderInfo isonFolderInfo) {
		super(null, isonFolderInfo);
	}

	@Override
	public IsonItem[] getChildren() {
		try {
			// The API is looked up by this item's name. If it cannot be created, the outer catch
			// returns an empty array instead of null.
			CometServer4Api cometServer4Api = CometServer4ApiUtils
					.getAPI(this.getName(), true);
			List<String> files = null;
			// A connection or web-service fault is shown to the user and logged. files then stays
			// null, resList stays empty, and the method returns null through sortchildren.
			try {
				files = cometServer4Api.getClient().getSubFolders(
						"/pubserver/pluginconfig/");
			} catch (IsonClientNotConnectedException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			} catch (WebServiceFaultException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			}
			List<IsonItem> resList = new ArrayList<IsonItem>();
			IsonItem[] result = null;

			if (files != null && files.isEmpty() == false) {
				result = new CatalogNode[files.size()];
				for (String file : files) {
					// Null folder names are skipped without any message.
					if (file != null) {
						logger.info("/pubserver/pluginconfig/" + file + "/");
						// Matching ignores case, so both ".trash" and ".TRASH" become a TrashNode
						// with the trash icon.
						if (!file.equalsIgnoreCase(".trash")) {
							IsonFolderInfo isonFolderInfo = new IsonFolderInfo(
									file, "/pubserver/pluginconfig/" + file
											+ "/", "icons/icon_folder.gif");
							// The project name is copied down so that the child can look up the
							// same server API.
							isonFolderInfo.setEclipseProjectName(this
									.getIsonFolderInfo().getEclipseProjectName());
							// Folders at this level carry no plugin, so type and library name are
							// set to empty strings rather than left unset.
							isonFolderInfo.setPluginType("");
							isonFolderInfo.setPluginLibName("");
							resList.add(new CatalogNode(this, isonFolderInfo));
						} else {
							IsonFolderInfo isonFolderInfo = new IsonFolderInfo(
									file, "/pubserver/pluginconfig/" + file
											+ "/", "icons/trash.gif");
							isonFolderInfo.setEclipseProjectName(this
									.getIsonFolderInfo().getEclipseProjectName());
							isonFolderInfo.setPluginType("");
							isonFolderInfo.setPluginLibName("");
							resList.add(new TrashNode(this, isonFolderInfo));
						}
					}
				}
			}

			// This replaces any earlier array with an IsonItem[], which can hold CatalogNode and
			// TrashNode children side by side.
			if (resList != null && resList.isEmpty() == false) {
				result = resList.toArray(new IsonItem[resList.size()]);
			}

			return sortchildren(result);
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return new IsonItem[0];
		}
	}

	/**
	 * Sorts in place by name, ignoring case, and returns null for a null or empty array. Both
	 * loops run over the whole array and swap whenever children[i] sorts before children[j]. For
	 * example, names b, A, c end up as A, b, c after the three outer passes. Cost grows with the
	 * square of the count.
	 */
	private IsonItem[] sortchildren(IsonItem[] children) {
		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length; i++) {
				for (int j = 0; j < children.length; j++) {
					if (children[i].getName().compareToIgnoreCase(
							children[j].getName()) < 0) {
						IsonItem cn = children[i];
						children[i] = children[j];
						children[j] = cn;
					}
				}
			}

			return children;
		} else
			return null;
	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		AbstractIsonPopupItem checkInProjectItem = CheckInProjectItem.get();

		// This entry is built anew on each call. It is always enabled, stays visible on
		// multi-select, and is placed first in the NEW category.
		AbstractIsonPopupItem newFolderItem = new IsonSinglePopupItem<RootNode, IsonFolderInfo>() {

			@Override
			public String getLabel() {
				return "New Folder";
			}

			@Override
			public String getImage() {
				return "icons/newfolder_wiz.gif";
			}

			@Override
			protected void executeAction(IsonTree parent,
					IsonPopupItemEntry<RootNode, IsonFolderInfo> entry) {
				// The wizard receives this root's folder info, the tree, and the clicked tree item
				// and item, so the new folder can be created under them.
				final Wizard newFolderWizard = new NewFolderWizard(
						RootNode.this.getIsonFolderInfo(), parent,
						entry.treeItem, entry.isonItem, true);
				newFolderWizard.getStartingPage();
				WizardDialog wd = new WizardDialog(EclipseGetters.getShell(),
						newFolderWizard);
				// The size is set before open so the dialog appears at 400 by 200.
				wd.setPageSize(400, 200);
				wd.open();
			}

			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}

			@Override
			public boolean isEnabled(
					IsonPopupItemEntry<RootNode, IsonFolderInfo> entry) {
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

		AbstractIsonPopupItem importItem = ImportConfigItem.get();

		AbstractIsonPopupItem importZipItem = ImportZipConfigItem.get();

		AbstractIsonPopupItem searchXmlItem = SearchXmlByRegexAsXmlItem
				.getInstance();

		AbstractIsonPopupItem recentXmlsItem = SearchXmlByTimeAsXmlItem
				.getInstance();

		// Collect menu items
		AbstractIsonPopupItem[] menuItems1 = { checkInProjectItem };
		AbstractIsonPopupItem[] menuItems2 = { newFolderItem, importItem,
				importZipItem, searchXmlItem, recentXmlsItem };

		// The groups are passed to ArrayUtils.join in this order: check-in, then the superclass
		// entries, then the new-folder, import, zip-import and XML-search entries.
		return ArrayUtils.join(
				new AbstractIsonPopupItem[][] { menuItems1,
						super.getMenuItems(), menuItems2 });
	}

	/**
	 * Nothing is cached here, because getChildren queries the server again on every call.
	 */
	@Override
	protected void onRefresh(TreeItem item) {
		// do nothing
	}

	@Override
	public IsonProjectItemDecorator getDecorator() {
		return new IsonProjectItemDecorator();
	}
}
