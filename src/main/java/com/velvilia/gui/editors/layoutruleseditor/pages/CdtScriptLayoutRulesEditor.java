package com.velvilia.gui.editors.layoutruleseditor.pages;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.isonmultipageeditor.IEditorPage;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.FileUtils;

import java.io.File;
import java.io.IOException;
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
 * Script page that edits one rule statement as a temporary .c file in the workspace, using the CDT
 * C editor.
 */
@SuppressWarnings("restriction")
/**
 * @brief   Class for a CDTScriptLayoutRulesEditor.
 */
public class CdtScriptLayoutRulesEditor extends CEditor implements IEditorPage {
	
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    
	/** UI references. */
	private LayoutRulesEditor layoutRulesEditor;
	
	/** The parameter index for the corresponding script. */
	private int paramIndex;
	
	private boolean editable = true;

	private boolean scriptFileWritten;

	/**
	 * @brief Constructor.
	 * @param layoutRulesEditor
	 * @param paramIndex
	 */
	public CdtScriptLayoutRulesEditor(final LayoutRulesEditor layoutRulesEditor, final int paramIndex) {
		this.paramIndex = paramIndex;
		this.layoutRulesEditor = layoutRulesEditor;
	}

	@Override
	/**
	 * @brief Public method to save all informations in the ui into the comet objects.
	 */
	public void doSave(final IProgressMonitor progressMonitor) {
		// The order matters. The base save first writes the buffer to the .c file, and the
		// statement is then read back from that file. If the read gives null, the statement is set
		// to null.
		super.doSave(progressMonitor);
		
		final File file = new File(generateLayoutRuleCScriptPath());

		final String script = FileUtils.loadTextOrNullFromFile(file);
		// Index 0 is the rule's own statement, and 1 to 4 are parameters 0 to 3. Any other index
		// leaves the rule unchanged.
		switch (this.paramIndex) {
			case 0:
				layoutRulesEditor.getCometLayoutRule().setStatement(script);
				break;
			case 1:
				layoutRulesEditor.getCometLayoutRule().getParameters().get(0).setStatement(script);
				break;
			case 2:
				layoutRulesEditor.getCometLayoutRule().getParameters().get(1).setStatement(script);
				break;
			case 3:
				layoutRulesEditor.getCometLayoutRule().getParameters().get(2).setStatement(script);
				break;
			case 4:
				layoutRulesEditor.getCometLayoutRule().getParameters().get(3).setStatement(script);
				break;
			default:
				break;	
		}
		
	}
	
	@Override
	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
		// The file must exist and hold the rule's current text before the base init opens the
		// input.
		createFile();
		if (!scriptFileWritten) {
			throw new PartInitException("The temporary script file could not be written.");
		}
		super.init(site, input);
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		getSourceViewer().setEditable(editable);
	}
	
	/**
	 * @brief Creates a .c file for the scripts written in the editors on the OS
	 * and the workspace.
	 */
	private void createFile() {
		try {
			final File file = new File(generateLayoutRuleCScriptPath());

			// An existing file is kept, but its content is overwritten below. deleteOnExit removes
			// it at JVM exit if deleteFile was never called.
			file.createNewFile();
			file.deleteOnExit();
			switch(this.paramIndex) {
				case 0:
					FileUtils.saveTextToFile(file, layoutRulesEditor.getCometLayoutRule().getStatement());
					break;
				case 1:
					FileUtils.saveTextToFile(file, layoutRulesEditor.getCometLayoutRule().getParameters().get(0).getStatement());
					break;
				case 2:
					FileUtils.saveTextToFile(file, layoutRulesEditor.getCometLayoutRule().getParameters().get(1).getStatement());
					break;
				case 3:
					FileUtils.saveTextToFile(file, layoutRulesEditor.getCometLayoutRule().getParameters().get(2).getStatement());
					break;
				case 4:
					FileUtils.saveTextToFile(file, layoutRulesEditor.getCometLayoutRule().getParameters().get(3).getStatement());
					break;
				default:
					break;
			}
			scriptFileWritten = true;
		} catch (IOException e) {
			// A write failure is logged and leaves scriptFileWritten false. The workspace refresh
			// below still runs.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		   
		try {
			// The file was written through java.io, so the workspace has to be refreshed before it
			// can open the file as an IFile.
			generateIFile().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} 
	}
	
	/**
	 * @brief Generates the path of the file into which the script will be saved.
	 */
	private String generateLayoutRuleCScriptPath() {
		String scriptPath = layoutRulesEditor.getIsonFileInfo().getAbsoluteLocalPath();
		// The text after the last dot in the path is replaced. For example, /ws/p/rule.xml with
		// index 2 gives /ws/p/rule_LayoutRule_2_Script.c. A path with no dot throws
		// StringIndexOutOfBoundsException.
		final int dotPosition = scriptPath.lastIndexOf('.');
		scriptPath = scriptPath.substring(0, dotPosition) + "_LayoutRule_" + this.paramIndex + "_Script.c";
		return scriptPath;
	}
	
	/**
	 * @brief Generates an IFile object for the created .c file.
	 */
	private IFile generateIFile() {
		// The path must start with the workspace path, which is cut off to get a
		// workspace-relative path. For example, workspace /ws and /ws/p/r_LayoutRule_1_Script.c
		// give /p/r_LayoutRule_1_Script.c.
		final IPath path = new Path(generateLayoutRuleCScriptPath().substring(EclipseGetters.getWorkspacePath().length()));
		final IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
		return file;
	}

	@Override
	/**
	 * @brief Creates the editor input and returns it.
	 * @return editorInput
	 */
	public FileEditorInput createEditorInput() {
		final FileEditorInput editorInput = new FileEditorInput(generateIFile());
		return editorInput;
	}
	
	/**
	 * @brief Delete the .c file.
	 */
	public void deleteFile() {
		final File file = new File(generateLayoutRuleCScriptPath());
		// The result of delete is ignored, so a missing file is not an error.
		file.delete();
	}

	@Override
	/**
	 * @brief Public method to get the script text of the document.
	 * @return script text.
	 */
	public String getScript() {
		// The cast holds only while the input is the one made by createEditorInput.
		final FileEditorInput input = (FileEditorInput) getEditorInput();
		final IDocumentProvider provider = getDocumentProvider();
		final IDocument document = provider.getDocument(input);
		return document.get();
	}

	@Override
	/**
	 * @brief Public method to set a given (String).
	 * @param script
	 */
	public void setScript(final String script) {
		final FileEditorInput input = (FileEditorInput) getEditorInput();
		final IDocumentProvider provider = getDocumentProvider();
		final IDocument document = provider.getDocument(input);
		document.set(script);
	}

	@Override
	public boolean isEditable() {
		return editable;
	}
	
	@Override
	public boolean isEditorInputModifiable() {
		return isEditable() ? super.isEditorInputModifiable() : false;
	}

	@Override
	public boolean isEditorInputReadOnly() {
		// When the page is not editable, it reports read-only and never dirty, so it never offers
		// a save.
		return isEditable() ? super.isEditorInputReadOnly() : true;
	}
	
	@Override
	public boolean isDirty() {
		return isEditable() ? super.isDirty() : false;
	}
}
