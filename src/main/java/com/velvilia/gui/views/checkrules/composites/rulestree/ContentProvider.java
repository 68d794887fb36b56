/*
 * Feeds a JFace tree viewer from a List of CheckRulesTreeItemData. The viewer input list supplies
 * the top-level rows, and each item's own child list supplies its subtree.
 */
package com.velvilia.gui.views.checkrules.composites.rulestree;

import com.velvilia.checkrules.data.CheckRulesTreeItemData;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ContentProvider implements ITreeContentProvider {

	@Override
	public void dispose() {

	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	@Override
	public Object[] getChildren(Object element) {
		CheckRulesTreeItemData checkRulesTreeItemData = (CheckRulesTreeItemData) element;
		List<CheckRulesTreeItemData> children = checkRulesTreeItemData.getChildren();

		// A null child list becomes an empty array, so toArray is never called on null.
		if (children == null) {
			return new Object[0];
		}
		return checkRulesTreeItemData.getChildren().toArray();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		@SuppressWarnings("unchecked")
		List<CheckRulesTreeItemData> checkRulesTreeItemDataList = (List<CheckRulesTreeItemData>) inputElement;
		return checkRulesTreeItemDataList.toArray();
	}

	@Override
	public Object getParent(Object element) {
		// Always null, so no element reports a parent to the viewer.
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		CheckRulesTreeItemData checkRulesTreeItemData = (CheckRulesTreeItemData) element;
		// Both a null and an empty child list mark a leaf.
		if (checkRulesTreeItemData.getChildren() == null || checkRulesTreeItemData.getChildren().isEmpty()) {
			return false;
		}
		return true;
	}
}
