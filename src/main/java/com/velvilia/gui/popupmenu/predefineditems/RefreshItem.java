/*
 * Singleton popup action that refreshes the selected tree entries by passing the tree and the
 * whole selection to Views.refresh, for any number of selected items. It is enabled for every
 * entry, and failures are written to the log only.
 */
package com.velvilia.gui.popupmenu.predefineditems;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.IsonMultiPopupSimpleItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemSimpleEntries;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemSimpleEntry;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.utils.eclipse.Views;

import java.lang.invoke.MethodHandles;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshItem extends IsonMultiPopupSimpleItem<IsonItem>
{
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/** Instance of this */
	private static final RefreshItem instance = new RefreshItem();
	
	/** Gets the instance */
	public static RefreshItem get()
	{
		// The constructor is protected rather than private, so besides this instance subclasses
		// can create their own.
		return instance;
	}
	
	/** Constructor */
	protected RefreshItem()
	{
	}
	
	@Override
	public String getLabel()
	{
		return "Refresh";
	}
	
	@Override
	protected void executeAction( IsonTree isonTree, IsonPopupItemSimpleEntries<IsonItem> entries )
	{
		try
		{
			// The whole selection goes in one call rather than item by item.
			Views.refresh(isonTree.getTree(), entries);
		}
		catch( ExecutionException | NotDefinedException | NotEnabledException | 
				NotHandledException e )
		{
			// These Eclipse command framework exceptions are only logged; the user gets no
			// message.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}
	
	@Override
	public String getImage()
	{
		return "icons/refresh1.gif";
	}
	
	@Override
	protected boolean isEnabled( IsonPopupItemSimpleEntry<IsonItem> entry )
	{
		// Always enabled, whatever the item type.
		return true;
	}
	
	@Override
	public IsonPopupItemCategory getCategory()
	{
		return IsonPopupItemCategory.REFRESH;
	}
	
	@Override
	public int getPosition()
	{
		return 1;
	}
}
