/*
 * Edits the general properties of one planning grid column: its identifier, translation id, width
 * with a pixel or percent unit, and the visible, calculated, editable and strip-content flags.
 * Data enters through loadFromColumn or setToDefault, which activate the controls, and leaves
 * through saveToColumn, while clear resets and deactivates them. The constructor used decides
 * whether the column id can be typed and whether searchForProblems checks it against taken ids.
 * Toggling the editable checkbox is passed on to the registered EditableChangedListener objects,
 * and that checkbox can be enabled only while the calculated flag is set.
 */
package com.velvilia.gui.editors.planningconfigeditor.planninggridpage.columncomposites;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.translations.ChooseTranslationDialog;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.widgets.text.IdentifierText;
import com.velvilia.utils.swt.IsonDialogs;
import com.werkii.planning.ejb.config.Column;

import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ColumnOverviewComposite extends CreatableComposite {
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Called in registration order when the user toggles the editable checkbox; a listener added
     * twice is called twice, and remove drops one registration.
     */
    private final List<EditableChangedListener> editableChangedListeners = new LinkedList<>();

    private final IsonInfo isonInfo;
    /**
     * Ids the column id must not match; this is empty when the id is read-only, so the duplicate
     * check in searchForProblems never fires.
     */
    private final Collection<String> takenColumnIds;

    /**
     * True from loadFromColumn or setToDefault until clear; changeEditable enables controls only
     * while it is true.
     */
    private boolean isActive = false;

    private IdentifierText txtColumnId;
    private Button checkBtnVisible;
    private Spinner spinnerWidth;
    private Button radioBtnPixel;
    private Button radioBtnPercent;
    private Button checkBtnCalculated;
    private Button checkBtnEditable;
    private Button checkBtnStripContent;
    private Text txtTranslation;
    private Button btnChooseTranslation;

    /**
     * The column id is read-only and there are no taken ids to check.
     */
    public ColumnOverviewComposite(Composite parent, IsonInfo isonInfo) {
        super(parent, SWT.NONE);
        this.isonInfo = isonInfo;
        this.takenColumnIds = Collections.emptyList();
        createControl(false);
    }

    /**
     * The column id can be typed and is checked against takenColumnIds in searchForProblems.
     */
    public ColumnOverviewComposite(Composite parent, IsonInfo isonInfo, Collection<String> takenColumnIds) {
        super(parent, SWT.NONE);
        this.isonInfo = isonInfo;
        this.takenColumnIds = takenColumnIds;
        createControl(true);
    }

    private void createControl(boolean editableColumnId) {
        // Five columns; rows with fewer controls are padded with empty labels so that each
        // following label starts a new row.
        setLayout(new GridLayout(5, false));

        Label lblField = new Label(this, SWT.NONE);
        lblField.setText(Messages.ColumnId);

        // SWT.READ_ONLY is added only when editableColumnId is false.
        txtColumnId = new IdentifierText(this, SWT.BORDER | (editableColumnId ? 0 : SWT.READ_ONLY));
        txtColumnId.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
        txtColumnId.addModifyListener(new ChangeModifyAdapter());

        Label lblTranslation = new Label(this, SWT.NONE);
        lblTranslation.setText(Messages.TranslationId);

        txtTranslation = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        txtTranslation.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));
        txtTranslation.addModifyListener(new ChangeModifyAdapter());

        btnChooseTranslation = new Button(this, SWT.NONE);
        btnChooseTranslation.setText(Messages.ColumnOverviewComposite_Choose);
        btnChooseTranslation.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
            chooseTranslation();
        }));

        Label lblWidth = new Label(this, SWT.NONE);
        lblWidth.setText(Messages.Width);

        // Minimum, maximum and step are set by handleSpinnerRange to match the selected unit.
        spinnerWidth = new Spinner(this, SWT.BORDER);
        GridData gdSpinnerWidth = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdSpinnerWidth.widthHint = 30;
        spinnerWidth.setLayoutData(gdSpinnerWidth);
        spinnerWidth.addModifyListener(new ChangeModifyAdapter());

        radioBtnPixel = new Button(this, SWT.RADIO);
        radioBtnPixel.setText(Messages.PixelsAbbrev);
        // Registered before the change adapter, so the spinner range already matches the new unit
        // when the change is recorded.
        radioBtnPixel.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> handleSpinnerRange()));
        radioBtnPixel.addSelectionListener(new ChangeSelectionAdapter());

        radioBtnPercent = new Button(this, SWT.RADIO);
        radioBtnPercent.setText(Messages.PercentAbbrev);
        radioBtnPercent.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> handleSpinnerRange()));
        radioBtnPercent.addSelectionListener(new ChangeSelectionAdapter());

        new Label(this, SWT.NONE);

        Label lblVisible = new Label(this, SWT.NONE);
        lblVisible.setText(Messages.Visible);

        checkBtnVisible = new Button(this, SWT.CHECK);
        checkBtnVisible.addSelectionListener(new ChangeSelectionAdapter());

        new Label(this, SWT.NONE);
        new Label(this, SWT.NONE);
        new Label(this, SWT.NONE);

        Label lblCalculated = new Label(this, SWT.NONE);
        lblCalculated.setText(Messages.Calculated);

        checkBtnCalculated = new Button(this, SWT.CHECK);
        checkBtnCalculated.setEnabled(false); // not editable anyway

        new Label(this, SWT.NONE);
        new Label(this, SWT.NONE);
        new Label(this, SWT.NONE);

        Label lblEditable = new Label(this, SWT.NONE);
        lblEditable.setText(Messages.Editable);

        checkBtnEditable = new Button(this, SWT.CHECK);
        checkBtnEditable.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
            // Listeners get the checkbox state after the click, before the change adapter
            // registered next runs.
            for (EditableChangedListener listener : editableChangedListeners) {
                listener.editableChanged(checkBtnEditable.getSelection());
            }
        }));
        checkBtnEditable.addSelectionListener(new ChangeSelectionAdapter());

        new Label(this, SWT.NONE);
        new Label(this, SWT.NONE);
        new Label(this, SWT.NONE);

        Label lblStripContent = new Label(this, SWT.NONE);
        lblStripContent.setText(Messages.StripContent);

        checkBtnStripContent = new Button(this, SWT.CHECK);
        checkBtnStripContent.addSelectionListener(new ChangeSelectionAdapter());

        new Label(this, SWT.NONE);
        new Label(this, SWT.NONE);
        new Label(this, SWT.NONE);

        // Neither radio button is selected yet, so the spinner starts with the percent range of 0
        // to 100.
        handleSpinnerRange();

        enableMarkChanged(true);
    }

    /**
     * Pixels allow 0 to 2000 and percent allows 0 to 100, both in steps of 10; with no unit
     * selected the percent range applies.
     */
    private void handleSpinnerRange() {
        if (radioBtnPixel.getSelection()) {
            spinnerWidth.setMinimum(0);
            spinnerWidth.setMaximum(2000);
            spinnerWidth.setIncrement(10);
        } else {
            spinnerWidth.setMinimum(0);
            spinnerWidth.setMaximum(100);
            spinnerWidth.setIncrement(10);
        }
    }

    private void chooseTranslation() {
        // Any failure while opening or using the dialog is logged and shown, and the translation
        // field keeps its value.
        try {
            ChooseTranslationDialog dialog = new ChooseTranslationDialog(getShell(), isonInfo);
            if (dialog.open() == Window.OK) {
                txtTranslation.setText(dialog.getTranslationId());
                markChanged();
            }
        } catch (Exception e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        }
    }

    @Override
    protected IStatus onCreate(IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

    @Override
    protected boolean onSaveChanges() {
        return true;
    }

    @Override
    protected void changeEditable() {
        // Controls are enabled only while the composite is active and the inherited editable state
        // allows it.
        boolean editable = isActive && isEditable();

        txtColumnId.setEnabled(editable);
        checkBtnVisible.setEnabled(editable);

        spinnerWidth.setEnabled(editable);
        radioBtnPixel.setEnabled(editable);
        radioBtnPercent.setEnabled(editable);

        // Editable can be switched on only for a calculated column; the calculated checkbox itself
        // is not enabled here.
        checkBtnEditable.setEnabled(editable && checkBtnCalculated.getSelection());

        btnChooseTranslation.setEnabled(editable);
        checkBtnStripContent.setEnabled(editable);
    }

    public boolean addEditableChangedListener(EditableChangedListener listener) {
        return editableChangedListeners.add(listener);
    }

    public boolean removeEditableChangedListener(EditableChangedListener listener) {
        return editableChangedListeners.remove(listener);
    }

    /**
     * Copies each control into column; the width is the number plus its unit, e.g. 250 with Pixels
     * selected gives "250px", and with neither unit selected, as after clear, 0 gives "0%".
     */
    public void saveToColumn(Column column) {
        column.setField(txtColumnId.getText());

        column.setVisible(checkBtnVisible.getSelection());

        column.setWidth(spinnerWidth.getSelection() + (radioBtnPixel.getSelection() ? "px" : "%")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        column.setCalculated(checkBtnCalculated.getSelection());
        column.setEditable(checkBtnEditable.getSelection());

        column.setTranslation(txtTranslation.getText());

        column.setStripContent(checkBtnStripContent.getSelection());
    }

    public void loadFromColumn(Column column) {
        enableMarkChanged(false);

        txtColumnId.setText(column.getField());

        checkBtnVisible.setSelection(column.getVisible());

        // The unit is percent when the width contains "%", and pixels otherwise.
        boolean percent = column.getWidth().contains("%"); //$NON-NLS-1$
        radioBtnPixel.setSelection(!percent);
        radioBtnPercent.setSelection(percent);
        // The range must match the unit before the value is set, because Spinner.setSelection fits
        // the value into the current range; "250px" would otherwise become 100.
        handleSpinnerRange();
        // Every non-digit is removed, so "250px" gives 250 and "50%" gives 50; a width with no
        // digits makes parseInt throw NumberFormatException.
        spinnerWidth.setSelection(Integer.parseInt(column.getWidth().replaceAll("\\D", ""))); //$NON-NLS-1$ //$NON-NLS-2$

        checkBtnCalculated.setSelection(column.isCalculated());
        checkBtnEditable.setSelection(column.isEditable());

        txtTranslation.setText(column.getTranslation());

        checkBtnStripContent.setSelection(column.isStripContent());

        enableMarkChanged(true);
        isActive = true;
        handleSpinnerRange();
        changeEditable();
    }

    /**
     * Fills default values: visible, 100 pixels, calculated and content not stripped; the id,
     * translation and editable flag keep their current values, and change marking stays on.
     */
    public void setToDefault() {
        checkBtnVisible.setSelection(true);

        spinnerWidth.setSelection(100);
        radioBtnPixel.setSelection(true);
        // Called after Pixels is selected, so the range becomes 0 to 2000.
        handleSpinnerRange();

        checkBtnCalculated.setSelection(true);

        checkBtnStripContent.setSelection(false);

        isActive = true;
        changeEditable();
    }

    /**
     * Resets every control with change marking suspended, then deactivates so that changeEditable
     * disables the controls.
     */
    public void clear() {
        enableMarkChanged(false);

        txtColumnId.setText(""); //$NON-NLS-1$

        checkBtnVisible.setSelection(false);

        spinnerWidth.setSelection(0);
        radioBtnPixel.setSelection(false);
        radioBtnPercent.setSelection(false);

        checkBtnCalculated.setSelection(false);
        checkBtnEditable.setSelection(false);

        txtTranslation.setText(""); //$NON-NLS-1$

        checkBtnStripContent.setSelection(false);

        enableMarkChanged(true);
        isActive = false;
        changeEditable();
    }

    public String getColumnId() {
        return txtColumnId.getText();
    }

    /**
     * Reports the calculated checkbox, which only loadFromColumn, setToDefault and clear set.
     */
    public boolean isColumnCalculated() {
        return checkBtnCalculated.getSelection();
    }

    public boolean isColumnEditable() {
        return checkBtnEditable.getSelection();
    }

    /**
     * Searches for any problem in this tab.
     *
     * @return An Optional containing an error message if there are problems.
     */
    public Optional<String> searchForProblems() {
        // Checks run in order and only the first problem is returned: an empty id, then an id
        // found in takenColumnIds, then an empty translation.
        if (txtColumnId.getText().isEmpty()) {
            return Optional.of(Messages.ColumnOverviewComposite_EmptyColumnId);
        } else if (takenColumnIds.contains(txtColumnId.getText())) {
            return Optional.of(Messages.ColumnOverviewComposite_ColumnIdTaken);
        } else if (txtTranslation.getText().isEmpty()) {
            return Optional.of(Messages.ColumnOverviewComposite_EmptyTranslationId);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Callback for the editable checkbox; it receives the checkbox's new selection state.
     */
    public interface EditableChangedListener {
        void editableChanged(boolean isEditable);
    }
}
