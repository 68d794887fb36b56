/*
 * Shows an image file in a read-only workbench editor. open wraps a file info in an
 * ImageEditorInput and asks the active page to open it under the image editor id.
 * createPartControl casts the input back and builds a non-editable ImageEditorComposite for that
 * file. Saving does nothing and isDirty always returns false, so the editor never asks to save.
 */
package com.velvilia.gui.editors.imageeditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Read-only editor for viewing an image IsonFile.
 *
 */
public class ImageEditor extends EditorPart implements IDecoratedEditor, EventHandler {
	/** The logger for the ImageEditor class. */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public ImageEditor() {
		// Do nothing
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Do nothing
	}

	@Override
	public void doSaveAs() {
		// Do nothing
	}

	/**
	 * The input is not checked here, so createPartControl's cast requires that the editor was
	 * opened with an ImageEditorInput, as open does.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);

		String label = "Image";
		setPartName(label);
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
		final ImageEditorInput editorInput = (ImageEditorInput)this.getEditorInput();

		ImageEditorComposite imageEditorComposite = new ImageEditorComposite(parent, 1, editorInput.getIsonFileInfo());
		imageEditorComposite.setEditable(false);

		// Changes reported by the composite fire PROP_DIRTY, but isDirty still answers false.
		imageEditorComposite.addChangedListener(() -> firePropertyChange(ISaveablePart.PROP_DIRTY));
	}

	@Override
	public void setFocus() {

	}

	@Override
	public void close(boolean showWarrning) {
		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		final IWorkbenchPage activePage = window.getActivePage();
		// On Yes only this editor is closed.
		if (showWarrning) {
			int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, Messages.DoYouWantToCloseEditor);
			if (dialogResult == IsonDialogs.YES) {
				activePage.closeEditor(this, false);
			}
		} else {
			activePage.closeEditor(this, false);
		}
	}

	/**
	 * @param isonFileInfo The IsonFileInfo of the image
	 * @return always true
	 */
	public static boolean open(IsonFileInfo isonFileInfo) {
		// Needs an active workbench window with an active page. A failure to open the editor is
		// only logged, and true is returned anyway.
		final IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		final IWorkbenchPage activePage = window.getActivePage();

		final ImageEditorInput imageEditorInput = new ImageEditorInput(isonFileInfo);

		try {
			activePage.openEditor(imageEditorInput, EditorId.IMAGE_EDITOR.id);
		} catch (PartInitException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return true;
	}

	@Override
	public void handleEvent(Event event) {
	}

}
