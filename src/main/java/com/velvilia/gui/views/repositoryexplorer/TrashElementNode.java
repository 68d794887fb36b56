/*
 * Stands for one configuration file listed under the trash folder, as a leaf of the repository
 * tree. Its menu adds an Open entry and the two XML search entries after the inherited ones. Both
 * Open and a double-click pass the stored file info to XMLEditor.open. The file info is kept in
 * this class's own field, and every path that opens the editor reads it through getIsonFileInfo.
 */
package com.velvilia.gui.views.repositoryexplorer;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.xmleditor.XMLEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByRegexAsXmlItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByTimeAsXmlItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFileItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.utils.others.ArrayUtils;

import java.lang.invoke.MethodHandles;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrashElementNode extends IsonFileItem {

	/**
	 * This holds the same object given to the superclass at construction. It is replaced only
	 * through setIsonFileInfo.
	 */
	private IsonFileInfo isonFileInfo;
	static final Logger logger = LoggerFactory.getLogger(MethodHandles
			.lookup().lookupClass());

	public static final String iconConfigChanged = "icons/pending16/filemodified_pending.gif";

	public static final String iconConfigLocked = "icons/protected_ov.gif";

	public static final String iconConfigEdit = "icons/old_edited_ov.gif";

	/**
	 * TrashNode loads this icon as the image of each node it creates.
	 */
	public static final String iconConfig = "icons/pending16/file_pending.gif";

	/**
	 * The caller picks the label and image. TrashNode passes the parsed configuration name, not
	 * the file name.
	 */
	public TrashElementNode(IsonItem parent, String name, Image image,
			IsonFileInfo isonFileInfo) {
		super(parent, name, isonFileInfo, image);
		this.isonFileInfo = isonFileInfo;
	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		// A new Open entry is built on each call. It is always enabled, stays visible on
		// multi-select, and sits first in the OPEN_EDIT category.
		AbstractIsonPopupItem openXmlItem = new IsonSinglePopupItem<TrashElementNode, IsonFileInfo>() {
			@Override
			public String getLabel() {
				return "Open";
			}

			@Override
			protected void executeAction(IsonTree parent,
					IsonPopupItemEntry<TrashElementNode, IsonFileInfo> entry) {
				openXMLEditor(false);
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
			public boolean isEnabled(
					IsonPopupItemEntry<TrashElementNode, IsonFileInfo> entry) {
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

		AbstractIsonPopupItem searchXmlItem = SearchXmlByRegexAsXmlItem
				.getInstance();

		AbstractIsonPopupItem recentXmlsItem = SearchXmlByTimeAsXmlItem
				.getInstance();

		AbstractIsonPopupItem[] menuItems = { openXmlItem, searchXmlItem, recentXmlsItem };

		// The inherited entries come first, followed by Open and the two XML searches.
		return ArrayUtils.join(
				new AbstractIsonPopupItem[][] { super.getMenuItems(),
						menuItems });
	}

	@Override
	public void onDoubleClick() {
		openXMLEditor(isonFileInfo.isChanged());
	}

	private void openXMLEditor(boolean editMode) {
		// The editor always receives Boolean.FALSE as its second argument, so the menu entry and a
		// double-click open the file in the same way.
		XMLEditor.open(this.getIsonFileInfo(), Boolean.FALSE);
	}

	@Override
	public IsonFileInfo getIsonFileInfo() {
		return isonFileInfo;
	}

	/**
	 * Overridden together with the getter, so that the editor and onDoubleClick see the
	 * replacement value.
	 */
	@Override
	public void setIsonFileInfo(IsonFileInfo isonFileInfo) {
		this.isonFileInfo = isonFileInfo;
	}

	public CometEntity getCometEntity() {
		return null;
	}

	@Override
	protected void onRefresh(TreeItem item) {
		// do nothing
	}

	@Override
	public IsonFileItemDecorator<RepositoryFileItem> getDecorator() {
		return new IsonFileItemDecorator<>();
	}
}
