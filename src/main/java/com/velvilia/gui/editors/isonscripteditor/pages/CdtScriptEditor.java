/*
 * Opens the script as a C source editor page by writing it to a `.c` file beside the ISON file and
 * editing that file through the workspace. `init` creates and refreshes the file before the
 * inherited `init` runs, and `createEditorInput` wraps the same workspace file, so both depend on
 * `generateScriptPath` giving one fixed location. On save, the inherited save writes the document
 * to disk, then the file is read back and its text goes to the shared getters and setters.
 */
package com.velvilia.gui.editors.isonscripteditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.isonmultipageeditor.IEditorPage;
import com.velvilia.gui.editors.isonscripteditor.IsonScriptEditor;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandles;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CdtEditor, which responsible for creating c editor with given file.
 */
public class CdtScriptEditor extends CEditor implements IEditorPage {

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private IsonScriptEditor.IGettersAndSetters gettersAndSetters;
	private final IsonFileInfo isonFileInfo;
	private boolean editable = true;

	public CdtScriptEditor(IsonScriptEditor.IGettersAndSetters gettersAndSetters, IsonFileInfo isonFileInfo) {
		this.gettersAndSetters = gettersAndSetters;
		this.isonFileInfo = isonFileInfo;
	}

	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		// The inherited save must finish first, so the file on disk holds the current document
		// before it is read back.
		super.doSave(progressMonitor);
		File file = new File(generateScriptPath());
		String script = FileUtils.loadTextOrNullFromFile(file);
		gettersAndSetters.setScript(script);
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		try {
			// The file must exist and be known to the workspace before the inherited init opens
			// the input. An I/O failure is rethrown as PartInitException, the only checked type
			// init may throw.
			createFile();
		} catch (UncheckedIOException e) {
			throw new PartInitException(e.getMessage(), e.getCause());
		}
		super.init(site, input);
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		getSourceViewer().setEditable(editable);
	}

	private void createFile() {
		try {
			File file = new File(generateScriptPath());
			// createNewFile does nothing if the file already exists, and the save below overwrites
			// it with the current script either way. deleteOnExit removes the file when the JVM
			// exits.
			file.createNewFile();
			file.deleteOnExit();
			FileUtils.saveTextToFile(file, gettersAndSetters.getScript());
		} catch (IOException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			throw new UncheckedIOException(e);
		}
		// The refresh runs in its own try, so a failed refresh is only logged.
		try {
			generateIFile().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}

	private String generateScriptPath() {
		String scriptPath = isonFileInfo.getAbsoluteLocalPath();
		// The part from the last dot on is replaced, so /ws/proj/panel.ison becomes
		// /ws/proj/panel_PanelScript.c. The path must contain a dot.
		int dotPosition = scriptPath.lastIndexOf('.');
		scriptPath = scriptPath.substring(0, dotPosition) + "_PanelScript" + ".c";
		return scriptPath;
	}

	private IFile generateIFile() {
		// Cuts the workspace location off the front of the absolute path to get a
		// workspace-relative path, so /ws/proj/panel_PanelScript.c with workspace /ws gives
		// /proj/panel_PanelScript.c. The script must lie inside the workspace.
		IPath path = new Path(generateScriptPath().substring(EclipseGetters.getWorkspacePath().length()));
		@SuppressWarnings("deprecation")
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		return file;
	}

	@SuppressWarnings("deprecation")
	@Override
	public FileEditorInput createEditorInput() {
		FileEditorInput editorInput = new FileEditorInput(generateIFile());
		return editorInput;
	}

	public void deleteFile() {
		File file = new File(generateScriptPath());
		// Removes the script file at once; the result of delete is not checked.
		file.delete();
	}

	@Override
	public String getScript() {
		// Reads the live document, so unsaved edits are included. The cast holds for input made by
		// createEditorInput.
		FileEditorInput input = (FileEditorInput) getEditorInput();
		IDocumentProvider provider = getDocumentProvider();
		IDocument document = provider.getDocument(input);
		return document.get();
	}

	@Override
	public void setScript(String script) {
		FileEditorInput input = (FileEditorInput) getEditorInput();
		IDocumentProvider provider = getDocumentProvider();
		IDocument document = provider.getDocument(input);
		document.set(script);
	}

	public boolean isEditable() {
		return editable;
	}

	@Override
	public boolean isEditorInputModifiable() {
		// While not editable, the page reports its input as unmodifiable, read-only and never
		// dirty, whatever the inherited editor says.
		return isEditable() ? super.isEditorInputModifiable() : false;
	}

	@Override
	public boolean isEditorInputReadOnly() {
		return isEditable() ? super.isEditorInputReadOnly() : true;
	}

	@Override
	public boolean isDirty() {
		return isEditable() ? super.isDirty() : false;
	}


}
