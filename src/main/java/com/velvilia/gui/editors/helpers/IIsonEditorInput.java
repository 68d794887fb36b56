package com.velvilia.gui.editors.helpers;

import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;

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

}
