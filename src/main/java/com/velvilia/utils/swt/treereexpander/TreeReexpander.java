/*
 * Restores a saved expansion state on a plain SWT Tree by expanding each matched item directly,
 * suspending redraw while the inherited walk runs.
 */
package com.velvilia.utils.swt.treereexpander;

import java.util.function.Function;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class TreeReexpander extends AbstractTreeReexpander {
	
	private final Tree tree;
	
	/**
	 * Items are matched by their displayed text, the superclass default identifier.
	 */
	public TreeReexpander(Tree tree) {
		this.tree = tree;
	}
	
	public TreeReexpander(Tree tree, Function<TreeItem, Object> itemToIdentifier) {
		super(itemToIdentifier);
		this.tree = tree;
		
	}
	
	/** Wraps in {@link Tree#setRedraw(boolean)}. */
	@Override
	public void reexpand() {
		// Redraw stays off while items expand, so the tree repaints once at the end.
		tree.setRedraw(false);
		super.reexpand();
		tree.setRedraw(true);
	}

	@Override
	protected void expandItem(TreeItem item) {
		item.setExpanded(true);
	}

	@Override
	protected Tree getTree() {
		return this.tree;
	}

}
