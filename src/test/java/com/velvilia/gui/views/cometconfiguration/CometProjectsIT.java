/*
 * Tests that use the comet explorer's context actions and the wizards, editors and dialogs they
 * open, then check the configuration files and locks on the server through client(). The
 * CometProjects helpers create projects, find tree items by their path of labels and run menu
 * actions; closeDialogs runs after each test so a failing test leaves no dialog open. treeChildren
 * reads the labels shown under a node with any parenthesised suffix cut off.
 */
package com.velvilia.gui.views.cometconfiguration;

import static com.velvilia.testing.CometProjects.ECLIPSE_PROJECT;
import static com.velvilia.testing.CometProjects.client;
import static com.velvilia.testing.CometProjects.folder;
import static com.velvilia.testing.CometProjects.item;
import static com.velvilia.testing.CometProjects.run;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.gui.dialogs.SummaryDialog;
import com.velvilia.gui.editors.cometprojecteditor.CometProjectEditor;
import com.velvilia.testing.CometProjects;
import com.velvilia.testing.Ui;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A comet project is made, edited, duplicated and deleted in the comet explorer. */
class CometProjectsIT {

	/**
	 * Closes any dialog left open, so the next test starts with a free workbench.
	 */
	@AfterEach
	void closeDialogs() {
		CometProjects.closeDialogs();
	}

	/**
	 * The item is found before the UI call, and each label is cut at " (": "itcopy (Copy)" gives
	 * "itcopy".
	 */
	private static List<String> treeChildren(String... names) {
		TreeItem item = item(names);
		return Ui.sync(() -> Arrays.stream(item.getItems()).map(TreeItem::getText).map(text -> text.replaceAll(" \\(.*", ""))
				.toList());
	}

	@Test
	void aNewProjectNeedsANameAndAnIdentifierNoOtherProjectHas() throws Exception {
		// A project "itfirst" is made first so the wizard can be tested against a taken
		// identifier.
		CometProjects.create("itfirst");
		Shell wizard = CometProjects.openNewProjectWizard();
		Button finish = Ui.button(wizard, "Finish");
		assertFalse(Ui.sync(finish::isEnabled), "no name yet");
		CometProjects.fillNewProjectWizard(wizard, "Second", "itfirst");
		// A new name with an identifier that another project already has keeps Finish disabled.
		assertFalse(Ui.sync(finish::isEnabled), "the identifier is taken");
		CometProjects.fillNewProjectWizard(wizard, "Second", "itsecond");
		Ui.click(finish);
		Ui.waitClosed(wizard);

		String project = client().getConfigFile(folder("itsecond") + "cometproject.xml");
		assertTrue(project.contains("<label>Second</label>") && project.contains("<entityModel>" + CometProjects.MODEL), project);
		// The wizard makes the project file, and the server adds the product pool panel config
		// next to it.
		assertTrue(client().exist(folder("itsecond") + "panel/productpool/config.xml"), "the server made the panel config");
		assertTrue(CometProjects.children(CometProjects.CLIENT).containsAll(List.of("itfirst", "itsecond")));
	}

	@Test
	void theProjectEditorSavesTheEditedDescriptionLocked() throws Exception {
		CometProjects.create("itedit");
		// The action runs synchronously on the UI thread, so the project editor is the active
		// editor once the call returns.
		Ui.run(() -> run(item(CometProjects.CLIENT, "itedit"), "Edit Project"));
		IEditorPart editor = Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
		assertTrue(editor instanceof CometProjectEditor);
		// The description field is found by its current text in the editor's shell.
		Text description = Ui.find(editor.getSite().getShell(), Text.class,
				text -> text.getText().equals("Description of itedit")).get(0);
		Ui.run(() -> {
			description.setText("Edited in the test");
			// Text change and save run in one UI call, so the save sees the new text.
			editor.doSave(new NullProgressMonitor());
		});

		Path local = ((CometProjectEditor) editor).getIsonFileInfo().getFile().toPath();
		assertTrue(Files.readString(local).contains("Edited in the test"));
		// Saving leaves the file on the server locked; the unlock steps below release it.
		assertTrue(client().isLocked(folder("itedit") + "cometproject.xml"));
		// The editor is closed without saving again, since it was just saved.
		Ui.run(() -> editor.getSite().getPage().closeEditor(editor, false));
		// Unlock on the project node releases its cometproject.xml
		CometProjects.runAsync(item(CometProjects.CLIENT, "itedit"), "Unlock");
		// The unlock asks for confirmation first and then shows a summary, which is closed to
		// finish the action.
		Ui.click(Ui.shell(MessageDialog.class), "Yes");
		Ui.run(Ui.shell("the unlock summary", shell -> shell instanceof SummaryDialog)::close);
		assertFalse(client().isLocked(folder("itedit") + "cometproject.xml"));
	}

	@Test
	void aDuplicateIsListedBesideItsSourceAndADeletedProjectIsGone() throws Exception {
		CometProjects.create("itsource");
		// The action runs asynchronously because it opens a modal wizard that would block the UI
		// call.
		CometProjects.runAsync(item(CometProjects.CLIENT, "itsource"), "Duplicate Project");
		Shell wizard = Ui.shell(WizardDialog.class);
		// The first text field takes the label and the second the identifier.
		List<Text> texts = Ui.find(wizard, Text.class, text -> true);
		Ui.run(() -> {
			texts.get(0).setText("Copy");
			texts.get(1).setText("itcopy");
		});
		CometProjects.clickWithWorkbenchActive(wizard, "Finish");
		Ui.waitClosed(wizard);
		// The explorer lists the copy some time after the wizard closes, so the test waits for it.
		Ui.waitUntil("the explorer to list the copy", () -> treeChildren(CometProjects.CLIENT).contains("itcopy"));
		assertTrue(client().getConfigFile(folder("itcopy") + "cometproject.xml").contains("<identifier>itcopy</identifier>"));
		// Duplicating reads the source's project file, which must not stay locked afterwards.
		assertFalse(client().isLocked(folder("itsource") + "cometproject.xml"), "Finish leaves the source unlocked");

		CometProjects.runAsync(item(CometProjects.CLIENT, "itcopy"), "Delete Project");
		// Deleting asks for confirmation twice, and each question is answered Yes and waited on
		// until it closes.
		for (int confirmation = 0; confirmation < 2; confirmation++) {
			Shell question = Ui.shell("a confirmation", shell -> shell.getData() instanceof MessageDialog);
			CometProjects.clickWithWorkbenchActive(question, "Yes");
			Ui.waitClosed(question);
		}
		Ui.waitUntil("the explorer to drop the copy", () -> !treeChildren(CometProjects.CLIENT).contains("itcopy"));
		assertFalse(client().exist(folder("itcopy") + "cometproject.xml"));
		// The source project stays listed after its copy is deleted.
		assertTrue(treeChildren(CometProjects.CLIENT).contains("itsource"));
	}
}
