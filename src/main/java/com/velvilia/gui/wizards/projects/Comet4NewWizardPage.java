/*
 * Builds the single page of the new-project wizard and validates it on every edit. createControl
 * lays out a four-column grid of inputs. Modify listeners on the text fields call dialogChanged,
 * which sets an error message and marks the page complete only when every check passes. Editing
 * the project name also regenerates the read-only location under the workspace root, and changing
 * the protocol swaps the port while the port still holds the previous protocol's value. The wizard
 * reads the results through the public getters and writes the server version back through
 * setServerVersion.
 */
package com.velvilia.gui.wizards.projects;

import com.velvilia.constants.ConnectionProtocol;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.combobox.ConnectionProtocolCombo;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.gui.widgets.timeout.ConnectionTimeoutSpinner;
import com.velvilia.gui.widgets.timeout.RequestTimeoutSpinner;
import com.velvilia.gui.widgets.timeout.TimeoutSpinner;
import com.velvilia.projectproperties.Timeout;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * The "New" wizard page collects the project name, the server connection
 * settings and the timeouts for the new project.
 */

public class Comet4NewWizardPage extends WizardPage {
	
	private static final String DEFAULT_IP_ADDRESS = "127.0.0.1"; //$NON-NLS-1$
	private static final String DEFAULT_USER = "admin"; //$NON-NLS-1$
			
	/**
	 * Matches one decimal octet from 0 to 255: 250 to 255, 200 to 249, or one to three digits
	 * starting with 0 or 1.
	 */
	private static final String IP_ADDRES_OCTET_REGEX = "(?:25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)";
	private static final String IP_ADDRESS_REGEX = "(?:25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(?:\\.(?:25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}";
	
	/**
	 * Matches one host label that starts and ends with a letter or digit, is at most 63 characters
	 * long, and is not a run of digits followed by a dot.
	 */
	private static final String HOST_NAME_REGEX = "(?!\\d+\\.)(?:[a-zA-Z0-9](?:[a-zA-Z0-9-_]{0,60}(?:[-_][a-zA-Z0-9]|[a-zA-Z0-9]{1,2}))?)";
	/**
	 * Two or three lowercase letters.
	 */
	private static final String TOP_LEVEL_REGEX = "[a-z]{2,3}";
	/**
	 * Dotted labels in which the last label must not be all digits. "1234" alone is rejected,
	 * while "server" or "build.local" pass.
	 */
	private static final String DOMAIN_ADRESS_REGEX = "(?:(?!\\d+\\.)(?:[a-zA-Z0-9](?:[a-zA-Z0-9-_]{0,60}(?:[-_][a-zA-Z0-9]|[a-zA-Z0-9]{1,2}))?)\\.)*(?!\\d+$)(?!\\d+\\.)(?:[a-zA-Z0-9](?:[a-zA-Z0-9-_]{0,60}(?:[-_][a-zA-Z0-9]|[a-zA-Z0-9]{1,2}))?)";
	/**
	 * One or more labels each followed by a dot, then two or three lowercase letters and an
	 * optional trailing dot, for example "host.ab.".
	 */
	private static final String DOMAIN_ADRESS_TOP_LEVEL_REGEX = "(?:(?!\\d+\\.)(?:[a-zA-Z0-9](?:[a-zA-Z0-9-_]{0,60}(?:[-_][a-zA-Z0-9]|[a-zA-Z0-9]{1,2}))?)\\.)+[a-z]{2,3}\\.?";

	private static final String NETWORK_ADRESS_REGEX = "(?:25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(?:\\.(?:25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}|(?:(?!\\d+\\.)(?:[a-zA-Z0-9](?:[a-zA-Z0-9-_]{0,60}(?:[-_][a-zA-Z0-9]|[a-zA-Z0-9]{1,2}))?)\\.)*(?!\\d+$)(?!\\d+\\.)(?:[a-zA-Z0-9](?:[a-zA-Z0-9-_]{0,60}(?:[-_][a-zA-Z0-9]|[a-zA-Z0-9]{1,2}))?)|(?:(?!\\d+\\.)(?:[a-zA-Z0-9](?:[a-zA-Z0-9-_]{0,60}(?:[-_][a-zA-Z0-9]|[a-zA-Z0-9]{1,2}))?)\\.)+[a-z]{2,3}\\.?";
	private static final Pattern NETWORK_ADRESS_PATTERN = Pattern.compile(NETWORK_ADRESS_REGEX);
	
	/**
	 * The protocol the combo starts with; its port seeds the port spinner.
	 */
	private static final ConnectionProtocol DEFAULT_CONNECTION_PROTOCOL = ConnectionProtocol.HTTPS;				

	private SafetyText projectText;
	private SafetyText locationText;
	private ISelection selection;
	private SafetyText addressText;	
	private Spinner spinnerPort;
	private ConnectionProtocolCombo comboProtocol;
	private SafetyText userText;
	private SafetyText passwordText;	

	private TimeoutSpinner spinnerConnectionTimeOut;
	private TimeoutSpinner spinnerRequestTimeOut;
	
