package com.velvilia.gui.editors.helpers;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Part listener that ignores every part event. Editors subclass it anonymously and override only
 * the events they need, usually partClosed to release the server lock of the closed editor.
 */
public class PartAdapter2 implements IPartListener2 {

	@Override
	public void partClosed(IWorkbenchPartReference partReference) {
		// nothing to do by default
	}
}
