/*
 * Singleton compare item that compares a changed local file with the server copy at the revision
 * the file info already records, without any prompt.
 */
package com.velvilia.gui.popupmenu.predefineditems;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;

/** 
 * Popup menu item comparing a file with its repository revision.
 *
 */
public class CompareWithLatestItem extends CompareItem
{
	/** Instance */
	private static final CompareWithLatestItem instance = new CompareWithLatestItem();
	
	/** Getter
	 * Returns the instance
	 * 
	 * @return Returns CompareWithLatestItem instance
	 */
	public static CompareWithLatestItem get()
	{
		return instance;
	}
	
	/**
	 * Constructor
	 * Private to avoid multiple instances
	 */
	private CompareWithLatestItem()
	{
		super();
	}

	@Override
	public String getLabel() {
		return "Compare with Latest from Repository";
	}

	@Override
	public boolean isEnabled(IsonPopupItemEntry<IsonFileItem, IsonFileInfo> entry )
	{
		// Offered only when the file is marked changed.
		return entry.isonInfo.isChanged();
	}
	
	@Override
	protected String getRevision( IsonFileInfo isonFileInfo )
	{
		// Uses the recorded revision, so no dialog opens; this is also the revision the base
		// action uses for the left side when the local text is empty.
		return isonFileInfo.getRevision();
	}

	@Override
	public IsonPopupItemCategory getCategory() {
		return IsonPopupItemCategory.COMPARE;
	}

	@Override
	public int getPosition() {
		// First in the COMPARE category, ahead of the revision-choice item at position 2.
		return 1;
	}

	@Override
	public boolean showWhenMultiSelect() {
		return true;
	}

	@Override
	protected void executeAction(IsonTree parent,
			IsonPopupItemEntry<IsonFileItem, IsonFileInfo> entry) {
		// Only delegates, so behaviour matches the base class.
		super.executeAction(parent, entry);
	}
}
