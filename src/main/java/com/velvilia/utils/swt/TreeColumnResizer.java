/*
 * Adapts ColumnResizer to an SWT Tree: the viewer constructor unwraps the viewer's tree, and
 * column counts and widths are read and written on the tree's columns by index.
 */
package com.velvilia.utils.swt;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;

public final class TreeColumnResizer extends ColumnResizer {
	public TreeColumnResizer(TreeViewer treeViewer, Number... widths) {
		this(treeViewer.getTree(), widths);
	}

	public TreeColumnResizer(Tree tree, Number... widths) {
		super(tree, widths);
	}

	@Override
	protected int getColumnCount() {
		return getTree().getColumnCount();
	}

	@Override
	protected int getColumnWidth(int index) {
		return getTree().getColumn(index).getWidth();
	}

	@Override
	protected void setColumnWidth(int index, int width) {
		getTree().getColumn(index).setWidth(width);
	}

	private Tree getTree() {
		// composite is the control passed to the superclass constructor, which the constructors
		// here always set to a Tree.
		return (Tree) this.composite;
	}
}
