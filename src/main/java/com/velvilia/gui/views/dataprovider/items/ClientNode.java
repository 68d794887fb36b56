/*
 * Builds a client node for the data-provider tree and adds searching through its SearchableNode
 * base. Its children are one "A–Z" folder followed by one folder for each FolderNode.EntityType.
 * Each child copies the repository path and the Eclipse project name from this node's
 * IsonFolderInfo. The context menu adds a "New Data Provider" wizard entry and two shared XML
 * search items after the menu items from the base class.
 */
package com.velvilia.gui.views.dataprovider.items;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.dataprovidereditor.wizards.NewDataProviderWizard;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByRegexAsPluginConfigItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByTimeAsPluginConfigItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.ArrayUtils;

import java.lang.invoke.MethodHandles;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientNode extends SearchableNode {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public ClientNode(IsonItem parent, IsonFolderInfo isonFolderInfo) {
		super(parent, isonFolderInfo);
	}

	@Override
	protected void onRefresh(TreeItem item) {

	}

	@Override
	public IsonItem[] getChildren() {
		// There is one slot for each entity type plus one for the A–Z folder. With three entity
		// types, for example, the array has four slots.
		int resultLength = FolderNode.EntityType.values().length + 1;
		FolderNode[] result = new FolderNode[resultLength];

		IsonFolderInfo isonFolderInfo = new IsonFolderInfo(Messages.AZ, this.getIsonFolderInfo().getRepositoryPath(), "icons/alphab_sort_co.gif");
		isonFolderInfo.setEclipseProjectName(this.getIsonFolderInfo().getEclipseProjectName());
		isonFolderInfo.setPluginType("");
		isonFolderInfo.setPluginLibName("");

		// The A–Z folder takes index 0 and is given a null entity type, unlike the typed folders.
		FolderNode az = new FolderNode(this, isonFolderInfo, null);
		result[0] = az;

		// The counter shifts each typed folder up by one slot, so the types fill indices 1 to
		// length−1 in declaration order.
		int i = 0;
		for (FolderNode.EntityType entityType : FolderNode.EntityType.values()) {

			// A new IsonFolderInfo is built on each pass, so each child owns its own info object
			// and none is shared with the A–Z folder. Plugin type and library name are set to
			// empty strings.
			isonFolderInfo = new IsonFolderInfo(entityType.getEntityType(), this.getIsonFolderInfo().getRepositoryPath(), "icons/icon_folder.gif");
			isonFolderInfo.setEclipseProjectName(this.getIsonFolderInfo().getEclipseProjectName());
			isonFolderInfo.setPluginType("");
			isonFolderInfo.setPluginLibName("");

			result[i + 1] = new FolderNode(this, isonFolderInfo, entityType);
			i += 1;
		}

		return result;
	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		// The entry is enabled in every case, also appears when several items are selected, and
		// sits at position 1 in the NEW category.
		AbstractIsonPopupItem newDataProviderMenuItem = new IsonSinglePopupItem<ClientNode, IsonFolderInfo>() {
			
			@Override
			public String getLabel() {
				return "New Data Provider";
			}

			@Override
			public String getImage() {
				return "icons/new_con.gif";
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<ClientNode, IsonFolderInfo> entry) {
				// The wizard is given this node's folder info, which is captured through
				// ClientNode.this, together with the tree, tree item and item taken from the
				// clicked entry.
				Wizard newDataProviderWizard = new NewDataProviderWizard(ClientNode.this.getIsonFolderInfo(), parent, entry.treeItem, entry.isonItem);
				newDataProviderWizard.getStartingPage();
				WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), newDataProviderWizard);
				// The page size must be set before open. JFace dialogs block on open by default,
				// so the action returns only after the wizard closes.
				wd.setPageSize(400, 300);
				wd.open();
			}

			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}

			@Override
			public boolean isEnabled(IsonPopupItemEntry<ClientNode, IsonFolderInfo> entry) {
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
		
		
		// Both search items are fetched through getInstance and are not built here.
		AbstractIsonPopupItem searchXmlItem = SearchXmlByRegexAsPluginConfigItem.getInstance();
		AbstractIsonPopupItem recentXmlsItem = SearchXmlByTimeAsPluginConfigItem.getInstance();

		AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[] { newDataProviderMenuItem, searchXmlItem, recentXmlsItem };

		// The base class's menu items are combined with these three entries through
		// ArrayUtils.join.
		return ArrayUtils.join(super.getMenuItems(), menuItems);
	}

	@Override
	public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
		// A new decorator is created on every call.
		return new IsonFolderItemDecorator<>();
	}

}
