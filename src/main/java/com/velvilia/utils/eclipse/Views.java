/*
 * Static helpers that find workbench views by id and run the refresh command, either for tree
 * entries or for the parents of those entries.
 */
package com.velvilia.utils.eclipse;

import com.velvilia.gui.popupmenu.items.multientries.AbstractIsonPopupItemEntries;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemSimpleEntries;
import com.velvilia.gui.popupmenu.items.multientries.SynchronizableIsonPopupItemEntries;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemSimpleEntry;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;

public final class Views
{
	private static final String COMMAND_ID = "org.eclipse.ui.file.refresh";
	
	/**
	 * Resolved once during class initialization, so the workbench must already exist the first
	 * time this class is used.
	 */
	private static final IHandlerService handlerService =
		PlatformUI.getWorkbench().getService(IHandlerService.class);
	
	private Views(){}

	/**
	 * Only the first reference with a matching id is used. The result is empty when no id matches
	 * or when getView returns null, e.g. for a view that is not restored while restore is false.
	 */
	public static <T extends IViewPart> Optional<T> findView(String viewID, boolean restore) {
		IViewReference viewReferences[] = EclipseGetters.getViewReferences();
		for (IViewReference viewReference : viewReferences) {
			if (viewReference.getId().equals(viewID)) {
				return getViewFromViewReference(viewReference, restore);
			}
		}
		return Optional.empty();
	}
	
	private static <T extends IViewPart> Optional<T> getViewFromViewReference(IViewReference viewReference, boolean restore) {
		// Unchecked: the caller's T is not verified, so a view of another type surfaces as a
		// ClassCastException where the caller uses the value.
		@SuppressWarnings("unchecked")
		T viewPart = (T) viewReference.getView(restore);
		return Optional.ofNullable(viewPart);
	}

	
	public static void refresh(Tree tree, AbstractIsonPopupItemEntries<?,?> isonPopupItemEntries)
		throws ExecutionException, NotDefinedException, NotEnabledException, NotHandledException {

		Event event = new Event();
		// The tree and the entries travel in the event so the refresh command's handler can read
		// them; exceptions from executing the command go to the caller.
		event.widget = tree;
		event.data = isonPopupItemEntries;		
	    handlerService.executeCommand(COMMAND_ID, event);
	}
	
	public static void refreshParents(Tree tree, SynchronizableIsonPopupItemEntries<?,?,?> isonPopupItemEntries)
		throws ExecutionException, NotDefinedException, NotEnabledException, NotHandledException {
		// One parent entry is made per entry and duplicates are not removed, so siblings yield the
		// same parent several times.
		List<IsonPopupItemSimpleEntry<IsonItem>> parentIsonPopupEntries =
			new ArrayList<>(isonPopupItemEntries.size());
		for (@SuppressWarnings("rawtypes")
		IsonPopupItemSimpleEntry isonPopupItemEntry : isonPopupItemEntries) {
			TreeItem parentTreeItem = isonPopupItemEntry.treeItem.getParentItem();
			IsonItem parentIsonItem = isonPopupItemEntry.isonItem.getParentItem();
			IsonPopupItemSimpleEntry<IsonItem> parentIsonPopupItemEntry =
				new IsonPopupItemSimpleEntry<>(parentTreeItem, parentIsonItem);
			parentIsonPopupEntries.add(parentIsonPopupItemEntry);
		}
		refresh(tree, new IsonPopupItemSimpleEntries<>(parentIsonPopupEntries));
	}
}
