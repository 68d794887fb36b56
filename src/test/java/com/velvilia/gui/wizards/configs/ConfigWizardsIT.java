/*
 * Integration tests for the two config wizards and for the workspace popup actions that act on a
 * local config copy. Each test creates its own project and makes sure the /project/.Plugin/client
 * folder exists through clientFolder. Each test then opens a wizard with that folder or a file
 * selected, fills its fields by index and presses Finish. The results are checked twice: on the
 * server through the project's cached SOAP client, and in the workspace folder. Wizards and
 * actions are started asynchronously and awaited by shell, because they open modal dialogs.
 */
package com.velvilia.gui.wizards.configs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.gui.Messages;
import com.velvilia.gui.popup.actions.ActivateConfigAction;
import com.velvilia.gui.popup.actions.DeactivateConfigAction;
import com.velvilia.gui.popup.actions.DuplicateConfigAction;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * File > New ISON Config File and Duplicate ISON Config File against the server stand-in: the config is
 * checked in below its plug-in and client and written into the selected workspace folder (/project/.Plugin/client);
 * and the workspace popup actions on such a local copy (Deactivate, Activate, Duplicate).
 */
class ConfigWizardsIT {

	private static final String PLUGIN = "CsvFileConnector";
	private static final String CLIENT = "default";

	/**
	 * The API lookup runs on the UI thread and is repeated for each check, so every check asks the
	 * server anew.
	 */
	private static IsonCachedSOAPClient client(String project) throws Exception {
		return Ui.sync(() -> CometServer4ApiUtils.getAPI(project, true)).getClient();
	}

	/** The local folder of the plug-in's client, /project/.Plugin/client. */
	private static IFolder clientFolder(IProject project) throws Exception {
		// The plug-in folder is named with a leading dot, which the wizards' container text shows
		// as "/project/.CsvFileConnector/default".
		IFolder plugin = project.getFolder("." + PLUGIN);
		// Both folders are created only when missing, so calling this again for the same project
		// returns the existing folder.
		if (!plugin.exists()) {
			plugin.create(true, true, new NullProgressMonitor());
		}
		IFolder folder = plugin.getFolder(CLIENT);
		if (!folder.exists()) {
			folder.create(true, true, new NullProgressMonitor());
		}
		return folder;
	}

