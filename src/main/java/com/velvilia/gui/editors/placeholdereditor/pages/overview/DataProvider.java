/*
 * Builds the data-provider section of a placeholder editor's overview page and keeps it in step
 * with the placeholder's data provider object. The constructor lays out the widgets. fillControls
 * copies the identifier, result entity id and search string from the placeholder into them, and
 * onSaveChanges writes the widget values back into that same provider object. The Choose button
 * replaces the provider wholesale through a dialog and then refills the controls, while two links
 * switch the editor to its data processing load and store pages. Editability from the base class
 * decides which controls accept input, and onPagesUpdate ties the store link to the editor's
 * state.
 */
package com.velvilia.gui.editors.placeholdereditor.pages.overview;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.ChooseDataProvider;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditor;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditorInput;
import com.velvilia.gui.widgets.separator.HorizontalSeparatorWithTitle;
import com.velvilia.gui.widgets.text.NullResistantText;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the editor, used for page switching and input lookup, and the placeholder whose
 * DataProvider it edits; both are final and fixed for the composite's lifetime.
 */
public class DataProvider extends ChangeableComposite implements ICompositePage {

    private final PlaceholderEditor editor;
    private final CometPlaceholder cometPlaceholder;
    /**
     * Shows the provider identifier; it is made read-only at creation and this class never makes
     * it editable, so its text changes only through fillControls.
     */
    private NullResistantText textDataProvider;

    private Button btnChoose;

    private Combo comboResultEntityId;

    private NullResistantText textSearchString;

    /**
     * Kept as a field, unlike the load link, so onPagesUpdate can enable or disable it later.
     */
    private Link linkDataProcessingStore;

    /**
     * Passed to the ChooseDataProvider dialog each time the Choose button is pressed.
     */
    private IsonFileInfo isonFileInfo;
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Create the composite.
     *
     * @param parent
     * @param style
     */
    public DataProvider(Composite parent, int style, PlaceholderEditor editor, CometPlaceholder cometPlaceholder,
            IsonFileInfo isonFileInfo) {
        super(parent, style);
        this.editor = editor;
        this.cometPlaceholder = cometPlaceholder;
        this.isonFileInfo = isonFileInfo;
        // Only builds the widgets; they stay empty until fillControls is called.
        createControl();
    }

