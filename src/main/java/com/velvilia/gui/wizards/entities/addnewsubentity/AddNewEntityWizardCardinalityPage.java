/*
 * Last wizard page for every entity kind except cords, holding a read-only combo of cardinality
 * names and an "Open in editor" check box. The page stays incomplete, with an error message, until
 * a cardinality is chosen, because each selection re-runs the check that drives setPageComplete.
 * The wizard reads the choice through getEntityCardinality, which maps the selected name back to a
 * cardinality, and reads the box through getOpenInEditor.
 */
package com.velvilia.gui.wizards.entities.addnewsubentity;

import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.Arrays;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class AddNewEntityWizardCardinalityPage extends WizardPage {
    private Combo combo;
    private Button  openInEditorBtn;

    public AddNewEntityWizardCardinalityPage() {
        super("");
        setTitle(Messages.CreateEntity);
        setDescription(Messages.NewEntityWizardPage3_Description);
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        setControl(container);
        container.setLayout(new GridLayout(1, Boolean.FALSE));
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE, Boolean.TRUE));

        // top part
        {
            final Composite topComposite = new Composite(container, SWT.NONE);
            topComposite.setLayout(new GridLayout(2, Boolean.FALSE));

            // Label
            Label lblCardinality = new Label(topComposite, SWT.NONE);
            lblCardinality.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
            lblCardinality.setText(Messages.Cardinality);

            // combo box
            combo = new Combo(topComposite, SWT.READ_ONLY);

            // The names are sorted in place with NaturalOrderComparator before display, so the
            // combo follows that comparator's order rather than the enum's.
            String[] items = PubserverConstants.ENTITY_CARDINALITY.getNames();

            Arrays.sort(items, NaturalOrderComparator.getInstance());

            combo.setItems(items);

            final GridData gdCombo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
            // Fixes the combo width at 300 pixels so long cardinality names fit.
            gdCombo.widthHint = 300;
            combo.setLayoutData(gdCombo);
            // Each selection re-checks the page, so it becomes complete as soon as a value is
            // picked.
            combo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    checkProprietyOfData();
                }
            });
        }

        // bottom part
        {
            Composite bottomComposite = new Composite(container, SWT.NONE);
            bottomComposite.setLayout(new GridLayout(1, Boolean.FALSE));

            openInEditorBtn = new Button(bottomComposite, SWT.CHECK);
            openInEditorBtn.setText("Open in editor");
            openInEditorBtn.setSelection(Boolean.FALSE);
        }

        // The check runs once at creation so the page starts with the right status; with nothing
        // selected yet, it is incomplete.
        checkProprietyOfData();
    }

    private void checkProprietyOfData() {

        // -1 is SWT's index for no selection.
        if(combo.getSelectionIndex() == -1) {
            updateStatus(Messages.NewEntityWizardPage3_UpdateStatusEmptyCardinality);
            return;
        }
        updateStatus(null);
    }

    /**
     * A null message clears the error and completes the page; any other message is shown and marks
     * the page incomplete.
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }

    /**
     * Returns the empty string when nothing is selected, instead of reading index -1.
     */
    public String getComboText() {
        if(combo.getSelectionIndex() >= 0) {
            return combo.getItem(combo.getSelectionIndex());
        }
        return "";
    }

    public boolean getOpenInEditor() {
        return openInEditorBtn.getSelection();
    }

    /**
     * Looks the shown name up in ENTITY_CARDINALITY to get the value stored in the dependency.
     */
    public EntityDependency.EntityCardinality getEntityCardinality() {
        return PubserverConstants.ENTITY_CARDINALITY.find(getComboText());
    }
}
