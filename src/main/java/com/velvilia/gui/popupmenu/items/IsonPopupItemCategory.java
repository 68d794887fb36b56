/*
 * Menu sections for popup items; IsonPopupMenu lists sections by ascending priority, from
 * RELOAD_ALL first to REFRESH last.
 */
package com.velvilia.gui.popupmenu.items;

public enum IsonPopupItemCategory {

	RELOAD_ALL(1),

	OPEN_EDIT(2),

	DELETE(3),

	CHECKIN_UNLOCK(4),

	DELETE_EXPORT(5),

	DOWNLOAD(6),

	EXECUTE(7),

	ADD(8),

	NEW(9),

	SEARCH(10),

	COMPARE(11),

	INFO(12),

	REFRESH(13),
	
	;

	public final int priority;

	IsonPopupItemCategory(int priority) {
		this.priority = priority;
	}
}