	private static Shell open(INewWizard wizard, Object... selected) {
		// The wizard must be given the workbench and the selection before its dialog is built,
		// since the pages take their defaults from that selection.
		Ui.run(() -> wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(selected)));
		// The dialog opens asynchronously because open blocks in the modal loop, and Ui.shell then
		// waits for the dialog's shell.
		Ui.async(() -> new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), (Wizard) wizard).open());
		return Ui.shell(WizardDialog.class);
	}

	private static Text text(Shell shell, int index) {
		// The filter matches every text field, so an index counts all the fields in widget order,
		// including those the user cannot edit.
		return Ui.find(shell, Text.class, text -> true).get(index);
	}

	private static void type(Text text, String value) {
		Ui.run(() -> text.setText(value));
	}

	private static void select(Combo combo, String item) {
		Ui.run(() -> {
			// An item the combo lacks gives -1, which Combo.select ignores. A select made in code
			// fires no Selection event, so the event is sent by hand to let the page react.
			combo.select(Arrays.asList(combo.getItems()).indexOf(item));
			Ui.notify(combo, org.eclipse.swt.SWT.Selection);
		});
	}

	private static String errorMessage(Shell shell) {
		return Ui.sync(() -> ((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage());
	}

	private static boolean finishEnabled(Shell shell) {
		Button finish = Ui.button(shell, "Finish");
		return Ui.sync(finish::isEnabled);
	}

	private static String activeEditorTitle() {
		return Ui.sync(() -> {
			var editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
			// Returns null when no editor is open, so the waits below keep polling instead of
			// failing.
			return editor == null ? null : editor.getTitle();
		});
	}

	private static void closeEditors() {
		// The false argument closes without saving.
		Ui.run(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
	}

	@Test
	void aNewConfigIsCheckedInBelowItsPluginAndClientAndOpenedFromTheWorkspaceFolder() throws Exception {
		String project = "cd-newconfig";
		IProject eclipseProject = IsonProjects.create(project);
		assertTrue(eclipseProject.isOpen(), IsonProjects.lastMessage);
		IFolder folder = clientFolder(eclipseProject);

		Shell shell = open(new ConfigNewWizard(), folder);
		// the container, the file name, the description
		assertEquals("/" + project + "/." + PLUGIN + "/" + CLIENT, Ui.sync(() -> text(shell, 0).getText()));
		type(text(shell, 1), "records.txt");
		// A name without the .xml extension is refused with this page message.
		assertEquals(Messages.ConfigNewWizardPage_FileNotXMLError, errorMessage(shell));
		type(text(shell, 1), "records.xml");
		type(text(shell, 2), "record queries <v2>");
		// Finish stays disabled until a type is chosen, even with a valid name.
		assertFalse(finishEnabled(shell), "no type chosen yet");
		select(Ui.find(shell, Combo.class, combo -> true).get(0), "BusinessRulesConfig");
		// On failure the page's error message becomes the assertion message.
		assertTrue(finishEnabled(shell), String.valueOf(errorMessage(shell)));
		Ui.click(shell, "Finish");
		Ui.waitClosed(shell);

		assertTrue(client(project).exist(CLIENT, PLUGIN, "", "records.xml"));
		ConfigFileProperties properties = client(project).getProperties(CLIENT, PLUGIN, "", "records.xml");
		assertEquals("BusinessRulesConfig", properties.getType());
		String xml = client(project).getConfigFile(CLIENT, PLUGIN, "", "records.xml");
		// The description is written as escaped XML, so "<v2>" appears as "&lt;v2&gt;".
		assertTrue(xml.contains("<ns2:name>records.xml</ns2:name>") && xml.contains("<ns2:type>BusinessRulesConfig</ns2:type>")
				&& xml.contains("<ns2:description>record queries &lt;v2&gt;</ns2:description>"), xml);
		IFile local = folder.getFile("records.xml");
		assertTrue(local.exists());
		// The local copy must be byte for byte the server's XML, read as UTF-8.
		assertEquals(xml, new String(local.getContents().readAllBytes(), StandardCharsets.UTF_8));
		Ui.waitUntil("the new config's editor", () -> "records.xml".equals(activeEditorTitle()));
		closeEditors();

		// the same name again: the wizard says so and stays open
		Shell again = open(new ConfigNewWizard(), folder);
		type(text(again, 1), "records.xml");
		select(Ui.find(again, Combo.class, combo -> true).get(0), "BusinessRulesConfig");
		Ui.clickAsync(again, "Finish");
		// Finish now opens a message box, found by its title, instead of closing the wizard.
		Shell message = Ui.shell(Messages.ConfigNewWizard_MessageTitle);
		assertTrue(Ui.text(message).contains(Messages.ConfigNewWizard_ConfigExistsMessage), Ui.text(message));
		Ui.click(message, "OK");
		Ui.waitClosed(message);
		// After OK the wizard is still open, so the user can change the name.
		assertFalse(Ui.sync(again::isDisposed));
		Ui.click(again, "Cancel");
		Ui.waitClosed(again);
	}

	@Test
	void aDuplicateTakesTheTypeDescriptionAndContentOfTheSelectedConfig() throws Exception {
		String project = "cd-duplicate";
		IProject eclipseProject = IsonProjects.create(project);
		assertTrue(eclipseProject.isOpen(), IsonProjects.lastMessage);
		IFolder folder = clientFolder(eclipseProject);
		String content = "<pluginConfig><name>rules.xml</name><type>Search</type><description>the rules</description></pluginConfig>";
		// The source is checked in on the server at the plug-in and client path, and the same
		// content is then written locally as the selected file.
		IsonProjects.checkin(project, "/pubserver/pluginconfig/" + PLUGIN + "/" + CLIENT + "/rules.xml", "Search", content);
		IFile source = folder.getFile("rules.xml");
		source.create(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)), true, new NullProgressMonitor());

		// opened with nothing selected, the page asks for the container
		Shell none = open(new DuplicateConfigWizard());
		assertEquals(Messages.DuplicateConfigWizardPage_ContainerNonSpecifiedError, errorMessage(none));
		Ui.click(none, "Cancel");
		Ui.waitClosed(none);

		Shell shell = open(new DuplicateConfigWizard(), source);
		// The proposed name is "Copy_" followed by the source file's name.
		assertEquals("Copy_rules.xml", Ui.sync(() -> text(shell, 1).getText()));
		assertEquals("test data", Ui.sync(() -> text(shell, 2).getText()), "the description of the source");
		Combo type = Ui.find(shell, Combo.class, combo -> true).get(0);
		// The type is taken from the server's properties of the source, "Search".
		assertEquals("Search", Ui.sync(type::getText));

		// a name the plug-in's client already has
		type(text(shell, 1), "rules.xml");
		// Finish runs asynchronously because the name clash opens a modal message box.
		Ui.clickAsync(shell, "Finish");
		Shell message = Ui.shell(Messages.DuplicateConfigWizard_MessageTitle);
		assertTrue(Ui.text(message).contains(Messages.DuplicateConfigWizard_ConfigExistsMessage), Ui.text(message));
		Ui.click(message, "OK");
		Ui.waitClosed(message);
		assertFalse(Ui.sync(shell::isDisposed));

		type(text(shell, 1), "rules_archive.xml");
		Ui.click(shell, "Finish");
		Ui.waitClosed(shell);

		// The server copy holds the source content unchanged.
		assertEquals(content, client(project).getConfigFile(CLIENT, PLUGIN, "", "rules_archive.xml"));
		ConfigFileProperties properties = client(project).getProperties(CLIENT, PLUGIN, "", "rules_archive.xml");
		assertNotNull(properties);
		assertEquals("Search", properties.getType());
		IFile copy = folder.getFile("rules_archive.xml");
		assertTrue(copy.exists());
		assertEquals(content, new String(copy.getContents().readAllBytes(), StandardCharsets.UTF_8));
		Ui.waitUntil("the copy's editor", () -> "rules_archive.xml".equals(activeEditorTitle()));
		closeEditors();
	}

	/**
	 * Runs a workspace popup action on the file as the workbench does (part, selection, run); returns once the run
	 * has ended or opened a dialog.
	 */
	private static void popup(IObjectActionDelegate action, IFile file) {
		Ui.sync(() -> {
			// The action gets the Project Explorer as its active part, and the null action
			// argument is passed as it stands.
			action.setActivePart(null, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView(IPageLayout.ID_PROJECT_EXPLORER));
			action.selectionChanged(null, new StructuredSelection(file));
			return null;
		});
		// The action runs asynchronously in case it opens a dialog.
		Ui.async(() -> action.run(null));
		// The empty synchronous runnable returns only once the UI thread reaches it. The earlier
		// asynchronous run goes first, and it has either finished or entered a dialog's event
		// loop, which also processes this runnable.
		Ui.run(() -> { });
	}

	@Test
	void theWorkspacePopupActionsDeactivateActivateAndDuplicateTheSelectedConfig() throws Exception {
		String project = "cd-popup";
		IProject eclipseProject = IsonProjects.create(project);
		assertTrue(eclipseProject.isOpen(), IsonProjects.lastMessage);
		String content = "<pluginConfig><name>feed.xml</name><type>Search</type></pluginConfig>";
		String path = "/pubserver/pluginconfig/" + PLUGIN + "/" + CLIENT + "/feed.xml";
		IsonProjects.checkin(project, path, "Search", content);
		// the workspace copy is older than the server's content, which the flag change keeps
		IFile file = clientFolder(eclipseProject).getFile("feed.xml");
		file.create(new ByteArrayInputStream(content.replace("Search", "Older").getBytes(StandardCharsets.UTF_8)), true, new NullProgressMonitor());

		// Deactivating clears the active flag on the server.
		popup(new DeactivateConfigAction(), file);
		assertFalse(client(project).getProperties(CLIENT, PLUGIN, "", "feed.xml").getActive());
		// The server still holds its own content, not the older local one.
		assertEquals(content, client(project).getConfigFiles4Export(path));
		popup(new ActivateConfigAction(), file);
		assertTrue(client(project).getProperties(CLIENT, PLUGIN, "", "feed.xml").getActive());

		// The Duplicate action opens the duplicate wizard for the selected file with the same
		// "Copy_" name proposal.
		popup(new DuplicateConfigAction(), file);
		Shell shell = Ui.shell(WizardDialog.class);
		assertEquals("Copy_feed.xml", Ui.sync(() -> text(shell, 1).getText()));
		Ui.click(shell, "Cancel");
		Ui.waitClosed(shell);
	}
}
