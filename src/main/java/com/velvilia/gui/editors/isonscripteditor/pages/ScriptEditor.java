/*
 * Edits the script as a C script editor page. createEditorInput builds the input from the ISON
 * file info, the script from the shared getters and setters, the CSCRIPT_PROBLEM marker type and
 * the current editable flag. On save, the inherited save runs first and the document text is then
 * pushed back to the getters and setters. The editable flag masks the inherited modifiable,
 * read-only and dirty states.
 */
package com.velvilia.gui.editors.isonscripteditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.pluginids.MarkerTypeId;
import com.velvilia.gui.editors.cscripteditor.CScriptEditor;
import com.velvilia.gui.editors.cscripteditor.CScriptEditorInput;
import com.velvilia.gui.editors.isonmultipageeditor.IEditorPage;
import com.velvilia.gui.editors.isonscripteditor.IsonScriptEditor;

import java.lang.invoke.MethodHandles;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CScriptEditor, which responsible for creating c editor with given file.
 */
public class ScriptEditor extends CScriptEditor implements IEditorPage {

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private IsonScriptEditor.IGettersAndSetters gettersAndSetters;

	private final IsonFileInfo isonFileInfo;

	private boolean editable = true;

	public ScriptEditor(IsonScriptEditor.IGettersAndSetters gettersAndSetters, IsonFileInfo isonFileInfo) {
		super();
		this.isonFileInfo = isonFileInfo;
		this.gettersAndSetters = gettersAndSetters;
	}

	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		// Runs first so the inherited save is done before the document text is copied back.
		super.doSave(progressMonitor);
		final String script = getScript();
		gettersAndSetters.setScript(script);
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		// Changes only the viewer and the checks below; the flag already given to an existing
		// editor input is not updated here.
		getSourceViewer().setEditable(editable);
	}

	@SuppressWarnings("deprecation")
	@Override
	public CScriptEditorInput createEditorInput() {
		// The editable flag is read once, when the input is made.
		return new CScriptEditorInput(isonFileInfo,
				gettersAndSetters.getScript(),
				MarkerTypeId.CSCRIPT_PROBLEM,
				isEditable());
	}

	@Override
	public String getScript() {
		CScriptEditorInput input = getEditorInput();
		IDocumentProvider provider = getDocumentProvider();
		IDocument document = provider.getDocument(input);
		return document.get();
	}

	@Override
	public void setScript(String script) {
		CScriptEditorInput input = getEditorInput();
		IDocumentProvider provider = getDocumentProvider();
		IDocument document = provider.getDocument(input);
		document.set(script);
	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	@Override
	public boolean isEditorInputModifiable() {
		// A page that is not editable is unmodifiable, read-only and never dirty, whatever the
		// inherited editor reports.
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