    private void createControl() {
        this.setLayout(new GridLayout(1, false));

        HorizontalSeparatorWithTitle horizontalSeparatorWithTitle = new HorizontalSeparatorWithTitle(this, Messages.DateProvider);
        horizontalSeparatorWithTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Composite composite1 = new Composite(this, SWT.NONE);
        composite1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        composite1.setLayout(new GridLayout(1, false));

        Composite composite2 = new Composite(composite1, SWT.NONE);
        composite2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        GridLayout glComposite2 = new GridLayout(2, false);
        glComposite2.marginWidth = 0;
        glComposite2.marginHeight = 0;
        composite2.setLayout(glComposite2);

        Label lblDataPrivider = new Label(composite2, SWT.NONE);
        lblDataPrivider.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 2, 1));
        lblDataPrivider.setText(Messages.DateProvider);

        textDataProvider = new NullResistantText(composite2, SWT.BORDER);
        textDataProvider.setEditable(false);
        textDataProvider.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        textDataProvider.addModifyListener(new ChangeModifyAdapter());

        btnChoose = new Button(composite2, SWT.NONE);
        btnChoose.setText(Messages.Choose);
        btnChoose.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ChooseDataProvider chooseDataProvider = new ChooseDataProvider(getShell(), isonFileInfo);
                // Only OK applies the choice; any other return code leaves the
                // placeholder unchanged.
                if (chooseDataProvider.open() == Window.OK) {
                    // The fully qualified name is needed because this class has the same simple
                    // name DataProvider.
                    com.velvilia.pubserver.dataprovider.DataProvider dataProvider = chooseDataProvider.getDataProvider();
                    // A null choice after OK leaves the placeholder's current provider untouched.
                    if (dataProvider != null) {
                        // A fresh object replaces the old provider rather than updating it, so the
                        // previous result entity id and search string are not carried over.
                        CometPlaceholder.DataProvider newDataProvider = new CometPlaceholder.DataProvider();
                        newDataProvider.setIdentifier(dataProvider.getIdentifier());
                        newDataProvider.setDescription(dataProvider.getLabel());
                        if (newDataProvider.getResultEntityId() != null) {
                            newDataProvider.setResultEntityId("");
                            newDataProvider.setSearchString("");
                        }

                        if (newDataProvider.getSearchString() != null) {
                            newDataProvider.setSearchString("");
                        }
                        cometPlaceholder.setDataProvider(newDataProvider);
                        // Refilling rebuilds the result entity combo and shows the new identifier
                        // and search string.
                        fillControls();
                    }
                }
            }
        });

        Composite composite3 = new Composite(composite1, SWT.NONE);
        composite3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        GridLayout glComposite3 = new GridLayout(2, false);
        glComposite3.marginHeight = 0;
        glComposite3.marginWidth = 0;
        composite3.setLayout(glComposite3);

        Label lblResultentityid = new Label(composite3, SWT.NONE);
        lblResultentityid.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblResultentityid.setText(Messages.PlaceholderEditor_overview_dataProvider_resultEntityId);

        // Read-only, so the result entity id can only be one of the listed identifiers or the
        // blank entry.
        comboResultEntityId = new Combo(composite3, SWT.READ_ONLY | SWT.BORDER);
        comboResultEntityId.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        comboResultEntityId.addModifyListener(new ChangeModifyAdapter());

        Label lblSearchString = new Label(composite3, SWT.NONE);
        lblSearchString.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        lblSearchString.setText(Messages.PlaceholderEditor_overview_dataProvider_searchString);

        textSearchString = new NullResistantText(composite3, SWT.BORDER);
        textSearchString.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        textSearchString.addModifyListener(new ChangeModifyAdapter());

        Link linkDataProcessingLoad = new Link(composite3, SWT.NONE);
        linkDataProcessingLoad.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        linkDataProcessingLoad.setText(Messages.PlaceholderEditor_overview_dataProvider_dataProcessingLoadLink);
        linkDataProcessingLoad.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                editor.changePage(PlaceholderEditor.PAGES.DATA_PROCESSING_LOAD);
            }
        });

        linkDataProcessingStore = new Link(composite3, SWT.NONE);
        linkDataProcessingStore.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
        linkDataProcessingStore.setText(Messages.PlaceholderEditor_overview_dataProvider_dataProcessingStoreLink);
        linkDataProcessingStore.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                editor.changePage(PlaceholderEditor.PAGES.DATA_PROCESSING_STORE);
            }
        });

    }

    /**
     * Called to load the placeholder's current provider into the widgets, and also after the
     * Choose dialog installs a new one.
     */
    @Override
    public void fillControls() {
        CometPlaceholder.DataProvider dataProvider = cometPlaceholder.getDataProvider();

        // With no provider the widgets keep whatever they showed, but enabling and change marking
        // still run.
        if (dataProvider != null) {
            textDataProvider.setText(dataProvider.getIdentifier());
            fillComboResultID(dataProvider);
            textSearchString.setText(dataProvider.getSearchString());
        }
        setEnable();
        // Runs last, after all setText calls, so the values filled in here are in place before
        // change marking is switched on.
        enableMarkChanged(true);
    }

    private void fillComboResultID(CometPlaceholder.DataProvider dataProvider) {

        // The cast throws ClassCastException if the editor's input is some other type; a null
        // input just yields a combo holding only the blank entry.
        PlaceholderEditorInput ei = (PlaceholderEditorInput) editor.getEditorInput();

        List<String> comboList = new ArrayList<String>();
        // The blank entry lets the user clear the result entity; it is added before the entity
        // identifiers and sorted along with them.
        comboList.add("");
        if (ei != null) {
            EntityModel em = ei.getEntityModel();
            if (em != null) {
                Map<String, Entity> entities = em.getEntities();
                if (entities != null && !entities.isEmpty()) {
                    for (Entity entity : entities.values()) {
                        // Null entities and EntityCord entities are skipped, so only other entity
                        // types can be chosen as the result entity.
                        if (entity != null && !(entity instanceof EntityCord)) {
                            comboList.add(entity.getIdentifier());
                        }
                    }
                }
            }
        }
        if (comboList == null || comboList.isEmpty()) {
            return;
        }

        // Entities "B", "A" and an EntityCord "C" give the list "", "B", "A", which is sorted by
        // NaturalOrderComparator before being set as the combo items.
        String[] comboDP = comboList.toArray(new String[comboList.size()]);
        Arrays.sort(comboDP, NaturalOrderComparator.getInstance());
        // setItems replaces any earlier items, so calling fillControls again does not duplicate
        // entries.
        comboResultEntityId.setItems(comboDP);

        // A null or empty stored id selects nothing; a non-empty id that matches no listed
        // identifier also leaves the combo without a selection.
        if (dataProvider.getResultEntityId() != null && !dataProvider.getResultEntityId().equals("")) {
            int i = 0;
            // Walks the sorted items to find the index of the stored id, because Combo.select
            // takes a position, not a value.
            for (String v : comboResultEntityId.getItems()) {
                if (v.equals(dataProvider.getResultEntityId())) {
                    comboResultEntityId.select(i);
                    break;
                }
                i++;
            }
        }
    }

    private void setEnable() {
        // All three user-editable controls follow isEditable; the identifier text stays read-only
        // regardless.
        btnChoose.setEnabled(isEditable());
        comboResultEntityId.setEnabled(isEditable());
        textSearchString.setEditable(isEditable());
    }

    /**
     * Writes the widget values into the existing provider object rather than creating a new one.
     */
    @Override
    protected boolean onSaveChanges() {
        CometPlaceholder.DataProvider dataProvider = cometPlaceholder.getDataProvider();
        if (dataProvider == null) {
            // Without a provider there is nothing to write, and the save still reports success.
            return true;
        }
        dataProvider.setIdentifier(textDataProvider.getText());
        // A blank combo entry stores an empty string as the result entity id.
        dataProvider.setResultEntityId(comboResultEntityId.getText());
        dataProvider.setSearchString(textSearchString.getText());
        return true;
    }

    @Override
    protected void changeEditable() {
        // Re-applies the enabled state whenever the base class changes editability.
        setEnable();
    }

    /**
     * @return the textDataProvider
     */
    public NullResistantText getTextDataProvider() {
        return textDataProvider;
    }

    /**
     * @return the comboResultEntityId
     */
    public Combo getComboResultEntityId() {
        return comboResultEntityId;
    }

    /**
     * @return the textSearchString
     */
    public NullResistantText getTextSearchString() {
        return textSearchString;
    }

    @Override
    public void onPagesUpdate() {
        // Only the store link depends on the editor's state; the load link is never disabled in
        // this class.
        linkDataProcessingStore.setEnabled(editor.isStoreActive());
    }

}
