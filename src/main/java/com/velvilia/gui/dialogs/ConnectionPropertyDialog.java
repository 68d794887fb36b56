/*
 * Edits one project's connection settings (address, port, protocol, user, password and two
 * timeouts), loading them from the project's property file or from defaults when it is missing.
 * The port spinner follows protocol changes through previousConnectionProtocol, unless it holds a
 * port the user typed. "Check connection" copies the fields into a ProjectProperties, tests them
 * in a ConnectionChecker job and then shows the server version it reports. OK does not close at
 * once: a background job first tests the connection and saves the file, then closes the dialog on
 * the UI thread and posts a project-changed event.
 */
package com.velvilia.gui.dialogs;

import com.velvilia.constants.ConnectionProtocol;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.combobox.ConnectionProtocolCombo;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.gui.widgets.timeout.ConnectionTimeoutSpinner;
import com.velvilia.gui.widgets.timeout.RequestTimeoutSpinner;
import com.velvilia.gui.widgets.timeout.TimeoutSpinner;
import com.velvilia.projectproperties.ProjectProperties;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.projectproperties.ProjectPropertyFileNotExistException;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.IsonClientWrongVersionException;
import com.velvilia.utils.others.ThreadUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.UIThread;

import java.lang.invoke.MethodHandles;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class ConnectionPropertyDialog to open the properties from a iSON Connection
 * 
 */
public class ConnectionPropertyDialog extends Dialog {

	/**
	 * The lookup yields this class, so log entries carry its name.
	 */
	static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Address put into the field when no property file exists.
	 */
	private static final String DEFAULT_IP_ADDRESS = "127.0.0.1"; //$NON-NLS-1$
	private static final String DEFAULT_USER = "admin"; //$NON-NLS-1$

	private Text txtAddress;
	private Spinner spinnerPort;
	private ConnectionProtocolCombo comboProtocol;
	private Text txtUser;
	private Text txtPassword;
	private TimeoutSpinner spinnerConnectionTimeout;
	private TimeoutSpinner spinnerRequestTimeout;
	/**
	 * Key for the property file and the API calls; it is set only by the constructor.
	 */
	private String projectName = "";
	/**
	 * Read-only, filled with a fixed value in createDialogArea.
	 */
	private Text txtClientVersion;
	/**
	 * Read-only, written only after a connection check: empty when the job found no version.
	 */
	private Text txtServerVersion;
	/**
	 * The protocol whose default port the port spinner is assumed to hold. It is set from a loaded
	 * URL, from the defaults and from later combo changes.
	 */
	private ConnectionProtocol previousConnectionProtocol;

