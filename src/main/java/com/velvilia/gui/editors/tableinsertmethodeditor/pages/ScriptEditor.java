/*
 * Edits a table insert method's statement as C script in the CScriptEditor, keeping the text in an
 * editor input rather than in a file on disk. createEditorInput seeds the input with the current
 * statement, and doSave copies the document text back to the method. One editable flag drives the
 * viewer and the read-only, modifiable and dirty answers.
 */
package com.velvilia.gui.editors.tableinsertmethodeditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.pluginids.MarkerTypeId;
import com.velvilia.gui.editors.cscripteditor.CScriptEditor;
import com.velvilia.gui.editors.cscripteditor.CScriptEditorInput;
import com.velvilia.gui.editors.isonmultipageeditor.IEditorPage;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;

import java.lang.invoke.MethodHandles;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptEditor extends CScriptEditor implements IEditorPage {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private final CometTableInsertMethod cometTableInsertMethod;
	private final IsonFileInfo isonFileInfo;

	private boolean editable = true;

	public ScriptEditor(final CometTableInsertMethod cometTableInsertMethod, final IsonFileInfo isonFileInfo) {
		super();
		this.isonFileInfo = isonFileInfo;
		this.cometTableInsertMethod = cometTableInsertMethod;
	}

	@Override
	public void doSave(final IProgressMonitor progressMonitor) {
		// After the superclass save, the document text becomes the statement; blank or
		// whitespace-only text is stored as null.
		super.doSave(progressMonitor);
		String script = getScript();
		if (EmptyCScriptCodeDetector.isEmpty(script)) {
			script = null;
		}

		this.cometTableInsertMethod.setStatement(script);
	}

	@Override
	public void setEditable(final boolean editable) {
		this.editable = editable;
		// Requires the source viewer, so call it only after the editor's controls are created.
		getSourceViewer().setEditable(editable);
	}

	@Override
	public CScriptEditorInput createEditorInput() {
		// The input records isEditable() as it is at this moment; a later setEditable changes the
		// viewer and the overrides below, but not this recorded value.
		final CScriptEditorInput editorInput = new CScriptEditorInput(this.isonFileInfo,
				this.cometTableInsertMethod.getStatement(), MarkerTypeId.CSCRIPT_PROBLEM, isEditable());
		return editorInput;
	}

	@Override
	public String getScript() {
		final CScriptEditorInput input = getEditorInput();
		final IDocumentProvider provider = getDocumentProvider();
		final IDocument document = provider.getDocument(input);
		return document.get();
	}

	@Override
	public void setScript(final String value) {
		final CScriptEditorInput input = getEditorInput();
		final IDocumentProvider provider = getDocumentProvider();
		final IDocument document = provider.getDocument(input);
		document.set(value);
	}

	@Override
	public boolean isEditable() {
		return this.editable;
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
		return isEditable() ? super.isDirty() : false;
	}

}