	private Text txtClientVersion;
	private Text txtServerVersion;
	
	/**
	 * The protocol whose port was last applied to the spinner; updatePortByProtocol compares the
	 * spinner against it.
	 */
	private ConnectionProtocol previousConnectionProtocol=DEFAULT_CONNECTION_PROTOCOL;
	
	/**
	 * Constructor for Comet4NewWizardPage.
	 * 
	 * @param selection
	 */
	
	public Comet4NewWizardPage(ISelection selection) {
		// The page is given an empty name; title and description carry the visible text.
		super(""); //$NON-NLS-1$
		setTitle(Messages.Comet4NewWizardPage_Title);
		setDescription(Messages.Comet4NewWizardPage_Description);
		this.selection = selection;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		// Most rows are a label plus a field spanning three cells; the port and protocol row packs
		// two label-field pairs into the four columns.
		layout.numColumns = 4;
		layout.verticalSpacing = 9;
		Label lblProject = new Label(container, SWT.NULL);
		lblProject.setText("&" + Messages.Comet4NewWizardPage_LblProject);
		projectText = new SafetyText(container, SWT.BORDER | SWT.SINGLE);		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		projectText.setLayoutData(gd);
		// Every edit of the name regenerates the location, which fires the location listener, and
		// then revalidates.
		projectText.addModifyListener(e -> {
			generateLocation();
			dialogChanged();
		});
		
		Label lblLocation = new Label(container, SWT.NULL);
		lblLocation.setText("&" + Messages.Comet4NewWizardPage_LblLocation);
		locationText = new SafetyText(container, SWT.BORDER | SWT.SINGLE);
		// Disabled because the location is derived only from the project name.
		locationText.setEnabled(false);
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		gd1.horizontalSpan = 3;
		locationText.setLayoutData(gd1);
		locationText.addModifyListener(e -> {
			dialogChanged();			
		});
		
		
		Label lblAddress = new Label(container, SWT.NULL);
		lblAddress.setText("&" + Messages.Comet4NewWizardPage_LblAddress);
		addressText = new SafetyText(container, SWT.BORDER | SWT.SINGLE);		
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		gd2.horizontalSpan = 3;
		addressText.setLayoutData(gd2);
		addressText.addModifyListener(e -> dialogChanged());
		
		
		Label lblPort = new Label(container, SWT.NULL);
		lblPort.setText(Messages.Comet4NewWizardPage_lblPort_text);
		
		spinnerPort = new Spinner(container, SWT.BORDER);
		// Limits the port to 65535.
		spinnerPort.setMaximum(65535);
		spinnerPort.setSelection(DEFAULT_CONNECTION_PROTOCOL.port);
		
		Label lblProtocol = new Label(container, SWT.NONE);
		lblProtocol.setText(Messages.Comet4NewWizardPage_lblProtocol_text);

		comboProtocol = new ConnectionProtocolCombo(container);
		comboProtocol.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboProtocol.setValue(DEFAULT_CONNECTION_PROTOCOL);
				
		// Only a selection event on the combo re-evaluates the port.
		comboProtocol.addSelectionListener(SelectionListener.widgetSelectedAdapter(e->updatePortByProtocol()));
		
							
		Label lblUser = new Label(container, SWT.NULL);
		lblUser.setText("&" + Messages.Comet4NewWizardPage_LblUser);
		userText = new SafetyText(container, SWT.BORDER | SWT.SINGLE);
		
		GridData gd3 = new GridData(GridData.FILL_HORIZONTAL);
		gd3.horizontalSpan = 3;
		userText.setLayoutData(gd3);
		userText.addModifyListener(e -> {
			dialogChanged();
		});
		
		Label lblPassword = new Label(container, SWT.NULL);
		lblPassword.setText("&" + Messages.Comet4NewWizardPage_LblPassword);
		
		passwordText = new SafetyText(container, SWT.BORDER | SWT.SINGLE);
		
		GridData gd4 = new GridData(GridData.FILL_HORIZONTAL);
		gd4.horizontalSpan = 3;
		passwordText.setLayoutData(gd4);
		passwordText.setEchoChar('*');
		passwordText.addModifyListener(e -> dialogChanged());	
		
		
		// initialize fills fields after the listeners are attached. The explicit dialogChanged
		// then sets the initial status, which stays incomplete because the password starts empty.
		initialize();
		dialogChanged();
		// The widgets created after setControl still appear, because they use the same container
		// as parent.
		setControl(container);
		
		Label lblConnectionTimeout = new Label(container, SWT.NONE);
		lblConnectionTimeout
				.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblConnectionTimeout.setText(Messages.Comet4NewWizardPage_lblConnectionTimeout_text);

		spinnerConnectionTimeOut = new ConnectionTimeoutSpinner(container);
		spinnerConnectionTimeOut.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
														

		Label lblRequestTimeout = new Label(container, SWT.NONE);
		lblRequestTimeout.setText(Messages.RequestTimeout);

		spinnerRequestTimeOut = new RequestTimeoutSpinner(container);
		
		// Two empty labels fill the rest of the request-timeout row, so the version row starts in
		// the first column.
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		Label lblClientVersion = new Label(container, SWT.NONE);
		lblClientVersion.setText(Messages.ClientVersion);

		txtClientVersion = new Text(container, SWT.BORDER);
		txtClientVersion.setEditable(false);
		
		txtClientVersion.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtClientVersion.setText("9");

		Label lblServerVersion = new Label(container, SWT.NONE);
		lblServerVersion.setText(Messages.ServerVersion);

		// Read-only; filled by setServerVersion after the wizard finishes.
		txtServerVersion = new Text(container, SWT.BORDER);
		txtServerVersion.setEditable(false);
		txtServerVersion.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
	}

