package com.velvilia.gui.wizards.export.subcomponents;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.SafetyText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * This class for creating a Group Composite for update message.
 */
public class GroupComposite extends Composite {
    /** JR path safety text. */
	private SafetyText jrPathText;

	/** Revision description safety text. */
	private SafetyText revDescText;
	
	/** User safety text. */
	private SafetyText userText;

	/** Date safety text. */
	private SafetyText dateText;

	/** Title text. */
	private String titleText;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 *            the parent.
	 * @param style
	 *            the style.
	 * @param titleText
	 *            the title text.
	 */
	public GroupComposite(final Composite parent, final int style, final String titleText) {
		super(parent, style);
		// Must be assigned before createControl, which reads it for the group caption.
		this.titleText = titleText;
		createControl();
	}

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 *            the parent.
	 * @param style
	 *            the style.
	 */
	public GroupComposite(final Composite parent, final int style) {
		super(parent, style);
		createControl();
	}

	/**
	 * Method create control.
	 */
	private void createControl() {
		// One column; this composite fills its parent and takes extra space in both directions.
		this.setLayout(new GridLayout(1, false));
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Group groupTargetFile = new Group(this, SWT.FILL);
		groupTargetFile.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		groupTargetFile.setText(titleText == null ? "" : titleText);
		GridLayout gridLayout = new GridLayout(1, false);
		groupTargetFile.setLayout(gridLayout);

		Composite detailTTop1Composite = new Composite(groupTargetFile, SWT.FILL);
		// Spans four rows of the group's single-column grid; the height hint of 55 leaves room for
		// one label row and one field row.
		GridData gdDetailTTop1Composite = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 4);
		gdDetailTTop1Composite.heightHint = 55;
		detailTTop1Composite.setLayoutData(gdDetailTTop1Composite);

		// Two equal-width columns filled row by row, so the order of the next four widgets puts
		// both labels on the first row and the user and date fields under them.
		detailTTop1Composite.setLayout(new GridLayout(2, true));

		Label lblUser = new Label(detailTTop1Composite, SWT.FILL);
		lblUser.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblUser.setText(Messages.UpdatedBy);

		Label lblDate = new Label(detailTTop1Composite, SWT.FILL);
		GridData gdLblDate = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdLblDate.widthHint = 160;
		lblDate.setLayoutData(gdLblDate);
		lblDate.setText(Messages.UpdatedOn);

		// Read-only, so the field only changes through setUser, setAll or clear.
		userText = new SafetyText(detailTTop1Composite, SWT.BORDER | SWT.READ_ONLY);
		GridData gdUserText = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdUserText.heightHint = 22;
		userText.setLayoutData(gdUserText);

		dateText = new SafetyText(detailTTop1Composite, SWT.BORDER | SWT.READ_ONLY);
		GridData gdDateText = new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1);
		gdDateText.heightHint = 23;
		dateText.setLayoutData(gdDateText);

		Composite detailTTop2Composite = new Composite(groupTargetFile, SWT.FILL);
		detailTTop2Composite.setLayout(new GridLayout(1, false));
		// This and the repository path section both grab vertical space, so they share what the
		// top row leaves.
		detailTTop2Composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5));

		Label revDescription = new Label(detailTTop2Composite, SWT.FILL);
		revDescription.setText(Messages.RevisionDescription);
		revDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// MULTI and WRAP let a long description wrap over several lines instead of scrolling
		// sideways.
		revDescText = new SafetyText(detailTTop2Composite, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		revDescText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Composite detailTTop3Composite = new Composite(groupTargetFile, SWT.FILL);
		detailTTop3Composite.setLayout(new GridLayout(1, true));
		detailTTop3Composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5));

		Label jRPathLabel = new Label(detailTTop3Composite, SWT.FILL);
		jRPathLabel.setText(Messages.RepositoryPath);
		jRPathLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		jrPathText = new SafetyText(detailTTop3Composite, SWT.BORDER | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		jrPathText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	}

	/**
	 * Get user method.
	 * @return user value.
	 */
	public String getUser() {
		// Returns the text as shown, so it is "" after clear or after a null was set.
		return this.userText.getText();
	}

	/**
	 * Get date method.
	 * @return date value.
	 */
	public String getDate() {
		return this.dateText.getText();
	}

	/**
	 * Get Revision Description method.
	 * @return the getrevDesc Value.
	 */
	public String getrevDesc() {
		return this.revDescText.getText();
	}

	/**
	 * Get J R path method.
	 * @return the getJRPath.
	 */
	public String getJRPath() {
		return this.jrPathText.getText();
	}

	/**
	 * Set user method.
	 * @param user the user.
	 */
	public void setUser(final String user) {
		// Null is shown as an empty field; the same rule holds for the other setters.
		this.userText.setText(user == null ? "" : user);
	}

	/**
	 * Set date method.
	 * @param date date value.
	 */
	public void setDate(final String date) {
		this.dateText.setText(date == null ? "" : date);
	}

	/**
	 * Set revision description method.
	 * @param revDesc the revision description.
	 */
	public void setRevDesc(final String revDesc) {
		this.revDescText.setText(revDesc == null ? "" : revDesc);
	}

	/**
	 * Set JR path method.
	 * @param path the path.
	 */
	public void setJRPath(final String path) {
		this.jrPathText.setText(path == null ? "" : path);
	}

	/**
	 * Set all method.
	 * @param user the user.
	 * @param date the date.
	 * @param revDesc the revision description.
	 * @param path the path.
	 */
	public void setAll(final String user, final String date, final String revDesc, final String path) {
		setUser(user);
		setDate(date);
		setRevDesc(revDesc);
		setJRPath(path);
	}

	/**
	 * Clear method.
	 */
	public void clear() {
		// Empty strings go through the same setters as setAll, so all four fields are emptied
		// together.
		setAll("", "", "", "");
	}
}
