package com.velvilia.gui.popupmenu.predefineditems;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.dialogs.RevisionChoiceDialog;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.utils.eclipse.EclipseGetters;

import org.eclipse.jface.window.Window;

/** 
 * Popup menu item comparing a file with a revision chosen in a dialog.
 *
 */
public class CompareWithRevision extends CompareItem
{
	/** Instance */
	private static final CompareWithRevision instance = new CompareWithRevision();
	
	/** Getter
	 * Returns the instance
	 * 
	 * @return CompareWithRevision instance
	 */
	public static CompareWithRevision get()
	{
		// All callers share this one instance.
		return instance;
	}
	
	/**
	 * Constructor
	 * Private to avoid multiple instances
	 */
	private CompareWithRevision()
	{
		super();
	}
	
	@Override
	public String getLabel() {
		return "Compare with Revision...";
	}

	@Override
    protected boolean isEnabled( IsonPopupItemEntry<IsonFileItem, IsonFileInfo> entry )
	{
		// Enabled for an unchanged file only if its revision is not "1.0". A null revision throws
		// here.
		return entry.isonInfo.isChanged() || !entry.isonInfo.getRevision().equals("1.0");
	}
	
	@Override
	protected String getRevision( IsonFileInfo isonFileInfo )
	{
		// The chooser opens only after the local text has been loaded. Its result becomes the
		// right-hand side.
		RevisionChoiceDialog dialog = new RevisionChoiceDialog( EclipseGetters.getShell(), isonFileInfo );
		// Closed without OK, no revision is chosen and nothing is compared.
		return dialog.open() == Window.OK ? dialog.getRevision() : null;
	}

	@Override
	public IsonPopupItemCategory getCategory() {
		return IsonPopupItemCategory.COMPARE;
	}

	@Override
	public int getPosition() {
		// Follows CompareWithLatestItem, which has position 1.
		return 2;
	}

	@Override
	public boolean showWhenMultiSelect() {
		return true;
	}
}
