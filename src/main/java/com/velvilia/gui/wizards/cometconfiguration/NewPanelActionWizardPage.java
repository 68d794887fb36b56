/*
 * Collects the inputs for a new panel action: a panel type, a label, an optional script example, a
 * sequence number and an open-in-editor flag. createControl builds the widgets and wires
 * listeners, so picking a panel type reloads the script-example combo, revalidates the page and
 * proposes a sequence from the number of configs already stored for that type. Script examples
 * come from two server folders through CometServer4Api; they are parsed into ScriptExample objects
 * and cached by path, and the script of the chosen example is held in a field. checkPropertyOfData
 * decides whether Finish is enabled, and the wizard reads the results through the public getters.
 */
package com.velvilia.gui.wizards.cometconfiguration;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.views.cometconfiguration.items.PanelNode;
import com.velvilia.gui.views.cometconfiguration.items.PanelNode.IPanelType;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewPanelActionWizardPage extends WizardPage {

    private Text textPanelAction;

    private Text textScriptExampleDescription;
    private Spinner spinnerSequence;
    /**
     * Read-only list of panel type labels; each item stores its IPanelType as widget data keyed by
     * that label, see fillComboType.
     */
    private Combo comboPanel;
    /**
     * Items are the labels of scriptExampleActualList in the same order, so a combo index is also
     * a list index.
     */
    private Combo comboScriptExample;

    private Button btnOpenInEditor;

    /**
     * When present, the panel combo is preselected and locked to this type, and script examples
     * are loaded. When empty, the example combo is left empty.
     */
    private Optional<IPanelType> panelType;
    /**
     * Number of examples loaded from the shared script-example folder in the last fill. They come
     * first in the combo, and a selection is kept across a refill only if its index is below this
     * count.
     */
    private int allIndex=0;
    private int sequence;

    /**
     * Supplies the Eclipse project name for the API lookup, and the client and project names used
     * to build config paths.
     */
    private IsonInfo isonInfo;

    private final IPanelType[] panelTypes;

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Create the wizard.
     * @param pageName
     */
    protected NewPanelActionWizardPage(String pageName, Optional<PanelNode.IPanelType> panelType, IsonInfo isonInfo, int sequence, IPanelType[] panelTypes) {
        super("");
        this.isonInfo=isonInfo;
        this.panelType = panelType;
        this.sequence = sequence;
        this.panelTypes = panelTypes;
        // pageName becomes the visible title, while the page's own name is the empty string passed
        // to super.
        setTitle(pageName);
        setDescription(Messages.NewPanelActionWizardPage_DescriptionWizard);
    }

    /**
     * Create contents of the wizard.
     * @param parent
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);

        setControl(container);
        container.setLayout(new GridLayout(2, false));

        Label lblPanel = new Label(container, SWT.NONE);
        lblPanel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        lblPanel.setText(Messages.Panel);

        comboPanel = new Combo(container, SWT.READ_ONLY);
        comboPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Filled before the spinner exists; the selection listener below only runs on later user
        // input, by which time spinnerSequence has been created.
        fillComboType();
        // Examples are reloaded for the new type and the page is revalidated. The spinner is then
        // reset, which fires its modify listener and validates once more.
        comboPanel.addSelectionListener(SelectionListener.widgetSelectedAdapter( e -> {
            fillComboScriptExample();
            checkPropertyOfData();
            spinnerSequence.setSelection(calculateSequence(getSelectedPanelType()));
        }));
        
        Label lblLabelOfPanel = new Label(container, SWT.NONE);
        lblLabelOfPanel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        lblLabelOfPanel.setText(Messages.Label);

        textPanelAction = new Text(container, SWT.BORDER);
        textPanelAction.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        textPanelAction.addModifyListener(e -> checkPropertyOfData());
        
        Label lblScriptExample = new Label(container, SWT.NONE);
        lblScriptExample.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        lblScriptExample.setText(Messages.CScriptExample);
        
        comboScriptExample = new Combo(container, SWT.READ_ONLY);
        comboScriptExample.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));              

        // Empty first-column cell, so the description box sits in the second column under the
        // example combo.
        new Label(container, SWT.NONE);
        fillComboScriptExample();
        comboScriptExample.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
            changeScriptComboSelection();
        }));
        
        textScriptExampleDescription = new Text(container,SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
        textScriptExampleDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        textScriptExampleDescription.setEditable(false);
        
        Label lblLabelOfSeq = new Label(container, SWT.NONE);
        lblLabelOfSeq.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        lblLabelOfSeq.setText(Messages.Sequence);
        
        spinnerSequence = new Spinner(container, SWT.BORDER);
        // Steps of 10 match the multiples of 10 that calculateSequence proposes; the value is
        // bounded to 0..500000.
        spinnerSequence.setIncrement(10);
        spinnerSequence.setPageIncrement(1000);
        spinnerSequence.setMaximum(500000);
        spinnerSequence.setMinimum(0);
        spinnerSequence.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        
        btnOpenInEditor = new Button(container, SWT.CHECK);
        btnOpenInEditor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        btnOpenInEditor.setText(Messages.OpenInEditor);

        // The listener is attached before the initial setSelection below, so that call also runs
        // validation.
        spinnerSequence.addModifyListener(e -> checkPropertyOfData());

        // This is only non-null when fillComboType selected a preset type. Otherwise the spinner
        // keeps its starting value of 0.
        if (getSelectedPanelType()!=null)
            spinnerSequence.setSelection(calculateSequence(getSelectedPanelType()));

        // Second fill, now that the description box exists. A non-empty result with no earlier
        // selection clears the description and the script.
        fillComboScriptExample();
        // Sets the initial message and Finish state, e.g. the label message when a type is preset
        // and the field is still empty.
        checkPropertyOfData();
    }

    /**
     * Proposes 10 times the number of configs already listed for the type's folder, e.g. 3 files
     * give (3-1)*10+10 = 30. With no type, a null or empty list, or any caught failure, the result
     * is 10.
     */
    private int calculateSequence(IPanelType panelType){
        int retValue = 10;
        List<ConfigFileProperties> files = new ArrayList<>();
        try {
            // The folder queried for the named configuration class and client is 'custom/' plus
            // the Comet project name plus the type's path.
            CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
            if (panelType != null)
                files = cometServer4Api.getClient().getConfigList(isonInfo.getClientName(), "com.velvilia.pubserver.comet.config.CometConfiguration", "custom/"+ isonInfo.getCometProjectName() + panelType.getPath());                
        } catch (IsonClientNotConnectedException e) {
            // Connection and API-creation failures are only logged. Server faults, property-file
            // errors and document errors are also shown to the user. In each of these cases the
            // default of 10 is returned.
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (WebServiceFaultException | ProjectPropertyFileException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (DocumentManagerException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (CreateCometServer4ApiException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        if (files != null && !files.isEmpty())
            retValue = (files.size() - 1) * 10 + 10;
        return retValue;

    }

    /**
     * Copies the chosen example's description (an empty string if null) into the read-only box,
     * and its script into the field that getScript returns. With no selection nothing changes.
     */
    private void changeScriptComboSelection() {
        if (comboScriptExample.getSelectionIndex()!=-1){
            // Valid because the combo items and scriptExampleActualList are built in the same
            // order in fillComboScriptExample.
            ScriptExample se = scriptExampleActualList.get(comboScriptExample.getSelectionIndex());
            textScriptExampleDescription.setText(se.getDescription()!=null?se.getDescription():"");
            script=se.getScript();
        }
    }

    /**
     * Looks the type up by the combo's text. If two panel types share a label, the one registered
     * last in fillComboType is returned.
     */
    private IPanelType getSelectedPanelType() {
        if (comboPanel.getSelectionIndex()==-1)
            return null;
        return (IPanelType)comboPanel.getData(comboPanel.getText());
    }

    /**
     * Absolute repository folder for examples specific to the selected type, or null when no type
     * is selected.
     */
    private String calculateScriptPath() {
        IPanelType panelType=getSelectedPanelType();
        if (panelType==null)
            return null;
        return "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/custom"+panelType.getPath();
    }

    /**
     * Cache of parsed examples keyed by file path, kept for the life of the page. A file is
     * fetched again only while its lookup keeps yielding null.
     */
    HashMap<String, ScriptExample> scriptExamples = new HashMap<>();     
    List<ScriptExample> scriptExampleActualList = new ArrayList<>();     
    /**
     * Script of the selected example. It is reset to empty on each refill.
     */
    private String script = "";
    /**
     * Rebuilds the example list from two folders, skipping index.xml in both: first the shared
     * folder for the preset type's script-example type, then the folder of the selected panel
     * type. Only the first group advances allIndex. With 4 shared examples, for example, a
     * selection at index 2 survives a refill and one at index 5 is dropped.
     */
    private void fillComboScriptExample() {
        if (!panelType.isPresent()){ 
            //this combo will be filled only for specific panelType - if a generic create new page is called
            comboScriptExample.removeAll();
            return;
        }
        scriptExampleActualList = new ArrayList<>();	
        script = ""; 
        int selIndex = -1;
        // Captured before anything is reset; allIndex still holds the shared count from the
        // previous fill.
        if (comboScriptExample.getSelectionIndex() != -1 && comboScriptExample.getSelectionIndex() < allIndex)
            selIndex = comboScriptExample.getSelectionIndex();
        allIndex=0;
        List<String> resList = new ArrayList<>();
        try {
            // A failure to get the API or read project properties ends the fill and is only
            // logged.
            CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
            List<ConfigFileProperties> files = null;
            try {
                // A fault here only leaves the shared group empty; the panel-specific group below
                // is still tried.
                files = cometServer4Api.getClient().getConfigList("/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/custom" + panelType.get().getScriptExampleType().getPath());
            } catch (IsonClientNotConnectedException e) {
                //client not connected - no script examples
            } catch (WebServiceFaultException e) {
                IsonDialogs.showException(e);
            } catch (DocumentManagerException e) {
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
            if (files!=null){
                for (ConfigFileProperties file : files) {                       
                    if (!file.getFilename().equalsIgnoreCase("index.xml")) {
                        ScriptExample se = getScriptExample(cometServer4Api, file);
                        if (se!=null){
                            resList.add(se.getLabel());
                            scriptExampleActualList.add(se);
                            allIndex++;
                        }
                    }
                }
            }
            // The second group is loaded only while a panel type is selected, and it does not
            // count toward allIndex.
            if (comboPanel.getSelectionIndex()!=-1){                
                files = null;
                try {
                    files = cometServer4Api.getClient().getConfigList(calculateScriptPath());                           
                } catch (IsonClientNotConnectedException e) {
                    //client not connected - no script examples
                } catch (WebServiceFaultException e) {
                    IsonDialogs.showException(e);                          
                } catch (DocumentManagerException e) {
                    IsonDialogs.showException(e);
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                }
                if (files!=null){
                    for (ConfigFileProperties file : files) {                      
                        if (!file.getFilename().equalsIgnoreCase("index.xml")) {
                            ScriptExample se = getScriptExample(cometServer4Api, file);
                            if (se!=null){
                                resList.add(se.getLabel());
                                scriptExampleActualList.add(se);
                            }
                        }
                    }
                }
            }
            if (resList!= null && !resList.isEmpty()){
                String[] result = resList.toArray(new String[resList.size()]);
                // setItems replaces all items and drops any selection, so the saved index is
                // reapplied afterwards.
                comboScriptExample.setItems(result);
                if (selIndex != -1)
                    comboScriptExample.select(selIndex);
                else if (textScriptExampleDescription !=null){
                    textScriptExampleDescription.setText("");
                    script = "";
                }
            }
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
    }

    /**
     * Returns the cached example for a listed file, or fetches the file, parses it as a
     * PluginConfig holding a ScriptExample and caches the result. It returns null when the file is
     * missing, the client is disconnected, the server fails or parsing throws. Such nulls are
     * retried on the next fill.
     */
    private ScriptExample getScriptExample(CometServer4Api cometServer4Api, ConfigFileProperties file) {
        ScriptExample se = scriptExamples.get(file.getPath());
        if (se==null){                        
            String xmlData=null;
            try {
                xmlData = cometServer4Api.getClient().getConfigFile(file.getPath());
                if (xmlData!=null){                                
                    try {
                        PluginConfig pluginConfig = new PluginConfig();
                        pluginConfig = PluginConfig.fromXML(xmlData, new Class[] { ScriptExample.class });
                        se = pluginConfig.getCustomConfig(ScriptExample.class);
                        scriptExamples.put(file.getPath(), se);
                    } catch (Exception e) {
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    }
                }
            } catch (IsonFileNotExist e) {
                //not a script - skip it
            } catch (IsonClientNotConnectedException e) {
                //client not connected - skip it
            } catch (WebServiceFaultException e) {
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }  catch (DocumentManagerException e) {
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }                         
        }
        return se;
    }

    /**
     * Adds one combo item per panel type, in array order, and stores the type under its label. The
     * preset type, matched by identity, is selected and the combo is disabled so the user cannot
     * change it.
     */
    private void fillComboType(){
        for (IPanelType panelType : panelTypes) {
            comboPanel.add(panelType.getLabel());
            comboPanel.setData(panelType.getLabel(), panelType);
            if (this.panelType.isPresent() && this.panelType.get()==panelType){
                comboPanel.select(comboPanel.getItemCount()-1);
                comboPanel.setEnabled(false);
            }
        }
    }
    /**
     * Checks run in a fixed order and the first failure sets the message: panel type, then label,
     * then sequence text empty or not an integer. Passing all of them clears the message and
     * enables Finish.
     */
    private void checkPropertyOfData() {
        //Complete User Input Validation
        if (comboPanel.getSelectionIndex()==-1){
            updateStatus("Panel type can't be empty");
            return;
        }
        if (textPanelAction.getText().equals("")) {
            updateStatus(Messages.NewPanelActionWizardPage_textPanelAction_updateStatus);
            return;
        }
        if (spinnerSequence.getText().equals("")){
            updateStatus(Messages.NewPanelActionWizardPage_textSequeceEmpty_updateStatus);
            return;
        }
        try{
            // The spinner's text can be typed by hand, so it is parsed here only as a check; the
            // parsed value is discarded.
            Integer.parseInt(spinnerSequence.getText());
        }catch(Exception e){
            updateStatus(Messages.NewPanelActionWizardPage_textSequeceNoNumber_updateStatus);
            return;
        }
        updateStatus(null);
    }

    /**
     * A null message means valid: it clears the error and marks the page complete. Any text
     * disables Finish.
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }

    public String getLabel(){
        return textPanelAction.getText();
    }

    /**
     * Empty unless an example was picked since the last refill.
     */
    public String getScript(){
        return script;
    }
    /**
     * Returned as the spinner's text, not as a number. When the page is complete,
     * checkPropertyOfData has already confirmed that it parses as an int.
     */
    public String getSequence(){
        return spinnerSequence.getText();
    }

    /**
     * Returns the label of the selected type, not the IPanelType object.
     */
    public String getPanelType() {        
        return comboPanel.getText();
    }

    public boolean getOpenInEditor() {
        return btnOpenInEditor.getSelection();
    }
}
