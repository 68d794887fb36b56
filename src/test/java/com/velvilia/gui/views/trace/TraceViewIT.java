/*
 * Makes one successful and one failing call through a project's client, then opens that session's
 * traces from the Sessions view. It then sets the Trace view's filter fields and runs Refresh to
 * check which rows remain, and exports the filtered list as CSV and XML. Private fields of the
 * view and the export dialogs' private atEnd method are reached by reflection, so the platform's
 * file chooser is never shown. The filter texts keep their values between steps, so each step
 * clears what the one before it set.
 */
package com.velvilia.gui.views.trace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.gui.dialogs.ExportTracesAsCSVDialog;
import com.velvilia.gui.dialogs.ExportTracesAsXMLDialog;
import com.velvilia.gui.views.session.SessionViewIT;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.pubserver.webservices.ison.TracerMessage;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The traces of a session, shown from the Sessions view ("Show Trace"), filtered in the Trace view and exported.
 */
class TraceViewIT {

	/**
	 * This path does not exist, so getConfigFile fails and leaves a WARNING trace whose message
	 * names the path.
	 */
	private static final String MISSING = "/pubserver/pluginconfig/trace-it-missing.xml";

	@TempDir
	Path folder;

	@Test
	void showsTheCallsOfTheSessionFilteredByTypeUserMessageSourceAndTimeAndExportsThem() throws Exception {
		IsonProjects.create("traces-project");
		IsonSOAPClient client = CometServer4ApiUtils.getAPI("traces-project", false).getClient();
		client.getSubFolders("/pubserver/pluginconfig/");
		assertThrows(IsonFileNotExist.class, () -> client.getConfigFile(MISSING));

		// The Sessions view helpers select this client's session before Show Trace is clicked.
		Composite sessions = SessionViewIT.open("traces-project");
		SessionViewIT.select(Ui.find(sessions, Table.class, t -> true).get(0), client.getSessionID());
		Ui.click(sessions, "Show Trace");
		TraceView view = Ui.sync(() -> (TraceView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView(TraceView.VIEW_ID));
		// The table behind the view's private TableViewer, read on the UI thread.
		Table table = (Table) Ui.sync(() -> field(view, "tableViewer", org.eclipse.jface.viewers.TableViewer.class).getTable());
		assertTrue(rows(table).contains("WARNING getConfigFile(" + MISSING + ")"), rows(table).toString());
		assertTrue(rows(table).contains("INFO getSubFolders(/pubserver/pluginconfig/)"));

		// a part of the message, no type chosen: every type
		Composite filters = Ui.sync(table::getParent);
		List<Text> texts = Ui.find(filters, Text.class, t -> true); // session, user, source, message
		Ui.run(() -> texts.get(3).setText("trace-it-missing"));
		// Refresh runs after every filter change, before the rows are read.
		refresh(view);
		assertEquals(List.of("WARNING getConfigFile(" + MISSING + ")"), rows(table));

		// warnings only, of any message
		Ui.run(() -> texts.get(3).setText(""));
		// Clicks the Warning type button, so only warnings are kept.
		Ui.click(Ui.button(filters, "Warning"));
		refresh(view);
		assertTrue(rows(table).stream().allMatch(row -> row.startsWith("WARNING ")), rows(table).toString());
		assertTrue(rows(table).contains("WARNING getConfigFile(" + MISSING + ")"));
		// Index 1 is the user filter; no trace has the user nobody, so no rows remain.
		Ui.run(() -> texts.get(1).setText("nobody"));
		refresh(view);
		assertEquals(List.of(), rows(table));

		// the export writes the traces the view shows
		Ui.run(() -> {
			texts.get(1).setText("");
			texts.get(3).setText("getConfigFile");
		});
		refresh(view);
		@SuppressWarnings("unchecked")
		List<TracerMessage> shown = Ui.sync(() -> field(view, "filteredTraces", List.class));
		File csv = folder.resolve("traces.csv").toFile();
		File xml = folder.resolve("traces.xml").toFile();
		Ui.run(() -> {
			export(new ExportTracesAsCSVDialog(EclipseGetters.getShell(), shown), csv);
			export(new ExportTracesAsXMLDialog(EclipseGetters.getShell(), shown), xml);
		});
		List<String> lines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		// The CSV header names the fields in alphabetical order, separated by |.
		assertEquals("hint|ID|message|sessionID|source|timestamp|type|user", lines.get(0));
		// One line per shown trace, plus the header line.
		assertEquals(shown.size() + 1, lines.size());
		assertTrue(lines.get(1).contains("|getConfigFile(" + MISSING + ")|" + client.getSessionID() + "|IsonSOAPClient.getConfigFile|"));
		// Type and user are the last two columns.
		assertTrue(lines.get(1).endsWith("|WARNING|admin"));
		// The XML has one trace element per exported trace.
		assertEquals(shown.size(), DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
				.getElementsByTagName("trace").getLength());
		assertTrue(Files.readString(xml.toPath()).contains("<message>getConfigFile(" + MISSING + ")</message>"));

		// the source (ignoring case) and the time: the last 5 minutes hold the call, a custom range of yesterday not
		Ui.run(() -> {
			// The source filter is given in lower case and still matches the class and method
			// name.
			texts.get(2).setText("isonsoapclient.getconfigfile");
			texts.get(3).setText("");
		});
		// With last 5 minutes chosen, the call made moments ago is in range.
		time(view, "last 5 minutes", 0);
		refresh(view);
		assertEquals(List.of("WARNING getConfigFile(" + MISSING + ")"), rows(table));
		// A custom range covering the whole of yesterday leaves out today's call.
		time(view, "custom time range", -1);
		refresh(view);
		assertEquals(List.of(), rows(table));

		// a message that holds the separator is exported in double quotes, so its row keeps the header's columns
		String piped = "/pubserver/pluginconfig/trace|it.xml";
		// A path with | makes a trace message that contains the CSV separator.
		assertThrows(IsonFileNotExist.class, () -> client.getConfigFile(piped));
		Ui.run(() -> {
			texts.get(2).setText("");
			texts.get(3).setText("trace|it");
		});
		time(view, "last 5 minutes", 0);
		refresh(view);
		@SuppressWarnings("unchecked")
		List<TracerMessage> pipedTraces = Ui.sync(() -> field(view, "filteredTraces", List.class));
		Ui.run(() -> export(new ExportTracesAsCSVDialog(EclipseGetters.getShell(), pipedTraces), csv));
		List<String> pipedLines = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		// The file holds the header plus one row for the piped call.
		assertEquals(2, pipedLines.size(), pipedLines.toString());
		// The message is quoted, so the | inside it does not split the column.
		assertTrue(pipedLines.get(1).contains("|\"getConfigFile(" + piped + ")\"|" + client.getSessionID() + "|"), pipedLines.get(1));
	}

	/** Picks the time range in the combo; a custom range is the whole day so many days from today. */
	private static void time(TraceView view, String label, int days) {
		// Runs on the UI thread; returning null satisfies the sync call, which returns a value.
		Ui.sync(() -> {
			Combo combo = field(view, "comboTime", Combo.class);
			combo.select(combo.indexOf(label));
			Ui.notify(combo, SWT.Selection);
			// days is an offset from today, so -1 gives yesterday.
			LocalDate day = LocalDate.now().plusDays(days);
			for (String name : new String[] { "dateFrom", "dateTo" }) {
				// SWT DateTime counts months from 0, so the month is passed minus one, e.g. March,
				// which is 3, is passed as 2.
				field(view, name, DateTime.class).setDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
			}
			field(view, "timeFrom", DateTime.class).setTime(0, 0, 0);
			// From 00:00:00 to 23:59:59 spans the whole chosen day.
			field(view, "timeTo", DateTime.class).setTime(23, 59, 59);
			return null;
		});
	}

	/** The rows of the table: type and message. */
	private static List<String> rows(Table table) {
		// Column 2 holds the type and column 4 the message, giving rows such as WARNING
		// getConfigFile(path).
		return Ui.sync(() -> Arrays.stream(table.getItems()).map(item -> item.getText(2) + " " + item.getText(4))
				.collect(Collectors.toList()));
	}

	/** Runs the Refresh of the view's menu, as a user does. */
	private static void refresh(TraceView view) {
		Ui.run(() -> {
			// Looks up the menu action by its text Refresh and runs it; if there is none, nothing
			// runs and the rows stay as they were.
			for (IContributionItem item : view.getViewSite().getActionBars().getMenuManager().getItems()) {
				if (item instanceof ActionContributionItem && "Refresh".equals(((ActionContributionItem) item).getAction().getText())) {
					((ActionContributionItem) item).getAction().run();
				}
			}
		});
	}

	/** What the dialog does once the user has chosen the file (its open() shows the platform's file chooser). */
	private static void export(Object dialog, File file) {
		try {
			// atEnd takes the chosen file path, so calling it writes the file without open() and
			// its chooser.
			Method atEnd = dialog.getClass().getDeclaredMethod("atEnd", String.class);
			atEnd.setAccessible(true);
			atEnd.invoke(dialog, file.getAbsolutePath());
		} catch (ReflectiveOperationException e) {
			// Reflection failures become assertion errors, so callers inside Ui.run need no
			// checked exception.
			throw new AssertionError(e);
		}
	}

	private static <T> T field(Object object, String name, Class<T> type) throws ReflectiveOperationException {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		// type.cast throws ClassCastException if the field holds a value of another type.
		return type.cast(field.get(object));
	}
}
