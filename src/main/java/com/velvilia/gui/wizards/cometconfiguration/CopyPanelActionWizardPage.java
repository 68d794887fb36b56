/*
 * Collects a project, a panel, a label text and a digits-only sequence in a two-column grid, and
 * keeps the page's completion in step with them. Every field's listener goes to
 * checkProprietyOfData. It checks the fields in a fixed order and reports only the first gap as
 * the error message. updateStatus then marks the page complete exactly when no message is left.
 * The check also runs once after the controls are built, so the page opens incomplete and shows
 * the project prompt.
 */
package com.velvilia.gui.wizards.cometconfiguration;

import com.velvilia.gui.Messages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class CopyPanelActionWizardPage extends WizardPage {

	/**
	 * The widgets are assigned only in createControl, and checkProprietyOfData reads all of them,
	 * so it must not run before createControl has finished.
	 */
	private Text textPanelAction;
	private Combo comboProject;
	private Label lblPanel;
	private Combo comboPanel;
	private Text textSequence;
	
	/**
	 * The page name passed to the superclass is empty; the given name is used only as the visible
	 * title.
	 */
	protected CopyPanelActionWizardPage(String pageName) {
		super("");
		setTitle(pageName);
		setDescription(Messages.CopyPanelActionWizardPage_DescriptionWizard);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		container.setLayout(new GridLayout(2, false));
		
		Label lblProject = new Label(container, SWT.NONE);
		lblProject.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblProject.setText(Messages.Project);
		
		// A READ_ONLY combo only allows picking one of its items, so a selection index below zero
		// means nothing has been chosen yet.
		comboProject = new Combo(container, SWT.READ_ONLY);
		comboProject.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// A read-only combo changes through selection, not typing, so it is watched with a
		// selection listener rather than a modify listener.
		comboProject.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkProprietyOfData();
			}
		});
		
		lblPanel = new Label(container, SWT.NONE);
		lblPanel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblPanel.setText(Messages.Panel);
		
		comboPanel = new Combo(container, SWT.READ_ONLY);
		comboPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboPanel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkProprietyOfData();
			}
		});
		
		Label lblLabelOfPanel = new Label(container, SWT.NONE);
		lblLabelOfPanel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblLabelOfPanel.setText(Messages.CopyPanelActionWizardPage_lblLabelOfPanel);
		
		textPanelAction = new Text(container, SWT.BORDER);
		textPanelAction.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textPanelAction.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				checkProprietyOfData();
			}
		});
		
		Label lblSequence = new Label(container, SWT.NONE);
		lblSequence.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblSequence.setText(Messages.CScriptExample);

		textSequence = new Text(container, SWT.BORDER);
		// Verify fires before each insertion, whether typed or pasted, and e.text holds the
		// incoming text. Clearing doit rejects the whole insertion if any character is outside
		// 0–9. For example, pasting "12a" is refused entirely, while "123" is accepted. Deletions
		// carry empty text, so they always pass.
		textSequence.addListener(SWT.Verify, new Listener() {

			@Override
			public void handleEvent(Event e) {
			      String string = e.text;
			      char [] chars = new char [string.length ()];
			      
			      string.getChars (0, chars.length, chars, 0);
			      for (int i=0; i<chars.length; i++) {
			        if (!('0' <= chars [i] && chars [i] <= '9')) {
			          e.doit = false;
			          return;
			        }
			      }

			}
		});
		textSequence.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textSequence.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				checkProprietyOfData();
			}
		});
		// Runs once after every widget exists, so the error message and completion state are
		// correct before the user touches anything.
		checkProprietyOfData();
	}

	/**
	 * The checks run top to bottom and return at the first failure. With no project chosen, the
	 * project message shows even if every other field is also empty.
	 */
	private void checkProprietyOfData() {
		if (comboProject.getSelectionIndex() < 0) {
			updateStatus(Messages.CopyPanelActionWizardPage_comboProject_updateStatus);
			return;
		}
		
		if (comboPanel.getSelectionIndex() < 0) {
			updateStatus(Messages.CopyPanelActionWizardPage_comboPanel_updateStatus);
			return;
		}
		
		// Only an empty string fails this check, so a label made only of spaces counts as filled.
		if (textPanelAction.getText().equals("")) {
			updateStatus(Messages.CopyPanelActionWizardPage_textPanelAction_updateStatus);
			return;
		}
		
		if (textSequence.getText().equals("")) {
			updateStatus(Messages.CopyPanelActionWizardPage_textSequence_updateStatus);
			return;
		}
		
		updateStatus(null);
	}
	
	/**
	 * A null message clears the error and completes the page. Any non-null message both shows the
	 * error and blocks Finish.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}
}
