/*
 * Shows an entity's dummy values in an SWT editor tab and writes edits back into the entity. A
 * two-column table on the left lists the data fields for the entity's class with their current
 * values, and a text box on the right edits the selected row. The editor builds the widgets in the
 * constructor and fills the table in onCreate. Each field constant carries a getter and setter
 * that casts the entity to its concrete class, and each entity class maps to an ordered list of
 * those constants. Apply writes the text box into the table row and through the setter into the
 * entity, then marks the editor changed; leaving an edited row first asks whether to apply.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityKeyValue;
import com.velvilia.pubserver.entity.EntityMediaAsset;
import com.velvilia.pubserver.entity.EntityPrice;
import com.velvilia.pubserver.entity.EntityText;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * <b>Composite to Dummy Data:</b><br>
 * Shows on the left side a table with two columns.<br>
 * The first shows the data field, the second its value. <br>
 * On the right side the value of the selected data field can be edited.<br><br>
 * 
 */


public class DummyDataEntityComposite extends CreatableComposite 
{	
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Each constant pairs a display label with an accessor that casts the entity to one concrete
	 * class. It is only valid for entities of that class and otherwise throws ClassCastException.
	 * LABEL_B and LABEL_MA share Messages.Label but reach different classes, so a field is
	 * identified by constant, not by label alone.
	 */
	private enum DATAFIELDS
	{
		LABEL_B(Messages.Label, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityBucket)entity).getDummyLabel(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityBucket)entity).setDummyLabel(value); }		
		}),
		SOURCE_LABEL(Messages.DummyDataEntityComposite_DataField_SourceLabel, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityCord)entity).getDummySourceLabel(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityCord)entity).setDummySourceLabel(value);  }						
		}),
		DESTINATION_LABEL(Messages.DummyDataEntityComposite_DataField_DestinationLabel, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityCord)entity).getDummyDestinationLabel(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityCord)entity).setDummyDestinationLabel(value); }						
		}),
 		TEXT(Messages.Text, new IGetterAndSetter() 
 		{
			@Override
			public String getValue(Entity entity) { return ((EntityText)entity).getDummyText(); }

			@Override
			public void setValue(Entity entity, String value)  { ((EntityText)entity).setDummyText(value); }			
		}),
 		LABEL_MA(Messages.Label, new IGetterAndSetter() 
 		{
			@Override
			public String getValue(Entity entity) { return ((EntityMediaAsset)entity).getDummyLabel(); }

			@Override
			public void setValue(Entity entity, String value)  { ((EntityMediaAsset)entity).setDummyLabel(value); }						
		}),
		FILENAME(Messages.DummyDataEntityComposite_DataField_FileName, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityMediaAsset)entity).getDummyFileName(); }

			@Override
			public void setValue(Entity entity, String value)  {  ((EntityMediaAsset)entity).setDummyFileName(value); }
		}),
		PATH(Messages.Path, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityMediaAsset)entity).getDummyPath(); }

			@Override
			public void setValue(Entity entity, String value)  {  ((EntityMediaAsset)entity).setDummyPath(value); }						
		}),
		KEY(Messages.DummyDataEntityComposite_DataField_Key, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityKeyValue)entity).getDummyKey(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityKeyValue)entity).setDummyKey(value); }			
		}),
		KEY_LABEL(Messages.DummyDataEntityComposite_DataField_KeyLabel, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityKeyValue)entity).getDummyKeyLabel(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityKeyValue)entity).setDummyKeyLabel(value); }			
		}),
		VALUE(Messages.Value, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityKeyValue)entity).getDummyValue(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityKeyValue)entity).setDummyValue(value); }							
		}),
		DATATYPE(Messages.DataType, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityKeyValue)entity).getDummyDataType(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityKeyValue)entity).setDummyDataType(value); }							
		}),
		REFKEYKEY(Messages.DummyDataEntityComposite_DataField_RefKeyKey, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityKeyValue)entity).getDummyRefKeyKey(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityKeyValue)entity).setDummyRefKeyKey(value); }			
		}),
		REFKEYLABEL(Messages.DummyDataEntityComposite_DataField_RefKeyLabel, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityKeyValue)entity).getDummyRefKeyLabel(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityKeyValue)entity).setDummyRefKeyLabel(value); }			
		}),
		REFVALUE(Messages.DummyDataEntityComposite_DataField_RefValue, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityKeyValue)entity).getDummyRefValue(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityKeyValue)entity).setDummyRefValue(value); }								
		}),
		REFDATATYPE(Messages.DummyDataEntityComposite_DataField_RefDataType, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityKeyValue)entity).getDummyRefDataType(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityKeyValue)entity).setDummyRefDataType(value); }								
		}),
		NAME(Messages.Name, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityPrice)entity).getDummyLabel(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityPrice)entity).setDummyLabel(value); }						
		}),
		PRICE(Messages.DummyDataEntityComposite_DataField_Price, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityPrice)entity).getDummyPrice(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityPrice)entity).setDummyPrice(value); }						
		}),
		CURRENCY(Messages.DummyDataEntityComposite_DataField_Currency, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityPrice)entity).getDummyCurrency(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityPrice)entity).setDummyCurrency(value); }						
		}),
		PRICEUNIT(Messages.DummyDataEntityComposite_DataField_PriceUnit, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityPrice)entity).getDummyPriceUnit(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityPrice)entity).setDummyPriceUnit(value); }						
		}),
		PACKAGINGUNIT(Messages.DummyDataEntityComposite_DataField_PackagingUnit, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityPrice)entity).getDummyPackagingUnit(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityPrice)entity).setDummyPackagingUnit(value); }						
		}),
		QUANTITYOFPACKINGUNIT(Messages.DummyDataEntityComposite_DataField_QuantityOfPackingUnit, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityPrice)entity).getDummyQuantityOfPackagingUnit(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityPrice)entity).setDummyQuantityOfPackagingUnit(value); }						
		}),
		ITEMPRICE(Messages.DummyDataEntityComposite_DataField_ItemPrice, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityPrice)entity).getDummyItemPrice(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityPrice)entity).setDummyItemPrice(value); }						
		}),
		MINORDERQUANTITY(Messages.DummyDataEntityComposite_DataField_MinOrderQuantity, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityPrice)entity).getDummyMinOrderQuantity(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityPrice)entity).setDummyMinOrderQuantity(value); }						
		}),
		VALIDFROM(Messages.DummyDataEntityComposite_DataField_ValidFrom, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityPrice)entity).getDummyValidFrom(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityPrice)entity).setDummyValidFrom(value); }						
		}),
		VALIDTO(Messages.DummyDataEntityComposite_DataField_ValidTo, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityPrice)entity).getDummyValidTo(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityPrice)entity).setDummyValidTo(value); }						
		}),
		OLDPRICE(Messages.DummyDataEntityComposite_DataField_OldPrice, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityPrice)entity).getDummyOldPrice(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityPrice)entity).setDummyOldPrice(value); }						
		}),
		OLDITEMPRICE(Messages.DummyDataEntityComposite_DataField_OldItemPrice, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityPrice)entity).getDummyOldItemPrice(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityPrice)entity).setDummyOldItemPrice(value); }						
		}),
		LISTPRICE(Messages.DummyDataEntityComposite_DataField_ListPrice, new IGetterAndSetter() 
		{
			@Override
			public String getValue(Entity entity) { return ((EntityPrice)entity).getDummyListPrice(); }

			@Override
			public void setValue(Entity entity, String value) { ((EntityPrice)entity).setDummyListPrice(value); }						
		});
		
		/**
		 * Shown in the first column, and used by findDatafieldByLabel to map a row's text back to
		 * its constant.
		 */
		private final String label;
		private final IGetterAndSetter getterAndSetter;
		
		DATAFIELDS(String label, IGetterAndSetter getterAndSetter)
		{
			this.label = label;				
			this.getterAndSetter = getterAndSetter;			
		}

		public String getLabel() { return label; }		
		public IGetterAndSetter getGetterAndSetter() { return getterAndSetter; }
		
		/**
		 * Get an getter / setter for the data
		 */
		private interface IGetterAndSetter
		{
			public String getValue(Entity entity);
			public void setValue(Entity entity, String newValue);
		}				
	}

	/**
	 * All required Datafields in the entity-classes to show
	 */
	private enum DATAFIELDS_IN_ENTITIES
	{
		BUCKET(new DATAFIELDS[]		
			{	
				DATAFIELDS.LABEL_B
			}
		), 
		CORD(new DATAFIELDS[]		
			{		
				DATAFIELDS.SOURCE_LABEL,
				DATAFIELDS.DESTINATION_LABEL		
			}
		),		
		TEXT(new DATAFIELDS[]
			{
				DATAFIELDS.TEXT
			}	
		),
		MEDIAASSET(new DATAFIELDS[]		
			{	
				DATAFIELDS.LABEL_MA,
				DATAFIELDS.FILENAME,
				DATAFIELDS.PATH	
			}
		), 		
		KEYVALUE(new DATAFIELDS[]		
			{
				DATAFIELDS.KEY,				
				DATAFIELDS.KEY_LABEL,
				DATAFIELDS.VALUE,
				DATAFIELDS.DATATYPE,
				DATAFIELDS.REFKEYKEY,
				DATAFIELDS.REFKEYLABEL,
				DATAFIELDS.REFVALUE,
				DATAFIELDS.REFDATATYPE
			}
		),
		PRICE(new DATAFIELDS[]		
			{
				DATAFIELDS.NAME,				
				DATAFIELDS.PRICE,
				DATAFIELDS.CURRENCY,
				DATAFIELDS.PRICEUNIT,
				DATAFIELDS.PACKAGINGUNIT,
				DATAFIELDS.QUANTITYOFPACKINGUNIT,
				DATAFIELDS.ITEMPRICE,
				DATAFIELDS.MINORDERQUANTITY,
				DATAFIELDS.VALIDFROM,
				DATAFIELDS.VALIDTO,
				DATAFIELDS.OLDPRICE,
				DATAFIELDS.OLDITEMPRICE,
				DATAFIELDS.LISTPRICE
			}
		);
		
		private final DATAFIELDS[] datafields;
		
		DATAFIELDS_IN_ENTITIES(DATAFIELDS[] datafields)
		{
			this.datafields = datafields;
		}
		
		public DATAFIELDS[] getDatafields() { return datafields; }

		/**
		 * Chooses the field list from the entity's data class rather than its Java type; any data
		 * class not listed gets null, which leaves the table empty.
		 */
		public static DATAFIELDS_IN_ENTITIES findByEntityClass(Entity entity)
    	{	
			Entity.DataClass entityClass = entity.getEntityDataClass();
			
			switch(entityClass)
			{
				case BUCKET: return BUCKET;
				case CORD: return CORD;
				case TEXT: return TEXT;
				case MEDIAASSET: return MEDIAASSET;
				case PRICE: return PRICE;
				case KEYVALUE: return KEYVALUE;
				
				default: return null;
			}
    	}	
		
		/**
		 * Searches only this entity's fields and returns the first whose label equals the text, or
		 * null when none does. For KEYVALUE, the text of Messages.Value resolves to VALUE.
		 */
		public DATAFIELDS findDatafieldByLabel(String label)
		{
			for(DATAFIELDS datafield : this.datafields)
				if(datafield.getLabel().equals(label)) return datafield;
			
			return null;
		}
	}
	
	/**
	 * Edits are written into this object directly by apply, so the table and the entity always
	 * show the same values after Apply.
	 */
	private final Entity entity;
	private SortColumnTableViewer tableViewer;
	private Table table;
	private SafetyText valueText; 
	private Button applyButton;
	
	/**
	 * The table has no content provider or input yet; onCreate fills it.
	 */
	public DummyDataEntityComposite(Composite parent, int style, Entity entity) 
	{		
		super(parent, style);
		
		this.entity = entity;
		
		// create control
		createControl();	 
	}

	private void createControl()
	{
		// Two grid columns: the table on the left, the detail composite on the right.
		this.setLayout(new GridLayout(2, false));
		
		// --- left side: table ---
		
		tableViewer = new SortColumnTableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		// Columns must exist before the table settings below and before the resizer reads them.
		createColumns(this, tableViewer);
		table = tableViewer.getTable();
		
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdTable.widthHint = 386;
		gdTable.heightHint = 346;
		
		table.setLayoutData(gdTable);		
		
		// Gets one fraction per column, 0.35 and 0.65, which sum to 1.
		new TableColumnResizer(tableViewer.getTable(), 0.35f, 0.65f);
		
		table.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) 
			{				
				// Passes true so that leaving a row with unapplied text asks whether to keep it.
				selectionChanged(true);
			}
		});
		
		// --- right side ---
		
		Composite composite1 = new Composite(this, SWT.NONE);
		
		composite1.setLayoutData(new GridData(SWT.FILL, SWT.FILL , true, true, 1, 1));
		composite1.setLayout(new GridLayout(1, false));
			
		// --- group: Detail of datafield --- 
		
		Group grpDetailOfDatafield = new Group(composite1, SWT.NONE);
		GridData gdGroup = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdGroup.heightHint = 242;
		gdGroup.widthHint = 343;
		
		grpDetailOfDatafield.setLayoutData(gdGroup);
		grpDetailOfDatafield.setText(Messages.DummyDataEntityComposite_GroupDetailOfDatafield);
		grpDetailOfDatafield.setBounds(0, 0, 140, 84);
		grpDetailOfDatafield.setLayout(new GridLayout(1, false));

		// --- group > label: value ---
		
		Label lblValue = new Label(grpDetailOfDatafield, SWT.NONE);
		lblValue.setText(Messages.Value);

		// --- group > text: Datafield -> Value ---
		
		valueText = new SafetyText(grpDetailOfDatafield, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		valueText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));	
			
		applyButton = new Button(grpDetailOfDatafield, SWT.NONE);
		applyButton.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1)); 
		applyButton.setText(Messages.Apply);
		
		applyButton.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent e) { apply(); }
		});

		// Called last, once both columns exist.
		tableViewer.addSortColumnListeners();
	}

	private void createColumns(final Composite parent, SortColumnTableViewer viewer)
    {
		final String[] titles = { Messages.DummyDataEntityComposite_TblClmnDatafield, Messages.Value };
		// Starting widths only; the resizer gets the column fractions.
		final int[] bounds = { 100, 100 };

		// Datafield
		TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
        col.setLabelProvider(new ColumnLabelProvider() 
        {
            @Override
            public String getText(Object element) 
            {
            	// With ArrayContentProvider over a DATAFIELDS array, every row element is one of
            	// these constants.
            	DATAFIELDS datafield = (DATAFIELDS) element;

            	return datafield.getLabel();
            }
        });
        
        // Value
        col = createTableViewerColumn(titles[1], bounds[1], 1);
        col.setLabelProvider(new ColumnLabelProvider() 
        {
            @Override
            public String getText(Object element) 
            {
            	 DATAFIELDS datafield = (DATAFIELDS) element;  
            	
            	 // Reads live from the entity each time a label is computed, so the cell shows the
            	 // stored value and not the text box.
            	 return datafield.getGetterAndSetter().getValue(entity);
            }
        });   
    }

	/**
	 * The empty body keeps SWT's subclass check from raising an error for this class.
	 */
	@Override
	protected void checkSubclass() 
	{}
	
	@Override
	protected IStatus onCreate(IProgressMonitor monitor) 
    {	
		try
		{
			// Content provider is set before input because the viewer needs it to turn the array
			// into rows.
			DATAFIELDS_IN_ENTITIES datafieldsInEntity = DATAFIELDS_IN_ENTITIES.findByEntityClass(entity);
	    	
			tableViewer.setContentProvider(new ArrayContentProvider());  	
	    			
			// A null field list leaves the table empty instead of failing.
			if(datafieldsInEntity != null && datafieldsInEntity.getDatafields() != null)
				tableViewer.setInput(datafieldsInEntity.getDatafields());
			    
			return Status.OK_STATUS;
		}
		catch (Exception e) 
		{
			// An error is shown and logged, but OK is still returned, so the editor opens with
			// whatever the table holds.
			IsonDialogs.showError(Messages.Error, Messages.CantFillDataToTab);
			
			logger.error("caught an exception: ",  e);
			
			return Status.OK_STATUS;
		}
		finally
		{
			// Runs on both paths, so change marking is on from here on whatever happened above.
			this.enableMarkChanged(true);
		}
    }		
	
	@Override
	protected void changeEditable() 
	{	
		// Only the text box's editable flag follows this; enableOnSelection then adds the
		// selection condition for both controls.
		boolean editable = this.isEditable();
		
		valueText.setEditable(editable);
		enableOnSelection();
	}

	private TableViewerColumn createTableViewerColumn(String title, int bound, final int colNumber) 
	{
        // Columns are added in creation order, so the first call gets index 0 (field) and the
        // second index 1 (value), which apply and selectionChanged read by number.
        final TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        final TableColumn column = viewerColumn.getColumn();
        
        column.setText(title);
        column.setWidth(bound);
        column.setResizable(true);
        column.setMoveable(true);
         
        return viewerColumn;
    }

	/**
	 * Row of the previously shown field, or -1 when none; recomputed from lastSelectedDatafield
	 * before each use because sorting moves rows.
	 */
	private int lastSelectionIndex = -1;
	
	/**
	 * Data field of the row at lastSelectionIndex; null while none is.
	 */
	private DATAFIELDS lastSelectedDatafield = null;
	
	/**
	 * Current row index of the given data field, as rows move when the table is sorted.
	 */
	private int indexOfDatafield(DATAFIELDS datafield)
	{
		// Compares by reference, which holds for enum constants; returns -1 if the field is not in
		// the table.
		for(int i = 0; i < table.getItemCount(); i++)
			if(table.getItem(i).getData() == datafield) return i;
		
		return -1;
	}
	
	/**
	 * Runs on every table selection. It moves the previous row index to wherever sorting put that
	 * field, then returns early if the selected row is unchanged. Otherwise it compares the text
	 * box with the previous row's value cell and, if they differ, asks Yes, No or Cancel. Example:
	 * editing the row at index 2, then clicking index 5, gives previous 2 and new 5. On differing
	 * text, Yes applies to row 2 before row 5's value is loaded.
	 */
	private void selectionChanged(boolean saveChanges)
	{
		// Controls are re-enabled first, even when the method then returns early.
		enableOnSelection();
		
		if(lastSelectedDatafield != null) lastSelectionIndex = indexOfDatafield(lastSelectedDatafield);
		
		// get Selection-Index
		int selectionIndex = table.getSelectionIndex();

		// don't call twice
		if(selectionIndex == lastSelectionIndex) return;
		
		// save changes?
		if(saveChanges)
		{
			if(lastSelectionIndex != -1)
			{
				// get table-item and his value
				TableItem tableItem = table.getItem(lastSelectionIndex);
				String oldValue = tableItem.getText(1);
			
				String newValue = valueText.getText();
					 
				// Compares against the table cell, which apply updates, so text already applied
				// does not prompt again.
				if(oldValue.equals(newValue) == false)
				{
					MessageDialog dg = new MessageDialog(
							getShell(), 
							Messages.UnsavedChanges, 
							null,
							Messages.DummyDataEntityComposite_ApplyDialog_Question, 
							MessageDialog.QUESTION_WITH_CANCEL, 
							new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL}, 
							0);
					
					switch(dg.open())
					{
						case 0: //Yes				
							// Must run before lastSelectedDatafield moves to the new row, because
							// apply writes to the field recorded there.
							apply();
							break;
							
						case 2: // Cancel - go back
							// Programmatic select raises no selection event in SWT, so the old row
							// and the text box stay as they were without re-entering this method.
							table.select(lastSelectionIndex);
							return;
							
						// No, or any other dialog result, drops the edited text; the new row's
						// value replaces it below.
						default:
							break;
					}
				}
			}
		}
		
		lastSelectionIndex = selectionIndex;
		// Remembers the constant as well as the index so the row can be found again after a sort.
		lastSelectedDatafield = (selectionIndex == -1) ? null : (DATAFIELDS) table.getItem(selectionIndex).getData();
				
		// set text
		if(selectionIndex == -1) 
		{ 
			// No selection
			valueText.setText("");
		}
		else
		{		
			// get table-item and value
			TableItem tableItem = table.getItem(selectionIndex);
			// Loaded from the value cell, which holds the same text the getter returned.
			String value = tableItem.getText(1);
					
			// set text
			valueText.setText(value);
		}					
	}
	
	private void enableOnSelection()
	{
		// Enabled only when a row is selected and the editor is editable; either condition alone
		// disables both controls.
		boolean enable = (table.getSelectionIndex() != -1 && this.isEditable());
		
		valueText.setEnabled(enable);
		applyButton.setEnabled(enable);
	}
	
	/**
	 * Writes the text box into the previously selected row and the entity. The row is found again
	 * through lastSelectedDatafield so it still matches after sorting. The value cell is set
	 * directly, and the field is then looked up from the row's label, so the label column and the
	 * field list must agree. The call to markChanged comes last, after the entity already holds
	 * the new value.
	 */
	private void apply()
	{
		if(lastSelectedDatafield != null) lastSelectionIndex = indexOfDatafield(lastSelectedDatafield);
		
		// get text
		String value = valueText.getText();
			
		// get table-item and his label
		TableItem tableItem = table.getItem(lastSelectionIndex);
		// The label is mapped back to a constant because it is the row text apply has at hand.
		String label = tableItem.getText(0);
			
		// set new value
		tableItem.setText(1, value);
		
		// find the data field of the entity by its label
		DATAFIELDS_IN_ENTITIES datafieldsInEntity = DATAFIELDS_IN_ENTITIES.findByEntityClass(entity);
		DATAFIELDS datafield = datafieldsInEntity.findDatafieldByLabel(label);
		
		// write the value into the entity
		datafield.getGetterAndSetter().setValue(entity, value);	
		
		markChanged();
	}

	/**
	 * Returns true with no further work; values already reach the entity in apply.
	 */
	@Override
	protected boolean onSaveChanges() 
	{
		return true;
	}
}
