/*
 * Lays out the overview page of the planning configuration editor as one horizontal row: briefing
 * settings, a vertical separator, tab settings, grid visibility details, a second separator and
 * the planning properties. Each child composite receives its provider in its constructor and loads
 * its own data from it. This composite keeps no state of its own: its fill and page-update hooks
 * and its changeEditable do nothing, and its onSaveChanges only returns true.
 */
package com.velvilia.gui.editors.planningconfigeditor.overviewpage;

import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.pluginconfigprovider.providers.BriefingConfigProvider;
import com.velvilia.pluginconfigprovider.providers.PlannedRecordsTreeProvider;
import com.velvilia.pluginconfigprovider.providers.PlanningConfigProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MainPlanningAndBriefingComposite extends ChangeableComposite implements ICompositePage {

    public MainPlanningAndBriefingComposite(Composite parent, 
            PlanningConfigProvider planningConfigProvider,
            BriefingConfigProvider briefingConfigProvider,
            PlannedRecordsTreeProvider plannedRecordsTreeProvider) {
        super(parent, SWT.NONE);
        createControls(planningConfigProvider, briefingConfigProvider, plannedRecordsTreeProvider);
    }

    private void createControls(PlanningConfigProvider planningConfigProvider,
            BriefingConfigProvider briefingConfigProvider,
            PlannedRecordsTreeProvider plannedRecordsTreeProvider) {
        // Children take the grid cells from left to right in the order they are created below, so
        // the creation order sets the visual order.
        this.setLayout(new GridLayout(7, false));
        // Vertical fill with grabbed vertical space lets the separator lines stretch over the full
        // height of the row.
        GridData gridDataSeparator = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
        
        BriefingComposite briefingComposite = new BriefingComposite(this, briefingConfigProvider);
        briefingComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        
        Label verticalSeparator1 = new Label(this, SWT.SEPARATOR | SWT.VERTICAL);
        verticalSeparator1.setLayoutData(gridDataSeparator);
        
        // The tabs, details and parameters composites all receive the same planning provider,
        // while the briefing composite uses its own provider.
        TabsComposite tabsComposite = new TabsComposite(this, planningConfigProvider);
        tabsComposite.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        
        DetailsComposite detailsComposite = new DetailsComposite(this, planningConfigProvider);
        detailsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        
        Label verticalSeparator2 = new Label(this, SWT.SEPARATOR | SWT.VERTICAL);
        verticalSeparator2.setLayoutData(gridDataSeparator);
        
        // This is the only child that grabs extra horizontal space. Widening the editor therefore
        // widens the properties area and leaves the other children at their preferred width.
        ParametersComposite parametersComposite = new ParametersComposite(this, planningConfigProvider);
        parametersComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        
        this.enableMarkChanged(true);
    }
    
    /**
     * The empty override turns off SWT's subclass check, as the child composites also do.
     */
    @Override
    protected void checkSubclass() {
        
    }

    @Override
    protected boolean onSaveChanges() {
        // Nothing is written here; the method only reports success.
        return true;
    }

    @Override
    protected void changeEditable() {
        
    }

    @Override
    public void fillControls() {
        
    }

    @Override
    public void onPagesUpdate() {
        
    }

}
