/*
 * Edits a table insert method's statement as C code in the CDT C editor by mirroring it into a
 * file beside the ison file. init first writes the statement to that file and refreshes the
 * workspace, then lets the C editor open it. doSave lets the editor write the file, reads it back,
 * and stores the text in the method, or null when it is blank. One editable flag drives the
 * viewer, the read-only and modifiable answers and dirty state together.
 */
package com.velvilia.gui.editors.tableinsertmethodeditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.isonmultipageeditor.IEditorPage;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;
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

    private final CometTableInsertMethod cometTableInsertMethod;
    private final IsonFileInfo isonFileInfo;

    private boolean editable = true;

    public CdtScriptEditor(final CometTableInsertMethod cometTableInsertMethod, final IsonFileInfo isonFileInfo) {
        this.cometTableInsertMethod = cometTableInsertMethod;
        this.isonFileInfo = isonFileInfo;
    }

    @Override
    public void doSave(final IProgressMonitor progressMonitor) {
        // The superclass save runs first so the file read below holds the text just typed rather
        // than the text from before the save.
        super.doSave(progressMonitor);

        final File file = new File(generateScriptPath());
        String script = FileUtils.loadTextOrNullFromFile(file);
        // A null or whitespace-only result is stored as a null statement, so a blank editor clears
        // the statement.
        if (EmptyCScriptCodeDetector.isEmpty(script)) {
            script = null;
        }

        this.cometTableInsertMethod.setStatement(script);
    }

    @Override
    public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
        // The file must exist before the superclass opens the input; a write failure arrives as
        // UncheckedIOException and is rewrapped as PartInitException, the checked type init may
        // throw.
        try {
            createFile();
        } catch (final UncheckedIOException exception) {
            throw new PartInitException(exception.getMessage(), exception.getCause());
        }
        super.init(site, input);
    }

    @Override
    public void setEditable(final boolean editable) {
        this.editable = editable;
        // Needs the source viewer, which exists only after the editor's controls are created.
        getSourceViewer().setEditable(editable);
    }

    private void createFile() {
        // create file
        try {
            final File file = new File(generateScriptPath());
            // createNewFile changes nothing if the file already exists, so a leftover file is
            // reused; deleteOnExit asks the JVM to remove it at exit.
            file.createNewFile();
            file.deleteOnExit();
            FileUtils.saveTextToFile(file, this.cometTableInsertMethod.getStatement());
        } catch (final IOException exception) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, exception);
            throw new UncheckedIOException(exception);
        }
        // refresh eclipse
        try {
            // The file was made through java.io, so the workspace is refreshed to see it; a
            // refresh failure is only logged and init goes on.
            final IFile iFile = generateIFile();
            iFile.refreshLocal(IResource.DEPTH_INFINITE, null);
        } catch (final CoreException exception) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, exception);
        }
    }

    private String generateScriptPath() {
        // Cuts at the last dot, e.g. /ws/p/tab.ison becomes /ws/p/tab_TableInsertMethodeScript.c;
        // a path with no dot makes substring throw.
        String scriptPath = this.isonFileInfo.getAbsoluteLocalPath();
        int dotPosition = scriptPath.lastIndexOf('.');
        scriptPath = scriptPath.substring(0, dotPosition);
        scriptPath += "_TableInsertMethodeScript.c";

        return scriptPath;
    }

    private IFile generateIFile() {
        // Strips the workspace prefix by length: with workspace /ws,
        // /ws/p/tab_TableInsertMethodeScript.c becomes /p/tab_TableInsertMethodeScript.c, so the
        // script must lie under the workspace.
        final IPath path = new Path(generateScriptPath().substring(EclipseGetters.getWorkspacePath().length()));
        final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
        return file;
    }

    @Override
    public FileEditorInput createEditorInput() {
        final FileEditorInput editorInput = new FileEditorInput(generateIFile());
        return editorInput;
    }

    public void deleteFile() {
        final File file = new File(generateScriptPath());
        file.delete();
    }

    @Override
    public String getScript() {
        // The cast assumes a FileEditorInput; any other input type throws ClassCastException here
        // and in setScript.
        final FileEditorInput input = (FileEditorInput) getEditorInput();
        final IDocumentProvider provider = getDocumentProvider();
        final IDocument document = provider.getDocument(input);
        return document.get();
    }

    @Override
    public void setScript(final String value) {
        final FileEditorInput input = (FileEditorInput) getEditorInput();
        final IDocumentProvider provider = getDocumentProvider();
        final IDocument document = provider.getDocument(input);
        document.set(value);
    }

    public boolean isEditable() {
        return this.editable;
    }

    @Override
    public boolean isEditorInputModifiable() {
        // When not editable, the input counts as unmodifiable, read-only and never dirty, whatever
        // the file itself allows.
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
