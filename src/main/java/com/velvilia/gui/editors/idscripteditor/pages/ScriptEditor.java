package com.velvilia.gui.editors.idscripteditor.pages;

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

/**
 * C-Script editor page for a Comet script.
 */
public class ScriptEditor extends CScriptEditor implements IEditorPage {
	/** The logger for this class. */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/** The script which is edited by this editor (source of the data) */
	private final CometScript cometScript;
	private final IsonFileInfo isonFileInfo;

	/** True if this editor can process changes. */
	private boolean editable = true;

	/**
	 * Constructor.
	 *
	 * @param cometScript The script which holds the C-script of this editor.
	 * @param isonFileInfo The file the script belongs to.
	 */
	public ScriptEditor(CometScript cometScript, IsonFileInfo isonFileInfo) {
		super();

		this.isonFileInfo = isonFileInfo;
		this.cometScript = cometScript;
	}

    @Override
    public void doSave(IProgressMonitor progressMonitor) {
	    // The statement is taken from the live document after the base save, so the model matches
	    // what was saved.
	    super.doSave(progressMonitor);

	    // Save content to the 'script' attribute of the model
	    String scriptContent = this.getScript();
	    this.cometScript.setStatement(scriptContent);
    }

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
		// Also updates the viewer, so the change applies to an editor that is already showing.
		this.getSourceViewer().setEditable(editable);
	}

	@Override
	public CScriptEditorInput createEditorInput() {
		// The input is built from the current statement and from the editable flag as it is at
		// creation time. A later setEditable does not change an input that already exists.
		CScriptEditorInput editorInput = new CScriptEditorInput(isonFileInfo,
		        cometScript.getStatement(), MarkerTypeId.CSCRIPT_PROBLEM, isEditable());

		return editorInput;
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
		// While not editable, the input is always reported as read-only and never dirty, so no
		// save is offered.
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
