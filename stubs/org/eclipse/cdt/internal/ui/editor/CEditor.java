/*
 * Stand-in for the C/C++ editor of Eclipse CDT (not served by Maven Central): a plain text editor,
 * without C syntax support, so the script pages built on it open, edit and save the script text.
 */
package org.eclipse.cdt.internal.ui.editor;

import org.eclipse.ui.editors.text.TextEditor;

public class CEditor extends TextEditor {

	public CEditor() {
		super();
	}
}
