package com.velvilia.gui.editors.helpers;

import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pluginconfigprovider.PluginConfigProvider;

public interface IIsonEditorInput {

	public IIsonFileInfo getIsonFileInfo();

	/**
	 * True only for an IIsonFileInfo with the same Eclipse project name and repository path; null
	 * and other types give false.
	 */
	public default boolean isTheSameInputBase(Object thing) {
		if (thing instanceof IIsonFileInfo) {
			IIsonFileInfo otherIsonFileInfo = (IIsonFileInfo) thing;
			return otherIsonFileInfo.getEclipseProjectName().equals(getIsonFileInfo().getEclipseProjectName())
					&& otherIsonFileInfo.getRepositoryPath().equals(getIsonFileInfo().getRepositoryPath());
		}
		return false;
	}

	public boolean isEditable();

	/**
	 * Sets the edit mode of the input. Inputs backed by a provider also lock or unlock the config
	 * there, which may fail. Inputs with a fixed mode keep the default, which does nothing.
	 */
	public default void setEditable(boolean editable) throws Exception {
		// fixed mode
	}

	/**
	 * The provider that loads and saves the edited config, or null for inputs that are not backed
	 * by one.
	 */
	public default PluginConfigProvider<?> getProvider() {
		return null;
	}

}