	/**
	 * Instantiates a new connection property dialog.
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param eclipseProjectName
	 *            the project name
	 */
	public ConnectionPropertyDialog(Shell parentShell, String eclipseProjectName) {
		super(parentShell);
		projectName = eclipseProjectName;
		setShellStyle(SWT.CLOSE | SWT.RESIZE);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The outer container stacks the four-column field grid and the check button in one
		// column.
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gl_container = new GridLayout(1, false);
		container.setLayout(gl_container);

		Composite composite = new Composite(container, SWT.NONE);
		GridLayout gridLayout = new GridLayout(4, false);
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		Label lblAddress = new Label(composite, SWT.NONE);
		lblAddress.setText(Messages.connectionPropertyDialogLblAddress);

		txtAddress = new Text(composite, SWT.BORDER);
		txtAddress.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));

		Label lblPort = new Label(composite, SWT.NONE);
		lblPort.setText(Messages.connectionPropertyDialogLblPort);

		spinnerPort = new Spinner(composite, SWT.BORDER);
		// The upper bound is the largest TCP port. The minimum stays at the Spinner default of 0.
		spinnerPort.setMaximum(65535);

		Label lblProtocol = new Label(composite, SWT.NONE);
		lblProtocol.setText(Messages.connectionPropertyDialogLblProtocol);

		comboProtocol = new ConnectionProtocolCombo(composite);
		comboProtocol.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Each protocol pick may move the port, see updatePortByProtocol.
		comboProtocol.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> updatePortByProtocol()));

		Label lblUser = new Label(composite, SWT.NONE);
		lblUser.setText(Messages.IsonPropertyPage_UserLabel);

		txtUser = new Text(composite, SWT.BORDER);
		txtUser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

		Label lblPassword = new Label(composite, SWT.NONE);
		lblPassword.setText(Messages.IsonPropertyPage_PasswordLabel);

		txtPassword = new SafetyText(composite, SWT.BORDER);
		txtPassword.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
		// SafetyText is used as a plain Text here; the echo char hides what is typed.
		txtPassword.setEchoChar('*');

		Label lblConnectionTimeout = new Label(composite, SWT.NONE);
		lblConnectionTimeout.setText(Messages.IsonPropertyPage_lblConnectionTimeout_text);

		spinnerConnectionTimeout = new ConnectionTimeoutSpinner(composite);

		// Two empty labels fill the last two of the four grid columns, so the next label starts a
		// new row.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		Label lblRequestTimeout = new Label(composite, SWT.NONE);
		lblRequestTimeout.setText(Messages.RequestTimeout);

		spinnerRequestTimeout = new RequestTimeoutSpinner(composite);

		// Same row padding as after the connection timeout.
		new Label(composite, SWT.NONE);
		new Label(composite, SWT.NONE);

		Label lblClientVersion = new Label(composite, SWT.NONE);
		lblClientVersion.setText(Messages.ClientVersion);

		txtClientVersion = new Text(composite, SWT.BORDER);
		txtClientVersion.setEditable(false);
		txtClientVersion.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtClientVersion.setText("9"); //$NON-NLS-1$

		Label lblServerVersion = new Label(composite, SWT.NONE);
		lblServerVersion.setText(Messages.ServerVersion);

		txtServerVersion = new Text(composite, SWT.BORDER);
		txtServerVersion.setEditable(false);
		txtServerVersion.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnCheckConnection = new Button(container, SWT.NONE);
		btnCheckConnection.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
		btnCheckConnection.setText(Messages.IsonPropertyPage_CheckConnectionLabel);

		btnCheckConnection.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Built from the fields the same way as in setProperties, but nothing is saved
				// here.
				ProjectProperties projectProperties = new ProjectProperties();
				projectProperties.url = generateUrl();
				projectProperties.userName = txtUser.getText();
				projectProperties.password = txtPassword.getText();
				projectProperties.connectionTimeout = spinnerConnectionTimeout.getTimeout();
				projectProperties.requestTimeout = spinnerRequestTimeout.getTimeout();

				final ConnectionChecker job = new ConnectionChecker(projectName, projectProperties);

				IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
				progressService.showInDialog(getShell(), job);
				job.schedule();

				// After UIThread.waitForJob returns, the job's serverVersion is read; null (no
				// answer and no version error) clears the field.
				UIThread.waitForJob(job);
				if (job.getServerVersion() == null) {
					txtServerVersion.setText("");
				} else {
					txtServerVersion.setText("" + job.getServerVersion());
				}
			}

		});

		// Runs last, once every widget it writes to exists.
		fillValues();
		return container;
	}

	/**
	 * Fill values.
	 */
	private void fillValues() {
		// Only a missing file falls back to defaults. Any other property file error escapes
		// createDialogArea as a RuntimeException.
		try {
			ProjectPropertyFile projectPropertyFile = ProjectPropertyFile.getExisting(projectName);
			ProjectProperties projectProperties = projectPropertyFile.getProjectProperties();
			txtUser.setText(projectProperties.userName);
			txtPassword.setText(projectProperties.password);
			spinnerConnectionTimeout.setTimeout(projectProperties.connectionTimeout);
			spinnerRequestTimeout.setTimeout(projectProperties.requestTimeout);
			// Runs after the other fields, so a malformed URL leaves only address, port and
			// protocol empty.
			fillUrlValues(projectProperties.url);
		} catch (ProjectPropertyFileNotExistException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
			fillDefaultValues();
		} catch (ProjectPropertyFileException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fill default values.
	 */
	private void fillDefaultValues() {
		txtUser.setText(DEFAULT_USER);
		txtPassword.setText("");
		spinnerConnectionTimeout.setTimeoutToDefault();
		spinnerRequestTimeout.setTimeoutToDefault();
		fillDefaultUrlValues();
	}

	/**
	 * Fill values from URL.
	 * 
	 * @param urlString
	 *            the url
	 * @return always 0
	 */
	private int fillUrlValues(String urlString) {
		// Nothing assigns version, so the caller gets 0 whether or not the URL parses.
		int version = 0;
		try {
			URL url = new URL(urlString);
			// The field shows the host exactly as stored in the URL.
			txtAddress.setText(url.getHost());
			// URL.getPort returns -1 when the URL has no explicit port; the Spinner then clamps
			// that to its minimum of 0.
			spinnerPort.setSelection(url.getPort());
			// Seeding the previous protocol from the URL lets the first combo change replace a
			// stored default port. On a malformed URL it stays null, so the first change leaves
			// the port alone.
			previousConnectionProtocol = ConnectionProtocol.findScheme(url.getProtocol());
			comboProtocol.setValue(previousConnectionProtocol);
		} catch (MalformedURLException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
		return version;
	}

	private static final ConnectionProtocol DEFAULT_CONNECTION_PROTOCOL = ConnectionProtocol.HTTPS;

	/**
	 * Fill default values from URL.
	 */
	private void fillDefaultUrlValues() {
		txtAddress.setText(DEFAULT_IP_ADDRESS);
		// Defaults set previousConnectionProtocol, so the port follows the first protocol change.
		previousConnectionProtocol = DEFAULT_CONNECTION_PROTOCOL;
		spinnerPort.setSelection(DEFAULT_CONNECTION_PROTOCOL.port);
		comboProtocol.setValue(DEFAULT_CONNECTION_PROTOCOL);
	}

	private void updatePortByProtocol() {
		// The port changes only if the spinner still holds the previous protocol's port. For
		// example, with the previous port P shown, picking a protocol whose port is Q sets Q; if
		// 8080 is shown and P is not 8080, it stays 8080.
		ConnectionProtocol conectionProtocol = comboProtocol.getValue().get();
		// only follow the protocol's default port if the user did not enter a custom one
		if (previousConnectionProtocol != null && spinnerPort.getSelection() == previousConnectionProtocol.port) {
			spinnerPort.setSelection(conectionProtocol.port);
		}
		// Updated even when the port was kept, so the next comparison uses the protocol now
		// selected.
		previousConnectionProtocol = conectionProtocol;
	}

	/**
	 * Sets the properties.
	 */
	private void setProperties() {
		final ProjectProperties projectProperties = new ProjectProperties();
		projectProperties.url = generateUrl();
		projectProperties.userName = txtUser.getText();
		projectProperties.password = txtPassword.getText();
		projectProperties.connectionTimeout = spinnerConnectionTimeout.getTimeout();
		projectProperties.requestTimeout = spinnerRequestTimeout.getTimeout();

		Job job = new Job(Messages.IsonUtils_createCometApi) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(null, IProgressMonitor.UNKNOWN);
				try {

					// Any failure in the test throws before the file is touched, so a bad setting
					// is never saved.
					CometServer4ApiUtils.checkConnection(projectName, projectProperties);
					if (ProjectPropertyFile.exists(projectName)) {
						ProjectPropertyFile projectPropertyFile = ProjectPropertyFile.getExisting(projectName);
						// The new properties carry the session id already stored in the file, so
						// overwriting them does not drop it.
						projectProperties.sessionId = projectPropertyFile.getSessionId();
						projectPropertyFile.setProjectProperties(projectProperties);
					} else {
						ProjectPropertyFile.createNew(projectName, projectProperties);
					}
					CometServer4ApiUtils.closeApi(projectName);
					// The job runs off the UI thread, so closing is handed to pressOk. On an
					// exception the dialog stays open for corrections.
					pressOk();

					// The event goes out one second after the close request.
					ThreadUtils.sleepQuietly(1000);
					EventsUtil.getInstance()
							.post2broker("TOPIC_ISONPROJECT/CHANGED", new IsonEventInfo(projectName, null)); //$NON-NLS-1$
				} catch (MalformedURLException | IsonClientNotConnectedException | InvalidSessionException
						| IsonClientWrongVersionException | ProjectPropertyFileException e) {

					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
				monitor.done();
				// Errors are reported by dialog, so the job ends with OK status either way.
				return Status.OK_STATUS;
			}
		};

		IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
		progressService.showInDialog(getShell(), job);
		job.schedule();

	}

	private void pressOk() {
		Runnable runnable = new Runnable() {
			public void run() {
				// Calls the inherited okPressed, because the override here only starts the saving
				// job.
				ConnectionPropertyDialog.super.okPressed();
			}
		};
		// Dialog closing has to run on the UI thread, so it is queued there.
		Display.getDefault().asyncExec(runnable);
	}

	@Override
	protected void okPressed() {
		// Defers closing until setProperties' job has tested and saved the settings.
		setProperties();
	}

	private String generateUrl() {
		return comboProtocol.getScheme() + "://" + txtAddress.getText() + ":" //$NON-NLS-1$ //$NON-NLS-2$
				+ Integer.toString(spinnerPort.getSelection()) + "/";
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "OK", true); //$NON-NLS-1$
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		// At least as high as the contents need, so "Check connection" and the buttons show.
		return new Point(732, Math.max(308, super.getInitialSize().y));
	}

	@Override
	protected void configureShell(Shell shell) {
		// The resize listener below sets a higher floor for the width (400) than this minimum
		// does.
		shell.setMinimumSize(new Point(166, 350));
		super.configureShell(shell);
		shell.setText(Messages.IsonPropertyDialog_Title);
		shell.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Point size = shell.getSize();
				boolean change = false;
				if (size.x < 400) {
					size.x = 400;
					change = true;
				}
				if (size.y < 300) {
					size.y = 300;
					change = true;
				}
				if (change) {
					// This setSize fires another resize event, which finds both sides at or above
					// the floor and stops.
					shell.setSize(size);
				}
			}
		});
	}

	private class ConnectionChecker extends Job {
		private final String projectName;
		private final ProjectProperties projectProperties;
		/**
		 * Stays null unless the check succeeds or the server reports a wrong version.
		 * getServerVersion reads it after the job ends.
		 */
		private Integer serverVersion = null;

		public ConnectionChecker(String projectName, ProjectProperties projectProperties) {
			super(Messages.ISON);
			this.projectName = projectName;
			this.projectProperties = projectProperties;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			monitor.beginTask(Messages.IsonPropertyPage_ProgressTask, IProgressMonitor.UNKNOWN);
			monitor.subTask(Messages.IsonPropertyPage_ProgressSubTask);

			boolean connectionWorks = false;

			try {
				CometServer4ApiUtils.checkConnection(projectName, projectProperties);
				// On success the version is set to a fixed value, not read from the server.
				serverVersion = 9;
				connectionWorks = true;
			} catch (MalformedURLException | IsonClientNotConnectedException | InvalidSessionException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (IsonClientWrongVersionException e) {
				// A version mismatch still records the server's version for the dialog, but it
				// counts as a failed check.
				serverVersion = e.getServerVersion();
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}

			// A cancelled check returns before either result message is shown.
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;

			monitor.done();
			if (connectionWorks) {
				IsonDialogs.showInformation(Messages.IsonPropertyPage_MessageDialogTitle,
						Messages.IsonPropertyPage_CheckingPositiveResult);
			} else {
				IsonDialogs.showError(Messages.IsonPropertyPage_MessageDialogTitle,
						Messages.IsonPropertyPage_CheckingNegativeResult);
			}
			return Status.OK_STATUS;
		}

		public Integer getServerVersion() {
			return serverVersion;
		}
	}
}
