/*
 * Adds a bracketed identifier prefix, taken from the subclass's getIdentifier, before the
 * superclass adds the file suffix and status icon.
 */
package com.velvilia.gui.widgets.isontree.decorators;

import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;

import org.eclipse.jface.viewers.IDecoration;

public abstract class IsonFileWithIdItemDecorator<T extends IsonFileItem> extends IsonFileItemDecorator<T> {

	@Override
	protected void doDecorate(IDecoration decoration) {
		addPrefix(decoration);
		super.doDecorate(decoration);
	}

	protected void addPrefix(IDecoration decoration) {
		String prefix = getPrefix();
		decoration.addPrefix(prefix);
	}

	/**
	 * Example: identifier AB becomes [A, zero width space, B, zero width space] followed by a
	 * space. The dot does not match line terminators, so those get no zero width space.
	 */
	protected String getPrefix() {
		String identifier = getIdentifier();
		// insert a zero width space after each character
		identifier = identifier.replaceAll(".", "$0\u200b");
		return "[" + identifier + "] ";
	}

	protected abstract String getIdentifier();

}
