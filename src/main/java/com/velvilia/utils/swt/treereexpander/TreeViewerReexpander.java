package com.velvilia.utils.swt.treereexpander;

import java.util.function.Function;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This changes the expansion state without controlling {@link Tree#getRedraw()}, unlike {@link TreeReexpander},
 * but allows to be combined with JFace content providers.
 */
public class TreeViewerReexpander extends AbstractTreeReexpander {
	
	private final TreeViewer treeViewer;
	
	public TreeViewerReexpander(TreeViewer tree) {
		this.treeViewer = tree;
	}
	
	/** @param itemToIdentifier To get the data, use {@link TreeItem#getData()}. */
	public TreeViewerReexpander(TreeViewer tree, Function<TreeItem, Object> itemToIdentifier) {
		super(itemToIdentifier);
		this.treeViewer = tree;
	}

	@Override
	protected void expandItem(TreeItem item) {
		Object element = item.getData();
		// Expanding through the viewer lets the content provider create the child items; data is
		// the element the viewer assigned to the item.
		treeViewer.expandToLevel(element, 1);
	}

	@Override
	protected Tree getTree() {
		// Items are looked up in the viewer's underlying tree.
		return treeViewer.getTree();
	}

}
