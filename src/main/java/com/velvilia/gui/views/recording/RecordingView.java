/*
 * Shows the recorded sessions of a chosen project, records new ones and replays them. A session is
 * an XML file under the project's RecordingSession folder. Choosing a project loads its session
 * files into the upper table, and choosing a session fills the lower table with its calls.
 * Recording turns on the client logging into that folder, and stopping saves the log and writes
 * the name and description from the dialog into the saved file. Play runs a background Job that
 * calls each recorded method again, times it and writes the time into the row objects. The UI
 * thread and the job share those rows and the pause and stop flags, and the job hands refreshes
 * back to the UI thread.
 */
package com.velvilia.gui.views.recording;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.gui.dialogs.RecordingSessionDialog;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.api.recordingsession.xml.MethodeParameter;
import com.velvilia.api.recordingsession.xml.Record;
import com.velvilia.pubserver.webclients.ison.recordingsession.xml.RecordedSession;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.TableColumnResizer;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.part.ViewPart;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View to show available recorded session.
 */
public class RecordingView extends ViewPart implements EventHandler { 
	
	/** logger. */
	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());;
	
	/**
	 * Table containing recording informtion.
	 */
	private Table table;
	
	/**
	 * Table with the recording details.
	 */
	private Table tableDetail;
	
	/**
	 * Needed to handle the original excecution time, the result and the current
	 * execution time.
	 */
	private static class ExtendedRecord {
		/**
		 * Original record.
		 */
		public Record record;

		/**
		 * Execution time when played packed. Negative value indicate that it is
		 * no played.
		 */
		public long executionTime = -1;

		/**
		 * Constructor.
		 * 
		 * @param record Is the record data to play.
		 */
		public ExtendedRecord(final Record record) {
			this.record = record;
		}
	}

	/**
	 * Action refresh available sessions.
	 */
	private Action actionRefresh = null;

	/**
	 * Session list; its input is an Object[] of RecordedSession built by fillTable, and each table
	 * item's data is one of those sessions.
	 */
	private TableViewer tableViewerRecordedSession = null;
	/**
	 * Detail list; its input is the ExtendedRecord[] built by fillDetailTable, and playSession
	 * reads and times that same array.
	 */
	private TableViewer tableViewerRecordedSessionDetails = null;
	
	/**
	 * Read-only list of open project names; its text is the folder name used to load sessions and
	 * to record.
	 */
	private Combo comboProject = null;

	/**
	 * Start and Stop Recording are switched in turn, so while recording only Stop is enabled.
	 */
	private Button btnStartRecording = null;
	private Button btnStopRecording = null;

	/**
	 * Play is enabled outside playback and recording; Pause and Stop only while a playback job
	 * runs.
	 */
	private Button btnPlay = null;
	private Button btnPause = null;
	private Button btnStop = null;

	private static final String iconRefresh = "icons/refresh1.gif";
	/**
	 * Resolved once when the class loads, from the bundle's icons folder, and shared by every
	 * instance of the view.
	 */
	private static final URL iconRefreshUrl = FileLocator.find(EclipseGetters.ISON_BUNDLE, new Path(iconRefresh), null);
	private static final ImageDescriptor iconRefreshDescriptor = ImageDescriptor.createFromURL(iconRefreshUrl);

	/**
	 * Toogle effect for the pause button.
	 */
	private volatile boolean pauseSession;

	/**
	 * Toogle effect for the stop button.
	 */
	private volatile boolean stopSession;

	/**
	 * Temp variable for keeping the session recorded name.
	 */
	private String recordedSessionName = null;
	/**
	 * Temp variable for keeping the session recorded description.
	 */
	private String recordedSessionDescription = null;

	/**
	 * Subscribes before any widget exists, so handleEvent must cope with a null combo; dispose
	 * unsubscribes.
	 */
	public RecordingView() {
		// Subscribe to project events
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/*", this);
	}

	/**
	 * A new, changed or deleted project changes the list of projects; the chosen one stays chosen.
	 */
	@Override
	public void handleEvent(Event event) {
		// An event can arrive before createPartControl has run or after the widgets are disposed.
		if (comboProject == null || comboProject.isDisposed()) {
			return;
		}
		// Kept because loadEclipseProjects empties the combo and loses the selection.
		String eclipseProjectName = comboProject.getText();
		loadEclipseProjects();
		// If the project is gone, indexOf gives -1 and SWT ignores select(-1), leaving nothing
		// selected.
		comboProject.select(comboProject.indexOf(eclipseProjectName));
		// The AND keeps Start disabled while recording or playing, and also disables it when the
		// chosen project vanished; a project that survives leaves the state as it was.
		btnStartRecording.setEnabled(btnStartRecording.getEnabled() && comboProject.getSelectionIndex() != -1);
	}

	@Override
	public void createPartControl(Composite parent) {
		// One column stacks, in order, the project row, the session table, the detail table and
		// the playback buttons.
		parent.setLayout(new GridLayout(1, false));
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// Four columns: label, combo, Start Recording, Stop Recording.
		composite.setLayout(new GridLayout(4, false));
		
		Label lblProject = new Label(composite, SWT.NONE);
		lblProject.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblProject.setBounds(0, 0, 55, 15);
		lblProject.setText("Project");
		
		comboProject = new Combo(composite, SWT.READ_ONLY);
		comboProject.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		
		btnStartRecording = new Button(composite, SWT.NONE);
		btnStartRecording.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				startRecordingSession();
			}
		});
		// Enabled only once a project is chosen.
		btnStartRecording.setEnabled(false);
		btnStartRecording.setText("\u25b6 Start Recording");
		
		btnStopRecording = new Button(composite, SWT.NONE);
		btnStopRecording.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				stopRecordingSession();
			}
		});
		// Enabled only by startRecordingSession after the dialog returns OK.
		btnStopRecording.setEnabled(false);
		btnStopRecording.setText("\u25a0 Stop Recording");
	    	    
		
		// Choosing a project reloads that project's sessions and allows recording.
		comboProject.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fillTable();
				btnStartRecording.setEnabled(comboProject.getSelectionIndex() != -1);
			}
		});
		
		tableViewerRecordedSession = new TableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER);
		tableViewerRecordedSession.setContentProvider(new ArrayContentProvider());
		table = tableViewerRecordedSession.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Resize columns
		new TableColumnResizer(table, 0.2f, 0.8f);

		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A selection event can come with nothing selected.
				if (table.getSelectionIndex() >= 0) {
					// Item data is the RecordedSession element the ArrayContentProvider put in the
					// row.
					RecordedSession recordedSession = (RecordedSession) table.getSelection()[0].getData();
					fillDetailTable(recordedSession);
				}
			}
		});

		// Name
		TableViewerColumn tableViewerColumnName = new TableViewerColumn(tableViewerRecordedSession, SWT.NONE);
		tableViewerColumnName.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				RecordedSession entry = (RecordedSession) element;
				return entry.getName();
			}
		});
		TableColumn tblclmnName = tableViewerColumnName.getColumn();
		tblclmnName.setWidth(100);
		tblclmnName.setText("Name");
		
		// Description
		TableViewerColumn tableViewerColumnDesc = new TableViewerColumn(tableViewerRecordedSession, SWT.NONE);
		tableViewerColumnDesc.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				RecordedSession entry = (RecordedSession) element;
				return entry.getDescription();
			}
		});
		TableColumn tblclmnDescription = tableViewerColumnDesc.getColumn();
		tblclmnDescription.setWidth(100);
		tblclmnDescription.setText("Description");

		// Details table.
		tableViewerRecordedSessionDetails = new TableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER);
		tableViewerRecordedSessionDetails.setContentProvider(new ArrayContentProvider());
		tableDetail = tableViewerRecordedSessionDetails.getTable();
		tableDetail.setLinesVisible(true);
		tableDetail.setHeaderVisible(true);
		tableDetail.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Resize columns
		new TableColumnResizer(tableDetail, 0.35f, 0.15f, 0.15f, 0.35f);

		tableDetail.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

			}
		});

		// MethodeName
		TableViewerColumn tableViewerColumnMethodeName = new TableViewerColumn(tableViewerRecordedSessionDetails, SWT.NONE);
		tableViewerColumnMethodeName.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ExtendedRecord entry = (ExtendedRecord) element;
				return entry.record.getMethodeName();
			}
		});
		TableColumn tblclmnMethodeName = tableViewerColumnMethodeName.getColumn();
		tblclmnMethodeName.setText("Methode Name");

		// Orginal execution time
		TableViewerColumn tableViewerColumnOriginalExecutionTime = new TableViewerColumn(
				tableViewerRecordedSessionDetails, SWT.NONE);
		tableViewerColumnOriginalExecutionTime.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ExtendedRecord entry = (ExtendedRecord) element;
				// Shown as the recorded string, unchanged.
				return entry.record.getExecutionTime();
			}
		});
		TableColumn tblClmnOriginalExecutionTime = tableViewerColumnOriginalExecutionTime.getColumn();
		tblClmnOriginalExecutionTime.setText("Original Execution Time");

		// Current execution time
		TableViewerColumn tableViewerColumnCurrentExecutionTime = new TableViewerColumn(
				tableViewerRecordedSessionDetails, SWT.NONE);
		TableColumn tblclmnCurrentExecutionTime = tableViewerColumnCurrentExecutionTime.getColumn();
		tblclmnCurrentExecutionTime.setText("Current Execution Time");
		tableViewerColumnCurrentExecutionTime.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ExtendedRecord entry = (ExtendedRecord) element;

				// -1 marks a row not played in the current run, shown blank.
				if (entry.executionTime == -1) {
					return "";
				}

				return "" + entry.executionTime;
			}

			@Override
			public Color getBackground(Object element) {
				ExtendedRecord entry = (ExtendedRecord) element;
				Device device = Display.getCurrent();

				if (entry.executionTime == -1) {
					return super.getBackground(element);
				}

				// Colour compares the played time with the recorded one: recorded "120" and played
				// 95 gives green, 150 gives red, exactly 120 gives yellow.
				int originalExecutionTime = Integer.parseInt(entry.record.getExecutionTime());

				if (entry.executionTime < originalExecutionTime) {
					return device.getSystemColor(SWT.COLOR_GREEN);
				} else if (entry.executionTime > originalExecutionTime) {
					return device.getSystemColor(SWT.COLOR_RED);
				} else {
					return device.getSystemColor(SWT.COLOR_YELLOW);
				}
			}
		});

		// Result OK/Fail
		TableViewerColumn tableViewerColumnResult = new TableViewerColumn(tableViewerRecordedSessionDetails, SWT.NONE);
		TableColumn tblclmnResult = tableViewerColumnResult.getColumn();
		tblclmnResult.setText("Result");
		tableViewerColumnResult.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ExtendedRecord entry = (ExtendedRecord) element;
				return entry.record.getResult();
			}
		});
		
		Composite compositeGrpBttns = new Composite(parent, SWT.NONE);
		// Three columns hold Play, Pause and Stop side by side.
		compositeGrpBttns.setLayout(new GridLayout(3, false));
		compositeGrpBttns.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		
		btnPlay = new Button(compositeGrpBttns, SWT.NONE);
		btnPlay.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The detail rows belong to the selected session, because selecting it filled
				// them, so playSession times the rows the user sees.
				if (table.getSelectionIndex() >= 0) {
					TableItem[] items = table.getSelection();
					RecordedSession recordedSession = (RecordedSession) items[0].getData();
					playSession(recordedSession);
				} else {
					IsonDialogs.showError("Error", "Please select row");
				}
			}
		});
		btnPlay.setText("\u25b6 Play");

		btnPause = new Button(compositeGrpBttns, SWT.NONE);
		btnPause.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				pause();
			}
		});
		// Pause and Stop stay disabled until playSession enables them.
		btnPause.setEnabled(false);
		btnPause.setText("\u275a\u275a Pause");

		btnStop = new Button(compositeGrpBttns, SWT.NONE);
		btnStop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The job reads this flag before each record and stops before the next call; the
				// call in progress finishes.
				stopSession = true;

				// In case of being paused.
				if (pauseSession) {
					// Unpausing resets the Pause label; the job's wait loop would end on the stop
					// flag anyway.
					pause();
				}
			}
		});
		btnStop.setEnabled(false);
		btnStop.setText("\u25a0 Stop");

		// No project is selected yet, so both tables stay empty until the user picks one.
		loadEclipseProjects();
		fillLocalToolBar();
	}

	/**
	 * Toggles the flag the job polls between records; while paused the label shows the same symbol
	 * text as Play, and it returns to the initial text on resume.
	 */
	private void pause() {
		pauseSession = !pauseSession;

		if (pauseSession) {
			btnPause.setText("\u25b6 Pause");
		} else {
			btnPause.setText("\u275a\u275a Pause");
		}
	}

	/**
	 * Plays the given session.
	 * 
	 * @param recordedSession Is the recorded session to be played.
	 */
	private void playSession(final RecordedSession recordedSession) {
		// Reset so a stop or pause from an earlier run does not end or hold the new one at once.
		pauseSession = false;
		stopSession = false;
		// Held in a local so the job writes into this run's rows even if the viewer's input is
		// replaced later.
		final ExtendedRecord[] playedRecords = (ExtendedRecord[]) tableViewerRecordedSessionDetails.getInput();

		// Clears the times of an earlier run so every row starts blank and uncoloured.
		for (ExtendedRecord er : (ExtendedRecord[]) tableViewerRecordedSessionDetails.getInput()) {
			er.executionTime = -1;
		}
		tableViewerRecordedSessionDetails.refresh();

		// Recording and a second playback are blocked while the job runs; the last asyncExec of
		// the job enables them again.
		btnStartRecording.setEnabled(false);
		btnPlay.setEnabled(false);
		btnPause.setEnabled(true);
		btnStop.setEnabled(true);
		
		// Job running in background to play the recorded session.
		Job job = new Job("Running records") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Progress total is the record count, one unit per played record.
				monitor.beginTask("Method name", recordedSession.getRecords().size());

				try {
					// With no records no client is made and the job goes straight to resetting the
					// buttons.
					if (recordedSession.getRecords() != null && !recordedSession.getRecords().isEmpty()) {
						
						// SOAP client connected to server.
						IsonSOAPClient client = new IsonSOAPClient(recordedSession.getEndpoint(),
								recordedSession.getUser(), recordedSession.getPassword());
						
						// Disable logging of the call of SOAP Client.
						client.setLoggingEnabled(false);

						try {
							int i = 0;
							for (Record r : recordedSession.getRecords()) {
								// Pause.
								while (pauseSession && !stopSession && !monitor.isCanceled()) {
									// Polls every 100 ms; a stop, or cancelling the job, also
									// leaves the wait.
									Thread.sleep(100L);
								}

								// Stop processing.
								if (stopSession || monitor.isCanceled()) {
									// Records not reached keep -1 and stay blank; the finally
									// block still logs out.
									break;
								}

								monitor.subTask(r.getMethodeName());
								// Wall-clock time of the whole replay, including argument
								// rebuilding: started at 1000 and ended at 1085 gives 85.
								long time = System.currentTimeMillis();
								// A failing call is logged inside callRecordedMethod, so the loop
								// goes on to the next record.
								callRecordedMethod(client, r);
								time = System.currentTimeMillis() - time;
								// Index i follows the session's record order, which matches the
								// rows because fillDetailTable built them from the same list in
								// the same order. The rows are those shown when playback started,
								// even if another session is selected meanwhile.
								playedRecords[i].executionTime = time;

								i++;
								monitor.worked(1);

								// Widgets may only be touched on the UI thread, so the job posts a
								// refresh after each record.
								Display.getDefault().asyncExec(new Runnable() {
									@Override
									public void run() {
										tableViewerRecordedSessionDetails.refresh();
									}
								});
							}
						} finally {
							// Runs on normal end, on stop and on an exception from a record.
							client.logoutServer();
						}
					}
				} catch (Exception e) {
					// Any exception, including an interrupted sleep, ends playback and is only
					// logged; the buttons are still reset below.
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}

				// Runs whatever the outcome, so the buttons always leave the playback state.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// The view may have been closed while the job ran; dispose set the stop
						// flag so the job ends.
						if (btnPlay.isDisposed()) {
							return;
						}
						// Recording is allowed again only if a project is still selected.
						btnStartRecording.setEnabled(comboProject.getSelectionIndex() != -1);
						btnPlay.setEnabled(true);
						btnPause.setEnabled(false);
						btnStop.setEnabled(false);
					}
				});

				// Always OK, so the job framework reports no failure; errors are only in the log.
				return Status.OK_STATUS;
			}
		};

		job.schedule();
	}

	/**
	 * Calls the client method the record names once more, with the recorded arguments: a value is
	 * rebuilt by the String constructor of its recorded type, a list as the list of its items. A
	 * call that fails, or cannot be rebuilt, is only logged: it may have failed when recorded too.
	 * 
	 * @param client Is the client that plays the session.
	 * @param record Is the recorded call.
	 */
	private static void callRecordedMethod(final IsonSOAPClient client, final Record record) {
		try {
			// A missing parameter list means a call with no arguments.
			List<MethodeParameter> parameters = record.getParametes() == null ? new ArrayList<>() : record.getParametes();
			Object[] arguments = new Object[parameters.size()];
			for (int i = 0; i < arguments.length; i++) {
				MethodeParameter parameter = parameters.get(i);
				// Each argument is rebuilt: a list becomes an ArrayList of its items, a null value
				// stays null, otherwise type "java.lang.Integer" with value "42" becomes new
				// Integer("42").
				arguments[i] = parameter.getList() != null ? new ArrayList<>(parameter.getList().getItems())
						: parameter.getValue() == null ? null
								: Class.forName(parameter.getType()).getConstructor(String.class).newInstance(parameter.getValue());
			}
			// getMethods covers every public method, inherited ones too; the first one with the
			// right name and count that accepts the arguments is called, then the method returns.
			for (Method method : client.getClass().getMethods()) {
				// getMethods has no fixed order, so among overloads with the same count any one
				// that accepts the arguments may be chosen.
				if (method.getName().equals(record.getMethodeName()) && method.getParameterCount() == arguments.length) {
					try {
						method.invoke(client, arguments);
						return;
					} catch (IllegalArgumentException e) {
						// An overload of the same name that takes other types.
					}
				}
			}
			// Reached when no method of that name and count accepted the arguments.
			logger.warn("The client has no method {} for the recorded arguments", record.getMethodeName());
		} catch (InvocationTargetException e) {
			// The played method itself threw; its cause is logged at info level.
			logger.info("Played call {} failed: {}", record.getMethodeName(), e.getCause().toString());
		} catch (ReflectiveOperationException e) {
			// Covers a type that cannot be loaded, a type without a public String constructor, and
			// access errors.
			logger.warn("Cannot play the call {}", record.getMethodeName(), e);
		}
	}

	/**
	 * Do not remove this list. It is needed by the serializer.
	 */
	private static Class<?>[] customConfigClasses = new Class<?>[] { ArrayList.class, RecordedSession.class,
			Record.class, MethodeParameter.ObjectWithList.class, MethodeParameter.class };

	/**
	 * Load the RecordedSession.
	 * 
	 * @param path Is the path where the file is located.
	 * @return Returns the loaded object. 
	 * @throws Exception If the file can not be load.
	 */
	private static RecordedSession getRecordedSessionFromFile(final String path) throws Exception {

		JAXBContext jaxbContext = null;
		File importFile = null;
		RecordedSession recordedSessions = null;
		try {
			// A new JAXB context is built from the class list on every load.
			jaxbContext = JAXBContext.newInstance(customConfigClasses);
			importFile = new File(path);
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			// The cast fails if the file's root is not a RecordedSession; that error is logged and
			// rethrown like the others.
			recordedSessions = (RecordedSession) unmarshaller.unmarshal(importFile);

			return recordedSessions;
		} catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			// Rethrown so the caller chooses: fillTable skips the file, stopRecordingSession stops
			// updating it.
			throw e;
		}
	}
	
	/**
	 * Updates the file with the given value.
	 * 
	 * @param recordedSession Is the object to be in the file.
	 * @param path Is the name and location to store the recorded session.
	 * @throws Exception If the object can not be stored in the file.
	 */
	private static void updateRecordedSession(final RecordedSession recordedSession, final String path) throws Exception {
		JAXBContext jaxbContext = null;
		try {
			jaxbContext = JAXBContext.newInstance(customConfigClasses);
			Marshaller marshaller = jaxbContext.createMarshaller();
			// Overwrites the file at path with the changed session.
			marshaller.marshal(recordedSession, new File(path));
		} catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			throw e;
		}
	}

	/**
	 * Iterate the available sessions recorded on the selected project.
	 */
	private void fillTable() {
		if (tableViewerRecordedSession != null && tableViewerRecordedSession.getTable() != null) {
			// Items are removed first so a failed reload cannot leave another project's sessions
			// visible.
			tableViewerRecordedSession.getTable().removeAll();
		}
		String eclipseProjectName = comboProject.getText();

		List<RecordedSession> recordedSessions = new ArrayList<>();

		// Recorded session information.
		String logDirectory = EclipseGetters.getWorkspacePath() + eclipseProjectName + "/RecordingSession";
		// For project "Demo" the folder is the workspace path followed by "Demo/RecordingSession";
		// the same path is used when recording.
		File logFolder = new File(logDirectory);

		// A missing folder is created and the list stays empty.
		if (!logFolder.exists()) {
			logFolder.mkdirs();
		} else {
			File[] logFiles = logFolder.listFiles();
			if (logFiles != null) {
				for (File f : logFiles) {
					// The name must contain "isonsession.xml" after at least one character:
					// "a_isonsession.xml" is loaded, "isonsession.xml" alone is not, since indexOf
					// gives 0.
					if (f.getName().indexOf("isonsession.xml") > 0) {
						try {
							// A file that cannot be read is logged and skipped; the other sessions
							// still load.
							RecordedSession rs = getRecordedSessionFromFile(f.getAbsolutePath());
							recordedSessions.add(rs);
						} catch (Exception e) {
							logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
				}
			}
		}

		if (tableViewerRecordedSession != null) {
			// The label providers cast each element of this array to RecordedSession.
			tableViewerRecordedSession.setInput(recordedSessions.toArray());
		}
	}

	/**
	 * Fills the detail of the given record.
	 * 
	 * @param recordingSession Is the recorded session to be filled.
	 */
	private void fillDetailTable(final RecordedSession recordingSession) {
		if (tableViewerRecordedSessionDetails != null && tableViewerRecordedSessionDetails.getTable() != null) {
			tableViewerRecordedSessionDetails.getTable().removeAll();
		}
		// Rows keep the order of getRecords, one per record.
		List<ExtendedRecord> records = new LinkedList<>();

		for (Record record : recordingSession.getRecords()) {
			records.add(new ExtendedRecord(record));
		}
		if (records != null && tableViewerRecordedSessionDetails != null) {
			// A typed array, because playSession casts the viewer input to ExtendedRecord[].
			tableViewerRecordedSessionDetails.setInput(records.toArray(new ExtendedRecord[0]));
		}
	}

	/**
	 * Loads all ISON projects on the combo box.
	 */
	private void loadEclipseProjects() {
		// Clears the selection too; handleEvent selects the earlier project again.
		this.comboProject.removeAll();
		for (String eclipseProjectName : EclipseGetters.getOpenedIsonProjectNames()) {
			comboProject.add(eclipseProjectName);
		}
	}
	
	/**
	 * Open the dialog recording screen.
	 */
	private void startRecordingSession() {
		RecordingSessionDialog recordingSessionDialog = new RecordingSessionDialog(EclipseGetters.getShell(), comboProject.getText());

		if (recordingSessionDialog.open() == Window.OK) {
			// Kept until stopRecordingSession writes them into the saved file.
			this.recordedSessionName = recordingSessionDialog.getName();
			this.recordedSessionDescription = recordingSessionDialog.getDescription();

			String eclipseProjectName = comboProject.getText();
			String logDirectory = EclipseGetters.getWorkspacePath() + eclipseProjectName + "/RecordingSession";
			File logFolder = new File(logDirectory);

			// The same folder fillTable lists, so saved logs show up as sessions.
			if (!logFolder.exists()) {
				logFolder.mkdirs();
			} // if

			try {
				CometServer4Api comet4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);			
				// The client logs its calls into the session folder until saveLog is called.
				comet4Api.getClient().enableLogging(logDirectory);
			} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
				// A failure is only logged; the view still switches to the recording state.
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
			// The combo is locked so stopRecordingSession reads the same project name.
			comboProject.setEnabled(false);
			btnStartRecording.setEnabled(false);
			btnStopRecording.setEnabled(true);
			btnPlay.setEnabled(false);
		} // if
	}

	/**
	 * Stop Recording Session.
	 */
	private void stopRecordingSession() {
		// Stop records
		String eclipseProjectName = comboProject.getText();
		try {
			CometServer4Api comet4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
			// saveLog returns the path of the written file, which is read back, named, described
			// and written again.
			String result = comet4Api.getClient().saveLog(true);
			
			// Update the file data.
			RecordedSession rs = getRecordedSessionFromFile(result);
			rs.setName(this.recordedSessionName);
			rs.setDescription(this.recordedSessionDescription);
			updateRecordedSession(rs, result);
		} catch (Exception e) {
			// On any failure the file keeps its saved content; the fields are still cleared and
			// the view leaves the recording state.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		this.recordedSessionName = null;
		this.recordedSessionDescription = null;

		// Reloads so the new session appears in the list.
		fillTable();

		comboProject.setEnabled(true);
		btnStartRecording.setEnabled(comboProject.getSelectionIndex() != -1);
		btnStopRecording.setEnabled(false);
		btnPlay.setEnabled(true);
	}

	/**
	 * For the local tool bar, to refresh the available sessions.
	 */
	private void fillLocalToolBar() {
		// The toolbar action reloads the sessions of the project shown in the combo.
		actionRefresh = new Action() {
			public void run() {
				fillTable();
			}
		};
		actionRefresh.setText("Refresh");
		actionRefresh.setToolTipText("Refresh");
		actionRefresh.setImageDescriptor(iconRefreshDescriptor);

		// Add to the local Tool Bar
		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager manager = bars.getToolBarManager();
		manager.add(actionRefresh);
	}

	@Override
	public void dispose() {
		// A playback job still running, or paused, ends once the view is closed.
		stopSession = true;
		// The broker can be null, so unsubscribing is skipped then.
		if (EventsUtil.getEventBroker() != null) {
			EventsUtil.getEventBroker().unsubscribe(this);
		}
		super.dispose();
	}

	@Override
	public void setFocus() {}
}
