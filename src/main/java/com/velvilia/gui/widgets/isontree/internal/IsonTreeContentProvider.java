/*
 * Feeds a JFace tree viewer from an IsonTree input and its IsonItem nodes. Top-level elements are
 * the tree's roots, and children, parent and child existence are each asked of the item itself.
 * Elements of any other type fail the casts.
 */
package com.velvilia.gui.widgets.isontree.internal;

import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class IsonTreeContentProvider implements ITreeContentProvider
{
	
	@Override
	public void dispose() {
	}
	
	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
	}
	
	@Override
	public Object[] getElements(final Object inputElement) {
		final IsonTree input = (IsonTree)inputElement;
		return input.getRoots();
	}

	@Override
	public Object[] getChildren(final Object parentElement) {
		final IsonItem itemToCheck = (IsonItem)parentElement;
		// Goes through the item's time-limited child cache, so repeated expansions reuse the same
		// children until the cache expires.
		return itemToCheck.getAndCashChildren();
	}

	@Override
	public Object getParent(final Object element) {
		final IsonItem itemToCheck = (IsonItem)element;
		return itemToCheck.getParentItem();
	}

	@Override
	public boolean hasChildren(final Object element) {
		final IsonItem itemToCheck = (IsonItem)element;
		return itemToCheck.hasChildren();
	}

}
