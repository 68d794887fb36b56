/*
 * Builds a two-tab panel with one tab for a query method and one for a data-mapping method, each
 * shown by its own DataProviderOnTabComposite. The constructor picks the build from type, and
 * fillData and clearData pass their work on to the two tab panels.
 */
package com.velvilia.gui.views.dataprovidertester.composites.dataprovider;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.pubserver.plugin.PluginMethod;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class DataProviderDetailComposite extends Composite
{

	private TabFolder tabFolder;
	private DataProviderOnTabComposite queryMethodComposite;
	private DataProviderOnTabComposite dataMappingMethodComposite;
	
	private String type;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public DataProviderDetailComposite(Composite parent, int style,  String type)
	{
		super(parent, style);
		
		// type must not be null, since equals is called on it. Only the exact values "getter" and
		// "setter" lead to controls being built, and fillData and clearData need those controls.
		this.type = type;
		if(type.equals("getter")){
			createControl("Getter");
		}else if(type.equals("setter")){
			
			createControl("Setter");
		}
	}

	/**
	 * This method initializes this
	 */
	private void createControl(String groupName)
	{
		
		setLayout(new GridLayout(1, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		{
			Composite mainComposite = new Composite(this, SWT.FILL);
			mainComposite.setLayout(new GridLayout(1, false));
			mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			{	
				//Data Provider mapping
				Composite tabFolderComposite = new Composite(mainComposite, SWT.FILL);
				tabFolderComposite.setLayout(new GridLayout(1, false));
				tabFolderComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,1, 1));
			
				tabFolder = new TabFolder(tabFolderComposite, SWT.FILL);
				tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				{
					//Query method composite
					TabItem queryMethodItem = new TabItem(tabFolder, SWT.FILL);
					queryMethodItem.setText(Messages.DataProviderDetailComposite_QueryMethodItem);
					// The flag is true only when type is "setter"; for example, "getter" gives
					// false. The same flag goes to both tabs.
					queryMethodComposite = new DataProviderOnTabComposite(tabFolder, SWT.FILL, "query", type.equalsIgnoreCase("setter")? true : false);
					queryMethodItem.setControl(queryMethodComposite);
					
					//Data Mapping method composite
					TabItem dataMappingMethodItem = new TabItem(tabFolder, SWT.FILL);
					dataMappingMethodItem.setText(Messages.DataProviderDetailComposite_DataMappingMethod);
					dataMappingMethodComposite = new DataProviderOnTabComposite(tabFolder, SWT.FILL, "data", type.equalsIgnoreCase("setter")? true : false);
					dataMappingMethodItem.setControl(dataMappingMethodComposite);
					
				}
				// Called only after both tab items exist and have their controls set.
				CreatableComposite.loadActualTab(tabFolder);
			}
		
			setEnabled(true);
		}
	}
	
	/**
	 * Each argument is optional. A null method leaves its tab's current contents as they were, so
	 * passing null for one tab updates only the other.
	 */
	public void fillData(PluginMethod queryMethod, PluginMethod dataMappingMethod) {
		if(queryMethod!=null){
			queryMethodComposite.fillData(queryMethod);
		}
		if(dataMappingMethod!=null){
			dataMappingMethodComposite.fillData(dataMappingMethod);
		}
	}

	/**
	 * Clear composite  
	 */
	public void clearData(){
		// Clears both tabs, whichever of them fillData last filled.
		queryMethodComposite.clearData();
		dataMappingMethodComposite.clearData();
	}
	
	
}
