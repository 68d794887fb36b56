/*
 * Edits a single named entry, plannedBucketStatusLevel, in the planning configuration's property
 * list through an integer spinner. On construction the list is searched for the first property
 * with that name, and its string value is parsed into the spinner. On save the spinner's number is
 * written back as a string, updating that property or appending a new one when none exists.
 * changeEditable toggles the spinner based on isEditable().
 */
package com.velvilia.gui.editors.planningconfigeditor.overviewpage;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.widgets.separator.HorizontalSeparatorWithTitle;
import com.velvilia.pluginconfigprovider.providers.PlanningConfigProvider;
import com.werkii.planning.ejb.gui.Property;

import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * This composite displays the plugin's properties - in this case just the planned bucket status level.
 * 
 * 
 */
public class ParametersComposite extends ChangeableComposite {

    /**
     * Serves both as the key searched for in the property list and, without localisation, as the
     * label text.
     */
    private static final String PLANNED_BUCKET_STATUS_LEVEL = "plannedBucketStatusLevel"; //$NON-NLS-1$

    private final PlanningConfigProvider planningConfigProvider;

    private Spinner spinnerPlannedbucketstatuslevel;

    /**
     * Create the composite.
     * @param parent
     * @param planningConfigProvider
     */
    public ParametersComposite(Composite parent, PlanningConfigProvider planningConfigProvider) {
        super(parent, SWT.NONE);
        // Must be set before createControl, which reads the configuration through fillControls.
        this.planningConfigProvider = planningConfigProvider;

        createControl();
    }

    private void createControl() {
        GridLayout gridLayout = new GridLayout(2, false);
        this.setLayout(gridLayout);

        HorizontalSeparatorWithTitle horizontalSeparatorWithTitle =
                new HorizontalSeparatorWithTitle(this, Messages.Properties);
        // The title spans both columns, so the label and the spinner share the single row below
        // it.
        horizontalSeparatorWithTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        Label lblPlannedbucketstatuslevel = new Label(this, SWT.NONE);
        lblPlannedbucketstatuslevel.setText(PLANNED_BUCKET_STATUS_LEVEL);

        this.spinnerPlannedbucketstatuslevel = new Spinner(this, SWT.BORDER);
        // Raises the spinner's default upper bound of 100 so that larger stored levels are not
        // clamped; the lower bound stays at 0.
        this.spinnerPlannedbucketstatuslevel.setMaximum(Integer.MAX_VALUE);
        this.spinnerPlannedbucketstatuslevel.addModifyListener(new ChangeModifyAdapter());

        fillControls();
        this.enableMarkChanged(true);
    }

    private void fillControls() {
        List<Property> properties = this.planningConfigProvider.get().getProperties();

        // If the list holds several entries with this name, only the first one is used.
        Optional<Property> plannedBucketStatusLevelProperty =
                properties.stream().filter(property -> property.getName().equals(PLANNED_BUCKET_STATUS_LEVEL)).findFirst();

        // When no such property exists, the spinner keeps its initial value.
        if (plannedBucketStatusLevelProperty.isPresent()) {
            int value;
            try {
                // Integer.parseInt throws NumberFormatException for a null or non-numeric value,
                // so "12" shows 12 while "abc" or a null value shows 0. A negative value such as
                // "-3" is raised to the spinner's minimum of 0 by setSelection.
                value = Integer.parseInt(plannedBucketStatusLevelProperty.get().getValue());
            } catch (NumberFormatException e) {
                value = 0;
            }

            this.spinnerPlannedbucketstatuslevel.setSelection(value);
        }
    }

    @Override
    protected void checkSubclass() {
    }

    @Override
    protected boolean onSaveChanges() {

        List<Property> properties = this.planningConfigProvider.get().getProperties();

        // Converts the spinner value to a decimal string, e.g. 7 becomes "7".
        String value = Integer.toString(this.spinnerPlannedbucketstatuslevel.getSelection());

        Optional<Property> plannedBucketStatusLevelProperty =
                properties.stream().filter(property -> property.getName().equals(PLANNED_BUCKET_STATUS_LEVEL)).findFirst();

        // Updates the first matching entry in place. Otherwise a new Property is appended to the
        // list returned by getProperties, which must therefore accept additions.
        if (plannedBucketStatusLevelProperty.isPresent()) {
            plannedBucketStatusLevelProperty.get().setValue(value);
        } else {
            Property property = new Property();
            property.setName(PLANNED_BUCKET_STATUS_LEVEL);
            property.setValue(value);
            properties.add(property);
        }

        // Reports success in every case.
        return true;
    }

    @Override
    protected void changeEditable() {
        boolean editable = this.isEditable();
        this.spinnerPlannedbucketstatuslevel.setEnabled(editable);
    }

}
