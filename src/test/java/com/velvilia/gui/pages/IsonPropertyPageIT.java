/*
 * Opens the project property dialog on a freshly created project. It first checks a nonsense URL,
 * then types a valid one with a 20 second timeout and applies it. After each step it reads the
 * stored project properties back. The dialog is opened with Ui.async because open() blocks until
 * the dialog closes.
 */
package com.velvilia.gui.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.velvilia.gui.widgets.timeout.ConnectionTimeoutSpinner;
import com.velvilia.projectproperties.ProjectProperties;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

/**
 * Project > Properties > ISON Connection shows the stored connection, checks the one typed in, and stores it
 * on Apply and on Apply and Close, keeping the stored session id (its locks are taken over by the next connection).
 */
class IsonPropertyPageIT {

	@Test
	void showsChecksAndAppliesTheConnection() throws Exception {
		IProject project = IsonProjects.create("setup-page");
		// The session id is read before the dialog opens so it can be compared with the one stored
		// after Apply.
		String sessionId = ProjectPropertyFile.getExisting("setup-page").getSessionId();
		assertNotNull(sessionId);
		Ui.async(() -> PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getShell(), project, "com.velvilia.gui.pages.IsonPropertyPage", null, null).open());
		Shell dialog = Ui.shell(PreferenceDialog.class);
		// The URL field is found by the address the project was created with.
		Text url = Ui.find(dialog, Text.class, t -> t.getText().equals("https://127.0.0.1:40081/")).get(0);

		Ui.run(() -> url.setText("nonsense"));
		// The click is made asynchronously because its result comes in a modal message dialog that
		// would block the caller.
		Ui.clickAsync(dialog, "Check Connection");
		Shell message = Ui.shell("the check's result", shell -> shell.getData() instanceof MessageDialog);
		assertEquals("The connection failed.", Ui.text(message).trim());
		Ui.run(message::close);

		Ui.run(() -> {
			url.setText("https://localhost:40081/");
			Ui.find(dialog, ConnectionTimeoutSpinner.class, s -> true).get(0).setSelection(20);
		});
		Ui.click(dialog, "Apply");
		// The file is read back while the dialog is still open, so this shows what Apply alone
		// stored.
		ProjectProperties stored = ProjectPropertyFile.getExisting("setup-page").getProjectProperties();
		assertEquals("https://localhost:40081/", stored.url);
		assertEquals(20, stored.connectionTimeout.getSeconds());
		// Fields not touched on the page keep their stored values.
		assertEquals("admin", stored.password);
		assertEquals(sessionId, stored.sessionId);

		// Apply and Close stores what was typed since, without Apply
		Ui.run(() -> url.setText("https://127.0.0.1:40081/"));
		Ui.click(dialog, "Apply and Close");
		Ui.waitClosed(dialog);
		assertEquals("https://127.0.0.1:40081/", ProjectPropertyFile.getExisting("setup-page").getUrl());
	}
}
