/*
 * Edits one script of the condition held by the owning LayoutRulesConditionEditor in a
 * CScriptEditor page, and paramIndex chooses which script: 0 is the condition's own statement and
 * 1 to 4 are the statements of parameters 0 to 3. createEditorInput fills the document from that
 * statement. getScript and setScript read and replace the document text through the document
 * provider. doSave first runs the base save, then copies the document text back into the same
 * statement. The editable flag, set through setEditable, decides whether the input is modifiable,
 * read-only or dirty.
 */
package com.velvilia.gui.editors.layoutrulesconditioneditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.pluginids.MarkerTypeId;
import com.velvilia.gui.editors.cscripteditor.CScriptEditor;
import com.velvilia.gui.editors.cscripteditor.CScriptEditorInput;
import com.velvilia.gui.editors.isonmultipageeditor.IEditorPage;
import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;

import java.lang.invoke.MethodHandles;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CScriptLayoutRulesConditionEditor extends CScriptEditor implements IEditorPage{
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	
	private LayoutRulesConditionEditor layoutRulesConditionEditor;
	/**
	 * Selects the statement: 0 for the condition itself, n from 1 to 4 for parameter n-1.
	 */
	private int paramIndex;
	/**
	 * Used only to build the editor input; getIsonFileInfo asks the owning editor instead.
	 */
	private final IsonFileInfo isonFileInfo;
	/**
	 * Starts true, so a new page accepts edits until setEditable(false) is called.
	 */
	private boolean editable = true;
	

	public CScriptLayoutRulesConditionEditor(LayoutRulesConditionEditor layoutRulesConditionEditor, int paramIndex, IsonFileInfo isonFileInfo) {
		this.isonFileInfo=isonFileInfo;
		this.paramIndex=paramIndex;
		this.layoutRulesConditionEditor = layoutRulesConditionEditor;
	}


	@Override
	public void doSave(IProgressMonitor progressMonitor) {
		// The base save runs first; then the document text goes into the chosen statement, e.g.
		// paramIndex 2 writes parameter 1's statement, and an index outside 0 to 4 changes
		// nothing.
		super.doSave(progressMonitor);
		
		String script = getScript();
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
	@Override
	public IsonFileInfo getIsonFileInfo() {
		return layoutRulesConditionEditor.getIsonFileInfo();
	}
	

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		// Besides storing the flag for the isEditable checks, the source viewer is updated so
		// typing is blocked or allowed at once.
		this.getSourceViewer().setEditable(editable);
	}
	
	private String getInitialCScript(){
		switch (paramIndex) {
		case 0:
			return getCometParameterizedScript().getStatement();
		case 1:
			return getCometParameterizedScript().getParameters().get(0).getStatement();
		case 2:
			return getCometParameterizedScript().getParameters().get(1).getStatement();
		case 3:
			return getCometParameterizedScript().getParameters().get(2).getStatement();
		case 4:
			return getCometParameterizedScript().getParameters().get(3).getStatement();
		default:
			// Unlike doSave, an index outside 0 to 4 throws here, so a bad index surfaces when the
			// editor input is created.
			throw new IllegalStateException();
		}
	}
	
	@Override
	public CScriptEditorInput createEditorInput() {
		// The initial text is the statement chosen by paramIndex, and the editable flag at this
		// moment is passed into the input.
		CScriptEditorInput editorInput = new CScriptEditorInput(isonFileInfo, getInitialCScript(), MarkerTypeId.CSCRIPT_PROBLEM, isEditable());
		return editorInput;
	}


	@Override
	public String getScript() {
		CScriptEditorInput input = getEditorInput();
		IDocumentProvider provider = getDocumentProvider();
		// The provider's document for the current input holds the live text, including edits not
		// yet saved.
		final IDocument document = provider.getDocument(input);
		return document.get();
	}


	@Override
	public void setScript(String script) {
		final CScriptEditorInput input = getEditorInput();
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
		// When not editable, the input counts as unmodifiable and read-only and is never dirty,
		// whatever the base editor reports.
		return isEditable()? super.isEditorInputModifiable():false;
	}

	@Override
	public boolean isEditorInputReadOnly() {
		return isEditable()? super.isEditorInputReadOnly():true;
	}

	@Override
	public boolean isDirty() {
		return isEditable()? super.isDirty():false;
	}
	
}
