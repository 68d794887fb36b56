/*
 * Builds the single page of the ID script wizard: a two-column form with a name field, a
 * multi-line description, a sequence spinner and an open-in-editor checkbox. Every edit to the
 * name, description or spinner reruns checkPropertyOfData. That check shows the first missing
 * value as the page error and enables Finish only when all three are filled. The spinner starts at
 * a value derived from how many ID scripts the server already holds. The public getters read the
 * widgets directly, so they work only after createControl has run and while the controls exist.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.idscript;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IDScriptNewWizardPage1 extends WizardPage {

    private SafetyText textName;
    private Text textDescription;
    /**
     * Supplies the Eclipse project, client and comet project names used by the sequence lookup.
     */
    private IsonFileInfo isonFileInfo;
    private Spinner spinnerSequence;
    private Button btnOpenInEditor;

    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    /**
     * No widget sets this; it stays null unless setScript is called, and the wizard sends it only
     * when non-empty.
     */
    private String script;

    public IDScriptNewWizardPage1(IsonFileInfo isonFileInfo) {
        super("");
        this.isonFileInfo = isonFileInfo;
        setTitle("Create Template ID Script");
    }

    @Override
    public void createControl(Composite parent) {

        // Starts incomplete so Finish stays disabled until validation passes.
        setPageComplete(false);

        Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        // Each row puts a label in the first column and its control in the second.
        container.setLayout(new GridLayout(2, false));

        // //////////////
        // Name
        // //////////////
        Label lblName = new Label(container, SWT.NONE);
        lblName.setLayoutData(
                new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        lblName.setText("Tempate ID Script");

        textName = new SafetyText(container, SWT.BORDER);
        textName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false, 1, 1));

        textName.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                checkPropertyOfData();

            }
        });

        // //////////////
        // Description
        // //////////////
        Label lblDescription = new Label(container, SWT.NONE);
        lblDescription.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
        lblDescription.setText("Description");

        textDescription = new Text(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL
                | SWT.WRAP);
        textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
                true, 1, 1));

        textDescription.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                checkPropertyOfData();

            }
        });

        // //////////////
        // Sequence
        // //////////////
        Label lblLabelOfSeq = new Label(container, SWT.NONE);
        lblLabelOfSeq.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        lblLabelOfSeq.setText(Messages.Sequence);

        spinnerSequence = new Spinner(container, SWT.BORDER);
        // The range is 0 to 500000; arrows step by 10 and page keys by 1000.
        spinnerSequence.setIncrement(10);
        spinnerSequence.setPageIncrement(1000);
        spinnerSequence.setMaximum(500000);
        spinnerSequence.setMinimum(0);
        // The initial value is set before the modify listener is added, so it does not trigger
        // validation.
        spinnerSequence.setSelection(calculateSequence());
        spinnerSequence.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
                false, 1, 1));

        btnOpenInEditor = new Button(container, SWT.CHECK);
        btnOpenInEditor.setText(Messages.OpenInEditor);
        // Checked by default, so the wizard opens the new script in the editor unless the user
        // clears it.
        btnOpenInEditor.setSelection(true);

        // Fills the second column next to the checkbox so the grid stays aligned.
        new Label(container, SWT.NONE);
        spinnerSequence.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                checkPropertyOfData();

            }
        });

        // Runs once so that a fresh page with an empty name shows its error and blocks Finish at
        // once.
        checkPropertyOfData();
    }

    /**
     * Suggests 10 times the number of existing ID scripts plus 10, for example 3 scripts give
     * 3*10+10 = 40. It is based on the count, not on the existing sequence values. It returns 10 when
     * there are none or the lookup fails. Lookup errors are logged, and web service and document
     * manager faults are also shown in a dialog.
     */
    private int calculateSequence() {
        int retValue = 10;
        // Starts empty, so any failed lookup below leaves the default of 10.
        List<ConfigFileProperties> files = new ArrayList<>();

        try {
            CometServer4Api cometServer4Api;
            cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);

            // Lists the client's configurations under custom/<comet project>/template/idscript;
            // only the size of this list is used.
            files = cometServer4Api.getClient().getConfigList(isonFileInfo.getClientName(),
                    "com.velvilia.pubserver.comet.config.CometConfiguration", "custom/" + isonFileInfo.getCometProjectName() + "/template/idscript");

        } catch (IsonClientNotConnectedException e1) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
        } catch (WebServiceFaultException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (DocumentManagerException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }

        // Guards against a null list as well as an empty one; both fall through to 10.
        if ((files != null) && (!files.isEmpty())) {
            int iMaxSequence = files.size();
            iMaxSequence *= 10;
            retValue = iMaxSequence + 10;

        }
        return retValue;
    }

    /**
     * Checks name, then description, then sequence, and reports only the first empty one. The
     * spinner's text can be empty while the user has cleared the field.
     */
    private void checkPropertyOfData() {
        if (textName.getText().isEmpty()) {
            updateStatus(Messages.PlaceholderNewWizardPage1_updateStatus);
        }
        else
            if (textDescription.getText().isEmpty()) {
                updateStatus("Please enter description");
            }
            else
                if (spinnerSequence.getText().isEmpty()) {
                    updateStatus("Please enter sequence");
                }
                else {
                    updateStatus(null);
                }

    }

    public String getDescriptionText() {
        return textDescription.getText();

    }

    /**
     * Returns the spinner's text rather than its integer selection; the wizard sends this string
     * as the sequence value.
     */
    public String getSequence() {
        return spinnerSequence.getText();
    }

    /**
     * A null message clears the error and marks the page complete; any other message is shown and
     * blocks Finish.
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }

    public String getTextName() {
        return textName.getText();
    }

    /**
     * Returns the same text as getDescriptionText.
     */
    public String getTextDescription() {
        return textDescription.getText();
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public boolean getOpenInEditor() {
        return btnOpenInEditor.getSelection();
    };
}
