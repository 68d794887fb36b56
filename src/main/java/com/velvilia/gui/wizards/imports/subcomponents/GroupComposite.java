/*
 * Shows a local set of revision details next to the repository's set, read-only, inside a titled
 * group. The constructors store the title and then call createControl, which builds every field
 * once. After that the setters only replace text, and all but setRev and setRevRepText turn null
 * into an empty string. setAll fills all eleven fields in one call, and clear reuses it with empty
 * strings, so a caller such as a table selection handler can refresh or reset the whole panel at
 * once.
 */
package com.velvilia.gui.wizards.imports.subcomponents;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.SafetyText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class GroupComposite extends Composite {
	private SafetyText repositoryPathText;
	private SafetyText revDescText;
	private SafetyText userText;
	private SafetyText dateText;
	private SafetyText userRepositoryText;
	private SafetyText typeText;
	private SafetyText typeRepositoryText;
	private SafetyText dateRepositoryText;
	private SafetyText revisionRepDescText;
	private SafetyText revText;
	private SafetyText revRepText;
	/**
	 * This is the group caption. It stays null with the two-argument constructor, and
	 * createControl then shows an empty title.
	 */
	private String titleText;

	/**
	 * Create the composite.
	 *
	 * @param parent
	 * @param style
	 * @param titleText
	 */
	public GroupComposite(Composite parent, int style, String titleText) {
		super(parent, style);
		// The title must be stored before createControl runs, because createControl reads it to
		// caption the group. If it were assigned afterwards, the caption would stay empty.
		this.titleText = titleText;
		createControl();
	}

	public GroupComposite(Composite parent, int style) {
		super(parent, style);
		createControl();
	}

	/**
	 * Builds three stacked blocks inside one group: a two-column grid of short fields, the two
	 * description areas, and the repository path. Each call adds another group to this composite,
	 * so it runs once, from the constructor.
	 */
	private void createControl() {
		setLayout(new GridLayout(1, false));
		// This describes the panel's own cell in its parent, so it only applies when the parent
		// uses a GridLayout. In ImportTableComposite it takes the one grid cell beside the table.
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Group groupTargetFile = new Group(this, SWT.FILL);
		groupTargetFile.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		groupTargetFile.setText(titleText != null ? titleText : "");
		groupTargetFile.setLayout(new GridLayout(1, false));

		Composite detailTTop1Composite = new Composite(groupTargetFile, SWT.FILL);
		// The 217-pixel height hint reserves room for the label and field rows. Vertical grab is
		// off, so extra height in the group goes to the description block below.
		GridData gdDetailTTop1Composite = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 4);
		gdDetailTTop1Composite.heightHint = 217;
		detailTTop1Composite.setLayoutData(gdDetailTTop1Composite);
		// The two columns have equal width and widgets are added in pairs. The left column always
		// holds the local value and the right column the repository value, and each row of labels
		// is followed by its row of fields.
		detailTTop1Composite.setLayout(new GridLayout(2, true));

		Label lblUser = new Label(detailTTop1Composite, SWT.FILL);
		lblUser.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblUser.setText(Messages.UpdatedBy);

		Label lblUserRep = new Label(detailTTop1Composite, SWT.FILL);
		lblUserRep.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblUserRep.setText(Messages.RepositoryUpdatedBy);
		
		// The fields are only filled through the setters, and the 21-pixel height hint keeps each
		// single-line field at a fixed height.
		userText = new SafetyText(detailTTop1Composite, SWT.READ_ONLY | SWT.BORDER);
		GridData gdUserText = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gdUserText.heightHint = 21;
		userText.setLayoutData(gdUserText);
		
		
		userRepositoryText = new SafetyText(detailTTop1Composite, SWT.READ_ONLY | SWT.BORDER);
		GridData gdUserRepositoryText = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gdUserRepositoryText.heightHint = 21;
		userRepositoryText.setLayoutData(gdUserRepositoryText);

		// second line
		Label lblDate = new Label(detailTTop1Composite, SWT.FILL);
		GridData gdLblDate = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		// The 160-pixel width hint raises this column's preferred width. Because both columns are
		// kept equal, it widens the other column too.
		gdLblDate.widthHint = 160;
		lblDate.setLayoutData(gdLblDate);
		lblDate.setText(Messages.UpdatedOn);

		Label lblDateRep = new Label(detailTTop1Composite, SWT.FILL);
		GridData gdLblDateRep = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdLblDateRep.widthHint = 160;
		lblDateRep.setLayoutData(gdLblDateRep);
		lblDateRep.setText(Messages.RepositoryUpdatedOn);

		
		dateText = new SafetyText(detailTTop1Composite, SWT.READ_ONLY | SWT.BORDER);
		GridData gdDateText = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		gdDateText.heightHint = 21;
		dateText.setLayoutData(gdDateText);
		
		
		dateRepositoryText = new SafetyText(detailTTop1Composite, SWT.READ_ONLY | SWT.BORDER);
		GridData gdDateRepositoryText = new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1);
		gdDateRepositoryText.heightHint = 21;
		dateRepositoryText.setLayoutData(gdDateRepositoryText);

		// third line
		Label lbType = new Label(detailTTop1Composite, SWT.FILL);
		lbType.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lbType.setText(Messages.Type);

		Label lblTypeRep = new Label(detailTTop1Composite, SWT.FILL);
		GridData gdLblTypeRep = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdLblTypeRep.widthHint = 160;
		lblTypeRep.setLayoutData(gdLblTypeRep);
		lblTypeRep.setText(Messages.RepositoryType);

		typeText = new SafetyText(detailTTop1Composite, SWT.READ_ONLY | SWT.BORDER);
		GridData gdTypeText = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gdTypeText.heightHint = 21;
		typeText.setLayoutData(gdTypeText);
		
		
		typeRepositoryText = new SafetyText(detailTTop1Composite, SWT.READ_ONLY | SWT.BORDER);
		GridData gdTypeRepositoryText = new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1);
		gdTypeRepositoryText.heightHint = 21;
		typeRepositoryText.setLayoutData(gdTypeRepositoryText);

		// forth line
		Label lbrev = new Label(detailTTop1Composite, SWT.FILL);
		lbrev.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lbrev.setText(Messages.Revision);

		Label lblRevRep = new Label(detailTTop1Composite, SWT.FILL);
		GridData gdLblRevRep = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdLblRevRep.widthHint = 160;
		lblRevRep.setLayoutData(gdLblRevRep);
		lblRevRep.setText(Messages.RepositoryRevision);

		revText = new SafetyText(detailTTop1Composite, SWT.READ_ONLY | SWT.BORDER);
		GridData gdRevText = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gdRevText.heightHint = 21;
		revText.setLayoutData(gdRevText);
		
		revRepText = new SafetyText(detailTTop1Composite, SWT.READ_ONLY | SWT.BORDER);
		GridData gdRevRepText = new GridData(SWT.FILL, SWT.TOP, false, true, 1, 1);
		gdRevRepText.heightHint = 21;
		revRepText.setLayoutData(gdRevRepText);

		Composite detailTTop2Composite = new Composite(groupTargetFile, SWT.FILL);
		detailTTop2Composite.setLayout(new GridLayout(1, false));
		// This block takes the remaining height of the group by grabbing in both directions, with
		// a 128-pixel hint. It stacks the two wrapping, multi-line description areas, local first
		// and repository second.
		GridData gdDetailTTop2Composite = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5);
		gdDetailTTop2Composite.heightHint = 128;
		detailTTop2Composite.setLayoutData(gdDetailTTop2Composite);

		Label revDescription = new Label(detailTTop2Composite, SWT.FILL);
		revDescription.setText(Messages.RevisionDescription);
		revDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		revDescText = new SafetyText(detailTTop2Composite, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.WRAP);
		revDescText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Label revRepDescription = new Label(detailTTop2Composite, SWT.FILL);
		revRepDescription.setText(Messages.RepositoryRevisionDescription);
		revRepDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		revisionRepDescText = new SafetyText(detailTTop2Composite, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.WRAP);
		revisionRepDescText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Composite detailTTop3Composite = new Composite(groupTargetFile, SWT.FILL);
		detailTTop3Composite.setLayout(new GridLayout(1, true));
		// This is the bottom block, with a 57-pixel height hint. It holds only the repository
		// path, in a wrapping multi-line field so a long path breaks across lines.
		GridData gdDetailTTop3Composite = new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1);
		gdDetailTTop3Composite.heightHint = 57;
		detailTTop3Composite.setLayoutData(gdDetailTTop3Composite);

		Label jRPathLabel = new Label(detailTTop3Composite, SWT.FILL);
		jRPathLabel.setText(Messages.RepositoryPath);
		jRPathLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		repositoryPathText = new SafetyText(detailTTop3Composite, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.WRAP);
		repositoryPathText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	}

	public String getUser() {
		return userText.getText();
	}

	public String getDate() {
		return dateText.getText();
	}

	public String getrevDesc() {
		return revDescText.getText();
	}
	
	public String getUserRep() {
		return userRepositoryText.getText();
	}

	public String getDateRep() {
		return dateRepositoryText.getText();
	}

	public String getrevDescRep() {
		return revisionRepDescText.getText();
	}
	
	public String getJRPath() {
		return repositoryPathText.getText();
	}

	/**
	 * Null is shown as an empty field. The setters down to setTypeRepositoey apply the same rule.
	 */
	public void setUser(String user) {
		userText.setText(user != null ? user : "");
	}

	public void setDate(String date) {
		dateText.setText(date != null ? date : "");
	}

	public void setRevDesc(String revDesc) {
		revDescText.setText(revDesc != null ? revDesc : "");
	}
	
	public void setUserRep(String user) {
		userRepositoryText.setText(user != null ? user : "");
	}

	public void setDateRep(String date) {
		dateRepositoryText.setText(date != null ? date : "");
	}

	public void setRevDescRep(String revDesc) {
		revisionRepDescText.setText(revDesc != null ? revDesc : "");
	}
	
	public void setJRPath(String path) {
		repositoryPathText.setText(path != null ? path : "");
	}
	
	public void setType(String type) {
		typeText.setText(type != null ? type : "");
	}
	
	public void setTypeRepositoey(String type) {
		typeRepositoryText.setText(type != null ? type : "");
	}
	
	/**
	 * The arguments are positional, in this order: local user, date, description, repository path;
	 * then repository user, date, description; then local and repository type; then local and
	 * repository revision. For example, ImportTableComposite passes table cells 5, 4 and 1 into
	 * the user, date and path slots.
	 */
	public void setAll(String user, String date, String revDesc, String path, String repositoryUser, String repositoryDate, String repositoryRevDesc, String type, String repositoryType, String revision, String revisionRep) {
		setUser(user);
		setDate(date);
		setRevDesc(revDesc);
		setJRPath(path);
		
		setUserRep(repositoryUser);
		setDateRep(repositoryDate);
		setRevDescRep(repositoryRevDesc);
		
		setType(type);
		setTypeRepositoey(repositoryType);
		
		setRev(revision);
		setRevRepText(revisionRep);
	}

	/**
	 * Passes eleven empty strings through setAll, so even the two revision setters receive
	 * non-null text.
	 */
	public void clear() {
		setAll("", "", "", "", "", "", "", "", "", "", "");
	}

	/**
	 * Hands revRep to the widget as given, with no null substitution.
	 */
	public void setRevRepText(String revRep) {
		revRepText.setText(revRep);
	}
	
	/**
	 * Hands the local revision to the widget as given. The table handler replaces a null revision
	 * with an empty string before calling setAll.
	 */
	public void setRev(String revision) {
		revText.setText(revision);		
	}
}
