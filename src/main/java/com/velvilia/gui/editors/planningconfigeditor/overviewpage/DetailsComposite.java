/*
 * Shows the visibility flags of four detail entries of the planning configuration (notes grid,
 * content tab, detail tab and template) as checkboxes, and writes them back on save. The
 * constructor stores the provider, builds the widgets, copies the current flags into them through
 * fillControls and then calls enableMarkChanged(true). onSaveChanges copies each checkbox state
 * into the Details object returned by the provider. changeEditable enables or disables all four
 * checkboxes together, based on isEditable().
 */
package com.velvilia.gui.editors.planningconfigeditor.overviewpage;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.widgets.separator.HorizontalSeparatorWithTitle;
import com.velvilia.pluginconfigprovider.providers.PlanningConfigProvider;
import com.velvilia.pubserver.plugins.planningplugin.configs.planning.Details;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This composite displays the visibility of the different grids and the content tab.
 *
 *
 */
public class DetailsComposite extends ChangeableComposite {
    
    /**
     * Every read and write goes through get().getDetails() on this provider; no Details object is
     * cached in a field.
     */
    private final PlanningConfigProvider planningConfigProvider;
    private Button  btnNotes;
    private Button  btnContent;
    private Button  btnDetail;
    private Button  btnTemplate;
    
    /**
     * Create the composite.
     * @param parent
     * @param planningConfigProvider
     */
    public DetailsComposite(final Composite parent, final PlanningConfigProvider planningConfigProvider) {
        super(parent, SWT.NONE);
        // Must be assigned before createControls runs, because fillControls reads the
        // configuration through this field during construction and would otherwise hit null.
        this.planningConfigProvider = planningConfigProvider;
        
        createControls();
    }
    
    private void createControls() {
        final GridLayout gridLayout = new GridLayout(1, false);
        this.setLayout(gridLayout);
        
        final HorizontalSeparatorWithTitle horizontalSeparatorWithTitle = new HorizontalSeparatorWithTitle(this, Messages.Details);
        horizontalSeparatorWithTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        
        // The inner two-column grid has zero margins. Its left column holds the labels and its
        // right column the checkboxes, so each row pairs a name with its flag.
        final Composite composite = new Composite(this, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
        final GridLayout gridLayout2 = new GridLayout(2, false);
        gridLayout2.marginHeight = 0;
        gridLayout2.marginWidth = 0;
        composite.setLayout(gridLayout2);
        
        final Label verticalFiller = new Label(composite, SWT.NONE);  //used to fill space under right "Visible" label to left checkboxes
        
        final Label lblVisible = new Label(composite, SWT.NONE);
        lblVisible.setText(Messages.Visible);
        
        // Each label is created before its checkbox, so creation order decides which grid cell
        // each widget takes. Swapping two of these statements would push a checkbox into the label
        // column.
        final Label lblNotes = new Label(composite, SWT.NONE);
        lblNotes.setText(Messages.NotesGridName);
        
        btnNotes = new Button(composite, SWT.CHECK);
        btnNotes.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        btnNotes.addSelectionListener(new ChangeSelectionAdapter());
        
        final Label lblContent = new Label(composite, SWT.NONE);
        lblContent.setText(Messages.ContentGridName);
        
        btnContent = new Button(composite, SWT.CHECK);
        btnContent.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        btnContent.addSelectionListener(new ChangeSelectionAdapter());
        
        final Label lblDetail = new Label(composite, SWT.NONE);
        lblDetail.setText(Messages.DetailGridName);
        
        btnDetail = new Button(composite, SWT.CHECK);
        btnDetail.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        btnDetail.addSelectionListener(new ChangeSelectionAdapter());
        
        final Label lblTemplate = new Label(composite, SWT.NONE);
        lblTemplate.setText(Messages.TemplateGridName);
        
        btnTemplate = new Button(composite, SWT.CHECK);
        btnTemplate.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
        btnTemplate.addSelectionListener(new ChangeSelectionAdapter());
        
        // The checkboxes receive their stored states before enableMarkChanged(true) is called.
        this.fillControls();
        this.enableMarkChanged(true);
    }
    
    private void fillControls() {
        // Maps one flag to each checkbox (notes grid, content tab, detail tab, template), each
        // read through its isVisible().
        final Details details = this.planningConfigProvider.get().getDetails();
        this.btnNotes.setSelection(details.getNotesgrid().isVisible());
        this.btnContent.setSelection(details.getContentTab().isVisible());
        this.btnDetail.setSelection(details.getDetailTab().isVisible());
        this.btnTemplate.setSelection(details.getTemplate().isVisible());
    }
    
    /**
     * The empty override turns off SWT's check that rejects subclasses of its widgets.
     */
    @Override
    protected void checkSubclass() {
    }
    
    @Override
    protected boolean onSaveChanges() {
        
        // Each flag is set directly on the Details returned by the provider, and the method
        // reports success with true in every case.
        final Details details = this.planningConfigProvider.get().getDetails();
        details.getNotesgrid().setVisible(this.btnNotes.getSelection());
        details.getContentTab().setVisible(this.btnContent.getSelection());
        details.getDetailTab().setVisible(this.btnDetail.getSelection());
        details.getTemplate().setVisible(this.btnTemplate.getSelection());
        
        return true;
    }
    
    @Override
    protected void changeEditable() {
        // All four checkboxes share one enabled state; none of them stays disabled while editing
        // is allowed.
        final boolean editable = this.isEditable();
        this.btnNotes.setEnabled(editable);
        this.btnContent.setEnabled(editable);
        this.btnDetail.setEnabled(editable);
        this.btnTemplate.setEnabled(editable);
    }
    
}
