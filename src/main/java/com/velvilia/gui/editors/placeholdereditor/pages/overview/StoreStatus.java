/*
 * Shows a placeholder's store setting as a checkbox, plus a link that switches the owning
 * PlaceholderEditor to the store script page. Ticking the box writes the flag straight into the
 * CometPlaceholder, marks the composite changed and asks the editor to update page visibility.
 * onPagesUpdate enables the link only while the editor reports the store as active. fillControls
 * sets the checkbox from the model before change marking is enabled.
 */
package com.velvilia.gui.editors.placeholdereditor.pages.overview;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditor;
import com.velvilia.gui.widgets.separator.HorizontalSeparatorWithTitle;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

public class StoreStatus extends ChangeableComposite implements ICompositePage {
	private final PlaceholderEditor editor;
	private final CometPlaceholder cometPlaceholder;

	private Button btnAllowStore;
	private Link linkStoreCScript;

	public StoreStatus(Composite parent, int style, PlaceholderEditor editor, CometPlaceholder cometPlaceholder) {
		super(parent, style);

		this.editor = editor;
		this.cometPlaceholder = cometPlaceholder;

		createControl();
	}

	private void createControl() {
		setLayout(new GridLayout(1, false));

		HorizontalSeparatorWithTitle horizontalSeparatorWithTitle = new HorizontalSeparatorWithTitle(this, Messages.PlaceholderEditor_overview_storeStatusTitle);
		horizontalSeparatorWithTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		{
			Composite composite = new Composite(this, SWT.NONE);
			// Four equal-width columns: an empty spacer label, the checkbox, and the link spanning
			// the last two.
			composite.setLayout(new GridLayout(4, true));
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

			/* Spacer */
			new Label(composite, SWT.NONE);

			btnAllowStore = new Button(composite, SWT.CHECK);
			btnAllowStore.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
			btnAllowStore.setText(Messages.PlaceholderEditor_overview_storeStatus_allowStore);
			btnAllowStore.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// The model is updated at click time rather than in onSaveChanges, so it
					// already holds the new flag when updatePagesVisibility runs just after.
					cometPlaceholder.setStoreAllowed(btnAllowStore.getSelection());
					markChanged();

					editor.updatePagesVisibility();
				}
			});

			linkStoreCScript = new Link(composite, SWT.NONE);
			linkStoreCScript.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
			linkStoreCScript.setText(Messages.PlaceholderEditor_overview_storeStatus_storeCScriptLink);
			linkStoreCScript.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					editor.changePage(PlaceholderEditor.PAGES.STORE_CSCRIPT);
				}
			});
		}
	}

	@Override
	public void fillControls() {
		// Button.setSelection does not fire a selection event, so filling neither writes back to
		// the model nor marks a change.
		btnAllowStore.setSelection(cometPlaceholder.getStoreAllowed());

		setEnable();

		enableMarkChanged(true);
	}

	private void setEnable() {
		// Only the checkbox follows the editable state; whether the link is enabled is left to
		// onPagesUpdate.
		btnAllowStore.setEnabled(isEditable());
	}

	@Override
	protected boolean onSaveChanges() {
		// Nothing to copy here, because the checkbox listener has already written its value into
		// the model.
		return true;
	}

	@Override
	protected void changeEditable() {
		setEnable();
	}

	public Button getBtnAllowStore() {
		return btnAllowStore;
	}

	@Override
	public void onPagesUpdate() {
		linkStoreCScript.setEnabled(editor.isStoreActive());
	}

}
