/*
 * Builds an SWT form that shows one PubServerUser and writes the user's edits back into that same
 * object when the editor saves. The constructor stores the user and reads the project property
 * file to decide whether the project's user name is "admin". It then calls createControl, which
 * builds one labelled field per attribute, copies the user's values in through fillData, and
 * applies the editable state. changeEditable switches the text fields with the editor's editable
 * flag, but the Active checkbox and the expiry-date button also need the admin flag. onSaveChanges
 * copies the editable fields, a new password hash and the parsed expiry date back into the user.
 */
package com.velvilia.gui.editors.usereditor;

import com.velvilia.constants.IsonConstants;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.entityeditor.tabs.CalendarShell;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.plugin.authentication.UserManagerUtils;
import com.velvilia.pubserver.usermanager.PubServerUser;
import com.velvilia.utils.eclipse.EclipseGetters;

import java.lang.invoke.MethodHandles;
import java.text.DateFormat;
import java.text.ParseException;

import org.eclipse.swt.SWT;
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
 * User view parts class.
 * 
 */
public class UserEditorComposite extends ChangeableComposite {
  /**
   * a private Logger.
   */
  static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  /**
   * User shown in this editor.
   */
  private final PubServerUser user;

  /**
   * True if the project's configured user name is "admin".
   */
  private final boolean currentUserIsAdmin;

  /**
   * The ID field.
   */
  private SafetyText textID;
  private SafetyText textLoginName;
  private SafetyText textFirstName;
  private SafetyText textLastName;
  private SafetyText textemail;
  private SafetyText textPassword;
  private SafetyText textCreateDate;
  private SafetyText textExpiryDate;
  private Button checkActive;
  private Button buttonChangeDate;

  /**
   * Create the composite for the user editor.
   * 
   * @param parent
   *          the parent composite ui element.
   * @param style
   *          the SWT style parameters.
   * @param user
   *          the User object that shall be viewed/modified by this {@link UserEditorComposite}.
   * @param eclipseprojectname
   *          the current ison4e project name
   * @throws ProjectPropertyFileException
   *           can not access the project property file
   */
  public UserEditorComposite(final Composite parent, final int style, final PubServerUser user, final String eclipseprojectname) throws ProjectPropertyFileException {
    super(parent, style);
    this.user = user;
    // The admin flag is fixed here for the composite's lifetime and is read only by
    // changeEditable, where it gates the Active checkbox and the expiry-date button.
    this.currentUserIsAdmin = ProjectPropertyFile.getExisting(eclipseprojectname).getUsername().equals("admin");

    // createControl must run after user and currentUserIsAdmin are assigned, because fillData
    // reads the user and the editable handling reads the flag.
    createControl();
  }

