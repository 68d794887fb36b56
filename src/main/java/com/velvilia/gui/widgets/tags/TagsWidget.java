/*
 * Compact tag field: a read-only text showing the semicolon-separated tags and a button that opens
 * EditTagsDialog on that text, writing the result back on OK. Callers read and write the string
 * through getTags and setTags, and they watch for edits through the modify listener methods.
 */
package com.velvilia.gui.widgets.tags;

import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.edittags.EditTagsDialog;

import java.util.ArrayList;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class TagsWidget extends Composite {

	private Text textTags;

	public TagsWidget(Composite parent, int style) {
		super(parent, style);

		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		textTags = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		textTags.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		Button btnEditTags = new Button(this, SWT.NONE);
		btnEditTags.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		btnEditTags.setText(Messages.TagsWidget_EditTags);
		btnEditTags.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {

				// The current text seeds the dialog, and the pool passed in is an empty list.
				EditTagsDialog editTags = new EditTagsDialog(getShell(), textTags.getText(), new ArrayList<>());
				if (editTags.open() == Window.OK) {
					// Writing only when the value differs keeps the listeners added through
					// addModifyListener from running when nothing changed.
					if (!textTags.getText().equals(editTags.getSetTags()))
						textTags.setText(editTags.getSetTags());
				}
			}
		});
	}

	/**
	 * An empty override lets this class extend Composite; SWT's default check rejects subclasses.
	 */
	@Override
	protected void checkSubclass() {
	}

	public String getTags() {
		return textTags.getText();
	}

	public void setTags(String tags) {
		textTags.setText(tags);

	}

	public void addModifyListener(ModifyListener modifyListener) {
		textTags.addModifyListener(modifyListener);

	}

	public void removeModifyListener(ModifyListener modifyListener) {
		textTags.removeModifyListener(modifyListener);

	}
}
