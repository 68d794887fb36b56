/*
 * An Eclipse view that fetches trace messages for one open project from the server and shows them
 * in a seven-column table under a row of filter widgets. Data arrives on two paths, and both store
 * the server's list in traceList and then call reloadTraces. The public loadSession resets every
 * filter and fetches one whole session. The Refresh action's private loadSession reads the filter
 * widgets, turns the time choice into a from/to range, and asks for a detailed, server-filtered
 * list. reloadTraces then applies the message-text filter locally into filteredTraces, and the
 * table, the right-click menu and the view menu exports all read that one list. All widget fields
 * are created in createPartControl, so no other method may run before it.
 */
package com.velvilia.gui.views.trace;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.ExportTracesAsCSVDialog;
import com.velvilia.gui.dialogs.ExportTracesAsXMLDialog;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.TracerMessage;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.SimpleColumnLabelProvider;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Widget fields stay null until createPartControl has run; both loadSession methods and
 * reloadTraces read them directly.
 */
public class TraceView extends ViewPart {
	public static final String VIEW_ID = "com.velvilia.gui.views.trace.TraceView";

	/**
	 * Each label is both the text shown in the time combo and the key under which the combo stores
	 * the constant with setData. Labels must therefore stay distinct, or the lookup back from the
	 * selected text finds the wrong constant.
	 */
	private enum TIME {
		NONE(Messages.Any), MIN5("last 5 minutes"), MIN10("last 10 minutes"), MIN30("last 30 minutes"), HOUR1(
				"last 1 hour"), CUSTOM("custom time range");
		public final String label;

		private TIME(String label) {
			this.label = label;
		}
	};

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private TableViewer tableViewer;

	private Combo comboEclipseProject;
	private Text textSessionId;
	private Text textUser;
	private Button btnInfo;
	private Button btnWarning;
	private Button btnError;
	private Combo comboTime;
	private Label lblFrom;
	private DateTime dateFrom;
	private DateTime timeFrom;
	private Label lblTo;
	private DateTime dateTo;
	private DateTime timeTo;
	private Text textSource;
	private Text textMessage;

	private Action actionExportAsCSV;
	private Action actionExportAsXML;
	private Action actionRefresh;

	/**
	 * Replaced wholesale by each successful fetch; reloadTraces skips filtering when the client
	 * returned null.
	 */
	private List<TracerMessage> traceList = new LinkedList<>();
	/**
	 * Holds only the traces that passed the message filter; it is the list shown in the table and
	 * exported.
	 */
	private final List<TracerMessage> filteredTraces = new LinkedList<>();
	private String eclipseProjectName = null;
	private String sessionID = null;
	/**
	 * Written by the private loadSession in the yyyyMMddHH:mm:ss form it builds and sends to the
	 * server.
	 */
	private String dateFromString = null;
	private String dateToString = null;
	private String user = null;
	private boolean error = false;
	private boolean warning = false;
	private boolean info = false;

	private static final String iconRefresh = "icons/refresh1.gif";
	/**
	 * Both icon descriptors are resolved once, when the class loads, from the bundle returned by
	 * EclipseGetters.ISON_BUNDLE.
	 */
	private static final URL iconRefreshUrl = FileLocator.find(EclipseGetters.ISON_BUNDLE, new Path(iconRefresh),
			null);
	private static final ImageDescriptor iconRefreshDescriptor = ImageDescriptor.createFromURL(iconRefreshUrl);
	
	private static final String iconExport = "icons/export.gif";
	private static final URL iconExportUrl = FileLocator.find(EclipseGetters.ISON_BUNDLE, new Path(iconExport),
			null);
	private static final ImageDescriptor iconExportDescriptor = ImageDescriptor.createFromURL(iconExportUrl);
	
	public TraceView() {
	}

