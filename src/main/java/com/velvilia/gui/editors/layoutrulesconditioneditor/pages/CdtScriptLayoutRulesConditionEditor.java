/*
 * Edits one script of the owning LayoutRulesConditionEditor's condition in the CDT C editor,
 * passing the text through a .c file next to the edited file. paramIndex chooses the statement: 0
 * is the condition's own statement and 1 to 4 are parameters 0 to 3. init first writes the
 * statement into that file and refreshes the workspace, and createEditorInput opens the same file
 * as a workspace IFile. doSave saves through the base editor, then reads the file back into the
 * statement. deleteFile removes the file, and the editable flag controls whether the input is
 * modifiable, read-only or dirty.
 */
package com.velvilia.gui.editors.layoutrulesconditioneditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.isonmultipageeditor.IEditorPage;
import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;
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

public class CdtScriptLayoutRulesConditionEditor extends CEditor implements IEditorPage{
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	
	private LayoutRulesConditionEditor layoutRulesConditionEditor;
	private int paramIndex;
	private boolean editable = true;
	/**
	 * Set by createFile; init refuses to open the page while it is false.
	 */
	private boolean scriptFileWritten;
	

	public CdtScriptLayoutRulesConditionEditor(LayoutRulesConditionEditor layoutRulesConditionEditor, int paramIndex) {
		this.paramIndex=paramIndex;
		this.layoutRulesConditionEditor = layoutRulesConditionEditor;
	}


	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		super.doSave(progressMonitor);
		
		File file = new File(generateLayoutRuleCScriptPath());		
		// The text is read from disk, not from the document, so the base save must write the file
		// first; the statement then gets exactly what was saved.
		String script = FileUtils.loadTextOrNullFromFile(file);
		switch (paramIndex) {
		case 0:
			getCometParameterizedScript().setStatement(script);
			break;
		case 1:
			getCometParameterizedScript().getParameters().get(0).setStatement(script);
			break;
		case 2:
			getCometParameterizedScript().getParameters().get(1).setStatement(script);
			break;
		case 3:
			getCometParameterizedScript().getParameters().get(2).setStatement(script);
			break;
		case 4:
			getCometParameterizedScript().getParameters().get(3).setStatement(script);
		default:
			break;
		}
	}

	public CometParameterizedScript getCometParameterizedScript() {
		return layoutRulesConditionEditor.getCometParameterizedScript();
	}
	
	/**
	 * returns the IsonFileInfo of this Editor
	 * @return IsonFileInfo
	 */
	public IsonFileInfo getIsonFileInfo() {
		return layoutRulesConditionEditor.getIsonFileInfo();
	}

	
	@Override
	public void init(IEditorSite site, IEditorInput input)  throws PartInitException {
		// The file is written before the base init so the editor opens it with the current script;
		// if the write failed, the page is not opened at all.
		createFile();
		if (!scriptFileWritten) {
			throw new PartInitException("The temporary script file could not be written.");
		}
		super.init(site, input);
	}
	
	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		this.getSourceViewer().setEditable(editable);
	}
	
	private void createFile(){
		try {
			File file = new File(generateLayoutRuleCScriptPath());
			// createNewFile leaves an existing file in place and the save below overwrites its
			// content; deleteOnExit removes it when the JVM exits if deleteFile has not already
			// done so.
			file.createNewFile();
			file.deleteOnExit();
			switch (paramIndex) {
			case 0:
				FileUtils.saveTextToFile(file,getCometParameterizedScript().getStatement());
				break;
			case 1:
				FileUtils.saveTextToFile(file,getCometParameterizedScript().getParameters().get(0).getStatement());
				break;
			case 2:
				FileUtils.saveTextToFile(file,getCometParameterizedScript().getParameters().get(1).getStatement());
				break;
			case 3:
				FileUtils.saveTextToFile(file,getCometParameterizedScript().getParameters().get(2).getStatement());
				break;
			case 4:
				FileUtils.saveTextToFile(file,getCometParameterizedScript().getParameters().get(3).getStatement());
			default:
				break;
			}
			// Reached only when no IOException was thrown while creating or writing the file.
			scriptFileWritten = true;
		} catch (IOException e) {
			// An I/O failure is logged and recorded, and the workspace refresh below still runs.
			scriptFileWritten = false;
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}		
		try {
			// The file was written through java.io, so the workspace must be refreshed before the
			// IFile from generateIFile is in sync with it.
			generateIFile().refreshLocal(IResource.DEPTH_INFINITE, null);
		} catch (CoreException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}
	
	
	private String generateLayoutRuleCScriptPath(){
		String scriptPath = getIsonFileInfo().getAbsoluteLocalPath();
		int dotPosition = scriptPath.lastIndexOf('.');		
		// Only the text after the last dot is replaced, e.g. /ws/proj/a.xml with paramIndex 2
		// becomes /ws/proj/a_LayoutRulesCondition_2_Script.c, so each index gets its own file.
		scriptPath = scriptPath.substring(0, dotPosition) + "_LayoutRulesCondition_"+paramIndex+"" + "_Script.c";
		return scriptPath;
	}
	
	
	private IFile generateIFile(){
		// Cuts off the workspace path prefix, e.g. workspace /ws turns
		// /ws/proj/a_LayoutRulesCondition_2_Script.c into /proj/a_LayoutRulesCondition_2_Script.c;
		// this requires the file to lie under the workspace location.
		IPath path = new Path(generateLayoutRuleCScriptPath().substring(EclipseGetters.getWorkspacePath().length()));
		return ResourcesPlugin.getWorkspace().getRoot().getFile(path);
	}
	
	@Override
	public FileEditorInput createEditorInput() {
		FileEditorInput editorInput = new FileEditorInput(generateIFile());
		return editorInput;
	}
	
	public void deleteFile(){
		File file = new File(generateLayoutRuleCScriptPath());
		// Only the disk file is removed; the workspace is not refreshed here.
		file.delete();
	}


	@Override
	public String getScript() {
		// Reads the live document, including unsaved edits, not the file on disk.
		FileEditorInput input = (FileEditorInput) getEditorInput();
		IDocumentProvider provider = getDocumentProvider();
		final IDocument document = provider.getDocument(input);
		return document.get();
	}


	@Override
	public void setScript(String script) {
		final FileEditorInput input = (FileEditorInput) getEditorInput();
		final IDocumentProvider provider = getDocumentProvider();
		final IDocument document = provider.getDocument(input);
		document.set(script);
	}


	public boolean isEditable() {
		return editable;
	}

	@Override
	public boolean isEditorInputModifiable() {
		// When not editable, the input counts as unmodifiable and read-only and is never dirty,
		// whatever the base editor reports.
		return isEditable() && super.isEditorInputModifiable();
	}

	@Override
	public boolean isEditorInputReadOnly() {
		return !isEditable() || super.isEditorInputReadOnly();
	}

	@Override
	public boolean isDirty() {
		return isEditable() && super.isDirty();
	}
	
}
