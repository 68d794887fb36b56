/*
 * Form page of the new-user wizard that gathers login, names, e-mail, expiry date, password and
 * two checkboxes, and decides whether Finish may be pressed. When the page is built it fetches the
 * project's existing users once. Every text field calls validate on each change; validate checks
 * the fields in a fixed order and sets the error message and page completion. NewUserWizard reads
 * the entered values through the getters when the user presses Finish.
 */
package com.velvilia.gui.wizards.user;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.entityeditor.tabs.CalendarShell;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.usermanager.PubServerUser;
import com.velvilia.pubserver.util.PubServerUtils;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.Regexes;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverGetters;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * WizardPage that displays fields of {@link NewUserWizard}
 * 
 *
 */
public class NewUserWizardDataPage extends WizardPage {

	static final Logger				logger				= LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	private SafetyText				textPassword;
	private SafetyText				textLoginName;
	private SafetyText				textFirstName;
	private SafetyText				textLastName;
	private SafetyText				textemail;
	private SafetyText				textExpiryDate;
	private Button					checkActive;
	private Button					openEditorBtn;
	private Button					buttonChangeDate;
	private final IsonInfo			isonInfo;

	/**
	 * Fetched once, in the constructor, for the duplicate-login check. The list is empty when the
	 * server could not be queried, and then the duplicate check never fires.
	 */
	private final List<PubServerUser>	existingUsers;

	/**
	 * Create the wizard page.
	 */
	protected NewUserWizardDataPage(IsonInfo isonInfo) {
		super("");
		this.isonInfo = isonInfo;
		// Runs during construction, so the server round trip happens when the wizard adds its
		// pages, before the page is shown.
		existingUsers = getExistingUsers(isonInfo);
		setTitle("Create new User");
		setDescription("Describe simple information of User");
	}

