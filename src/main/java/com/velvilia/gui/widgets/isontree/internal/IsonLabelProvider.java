/*
 * Supplies a tree viewer with the icon and styled text of each node, treating every element as an
 * IsonItem. The text is the item's label, drawn in the colours from getForeground and
 * getBackground, which here are always black on white. Listener registration and disposal do
 * nothing.
 */
package com.velvilia.gui.widgets.isontree.internal;

import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

public class IsonLabelProvider implements DelegatingStyledCellLabelProvider.IStyledLabelProvider {
	
	@Override
	public void addListener(final ILabelProviderListener listener) {
	}
	
	@Override
	public void dispose() {
	}
	
	@Override
	public boolean isLabelProperty(final Object element, final String property) {
		// Returning false means JFace does not relabel an element when one of its properties
		// changes; labels change only when the viewer refreshes or updates that element.
		return false;
	}
	
	@Override
	public void removeListener(final ILabelProviderListener listener) {
	}
	
	@Override
	public Image getImage(final Object element) {
		final IsonItem item 	=(IsonItem)element;
		return item.getImage();
	}
	
	@Override
	public StyledString getStyledText(final Object element) {
		final IsonItem item 	=(IsonItem)element;
		final String text = item.getLabel();
		if(text!=null)
		{
			// The styler reads the colours when the viewer applies styles, not when the string is
			// built; a null colour leaves that part of the default style unchanged.
			return new StyledString(text, new StyledString.Styler() {
				@Override
				public void applyStyles(final TextStyle textStyle) {
					final Color foreground = getForeground(element);
					if(foreground!=null)
					{
						textStyle.foreground = foreground;
					}
					final Color background = getBackground(element);
					if(background!=null)
					{
						textStyle.background = background;
					}
				}});
			
		}
		else {
			return null;
		}
	}
	
	/**
	 * Both colours come from the default display's system colours, so they are the same for every
	 * element unless these public methods are overridden.
	 */
	public Color getForeground(final Object element) {
		return Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
	}
	
	public Color getBackground(final Object element) {
		return Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
	}
	
}
