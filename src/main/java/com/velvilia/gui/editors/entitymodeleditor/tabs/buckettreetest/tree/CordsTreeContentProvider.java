/*
 * Builds a two-level tree. Cord4Soap roots come from the input array, and each cord's children are
 * its content, destination and source buckets, in that order, with null ones skipped. Buckets are
 * always leaves.
 */
package com.velvilia.gui.editors.entitymodeleditor.tabs.buckettreetest.tree;

import com.velvilia.pubserver.webservices.ison.Bucket4Soap;
import com.velvilia.pubserver.webservices.ison.Cord4Soap;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CordsTreeContentProvider implements ITreeContentProvider {

	@Override
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {

	}

	@Override
	public void dispose() {

	}

	@Override
	public Object[] getElements(Object inputElement) {
		return (Cord4Soap[]) inputElement;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		Bucket4Soap[] result = null;
		// A parent that is not a Cord4Soap throws ClassCastException.
		Cord4Soap parent = (Cord4Soap) parentElement;
		List<Bucket4Soap> buckets = new ArrayList<>();
		if (parent.getContentBucket() != null) {
			buckets.add(parent.getContentBucket());
		}
		if (parent.getDestinationBucket() != null) {
			buckets.add(parent.getDestinationBucket());
		}
		if (parent.getSourceBucket() != null) {
			buckets.add(parent.getSourceBucket());
		}
		// The list is never null here; the check only matters when all three buckets are null,
		// which returns null.
		if (buckets == null || buckets.isEmpty()) {

		} else {
			result = buckets.toArray(new Bucket4Soap[buckets.size()]);
		}
		return result;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

		@Override
		public boolean hasChildren(Object element) {
			if (element != null){
				if(element instanceof Bucket4Soap){
					// Cords always report children, even when all three buckets are null, so an
					// expand arrow can open onto nothing.
					return Boolean.FALSE;
				}else if (element instanceof Cord4Soap){
					return Boolean.TRUE;
				}else{
					return Boolean.FALSE;
				}
		}else{
			return Boolean.FALSE;
		}
	}
}
