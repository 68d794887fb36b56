/*
 * Offers the open project names in a read-only combo, sorted with NaturalOrderComparator, and
 * calls the IOnChange callback from the constructor whenever the user picks an entry. The first
 * name is preselected, and refreshProjectsCombo reloads the names and restores the earlier choice
 * if it is still listed.
 */
package com.velvilia.gui.views.checkrules.composites;

import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class ProjectChoiceComposite extends Composite {

	// member

	private final IOnChange actionOnChange;

	private Combo comboProjects;

	// constructor

	public ProjectChoiceComposite(Composite parent, int style, IOnChange actionOnChange) {
		super(parent, style);
		this.actionOnChange = actionOnChange;
		createControls();

	}

	// methods

	private void createControls() {

		GridLayout gridL = new GridLayout(1, false);
		gridL.marginWidth = 0;
		gridL.marginHeight = 0;
		setLayout(gridL);

		comboProjects = new Combo(this, SWT.READ_ONLY);
		GridData gdcomboProjectses = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdcomboProjectses.widthHint = 100;
		comboProjects.setLayoutData(gdcomboProjectses);
		comboProjects.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				actionOnChange.onChange();
			}
		});

		fillCombo();
	}

	private void fillCombo() {
		String[] items = EclipseGetters.getOpenedIsonProjectNames().toArray(new String[0]);
		Arrays.sort(items, NaturalOrderComparator.getInstance());
		comboProjects.setItems(items);
		// With no projects nothing is selected, and getEclipseProjectName then returns the combo's
		// empty text.
		if (comboProjects.getItemCount() != 0)
			comboProjects.select(0);
	}

	public String getEclipseProjectName() {
		return comboProjects.getText();
	}

	public void refreshProjectsCombo() {
		// Read before removeAll, which clears the text.
		String chosen = comboProjects.getText();
		comboProjects.removeAll();
		// fillCombo selects the first name; select() calls made in code raise no selection event,
		// so a refresh never triggers the callback.
		fillCombo();
		// The chosen project stays chosen while it is open: the rules tree and the check are of it.
		if (comboProjects.indexOf(chosen) >= 0)
			comboProjects.select(comboProjects.indexOf(chosen));
	}

	@Override
	protected void checkSubclass() {}

	public interface IOnChange {
		void onChange();
	}
}