	@Override
	public void createPartControl(Composite parent) {
		// With one column, the filter area, the table and the button row stack top to bottom in
		// the order they are created below.
		parent.setLayout(new GridLayout(1, false));

		createFilterControls(parent);
		createTableControls(parent);
		createButtonControls(parent);
		makeActions();
	}

	private void createFilterControls(Composite parent) {
		Composite compositeFilter = new Composite(parent, SWT.NONE);
		compositeFilter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// GridLayout fills cells in creation order, so the spans and the unnamed spacer labels
		// below must add up to 16 on each row. Row one is project label, combo, session label (3
		// cells), session text spanning 7 and a spacer spanning 6, giving 16. Row two is user
		// label and text, type label, spacer, three checks and spacer (8), time label and combo
		// (10), then from and to with a date and time each (16). Row three is source label and
		// text, message label and message text spanning 13, giving 16.
		GridLayout glCompositeFilter = new GridLayout(16, false);
		glCompositeFilter.marginWidth = 0;
		glCompositeFilter.marginHeight = 0;
		compositeFilter.setLayout(glCompositeFilter);

		Label lblProjectName = new Label(compositeFilter, SWT.NONE);
		lblProjectName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProjectName.setText(Messages.Project + ":");
		comboEclipseProject = new Combo(compositeFilter, SWT.READ_ONLY);
		comboEclipseProject.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblSessionId = new Label(compositeFilter, SWT.NONE);
		lblSessionId.setText(Messages.SessionID);
		textSessionId = new Text(compositeFilter, SWT.BORDER);
		textSessionId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));

		Label lblSpacer = new Label(compositeFilter, SWT.NONE);
		lblSpacer.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));

		Label lblUser = new Label(compositeFilter, SWT.NONE);
		lblUser.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUser.setText(Messages.User + ":");
		textUser = new Text(compositeFilter, SWT.BORDER);
		textUser.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblType = new Label(compositeFilter, SWT.NONE);
		lblType.setText(Messages.Type + ":");
		new Label(compositeFilter, SWT.NONE);
		btnInfo = new Button(compositeFilter, SWT.CHECK);
		btnInfo.setText(Messages.Info);
		btnWarning = new Button(compositeFilter, SWT.CHECK);
		btnWarning.setText(Messages.Warning);
		btnError = new Button(compositeFilter, SWT.CHECK);
		btnError.setText(Messages.Error);

		new Label(compositeFilter, SWT.NONE);

		Label lblTime = new Label(compositeFilter, SWT.NONE);
		lblTime.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTime.setText(Messages.Time + ":");
		comboTime = new Combo(compositeFilter, SWT.READ_ONLY);
		comboTime.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Because NONE is the first constant in values(), select(0) starts the combo on the label
		// that means no time limit.
		for (TIME time : TIME.values()) {
			comboTime.add(time.label);
			comboTime.setData(time.label, time);
		}
		comboTime.select(0);
		comboTime.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// The constant is found again from the displayed text. Only CUSTOM shows and
				// enables the six from/to widgets. Those fields are assigned further down, but
				// that is safe because the listener runs only after a selection event, never
				// during construction.
				boolean dateTimeEnable = TraceView.this.comboTime.getData(TraceView.this.comboTime.getText()) == TIME.CUSTOM;
				lblFrom.setVisible(dateTimeEnable);
				dateFrom.setVisible(dateTimeEnable);
				timeFrom.setVisible(dateTimeEnable);

				lblTo.setVisible(dateTimeEnable);
				dateTo.setVisible(dateTimeEnable);
				timeTo.setVisible(dateTimeEnable);

				lblFrom.setEnabled(dateTimeEnable);
				dateFrom.setEnabled(dateTimeEnable);
				timeFrom.setEnabled(dateTimeEnable);

				lblTo.setEnabled(dateTimeEnable);
				dateTo.setEnabled(dateTimeEnable);
				timeTo.setEnabled(dateTimeEnable);
			}
		});

		lblFrom = new Label(compositeFilter, SWT.NONE);
		lblFrom.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		// Starts hidden and disabled to match the initial NONE selection.
		lblFrom.setVisible(false);
		lblFrom.setEnabled(false);
		lblFrom.setText(Messages.From + ":");
		dateFrom = new DateTime(compositeFilter, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN);
		dateFrom.setEnabled(false);
		dateFrom.setVisible(false);
		timeFrom = new DateTime(compositeFilter, SWT.BORDER | SWT.TIME | SWT.DROP_DOWN);
		timeFrom.setEnabled(false);
		timeFrom.setVisible(false);

		lblTo = new Label(compositeFilter, SWT.NONE);
		lblTo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTo.setEnabled(false);
		lblTo.setText(Messages.To + ":");
		lblTo.setVisible(false);
		dateTo = new DateTime(compositeFilter, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN);
		dateTo.setEnabled(false);
		dateTo.setVisible(false);
		timeTo = new DateTime(compositeFilter, SWT.BORDER | SWT.TIME | SWT.DROP_DOWN);
		timeTo.setEnabled(false);
		timeTo.setVisible(false);

		Label lblSource = new Label(compositeFilter, SWT.NONE);
		lblSource.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false, 1, 1));
		lblSource.setText("Source");
		textSource = new Text(compositeFilter, SWT.BORDER);
		textSource.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblMessage = new Label(compositeFilter, SWT.NONE);
		lblMessage.setText(Messages.Message + ":");
		textMessage = new Text(compositeFilter, SWT.BORDER);
		textMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 13, 1));

		// Fills the project combo only after it exists; the same call is repeated on every public
		// loadSession.
		loadEclipseProjects();
	}

	private void createTableControls(Composite parent) {
		// The table stays disabled until a fetch succeeds, and both load paths disable it again
		// before fetching.
		tableViewer = new TableViewer(parent, SWT.BORDER | SWT.FULL_SELECTION);
		tableViewer.setContentProvider(new ArrayContentProvider());
		Table table = tableViewer.getTable();
		table.setEnabled(false);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Seven width fractions, one for each column added below in order: id, user, type, source,
		// message, hint and timestamp. They sum to 1.0, since 0.03+0.05+0.05+0.2+0.42+0.1+0.15 =
		// 1.00.
		new TableColumnResizer(table, 0.03f, 0.05f, 0.05f, 0.2f, 0.42f, 0.1f, 0.15f);

		table.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> enableButtons()));

		createMenu();

		TableViewerColumn tableViewerColumnID = new TableViewerColumn(tableViewer, SWT.NONE);
		// Concatenation with an empty string turns the id into text whatever its numeric type.
		tableViewerColumnID.setLabelProvider(new SimpleColumnLabelProvider<TracerMessage>(tracerMessage -> tracerMessage.getId() +""));
		TableColumn tblclmnId = tableViewerColumnID.getColumn();
		tblclmnId.setText(Messages.ID);

		TableViewerColumn tableViewerColumnUser = new TableViewerColumn(tableViewer, SWT.NONE);
		tableViewerColumnUser.setLabelProvider(new SimpleColumnLabelProvider<TracerMessage>(TracerMessage::getUser));
		TableColumn tblclmnUser = tableViewerColumnUser.getColumn();
		tblclmnUser.setText(Messages.User);

		TableViewerColumn tableViewerColumnType = new TableViewerColumn(tableViewer, SWT.NONE);
		tableViewerColumnType.setLabelProvider(new SimpleColumnLabelProvider<TracerMessage>(TracerMessage::getType));
		TableColumn tblclmnType = tableViewerColumnType.getColumn();
		tblclmnType.setText(Messages.Type);

		TableViewerColumn tableViewerColumnSource = new TableViewerColumn(tableViewer, SWT.NONE);
		tableViewerColumnSource.setLabelProvider(new SimpleColumnLabelProvider<TracerMessage>(TracerMessage::getSource));
		TableColumn tblclmnSource = tableViewerColumnSource.getColumn();
		tblclmnSource.setText(Messages.Source);

		TableViewerColumn tableViewerColumnMessage = new TableViewerColumn(tableViewer, SWT.NONE);
		tableViewerColumnMessage
				.setLabelProvider(new SimpleColumnLabelProvider<TracerMessage>(TracerMessage::getMessage));
		TableColumn tblclmnMessage = tableViewerColumnMessage.getColumn();
		tblclmnMessage.setText(Messages.Message);

		TableViewerColumn tableViewerColumnHint = new TableViewerColumn(tableViewer, SWT.NONE);
		tableViewerColumnHint.setLabelProvider(new SimpleColumnLabelProvider<TracerMessage>(TracerMessage::getHint));
		TableColumn tblclmnHint = tableViewerColumnHint.getColumn();
		tblclmnHint.setText(Messages.Hint);

		TableViewerColumn tableViewerColumnTimestamp = new TableViewerColumn(tableViewer, SWT.NONE);
		tableViewerColumnTimestamp.setLabelProvider(new SimpleColumnLabelProvider<TracerMessage>(tracerMessage -> tracerMessage.getTimestamp().toString()));
		TableColumn tblclmnTimestamp = tableViewerColumnTimestamp.getColumn();
		tblclmnTimestamp.setText(Messages.Timestamp);
	}

	private void createMenu() {
		// Button 3 is the right mouse button. A fresh menu is built on every right-click, and the
		// previous one is disposed first, so at most one of these menus exists at a time.
		tableViewer.getTable().addMouseListener(new MouseAdapter() {
			private Menu lastMenu;

			public void mouseDown(MouseEvent event) {
				if (event.button == 3) {
					if (lastMenu != null && !lastMenu.isDisposed()) {
						lastMenu.dispose();
					}
					Menu menu = new Menu(tableViewer.getTable());
					lastMenu = menu;

					MenuItem exportCSV = new MenuItem(menu, SWT.NONE);
					exportCSV.setText(Messages.ExportAsCSV);
					exportCSV.setImage(Images.loadImage(iconExport));
					exportCSV.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// The dialog receives the live filteredTraces list, so it exports
							// exactly what the table currently shows after message filtering.
							ExportTracesAsCSVDialog exportDialog = new ExportTracesAsCSVDialog(EclipseGetters.getShell(), filteredTraces);
							exportDialog.open();
						}
					});

					MenuItem exportXML = new MenuItem(menu, SWT.NONE);
					exportXML.setText(Messages.ExportAsXML);
					exportXML.setImage(Images.loadImage(iconExport));
					exportXML.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							ExportTracesAsXMLDialog exportDialog = new ExportTracesAsXMLDialog(EclipseGetters.getShell(), filteredTraces);
							exportDialog.open();
						}
					});

					menu.setVisible(true);
				}
			}
		});
	}

	private void createButtonControls(Composite parent) {
		// Adds a full-width, margin-free four-column row beneath the table.
		Composite compositeButtons = new Composite(parent, SWT.NONE);

		GridLayout glCompositeButtons = new GridLayout(4, false);
		glCompositeButtons.marginWidth = 0;
		glCompositeButtons.marginHeight = 0;
		compositeButtons.setLayout(glCompositeButtons);
		compositeButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
	}

	/**
	 * Entry point for callers that already know the project and session. It resets all filters to
	 * their defaults and fetches the full session with getTraceList, passing null for the other
	 * two arguments. selectionIndex must match the position of eclipseProjectName in the combo. If
	 * the project or session is null, or the fetch throws one of the caught exceptions, the method
	 * returns with the table empty and disabled.
	 */
	public void loadSession(String eclipseProjectName, int selectionIndex, String sessionID) {
		this.eclipseProjectName = eclipseProjectName;
		this.sessionID = sessionID;

		// selectionIndex indexes the project combo, whose items follow the order given by
		// loadEclipseProjects; reloaded, since projects may have come since the view was made.
		loadEclipseProjects();
		comboEclipseProject.select(selectionIndex);
		textSessionId.setText(sessionID);
		textUser.setText("");
		btnInfo.setSelection(false);
		btnWarning.setSelection(false);
		btnError.setSelection(false);
		comboTime.select(0);
		// A programmatic select does not send a Selection event in SWT, so the event is fired by
		// hand to make the time listener hide the custom date widgets again.
		comboTime.notifyListeners(SWT.Selection, new Event());
		textSource.setText("");
		textMessage.setText("");

		// Clearing before the fetch ensures that a failed fetch leaves no stale rows from an
		// earlier session.
		tableViewer.setInput(null);
		tableViewer.getTable().setEnabled(false);

		if (eclipseProjectName == null || sessionID == null) {
			return;
		}
		try {
			final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
			final IsonCachedSOAPClient isonCachedSOAPClient = cometServer4Api.getClient();
			traceList = isonCachedSOAPClient.getTraceList(sessionID, null, null);
		} catch (CreateCometServer4ApiException | WebServiceFaultException | IsonClientNotConnectedException
				| ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return;
		}
		reloadTraces();

		tableViewer.getTable().setEnabled(true);
		enableButtons();
	}

	/**
	 * Refresh path. It copies the current widget values into fields and then fetches. An empty
	 * session field is sent as "*", and an empty project selection stops before any server call,
	 * leaving the table empty and disabled.
	 */
	private void loadSession() {
		tableViewer.setInput(null);
		tableViewer.getTable().setEnabled(false);

		eclipseProjectName = comboEclipseProject.getText().isEmpty() ? null : comboEclipseProject.getText();
		sessionID = textSessionId.getText().isEmpty() ? "*" : textSessionId.getText();
		Calendar dateFromFilter = Calendar.getInstance();
		Calendar dateToFilter = Calendar.getInstance();
		TIME time = (TIME) comboTime.getData(comboTime.getText());
		// Both calendars start at the current time, and each case moves one or both ends. For
		// example, MIN10 at 14:30:00 gives a range from 14:20:00 to 14:30:00. NONE gives a range
		// from 1970-02-01 00:00:00 to the same clock time tomorrow. CUSTOM copies the widget
		// values. SWT's DateTime.getMonth is zero-based, just like Calendar's months, so the value
		// passes straight through.
		switch (time) {
		case NONE:
			dateFromFilter.set(1970, Calendar.FEBRUARY, 1, 0, 0, 0);
			dateToFilter.getTime();
			dateToFilter.add(Calendar.DATE, 1);
			break;
		case MIN5:
			dateFromFilter.add(Calendar.MINUTE, -5);
			break;
		case MIN10:
			dateFromFilter.add(Calendar.MINUTE, -10);
			break;
		case MIN30:
			dateFromFilter.add(Calendar.MINUTE, -30);
			break;
		case HOUR1:
			dateFromFilter.add(Calendar.HOUR_OF_DAY, -1);
			break;
		case CUSTOM:
			dateFromFilter.set(dateFrom.getYear(), dateFrom.getMonth(), dateFrom.getDay(), timeFrom.getHours(),
					timeFrom.getMinutes(), timeFrom.getSeconds());
			dateToFilter.set(dateTo.getYear(), dateTo.getMonth(), dateTo.getDay(), timeTo.getHours(),
					timeTo.getMinutes(), timeTo.getSeconds());
			break;
		default:
			break;
		}
		// The pattern puts the hour directly after the day digits with no separator, so from and
		// to are sent as 16-character strings in this exact form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH:mm:ss");
		dateFromString = sdf.format(dateFromFilter.getTime());
		dateToString = sdf.format(dateToFilter.getTime());
		user = textUser.getText();
		error = btnError.getSelection();
		warning = btnWarning.getSelection();
		info = btnInfo.getSelection();
		String source = textSource.getText();

		if (eclipseProjectName == null) {
			return;
		}
		try {
			final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
			final IsonCachedSOAPClient isonCachedSOAPClient = cometServer4Api.getClient();
			// Every filter except the message text is sent to the server here, together with a
			// fixed 3000 as the last argument.
			traceList = isonCachedSOAPClient.getDetailTraceList(sessionID, dateFromString, dateToString, user, error,
					warning, info, source, 3000);
		} catch (CreateCometServer4ApiException | WebServiceFaultException | IsonClientNotConnectedException
				| ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return;
		}

		reloadTraces();

		tableViewer.getTable().setEnabled(true);
		enableButtons();
	}

	private void reloadTraces() {
		// The list is cleared and refilled in place, not replaced, because the field is final and
		// this same object is what the export actions pass to their dialogs.
		// The server filters by everything but the message, which is matched here, ignoring case.
		filteredTraces.clear();
		if (traceList != null) {
			for (TracerMessage trace : traceList) {
				// An empty filter keeps every trace. Otherwise StringUtils.containsIgnoreCase does
				// the matching, and it returns false for a null message, so traces without message
				// text are dropped while a filter is set.
				if (textMessage.getText().isEmpty() || StringUtils.containsIgnoreCase(trace.getMessage(), textMessage.getText())) {
					filteredTraces.add(trace);
				}
			}
		}
		// The table receives an array copy, so it only changes when this method runs again.
		tableViewer.setInput(filteredTraces.toArray());
	}

	private void enableButtons() {

	}

	@Override
	public void setFocus() {
	}

	private void makeActions() {
		// The action always reads the widgets as they are at the moment it is clicked, not the
		// values from the last load.
		actionRefresh = new Action() {
			public void run() {
				TraceView.this.loadSession();
			}
		};
		actionRefresh.setText(Messages.Refresh);
		actionRefresh.setToolTipText(Messages.Refresh);
		actionRefresh.setImageDescriptor(iconRefreshDescriptor);
		
		actionExportAsCSV = new Action() {
			public void run() {
				ExportTracesAsCSVDialog dialog = new ExportTracesAsCSVDialog(EclipseGetters.getShell(), filteredTraces);
				dialog.open();
			}
		};
		actionExportAsCSV.setText(Messages.ExportAsCSV);
		actionExportAsCSV.setToolTipText(Messages.ExportAsCSV);
		actionExportAsCSV.setImageDescriptor(iconExportDescriptor);
		
		actionExportAsXML = new Action() {
			public void run() {
				ExportTracesAsXMLDialog dialog = new ExportTracesAsXMLDialog(EclipseGetters.getShell(), filteredTraces);
				dialog.open();
			}
		};
		actionExportAsXML.setText(Messages.ExportAsXML);
		actionExportAsXML.setToolTipText(Messages.ExportAsXML);
		actionExportAsXML.setImageDescriptor(iconExportDescriptor);

		contributeToActionBars();
	}
	
	private void contributeToActionBars() {
		// getViewSite is available here because makeActions runs inside createPartControl, after
		// the part has been initialised.
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}
	
	private void fillLocalPullDown(IMenuManager manager) {
		// The view menu offers refresh and both exports, while the toolbar holds only refresh.
		manager.add(actionRefresh);
		manager.add(actionExportAsCSV);
		manager.add(actionExportAsXML);
		manager.add(new Separator());
	}
	
	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(actionRefresh);
	}

	private void loadEclipseProjects() {
		// The combo is emptied first so repeated calls do not duplicate entries. The order
		// returned by getOpenedIsonProjectNames fixes the indices that the public loadSession's
		// selectionIndex refers to.
		comboEclipseProject.removeAll();
		for (String eclipseProjectName : EclipseGetters.getOpenedIsonProjectNames()) {
			comboEclipseProject.add(eclipseProjectName);
		}
	}
}
