package com.velvilia.gui.widgets.isontree.isonitem;

import java.lang.invoke.MethodHandles;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The base class to search for items in the treePanel
 * 
 * 
 * 
 * @param <T>
 */
public abstract class ItemSearcher<T> {
	static final Logger 			logger 			= LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Template-method to get the SWT-Item which have to be search through
	 * 
	 * @return
	 */
	protected abstract TreeItem[] getItems();
	
	/**
	 * Search for the Item associated to the object
	 * 
	 * @param object
	 * @return the found IsonItem, or null if no item is associated to the object
	 */
	public IsonItem search(final Object object) {
		final TreeItem[] items =getItems();
		// Unchecked cast: an object of the wrong type fails only when checkItem uses it as T.
		final T castedObject = (T)object;
		
		final TreeItem foundItem = checkItems(items, castedObject);
		return foundItem == null ? null : (IsonItem)foundItem.getData();
	}
	
	/**
	 * Searches recursively if one of these items or their children is associated to the object.
	 * The recursion stops when the correct item is found 
	 * 
	 * @param items The items to check
	 * @param object The object to search for
	 * @return
	 * 	TreeItem - if one of the checked items or one of their children is associated to the object
	 *  null - otherwise
	 */
	private TreeItem checkItems(final TreeItem[] items, final T object){
		// Depth-first and pre-order: each item is checked before its children, and the first match
		// wins.
		TreeItem resultItem;
		for(final TreeItem item : items){
			// Every tree item's data must be an IsonItem; items without data pass null to
			// checkItem.
			final IsonItem isonItem = (IsonItem)item.getData();
			if(checkItem(isonItem, object)){
				return item;
			}				
			else{
				resultItem =checkItems(item.getItems(), object);
				if(resultItem != null){
					return resultItem;
				}
			}
		}
		return null;
	}
	
	/**
	 * Template-method to check if one object is associated to an IsonItem
	 * 
	 * @param isonItem
	 * @param object
	 * @return
	 */
	protected abstract boolean checkItem(IsonItem isonItem, T object);
}
