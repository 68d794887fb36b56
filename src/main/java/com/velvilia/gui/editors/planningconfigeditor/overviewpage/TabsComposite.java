/*
 * Edits three tab configurations of the planning configuration (the planning, briefing and pages
 * tabs) as rows of a four-column grid. Each row holds the tab name, a default-tab radio button, a
 * visible checkbox and a result width spinner in percent. fillControlRow loads the rows in that
 * fixed order and corrects inconsistent stored data (more than one default tab, a hidden default
 * tab or an out-of-range width), calling markChanged(true) whenever the shown value differs from
 * the stored one. Selecting a default radio forces that row's visible checkbox on and disables it.
 * On save, saveRow writes every row back into its TabConfig, and changeEditable keeps a default
 * row's visible checkbox disabled.
 */
package com.velvilia.gui.editors.planningconfigeditor.overviewpage;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.widgets.separator.HorizontalSeparatorWithTitle;
import com.velvilia.pluginconfigprovider.providers.PlanningConfigProvider;
import com.velvilia.pubserver.plugins.planningplugin.configs.planning.PlanningConfiguration;
import com.velvilia.pubserver.plugins.planningplugin.configs.planning.TabConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * This composite is to define the initial tab and the tabs' visibility and results grid width in percent.
 *
 *
 */
public class TabsComposite extends ChangeableComposite {

    private final PlanningConfigProvider planningConfigProvider;

    /**
     * Each tab has one radio, one checkbox and one spinner. The row helpers take these as a triple
     * in the order default, visible, width.
     */
    private Button  btnDefaultPlanning;
    private Button  btnVisiblePlanning;
    private Spinner spinnerPlanning;

    private Button  btnDefaultBriefing;
    private Button  btnVisibleBriefing;
    private Spinner spinnerBriefing;

    private Button  btnDefaultPage;
    private Button  btnVisiblePage;
    private Spinner spinnerPage;

    /**
     * Create the composite.
     *
     * @param parent
     * @param planningConfigProvider
     */
    public TabsComposite(final Composite parent, final PlanningConfigProvider planningConfigProvider) {
        super(parent, SWT.NONE);
        this.planningConfigProvider = planningConfigProvider;

        this.createControls();
    }

