/*
 * A preference page with two checkboxes: whether to use the CScript editor and whether to check
 * data types. The widgets are built in createContents and filled from the stored IsonPreferences.
 * OK writes both values back and saves. Restore Defaults only refills the widgets from the default
 * instance. Toggling the editor checkbox also notifies registered ChangePreferenceListeners at
 * once, before anything is saved.
 */
package com.velvilia.gui.preferences;

import com.velvilia.preferences.IsonPreferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CScriptEditorPage extends PreferencePage implements IWorkbenchPreferencePage {
	/**
	 * Both buttons are null until createContents runs, so loadSettings and performOk depend on the
	 * page's controls having been created first.
	 */
	private Button btnUseCscriptEditor;
	private Button btnCheckDataTypes;
	/**
	 * Listeners are told of every user toggle of the editor checkbox; addListener adds to this
	 * list with no duplicate check.
	 */
	private List<ChangePreferenceListener> preferenceListeners = new ArrayList<>();

	/**
	 * Create the preference page.
	 */
	public CScriptEditorPage() {
	}

	/**
	 * Create contents of the preference page.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		Label lblTitle = new Label(composite, SWT.NONE);
		lblTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblTitle.setText("Preferences of the cScript editor.");

		btnUseCscriptEditor = new Button(composite, SWT.CHECK);
		btnUseCscriptEditor.setText("Use CScript Editor");
		// Fires on each user click, passing the new checked state to every listener in the order
		// they were added. Programmatic setSelection calls in loadSettings do not raise this event
		// in SWT, so loading or restoring defaults notifies no one.
		btnUseCscriptEditor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean enabled = btnUseCscriptEditor.getSelection();
				for(ChangePreferenceListener listener : preferenceListeners)
				{
					listener.useCscriptEditorChange( enabled );
				}
			}
		});

		Group grpGeneral = new Group(composite, SWT.NONE);
		grpGeneral.setLayout(new GridLayout(1, false));
		grpGeneral.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		grpGeneral.setText("General");

		btnCheckDataTypes = new Button(grpGeneral, SWT.CHECK);
		btnCheckDataTypes.setText("Check if data types are correct");
		// This initial tick is overwritten by loadSettings a few lines below.
		btnCheckDataTypes.setSelection(true);

		// Must run after both buttons exist, because loadSettings dereferences them.
		loadSettings(IsonPreferences.getInstance());

		return composite;
	}

	@Override
	public boolean performOk() {
		IsonPreferences preferences = IsonPreferences.getInstance();

		// Copies the current checkbox states into the shared preferences instance, then persists
		// them with save before the superclass closes out OK handling.
		preferences.setUseCScriptEditor(btnUseCscriptEditor.getSelection());
		preferences.setCheckDataTypes(btnCheckDataTypes.getSelection());

		preferences.save();

		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		// Shows the default values in the widgets without storing them; they are persisted only if
		// the user then presses OK.
		loadSettings(IsonPreferences.getDefaultInstance());
		super.performDefaults();
	}

	private void loadSettings(IsonPreferences preferences) {
		btnUseCscriptEditor.setSelection( preferences.getUseCScriptEditor() );
		btnCheckDataTypes.setSelection( preferences.getCheckDataTypes() );
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	/**
	 * A listener added twice is notified twice per toggle.
	 */
	public void addListener(ChangePreferenceListener listener) {
		this.preferenceListeners.add(listener);
	}

}
