package com.velvilia.gui.editors.layoutruleseditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.pluginids.MarkerTypeId;
import com.velvilia.gui.editors.cscripteditor.CScriptEditor;
import com.velvilia.gui.editors.cscripteditor.CScriptEditorInput;
import com.velvilia.gui.editors.isonmultipageeditor.IEditorPage;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;

import java.lang.invoke.MethodHandles;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Script page of the layout rules editor that edits one rule statement in the CScript editor.
 */
@SuppressWarnings("restriction")
/**
 * @brief   Class for a CScriptLayoutRulesEditor.
 */

public class CScriptLayoutRulesEditor extends CScriptEditor  implements IEditorPage {
	
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    
	/**
	 * The owning layout rules editor.
	 */
	private LayoutRulesEditor layoutRulesEditor;
	
	/** The parameter index for the corresponding script. */
	private int paramIndex;
	
	private final IsonFileInfo isonFileInfo;
	
	private boolean editable = true;

	/**
	 * @brief Constructor.
	 * @param layoutRulesEditor
	 * @param paramIndex
	 * @param isonFileInfo
	 */
	
	public CScriptLayoutRulesEditor(final LayoutRulesEditor layoutRulesEditor, final int paramIndex, final IsonFileInfo isonFileInfo) {
		this.isonFileInfo = isonFileInfo;
		this.paramIndex = paramIndex;
		this.layoutRulesEditor = layoutRulesEditor;
	}

	@Override
	/**
	 * @brief Public method to save all informations in the ui into the comet objects.
	 * @param progressMonitor
	 */
	
	public void doSave(final IProgressMonitor progressMonitor) {
		// The base save runs first; then the document text is copied into the layout rule. That
		// rule object is owned by the layout rules editor.
		super.doSave(progressMonitor);
		
		final String script = getScript();
		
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
	public IsonFileInfo getIsonFileInfo() {
		return this.layoutRulesEditor.getIsonFileInfo();
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		// Needs the source viewer, so this only works after the part control has been created.
		getSourceViewer().setEditable(editable);
	}
	
	/**
	 * @brief Returns the attribute which should be edited as an CScript.
	 * @return statement
	 */
	
	private String getInitialCScript() {
		// Uses the same index mapping as doSave. Any other index throws, so a page can only be
		// opened for 0 to 4, and the rule must have at least paramIndex parameters.
		switch (this.paramIndex) {
			case 0:
				return this.layoutRulesEditor.getCometLayoutRule().getStatement();
			case 1:
				return this.layoutRulesEditor.getCometLayoutRule().getParameters().get(0).getStatement();
			case 2:
				return this.layoutRulesEditor.getCometLayoutRule().getParameters().get(1).getStatement();
			case 3:
				return this.layoutRulesEditor.getCometLayoutRule().getParameters().get(2).getStatement();
			case 4:
				return this.layoutRulesEditor.getCometLayoutRule().getParameters().get(3).getStatement();
			default:
				throw new IllegalStateException();
		}
	}

	@Override
	/**
	 * @brief Creates the editor input and returns it.
	 * @return editorInput
	 */
	
	public CScriptEditorInput createEditorInput() {
		// The document starts from the rule's current statement, not from a file. The editable
		// flag is fixed into the input when it is created.
		final CScriptEditorInput editorInput = new CScriptEditorInput(this.isonFileInfo, getInitialCScript(), MarkerTypeId.CSCRIPT_PROBLEM, isEditable());
		return editorInput;
	}

	@Override
	/**
	 * @brief Public method to get the script text of the document.
	 * @return script text.
	 */
	
	public String getScript() {
		// The cast holds only while the input is the one made by createEditorInput.
		final CScriptEditorInput input = getEditorInput();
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
		// When the page is not editable, it reports read-only and never dirty, so it never offers
		// a save.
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
