/*
 * Edits the general properties of a table insert method in a form: name, sequence, a read-only
 * revision, script target, entity identifier and description. The constructor only builds the
 * widgets. fillControls must be called afterwards to load values from the method object and the
 * file info, apply the editable state and turn on change marking. onSaveChanges copies the widget
 * values back into the same method object. changeEditable re-applies the locked or unlocked state
 * when the inherited editable flag changes.
 */
package com.velvilia.gui.editors.tableinsertmethodeditor.pages.overview;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.tableinsertmethodeditor.TableInsertMethodsEditor;
import com.velvilia.gui.editors.tableinsertmethodeditor.TableInsertMethodsEditorInput;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralInformation extends ChangeableComposite implements ICompositePage {
    /**
     * Logger keyed to this class through the method-handle lookup; it is used only when loading
     * the stored sequence into the spinner fails.
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    /**
     * Model object that fillControls reads and onSaveChanges writes back to; the reference is
     * fixed for the life of the page.
     */
    private final CometTableInsertMethod cometTableInsertMethod;
    /**
     * Supplies only the revision string shown in the read-only revision field.
     */
    private final IsonFileInfo isonFileInfo;
    private Text textName;
    private Text textDescription;
    private Spinner spinnerSequence;
    private Text textRevision;
    private Combo comboEntity;
    private Combo comboTarget;
    /**
     * Gives access to the editor input, whose entity model supplies the identifiers offered in the
     * entity combo.
     */
    private TableInsertMethodsEditor editor;

    public GeneralInformation(final Composite parent, final int style, final CometTableInsertMethod cometTableInsertMethod,
                              final IsonFileInfo isonFileInfo, final TableInsertMethodsEditor editor) {
        super(parent, style);
        this.cometTableInsertMethod = cometTableInsertMethod;
        this.isonFileInfo = isonFileInfo;
        this.editor = editor;

        // Every widget exists once the constructor returns, but each stays empty until
        // fillControls runs.
        createControl();
    }

    /**
     * Init Composite area.
     */
    private void createControl() {
        // main layout
        setLayout(new GridLayout(1, false));

        // title of tab
        final Label lblTitle = new Label(this, SWT.NONE);
        lblTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        lblTitle.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
        lblTitle.setText(Messages.GeneralInformation);

        // group separator
        final Label separator1 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
        separator1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        // group main
        final Composite composite1 = new Composite(this, SWT.NONE);
        composite1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // Fourteen equal columns: name spans 8, sequence 3 and revision 3, which adds up to 14.
        // The three labels therefore fill exactly one row, and the three value widgets fill the
        // next row under their labels.
        composite1.setLayout(new GridLayout(14, true));
        {
            final Label lblName = new Label(composite1, SWT.NONE);
            lblName.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 8, 1));
            lblName.setText(Messages.Name);
        }
        {
            final Label lblSequence = new Label(composite1, SWT.NONE);
            lblSequence.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 3, 1));
            lblSequence.setText(Messages.Sequence);
        }
        {
            final Label lblRevision = new Label(composite1, SWT.NONE);
            lblRevision.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 3, 1));
            lblRevision.setText(Messages.Revision);
        }

        //values
        textName = new Text(composite1, SWT.BORDER);
        textName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));
        textName.addModifyListener(new ChangeModifyAdapter());
        {
            spinnerSequence = new Spinner(composite1, SWT.BORDER);
            spinnerSequence.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
            // Arrow steps move by 10 and page steps by 1000, within the range 0 to 500000.
            spinnerSequence.setIncrement(10);
            spinnerSequence.setPageIncrement(1000);
            spinnerSequence.setMaximum(500000);
            spinnerSequence.setMinimum(0);
        }
        {
            textRevision = new Text(composite1, SWT.BORDER);
            // Revision comes from the file info and is display-only, so it gets no modify listener
            // and is never written back on save.
            textRevision.setEditable(false);
            textRevision.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
        }

        // group entityID
        final Composite composite2 = new Composite(this, SWT.NONE);
        composite2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        // Four equal columns: target and entity each span 2, so each label sits directly above its
        // combo.
        composite2.setLayout(new GridLayout(4, true));
        {
            final Label lblTarget = new Label(composite2, SWT.NONE);
            lblTarget.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false, 2, 1));
            lblTarget.setText("Target");
        }
        {
            final Label lblEntityIdentifier = new Label(composite2, SWT.NONE);
            lblEntityIdentifier.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false, 2, 1));
            lblEntityIdentifier.setText(Messages.PlaceholderEditor_overview_generalInformation_entityIdentifier);
        }
        {
            comboTarget = new Combo(composite2, SWT.BORDER | SWT.READ_ONLY);
            comboTarget.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        }
        {
            comboEntity = new Combo(composite2, SWT.BORDER | SWT.READ_ONLY);
            comboEntity.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            comboEntity.addModifyListener(new ChangeModifyAdapter());
        }
        comboTarget.addModifyListener(new ChangeModifyAdapter());


        // group description
        final Composite composite3 = new Composite(this, SWT.NONE);
        composite3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        composite3.setLayout(new GridLayout(1, false));
        {
            final Label lblDescription = new Label(composite3, SWT.NONE);
            lblDescription.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
            lblDescription.setText(Messages.Description);
        }
        {
            // Composite3 grabs the extra vertical space, so this multi-line field takes the
            // remaining height of the page.
            textDescription = new Text(composite3, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
            textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
            textDescription.addModifyListener(new ChangeModifyAdapter());
        }
    }

    /**
     * Fill all fields
     */
    @Override
    public void fillControls() {
        this.textName.setText(cometTableInsertMethod.getLabel());
        this.textRevision.setText(isonFileInfo.getRevision());
        // A null description is shown as empty text, but the label is set exactly as returned.
        this.textDescription.setText(cometTableInsertMethod.getDescription() == null ? "" : cometTableInsertMethod.getDescription());
        // The spinner listener is attached before fillComboEntityId sets the stored sequence, so
        // that programmatic change also reaches ValueModifyAdapter. enableMarkChanged(true) is
        // called only after every field has been filled.
        this.spinnerSequence.addModifyListener(new ValueModifyAdapter());

        // Besides the entity combo, this call also loads the stored sequence into the spinner.
        fillComboEntityId();
        fillComboTarget();


        // enable/disable all controls
        setEnable();
        enableMarkChanged(true);
    }

    /**
     * Collects identifiers from the entity model of the editor input. A missing input, model or
     * map simply yields a combo holding only the blank entry and the table-of-contents entry.
     */
    private void fillComboEntityId() {
        final TableInsertMethodsEditorInput ei = (TableInsertMethodsEditorInput) editor.getEditorInput();
        final List<String> comboList = new LinkedList<>();
        if (ei != null) {
            final EntityModel em = ei.getEntityModel();
            if (em != null) {
                final Map<String, Entity> entities = em.getEntities();
                if (entities != null && !entities.isEmpty()) {
                    for (final Entity entity : entities.values()) {
                        // Null entries and EntityCord entities are left out of the choices.
                        if (entity != null
                                && !(entity instanceof EntityCord)) {
                            comboList.add(entity.getIdentifier());
                        }
                    }
                }
            }
        }
        // A null sequence is skipped, so the spinner keeps its initial value of 0.
        if (cometTableInsertMethod.getSequence() != null) {
            try {
                final int intValue = cometTableInsertMethod.getSequence();
                this.spinnerSequence.setSelection(intValue);
            } catch (Exception e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
        }


        if (comboList != null) {
            // sort values
            Collections.sort(comboList, NaturalOrderComparator.getInstance());
            // The blank entry goes in at index 0 after sorting, and the table-of-contents entry is
            // appended last, so the sort never moves either one. For example, sorted ids A and B
            // give the items "", A, B, then the table-of-contents text.
            comboList.add(0, "");
            comboList.add(Messages.TableOfContents);
            final String[] comboDP = comboList.toArray(new String[comboList.size()]);

            comboEntity.setItems(comboDP);

            // select value
            int i = 0;
            // Selects the first item equal to the stored entity id. A null or unknown id matches
            // nothing, so the combo is left without a selection.
            for (String entityId : comboEntity.getItems()) {
                if (entityId.equals(this.cometTableInsertMethod.getEntityId())) {
                    this.comboEntity.select(i);
                    return;
                }
                i++;
            }
        }
    }

    private void fillComboTarget() {
        // One slot for each ScriptTarget constant; the names are sorted before they go into the
        // combo.
        final String[] result = new String[CometTableInsertMethod.ScriptTarget.values().length];
        int i = 0;
        for (final CometTableInsertMethod.ScriptTarget value : CometTableInsertMethod.ScriptTarget.values()) {
            result[i++] = value.name();
        }
        Arrays.sort(result, NaturalOrderComparator.getInstance());

        this.comboTarget.setItems(result);

        // With no stored target, the combo shows no selection, and onSaveChanges then leaves the
        // model's target unchanged.
        if (this.cometTableInsertMethod.getTarget() == null) {
            this.comboTarget.select(-1);
            return;
        }
        int j = 0;
        for (String target : comboTarget.getItems()) {
            // Matching on the enum name works because the combo items are exactly the constant
            // names.
            if (target.equals(this.cometTableInsertMethod.getTarget().name())) {
                this.comboTarget.select(j);
                break;
            }
            j++;
        }
    }

    /**
     * Enable or disable all controls on the page
     */
    private void setEnable() {
        // Text fields use setEditable rather than setEnabled, so their content stays readable and
        // selectable when locked. The combos and the spinner are disabled outright.
        textName.setEditable(isEditable());
        textDescription.setEditable(isEditable());
        comboEntity.setEnabled(isEditable());
        comboTarget.setEnabled(isEditable());
        spinnerSequence.setEnabled(isEditable());
    }

    /** {@inheritDoc} */
    @Override
    protected boolean onSaveChanges() {
        // A value of 0 is not written back, so leaving the spinner at 0 keeps whatever sequence
        // the model already holds, including null.
        if (spinnerSequence.getSelection() > 0) {
            cometTableInsertMethod.setSequence(spinnerSequence.getSelection());
        }

        // Label and description are always overwritten with the current text, even when that text
        // is empty.
        cometTableInsertMethod.setLabel(textName.getText());
        cometTableInsertMethod.setDescription(textDescription.getText());

        // Any selection writes the entity id. Choosing the blank first entry stores an empty
        // string, while having no selection keeps the old id.
        if (comboEntity.getSelectionIndex() >= 0) {
            cometTableInsertMethod.setEntityId(comboEntity.getText());
        }

        if (this.comboTarget.getSelectionIndex() >= 0) {
            // The read-only combo holds only ScriptTarget names, so valueOf receives one of those
            // names.
            cometTableInsertMethod.setTarget(CometTableInsertMethod.ScriptTarget.valueOf(this.comboTarget.getText()));
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    protected void changeEditable() {
        // Re-applies the editable state to every input after the inherited editable flag changes.
        setEnable();
    }

    /**
     * Returns the textName.
     *
     * @return the textName
     */
    public Text getTextName() {
        return textName;
    }

    /**
     * Returns the textDescription.
     *
     * @return the textDescription
     */
    public Text getTextDescription() {
        return textDescription;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPagesUpdate() {
    }

    /**
     * Listener for the sequence spinner that calls markChanged on every value change, including
     * the programmatic one made during filling.
     */
    protected class ValueModifyAdapter implements ModifyListener {
        public ValueModifyAdapter() {
        }

        @Override
        public void modifyText(ModifyEvent e) {
            markChanged();
        }
    }
}
