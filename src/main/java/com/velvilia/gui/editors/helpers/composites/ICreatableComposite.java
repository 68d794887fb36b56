/*
 * Changeable composite whose content is built when its tab loads.
 */
package com.velvilia.gui.editors.helpers.composites;

public interface ICreatableComposite extends IChangeableComposite {

	public void create(String tabName);

}
