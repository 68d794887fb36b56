/*
 * Property page that shows a project's path and lets the user edit its server connection settings:
 * URL, user, password and two timeouts. createContents builds the widgets and fills them from the
 * project's stored property file. performApply, also run by performOk, writes the widget values
 * back to that file, keeping the stored session id, or creates a new file. The check-connection
 * button builds properties from the unsaved field values and hands them to the inner
 * ConnectionChecker job, which tests the connection in the background and reports the result in a
 * dialog.
 */
package com.velvilia.gui.pages;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.gui.widgets.timeout.ConnectionTimeoutSpinner;
import com.velvilia.gui.widgets.timeout.RequestTimeoutSpinner;
import com.velvilia.gui.widgets.timeout.TimeoutSpinner;
import com.velvilia.projectproperties.ProjectProperties;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.IsonClientWrongVersionException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.net.MalformedURLException;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;
import org.eclipse.ui.progress.IProgressService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsonPropertyPage extends PropertyPage {

	/**
	 * Width of the URL field in average characters, turned into pixels by
	 * convertWidthInCharsToPixels; the user and password fields use a fixed 80 pixels instead.
	 */
	private static final int TEXT_FIELD_WIDTH = 50;
	
	/**
	 * These widget fields are assigned only in addSecondSection and are read by performApply and
	 * the check button, so createContents must have run before either.
	 */
	private SafetyText urlText;
	private SafetyText userText;
	private SafetyText passwordText;
	private Button checkConnection;
	private TimeoutSpinner spinnerConnectionTimeOut;
	private TimeoutSpinner spinnerRequestTimeOut;

	
	/**
	 * Job that tries one connection with the properties it is given, which may not be saved yet,
	 * and shows a positive or negative information message.
	 */
	private class ConnectionChecker extends Job {
		private final String projectName;
		private final ProjectProperties projectProperties;
		
		public ConnectionChecker(String projectName, ProjectProperties projectProperties) {
			super(Messages.ISON);
			this.projectName = projectName;
			this.projectProperties = projectProperties;
		}



		@Override
		protected IStatus run(IProgressMonitor monitor) {
			// UNKNOWN gives an indeterminate progress bar, since the check has no measurable
			// steps.
			monitor.beginTask(Messages.IsonPropertyPage_ProgressTask, IProgressMonitor.UNKNOWN);
			monitor.subTask(Messages.IsonPropertyPage_ProgressSubTask);
			boolean connectionWorks = false;
			try {
				CometServer4ApiUtils.checkConnection(projectName, projectProperties);
				connectionWorks = true;
			} catch (MalformedURLException | IsonClientNotConnectedException | InvalidSessionException | IsonClientWrongVersionException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
			// checkConnection does not receive the monitor, so cancellation is seen only after it
			// returns; a cancelled job shows no message.
			if(monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			monitor.done();
			if(connectionWorks) {
				IsonDialogs.showInformation(Messages.IsonPropertyPage_MessageDialogTitle, Messages.IsonPropertyPage_CheckingPositiveResult);
			} else {
				IsonDialogs.showInformation(Messages.IsonPropertyPage_MessageDialogTitle, Messages.IsonPropertyPage_CheckingNegativeResult);
			}
            return Status.OK_STATUS;
		}
		
	}
	      
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	  
	private void addFirstSection(Composite parent) {
		Composite composite = createDefaultComposite(parent);

		//Label for path field
		Label pathLabel = new Label(composite, SWT.NONE);
		pathLabel.setText(Messages.IsonPropertyPage_PathLabel);
		
		// Path text field
		SafetyText pathValueText = new SafetyText(composite, SWT.WRAP | SWT.READ_ONLY);
		pathValueText.setText(((IResource) getElement()).getFullPath().toString());		
	}

	private void addSeparator(Composite parent) {
		Label separator = new Label(parent, SWT.SEPARATOR|SWT.HORIZONTAL);
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		separator.setLayoutData(gridData);
	}

	private void addSecondSection(Composite parent) throws ProjectPropertyFileException {		
		Composite composite = createDefaultComposite(parent);
		// Drops the leading slash of the full path, e.g. "/Demo" becomes "Demo"; performApply
		// derives the name the same way.
		final String projectName = ((IResource) getElement()).getFullPath().toString().substring(1);
		//get project properties from file
		final ProjectPropertyFile propertiesFile = ProjectPropertyFile.getExisting(projectName);
		ProjectProperties projectProperties = propertiesFile.getProjectProperties();
		Composite textContainer = new Composite(composite, SWT.NONE);
		// Two columns, so each label sits to the left of its field, row by row.
		textContainer.setLayout(new GridLayout(2, false));
		
		Label urlLabel = new Label(textContainer, SWT.NONE);
		urlLabel.setText(Messages.IsonPropertyPage_URLLabel);
		
		urlText = new SafetyText(textContainer, SWT.SINGLE | SWT.BORDER);
		GridData gdUrlText = new GridData();
		gdUrlText.widthHint = convertWidthInCharsToPixels(TEXT_FIELD_WIDTH);
		urlText.setLayoutData(gdUrlText);
		urlText.setText(projectProperties.url);
	
		Label userLabel = new Label(textContainer, SWT.NONE);
		userLabel.setText(Messages.IsonPropertyPage_UserLabel);
	
		userText = new SafetyText(textContainer, SWT.SINGLE | SWT.BORDER);
		GridData gdUserText = new GridData();
		gdUserText.widthHint = 80;
		userText.setLayoutData(gdUserText);
		userText.setText(projectProperties.userName);
		
		Label passwordLabel = new Label(textContainer, SWT.NONE);
		passwordLabel.setText(Messages.IsonPropertyPage_PasswordLabel);
		
		passwordText = new SafetyText(textContainer, SWT.SINGLE | SWT.BORDER);
		GridData gdPasswordText = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdPasswordText.widthHint = 80;
		
		passwordText.setLayoutData(gdPasswordText);
		passwordText.setText(projectProperties.password);
		// Masks the password while it is shown and edited; getText still returns the plain value.
		passwordText.setEchoChar('*');
		
		Label lblConnectionTimeout = new Label(textContainer, SWT.NONE);
		lblConnectionTimeout.setText(Messages.IsonPropertyPage_lblConnectionTimeout_text);
		
		spinnerConnectionTimeOut = new ConnectionTimeoutSpinner(textContainer);
		spinnerConnectionTimeOut.setTimeout(projectProperties.connectionTimeout);	
		
		Label lblRequestTimeout = new Label(textContainer, SWT.NONE);
		lblRequestTimeout.setText(Messages.RequestTimeout);
		
		spinnerRequestTimeOut = new RequestTimeoutSpinner(textContainer);
		spinnerRequestTimeOut.setTimeout(projectProperties.requestTimeout);			
		
		
		// The button is added to the outer composite, so it sits below the two-column grid rather
		// than inside it.
		checkConnection = new Button(composite, SWT.NONE);
		checkConnection.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		checkConnection.setText(Messages.IsonPropertyPage_CheckConnectionLabel);
		checkConnection.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Built from the current field values, so unsaved edits are tested; the property
				// file is not read or written here, and no session id is copied from it, unlike in
				// performApply.
				ProjectProperties projectProperties = new ProjectProperties();
				projectProperties.url = urlText.getText();
				projectProperties.userName = userText.getText();
				projectProperties.password = passwordText.getText();
				projectProperties.connectionTimeout = spinnerConnectionTimeOut.getTimeout();
				projectProperties.requestTimeout = spinnerRequestTimeOut.getTimeout();
				ConnectionChecker job = new ConnectionChecker(projectName, projectProperties);
				IProgressService progressService = PlatformUI.getWorkbench().getProgressService();
				// The progress dialog on this page's shell is tied to the job before schedule
				// starts it.
				progressService.showInDialog(getShell(), job);
				job.schedule();
			}
		});
	}
	/**
	 * Builds the path section, a separator and the connection section in that order; the
	 * connection widgets exist only once this has returned.
	 */
	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL);
		data.grabExcessHorizontalSpace = true;
		composite.setLayoutData(data);
		
		addFirstSection(composite);
		addSeparator(composite);
		try {
			addSecondSection(composite);
		} catch (ProjectPropertyFileException e) {
			// createContents cannot declare the checked exception, so it is wrapped and page
			// creation fails.
			throw new RuntimeException(e);
		}
		
		return composite;
	}

	/**
	 * One-column grid that fills its cell in both directions; each section is placed inside one.
	 */
	private Composite createDefaultComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		composite.setLayout(layout);

		GridData data = new GridData();
		data.verticalAlignment = GridData.FILL;
		data.horizontalAlignment = GridData.FILL;
		composite.setLayoutData(data);

		return composite;
	}
	
	/**
	 * Only the base behaviour runs; the text fields and spinners keep their current values.
	 */
	protected void performDefaults() {
		super.performDefaults();
	}

	@Override
	protected void performApply() {
		
		// Every field except the session id comes from the widgets, so the file ends up holding
		// exactly what the page shows.
		ProjectProperties projectProperties = new ProjectProperties();
		projectProperties.url = urlText.getText();
		projectProperties.userName = userText.getText();
		projectProperties.password = passwordText.getText();
		projectProperties.connectionTimeout = spinnerConnectionTimeOut.getTimeout();
		projectProperties.requestTimeout = spinnerRequestTimeOut.getTimeout();
		// get project name from path string
		String projectName = ((IResource) getElement()).getFullPath().toString().substring(1);
		
		try {
			// store project properties to property file
			if(ProjectPropertyFile.exists(projectName)) {
				// Keeps the stored session id, whose locks the next connection takes over.
				projectProperties.sessionId = ProjectPropertyFile.getExisting(projectName).getSessionId();
				ProjectPropertyFile.getExisting(projectName).setProjectProperties(projectProperties);
			} else {
				// Without an existing file a new one is created from the widget values alone, with
				// no session id copied.
				ProjectPropertyFile.createNew(projectName, projectProperties);
			}
			// The base apply is not called: it calls performOk, which calls this method again. On
			// failure the error is logged and shown.
		} catch (ProjectPropertyFileException e) {
            // The values stay in the fields, so the user can correct them and apply again.
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		    IsonDialogs.showException(e);
		}
	}

	/**
	 * Writes the current values to the property file through performApply.
	 */
	public boolean performOk() {
		// Returns true in every case; a failed write is reported by the error dialog from
		// performApply rather than by keeping the page open.
		performApply();
		return true;
	}

}
