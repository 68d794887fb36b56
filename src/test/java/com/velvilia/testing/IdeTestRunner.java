package com.velvilia.testing;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;
import static org.junit.platform.engine.discovery.DiscoverySelectors.selectUniqueId;

import java.io.File;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.engine.JupiterTestEngine;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherConfig;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.junit.platform.reporting.legacy.xml.LegacyXmlReportGeneratingListener;
import org.osgi.framework.Bundle;

/**
 * Runs the *IT test classes of the test fragment inside the running IDE, once the workbench is up, when the
 * system property ison.test.report names a report folder (host/run-its.sh), then ends the IDE with exit code
 * 0 when all passed, 1 otherwise.
 */
public class IdeTestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		String reportFolder = System.getProperty("ison.test.report");
		if (reportFolder == null) {
			return;
		}
		// the other early startups (the plug-in's own IsonStartup) run in this same job: let them
		Thread tests = new Thread(() -> runTests(reportFolder), "IdeTestRunner");
		tests.setDaemon(true);
		tests.start();
	}

	private static void runTests(String reportFolder) {
		int exitCode = 1;
		startWatchdog();
		waitUntilTheWorkbenchIsIdle();
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(new File(reportFolder, "summary.txt").toPath(),
				StandardCharsets.UTF_8))) {
			Bundle bundle = Platform.getBundle("com.velvilia.ison");
			List<DiscoverySelector> selectors = new ArrayList<>();
			// ison.test.classes (a regular expression) picks some of the test classes
			String only = System.getProperty("ison.test.classes", ".*");
			for (URL entry : Collections.list(bundle.findEntries("/", "*IT.class", true))) {
				String className = entry.getPath().substring(1).replace(".class", "").replace('/', '.');
				if (className.matches(only)) {
					selectors.add(selectClass(bundle.loadClass(className)));
				}
			}
			List<String> failed = new ArrayList<>();
			TestExecutionSummary result = execute(selectors, reportFolder, out, failed);
			if (!failed.isEmpty()) {
				// a GUI test may lose a race with the UI once: the failed ones run once more, and fail the run
				// only when they fail again
				System.out.println("IT the " + failed.size() + " failed tests run once more");
				out.println("The failed tests run once more:");
				List<DiscoverySelector> again = new ArrayList<>();
				failed.forEach(uniqueId -> again.add(selectUniqueId(uniqueId)));
				result = execute(again, reportFolder, out, new ArrayList<>());
			}
			exitCode = result.getTotalFailureCount() == 0 ? 0 : 1;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		System.exit(exitCode);
	}

	/** Runs the tests, prints the summary and adds the unique ids of the tests that failed. */
	private static TestExecutionSummary execute(List<DiscoverySelector> selectors, String reportFolder, PrintWriter out,
			List<String> failed) {
		Launcher launcher = LauncherFactory.create(LauncherConfig.builder().enableTestEngineAutoRegistration(false)
				.enableLauncherSessionListenerAutoRegistration(false).enableLauncherDiscoveryListenerAutoRegistration(false)
				.enablePostDiscoveryFilterAutoRegistration(false).enableTestExecutionListenerAutoRegistration(false)
				.addTestEngines(new JupiterTestEngine()).build());
		SummaryGeneratingListener summary = new SummaryGeneratingListener();
		// a test stuck behind a dialog fails instead of holding up the run
		launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors)
				.configurationParameter("junit.jupiter.execution.timeout.default", "3 m").build(), summary,
				new LegacyXmlReportGeneratingListener(new File(reportFolder).toPath(), out), new TestExecutionListener() {
					// the console tells which test runs, should one hang
					@Override
					public void executionFinished(TestIdentifier test, TestExecutionResult result) {
						if (test.isTest()) {
							System.out.println("IT " + result.getStatus() + ": " + test.getUniqueId());
							if (result.getStatus() != TestExecutionResult.Status.SUCCESSFUL) {
								failed.add(test.getUniqueId());
								closeDialogsLeftOpen();
							}
						}
					}
				});
		TestExecutionSummary result = summary.getSummary();
		result.printTo(out);
		result.printFailuresTo(out, 30);
		PrintWriter console = new PrintWriter(System.out, true);
		result.printTo(console);
		result.printFailuresTo(console, 30);
		return result;
	}

	/** A failed test may leave a dialog open that would block the next ones: the visible dialogs are closed. */
	private static void closeDialogsLeftOpen() {
		Ui.display().asyncExec(() -> {
			for (Shell shell : Ui.display().getShells()) {
				if (shell.isVisible() && !(shell.getData() instanceof MWindow)
						&& Arrays.stream(PlatformUI.getWorkbench().getWorkbenchWindows()).noneMatch(w -> w.getShell() == shell)) {
					shell.close();
				}
			}
		});
	}

	/** Tests start once a workbench window is up and the jobs of the start (workspace refresh, ...) are done. */
	private static void waitUntilTheWorkbenchIsIdle() {
		long end = System.currentTimeMillis() + 60_000;
		while (System.currentTimeMillis() < end) {
			boolean windowUp = Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null);
			if (windowUp && Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getState() == Job.RUNNING)) {
				return;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Ends the IDE with a thread dump when the whole run takes longer than 20 minutes. */
	private static void startWatchdog() {
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(20 * 60 * 1000L);
			} catch (InterruptedException e) {
				return;
			}
			Thread.getAllStackTraces().forEach((thread, stack) -> {
				System.out.println(thread);
				for (StackTraceElement element : stack) {
					System.out.println("\tat " + element);
				}
			});
			// System.exit would wait for shutdown hooks that may need the hung UI thread
			Runtime.getRuntime().halt(2);
		}, "IdeTestRunner watchdog");
		watchdog.setDaemon(true);
		watchdog.start();
	}
}
