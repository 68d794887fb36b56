package com.velvilia.testing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.PlatformUI;

/**
 * Drives the workbench's UI from an *IT test, which runs on a worker thread of the IDE (IdeTestRunner): runs code
 * on the UI thread, opens blocking dialogs without blocking the test, waits for shells and presses their buttons
 * the way a user's click does (a Selection event).
 */
public final class Ui {

	private Ui() {
	}

	public static Display display() {
		return PlatformUI.getWorkbench().getDisplay();
	}

	/** Runs on the UI thread and returns the result; exceptions reach the test. */
	public static <T> T sync(Callable<T> callable) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Throwable> failure = new AtomicReference<>();
		display().syncExec(() -> {
			try {
				result.set(callable.call());
			} catch (Throwable e) {
				failure.set(e);
			}
		});
		if (failure.get() != null) {
			throw new AssertionError(failure.get());
		}
		return result.get();
	}

	public static void run(Runnable runnable) {
		sync(() -> {
			runnable.run();
			return null;
		});
	}

	/** Starts something that blocks the UI thread (a dialog's open()) and returns at once. */
	public static void async(Runnable runnable) {
		display().asyncExec(runnable);
	}

	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * The first result of the supplier that does not fail with an AssertionError, tried again until the wait's
	 * time is up; then its last failure is thrown. For what reaches the UI a moment later (by an event, a job).
	 */
	public static <T> T eventually(String what, Supplier<T> supplier) {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<AssertionError> failure = new AtomicReference<>();
		try {
			waitUntil(what, () -> {
				try {
					result.set(supplier.get());
					return true;
				} catch (AssertionError e) {
					failure.set(e);
					return false;
				}
			});
		} catch (AssertionError e) {
			throw failure.get();
		}
		return result.get();
	}

	/** Waits for a visible shell whose title is the given one and returns it. */
	public static Shell shell(String title) {
		return shell("the shell '" + title + "'", shell -> title.equals(shell.getText()));
	}

	/** Waits for the visible shell of a JFace window (dialog, wizard) of the given type and returns it. */
	public static Shell shell(Class<?> windowType) {
		return shell("a " + windowType.getSimpleName(), shell -> windowType.isInstance(shell.getData()));
	}

	public static Shell shell(String what, Predicate<Shell> filter) {
		return shell(what, filter, null);
	}

	/**
	 * Waits for a visible shell that matches and returns it, or returns null as soon as the shell given as gone
	 * is disposed (e.g. a wizard that closed instead of reporting an error).
	 */
	public static Shell shell(String what, Predicate<Shell> filter, Shell gone) {
		AtomicReference<Shell> found = new AtomicReference<>();
		waitUntil(what, () -> {
			if (gone != null && sync(gone::isDisposed)) {
				return true;
			}
			found.set(sync(() -> {
				for (Shell shell : display().getShells()) {
					if (!shell.isDisposed() && shell.isVisible() && filter.test(shell)) {
						return shell;
					}
				}
				return null;
			}));
			return found.get() != null;
		});
		return found.get();
	}

	public static void waitClosed(Shell shell) {
		waitUntil("the shell to close", () -> sync(shell::isDisposed));
	}

	/** The controls below the composite that are of the type and match, in the order they were created. */
	public static <T extends Control> List<T> find(Composite parent, Class<T> type, Predicate<T> filter) {
		return sync(() -> {
			List<T> found = new ArrayList<>();
			collect(parent, type, filter, found);
			return found;
		});
	}

	private static <T extends Control> void collect(Composite parent, Class<T> type, Predicate<T> filter, List<T> found) {
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child) && filter.test(type.cast(child))) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				collect((Composite) child, type, filter, found);
			}
		}
	}

	/** The texts of the labels below the composite, one a line (e.g. a message dialog's message). */
	public static String text(Composite parent) {
		return String.join("\n", sync(() -> find(parent, Label.class, label -> true).stream().map(Label::getText)
				.toList()));
	}

	public static Button button(Composite parent, String label) {
		List<Button> buttons = find(parent, Button.class, b -> label.equals(b.getText().replace("&", "")));
		if (buttons.isEmpty()) {
			throw new AssertionError("no button '" + label + "'");
		}
		return buttons.get(0);
	}

	/** Presses the button the way a click does: it gets the selection (check boxes toggle) and a Selection event. */
	public static void click(Button button) {
		run(() -> {
			if ((button.getStyle() & (SWT.CHECK | SWT.RADIO | SWT.TOGGLE)) != 0) {
				button.setSelection(!button.getSelection());
			}
			notify(button, SWT.Selection);
		});
	}

	public static void click(Composite parent, String label) {
		click(button(parent, label));
	}

	/** Presses a button that opens a blocking dialog, and returns at once. */
	public static void clickAsync(Composite parent, String label) {
		Button button = button(parent, label);
		async(() -> notify(button, SWT.Selection));
	}

	public static void notify(Widget widget, int eventType) {
		Event event = new Event();
		event.widget = widget;
		widget.notifyListeners(eventType, event);
	}
}
