/*
 * Edits a script's statement in the C editor by mirroring it into a file on disk. init writes the
 * statement to a file named after the ison file's local path, with "_PanelScript.c" in place of
 * its extension, then refreshes the matching workspace resource before the base editor
 * initializes. createEditorInput wraps that resource. doSave lets the base editor write the
 * document to the file, then copies the file's text back into the statement. The editable flag
 * overrides modifiability, read-only state and dirty reporting.
 */
package com.velvilia.gui.editors.idscripteditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.isonmultipageeditor.IEditorPage;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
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
 * CDT based editor page for a C-Script, backed by a temporary "_PanelScript.c" file.
 */
public class CdtScriptEditor extends CEditor implements IEditorPage {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/** The script which is edited by this editor (source of the data) */
	private final CometScript cometScript;
	private final IsonFileInfo isonFileInfo;

	private boolean editable = true;

	public CdtScriptEditor(CometScript cometScript, IsonFileInfo isonFileInfo) {
		super();

		this.cometScript = cometScript;
		this.isonFileInfo = isonFileInfo;
	}

	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		super.doSave(progressMonitor);

		// super.doSave must run first, so that the file holds the just-saved document before it is
		// read back.
		File file = new File(generateScriptPath());
		String scriptContent = FileUtils.loadTextOrNullFromFile(file);
		this.cometScript.setStatement(scriptContent);
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		try {
			// The file has to exist before super.init opens the input. The unchecked wrapper is
			// turned back into the PartInitException that init is allowed to throw.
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
			// createNewFile does nothing if the file already exists. The statement is then written
			// into it either way.
			file.createNewFile();
			file.deleteOnExit();

			FileUtils.saveTextToFile(file, cometScript.getStatement());
		} catch (IOException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			throw new UncheckedIOException(e);
		}
		try {
			// The file was written through java.io, so the workspace is refreshed to see it. A
			// failure here is only logged, and init continues.
			generateIFile().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}

	private String generateScriptPath() {
		String scriptPath = isonFileInfo.getAbsoluteLocalPath();
		// For example, "/ws/proj/panel.ison" becomes "/ws/proj/panel_PanelScript.c". A path
		// without a dot gives -1 here, and substring then throws.
		int dotPosition = scriptPath.lastIndexOf('.');
		scriptPath = scriptPath.substring(0, dotPosition) + "_PanelScript" + ".c";
		return scriptPath;
	}

	private IFile generateIFile() {
		// Strips the workspace path prefix to get a workspace-relative path: with workspace "/ws",
		// "/ws/proj/panel_PanelScript.c" becomes "/proj/panel_PanelScript.c". The script path must
		// lie under the workspace path.
		IPath path = new Path(generateScriptPath().substring(EclipseGetters.getWorkspacePath().length()));
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		return file;
	}

	@Override
	public FileEditorInput createEditorInput() {
		FileEditorInput editorInput = new FileEditorInput(generateIFile());

		return editorInput;
	}

	public void deleteFile() {
		File file = new File(generateScriptPath());
		file.delete();
	}

	@Override
	public String getScript() {
		// The cast relies on the input being the FileEditorInput built by createEditorInput.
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
		// When not editable, the input is forced to be non-modifiable. Otherwise the base class
		// decides.
		return isEditable() ? super.isEditorInputModifiable() : false;
	}

	@Override
	public boolean isEditorInputReadOnly() {
		return isEditable() ? super.isEditorInputReadOnly() : true;
	}

	@Override
	public boolean isDirty() {
		// A non-editable page never reports unsaved changes.
		return isEditable() ? super.isDirty() : false;
	}
}
