/*
 * Provides an abstract CDT C editor page that edits one script of a placeholder through a
 * temporary .c file written next to the ison file's local copy. init first writes the script from
 * loadScript to that file, then opens it as a workspace file input. doSave lets the C editor write
 * the file, reads it back and hands the text to saveScript. Subclasses supply the name that keys
 * the file, plus the load and save logic. A shared editable flag turns off typing, modification,
 * dirtiness and read-write status together.
 */
package com.velvilia.gui.editors.cdtscripteditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.isonmultipageeditor.IEditorPage;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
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

public abstract class CdtScriptEditor extends CEditor implements IEditorPage {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    private final CometPlaceholder cometPlaceholder;
    private final IsonFileInfo isonFileInfo;
    /**
     * When false, the editor reports its input as read-only and never dirty.
     */
    private boolean editable = true;

    public CdtScriptEditor(CometPlaceholder cometPlaceholder, IsonFileInfo isonFileInfo) {
        this.cometPlaceholder = cometPlaceholder;
        this.isonFileInfo = isonFileInfo;
    }

    @Override
    public void doSave(IProgressMonitor progressMonitor) {
        super.doSave(progressMonitor);

        File file = new File(generateScriptPath());
        String script = FileUtils.loadTextOrNullFromFile(file);

        saveScript(cometPlaceholder, script);
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        try {
            createFile();
        } catch (UncheckedIOException e) {
            // Converts the wrapped I/O failure into the exception the editor framework expects
            // from init.
            throw new PartInitException(e.getMessage(), e.getCause());
        }

        super.init(site, input);
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
        getSourceViewer().setEditable(editable);
    }

    /**
     * createNewFile leaves an existing file in place, but the content is always rewritten from
     * loadScript. The file is deleted when the JVM exits.
     */
    private void createFile() {
        try {
            File file = new File(generateScriptPath());
            file.createNewFile();
            file.deleteOnExit();

            FileUtils.saveTextToFile(file, loadScript(cometPlaceholder));
        } catch (IOException e) {
            CdtScriptEditor.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            throw new UncheckedIOException(e);
        }

        try {
            // Refreshes the workspace so it sees the file written outside it. A refresh failure is
            // only logged, so init still proceeds.
            generateIFile().refreshLocal(IResource.DEPTH_ONE, null);
        } catch (CoreException e) {
            CdtScriptEditor.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
    }

    /**
     * Replaces the extension with an underscore, the subclass name and "Script.c". For example,
     * /ws/p/a.xml with name Load gives /ws/p/a_LoadScript.c.
     */
    private String generateScriptPath() {
        String scriptPath = isonFileInfo.getAbsoluteLocalPath();
        int dotPosition = scriptPath.lastIndexOf('.');
        scriptPath = scriptPath.substring(0, dotPosition) + "_" + getName() + "Script.c";
        return scriptPath;
    }

    private IFile generateIFile() {
        // Strips the workspace path prefix to get a workspace-relative path. With workspace /ws,
        // /ws/p/a_LoadScript.c becomes /p/a_LoadScript.c. The script file must therefore lie
        // inside the workspace.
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

    protected abstract String getName();

    protected abstract String loadScript(CometPlaceholder cometPlaceholder);

    protected abstract void saveScript(CometPlaceholder cometPlaceholder, String script);

    @Override
    public String getScript() {
        // Reads the live document buffer rather than the file, so unsaved edits are included.
        FileEditorInput input = (FileEditorInput) getEditorInput();
        IDocumentProvider provider = getDocumentProvider();
        IDocument document = provider.getDocument(input);
        return document.get();
    }

    @Override
    public void setScript(String script) {
        // Replaces the buffer content only. Nothing reaches the file or saveScript until the next
        // save.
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
        return isEditable() ? super.isEditorInputModifiable() : false;
    }

    @Override
    public boolean isEditorInputReadOnly() {
        return isEditable() ? super.isEditorInputReadOnly() : true;
    }

    @Override
    public boolean isDirty() {
        // A non-editable page never reports unsaved changes, so no save is offered for it.
        return isEditable() ? super.isDirty() : false;
    }
}
