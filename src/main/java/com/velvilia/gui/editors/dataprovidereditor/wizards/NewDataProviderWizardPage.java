package com.velvilia.gui.editors.dataprovidereditor.wizards;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.constants.PubserverConstants.ENTITY_CLASSES;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.IdentifierText;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.ison.IsonUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * First page of the dataProvider wizard. The fields can be filled by the user.
 * The input is checked if is in the correct way. If not, the error message is
 * shown. Is also checked if the entered identifier is not a duplicate with some
 * other dataProvider.
 * 
 * 
 */
public class NewDataProviderWizardPage extends WizardPage {
    
    /** The logger */
    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup()
            .lookupClass());
    
    /** The ison info. */
    private IsonInfo isonInfo;
    
    /** The text field for the label. */
    private SafetyText textLabel;
    
    /** The text field for the identifier. */
    private IdentifierText textIdentifier;
    
    /** The combo for the entity class. */
    private Combo comboEntityClass;
    
    /** The button for open the editor set after created. */
    private Button openEditorBtn;
    
    /** The list of existing dataProviders identifiers */
    private List<String> existingDataProviderIdentifiers = new ArrayList<String>();
    
    /**
     * Instantiates a new new dataProvider wizard page.
     * 
     * @param pageName
     *            the page name
     * @param isonInfo
     *            the ison info
     */
    protected NewDataProviderWizardPage(String pageName, IsonInfo isonInfo) {
        // The pageName argument is not used; the page is always registered under an empty name.
        super("");
        this.isonInfo = isonInfo;
        setTitle(Messages.NewDataProviderWizardPage1_Title);
        setDescription(Messages.NewDataProviderWizardPage1_Description);
        // This runs in the constructor, before createControl, so it must not touch any widget. The
        // identifier list is filled once and is not refreshed while the page is open.
        fillExistingDataProviderIdentifiers();
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets
     * .Composite)
     */
    @Override
    public void createControl(Composite parent) {
        Composite mainComposite = new Composite(parent, SWT.NONE);
        setControl(mainComposite);
        GridLayout glMainComposite = new GridLayout(1, true);
        glMainComposite.marginWidth = 0;
        mainComposite.setLayout(glMainComposite);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE,
                Boolean.TRUE));
        
        Composite labelComposite = new Composite(mainComposite, SWT.FILL);
        GridLayout glLabelComposite = new GridLayout(1, false);
        glLabelComposite.marginHeight = 0;
        labelComposite.setLayout(glLabelComposite);
        labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE,
                false));
        Label lbllabel = new Label(labelComposite, SWT.NONE);
        lbllabel.setText(Messages.Label);
        textLabel = new SafetyText(labelComposite, SWT.BORDER | SWT.SINGLE);
        textLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        textLabel.addModifyListener(event -> checkProprietyOfData());
        
        
        Composite identifierComposite = new Composite(mainComposite, SWT.FILL);
        GridLayout glIdentifierComposite = new GridLayout(1, false);
        glIdentifierComposite.marginHeight = 0;
        identifierComposite.setLayout(glIdentifierComposite);
        identifierComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE,
                false));
        Label lblID = new Label(identifierComposite, SWT.NONE);
        lblID.setText(Messages.Identifier);
        textIdentifier = new IdentifierText(identifierComposite, SWT.BORDER | SWT.SINGLE);
        textIdentifier.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // This setText runs before the modify listener is attached, so checkProprietyOfData is not
        // triggered while comboEntityClass is still null.
        textIdentifier.setText("");
        textIdentifier.addModifyListener(event -> checkProprietyOfData());
        
        Composite entityClassComposite = new Composite(mainComposite, SWT.FILL);
        GridLayout glEntityClassComposite = new GridLayout(1, false);
        glEntityClassComposite.marginHeight = 0;
        entityClassComposite.setLayout(glEntityClassComposite);
        entityClassComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE,
                false));
        Label lblEntityClass = new Label(entityClassComposite, SWT.NONE);
        lblEntityClass.setText(Messages.EntityClass);
        comboEntityClass = new Combo(entityClassComposite, SWT.READ_ONLY);
        comboEntityClass.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // The combo is read-only, so only a selection can change it, and a selection event is
        // enough to revalidate.
        comboEntityClass.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> checkProprietyOfData()));
        
        openEditorBtn = new Button(mainComposite, SWT.CHECK);
        openEditorBtn.setText(Messages.OpenInEditor);
        // Opening the new data provider in the editor is selected by default.
        openEditorBtn.setSelection(Boolean.TRUE);
        
        // The combo must be filled before the first validation. No item is preselected, so the
        // entity class stays unset until the user picks one.
        fillEntityClassCombo();
        // The initial check leaves the page incomplete and shows the empty-label message from the
        // start.
        checkProprietyOfData();
    }
    
    /**
     * Fill the Entity classes names in combo box
     */
    private void fillEntityClassCombo(){
        if (ENTITY_CLASSES.values() != null){
            String items[] = new String[ENTITY_CLASSES.values().length];
            int index = 0;
            for (ENTITY_CLASSES s : ENTITY_CLASSES.values()){
                items[index] = s.getLabel();
                index++;
            }
            
            // Labels are sorted with NaturalOrderComparator, so the combo order does not follow
            // the enum declaration order.
            Arrays.sort(items, NaturalOrderComparator.getInstance());
            this.comboEntityClass.setItems(items);
        }
    }
    
    /**
     * Check if the data in the wizard are in correct form. Updates the status of
     * the dialog with an error if any.
     */
    public void checkProprietyOfData() {
        // The checks run in a fixed order and the first failure wins, so only one error message is
        // shown at a time. These empty checks use the untrimmed text.
        if (textLabel.getText().equals("")) { //$NON-NLS-1$
            updateStatus(Messages.NewDataProviderWizardPage_UpdateStatusEmptyLabel);
            return;
        } else if (textIdentifier.getText().equals("")) { //$NON-NLS-1$
            updateStatus(Messages.NewDataProviderWizardPage_UpdateStatusEmptyIdentifier);
            return;
        } else if (comboEntityClass.getSelectionIndex() == -1) {
            updateStatus(Messages.NewDataProviderWizardPage_UpdateStatusEmptyEntityClass);
            return;
        }
        // isIdentifierUnique sets its own error message and marks the page incomplete, so nothing
        // more is needed here.
        if (!this.isIdentifierUnique()) {
            return;
        }
        // Reached only when every field is filled and the identifier is unique.
        updateStatus(null);
    }
    
    /**
     * Update status of the wizard page from @param message which is an error
     * message
     * 
     * @param message
     *            an error message
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        // The page is complete exactly when there is no error message.
        setPageComplete(message == null);
    }
    
    /**
     * This method check if the identifier is unique among the existing dataProviders.
     *
     * @return True if the identifier is unique
     */
    private boolean isIdentifierUnique() {
        String newIdentifier = this.getIdentifier().trim();
        // The trimmed, lower-cased input is matched against the lower-cased list. For example,
        // "Prices " clashes with a stored "prices".
        if ((!this.existingDataProviderIdentifiers.isEmpty()) && (this.existingDataProviderIdentifiers.contains(newIdentifier.toLowerCase()))) {
            // The message shows the trimmed identifier in the case the user typed it.
            setErrorMessage(Messages.NewDataProviderWizardPage_SameIdentifiersMessageFront + newIdentifier + Messages.NewDataProviderWizardPage_SameIdentifiersMessageBack);
            setPageComplete(false);
            return false;
        }
        return true;
    }
    
    /**
     * This method fill the last existing dataProvider identifiers if exists one.
     */
    private void fillExistingDataProviderIdentifiers() {
        try {
            // isonInfo must be an IsonFolderInfo. Any other IsonInfo throws ClassCastException,
            // which the catch below does not handle. Data providers are read from the default
            // subfolder of the repository path.
            String absolutePath = ((IsonFolderInfo) isonInfo).getRepositoryPath()
                    + "default/";
            List<DataProvider> existingDataProviders = IsonUtils.getAllDataproviders(
                    this.isonInfo.getEclipseProjectName(), absolutePath);
            for (DataProvider dataProvider : existingDataProviders) {
                // Identifiers are stored lower-cased so that isIdentifierUnique can compare
                // without regard to case.
                existingDataProviderIdentifiers.add(dataProvider.getIdentifier()
                        .toLowerCase());
            }
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException
                | IsonClientNotConnectedException | DocumentManagerException
                | WebServiceFaultException | IOException | IsonFileNotExist
                | JAXBException | com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist | WrongTypeOfConfigException
                | IsonNoCustomConfigException | SQLException | IsonClientApi.NoServerException e) {
            // On failure the list stays empty or partly filled, so the uniqueness check accepts
            // identifiers it could not load.
            IsonDialogs.showException(e);
        }
    }
    
    /**
     * Gets the label text.
     * 
     * @return the label
     */
    public String getLabel() {
        return textLabel.getText();
    }
    
    /**
     * Gets the identifier text.
     * 
     * @return the identifier
     */
    public String getIdentifier() {
        return textIdentifier.getText();
    }
    
    /**
     * Gets the entity class name
     * 
     * @return - entity class name
     */
    public String getEntityClass() {
        // Returns the shown label of the selected ENTITY_CLASSES value, not the enum name. The
        // result is an empty string when nothing is selected.
        return this.comboEntityClass.getText();
    }
    
    /**
     * Open in editor.
     * 
     * @return True if the button is selected
     */
    public boolean openInEditor() {
        return this.openEditorBtn.getSelection();
    }
}