	/**
	 * Returns the project's users, or an empty list on failure. If the API cannot be built, the
	 * error is only logged. A failure during the query itself is also shown in a dialog.
	 */
	private List<PubServerUser> getExistingUsers(IsonInfo isonInfo) {
		CometServer4Api cometServer4Api;
		try {
			cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e1) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			return new LinkedList<>();
		}
		try {
			return PubserverGetters.getPubServerUsers(cometServer4Api, isonInfo.getEclipseProjectName());
		} catch (IsonClientNotConnectedException | WebServiceFaultException | DocumentManagerException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return new LinkedList<>();
		}
	}

	/**
	 * Create contents of the wizard.
	 * 
	 * @param parent
	 */
	@Override
	public void createControl(Composite parent) {
		{
			{
				Composite mainComposite = new Composite(parent, SWT.NONE);

				// Registers the root composite as this page's control; the wizard displays
				// whatever is set here.
				setControl(mainComposite);
				{
					{
						GridLayout glMainComposite = new GridLayout(1, true);
						glMainComposite.marginWidth = 0;
						mainComposite.setLayout(glMainComposite);
					}
					mainComposite
							.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, Boolean.TRUE.booleanValue(), Boolean.TRUE.booleanValue()));
				}
				{
					// Each field sits in its own one-column composite, so its label is stacked
					// above its text box.
					Composite compositeName = new Composite(mainComposite, SWT.FILL);
					compositeName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
					{
						GridLayout glCompositeName = new GridLayout(1, false);
						compositeName.setLayout(glCompositeName);
					}
					{
						Label lblName = new Label(compositeName, SWT.NONE);
						lblName.setBounds(0, 0, 55, 15);
						lblName.setText("Login*");
					}
					{
						textLoginName = new SafetyText(compositeName, SWT.BORDER);
						textLoginName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
						// Every text field revalidates on each change, so the error message and
						// page completion follow the form as the user types.
						textLoginName.addModifyListener(new ModifyListener() {
							@Override
							public void modifyText(ModifyEvent event) {
								validate();
							}
						});
					}

				}

				{
					Composite compositeFirstName = new Composite(mainComposite, SWT.NONE);
					compositeFirstName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
					{
						GridLayout glCompositeFirstName = new GridLayout(1, false);
						compositeFirstName.setLayout(glCompositeFirstName);
					}
					{
						Label lblFirstName = new Label(compositeFirstName, SWT.NONE);
						lblFirstName.setBounds(0, 0, 55, 15);
						lblFirstName.setText("First Name*");
					}
					{
						textFirstName = new SafetyText(compositeFirstName, SWT.BORDER);
						textFirstName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
						textFirstName.addModifyListener(new ModifyListener() {

							@Override
							public void modifyText(ModifyEvent arg0) {
								validate();

							}
						});
					}
				}
				{
					Composite compositeLastName = new Composite(mainComposite, SWT.NONE);
					compositeLastName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
					{
						GridLayout glCompositeLastName = new GridLayout(1, false);
						compositeLastName.setLayout(glCompositeLastName);
					}
					{
						Label lblLastname = new Label(compositeLastName, SWT.NONE);
						lblLastname.setBounds(0, 0, 55, 15);
						lblLastname.setText("Last Name*");
					}
					{
						textLastName = new SafetyText(compositeLastName, SWT.BORDER);
						textLastName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
						textLastName.addModifyListener(new ModifyListener() {

							@Override
							public void modifyText(ModifyEvent arg0) {
								validate();

							}
						});
					}
				}
				{
					Composite compositeEmail = new Composite(mainComposite, SWT.NONE);
					compositeEmail.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
					{
						GridLayout glCompositeEmail = new GridLayout(1, false);
						compositeEmail.setLayout(glCompositeEmail);
					}
					{
						Label lblemail = new Label(compositeEmail, SWT.NONE);
						lblemail.setBounds(0, 0, 55, 15);
						lblemail.setText("E-mail*");
					}
					{
						textemail = new SafetyText(compositeEmail, SWT.BORDER);
						textemail.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
						textemail.addModifyListener(new ModifyListener() {

							@Override
							public void modifyText(ModifyEvent arg0) {
								validate();

							}
						});
					}
				}
				{
					Composite compositeExpiry = new Composite(mainComposite, SWT.NONE);
					compositeExpiry.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
					{
						GridLayout glCompositeExpiry = new GridLayout(1, false);
						compositeExpiry.setLayout(glCompositeExpiry);
					}
					{
						Label lblExpiry = new Label(compositeExpiry, SWT.NONE);
						lblExpiry.setBounds(0, 0, 55, 15);
						lblExpiry.setText("Expiry Date*");
					}
					{
						Composite compositeExIn = new Composite(compositeExpiry, SWT.NONE);
						compositeExIn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
						{
							GridLayout glCompositeExIn = new GridLayout(2, false);
							glCompositeExIn.marginHeight = 0;
							glCompositeExIn.marginWidth = 0;
							compositeExIn.setLayout(glCompositeExIn);
						}
						{

							// Read-only, so the date cannot be typed; it is changed through the
							// dialog opened by the button next to it.
							textExpiryDate = new SafetyText(compositeExIn, SWT.BORDER | SWT.READ_ONLY);
							textExpiryDate.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
							long expiryDate = 4070908800000L; // 1 January 2099 00:00 UTC
							// The default is set before the modify listener is attached, so
							// filling it does not run validate while the rest of the form is still
							// empty.
							textExpiryDate.setText(PubServerUtils.formatDateTime(new Date(expiryDate)));
							textExpiryDate.addModifyListener(new ModifyListener() {

								@Override
								public void modifyText(ModifyEvent arg0) {
									validate();

								}
							});
						}
						{
							buttonChangeDate = new Button(compositeExIn, SWT.CENTER);
							buttonChangeDate.setText("...");
							buttonChangeDate.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));
							buttonChangeDate.addSelectionListener(new SelectionAdapter() {
								@Override
								public void widgetSelected(SelectionEvent e) {
									// CalendarShell receives the expiry text widget itself. If it
									// sets that widget's text, the modify listener above
									// revalidates the page.
									Shell dialogShell = new CalendarShell(EclipseGetters.getShell(), textExpiryDate);
									dialogShell.open();

									super.widgetSelected(e);
								}
							});
						}
					}
				}
				{
					Composite compositePassword = new Composite(mainComposite, SWT.FILL);
					compositePassword.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
					{
						GridLayout glCompositePassword = new GridLayout(1, false);
						compositePassword.setLayout(glCompositePassword);
					}
					{
						Label lblPassword = new Label(compositePassword, SWT.LEFT);
						lblPassword.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
						lblPassword.setText(Messages.NewUserWizardPage_lblPassword_text + "*");
					}
					{
						textPassword = new SafetyText(compositePassword, SWT.BORDER | SWT.PASSWORD);
						textPassword.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
						textPassword.addModifyListener(new ModifyListener() {
							@Override
							public void modifyText(ModifyEvent event) {
								validate();
							}
						});
					}

				}
				{
					// The checkboxes have no listeners: their state never affects validity and is
					// only read on Finish. Active starts ticked.
					checkActive = new Button(mainComposite, SWT.CHECK);
					GridData gdCheckActive = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
					gdCheckActive.horizontalIndent = 5;
					checkActive.setLayoutData(gdCheckActive);
					checkActive.setText("Active");
					checkActive.setSelection(Boolean.TRUE);
				}
				{
					openEditorBtn = new Button(mainComposite, SWT.CHECK);
					GridData gdOpenEditorBtn = new GridData(SWT.LEFT, SWT.BOTTOM, false, true, 1, 1);
					gdOpenEditorBtn.horizontalIndent = 5;
					openEditorBtn.setLayoutData(gdOpenEditorBtn);
					openEditorBtn.setText(Messages.OpenInEditor);
					openEditorBtn.setSelection(Boolean.FALSE);
				}
			}
		}

		// Starts incomplete so that Finish stays disabled until validate first passes. The wizard
		// enables Finish only when every page reports complete.
		setPageComplete(false);

	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, showing its message and
	 * marking the page incomplete. For example, with both login and e-mail empty, only the login
	 * error is shown. The page becomes complete only when every check passes.
	 */
	private void validate() {
		String loginName = textLoginName.getText();
		// The duplicate test runs before the empty test and uses exact, case-sensitive equality,
		// so Admin does not clash with admin.
		for (PubServerUser existingUser : existingUsers) {
			if (existingUser.getLoginName().equals(loginName)) {
				setErrorMessage("User with this login already exists!");
				setPageComplete(false);
				return;
			}
		}

		if (loginName.isEmpty()) {
			setErrorMessage("Login: cannot be empty!");
			setPageComplete(false);
			return;
		}
		String firstName = textFirstName.getText();
		if (firstName.isEmpty()) {
			setErrorMessage("First name: cannot be empty!");
			setPageComplete(false);
			return;
		}
		String lastName = textLastName.getText();
		if (lastName.isEmpty()) {
			setErrorMessage("Last name: cannot be empty!");
			setPageComplete(false);
			return;
		}
		String email = textemail.getText();
		if (email.isEmpty()) {
			setErrorMessage("E-mail: cannot be empty!");
			setPageComplete(false);
			return;
		}
		// matches() tests the whole string, so the entire e-mail must fit Regexes.E_MAIL; a match
		// on part of it is not enough.
		if (!Regexes.E_MAIL.matcher(email).matches()) {
			setErrorMessage("E-mail: must contain a valid e-mail address!");
			setPageComplete(false);
			return;
		}

		// Only emptiness is tested. The text reaches the server unchanged through getExpiryDate.
		String expiryDate = textExpiryDate.getText();
		if (expiryDate.isEmpty()) {
			setErrorMessage("Expire date: cannot be empty!");
			setPageComplete(false);
			return;
		}
		// TODO: Check if is in fromat

		String password = textPassword.getText();
		if (password.isEmpty()) {
			setErrorMessage("Password: cannot be empty!");
			setPageComplete(false);
			return;
		}

		// valid all right
		setPageComplete(true);
		// A null message removes the last error from the page header.
		this.setErrorMessage(null);
	}

	/**
	 * @return the firstname used to create * @return {@link NewUserWizard}
	 */

	public String getFirstName() {
		// These getters read the widgets directly, so they only work after createControl has run
		// and while the widgets exist. NewUserWizard calls them from performFinish.
		return textFirstName.getText();
	}

	/**
	 * @return the lastname used to create * @return {@link NewUserWizard}
	 */

	public String getlastName() {
		return textLastName.getText();
	}

	/**
	 * @return the loginname used to create * @return {@link NewUserWizard}
	 */

	public String getLogin() {
		return textLoginName.getText();
	}

	/**
	 * @return the email used to create * @return {@link NewUserWizard}
	 */

	public String getEmail() {
		return textemail.getText();
	}

	/**
	 * @return the expirydate used to create * @return {@link NewUserWizard}
	 */

	public String getExpiryDate() {
		// Returned as the raw text of the field, not parsed into a date.
		String expiryDate = textExpiryDate.getText();
		return expiryDate;
	}

	/**
	 * @return the active value (checked box) * @return {@link NewUserWizard}
	 */

	public boolean isActive() {
		return checkActive.getSelection();
	}

	/**
	 * @return true if the entity was selected to be opened in the new Editor
	 */

	public boolean openInEditor() {
		// Unticked by default, so the new user opens in UserEditor only when the box is ticked.
		return openEditorBtn.getSelection();
	}

	/**
	 * @return the password used to create * @return {@link NewUserWizard}
	 */

	public String getPassword() {
		// Plain text as typed; NewUserWizard encrypts it before sending.
		return textPassword.getText();
	}

}
