/*
 * Edits a panel script's statement as C code in a CDT editor by mirroring it into a .c file beside
 * the ison file. init first writes the statement to that file and refreshes the workspace
 * resource, then opens the editor; createEditorInput wraps the same file, and doSave saves through
 * CEditor and reads the file back into the script. The editable flag drives the read-only,
 * modifiable and dirty answers, and getScript and setScript work on the provider's document for
 * the current input.
 */
package com.velvilia.gui.editors.paneleditor.pages;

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

public class CdtScriptEditor extends CEditor implements IEditorPage {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private final CometScript cometProductPanelScript;
	private final IsonFileInfo isonFileInfo;
	/**
	 * Defaults to true; when false the overrides at the end report the input as read-only, not
	 * modifiable and never dirty.
	 */
	private boolean editable = true;

	public CdtScriptEditor(final CometScript cometProductPanelScript, final IsonFileInfo isonFileInfo) {
		this.cometProductPanelScript = cometProductPanelScript;
		this.isonFileInfo = isonFileInfo;
	}

	@Override
	public void doSave(final IProgressMonitor progressMonitor) {
		// The superclass writes the document to disk first, so the file read next holds the saved
		// text.
		super.doSave(progressMonitor);
		final File file = new File(this.generateScriptPath());
		final String script = FileUtils.loadTextOrNullFromFile(file);
		this.cometProductPanelScript.setStatement(script);
	}

	@Override
	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
		try {
			// The file must exist before super.init opens the input on it; a write failure becomes
			// a PartInitException so the editor does not open.
			this.createFile();
		} catch (final UncheckedIOException e) {
			throw new PartInitException(e.getMessage(), e.getCause());
		}
		super.init(site, input);
	}

	@Override
	public void setEditable(final boolean editable) {
		this.editable = editable;
		this.getSourceViewer().setEditable(editable);
	}

	private void createFile() {

		try {
			final File file = new File(this.generateScriptPath());
			file.createNewFile();
			// Marked for removal when the JVM exits, in case deleteFile is never called.
			file.deleteOnExit();
			FileUtils.saveTextToFile(file, this.cometProductPanelScript.getStatement());
		} catch (final IOException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			throw new UncheckedIOException(e);
		}

		try {
			// Makes the workspace aware of a file created through java.io; a failure here is only
			// logged and opening goes on.
			this.generateIFile().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (final CoreException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

	}

	private String generateScriptPath() {

		String scriptPath = this.isonFileInfo.getAbsoluteLocalPath();

		final int dotPosition = scriptPath.lastIndexOf('.');

		// Replaces everything from the last dot on, e.g. /ws/proj/Panel.xml becomes
		// /ws/proj/Panel_PanelScript.c.
		scriptPath = scriptPath.substring(0, dotPosition) + "_PanelScript.c";

		return scriptPath;
	}

	private IFile generateIFile() {
		
		// Cutting off the workspace path gives a workspace-relative path, e.g. workspace /ws and
		// /ws/proj/Panel_PanelScript.c give /proj/Panel_PanelScript.c; this relies on the script
		// lying under the workspace.
		final IPath path = new Path(this.generateScriptPath().substring(EclipseGetters.getWorkspacePath().length()));
		final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		
		return file;

	}

	@Override
	public FileEditorInput createEditorInput() {
		final FileEditorInput editorInput = new FileEditorInput(this.generateIFile());
		return editorInput;
	}
	

	public void deleteFile() {
		final File file = new File(this.generateScriptPath());
		file.delete();

	}
	
	@Override
	public String getScript() {

		final FileEditorInput input = (FileEditorInput) this.getEditorInput();

		final IDocumentProvider provider = this.getDocumentProvider();
		final IDocument document = provider.getDocument(input);
		// Reads the editor buffer, so unsaved edits are included, unlike the file that doSave
		// reads.
		return document.get();
	}

	@Override
	public void setScript(final String script) {

		final FileEditorInput input = (FileEditorInput) this.getEditorInput();

		final IDocumentProvider provider = this.getDocumentProvider();
		final IDocument document = provider.getDocument(input);
		document.set(script);

	}

	public boolean isEditable() {
		return this.editable;
	}

	@Override
	public boolean isEditorInputModifiable() {
		// A read-only page never reports itself modifiable, whatever the file's state.
		return this.isEditable() ? super.isEditorInputModifiable() : false;
	}

	@Override
	public boolean isEditorInputReadOnly() {
		return this.isEditable() ? super.isEditorInputReadOnly() : true;
	}

	@Override
	public boolean isDirty() {
		return this.isEditable() ? super.isDirty() : false;
	}

}