  /**
   * Create the parts of this composite.
   * 
   * @wbp.parser.entryPoint
   */
  private void createControl() {
    // A single-column grid stacks one child composite per field vertically, and each child stacks
    // its label above its input.
    setLayout(new GridLayout(1, false));

    Composite compositeID = new Composite(this, SWT.FILL);
    compositeID.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
    compositeID.setLayout(new GridLayout(1, false));

    Label lblID = new Label(compositeID, SWT.LEFT);
    lblID.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
    lblID.setText("Identifier");

    // ID and login name are read-only and get no modify listener, and onSaveChanges never copies
    // them back, so they can't be changed from this form.
    textID = new SafetyText(compositeID, SWT.READ_ONLY | SWT.BORDER);
    textID.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

    Composite compositeName = new Composite(this, SWT.FILL);
    compositeName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    GridLayout glCompositeName = new GridLayout(1, false);
    compositeName.setLayout(glCompositeName);

    Label lblName = new Label(compositeName, SWT.NONE);
    lblName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    lblName.setBounds(0, 0, 55, 15);
    lblName.setText("Login");

    textLoginName = new SafetyText(compositeName, SWT.READ_ONLY | SWT.BORDER);
    textLoginName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

    Composite compositeFirstName = new Composite(this, SWT.NONE);
    compositeFirstName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    compositeFirstName.setLayout(new GridLayout(1, false));

    Label lblFirstName = new Label(compositeFirstName, SWT.NONE);
    lblFirstName.setBounds(0, 0, 55, 15);
    lblFirstName.setText("First Name");

    textFirstName = new SafetyText(compositeFirstName, SWT.BORDER);
    textFirstName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    // Only the fields that get a ChangeModifyAdapter report typing to the change tracking; the ID
    // and login name fields have none.
    textFirstName.addModifyListener(new ChangeModifyAdapter());

    Composite compositeLastName = new Composite(this, SWT.NONE);
    compositeLastName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    compositeLastName.setLayout(new GridLayout(1, false));

    Label lblLastname = new Label(compositeLastName, SWT.NONE);
    lblLastname.setBounds(0, 0, 55, 15);
    lblLastname.setText("Last Name");

    textLastName = new SafetyText(compositeLastName, SWT.BORDER);
    textLastName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    textLastName.addModifyListener(new ChangeModifyAdapter());

    Composite compositeEmail = new Composite(this, SWT.NONE);
    compositeEmail.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    compositeEmail.setLayout(new GridLayout(1, false));

    Label lblemail = new Label(compositeEmail, SWT.NONE);
    lblemail.setBounds(0, 0, 55, 15);
    lblemail.setText("E-mail");

    textemail = new SafetyText(compositeEmail, SWT.BORDER);
    textemail.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    textemail.addModifyListener(new ChangeModifyAdapter());

    /**
     * Password.
     */
    Composite compositePassword = new Composite(this, SWT.NONE);
    compositePassword.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    compositePassword.setLayout(new GridLayout(1, false));

    Label lblPassword = new Label(compositePassword, SWT.NONE);
    lblPassword.setBounds(0, 0, 55, 15);
    lblPassword.setText("New Password");

    // The PASSWORD style masks the input, and fillData never fills this field, so it starts empty.
    // An empty value at save time means the stored hash is kept.
    textPassword = new SafetyText(compositePassword, SWT.BORDER | SWT.PASSWORD);
    textPassword.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    textPassword.addModifyListener(new ChangeModifyAdapter());

    /**
     * Create Date = Created On.
     */
    Composite compositeCreated = new Composite(this, SWT.NONE);
    compositeCreated.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    compositeCreated.setLayout(new GridLayout(1, false));

    Label lblCreated = new Label(compositeCreated, SWT.NONE);
    lblCreated.setBounds(0, 0, 55, 15);
    lblCreated.setText("Created On");

    // Read-only like the ID; the creation date is shown but never written back on save.
    textCreateDate = new SafetyText(compositeCreated, SWT.READ_ONLY | SWT.BORDER);
    textCreateDate.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    textCreateDate.addModifyListener(new ChangeModifyAdapter());

    /**
     * Expiration = Expiry Date.
     */
    Composite compositeExpiry = new Composite(this, SWT.NONE);
    compositeExpiry.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
    compositeExpiry.setLayout(new GridLayout(1, false));

    Label lblExpiry = new Label(compositeExpiry, SWT.NONE);
    lblExpiry.setBounds(0, 0, 55, 15);
    lblExpiry.setText("Expiry Date");

    Composite expIn = new Composite(compositeExpiry, SWT.NONE);
    expIn.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    // Two columns put the expiry text and its button on one row. A zero marginWidth removes the
    // inner composite's horizontal margin, which would otherwise add to the outer composite's
    // margin.
    GridLayout glExpIn = new GridLayout(2, false);
    glExpIn.marginWidth = 0;
    expIn.setLayout(glExpIn);

    textExpiryDate = new SafetyText(expIn, SWT.READ_ONLY | SWT.BORDER);
    GridData gdTextExpiryDate = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
    gdTextExpiryDate.widthHint = 326;
    textExpiryDate.setLayoutData(gdTextExpiryDate);
    textExpiryDate.addModifyListener(new ChangeModifyAdapter());

    buttonChangeDate = new Button(expIn, SWT.CENTER);
    buttonChangeDate.setText(Messages.ConnectorEntityComposite_buttonCallendar_text);
    buttonChangeDate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    buttonChangeDate.addSelectionListener(new ChangeSelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        // The calendar dialog is handed the expiry text field itself. The field is read-only, so
        // this dialog is the only way given here to change the expiry date.
        Shell dialogShell = new CalendarShell(EclipseGetters.getShell(), textExpiryDate);
        dialogShell.open();
        // Calls ChangeSelectionAdapter's own handling after the dialog has been opened.
        super.widgetSelected(e);
      }
    });

    checkActive = new Button(this, SWT.CHECK);
    GridData gdCheckActive = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gdCheckActive.horizontalIndent = 5;
    checkActive.setLayoutData(gdCheckActive);
    checkActive.setText("Active");
    checkActive.addSelectionListener(new CheckActiveSelection());

    // Fields are filled before enableMarkChanged is called, so the setText calls in fillData
    // happen before change marking is switched on.
    fillData();
    setEditable(this.isEditable());
    setEnabled(true);
    this.enableMarkChanged(this.isEditable());
  }

  /**
   * Fill the values of the user to the GUI.
   */
  private void fillData() {
    textID.setText(user.getIdentifier());

    textFirstName.setText(user.getFirstName());
    // Only the last name is replaced by an empty string when null; the other getters' results go
    // straight to setText.
    textLastName.setText(user.getLastName() != null ? user.getLastName() : "");
    textLoginName.setText(user.getLoginName());
    textemail.setText(user.getEmail());

    // The same DateFormat is used in onSaveChanges, so the expiry text shown here is in the format
    // that save parses back.
    DateFormat df = IsonConstants.getDataFormat();

    textCreateDate.setText(df.format(user.getCreated()));
    // Without an expiry date the field stays empty. On save, DateFormat.parse of an empty string
    // throws ParseException, so the user's expiry date is left unchanged.
    if (user.getExpiryDate() != null) {
      textExpiryDate.setText(df.format(user.getExpiryDate()));
    }

    checkActive.setSelection(user.isActive());
  }

  /**
   * The empty override means no subclass check runs when this composite is created.
   */
  protected void checkSubclass() {
    // no checks to do.
  }

  @Override
  protected boolean onSaveChanges() {

    // Only first name, last name and e-mail are copied from text; ID, login name and creation date
    // are never written back.
    user.setFirstName(textFirstName.getText());
    user.setLastName(textLastName.getText());
    user.setEmail(textemail.getText());

    // A non-empty field replaces the stored hash with UserManagerUtils.encrypt of the typed text
    // and sets the salt to an empty string. An empty field leaves both untouched.
    if (!textPassword.getText().isEmpty()) {
      user.setPasswordHash(UserManagerUtils.encrypt(textPassword.getText()));
      user.setPasswordSalt("");
    }

    DateFormat df = IsonConstants.getDataFormat();
    try {
      // If the text does not parse, for example when it is empty, the error is logged, the
      // previous expiry date is kept, and saving continues.
      user.setExpiryDate(df.parse(textExpiryDate.getText()));
    } catch (ParseException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }

    user.setActive(checkActive.getSelection());

    // Returns true on every path, including when the expiry date failed to parse.
    return true;
  }

  /**
   * Listener adapter that listen checkbox for changing active status.
   */
  protected class CheckActiveSelection extends SelectionAdapter {
    @Override
    public void widgetSelected(final SelectionEvent e) {
      Button b = (Button) e.getSource();
      // markChanged is called only when the new checkbox state differs from the user's stored
      // active flag and the composite is editable. Toggling back to the stored value does not call
      // it again.
      if (b != null && b.getSelection() != user.isActive() && isEditable()) {
        markChanged();
      }
    }
  }

  @Override
  protected void changeEditable() {
    boolean editable = isEditable();
    textFirstName.setEditable(editable);
    textLastName.setEditable(editable);
    textemail.setEditable(editable);
    textPassword.setEditable(editable);
    // The checkbox and the date button need both the editable state and the admin flag, while the
    // text fields follow the editable state alone.
    checkActive.setEnabled(editable && currentUserIsAdmin);
    buttonChangeDate.setEnabled(editable && currentUserIsAdmin);
  }
}
