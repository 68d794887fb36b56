/*
 * Builds an editor tab for an entity's context criteria, with four rows: well, assortment, country
 * and language. Each row pairs a read-only combo that picks a ContextDefinitionType with a value
 * control, and the value control accepts input only while that type is STATIC. onCreate fills the
 * controls once from the entity's first ContextDefinition, then turns on change marking and
 * refreshes enablement. onSaveChanges writes every control back into that same first definition,
 * and does nothing until onCreate has run. Picking a non-STATIC type clears that row's value, and
 * changeEditable re-applies enablement.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.constants.PubserverConstants.ContextDefinitionType;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.widgets.combobox.CountryCombo;
import com.velvilia.gui.widgets.combobox.LanguageCombo;
import com.velvilia.pubserver.entity.ContextDefinition;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ContextEntityComposite extends CreatableComposite {
	
	/**
	 * Entity whose first context definition is both the source in onCreate and the target in
	 * onSaveChanges.
	 */
	private final Entity entity;
	
    /**
     * Combo listing the label of every ContextDefinitionType. Each label is also the key under
     * which its enum constant is stored as widget data, so the selected text can be mapped back to
     * a type.
     */
    private static class DefinitionCombo extends Combo {
        
        public DefinitionCombo(Composite parent, int style) {
            super(parent, style);
            
            // The natural-order comparator sorts the labels for display. If two constants share a
            // label, the later put replaces the earlier one and only one item appears.
            final SortedMap <String, ContextDefinitionType> defs = new TreeMap<>(NaturalOrderComparator.getInstance());
            for (final ContextDefinitionType def : ContextDefinitionType.values())
            	defs.put( def.label, def );
            for (final String label : defs.keySet()) {
            	add(label);
            	// The data is keyed by label text; getDefinition and setDefinition depend on every
            	// item having an entry here.
            	setData(label, defs.get(label));
            }
        }

        /**
         * Resolves the selection by looking up the data stored under the current text. When
         * nothing is selected, no item's key matches, so the result is null and callers treat the
         * row as non-STATIC.
         */
        public ContextDefinitionType getDefinition() {
        	final String label = getText();
        	if (label == null) return null;
        	return (ContextDefinitionType)getData(label);
        }

        /**
         * Returns the id of the selected type, or an empty string when nothing is selected; this
         * is what onSaveChanges stores.
         */
        public String getId() {
            final ContextDefinitionType def = getDefinition();
            if (def == null) return "";
            return def.id;
        }

        /**
         * Selects the first item whose type has the given id; a null id or an id matching no item
         * clears the selection instead.
         */
        public void setDefinition(String id) {
            if (id != null) {
            	// The cast is safe only because the constructor attached a ContextDefinitionType
            	// to every item it added.
            	for (int i = 0; i != getItemCount() ; i++)
            		if ( ( (ContextDefinitionType)getData( getItem(i) ) ).id.equals(id) ) {
            			select(i);
            			return;
            		}
            }
            deselectAll();
        }
        
        /*
         * (non-API Javadoc)
         * @see org.eclipse.swt.widgets.Widget#checkSubclass()
         */
        protected void checkSubclass() {
            //disable the check that prevents subclassing of SWT components
        }
    }

    /**
     * One definition combo per criterion row; each drives the editability of the value control in
     * the same row.
     */
    private DefinitionCombo wellDefCombo;
    private DefinitionCombo assortmentDefCombo;
    private DefinitionCombo countryDefCombo;
    private DefinitionCombo languageDefCombo;

    /**
     * Value controls for the four rows: free text for well and assortment, and country and
     * language pickers for the other two.
     */
    private Text wellValText;
    private Text assortmentValText;
    private CountryCombo countryValCombo;
    private LanguageCombo languageValCombo;
    
    /**
     * Set by the first onCreate call. It stops later calls from reloading the entity, and stops
     * onSaveChanges from writing back controls that were never filled.
     */
    private boolean isCreated = false;

    /**
     * Create the composite.
     * 
     * @param parent
     * @param style
     */
    public ContextEntityComposite(Composite parent, int style, Entity entity) {
        super(parent, style);
        
        this.entity = entity;
        
        // Only the widgets are built here; values are loaded later in onCreate.
        createControl();
    }

    private void createControl() {
        // Three columns: criterion label, definition combo and value control. Every row below adds
        // exactly three widgets to keep the grid aligned.
        final GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.horizontalSpacing = 15;
        
        setLayout(gridLayout);
        
        final Label lblContextCriteria = new Label(this, SWT.NONE);
        lblContextCriteria.setText(Messages.ContextEntityComposite_lblContextCriteria);
        
        final Label lblDefinition = new Label(this, SWT.NONE);
        lblDefinition.setText(Messages.ContextEntityComposite_lblDefinition);
        
        final Label lblValue = new Label(this, SWT.NONE);
        lblValue.setText(Messages.Value);
        
        final Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
        // Spans all three columns so the header row is separated from the criterion rows.
        separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
        
        final Label lblWell = new Label(this, SWT.NONE);
        lblWell.setText(Messages.ContextEntityComposite_lblWell);
        
        wellDefCombo = new DefinitionCombo(this,  SWT.READ_ONLY);
        wellDefCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        // Once a non-STATIC type is chosen, the static text is cleared so that a stale value is
        // not saved with it. setEnable then makes the text editable or read-only to match the new
        // type.
        wellDefCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	if (wellDefCombo.getDefinition() != ContextDefinitionType.STATIC)
            		wellValText.setText("");
                setEnable();
            }
        });
        // Registered after the clearing listener, so a selection both updates the row and marks
        // the tab changed.
        wellDefCombo.addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());
        
        wellValText = new Text(this, SWT.BORDER);
        wellValText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Also fires for programmatic setText calls, including the clearing done by the selection
        // listener above.
        wellValText.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());
        
        final Label lblAssortment = new Label(this, SWT.NONE);
        lblAssortment.setText(Messages.Assortment);
        
        assortmentDefCombo = new DefinitionCombo(this,  SWT.READ_ONLY);
        assortmentDefCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        assortmentDefCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	if (assortmentDefCombo.getDefinition() != ContextDefinitionType.STATIC)
            		assortmentValText.setText("");
                setEnable();
            }
        });
        assortmentDefCombo.addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());
        
        assortmentValText = new Text(this, SWT.BORDER);
        assortmentValText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        assortmentValText.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());
        
        final Label lblCountry = new Label(this, SWT.NONE);
        lblCountry.setText(Messages.Country);
        
        countryDefCombo = new DefinitionCombo(this,  SWT.READ_ONLY);
        countryDefCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        countryDefCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	// Country and language values are cleared with setValue(null) rather than with
            	// text.
            	if (countryDefCombo.getDefinition() != ContextDefinitionType.STATIC)
            		countryValCombo.setValue(null);
                setEnable();
            }
        });
        countryDefCombo.addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());
        
        countryValCombo = new CountryCombo(this, false);
        // Value pickers are left-aligned instead of filled, unlike the text fields in the rows
        // above.
        countryValCombo.getCombo().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        countryValCombo.getCombo().addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());
        
        final Label lblLanguage = new Label(this, SWT.NONE);
        lblLanguage.setText(Messages.Language);
        
        languageDefCombo = new DefinitionCombo(this, SWT.READ_ONLY);
        languageDefCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
        languageDefCombo.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	if (languageDefCombo.getDefinition() != ContextDefinitionType.STATIC)
            		languageValCombo.setValue(null);
                setEnable();
            }
        });
        languageDefCombo.addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());
        
        languageValCombo = new LanguageCombo(this, false);
        languageValCombo.getCombo().setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
        languageValCombo.getCombo().addSelectionListener(new ChangeableComposite.ChangeSelectionAdapter());
    }
    
    /**
     * Definition combos follow isEditable alone, while a value control also requires its row's
     * type to be STATIC. A row with no selection yields a null type and stays disabled. Example:
     * with the tab editable and the country row set to STATIC, only the country picker among the
     * value controls is enabled, assuming the other rows are not STATIC.
     */
    private void setEnable() {
        final boolean editable = isEditable();
        
        wellDefCombo.setEnabled(editable);
        assortmentDefCombo.setEnabled(editable);
        countryDefCombo.setEnabled(editable);
        languageDefCombo.setEnabled(editable);
        
        wellValText.setEditable(editable && wellDefCombo.getDefinition() == ContextDefinitionType.STATIC);
        assortmentValText.setEditable(editable && assortmentDefCombo.getDefinition() == ContextDefinitionType.STATIC);
        countryValCombo.getCombo().setEnabled(editable && countryDefCombo.getDefinition() == ContextDefinitionType.STATIC);
        languageValCombo.getCombo().setEnabled(editable && languageDefCombo.getDefinition() == ContextDefinitionType.STATIC);
    }
    
	@Override
	protected IStatus onCreate(IProgressMonitor monitor) {
		if (!isCreated) {
	        isCreated = true;
	        
	        final List<ContextDefinition> contextDefinitions = entity.getContextDefinitions();
	        final ContextDefinition contextDefinition = contextDefinitions == null || contextDefinitions.isEmpty() ? 
	        		null : contextDefinitions.get(0);
	        if (contextDefinition != null) {
	        	if (contextDefinition.getWell() != null && !contextDefinition.getWell().equals("")) {
	        		wellDefCombo.setDefinition(contextDefinition.getWell());
	        		if (wellDefCombo.getDefinition() == ContextDefinitionType.STATIC && 
	        			contextDefinition.getStaticWell() != null && !contextDefinition.getStaticWell().equals(""))
	        			wellValText.setText(contextDefinition.getStaticWell());
	        	}
	        	

	        	if (contextDefinition.getAssortment() != null && !contextDefinition.getAssortment().equals("")) {
	        		assortmentDefCombo.setDefinition(contextDefinition.getAssortment());
	        		if (assortmentDefCombo.getDefinition() == ContextDefinitionType.STATIC && 
	        			contextDefinition.getStaticAssortment() != null && !contextDefinition.getStaticAssortment().equals(""))
	        			assortmentValText.setText(contextDefinition.getStaticAssortment());
	        	}
	        		
	        	if (contextDefinition.getCountry() != null && !contextDefinition.getCountry().equals("")) {
	        		countryDefCombo.setDefinition(contextDefinition.getCountry());
	        		if (countryDefCombo.getDefinition() == ContextDefinitionType.STATIC && 
	        			contextDefinition.getStaticCountry() != null && !contextDefinition.getStaticCountry().equals(""))
	        			countryValCombo.setValue(contextDefinition.getStaticCountry());
	        	}
	        		
	        	if (contextDefinition.getLanguage() != null && !contextDefinition.getLanguage().equals("")) {
	        		languageDefCombo.setDefinition(contextDefinition.getLanguage());
	        		if (languageDefCombo.getDefinition() == ContextDefinitionType.STATIC && 
	        			contextDefinition.getStaticLanguage() != null && !contextDefinition.getStaticLanguage().equals(""))
	        			languageValCombo.setValue(contextDefinition.getStaticLanguage());
	        	}
	        }
	        
	        // Change marking is enabled only after all the setText and setValue calls above have
	        // run; enablement is then computed from the loaded selections.
	        enableMarkChanged(true);
	        setEnable();
        }
        
        // Returns OK on every call, including repeat calls that load nothing.
        return Status.OK_STATUS;
	}

	@Override
	protected boolean onSaveChanges() {
		if (!isCreated)
			return true;

        final List<ContextDefinition> contextDefinitions = entity.getContextDefinitions();
        final ContextDefinition contextDefinition = contextDefinitions == null || contextDefinitions.isEmpty() ? 
        		null : contextDefinitions.get(0);
        
        if (contextDefinition != null) {
        	// Every field is overwritten, so a row with no selection saves an empty id. A
        	// non-STATIC row saves whatever its value control holds, which the selection listeners
        	// and onCreate leave empty.
        	contextDefinition.setWell(wellDefCombo.getId());
        	contextDefinition.setStaticWell(wellValText.getText());
        	contextDefinition.setAssortment(assortmentDefCombo.getId());
        	contextDefinition.setStaticAssortment(assortmentValText.getText());
        	contextDefinition.setCountry(countryDefCombo.getId());
        	// An empty Optional from the picker is stored as an empty string, never as null.
        	contextDefinition.setStaticCountry(countryValCombo.getValue().orElse(""));
        	contextDefinition.setLanguage(languageDefCombo.getId());
        	contextDefinition.setStaticLanguage(languageValCombo.getValue().orElse(""));
        }
        
        return true;
	}

    /**
     * Called when editability changes; recomputes which combos and value controls are active.
     */
    @Override
    protected void changeEditable() {
        setEnable();
    }
}
