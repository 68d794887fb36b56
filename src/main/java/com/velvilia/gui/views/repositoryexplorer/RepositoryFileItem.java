/*
 * A repository-explorer tree node for one file that opens it through RepositoryStandardEditor and
 * builds its context menu. getMenuItems creates an Open entry and an Edit entry in the OPEN_EDIT
 * category, which differ in the edit flag they pass to openEditor. It then adds the predefined
 * check-in, unlock, delete, export and compare entries and appends everything after the
 * superclass's items. A double click chooses edit mode from the file's changed flag. The
 * IsonFileInfo field is the one piece of state shared by these paths and can be replaced with
 * setIsonFileInfo.
 */
package com.velvilia.gui.views.repositoryexplorer;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.xmleditor.RepositoryStandardEditor;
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

public class RepositoryFileItem extends IsonFileItem {
	/**
	 * Replaceable through setIsonFileInfo; openEditor reads this field directly each time it runs.
	 */
	private IsonFileInfo isonFileInfo;

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	public final static String iconConfigChanged = "icons/pending16/filemodified_pending.gif";

	public final static String iconConfigLocked = "icons/protected_ov.gif";

	public final static String iconConfigEdit = "icons/old_edited_ov.gif";
	public final static String iconConfig = "icons/pending16/file_pending.gif";

	/**
	 * Stores the file info twice: once in the superclass along with the image, and once in the
	 * local field used by this class's methods.
	 */
	public RepositoryFileItem(final IsonItem parent, final String name, final Image image, final IsonFileInfo isonFileInfo) {
		super(parent, isonFileInfo, image);
		this.isonFileInfo = isonFileInfo;
	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		// Opens the file without edit mode; it is enabled for every entry and stays visible under
		// multiple selection.
		final AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<RepositoryFileItem, IsonFileInfo>() {
			@Override
			public String getLabel() {
				return "Open";
			}

			@Override
			protected void executeAction(final IsonTree parent,
					final IsonPopupItemEntry<RepositoryFileItem, IsonFileInfo> entry) {

				// Acts on the node that created the menu, not on the entry that is passed in.
				RepositoryFileItem.this.openEditor(false);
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
			public boolean isEnabled(final IsonPopupItemEntry<RepositoryFileItem, IsonFileInfo> entry) {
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
		// Identical wiring to Open, but with edit mode on, a different icon and position 2.
		final AbstractIsonPopupItem itemEdit = new IsonSinglePopupItem<RepositoryFileItem, IsonFileInfo>() {
			@Override
			public String getLabel() {
				return "Edit";
			}
			@Override
			protected void executeAction(final IsonTree parent,
					final IsonPopupItemEntry<RepositoryFileItem, IsonFileInfo> entry) {

				RepositoryFileItem.this.openEditor(true);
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
			public boolean isEnabled(final IsonPopupItemEntry<RepositoryFileItem, IsonFileInfo> entry) {
				return true;
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.OPEN_EDIT;
			}

			@Override
			public int getPosition() {
				// Together with position 1 on Open, this orders the two OPEN_EDIT entries relative
				// to each other.
				return 2;
			}
		};

		// These shared entries are fetched from static accessors; only the Open and Edit entries
		// are built for each call.
		final AbstractIsonPopupItem itemCheckIn = CheckInItem.get();
		final AbstractIsonPopupItem itemUnlock = UnlockItem.get();
		final AbstractIsonPopupItem itemDeleteFile = DeleteFileItem.getInstance();
		final AbstractIsonPopupItem itemExport = ExportConfigItem.get();
		final AbstractIsonPopupItem itemCompareWithLatest = CompareWithLatestItem.get();
		final AbstractIsonPopupItem itemCompareWithRevision = CompareWithRevision.get();
		final AbstractIsonPopupItem[] configPopupMenu = {
				itemOpen, // OPEN_EDIT
				itemEdit, // OPEN_EDIT
				itemCheckIn,
				itemUnlock,
				itemDeleteFile,
				itemExport,
				itemCompareWithLatest,
				itemCompareWithRevision};
		// The superclass's items come first; eight more follow. For example, two inherited items
		// produce a ten-entry array.
		return ArrayUtils.join(new AbstractIsonPopupItem[][] { super.getMenuItems(), configPopupMenu });
	}

	/**
	 * Nothing node-specific has to be redrawn on refresh.
	 */
	@Override
	protected void onRefresh(final TreeItem item) {
	}

	@Override
	public void onDoubleClick() {
		// isChanged picks the mode: true opens the editor for editing, false opens it read-only.
		this.openEditor(isonFileInfo.isChanged());
	}

	private void openEditor(boolean editMode) {
		RepositoryStandardEditor.openEditor(isonFileInfo, editMode);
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
	public IsonFileItemDecorator<RepositoryFileItem> getDecorator() {
		// A new decorator is created on every call.
		return new IsonFileItemDecorator<>();
	}
}
