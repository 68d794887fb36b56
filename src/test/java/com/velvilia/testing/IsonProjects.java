package com.velvilia.testing;

import com.velvilia.gui.wizards.projects.Comet4NewWizard;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Creates an ISON project as a user does it: File > New > ISON Project (the project's Comet4NewWizard), with the
 * project name, the server stand-in's admin user and password, and Finish. The stand-in is the folder the IDE was
 * started with (ison.server.dir), so the default address of the page reaches it.
 */
public final class IsonProjects {

	public static final String USER = "admin";
	public static final String PASSWORD = "admin";

	/** The message and title of the dialog that reported why the last wizard did not finish. */
	public static String lastMessage;
	public static String lastTitle;

	private IsonProjects() {
	}

	public static IProject create(String name) {
		return create(name, USER, PASSWORD);
	}

	/** Runs the wizard and returns the workspace project; it does not exist when the wizard did not finish. */
	public static IProject create(String name, String user, String password) {
		Shell wizardShell = openWizard();
		// the page's texts in their order: project, location, address, user, password, client/server version
		List<Text> texts = Ui.find(wizardShell, Text.class, t -> true);
		Ui.run(() -> {
			texts.get(0).setText(name);
			texts.get(3).setText(user);
			texts.get(4).setText(password);
		});
		// the wizard closes when it succeeded; what goes wrong is reported in a message dialog
		Button finish = Ui.button(wizardShell, "Finish");
		lastMessage = null;
		lastTitle = null;
		Ui.async(() -> Ui.notify(finish, SWT.Selection));
		Shell reported = Ui.shell("the wizard to close or report", shell -> shell.getData() instanceof MessageDialog,
				wizardShell);
		if (reported != null) {
			lastMessage = Ui.text(reported);
			lastTitle = Ui.sync(reported::getText);
			Ui.run(reported::close);
			// the wizard's operation ends, then the wizard closes, or stays open with Finish enabled again
			Ui.waitUntil("the wizard's operation to end", () -> Ui.sync(() -> wizardShell.isDisposed() || finish.isEnabled()));
			if (!Ui.sync(wizardShell::isDisposed)) {
				Ui.run(wizardShell::close);
			}
		}
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	public static Shell openWizard() {
		Comet4NewWizard wizard = new Comet4NewWizard();
		Ui.run(() -> wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY));
		Ui.async(() -> new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard).open());
		return Ui.shell(WizardDialog.class);
	}

	/** Checks a config in on the project's server, as the project's wizards do (a local file, then check-in). */
	public static void checkin(String project, String path, String type, String xml) throws Exception {
		File local = File.createTempFile("checkin", ".xml");
		Files.write(local.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		ConfigFileProperties file = new ConfigFileProperties();
		file.setPath(path);
		file.setType(type);
		file.setLocalFilePath(local.getAbsolutePath());
		file.setDescription("test data");
		Ui.sync(() -> CometServer4ApiUtils.getAPI(project, true)).getClient().checkinListOfFiles(List.of(file), false);
	}
}
