/*
 * Composite with an edit mode that can be switched at run time.
 */
package com.velvilia.gui.editors.helpers.composites;

public interface IEditableComposite {
	
	public boolean isEditable();
	
	public void setEditable(boolean editable);

}
