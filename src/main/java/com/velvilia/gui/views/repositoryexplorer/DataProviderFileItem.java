/*
 * A repository-explorer tree node for one file that opens the file in the XML editor and supplies
 * the node's context menu. getMenuItems builds an Open entry and an Edit entry. Both call
 * openXMLEditor, one read-only and one in edit mode. It then adds the predefined check-in, unlock,
 * delete, export and compare entries and appends all of them after the menu items inherited from
 * IsonFileItem. A double click also goes through openXMLEditor. The IsonFileInfo field is the one
 * piece of state shared by the menu actions, the double click and the getter and setter.
 */
package com.velvilia.gui.views.repositoryexplorer;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.xmleditor.XMLEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.CompareWithLatestItem;
import com.velvilia.gui.popupmenu.predefineditems.CompareWithRevision;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.views.repositoryexplorer.isonpopupitem.DeleteFileItem;
import com.velvilia.gui.views.repositoryexplorer.isonpopupitem.ExportConfigItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFileItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.swt.Images;

import java.lang.invoke.MethodHandles;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataProviderFileItem extends IsonFileItem {
	/**
	 * Kept alongside the value given to the superclass so that setIsonFileInfo can swap it; every
	 * later open reads whatever is stored here at that moment.
	 */
	private IsonFileInfo isonFileInfo;

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	public final static String iconConfigChanged = "icons/pending16/filemodified_pending.gif";

	public final static String iconConfigLocked = "icons/protected_ov.gif";

	public final static String iconConfigEdit = "icons/old_edited_ov.gif";
	public final static String iconConfig = "icons/pending16/file_pending.gif";

	/**
	 * The file info goes to the superclass together with the image and is also stored in this
	 * class's own field.
	 */
	public DataProviderFileItem(final IsonItem parent, final String name, final Image image, final IsonFileInfo isonFileInfo) {
		super(parent, isonFileInfo, image);
		this.isonFileInfo = isonFileInfo;
	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		// Read-only entry: always enabled, offered even when several tree items are selected, and
		// grouped under OPEN_EDIT with the Edit entry.
		final AbstractIsonPopupItem itemOpenXML = new IsonSinglePopupItem<DataProviderFileItem, IsonFileInfo>() {
			@Override
			public String getLabel() {
				return "Open";
			}

			@Override
			protected void executeAction(final IsonTree parent,
					final IsonPopupItemEntry<DataProviderFileItem, IsonFileInfo> entry) {

				// The entry argument is ignored; the action works on the enclosing node that built
				// this menu.
				DataProviderFileItem.this.openXMLEditor(false);
			}

			@Override
			public String getImage() {
				return "icons/defaultview_misc.gif";
			}

			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}

			@Override
			public boolean isEnabled(final IsonPopupItemEntry<DataProviderFileItem, IsonFileInfo> entry) {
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
		// Same as Open except that it opens the editor in edit mode and carries its own label,
		// icon and position.
		final AbstractIsonPopupItem itemEditXML = new IsonSinglePopupItem<DataProviderFileItem, IsonFileInfo>() {
			@Override
			public String getLabel() {
				return "Edit";
			}
			@Override
			protected void executeAction(final IsonTree parent,
					final IsonPopupItemEntry<DataProviderFileItem, IsonFileInfo> entry) {

				DataProviderFileItem.this.openXMLEditor(true);
				Images.loadImage(iconConfigEdit);
			}

			@Override
			public String getImage() {
				return "icons/editor_area.gif";
			}

			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}

			@Override
			public boolean isEnabled(final IsonPopupItemEntry<DataProviderFileItem, IsonFileInfo> entry) {
				return true;
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.OPEN_EDIT;
			}

			@Override
			public int getPosition() {
				// Positions 1 and 2 tell apart the two entries that share the OPEN_EDIT category.
				return 2;
			}
		};

		// The remaining entries come from static accessors on the predefined item classes rather
		// than being built here.
		final AbstractIsonPopupItem itemCheckIn = CheckInItem.get();
		final AbstractIsonPopupItem itemUnlock = UnlockItem.get();
		final AbstractIsonPopupItem itemDeleteFile = DeleteFileItem.getInstance();
		final AbstractIsonPopupItem itemExportDataproviderFile = ExportConfigItem.get();
		final AbstractIsonPopupItem itemCompareWithLatest = CompareWithLatestItem.get();
		final AbstractIsonPopupItem itemCompareWithRevision = CompareWithRevision.get();
		final AbstractIsonPopupItem[] configPopupMenu = {
				itemOpenXML, // OPEN_EDIT
				itemEditXML, // OPEN_EDIT
				itemCheckIn,
				itemUnlock,
				itemDeleteFile,
				itemExportDataproviderFile,
				itemCompareWithLatest,
				itemCompareWithRevision};
		// Inherited items come first and this node's eight entries second; for example, three
		// inherited items give an eleven-entry menu.
		return ArrayUtils.join(new AbstractIsonPopupItem[][] { super.getMenuItems(), configPopupMenu });
	}

	/**
	 * A refresh needs no work specific to this node.
	 */
	@Override
	protected void onRefresh(final TreeItem item) {
	}

	@Override
	public void onDoubleClick() {
		// The editor opens in edit mode exactly when the file info reports a change; an unchanged
		// file opens read-only.
		this.openXMLEditor(isonFileInfo.isChanged());
	}

	private void openXMLEditor(boolean editMode) {
		// Reads the info through the getter, so a value set with setIsonFileInfo is what the
		// editor receives.
		XMLEditor.open(this.getIsonFileInfo(), editMode);
	}

	@Override
	public IsonFileInfo getIsonFileInfo() {
		return isonFileInfo;
	}

	@Override
	public void setIsonFileInfo(IsonFileInfo isonFileInfo) {
		this.isonFileInfo = isonFileInfo;
	}

	@Override
	public IsonFileItemDecorator<DataProviderFileItem> getDecorator() {
		// Each call returns a fresh decorator instead of a cached one.
		return new IsonFileItemDecorator<>();
	}
}
