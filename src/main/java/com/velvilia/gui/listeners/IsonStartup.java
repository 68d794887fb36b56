package com.velvilia.gui.listeners;

import com.velvilia.utils.cscript.documentation.UnzippingDocsJob;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Starts what the plug-in needs once the workbench is up: the selection listener (which registers the
 * shutdown listener) on every workbench window, and the job that unzips the CScript documentation.
 */
public class IsonStartup implements IStartup {

	@Override
	public void earlyStartup() {
		new UnzippingDocsJob("Unzipping CScript documentation").schedule();
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
				window.getSelectionService().addSelectionListener(new IsonSelectionListener());
			}
		});
	}
}
