/*
 * Collects the label and identifier for the duplicate, plus a checkbox for opening it. Every
 * change to either text field first runs the format check on both fields and then the uniqueness
 * check against the set the wizard passes in; together they set the error message and whether the
 * page is complete. check() is a separate emptiness test that the wizard calls on finish.
 */
package com.velvilia.gui.editors.dataprovidereditor.wizards;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.IdentifierText;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.utils.others.IdentifierChecker;
import com.velvilia.utils.others.identifierexceptions.IdentifierException;

import java.lang.invoke.MethodHandles;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DuplicateDataProviderWizardPage extends WizardPage {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles
			.lookup().lookupClass());

	private SafetyText textLabel;
	private IdentifierText textIdentifier;
	private Button openEditorBtn;
	/**
	 * The wizard's set replaces this initial empty set; its entries are lowercase, and the lookup
	 * depends on that.
	 */
	private Set<String> knownDataProviderIdentifiers = new TreeSet<String>();
	private IsonInfo isonInfo;

	protected DuplicateDataProviderWizardPage(String pageName, IsonInfo isonInfo,
			Set<String> knownDataProviderIdentifiers) {
		super("");
		this.isonInfo = isonInfo;
		this.knownDataProviderIdentifiers = knownDataProviderIdentifiers;
		setTitle(Messages.DuplicateDataProviderWizardPage_Title);
		setDescription(Messages.DuplicateDataProviderWizardPage_Description);
	}

	@Override
	public void createControl(Composite parent) {

		Composite mainComposite = new Composite(parent, SWT.NONE);
		setControl(mainComposite);
		GridLayout glMainComposite = new GridLayout(1, true);
		glMainComposite.marginWidth = 0;
		mainComposite.setLayout(glMainComposite);
		mainComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, Boolean.TRUE, Boolean.TRUE));

		Composite labelComposite = new Composite(mainComposite, SWT.FILL);
		GridLayout glLabelComposite = new GridLayout(1, false);
		glLabelComposite.marginHeight = 0;

		labelComposite.setLayout(glLabelComposite);
		labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE , false));
			
		Label lbllabel = new Label(labelComposite, SWT.NONE);
		lbllabel.setText(Messages.Label);

		textLabel = new SafetyText(labelComposite, SWT.BORDER|SWT.FILL);
		textLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1 ,1));
		// Both default texts are set before the listeners are added, so no check runs until the
		// user edits a field. The empty identifier is then caught only by check().
		textLabel.setText("Duplicate Data Provider");
		textLabel.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				// The order matters: the format check can mark the page complete, and the
				// uniqueness check runs after it so a clash is not cleared again.
				checkProprietyOfData();
				checkIdentifierForUniqueness();
			}	
		});
		
		Composite identifierComposite = new Composite(mainComposite, SWT.FILL);
		GridLayout glIdentifierComposite = new GridLayout(1, false);
		glIdentifierComposite.marginHeight = 0;

		identifierComposite.setLayout(glIdentifierComposite);
		identifierComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE , false));
			
		Label lblID = new Label(identifierComposite, SWT.NONE);
		lblID.setText(Messages.Identifier);

		textIdentifier = new IdentifierText(identifierComposite, SWT.BORDER|SWT.FILL);
		textIdentifier.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1 ,1));
		textIdentifier.setText("");
		textIdentifier.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent arg0) {
				checkProprietyOfData();
				checkIdentifierForUniqueness();
			}	
		});
		
		openEditorBtn = new Button(mainComposite, SWT.CHECK);
		openEditorBtn.setText(Messages.OpenInEditor);
		// Selected by default, so the copy opens unless the user clears the box.
		openEditorBtn.setSelection(Boolean.TRUE);
	}
	
	/**
	 * Only exact empty strings fail, so text made only of spaces passes. The label is tested
	 * first, so only one field gets focus.
	 */
	public boolean check(){
		if(textLabel.getText().equals("")){
			textLabel.setFocus();
			return false;
		}
		if(textIdentifier.getText().equals("")){
			textIdentifier.setFocus();
			return false;
		}
		return true;
	}

	/**
	 * The label is checked before the identifier, and only the first failing field's message is
	 * shown. When both pass, updateStatus(null) clears the error and marks the page complete.
	 */
	private void checkProprietyOfData() {
		try {
			IdentifierChecker ic = new IdentifierChecker(Messages.Name + ":",
					textLabel.getText());
			ic.check();
		} catch (IdentifierException e) {
			updateStatus(e.getMessage());
			return;
		}
		try {
			IdentifierChecker ic = new IdentifierChecker(
					Messages.NewEntityWizardBasicPage_LabelIdentifier,
					textIdentifier.getText());
			ic.check();
		} catch (IdentifierException e) {
			updateStatus(e.getMessage());
			return;
		}
		updateStatus(null);
	}
	
	/**
	 * Trims and lowercases the input before the lookup, so "Orders " matches a known "orders".
	 * This method can only mark the page incomplete; it never clears the message or completes the
	 * page, and leaves that to checkProprietyOfData.
	 */
	private void checkIdentifierForUniqueness() {
		String newIdentifier = getIdentifier().trim();
		logger.debug("knownDataProviderIdentifiers: {}, new label: {}",
				knownDataProviderIdentifiers, newIdentifier);

		if (!knownDataProviderIdentifiers.isEmpty()
				&& (knownDataProviderIdentifiers.contains(newIdentifier
						.toLowerCase()))) {
			setErrorMessage(Messages.NewEntityWizardBasicPage_SameIdentifiersMessageFront
					+ newIdentifier
					+ Messages.NewEntityWizardBasicPage_SameIdentifiersMessageBack);
			setPageComplete(false);
		}
	}

	private void updateStatus(String message) {

		setErrorMessage(message);
		// A null message means the input is valid, and any text means the page is incomplete.
		setPageComplete(message == null);
	}

	public String getLabel() {
		return textLabel.getText();
	}

	public String getIdentifier() {
		return textIdentifier.getText();
	}

	public boolean openInEditor() {
		return openEditorBtn.getSelection();
	}
}
