/*
 * Shows the single page of the new-folder wizard: a text field for the folder name and a title. A
 * modify listener revalidates the name on every edit, setting an error message and marking the
 * page incomplete while the name is empty or holds a slash or backslash. When the wizard finishes,
 * check() repeats those two tests and then asks the server, through the project's API, whether the
 * full repository path already exists. getLabel() hands the raw typed name back to the wizard,
 * which builds the path from it.
 */
package com.velvilia.gui.wizards.folder;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class NewFolderWizardPage1. <br>
 * <br>
 * 
 */
public class NewFolderWizardPage1 extends WizardPage {
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    private SafetyText textLabel;
    private IsonFolderInfo isonInfo;


    /**
     * Instantiates a new new folder wizard page1.
     * 
     * @param pageName the page name
     * @param isonInfo the ison info
     */
    @SuppressWarnings("javadoc")
    protected NewFolderWizardPage1(String pageName, IsonFolderInfo isonInfo) {
        // The pageName argument is not passed on; the page is always registered under an empty
        // name, and the visible title is set separately.
        super("");
        this.isonInfo = isonInfo;
        setTitle("Create new Directory");
    }


    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    @SuppressWarnings("javadoc")
    @Override
    public void createControl(Composite parent) {

        Composite mainComposite = new Composite(parent, SWT.NONE);
        setControl(mainComposite);
        GridLayout glMainComposite = new GridLayout(1, true);
        glMainComposite.marginWidth = 0;
        mainComposite.setLayout(glMainComposite);
        mainComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, Boolean.TRUE.booleanValue(), Boolean.TRUE.booleanValue()));

        Composite labelComposite = new Composite(mainComposite, SWT.FILL);
        GridLayout glLabelComposite = new GridLayout(1, false);
        glLabelComposite.marginHeight = 0;
        labelComposite.setLayout(glLabelComposite);
        labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE.booleanValue(), false));

        Label lbllabel = new Label(labelComposite, SWT.NONE);
        lbllabel.setText("Directory name");

        textLabel = new SafetyText(labelComposite, SWT.SINGLE | SWT.BORDER);
        textLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // The listener is added after this setText, so clearing the field does not trigger
        // validation; the explicit call below does it instead.
        textLabel.setText("");
        textLabel.setFocus();
        textLabel.addModifyListener(new ValueModifyAdapter());
        // The field starts empty, so the page opens incomplete and shows "Folder name cannot be
        // empty." until a name is typed.
        validateFolderName();
    }


    /**
     * Check.
     * 
     * @param absolutePath the repository path of the folder to create
     * @return true, if successful
     */
    public boolean check(String absolutePath) {

        // An empty name fails with no dialog, only a focus change; the page's own error message
        // already covers this case.
        if (textLabel.getText().equals("")) {
            textLabel.setFocus();
            return false;
        }
        if (containsFolderSeperator()) {
            textLabel.setFocus();
            IsonDialogs.showError("Invalid Folder name", "Folder name cannot contain any folder separator like / or \\.");
            return false;
        }

        try {
            // Asks the server whether the folder already exists at the path the wizard creates.
            // Only a positive answer blocks finishing.
            boolean exist = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true).getClient()
                    .exist(absolutePath);
            // Only a positive answer from the server blocks finishing; the typed name, not the
            // full path, is quoted in the error.
            if (exist) {
                textLabel.setFocus();
                IsonDialogs.showError("Directory exist", "Directory \"" + textLabel.getText() + "\" exist. Please retype name.");
                return false;
            } else {
                return true;
            }
        } catch (IsonClientNotConnectedException e) {
            // Each caught failure returns true, so a lookup that cannot be made does not stop the
            // wizard from going on to create the folder; only the API-creation failure is logged
            // without a dialog.
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return true;
        } catch (WebServiceFaultException | ProjectPropertyFileException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return true;
        } catch (DocumentManagerException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return true;
        } catch (CreateCometServer4ApiException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return true;
        }

    }


    /**
     * Both separators are rejected, so "a/b" and "a\b" fail alike; other characters are not
     * checked here.
     */
    private boolean containsFolderSeperator() {
        return textLabel.getText().contains("/") || textLabel.getText().contains("\\");
    }


    /**
     * Gets the label.
     * 
     * @return the label
     */
    public String getLabel() {
        return textLabel.getText();
    }


    /**
     * A null message clears the error and marks the page complete; any other message marks it
     * incomplete, which keeps the wizard from finishing.
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }


    private void validateFolderName() {
        // The separator test runs first, so a name such as "/" shows the separator message rather
        // than another one.
        if (containsFolderSeperator()) {
            updateStatus("Folder name cannot contain any folder separator like / or \\.");
        } else if (textLabel.getText().equals("")) {
            updateStatus("Folder name cannot be empty.");
        } else {
            updateStatus(null);
        }
    }

    /**
     * Revalidates the folder name whenever the text changes.
     */
    protected class ValueModifyAdapter implements ModifyListener {

        /**
         * Instantiates a new value modify adapter.
         */
        public ValueModifyAdapter() {
            super();

        }

        /**
         * {@inheritDoc}
         * 
         * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
         */
        @Override
        public void modifyText(ModifyEvent e) {
            // Runs on every keystroke, so the error message and completeness always match the
            // current text.
            validateFolderName();

        }

    }

}
