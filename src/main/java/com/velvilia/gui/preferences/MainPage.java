/*
 * The main preference page, with a single text field for the cache expire time in seconds. The
 * field is loaded from IsonPreferences when the page is built. A verify listener keeps the field's
 * content parseable as an int. OK parses the field as a long, stores it and saves. Restore
 * Defaults refills the field from the default instance without saving.
 */
package com.velvilia.gui.preferences;

import com.velvilia.gui.Messages;
import com.velvilia.preferences.IsonPreferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class MainPage extends PreferencePage implements IWorkbenchPreferencePage {
	private Text textSeconds;
	
	/**
	 * Create contents of the preference page.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, true));

		Label lblCacheExpireTime = new Label(composite, SWT.NONE);
		lblCacheExpireTime.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCacheExpireTime.setText(Messages.MainPage_Preferences_lblCacheExpireTime);

		textSeconds = new Text(composite, SWT.BORDER);
		textSeconds.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		// Checks each edit before it is applied, including typing, pasting and deletion.
		textSeconds.addVerifyListener(this::onlyDecimals);
		
		Label lblSeconds = new Label(composite, SWT.NONE);
		lblSeconds.setText(Messages.MainPage_Preferences_lblSeconds);
		
		loadSettings(IsonPreferences.getInstance());

		return composite;
	}

	/**
	 * Rebuilds the text as it would look after the edit, by splicing event.text between
	 * event.start and event.end, and vetoes the edit unless the result parses as an int. For
	 * example, typing "a" after "12" gives "12a", which is rejected. Deleting the only digit gives
	 * "", which is also rejected, so the field cannot become empty. A leading minus, as in "-5",
	 * parses and is allowed.
	 */
	private void onlyDecimals(VerifyEvent event) {
		Text text = (Text)event.getSource();
		String oldS = text.getText();
		String newS = oldS.substring(0, event.start) + event.text + oldS.substring(event.end);
		
		boolean isInt = true;
		try
		{
			Integer.parseInt(newS);
		}
		catch(NumberFormatException ex)
		{
			isInt = false;
		}
		
		if (!isInt) { //if there is illegal input
			event.doit = false; //ignore the input
		}
	}
	
	@Override
	public boolean performOk() {
		IsonPreferences preferences = IsonPreferences.getInstance();
		// Parsing is expected to succeed because the verify listener only lets int-parseable text
		// into the field.
		preferences.setCacheExpireTime( Long.parseLong(textSeconds.getText()) );
		preferences.save();

		return super.performOk();
	}

	@Override
	protected void performDefaults() {
		// Shows the default expire time in the field only; it is stored if the user then presses
		// OK.
		loadSettings(IsonPreferences.getDefaultInstance());
		super.performDefaults();
	}

	private void loadSettings(IsonPreferences preferences) {
		// setText also passes through onlyDecimals, since SWT raises verify events for
		// programmatic text changes too.
		textSeconds.setText( Long.toString(preferences.getCacheExpireTime()) );
	}

	@Override
	public void init(IWorkbench workbench) {
	}

}