    private void createControls() {
        // The four columns are name, default, visible and width, and each row below must create
        // its widgets in exactly that order.
        final GridLayout gridLayout = new GridLayout(4, false);
        this.setLayout(gridLayout);

        final HorizontalSeparatorWithTitle horizontalSeparatorWithTitle =
                new HorizontalSeparatorWithTitle(this, Messages.Tabs);
        horizontalSeparatorWithTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));

        final Label horizontalFiller = new Label(this, SWT.NONE); //used to fill the first column of the header row
        final Label lblDefaultTab = new Label(this, SWT.NONE);
        lblDefaultTab.setText(Messages.DefaultTab);

        final Label lblVisible = new Label(this, SWT.NONE);
        lblVisible.setText(Messages.Visible);

        final Label lblWidth = new Label(this, SWT.NONE);
        lblWidth.setText(Messages.WidthPercent);

        final Label lblPlanning = new Label(this, SWT.NONE);
        lblPlanning.setText(Messages.PlanningGrid);

        // The three default radio buttons share this composite as their parent, so SWT treats them
        // as one radio group in which selecting one deselects the others.
        this.btnDefaultPlanning = new Button(this, SWT.RADIO);
        this.btnDefaultPlanning.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        this.btnDefaultPlanning.addSelectionListener(new ChangeSelectionAdapter());
        // The lambda reads the field btnVisiblePlanning only when the event fires. By then the
        // field has been assigned a few lines below; at this point it is still null.
        this.btnDefaultPlanning.addSelectionListener(SelectionListener.widgetSelectedAdapter(event ->
        //when a default is selected, make visibility sensible by enabling all remaining buttons and disabling and selecting the default's visible button
        this.onButtonDefaultSelection(btnVisiblePlanning)));

        this.btnVisiblePlanning = new Button(this, SWT.CHECK);
        this.btnVisiblePlanning.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        this.btnVisiblePlanning.addSelectionListener(new ChangeSelectionAdapter());

        this.spinnerPlanning = new Spinner(this, SWT.BORDER);
        // No range is set, so SWT's default range of 0 to 100 applies, and the arrows step by 10
        // percent, e.g. from 30 to 40.
        this.spinnerPlanning.setIncrement(10);
        this.spinnerPlanning.addModifyListener(new ChangeModifyAdapter());

        final Label lblBriefing = new Label(this, SWT.NONE);
        lblBriefing.setText(Messages.BriefingTabName);

        this.btnDefaultBriefing = new Button(this, SWT.RADIO);
        this.btnDefaultBriefing.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        this.btnDefaultBriefing.addSelectionListener(new ChangeSelectionAdapter());
        this.btnDefaultBriefing.addSelectionListener(SelectionListener.widgetSelectedAdapter(event ->
        //when a default is selected, make visibility sensible by enabling all remaining buttons and disabling and selecting the default's visible button
        this.onButtonDefaultSelection(btnVisibleBriefing)));

        this.btnVisibleBriefing = new Button(this, SWT.CHECK);
        this.btnVisibleBriefing.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        this.btnVisibleBriefing.addSelectionListener(new ChangeSelectionAdapter());

        this.spinnerBriefing = new Spinner(this, SWT.BORDER);
        this.spinnerBriefing.setIncrement(10);
        this.spinnerBriefing.addModifyListener(new ChangeModifyAdapter());

        final Label lblPage = new Label(this, SWT.NONE);
        lblPage.setText(Messages.PageTabName);

        this.btnDefaultPage = new Button(this, SWT.RADIO);
        this.btnDefaultPage.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        this.btnDefaultPage.addSelectionListener(new ChangeSelectionAdapter());
        this.btnDefaultPage.addSelectionListener(SelectionListener.widgetSelectedAdapter(event ->
        //when a default is selected, make visibility sensible by enabling all remaining buttons and disabling and selecting the default's visible button
        this.onButtonDefaultSelection(btnVisiblePage)));

        this.btnVisiblePage = new Button(this, SWT.CHECK);
        this.btnVisiblePage.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        this.btnVisiblePage.addSelectionListener(new ChangeSelectionAdapter());

        this.spinnerPage = new Spinner(this, SWT.BORDER);
        this.spinnerPage.setIncrement(10);
        this.spinnerPage.addModifyListener(new ChangeModifyAdapter());

        this.fillControls();
        this.enableMarkChanged(true);
    }

    /**
     * First re-enables every visible checkbox, so a row that has stopped being the default gets
     * its checkbox back. It then ticks and locks the new default's checkbox so the default tab
     * cannot be hidden. Example: moving the default from planning to briefing enables planning's
     * checkbox and locks briefing's.
     */
    private void onButtonDefaultSelection(final Button btnVisible) {
        //when a default is selected, make visibility sensible by enabling all buttons and then disabling and selecting the default's visible button
        this.enableAllButtonsVisible();
        btnVisible.setSelection(true);
        btnVisible.setEnabled(false);
    }

    private void enableAllButtonsVisible() {
        this.btnVisiblePlanning.setEnabled(true);
        this.btnVisibleBriefing.setEnabled(true);
        this.btnVisiblePage.setEnabled(true);
    }

    private void fillControls() {
        // Order matters: rows load as planning, briefing, then pages, and fillControlRow lets only
        // the first row marked as default keep that flag.
        final PlanningConfiguration planningConfiguration = this.planningConfigProvider.get();
        this.fillControlRow(planningConfiguration.getPlanningTab(), this.btnDefaultPlanning, this.btnVisiblePlanning, this.spinnerPlanning);
        this.fillControlRow(planningConfiguration.getBriefingTab(), this.btnDefaultBriefing, this.btnVisibleBriefing, this.spinnerBriefing);
        this.fillControlRow(planningConfiguration.getPagesTab(), this.btnDefaultPage, this.btnVisiblePage, this.spinnerPage);
    }

    private void fillControlRow(final TabConfig tabConfig, final Button btnDefault, final Button btnVisible, final Spinner spinner) {

        // If an earlier row already holds the default, this row's flag is dropped and the form is
        // marked changed. For example, when briefing and pages are both stored as default,
        // briefing stays selected and pages is cleared. This row's own radio is still unselected
        // at this point, so it does not count itself.
        boolean isDefault = tabConfig.isDefaultTab();
        if (isDefault && this.isAnyButtonDefaultSelected()) {
            //mark last config as changed
            isDefault = false;
            this.markChanged(true);
        }
        btnDefault.setSelection(isDefault);

        boolean isVisible = Boolean.parseBoolean(tabConfig.getVisible());
        // A default tab stored as hidden is shown as visible, because onButtonDefaultSelection
        // below overrides the checkbox. The form is marked changed so that the correction can be
        // saved.
        if (isDefault && !isVisible) {
            //mark last config as changed
            this.markChanged(true);
        }
        btnVisible.setSelection(isVisible);
        if (isDefault) {
            this.onButtonDefaultSelection(btnVisible);
        }

        // setSelection clamps to the spinner's range of 0 to 100, so a stored 150 shows as 100.
        // Reading the value back and comparing it detects such a clamp and marks the form changed.
        spinner.setSelection(tabConfig.getResultWidthPercent());
        if (spinner.getSelection() != tabConfig.getResultWidthPercent()) {
            //mark last config as changed
            this.markChanged(true);
        }

    }

    /**
     * Checks the radios' current state, so during loading it only sees rows that have already been
     * filled.
     */
    private boolean isAnyButtonDefaultSelected() {
        return this.btnDefaultPlanning.getSelection() || this.btnDefaultBriefing.getSelection() || this.btnDefaultPage.getSelection();
    }

    @Override
    protected void checkSubclass() {
    }

    @Override
    protected boolean onSaveChanges() {

        // Writes each row back to its TabConfig, in the same order used for loading.
        final PlanningConfiguration planningConfiguration = this.planningConfigProvider.get();
        this.saveRow(planningConfiguration.getPlanningTab(), this.btnDefaultPlanning, this.btnVisiblePlanning, this.spinnerPlanning);
        this.saveRow(planningConfiguration.getBriefingTab(), this.btnDefaultBriefing, this.btnVisibleBriefing, this.spinnerBriefing);
        this.saveRow(planningConfiguration.getPagesTab(), this.btnDefaultPage, this.btnVisiblePage, this.spinnerPage);

        return true;
    }

    private void saveRow(final TabConfig tabConfig, final Button btnDefault, final Button btnVisible, final Spinner spinner) {
        tabConfig.setDefaultTab(btnDefault.getSelection());
        // Visibility is stored as the string "true" or "false". On load, Boolean.parseBoolean
        // treats anything other than a case-insensitive "true", including null, as false.
        tabConfig.setVisible(Boolean.toString(btnVisible.getSelection()));
        tabConfig.setResultWidthPercent(spinner.getSelection());
    }

    @Override
    protected void changeEditable() {
        // While editing is allowed, a default row's visible checkbox stays disabled so it remains
        // forced on. When editing is not allowed, every control is disabled.
        final boolean editable = this.isEditable();

        this.btnDefaultPlanning.setEnabled(editable);
        this.btnVisiblePlanning.setEnabled(editable && !this.btnDefaultPlanning.getSelection());
        this.spinnerPlanning.setEnabled(editable);

        this.btnDefaultBriefing.setEnabled(editable);
        this.btnVisibleBriefing.setEnabled(editable && !this.btnDefaultBriefing.getSelection());
        this.spinnerBriefing.setEnabled(editable);

        this.btnDefaultPage.setEnabled(editable);
        this.btnVisiblePage.setEnabled(editable && !this.btnDefaultPage.getSelection());
        this.spinnerPage.setEnabled(editable);
    }
}
