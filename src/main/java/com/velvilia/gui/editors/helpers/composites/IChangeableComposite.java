/*
 * Contract for composites that track unsaved edits, notify listeners and ancestors of them, and
 * save themselves together with their changeable descendants.
 */
package com.velvilia.gui.editors.helpers.composites;

import com.velvilia.gui.editors.helpers.IChangedListener;

public interface IChangeableComposite extends IEditableComposite {
	
	public boolean isChanged();
	
	public void markChanged();
	public void markChanged(boolean force);
	
	public void clearChanged();
	
	public void enableMarkChanged(boolean enable);
	
	public void addChangedListener(IChangedListener changedListener);
	public void removeChangedListener(IChangedListener changedListener);

	public boolean saveChanges();

}