	/**
	 * Tests if the current workbench selection is a suitable container to use
	 * and fills in the default address and user.
	 */
	
	private void initialize() {
		// Prefills only from a one-element structured selection of a resource; a file is replaced
		// by its parent container, whose full workspace path becomes the project name.
		if (selection != null && !selection.isEmpty()
				&& selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			if (ssel.size() > 1)
				return;
			Object obj = ssel.getFirstElement();
			if (obj instanceof IResource) {
				IContainer container;
				if (obj instanceof IContainer)
					container = (IContainer) obj;
				else
					container = ((IResource) obj).getParent();
				projectText.setText(container.getFullPath().toString());
			}
		}
		// The address and user defaults are applied whatever the selection is.
		addressText.setText(DEFAULT_IP_ADDRESS);
		userText.setText(DEFAULT_USER);
	}

	private void generateLocation(){
		String _locationText;
		// An empty name gives the workspace root location itself. Otherwise the name is appended
		// after a separator, so "demo" gives "<root>/demo" on a Unix-like system.
		if (projectText.getText().isEmpty()){
			_locationText = ResourcesPlugin.getWorkspace().getRoot()
					.getLocation().toOSString();
		}else{
			_locationText = ResourcesPlugin.getWorkspace().getRoot()
					.getLocation()
					.addTrailingSeparator().toOSString()+projectText.getText();
		}
		locationText.setText(_locationText);
	}
	
	private void updatePortByProtocol(){
		ConnectionProtocol conectionProtocol = comboProtocol.getValue().get();
		// The port follows the protocol only while it still equals the previous protocol's port,
		// so a port the user typed is kept. The previous protocol is updated in both cases.
		if (spinnerPort.getSelection()==previousConnectionProtocol.port){
			spinnerPort.setSelection(conectionProtocol.port);
		}
		previousConnectionProtocol = conectionProtocol;
	}
	
	/**
	 * Validates the page input and updates the error status.
	 */

	private void dialogChanged() {
		
		// Checks run in this order and the first failure's message wins; only when all pass is the
		// status cleared.
		if (getProjectName().length() == 0) {
			updateStatus(Messages.Comet4NewWizardPage_NoProjectName);
			return;
		}		
		if (getAddress().length() == 0 ) {
			updateStatus(Messages.Comet4NewWizardPage_NoURL);
			return;
		}
		// matches() requires the whole address text to fit the pattern, not just a part of it.
		Matcher networkAdressMatcher = NETWORK_ADRESS_PATTERN.matcher(getAddress());
		if ( !networkAdressMatcher.matches()){
			updateStatus("Its not valid adress");
			return;
		}
		if ( getPort().length() == 0 ) {
			updateStatus("Port must be specified.");
			return;
		}
		if (getUser().length() == 0) {
			updateStatus(Messages.Comet4NewWizardPage_NoUserName);
			return;
		}
		if (getPassword().length() == 0) {
			updateStatus(Messages.Comet4NewWizardPage_NoPassword);
			return;
		}
		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// A null message both clears the error and marks the page complete; any message marks it
		// incomplete.
		setPageComplete(message == null);
	}

	public String getProjectName() {
		return projectText.getText();
	}
	
	private String getAddress(){
		return addressText.getText();
	}
	
	private String getPort(){
		return spinnerPort.getText();
	}
	
	public String getURL(){
		// Built from the combo's scheme, the address and the spinner text. For example, address
		// "host" and port 8080 give the scheme followed by "://host:8080/".
		return comboProtocol.getScheme()+"://"+addressText.getText()+":"+spinnerPort.getText()+"/";
	}	
	
	public String getUser(){
		return userText.getText();
	}
	
	public String getPassword(){
		return passwordText.getText();
	}
	
	public String getLocation(){
		return locationText.getText();
	}
	
	public Timeout getConnectionTimeout() {
		return spinnerConnectionTimeOut.getTimeout();
	}

	public Timeout getRequestTimeout() {
		return spinnerRequestTimeOut.getTimeout();
	}
	
	public void setServerVersion(Integer version) {
		
		// null clears the field; otherwise the number is shown as text.
		if (version == null) {
			txtServerVersion.setText(""); //$NON-NLS-1$
		} else {
			txtServerVersion.setText("" + version); //$NON-NLS-1$
		}
	}
	
	public ConnectionProtocol getProtocol(){
		return comboProtocol.getValue().get();
	}
	
}
