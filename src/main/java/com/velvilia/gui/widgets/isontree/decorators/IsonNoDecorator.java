/*
 * Decorator for items that need no prefix, suffix or overlay. It leaves the label unchanged.
 */
package com.velvilia.gui.widgets.isontree.decorators;

import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import org.eclipse.jface.viewers.IDecoration;

public class IsonNoDecorator extends IsonItemDecorator<IsonItem> {

	@Override
	protected void doDecorate(IDecoration decoration) {
		// do nothing
	}

}
