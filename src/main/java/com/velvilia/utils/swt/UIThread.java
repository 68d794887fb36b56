/*
 * Runs code on the SWT UI thread of the default Display, either synchronously, asynchronously, or
 * directly when the caller is already on that thread. waitForJob keeps the event loop turning
 * until an Eclipse job finishes, and isEclipseGUIInitialized checks that a workbench shell can be
 * obtained.
 */
package com.velvilia.utils.swt;

import com.velvilia.utils.eclipse.EclipseGetters;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class UIThread {
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private UIThread() {
	}

	public static void waitForJob(Job job) {
		Runnable waitingRunnable = () -> {
			Display display = getDisplay();
			// Runs the event loop while waiting, so pending UI events keep being processed; it
			// sleeps only when no event is waiting.
			while (job.getState() != Job.NONE) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		};

		syncExec(waitingRunnable);
	}

	public static boolean isEclipseGUIInitialized() {
		Display display = getDisplay();
		Shell activeShell = display.getActiveShell();
		// No active shell, or a runtime failure while getting the Eclipse shell, counts as a GUI
		// that is not yet initialized.
		if (activeShell == null) {
			return false;
		}

		try {
			Shell shell = EclipseGetters.getShell();
			return (shell != null);
		} catch (RuntimeException e) {
			return false;
		}
	}

	public static void smartExec(Runnable runnable) {
		// On the UI thread the runnable runs at once; on any other thread it is queued and the
		// caller does not wait.
		if (isUIThread()) {
			runnable.run();
		} else {
			asyncExec(runnable);
		}
	}

	private static boolean isUIThread() {
		Object uiThread = null;

		@SuppressWarnings("rawtypes")
		Class displayClass;
		// If the reflective lookup fails, uiThread stays null, the check returns false, and
		// smartExec falls back to asyncExec.
		try {
			displayClass = Class.forName("org.eclipse.swt.widgets.Display");
			Method getDefaultMethod = displayClass.getDeclaredMethod("getDefault");
			Object display = getDefaultMethod.invoke(null);
			Method getThreadMethod = displayClass.getDeclaredMethod("getThread");
			uiThread = getThreadMethod.invoke(display);
		} catch (Exception e) {
			logger.error("Could not determine UI thread using reflection", e);
		}

		return (Thread.currentThread() == uiThread);
	}

	public static void asyncExec(Runnable runnable) {
		Display display = getDisplay();
		display.asyncExec(runnable);
	}

	public static void syncExec(Runnable runnable) {
		Display display = getDisplay();
		display.syncExec(runnable);
	}

	private static Display getDisplay() {
		Display display = Display.getDefault();
		return display;
	}
}
