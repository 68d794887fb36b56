/*
 * Builds an Eclipse view in which the user picks an open project, lists that project's server
 * sessions in a checkbox table, and shows the attributes of the selected session in a second
 * table. Every server call gets its client through CometServer4ApiUtils.getAPI, using the project
 * name currently shown in the combo. loadSessions clears both tables, fetches the session list
 * with the client's own session id, sorts it, fills the table and sets each check mark from the
 * session's "trace::active" attribute. loadSession then fills the detail table and enables the
 * kill, show-trace and export buttons to match the selection. Checking a row toggles tracing on
 * the server, project events rebuild the combo, and the shared fields currentSessionID and
 * selectedSessionID carry state between these steps.
 */
package com.velvilia.gui.views.session;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.ExportTracesAsCSVDialog;
import com.velvilia.gui.dialogs.ExportTracesAsXMLDialog;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.table.TableViewerColumnSorter;
import com.velvilia.gui.views.trace.TraceView;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.PubServerSimpleSession4Soap;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.pubserver.webservices.ison.TracerMessage;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View that enables getting and killing sessions of a selected project.
 * 
 */
public class SessionView extends ViewPart implements EventHandler
{
	/**
	 * Both constants hold the same view id string.
	 */
	public static final String ID = "com.velvilia.gui.views.session.SessionView";
	public static final String VIEW_ID = "com.velvilia.gui.views.session.SessionView";

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private Combo comboEclipseProject;

	/**
	 * Checkbox list of sessions; each row's data is a PubServerSimpleSession4Soap, and its check
	 * mark mirrors that session's "trace::active" attribute.
	 */
	private CheckboxTableViewer tableViewerSessions;
	private Button btnKillSession;
	/**
	 * Key/value table for the attributes of the first selected session.
	 */
	private SortColumnTableViewer tableViewerSession;

	private Button btnShowTrace;
	private Button btnExportTraceAsCSV;
	private Button btnExportTraceAsXML;
	private Action actionRefresh;

	private Group groupSession;
	/**
	 * Id of the first selected session, set by loadSession and reset to "" whenever it runs;
	 * handed to TraceView by the show-trace button.
	 */
	private String selectedSessionID;

	/**
	 * Id of this client's own session, read in loadSessions; the sort comparator puts it first and
	 * SessionColumnLabelProvider paints it red. It is null until the first successful load, so
	 * until then no row matches it.
	 */
	private String currentSessionID;

	private static final String iconRefresh = "icons/refresh1.gif";
	/**
	 * Resolved once at class load from the bundle; the refresh action in createActions uses the
	 * resulting descriptor.
	 */
	private static final URL iconRefreshUrl = FileLocator.find(EclipseGetters.ISON_BUNDLE, new Path(iconRefresh), null);
	private static final ImageDescriptor iconRefreshDescriptor = ImageDescriptor.createFromURL(iconRefreshUrl);

