/*
 * Repository-explorer singleton variant of the shared delete-file menu item that changes only the
 * menu label.
 */
package com.velvilia.gui.views.repositoryexplorer.isonpopupitem;

public class DeleteFileItem extends com.velvilia.gui.popupmenu.predefineditems.DeleteFileItem {

	private DeleteFileItem() {
		;
	};

	final static DeleteFileItem instance = new DeleteFileItem();

	public static DeleteFileItem getInstance() {
		return instance;
	};

	@Override
	public String getLabel() {
		return "Delete Config File";
	}

}
