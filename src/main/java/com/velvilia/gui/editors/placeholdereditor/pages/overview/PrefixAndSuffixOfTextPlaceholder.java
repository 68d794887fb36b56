/*
 * Builds an editor section with four single-line text fields for a placeholder's prefix,
 * prefix-if-empty, suffix and suffix-if-empty values, and moves those values between the fields
 * and the CometPlaceholder model. fillControls copies the model into the fields and only then
 * turns on change marking, while onSaveChanges writes the field texts back. The model calls the
 * suffix values postfix, while the widgets call them suffix. Whether all four fields can be edited
 * follows isEditable through setEnable, which runs on fill and again from changeEditable.
 */
package com.velvilia.gui.editors.placeholdereditor.pages.overview;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.widgets.separator.HorizontalSeparatorWithTitle;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PrefixAndSuffixOfTextPlaceholder extends ChangeableComposite implements ICompositePage {
	/**
	 * Model shared with the rest of the placeholder editor; it is read in fillControls and written
	 * only in onSaveChanges.
	 */
	private final CometPlaceholder cometPlaceholder;

	private Text textPrefix;
	private Text textPrefixIfEmpty;
	private Text textSuffix;
	private Text textSuffixIfEmpty;

	public PrefixAndSuffixOfTextPlaceholder(Composite parent, int style, CometPlaceholder cometPlaceholder) {
		super(parent, style);

		this.cometPlaceholder = cometPlaceholder;

		// The widgets are created here but stay empty until fillControls is called.
		createControl();
	}

	private void createControl() {
		setLayout(new GridLayout(1, false));

		HorizontalSeparatorWithTitle horizontalSeparatorWithTitle = new HorizontalSeparatorWithTitle(this, Messages.PlaceholderEditor_overview_prefixAndSuffixTitle);
		horizontalSeparatorWithTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		{
			// The prefix fields sit in their own one-column composite, with a label above each
			// field, so they stack vertically.
			Composite composite = new Composite(this, SWT.NONE);
			composite.setLayout(new GridLayout(1, false));
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

			Label labelPrefix = new Label(composite, SWT.NONE);
			labelPrefix.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
			labelPrefix.setText(Messages.PlaceholderEditor_overview_prefixAndSuffix_prefix);

			textPrefix = new Text(composite, SWT.BORDER);
			textPrefix.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			// Each field gets its own ChangeModifyAdapter; edits reach the model only when
			// onSaveChanges runs.
			textPrefix.addModifyListener(new ChangeModifyAdapter());

			Label labelPrefixIfEmpty = new Label(composite, SWT.NONE);
			labelPrefixIfEmpty.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
			labelPrefixIfEmpty.setText(Messages.PlaceholderEditor_overview_prefixAndSuffix_prefixIfEmpty);

			textPrefixIfEmpty = new Text(composite, SWT.BORDER);
			textPrefixIfEmpty.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			textPrefixIfEmpty.addModifyListener(new ChangeModifyAdapter());
		}

		{
			Composite composite = new Composite(this, SWT.NONE);
			composite.setLayout(new GridLayout(1, false));
			composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

			Label labelSuffix = new Label(composite, SWT.NONE);
			labelSuffix.setText(Messages.PlaceholderEditor_overview_prefixAndSuffix_suffix);

			textSuffix = new Text(composite, SWT.BORDER);
			textSuffix.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			textSuffix.addModifyListener(new ChangeModifyAdapter());

			Label labelSuffixIfEmpty = new Label(composite, SWT.NONE);
			labelSuffixIfEmpty.setText(Messages.PlaceholderEditor_overview_prefixAndSuffix_suffixIfEmpty);

			textSuffixIfEmpty = new Text(composite, SWT.BORDER);
			textSuffixIfEmpty.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			textSuffixIfEmpty.addModifyListener(new ChangeModifyAdapter());
		}
	}

	@Override
	public void fillControls() {
		// A null model value is shown as empty text because SWT Text.setText rejects null; for
		// example, a null prefix shows as an empty field.
		textPrefix.setText(cometPlaceholder.getPrefix() != null ? cometPlaceholder.getPrefix() : "");
		textPrefixIfEmpty.setText(cometPlaceholder.getPrefixIfEmpty() != null ? cometPlaceholder.getPrefixIfEmpty() : "");

		textSuffix.setText(cometPlaceholder.getPostfix() != null ? cometPlaceholder.getPostfix() : "");
		textSuffixIfEmpty.setText(cometPlaceholder.getPostfixIfEmpty() != null ? cometPlaceholder.getPostfixIfEmpty() : "");

		setEnable();
		// This is enabled only after the four setText calls above, which fire modify events, so
		// filling from the model runs before change marking is switched on.
		enableMarkChanged(true);
	}

	private void setEnable() {
		// Uses setEditable, so in a read-only state the fields stay enabled but refuse typing.
		textPrefix.setEditable(isEditable());
		textPrefixIfEmpty.setEditable(isEditable());
		textSuffix.setEditable(isEditable());
		textSuffixIfEmpty.setEditable(isEditable());
	}

	@Override
	public void onPagesUpdate() {
	}

	@Override
	protected boolean onSaveChanges() {
		// prefix
		cometPlaceholder.setPrefix(textPrefix.getText());
		cometPlaceholder.setPrefixIfEmpty(textPrefixIfEmpty.getText());

		// suffix
		cometPlaceholder.setPostfix(textSuffix.getText());
		cometPlaceholder.setPostfixIfEmpty(textSuffixIfEmpty.getText());

		// Saving cannot fail here; the result is always true.
		return true;
	}

	@Override
	protected void changeEditable() {
		setEnable();
	}

	public Text getTextPrefix() {
		return textPrefix;
	}

	public Text getTextPrefixIfEmpty() {
		return textPrefixIfEmpty;
	}

	public Text getTextSuffix() {
		return textSuffix;
	}

	public Text getTextSuffixIfEmpty() {
		return textSuffixIfEmpty;
	}
}
