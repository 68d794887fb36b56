/*
 * Callback that receives the new state of the use-CScript-editor option each time the user toggles
 * its checkbox.
 */
package com.velvilia.gui.preferences;

public interface ChangePreferenceListener {
	void useCscriptEditorChange(boolean enabled);
}
