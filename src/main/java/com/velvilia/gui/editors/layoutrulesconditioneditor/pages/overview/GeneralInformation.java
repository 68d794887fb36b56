/*
 * Edits the general fields of the editor's parameterized script: label, sequence and description
 * are editable, while type, ID and revision are shown read-only. fillControls copies values from
 * the script and the file info into the widgets. Text and spinner edits call markChanged through
 * ValueModifyAdapter, and onSaveChanges writes label, description and a positive sequence back to
 * the script. Script and file info are fetched from the editor on every access, so the widgets
 * work against whatever script the editor currently holds.
 */
package com.velvilia.gui.editors.layoutrulesconditioneditor.pages.overview;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;

import java.lang.invoke.MethodHandles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralInformation extends ChangeableComposite implements ICompositePage {
    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    private Text textLabel;
    private Spinner spinnerSequence;
    private Text textType;
    private Text textID;
    private Text textRevision;
    private Text textDescription;

    private LayoutRulesConditionEditor layoutRulesConditionEditor;

    public GeneralInformation(final Composite parent, final int style,
                              final LayoutRulesConditionEditor layoutRulesConditionEditor) {
        super(parent, style);
        this.layoutRulesConditionEditor = layoutRulesConditionEditor;
        createControl();
    }
	private void createControl() {
		// Eight equal-width columns; each row's spans are chosen to add up to 8, for example Type
		// 5 plus ID 2 plus Revision 1.
		GridLayout gridLayout = new GridLayout(8, true);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);

		Label lblGeneralInformation = new Label(this, SWT.NONE);
		lblGeneralInformation.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 8, 1));
		lblGeneralInformation.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblGeneralInformation.setText("General Information");

		Label separator_0 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator_0.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));

		Label lblLabel = new Label(this, SWT.NONE);
		lblLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 5, 1));
		lblLabel.setText("Label");

		Label lblSequence = new Label(this, SWT.NONE);
		lblSequence.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
		lblSequence.setText("Sequence");

		textLabel = new Text(this, SWT.BORDER);
		textLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		textLabel.addModifyListener(new ValueModifyAdapter());

        // Sits under the 3-column Sequence label but spans only 1 column, so the other 2 cells of
        // that row stay empty and the Type label, needing 5, starts a new row.
        spinnerSequence = new Spinner(this, SWT.BORDER);
        // Arrows step by 10 and page keys by 1000 within 0 to 500000; a value set outside that
        // range is adjusted into it.
        spinnerSequence.setIncrement(10);
        spinnerSequence.setPageIncrement(1000);
        spinnerSequence.setMaximum(500000);
        spinnerSequence.setMinimum(0);
        spinnerSequence.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblType = new Label(this, SWT.NONE);
		lblType.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 5, 1));
		lblType.setText("Type");

		Label lblId = new Label(this, SWT.NONE);
		lblId.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		lblId.setText("ID");

		Label lblRevision = new Label(this, SWT.NONE);
		lblRevision.setText("Revision");

		textType = new Text(this, SWT.BORDER);
		textType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		textType.setEditable(false);

		textID = new Text(this, SWT.BORDER);
		textID.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		textID.setEditable(false);

		textRevision = new Text(this, SWT.BORDER);
		textRevision.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textRevision.setEditable(false);

		// Takes 1 column; the description box spanning 8 no longer fits in the 7 left, so it moves
		// to its own full row and takes the spare vertical space.
		Label lblDescription = new Label(this, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblDescription.setText("Description");

        textDescription = new Text(this, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
        textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));
        textDescription.addModifyListener(new ValueModifyAdapter());

        enableMarkChanged(isEditable());
        clearChanged();
    }

	@Override
	public void fillControls() {
		// Sequence is a nullable reference; when it is null the spinner keeps its current value,
		// and the unboxing below only runs for a non-null value.
		if (getCometParameterizedScript().getSequence() != null) {
			try {
				int intValue = getCometParameterizedScript().getSequence();
				// A stored value above 500000 is shown as 500000.
				spinnerSequence.setSelection(intValue);
			} catch (Exception e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}

		textLabel.setText(getCometParameterizedScript().getLabel());
		// Type shows the simple name of the script object's runtime class, not a stored field.
		textType.setText(getCometParameterizedScript().getClass().getSimpleName());
		textID.setText("" + getCometParameterizedScript().getId());
		textRevision.setText(getIsonFileInfo().getRevision());
		textDescription.setText(getCometParameterizedScript().getDescription() != null ? getCometParameterizedScript().getDescription() : "");

		// Attached only after setSelection above, so loading the stored sequence is not itself
		// reported as a change.
		spinnerSequence.addModifyListener(new ValueModifyAdapter());
	}

	@Override
	public void onPagesUpdate() {

	}

	private IsonFileInfo getIsonFileInfo() {
        return layoutRulesConditionEditor.getIsonFileInfo();
    }

    private CometParameterizedScript getCometParameterizedScript() {
        return layoutRulesConditionEditor.getCometParameterizedScript();
    }

    @Override
    protected boolean onSaveChanges() {
        // A spinner at 0 leaves the stored sequence untouched: with 30 stored and 0 chosen, saving
        // keeps 30.
        if (spinnerSequence.getSelection() > 0) {
            getCometParameterizedScript().setSequence(spinnerSequence.getSelection());
        }

        // Label and description are written on every save, even when unchanged.
        getCometParameterizedScript().setLabel(textLabel.getText());
        getCometParameterizedScript().setDescription(textDescription.getText());

        return true;
    }

    /**
     * Shared by the label, description and spinner so that any edit in them calls markChanged.
     */
    protected class ValueModifyAdapter implements ModifyListener {
        @Override
        public void modifyText(final ModifyEvent e) {
            markChanged();
        }
    }

    @Override
    protected void changeEditable() {
        // Type, ID and revision are set non-editable at creation and are left out here, so they
        // stay read-only in every mode.
        boolean editable = isEditable();

        textLabel.setEditable(editable);
        spinnerSequence.setEnabled(isEditable());
        textDescription.setEditable(editable);
    }

    /**
     * Returns the current widget text, which may differ from the script until onSaveChanges runs.
     */
    public String getLabel() {
        return textLabel.getText();
    }

    public String getDescription() {
        return textDescription.getText();
    }
}
