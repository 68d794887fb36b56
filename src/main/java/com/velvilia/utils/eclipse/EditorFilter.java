/*
 * Decides whether an open editor matches a wanted input. Its input must be an instance of a given
 * IIsonEditorInput class, must be editable when that is required, and must be based on the same
 * input object.
 */
package com.velvilia.utils.eclipse;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;

import java.lang.invoke.MethodHandles;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class EditorFilter
{
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private final Object inputObject;
	private final boolean editableOnly;
	private final Class<? extends IIsonEditorInput> editorInputClass;
	/**
	 * Set by each isEditorFulfilsConditions call and read by the private checks, so one instance
	 * must not test two references at the same time.
	 */
	private IEditorReference editorReference;

	/**
	 * 
	 * @param inputObject file info identifies the editor.
	 * @param editorInputClass input class of the editor.
	 * @param editableOnly flag specifying wheter only editors with
	 * {@link IIsonEditorInput#isEditable()} should be searched.
	 */
	public EditorFilter(Object inputObject, Class<? extends IIsonEditorInput> editorInputClass, boolean editableOnly) {
		super();
		this.inputObject = inputObject;
		this.editorInputClass = editorInputClass;
		this.editableOnly = editableOnly;
	}

	public boolean isEditorFulfilsConditions(IEditorReference editorReference) {
		try {
			setEditorReference(editorReference);
			// The && chain short-circuits, so the IIsonEditorInput casts in the later checks run
			// only once the input is known to be an instance of editorInputClass. A
			// PartInitException from getEditorInput makes the editor count as not matching.
			return isEditorInputExtendsClass() &&
				isIsonEditorFulfilsEditableOnly() &&
				isIsonEditorOpeningFile();
		} catch (PartInitException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return false;
		}
	}

	private void setEditorReference(IEditorReference editorReference) {
		this.editorReference = editorReference;
	}

	private boolean isEditorInputExtendsClass() throws PartInitException {
		IEditorInput editorInput = editorReference.getEditorInput();
		return editorInputClass.isInstance(editorInput);
	}

	private boolean isIsonEditorFulfilsEditableOnly() throws PartInitException {
		// When editableOnly is false, every editor passes without its input being queried.
		return !editableOnly || isIsonEditorEditable();
	}

	private boolean isIsonEditorEditable() throws PartInitException {
		IIsonEditorInput isonEditorInput = (IIsonEditorInput) editorReference.getEditorInput();
		return isonEditorInput.isEditable();
	}

	private boolean isIsonEditorOpeningFile() throws PartInitException {
		IIsonEditorInput isonEditorInput = (IIsonEditorInput) editorReference.getEditorInput();
		return isonEditorInput.isTheSameInputBase(inputObject);
	}
}
