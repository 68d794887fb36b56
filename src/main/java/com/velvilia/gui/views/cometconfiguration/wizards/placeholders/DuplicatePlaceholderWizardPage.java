/*
 * A single wizard page that collects the duplicate's label in a prefilled text field and offers an
 * "open in editor" checkbox, which starts checked. Every edit of the label runs an identifier
 * check that sets the page's error message and its completion state, which drives whether Finish
 * is enabled. The wizard calls check, getLabel and openInEditor only after createControl has built
 * the widgets.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.placeholders;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.utils.others.IdentifierChecker;
import com.velvilia.utils.others.identifierexceptions.IdentifierException;

import java.lang.invoke.MethodHandles;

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

public class DuplicatePlaceholderWizardPage extends WizardPage {

	final static Logger				logger		= LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private SafetyText	textLabel;
	private Button btnOpenInEditor;
	
	private IsonInfo isonInfo;

	/**
	 * Stores the file info and sets the title and description shown in the wizard header.
	 */
	protected DuplicatePlaceholderWizardPage(String pageName, IsonInfo isonInfo)
	{
		super("");

		this.isonInfo = isonInfo;

		setTitle("Duplicate Placeholder");
		setDescription("Describe simple information of Placeholder");
	}

	@Override
	public void createControl(Composite parent)
	{
		Composite mainComposite = new Composite(parent, SWT.NONE);
		setControl(mainComposite);
		
		GridLayout glMainComposite = new GridLayout(1, true);
		glMainComposite.marginWidth=0;
		mainComposite.setLayout(glMainComposite);
		mainComposite.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, Boolean.TRUE, Boolean.TRUE));
		
		Composite labelComposite = new Composite(mainComposite, SWT.FILL);
		GridLayout glLabelComposite = new GridLayout(1, false);
		glLabelComposite.marginHeight = 0;
		labelComposite.setLayout(glLabelComposite);
		labelComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE, false));

		Label lbllabel = new Label(labelComposite, SWT.NONE);
		lbllabel.setText(Messages.Label);

		textLabel = new SafetyText(labelComposite, SWT.BORDER | SWT.SINGLE);
		textLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		// The default text is set before the listener is added, so it is never validated and the
		// page keeps its initial completion state until the first edit.
		textLabel.setText("Duplicate Data Provider");
		textLabel.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent event)
			{
				checkProprietyOfData();
			}
		});
		
		Composite identifierComposite = new Composite(mainComposite, SWT.FILL);
		GridLayout glIdentifierComposite = new GridLayout(1, false);
		glIdentifierComposite.marginHeight = 0;
		identifierComposite.setLayout(glIdentifierComposite);
		identifierComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE, false));

		// The checkbox is added to the main composite, below the label field.
		btnOpenInEditor = new Button(mainComposite, SWT.CHECK);
		btnOpenInEditor.setText(Messages.OpenInEditor);
		btnOpenInEditor.setSelection(Boolean.TRUE);
	}

	/**
	 * Only an empty label is rejected here; identifier rules are enforced separately, as the text
	 * changes.
	 */
	public boolean check()
	{
		if (textLabel.getText().equals("")) //$NON-NLS-1$
		{
			textLabel.setFocus();
			return (false);
		}
		return (true);
	}
	
	
	/**
	 * An IdentifierException shows its message as the page error and marks the page incomplete; a
	 * label that passes clears the error.
	 */
	private void checkProprietyOfData()
	{	
		try {
			new IdentifierChecker(Messages.Name + ":", textLabel.getText()).check();
			
		} catch (IdentifierException e1) {
			updateStatus(e1.getMessage());
			return;
		}
		updateStatus(null);
	}
	
	/**
	 * A null message clears the error and marks the page complete, and any non-null message marks
	 * it incomplete.
	 */
	private void updateStatus(String message)
	{
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public String getLabel()
	{
		return (textLabel.getText());
	}
	
	/**
	 * Reflects the checkbox, which is checked unless the user clears it.
	 */
	public boolean openInEditor()
	{
		return btnOpenInEditor.getSelection();
	}
	
	
}
