/*
 * Displays one plugin method: its plugin mapped name and method name in two read-only fields side
 * by side, and its parameters as rows of a four-column table below them. createControl builds the
 * widgets once in the constructor. After that, fillData writes the names and rebuilds the table
 * rows through fillTable, and clearData empties the two fields and the table.
 */
package com.velvilia.gui.views.dataprovidertester.composites.dataprovider;

import com.velvilia.gui.Messages;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.List;

import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DataProviderOnTabComposite extends Composite
{
	private SafetyText textPluginName, textMethodName;
	private Table table;
	private SortColumnTableViewer tableViewer;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public DataProviderOnTabComposite(Composite parent, int style, String type, boolean setter)
	{
		super(parent, style);
		createControl();
	}

	/**
	 * This method initializes this
	 */
	private void createControl()
	{
		setLayout(new GridLayout(1, true));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		{
			Composite topComposite = new Composite(this, SWT.FILL);
			// Two equal-width columns, so the plugin-name and method-name blocks each get half the
			// row.
			topComposite.setLayout(new GridLayout(2, true));
			topComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			{
				//Plugin name
				Composite compositePluginName = new Composite(topComposite, SWT.FILL);
				GridData gdCompositePluginName = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
				// Fixes the block at 58 pixels high instead of its computed height; the
				// method-name block gets the same hint, so the two blocks line up.
				gdCompositePluginName.heightHint = 58;
				compositePluginName.setLayoutData(gdCompositePluginName);
				GridLayout glCompositePluginName = new GridLayout(1, false);
				// Zero margins keep the label and its field flush with the block's edges.
				glCompositePluginName.marginHeight = 0;
				glCompositePluginName.marginWidth = 0;
				compositePluginName.setLayout(glCompositePluginName);
				{
					Label lblPluginMappedName = new Label(compositePluginName, SWT.NONE);
					lblPluginMappedName.setText(Messages.DataProviderOnTabComposite_LabelPluginMappedName);
					lblPluginMappedName.setBounds(0, 0, 55, 15);
					textPluginName = new SafetyText(compositePluginName, SWT.BORDER | SWT.READ_ONLY);
					textPluginName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				}
				
				//Method name
				Composite compositeMethodName = new Composite(topComposite, SWT.FILL);
				GridData gdCompositeMethodName = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
				gdCompositeMethodName.heightHint = 58;
				compositeMethodName.setLayoutData(gdCompositeMethodName);
				GridLayout glCompositeMethodName = new GridLayout(1, false);
				glCompositeMethodName.marginHeight = 0;
				glCompositeMethodName.marginWidth = 0;
				compositeMethodName.setLayout(glCompositeMethodName);
				{
					Label lblMethodName= new Label(compositeMethodName, SWT.NONE);
					lblMethodName.setText(Messages.DataProviderOnTabComposite_LabelMethodName);
					lblMethodName.setBounds(0, 0, 55, 15);
					textMethodName = new SafetyText(compositeMethodName, SWT.BORDER | SWT.READ_ONLY);
					textMethodName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
				}
			}

			//Table viewer
			Composite compositePropertyTable = new Composite(this, SWT.NONE);
			GridData gdCompositePropertyTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			gdCompositePropertyTable.widthHint = 424;
			compositePropertyTable.setLayoutData(gdCompositePropertyTable);
			compositePropertyTable.setLayout(new GridLayout(1, false));
			{
				tableViewer = new SortColumnTableViewer(compositePropertyTable, SWT.FILL | SWT.FULL_SELECTION);
				
				String[] columnProperties = new String[] {"Name", "Type", "Default value", "Description"};
				// Same four names in the same order as the headers addColumns creates, so property
				// index i matches column i.
				tableViewer.setColumnProperties(columnProperties);
				
				table = tableViewer.getTable();
				table.setLinesVisible(true);
				GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
				gdTable.widthHint = 435;
				table.setLayoutData(gdTable);
				table.setLinesVisible(true);
				table.setHeaderVisible(true);
				// Four 0.24 values, one for each of the four columns added on the next line.
				new TableColumnResizer(table, 0.24f, 0.24f, 0.24f, 0.24f);
				addColumns();
				
					
			}
		}
	}

	/**
	 * Creates the table columns
	 */
	private void addColumns(){
		String[] columnNames = new String[] {"Name", "Type", "Default value", "Description"};
	    // One TableViewerColumn per name, appended in array order, so column 0 is Name and column
	    // 3 is Description. fillTable writes the cells of each row in this same order.
	    for (String columnName : columnNames) {
	    	TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
			TableColumn tblclmnActive = tableViewerColumn.getColumn();
			tblclmnActive.setText(columnName);
		}
	}
	
	/**
	 * Fill table with data
	 * @param parameters
	 */
	private void fillTable(List<PluginMethod.Parameter> parameters){
		// Drops the rows of any earlier method so the table shows only this list.
		table.removeAll();

		for (PluginMethod.Parameter parameter : parameters) {
			// Null entries are skipped; for example, a list of three with one null gives two rows.
			if(parameter!=null){
				TableItem item = new TableItem(table, SWT.NONE);
				item.setText(new String[]{
						parameter.getName(),
						parameter.getType(),
						parameter.getDefaultValue(),
						parameter.getDescription()
				});	
			}
		}
	}
	
	public void fillData(PluginMethod method){
		// A null method leaves all three controls unchanged.
		if(method != null){
			// A null name is shown as an empty field rather than being passed to setText.
			textMethodName.setText(method.getMethodName()!=null ? method.getMethodName() : "");
			textPluginName.setText(method.getPluginMappedName()!=null ? method.getPluginMappedName() : "");
			// fillTable runs only for a non-empty list. With a null or empty list the table keeps
			// whatever rows it already has, while both name fields are still overwritten.
			if(method.getParameters() != null && !method.getParameters().isEmpty()){
				fillTable(method.getParameters());
			}
		}
	}
	
	/**
	 * Resets both name fields and removes every table row, leaving the columns in place.
	 */
	public void clearData(){
		textMethodName.setText("");
		textPluginName.setText("");
		table.removeAll();
	}
}