	/**
	 * The wildcard subscription can deliver events before createPartControl has built the combo,
	 * which is why handleEvent checks the combo for null; dispose unsubscribes.
	 */
	public SessionView()
	{
		// Subscribe to project events
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/*", this);
	}

	@Override
	public void createPartControl(Composite parent)
	{
		// Five equal columns: the project row spans all 5, the sessions group 3 and the detail
		// group 2, and the two button rows below take 3 and 2, so each row of buttons sits under
		// its table.
		parent.setLayout(new GridLayout(5, true));

		createProjectControl(parent);
		createSessionsControl(parent);
		createSessionControl(parent);

		Composite compositeBtnKillSession = new Composite(parent, SWT.NONE);
		compositeBtnKillSession.setLayout(new GridLayout(1, false));
		compositeBtnKillSession.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

		// Stays disabled until loadSession finds a selected row.
		btnKillSession = new Button(compositeBtnKillSession, SWT.NONE);
		btnKillSession.setEnabled(false);
		btnKillSession.setText(Messages.SessionView_KillSession);
		btnKillSession.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				killSelectedSession();
			}
		});

		Composite compositeGrpBttns = new Composite(parent, SWT.NONE);
		compositeGrpBttns.setLayout(new GridLayout(3, false));
		compositeGrpBttns.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		btnShowTrace = new Button(compositeGrpBttns, SWT.NONE);
		btnShowTrace.setEnabled(false);
		btnShowTrace.setText(Messages.SessionView_ShowTrace);

		btnExportTraceAsCSV = new Button(compositeGrpBttns, SWT.NONE);
		btnExportTraceAsCSV.setEnabled(false);
		btnExportTraceAsCSV.setText(Messages.SessionView_ExportTraceAsCSV);

		btnExportTraceAsXML = new Button(compositeGrpBttns, SWT.NONE);
		btnExportTraceAsXML.setEnabled(false);
		btnExportTraceAsXML.setText(Messages.SessionView_ExportTraceAsXML);

		btnExportTraceAsXML.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// getTraces returns null when no row is selected or the server call failed, and
				// the error is already logged, so no dialog opens.
				List<TracerMessage> traceList = getTraces();
				if (traceList == null) {
					return;
				}

				ExportTracesAsXMLDialog dialog = new ExportTracesAsXMLDialog(EclipseGetters.getShell(), traceList);

				dialog.open();
			}
		});

		btnExportTraceAsCSV.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				List<TracerMessage> traceList = getTraces();
				if (traceList == null) {
					return;
				}

				ExportTracesAsCSVDialog dialog = new ExportTracesAsCSVDialog(EclipseGetters.getShell(), traceList);

				dialog.open();
			}
		});

		btnShowTrace.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				TraceView traceView = null;

				try {
					// showView opens or activates the part with this id, and the cast assumes that
					// part is a TraceView; if it cannot be created, the error is logged and
					// nothing is loaded.
					traceView = (TraceView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
							.showView("com.velvilia.gui.views.trace.TraceView");
				} catch (PartInitException e1) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
					return;
				}

				// selectedSessionID is "" when no row is selected, because loadSession resets it.
				traceView.loadSession(comboEclipseProject.getText(), comboEclipseProject.getSelectionIndex(),
						selectedSessionID);
			}
		});

		// Adds the refresh action to the view's menu and toolbar through getViewSite, which is
		// available by the time the workbench calls createPartControl.
		createActions();
	}

	private void createProjectControl(Composite parent)
	{
		Composite compositeEclipseProject = new Composite(parent, SWT.NONE);
		GridLayout glCompositeEclipseProject = new GridLayout(2, false);
		glCompositeEclipseProject.marginWidth = 0;
		glCompositeEclipseProject.marginHeight = 0;
		compositeEclipseProject.setLayout(glCompositeEclipseProject);
		compositeEclipseProject.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));

		Label lblEclipseProject = new Label(compositeEclipseProject, SWT.NONE);
		lblEclipseProject.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEclipseProject.setText(Messages.Project + ":");

		// READ_ONLY limits the choice to the listed project names, and getText returns that name
		// for every server call.
		comboEclipseProject = new Combo(compositeEclipseProject, SWT.NONE | SWT.READ_ONLY);
		comboEclipseProject.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		// Only a user pick fires this listener; the programmatic select in loadEclipseProjects
		// sends no selection event, so sessions are loaded on a pick or on refresh.
		comboEclipseProject.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				loadSessions();
			}
		});

		loadEclipseProjects();
	}

	/**
	 * Scans the attributes for the first non-null entry with key "trace::active" and returns
	 * Boolean.parseBoolean of its value, so only "true" in any letter case gives true. A null or
	 * empty list, a missing key, or a value such as "yes" all give false.
	 */
	private boolean getTraceAttribute(PubServerSimpleSession4Soap session)
	{
		if (session.getSessionAttributes() == null) {
			return false;
		}
		if (session.getSessionAttributes().isEmpty()) {
			return false;
		}

		boolean found = false;
		for (StringKeyValueData keyValue : session.getSessionAttributes()) {
			if (keyValue != null) {
				if (keyValue.getKey().equals("trace::active")) {
					return Boolean.parseBoolean((keyValue.getValue()));
				}
			}
		}

		return found;
	}

	/**
	 * Writes the trace flag into the session's own attribute list: it updates the first
	 * "trace::active" entry in place or appends a new entry. With a null or empty list nothing is
	 * written, so getTraceAttribute keeps reporting false for that session.
	 */
	private void setTraceAttribute(PubServerSimpleSession4Soap session, boolean active)
	{
		if (session.getSessionAttributes() == null) {
			return;
		}
		if (session.getSessionAttributes().isEmpty()) {
			return;
		}

		boolean found = false;
		String key = "trace::active";
		// Concatenation yields "true" or "false", the exact strings Boolean.parseBoolean reads
		// back in getTraceAttribute.
		String value = active + "";

		for (StringKeyValueData keyValue : session.getSessionAttributes()) {
			if (keyValue == null) {
				continue;
			}

			if (keyValue.getKey().equals("trace::active")) {
				keyValue.setValue(value);
				found = true;
				break;
			}
		}

		if (!found) {
			StringKeyValueData keyValue = new StringKeyValueData();
			keyValue.setKey(key);
			keyValue.setValue(value);

			session.getSessionAttributes().add(keyValue);
		}

	}

	/**
	 * Finds the first table item whose data equals the session and sets its check mark; grayed is
	 * cleared so the box shows a plain checked or unchecked state.
	 */
	private void setCheckBoxValue(PubServerSimpleSession4Soap session, boolean checked)
	{
		for (TableItem item : tableViewerSessions.getTable().getItems()) {
			if (session.equals(item.getData())) {
				item.setChecked(checked);
				item.setGrayed(false);
				break;
			}
		}
	}

	private void createSessionsControl(Composite parent)
	{
		Group groupSessions = new Group(parent, SWT.NONE);
		groupSessions.setLayout(new GridLayout(1, false));
		groupSessions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		groupSessions.setText(Messages.Sessions);

		// MULTI lets several rows be selected for killing, and the viewer draws its check boxes in
		// the first column.
		tableViewerSessions = CheckboxTableViewer.newCheckList(groupSessions,
				SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);

		// The sorter is bound to the viewer here, but its columns are registered only at the end
		// of this method, after all six columns exist.
		final TableViewerColumnSorter columnSorter = new TableViewerColumnSorter(tableViewerSessions);

		// A click sends the requested state to setTrace. The returned value, not the click, is
		// then stored in the attribute and on the check box, so the box shows what the server
		// reports. If any step fails, the box is put back to the opposite of the clicked state,
		// which is its state before the click.
		tableViewerSessions.addCheckStateListener(new ICheckStateListener() {
			@Override
			public void checkStateChanged(CheckStateChangedEvent event)
			{
				PubServerSimpleSession4Soap session = (PubServerSimpleSession4Soap) event.getElement();

				CometServer4Api cometServer4Api;
				IsonCachedSOAPClient isonCachedSOAPClient;

				String eclipseProjectName = comboEclipseProject.getText();
				try {
					cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
					isonCachedSOAPClient = cometServer4Api.getClient();

					boolean newValue = isonCachedSOAPClient.setTrace(session.getId(), event.getChecked());

					setTraceAttribute(session, newValue);
					setCheckBoxValue(session, newValue);

					// Re-runs the label providers so the rows reflect the updated session objects.
					tableViewerSessions.refresh();
				} catch (CreateCometServer4ApiException | WebServiceFaultException | IsonClientNotConnectedException
						| ProjectPropertyFileException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					setCheckBoxValue(session, !event.getChecked());
				}
			}
		});

		tableViewerSessions.setContentProvider(new ArrayContentProvider());

		Table tableSessions = tableViewerSessions.getTable();
		// Disabled until loadSessions has filled the table successfully.
		tableSessions.setEnabled(false);
		tableSessions.setLinesVisible(true);
		tableSessions.setHeaderVisible(true);
		tableSessions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Selecting rows refills the detail table and re-evaluates the buttons.
		tableSessions.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				loadSession();
			}
		});

		// Six weights, one for each column in the order created below, summing to 1.0.
		new TableColumnResizer(tableSessions, 0.05f, 0.35f, 0.10f, 0.10f, 0.2f, 0.2f);

		// ========================================== Column Trace ==================
		TableViewerColumn tableViewerColumnTrace = new TableViewerColumn(tableViewerSessions, SWT.NONE);
		// The text is empty because this column holds the viewer's check boxes.
		tableViewerColumnTrace.setLabelProvider(new SessionColumnLabelProvider() {
			@Override
			public String getText(Object element)
			{
				// Nothing to do. We just want a empty column we can use for the checkboxes.
				return "";
			}
		});

		TableColumn tblclmnTrace = tableViewerColumnTrace.getColumn();
		tblclmnTrace.setWidth(100);
		tblclmnTrace.setText(Messages.Trace);

		// ========================================== Column Session-ID ==================
		TableViewerColumn tableViewerColumnSessionID = new TableViewerColumn(tableViewerSessions, SWT.NONE);
		tableViewerColumnSessionID.setLabelProvider(new SessionColumnLabelProvider() {
			public String getText(Object element)
			{
				PubServerSimpleSession4Soap session = (PubServerSimpleSession4Soap) element;
				return session.getId();
			}
		});
		TableColumn tblclmnSessionId = tableViewerColumnSessionID.getColumn();
		tblclmnSessionId.setWidth(100);
		tblclmnSessionId.setText(Messages.SessionID);

		// ========================================== Column Login ==================
		TableViewerColumn tableViewerColumnLogin = new TableViewerColumn(tableViewerSessions, SWT.NONE);
		tableViewerColumnLogin.setLabelProvider(new SessionColumnLabelProvider() {
			public String getText(Object element)
			{
				PubServerSimpleSession4Soap session = (PubServerSimpleSession4Soap) element;
				// getLogin gives null when the session has no "session::login" entry, while
				// getClient gives "" for a missing client.
				return getLogin(session);
			}
		});
		TableColumn tblclmnLogin = tableViewerColumnLogin.getColumn();
		tblclmnLogin.setWidth(100);
		tblclmnLogin.setText(Messages.Login);

		// ========================================== Column Client ==================
		final TableViewerColumn tableViewerColumnClient = new TableViewerColumn(tableViewerSessions, SWT.NONE);

		tableViewerColumnClient.setLabelProvider(new SessionColumnLabelProvider() {
			public String getText(Object element)
			{
				PubServerSimpleSession4Soap session = (PubServerSimpleSession4Soap) element;
				return getClient(session);
			}
		});
		TableColumn tblclmnClient = tableViewerColumnClient.getColumn();
		tblclmnClient.setWidth(100);
		tblclmnClient.setText("Client");

		// ========================================== Column LastAccessTime ==================
		TableViewerColumn tableViewerColumnLastAccessTime = new TableViewerColumn(tableViewerSessions, SWT.NONE);
		tableViewerColumnLastAccessTime.setLabelProvider(new SessionColumnLabelProvider() {
			public String getText(Object element)
			{
				PubServerSimpleSession4Soap session = (PubServerSimpleSession4Soap) element;
				// The timestamp's string form goes through changeDateFormat; a string that does
				// not match its pattern is shown unchanged.
				return changeDateFormat(session.getLastAccessTime().toString());
			}
		});
		TableColumn tblclmnLastAccessTime = tableViewerColumnLastAccessTime.getColumn();
		tblclmnLastAccessTime.setWidth(100);
		tblclmnLastAccessTime.setText(Messages.SessionView_LastAccessTime);

		// ========================================== Column Logged-In ==================
		TableViewerColumn tableViewerColumnLogIn = new TableViewerColumn(tableViewerSessions, SWT.NONE);
		tableViewerColumnLogIn.setLabelProvider(new SessionColumnLabelProvider() {
			public String getText(Object element)
			{
				PubServerSimpleSession4Soap session = (PubServerSimpleSession4Soap) element;
				return changeDateFormat(session.getStartTimestamp().toString());
			}
		});
		TableColumn tblclmnLoggedInAt = tableViewerColumnLogIn.getColumn();
		tblclmnLoggedInAt.setWidth(100);
		tblclmnLoggedInAt.setText(Messages.SessionView_LoggedInAt);

		// ==========================================================================
		columnSorter.addSortColumns();
	}

	/**
	 * Handles every selected row, not just the first, fetching the API once per row. The own
	 * session is refused with a warning, and the other ids are collected, one per line, into a
	 * single summary. Example: three rows selected including the own session gives one warning,
	 * two kills and the message "Sessions:" with both ids followed by "have been killed.".
	 */
	private void killSelectedSession()
	{
		int firstSelectionIndex = tableViewerSessions.getTable().getSelectionIndex();
		if (firstSelectionIndex == -1) {
			return;
		}

		int[] selections = tableViewerSessions.getTable().getSelectionIndices();

		int killedCount = 0;
		String killedSession = "";

		for (int selectionIndex : selections) {
			PubServerSimpleSession4Soap session = (PubServerSimpleSession4Soap) tableViewerSessions.getTable()
					.getItem(selectionIndex).getData();

			String eclipseProjectName = comboEclipseProject.getText();

			CometServer4Api cometServer4Api;
			IsonCachedSOAPClient isonCachedSOAPClient;

			try {
				cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
				isonCachedSOAPClient = cometServer4Api.getClient();

				// Prevent our own active session from being killed
				if (cometServer4Api.getClient().getSessionID().equals(session.getId())) {
					MessageDialog.openWarning(EclipseGetters.getShell(), Messages.SessionView_KillSession,
							"You cannot kill your own active session '" + session.getId() + "'.");
				} else {
					isonCachedSOAPClient.killSession(session.getId());

					killedSession += session.getId() + "\n";
					killedCount++;
				}
			} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}

		// The list is reloaded only when at least one kill went through; otherwise the table and
		// its selection stay as they were.
		if (killedCount == 1) {
			MessageDialog.openInformation(EclipseGetters.getShell(), Messages.SessionView_KillSession,
					"Session:\n" + killedSession + "has been killed.");
			loadSessions();
		} else if (killedCount > 1) {
			MessageDialog.openInformation(EclipseGetters.getShell(), Messages.SessionView_KillSession,
					"Sessions:\n" + killedSession + "have been killed.");
			loadSessions();
		}
	}

	private void createSessionControl(Composite parent)
	{
		groupSession = new Group(parent, SWT.NONE);
		groupSession.setLayout(new GridLayout(2, false));
		groupSession.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		groupSession.setText(Messages.Session);

		// SortColumnTableViewer supplies the header-click sorting that addSortColumnListeners
		// wires up below.
		tableViewerSession = new SortColumnTableViewer(groupSession, SWT.BORDER | SWT.FULL_SELECTION);
		tableViewerSession.setContentProvider(new ArrayContentProvider());

		Table tableSession = tableViewerSession.getTable();
		tableSession.setEnabled(false);
		tableSession.setLinesVisible(true);
		tableSession.setHeaderVisible(true);
		tableSession.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		// Attribute and value share the width 70 to 30.
		new TableColumnResizer(tableSession, 0.7f, 0.3f);

		tableSession.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e)
			{
			}
		});

		// ========================================== Column Attribute ==================
		TableViewerColumn tableViewerColumnAttribute = new TableViewerColumn(tableViewerSession, SWT.NONE);
		// Rows of this table are the StringKeyValueData entries of the selected session's
		// attribute list.
		tableViewerColumnAttribute.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element)
			{
				StringKeyValueData entry = (StringKeyValueData) element;
				return entry.getKey();
			}
		});
		TableColumn tblclmnAttribute = tableViewerColumnAttribute.getColumn();
		tblclmnAttribute.setWidth(100);
		tblclmnAttribute.setText(Messages.Attribute);

		// ========================================== Column Value ==================
		TableViewerColumn tableViewerColumnValue = new TableViewerColumn(tableViewerSession, SWT.NONE);
		tableViewerColumnValue.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element)
			{
				StringKeyValueData entry = (StringKeyValueData) element;
				return entry.getValue();
			}
		});

		tableViewerSession.addSortColumnListeners();

		TableColumn tblclmnValue = tableViewerColumnValue.getColumn();
		tblclmnValue.setWidth(100);
		tblclmnValue.setText(Messages.Value);
	}

	/**
	 * Uses only the first selected row, then asks the server for that session's trace list,
	 * passing null for the two other arguments. It returns null when nothing is selected or the
	 * call fails; refreshButtons keeps the trace buttons disabled for multiple selections.
	 */
	private List<TracerMessage> getTraces()
	{
		int selectionIndex = tableViewerSessions.getTable().getSelectionIndex();

		if (selectionIndex == -1) {
			return null;
		}

		PubServerSimpleSession4Soap session = (PubServerSimpleSession4Soap) tableViewerSessions.getTable()
				.getItem(selectionIndex).getData();

		CometServer4Api cometServer4Api;
		IsonCachedSOAPClient isonCachedSOAPClient;

		String eclipseProjectName = comboEclipseProject.getText();

		try {
			cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
			isonCachedSOAPClient = cometServer4Api.getClient();

			return isonCachedSOAPClient.getTraceList(session.getId(), null, null);
		} catch (CreateCometServer4ApiException | WebServiceFaultException | IsonClientNotConnectedException
				| ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		return null;
	}

	private void loadEclipseProjects()
	{
		// The current choice is chosen again while its project is open (the sessions table and its
		// actions are of it). When it is gone, the table keeps its rows until a project is picked.
		String chosen = comboEclipseProject.getText();
		// removeAll clears the selection, which is why the chosen name is read first.
		comboEclipseProject.removeAll();

		for (String eclipseProjectName : EclipseGetters.getOpenedIsonProjectNames()) {
			comboEclipseProject.add(eclipseProjectName);
		}
		// indexOf gives -1 when the old name is no longer open, and SWT ignores an out-of-range
		// select, so the combo is then left without a selection.
		comboEclipseProject.select(comboEclipseProject.indexOf(chosen));
	}

	/**
	 * Resets the view to an empty, disabled state before fetching, so a failure leaves the
	 * sessions table empty and disabled. On success the table is refilled, its checks are set and
	 * it is enabled again.
	 */
	private void loadSessions()
	{
		tableViewerSessions.getTable().setEnabled(false);

		CometServer4Api cometServer4Api;
		IsonCachedSOAPClient isonCachedSOAPClient;

		tableViewerSessions.setInput(null);
		// With the input cleared there is no selection, so loadSession just resets the detail
		// table, the buttons and selectedSessionID.
		loadSession();

		List<PubServerSimpleSession4Soap> sessionList;
		String eclipseProjectName = comboEclipseProject.getText();

		try {
			cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
			isonCachedSOAPClient = cometServer4Api.getClient();

			// Has to be set before sorting and before setInput, because the comparator and the
			// label providers read it.
			currentSessionID = isonCachedSOAPClient.getSessionID();
			sessionList = isonCachedSOAPClient.getSessionList();

			// Puts the own session first and orders the rest by last access time, newest first.
			// Example: own session A, B accessed earlier and C later gives A, C, B.
			Collections.sort(sessionList, new Comparator<PubServerSimpleSession4Soap>() {
				@Override
				public int compare(PubServerSimpleSession4Soap o1, PubServerSimpleSession4Soap o2)
				{
					if (o1.getId().equals(o2.getId())) {
						return 0;
					}

					if (o1.getId().equals(currentSessionID)) {
						return -1;
					}
					if (o2.getId().equals(currentSessionID)) {
						return 1;
					}

					// Negating the comparison turns the ascending time order into descending.
					return -o1.getLastAccessTime().compare(o2.getLastAccessTime());
				}
			});

			// ArrayContentProvider takes the array and makes one table item per session.
			tableViewerSessions.setInput(sessionList.toArray());
		} catch (CreateCometServer4ApiException | WebServiceFaultException | IsonClientNotConnectedException
				| ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return;
		}

		// Table items exist only after setInput, so the check marks are set here from each
		// session's "trace::active" attribute.
		for (TableItem item : tableViewerSessions.getTable().getItems()) {
			PubServerSimpleSession4Soap session = (PubServerSimpleSession4Soap) item.getData();

			item.setChecked(getTraceAttribute(session));
		}

		tableViewerSessions.getTable().setEnabled(true);
	}

	/**
	 * Resets the detail group, buttons and selectedSessionID first. With no selection, the view is
	 * left empty and disabled. With several rows selected, only the first one's attributes are
	 * shown.
	 */
	private void loadSession()
	{
		btnKillSession.setEnabled(false);
		enableButtons(false);
		tableViewerSession.getTable().setEnabled(false);

		tableViewerSession.setInput(null);
		groupSession.setText(Messages.Session);
		selectedSessionID = "";

		// getSelectionIndex gives the first selected row, or -1 when none is.
		int selectionIndex = tableViewerSessions.getTable().getSelectionIndex();

		if (selectionIndex == -1) {
			return;
		}

		// Only refresh the SessionView properties if one session ist selected
		PubServerSimpleSession4Soap session = (PubServerSimpleSession4Soap) tableViewerSessions.getTable()
				.getItem(selectionIndex).getData();

		groupSession.setText(Messages.Session + " '" + session.getId() + "' ");
		selectedSessionID = session.getId();

		// The detail table is given the session's own attribute list, the same list that
		// setTraceAttribute updates.
		tableViewerSession.setInput(session.getSessionAttributes());

		// Killing is allowed for one or more selected rows, while the trace buttons depend on
		// refreshButtons.
		btnKillSession.setEnabled(true);

		refreshButtons();

		tableViewerSession.getTable().setEnabled(true);

	}

	/**
	 * Enables the show-trace and export buttons only when exactly one row is selected and that
	 * session's "trace::active" is true. Example: two rows selected, or one row whose flag reads
	 * "false", disables all three.
	 */
	private void refreshButtons()
	{
		int selectionIndex = tableViewerSessions.getTable().getSelectionIndex();

		if (selectionIndex == -1) {
			enableButtons(false);
			return;
		}

		int[] selections = tableViewerSessions.getTable().getSelectionIndices();

		if (selections != null && selections.length > 1) {
			enableButtons(false);
			return;
		}

		PubServerSimpleSession4Soap session = (PubServerSimpleSession4Soap) tableViewerSessions.getTable()
				.getItem(selectionIndex).getData();
		enableButtons(getTraceAttribute(session));
	}

	private void enableButtons(boolean enable)
	{
		btnShowTrace.setEnabled(enable);
		btnExportTraceAsCSV.setEnabled(enable);
		btnExportTraceAsXML.setEnabled(enable);
	}

	/**
	 * Returns the value of the first "session::login" entry, or null when there is none.
	 */
	private static String getLogin(PubServerSimpleSession4Soap session)
	{
		for (StringKeyValueData entry : session.getSessionAttributes()) {
			if (entry.getKey().equals("session::login")) {
				return entry.getValue();
			}
		}

		return null;
	}

	/**
	 * Returns the value of the first "session::client" entry, or "" when there is none.
	 */
	private static String getClient(PubServerSimpleSession4Soap session)
	{
		for (StringKeyValueData entry : session.getSessionAttributes()) {
			if (entry.getKey().equals("session::client")) {
				return entry.getValue();
			}
		}

		return "";
	}

	@Override
	public void dispose()
	{
		// The broker may be null, so unsubscribing is skipped then.
		if (EventsUtil.getEventBroker() != null) {
			EventsUtil.getEventBroker().unsubscribe(this);
		}
		super.dispose();
	}

	@Override
	public void setFocus()
	{
	}

	/**
	 * The refresh action reloads the sessions of the project currently shown in the combo.
	 */
	private void createActions()
	{
		// Create the actions

		// Refresh
		actionRefresh = new Action() {
			public void run()
			{
				loadSessions();
			}
		};

		actionRefresh.setText(Messages.Refresh);
		actionRefresh.setToolTipText(Messages.Refresh);
		actionRefresh.setImageDescriptor(iconRefreshDescriptor);

		// ==========================================================================

		contributeToActionBars();
	}

	private void contributeToActionBars()
	{
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager)
	{
		manager.add(actionRefresh);
		manager.add(new Separator());

	}

	private void fillLocalToolBar(IToolBarManager manager)
	{
		manager.add(actionRefresh);
	}

	/**
	 * All three project topics rebuild the combo, and any other topic is ignored. The guard drops
	 * events that arrive before the combo exists or after it has been disposed.
	 */
	@Override
	public void handleEvent(Event event)
	{
		String topic = event.getTopic();

		if (comboEclipseProject == null || comboEclipseProject.isDisposed()) {
			return;
		}

		switch (topic) {
		case "TOPIC_ISONPROJECT/NEW":
			loadEclipseProjects();
			break;
		case "TOPIC_ISONPROJECT/DELETED":
			loadEclipseProjects();
			break;
		case "TOPIC_ISONPROJECT/CHANGED":
			loadEclipseProjects();
			break;
		}
	}

	/**
	 * Parses a timestamp with milliseconds and a zone offset and formats it without them, in the
	 * JVM's default time zone. A string without milliseconds or offset fails to parse, is logged,
	 * and is returned unchanged, so a mismatch is logged on every repaint of the cell.
	 */
	private String changeDateFormat(String oldDate)
	{
		SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		Date date = null;

		try {
			date = dt.parse(oldDate);
		} catch (ParseException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		// Show the unparsed value if it does not match the expected format
		if (date == null) {
			return oldDate;
		}

		SimpleDateFormat dt1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		return dt1.format(date);
	}

	// Color the current session red
	private class SessionColumnLabelProvider extends ColumnLabelProvider
	{
		/**
		 * Each of the six session columns creates its own provider, so each one holds its own
		 * Color created on the current display.
		 */
		final Color redFontColor = new Color(Display.getCurrent(), 200, 0, 0);

		public SessionColumnLabelProvider()
		{

		}

		/**
		 * Compares the row's id with currentSessionID, which is set in loadSessions; other rows
		 * keep the default foreground.
		 */
		@Override
		public Color getForeground(Object element)
		{
			PubServerSimpleSession4Soap session = (PubServerSimpleSession4Soap) element;
			if (session.getId().equals(currentSessionID)) {
				return redFontColor;
			}
			return super.getForeground(element);

		}
	}
}
