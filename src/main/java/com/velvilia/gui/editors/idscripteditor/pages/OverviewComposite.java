package com.velvilia.gui.editors.idscripteditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.pubserver.comet.entity.template.CometTemplateIdScript;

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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Composite which represents the 'Overview' page of the ID script editor.
 */
public class OverviewComposite extends ChangeableComposite implements ICompositePage {
	/** The logger for this class. */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/** The data which are presented by this composite. */
	private final CometTemplateIdScript cometTemplateIdScript;
	private final IsonFileInfo isonFileInfo;

	/** The label text field. */
	private Text textLabel;
	/** The Sequence spinner. */
	private Spinner spinnerSequence;
	/** The Description text box. */
	private Text textDescription;

	/**
	 * Constructor.
	 *
	 * @param parent The parent GUI element.
	 * @param style The style of the composite to create (e.g. SWT.BORDER).
	 * @param cometTemplateIdScript The cometTemplateIdScript containing the data to display by this composite.
	 */
	public OverviewComposite(Composite parent, int style, CometTemplateIdScript cometTemplateIdScript, IsonFileInfo isonFileInfo) {
		// The fields are set before createControl because building and filling the controls relies
		// on them.
		super(parent, style);

		this.cometTemplateIdScript = cometTemplateIdScript;
		this.isonFileInfo = isonFileInfo;

		this.createControl();
	}

	/**
	 * Constructs the GUI elements.
	 */
	private void createControl() {
		// Two columns: each row holds a right-aligned caption followed by its control.
		this.setLayout(new GridLayout(2, false));

		///////////////////////////////////////////
		// Label
		{
			// Create the label.
			final Label lblLabel = new Label(this, SWT.NONE);
			lblLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblLabel.setText(Messages.Label);

			// Create the Text for the label
			this.textLabel = new Text(this, SWT.BORDER);
			// This is only the starting state; changeEditable later makes the label follow
			// isEditable.
			this.textLabel.setEditable(false);
			this.textLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			this.textLabel.addModifyListener(new ValueModifyAdapter());
		}

		///////////////////////////////////////////
		// Sequence
		{
			// Create the label.
			final Label lblSequence = new Label(this, SWT.NONE);
			lblSequence.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblSequence.setText(Messages.Sequence);

			// Create the Spinner for the Value
			this.spinnerSequence = new Spinner(this, SWT.BORDER);
			this.spinnerSequence.setIncrement(10);
			this.spinnerSequence.setPageIncrement(1000);
			// The sequence ranges from 0 to 500000. The arrows step by 10 and page keys step by
			// 1000.
			this.spinnerSequence.setMaximum(500000);
			this.spinnerSequence.setMinimum(0);
			this.spinnerSequence.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		}

		///////////////////////////////////////////
		// Description
		{
			// Create the label.
			final Label lblDescription = new Label(this, SWT.NONE);
			lblDescription.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
			lblDescription.setText(Messages.Description);

			// Create the text area for the description.
			this.textDescription = new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
			this.textDescription.setEditable(true);
			// The description grabs both the remaining width and the remaining height.
			this.textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			this.textDescription.addModifyListener(new ValueModifyAdapter());
		}

		// Set editable property and clear the changed flag.
		this.enableMarkChanged(this.isEditable());
		// Resets the changed flag so that building the controls does not leave the page marked as
		// changed.
		this.clearChanged();
	}

	@Override
	public void fillControls() {
		// Fill Label into textLabel
		this.textLabel.setText(cometTemplateIdScript.getLabel());
		// Fill Sequence into spinnerSequence
		if (cometTemplateIdScript.getSequence() != null) {
			try {
				// Unboxes the Integer. SWT adjusts a value outside 0..500000 into that range
				// instead of failing.
				final int intValue = (this.cometTemplateIdScript.getSequence());
				spinnerSequence.setSelection(intValue);
			} catch (Exception e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
		// Fill Description into textDescription
		this.textDescription
		        .setText(cometTemplateIdScript.getDescription() != null ? cometTemplateIdScript.getDescription() : "");

		// The spinner listener is attached only after the initial setSelection, so loading the
		// model value does not count as a user change.
		spinnerSequence.addModifyListener(new ValueModifyAdapter());
	}

	@Override
	public void onPagesUpdate() {
		// Has currently nothing to do.
	}

	@Override
	protected boolean onSaveChanges() {
		// A null label is stored as an empty string.
		this.cometTemplateIdScript.setLabel(this.textLabel.getText() != null ? this.textLabel.getText() : "");
		// A sequence of 0 is never written, so the model keeps its previous value, which may be
		// null.
		if (this.spinnerSequence.getSelection() > 0) {
			this.cometTemplateIdScript.setSequence(this.spinnerSequence.getSelection());
		}
		this.cometTemplateIdScript.setDescription(this.textDescription.getText());

		return true;
	}

	@Override
	protected void changeEditable() {
		// The change tracking and all three controls follow the same editable flag.
		this.enableMarkChanged(this.isEditable());

		this.textLabel.setEditable(this.isEditable());
		this.textDescription.setEditable(this.isEditable());
		this.spinnerSequence.setEnabled(this.isEditable());
	}

	/**
	 * Modify listener which call the markChanged method of the root class.
	 */
	protected class ValueModifyAdapter implements ModifyListener {
		public ValueModifyAdapter() {
		}

		@Override
		public void modifyText(ModifyEvent e) {
			// Every edit in a watched control marks the whole page as changed.
			OverviewComposite.this.markChanged();
		}
	}
}
