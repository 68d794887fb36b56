/*
 * Script-text page of a panel editor that edits a CometScript's statement in the CScript editor.
 * The statement becomes the editor input's document. On save the document text is copied back into
 * the script. An `editable` flag, true by default, is passed into the input and also decides
 * whether the input counts as modifiable, read-only or dirty.
 */
package com.velvilia.gui.editors.paneleditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.pluginids.MarkerTypeId;
import com.velvilia.gui.editors.cscripteditor.CScriptEditor;
import com.velvilia.gui.editors.cscripteditor.CScriptEditorInput;
import com.velvilia.gui.editors.isonmultipageeditor.IEditorPage;
import com.velvilia.pubserver.comet.entity.statement.CometScript;

import java.lang.invoke.MethodHandles;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptEditor extends CScriptEditor implements IEditorPage {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private final CometScript cometProductPanelScript;
	private final IsonFileInfo isonFileInfo;
	/**
	 * Read by `createEditorInput`, so a value set before the input is created is carried into it.
	 */
	private boolean  editable=true;
	public ScriptEditor(CometScript cometProductPanelScript, IsonFileInfo isonFileInfo) {
		this.isonFileInfo = isonFileInfo;
		this.cometProductPanelScript = cometProductPanelScript;
	}

	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		// The editor's own save runs first, then the document text is copied into the script's
		// statement.
		super.doSave(progressMonitor);
		String script = getScript();

		cometProductPanelScript.setStatement(script);
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable=editable;
		getSourceViewer().setEditable(editable);
	}

	@Override
	public CScriptEditorInput createEditorInput() {
		return new CScriptEditorInput(isonFileInfo, cometProductPanelScript.getStatement(), MarkerTypeId.CSCRIPT_PROBLEM, isEditable());
	}

	@Override
	public String getScript() {
		// Reads the document the document provider holds for the current input, so it reflects
		// unsaved edits.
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
		return isEditable() && super.isEditorInputModifiable();
	}

	@Override
	public boolean isEditorInputReadOnly() {
		return !isEditable()||super.isEditorInputReadOnly();
	}
	
	@Override
	public boolean isDirty() {
		return isEditable()&&super.isDirty();
	}
}
