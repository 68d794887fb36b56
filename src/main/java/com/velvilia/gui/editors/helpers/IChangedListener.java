/*
 * Callback fired each time a changeable composite is marked changed.
 */
package com.velvilia.gui.editors.helpers;

public interface IChangedListener {
	
	public void compositeMarkChanged();

}
